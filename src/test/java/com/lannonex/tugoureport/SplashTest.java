/*
 * Checks where the splash screen sends the user: the guide on the first launch, which also stores
 * that the first launch has happened, and on later launches the login screen, or the main screen
 * once a logged-in flag is stored.
 */
package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.start.AppHost;
import com.lannonex.tugoureport.ui.GuideActivity;
import com.lannonex.tugoureport.ui.LoginActivity;
import com.lannonex.tugoureport.ui.MainActivity;
import com.lannonex.tugoureport.ui.SplashActivity;
import com.xdroid.common.utils.PreferenceHelper;

import org.junit.Test;

public class SplashTest extends AppTestBase {

    @Test
    public void firstLaunchLeadsToGuideAndIsRecorded() {
        assertEquals(GuideActivity.class, host.launch().getClass());
        // The default passed here is true, so this passes only if the launch really wrote false.
        assertFalse(PreferenceHelper.readBoolean(AppHost.app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, true));
    }

    @Test
    public void laterLaunchLeadsToLoginOrDashboard() {
        // Marks the first launch as done, so the splash leads past the guide.
        PreferenceHelper.write(AppHost.app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, false);
        assertEquals(LoginActivity.class, host.launch().getClass());

        writePref(SPConstants.HAS_LOGGED, "true");
        host.current().finish();
        host.launch();
        // Looks at the screen reached right after the latest splash, so screens recorded by the
        // first launch in this test don't count.
        assertEquals(MainActivity.class, host.reached.get(host.reached.lastIndexOf(SplashActivity.class) + 1));
    }
}
