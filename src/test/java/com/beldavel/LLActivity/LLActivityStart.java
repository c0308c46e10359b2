/*
 * Runs the app once from launch to destroy, to be read rather than checked: it launches as the
 * host does, then calls the static entry points in turn and prints what each returns. Nothing is
 * asserted, so the printed lines and the log are the only result.
 */
package com.beldavel.LLActivity;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part, launching the manifest's launcher activity, then calls the
 * entry points as the game's scripts do. The log, the player's included, goes to the console.
 * Run with: mvn -q test -Dtest=LLActivityStart
 */
@RunWith(RobolectricTestRunner.class)
public class LLActivityStart {
    @Test
    public void start() throws Exception {
        // Set before the launch so that setup's log lines still reach the console, even though
        // launch clears them from ShadowLog's stored list.
        ShadowLog.stream = System.out;
        ActivityController<Activity> controller = LLActivityTest.launch("-force-gles30");
        System.out.println("started " + LLActivity.getSelfInstance() + " with unity="
                + controller.get().getIntent().getStringExtra("unity"));

        // Debug logging goes on first, so any debug lines written by the calls below are printed
        // too.
        LLActivity.LLActivitySetDebugEnable(true);
        LLActivity.LLActivitySetCallbackChangeVisibleState(new LLActivityTest.Recorder("visible"));
        LLActivity.LLActivityShowToast("Hello from the game");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("referrer string: '" + LLActivity.LLActivityGetReferrerString() + "'");
        System.out.println("referrer info: '" + LLActivity.LLActivityGetReferrerInfo() + "'");
        System.out.println("referrer scheme: '" + LLActivity.LLActivityGetReferrerScheme() + "'");
        System.out.println("referrer info valid: " + LLActivity.LLActivityGetIsReferrerInfoValid());
        LLActivity.LLActivityProcessReferrer();
        System.out.println("need to update: " + LLActivity.LLActivityIsNeedToUpdate());

        LLActivity.LLActivityShowPopup("Update", "A new version is out", true, new String[]{"OK", "Later"},
                new LLActivityTest.Recorder("ok"), new LLActivityTest.Recorder("later"), null, false);
        System.out.println("popup shown, clicking Later");
        // Later is the second label, so it sits on the negative button, and clicking it reaches
        // the later Recorder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the click posted to the main Looper, so the Recorder's line prints before
        // the lifecycle run.
        ShadowLooper.idleMainLooper();

        // Two full rounds, one through restart, show in the console how each step reaches the
        // player, the handlers and the visibility callback; the idle after it flushes anything
        // posted on the way.
        controller.pause().resume().pause().stop().restart().start().resume().pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
