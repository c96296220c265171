package com.lannonex.tugoureport.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches it under Robolectric as its host and prints each screen it
 * reaches until it waits for input. -Dstart.version=N starts the API stand-in with a newer versionCode.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(Integer.parseInt(System.getProperty("start.version", "1")), true);
        host.launch();
        host.server.stop();
    }
}
