package com.lannonex.tugoureport.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * Plays the host's part for the app under Robolectric, and no more: starts the API stand-in and points
 * the JVM's http proxy at it, launches the manifest's launcher activity, runs the main looper, draws
 * frames, starts each activity that the current one starts (with its lifecycle and results), and prints
 * each screen it reaches with its visible texts. Intents for other apps (dialer, installer) are kept in
 * {@link #external}.
 */
public class AppHost {
    public final ApiServer server;
    public final List<Intent> external = new ArrayList<>();
    /** Every screen started, in order. */
    public final List<Class<?>> reached = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final boolean print;
    private String printed = "";
    /** What the current screen is drawn into, kept while its size stays. */
    private Bitmap frame;

    public AppHost(int newestVersion, boolean print) throws IOException {
        this.print = print;
        // frames come when the host moves the clock, not on their own inside Robolectric's idle()
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        server = new ApiServer(0, newestVersion, Paths.get("stubs", "data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the launcher activity and runs until the app waits for input. */
    public Activity launch() {
        start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), -1);
        return settle();
    }

    /** Opens one screen directly, as if another screen had started it, and runs until it waits. */
    public Activity open(Intent intent) {
        start(intent, -1);
        return settle();
    }

    /** The screen on top, or null once the app has no screen left. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until it waits for input: 4 s of app time with nothing but frames, or 8 s at most. */
    public Activity settle() {
        long quietSince = SystemClock.uptimeMillis();
        long deadline = System.currentTimeMillis() + 8000;
        while (SystemClock.uptimeMillis() - quietSince < 4000 && System.currentTimeMillis() < deadline) {
            if (step()) {
                quietSince = SystemClock.uptimeMillis();
            }
        }
        printScreen();
        return current();
    }

    /** One frame: runs what is due, draws, follows started and finished activities. */
    private boolean step() {
        // what is due now, a bounded number, then the clock moves on a frame: some views post
        // themselves again at once until time has passed. Frames alone are no work.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean busy = false;
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
            busy |= head.getTarget() != null && !head.getTarget().getClass().getName().endsWith("Choreographer$FrameHandler");
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        // a traversal whose frame never came stays scheduled behind a sync barrier: do it now
        for (Object root : ReflectionHelpers.<List<?>>getField(WindowManagerGlobal.getInstance(), "mRoots")) {
            if (ReflectionHelpers.<Boolean>getField(root, "mTraversalScheduled")) {
                ReflectionHelpers.callInstanceMethod(root, "doTraversal");
            }
        }
        View decor = stack.isEmpty() ? null : current().getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            // the time view animations are drawn at, which only a frame of the window sets
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(frame));
        }
        busy |= decor != null && animating(decor);
        for (ShadowActivity.IntentForResult next; (next = shadowOf(app()).getNextStartedActivityForResult()) != null; ) {
            busy = true;
            if (next.intent.getComponent() == null || !next.intent.getComponent().getPackageName().equals(app().getPackageName())) {
                external.add(next.intent);
                say("[host] opens another app: " + next.intent);
            } else {
                start(next.intent, next.requestCode);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                busy = true;
                finish(i);
            }
        }
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return busy;
    }

    /** Whether a view animation under this view has yet to end. */
    private static boolean animating(View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (animating(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.get(0).get().finish();
                finish(0);
            }
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            reached.add(type);
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
            printScreen();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> done = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        boolean wasTop = index == stack.size();
        done.pause();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            below.restart().start().resume();
        }
        done.stop().destroy();
    }

    private void printScreen() {
        if (!print) {
            return;
        }
        StringBuilder screen = new StringBuilder();
        Activity top = current();
        if (top == null) {
            screen.append("== the app has no screen left ==\n");
        } else {
            screen.append("== ").append(top.getClass().getSimpleName()).append(" ==\n");
            texts(top.getWindow().getDecorView(), screen);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (dialog != null && dialog.isShowing() && owner == top) {
            screen.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            screen.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (!screen.toString().equals(printed)) {
            printed = screen.toString();
            say(printed);
        }
    }

    /** The visible texts under a view, one a line; an empty field shows its hint in brackets. */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (view instanceof EditText && text.getHint() != null) {
                out.append('[').append(text.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void say(String text) {
        if (print) {
            System.out.println(text);
        }
    }
}
