/*
 * Drives the splash screen's update offer, with newestVersion returning 2. Declining the offer
 * leads on to login. Accepting keeps the splash screen while the file downloads, then sends the
 * installer intent and ends the notification at 100%. One test holds the app's HTTP request at a
 * local socket until the splash has already moved on, then checks that the late offer shows no
 * dialog. launchToTheOffer prepares a later launch and returns the offer dialog for the other
 * tests.
 */
package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannonex.tugoureport.start.AppHost;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.ui.LoginActivity;
import com.lannonex.tugoureport.ui.SplashActivity;
import com.xdroid.common.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class UpdateTest extends AppTestBase {

    @Override
    protected int newestVersion() {
        return 2;
    }

    /** A later launch: the animation's end leads on only when no newer version is offered. */
    private AlertDialog launchToTheOffer() {
        // Without this the launch would be a first one and go to the guide instead of stopping on
        // the splash.
        PreferenceHelper.write(AppHost.app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, false);
        assertEquals(SplashActivity.class, host.launch().getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到有更新,是否立刻更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Copies one side of a connection to the other until it closes. */
    private static void relay(InputStream from, OutputStream to) {
        // transferTo copies until the input reaches its end, so each relay thread lives as long as
        // its connection.
        Thread copy = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException e) {
                // the test has ended and closed the sockets
            }
        });
        // A daemon thread that is still blocked on a socket can't keep the test JVM running.
        copy.setDaemon(true);
        copy.start();
    }

    @Test
    public void anOfferThatComesAfterTheSplashLeftShowsNoDialog() throws Exception {
        PreferenceHelper.write(AppHost.app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, false);
        // Port 0 picks a free loopback port, and the backlog of 1 is enough for the app's single
        // request, which waits there unanswered.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Points the HTTP proxy port at the held socket, so the app's request reaches the test
            // only when it accepts.
            System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
            // The launch reaches login because no answer to the version check has arrived yet.
            assertEquals(LoginActivity.class, host.launch().getClass());
            // The held request is joined to the test server's port, and the bytes are relayed both
            // ways, so the answer arrives only after the splash has left.
            try (Socket app = held.accept(); Socket standIn = new Socket(InetAddress.getLoopbackAddress(), host.server.port())) {
                relay(app.getInputStream(), standIn.getOutputStream());
                relay(standIn.getInputStream(), app.getOutputStream());
                // Lets the late answer be handled before the sockets close.
                host.settle();
            }
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterLeadsOn() {
        // The negative button is the "later" choice.
        launchToTheOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class, host.settle().getClass());
    }

    @Test
    public void updateNowDownloadsWithANotificationAndOpensTheInstaller() throws Exception {
        launchToTheOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting keeps the splash screen while the download runs.
        assertEquals(SplashActivity.class, host.settle().getClass());

        // The installer intent is the last one sent outside the app.
        Intent install = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served = Files.readAllBytes(Paths.get("stubs/data/files/download/tugoureport.apk"));
        // Comparing the byte arrays as text makes a mismatch show both contents.
        assertEquals(Arrays.toString(served), Arrays.toString(Files.readAllBytes(new File(install.getData().getPath()).toPath())));

        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each progress update is posted under one notification id, so the single entry holds the
        // final state.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Inflating the RemoteViews gives real views whose text and progress can be read.
        View shown = notification.contentView.apply(AppHost.app(), null);
        assertEquals("下载完成", ((TextView) shown.findViewById(R.id.update_notification_text)).getText().toString());
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.update_notification_progress)).getProgress());
    }
}
