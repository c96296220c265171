package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;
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
        PreferenceHelper.write(AppHost.app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.IS_FIRST_LAUNCH, false);
        assertEquals(SplashActivity.class, host.launch().getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到有更新,是否立刻更新？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void laterLeadsOn() {
        launchToTheOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class, host.settle().getClass());
    }

    @Test
    public void updateNowDownloadsWithANotificationAndOpensTheInstaller() throws Exception {
        launchToTheOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashActivity.class, host.settle().getClass());

        Intent install = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served = Files.readAllBytes(Paths.get("stubs/data/files/download/tugoureport.apk"));
        assertEquals(Arrays.toString(served), Arrays.toString(Files.readAllBytes(new File(install.getData().getPath()).toPath())));

        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        View shown = notification.contentView.apply(AppHost.app(), null);
        assertEquals("下载完成", ((TextView) shown.findViewById(R.id.update_notification_text)).getText().toString());
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.update_notification_progress)).getProgress());
    }
}
