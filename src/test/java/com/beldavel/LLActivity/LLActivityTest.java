/*
 * Checks the activity under Robolectric by what reaches two logs: the player writes each call
 * under the tag UnityPlayer, and Recorder instances write handler events and callbacks under the
 * tag Recorder. Most tests start through launch, which clears the log after setup, then drive the
 * lifecycle, input or a static entry point and compare calls(), the merged list in order, with the
 * expected sequence. Dialogs, toasts and task and process state are read from Robolectric shadows.
 * Posted work is run with idleMainLooper before anything is checked.
 */
package com.beldavel.LLActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;
import com.unity3d.player.UnityPlayerNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LLActivityTest {

    /** Logs each handler event and callback under the tag Recorder, beside the player's own log. */
    static class Recorder implements ActivityListener, ILLLibSetCallback {
        final String name;
        /**
         * Set by every event, so it holds the thread of the latest delivery; the proxy test reads
         * it to tell where a callback ran.
         */
        Thread thread;

        Recorder(String name) {
            this.name = name;
        }

        private void record(String event) {
            thread = Thread.currentThread();
            Log.i("Recorder", name + " " + event);
        }

        @Override public void onPause() { record("onPause"); }
        @Override public void onResume() { record("onResume"); }
        @Override public void onStop() { record("onStop"); }
        @Override public void onDestroy() { record("onDestroy"); }
        @Override public void OnCallback() { record("OnCallback"); }
        @Override public void OnCallback(boolean value) { record("OnCallback " + value); }
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch(String unityArgs) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beldavel.LLActivity").putExtra("unity", unityArgs);
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the activity is fully shown before
        // the test acts.
        ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Clearing here drops setup's own player calls, so each test sees only what it triggers
        // after the launch.
        ShadowLog.clear();
        return controller;
    }

    /** What reached the player and the recorders, in order. */
    static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("UnityPlayer") || item.tag.equals("Recorder")) {
                // The player logs the method name, then a space and its argument, so only the
                // first word is kept: "windowFocusChanged false" becomes "windowFocusChanged".
                // Recorder lines stay whole, such as "a onPause".
                calls.add(item.tag.equals("Recorder") ? item.msg : item.msg.split(" ")[0]);
            }
        }
        return calls;
    }

    @Test
    public void launcherIntentStartsThePlayer() throws Exception {
        Activity activity = launch("-force-gles").get();
        assertTrue(activity instanceof LLActivity);
        assertSame(activity, LLActivity.getSelfInstance());
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
        // The player is expected as the first child of the content view, and it must hold focus so
        // that input goes to it.
        View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player instanceof UnityPlayerNew);
        assertTrue(player.isFocused());
    }

    @Test
    public void phoneCallListenerOnlyLogs() throws Exception {
        ShadowLog.clear();
        Robolectric.buildActivity(LLActivity.class).create();
        // Built without setup, so only create runs. The first UnityPlayerNew entry must be "call",
        // and calls() must stay empty, which shows that the player's own addPhoneCallListener line
        // never reaches the UnityPlayer tag.
        assertEquals("call", ShadowLog.getLogsForTag("UnityPlayerNew").get(0).msg);
        assertEquals(List.of(), calls());
    }

    @Test
    public void lifecycleReachesThePlayer() throws Exception {
        ActivityController<Activity> controller = launch("");
        Activity activity = controller.get();
        controller.pause().resume();
        activity.onLowMemory();
        // Level 15 must reach lowMemory and level 20 must not, which gives two lowMemory entries
        // in the list below, one from onLowMemory and one from level 15.
        activity.onTrimMemory(15);
        activity.onTrimMemory(20);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(false);
        Intent next = new Intent("next");
        controller.newIntent(next);
        // The activity's intent must be replaced by the new one as well as passed on to the
        // player.
        assertSame(next, activity.getIntent());
        controller.pause().stop().destroy();
        // Stop never shows up, so of the final pause, stop and destroy, only pause and destroy
        // reach the player.
        assertEquals(Arrays.asList("pause", "resume", "lowMemory", "lowMemory", "configurationChanged",
                "windowFocusChanged", "newIntent", "pause", "destroy"), calls());
    }

    @Test
    public void inputReachesThePlayer() throws Exception {
        Activity activity = launch("").get();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // Action 2 (ACTION_MULTIPLE) would end in onKeyMultiple, which the player does not take.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "abc", 0, 0)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0)));
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 5, 5, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(activity.dispatchGenericMotionEvent(scroll));
        // One injectEvent for each of the five dispatches, and each returns true because the
        // player takes every event.
        assertEquals(Arrays.asList("injectEvent", "injectEvent", "injectEvent", "injectEvent", "injectEvent"),
                calls());
    }

    @Test
    public void quitEndsTheProcessAndUnloadMovesTheTaskBack() throws Exception {
        LLActivity activity = (LLActivity) launch("").get();
        activity.onUnityPlayerUnloaded();
        // Unloading only moves the task back and leaves the process alive; the process is killed
        // only once quitting is reported.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onUnityPlayerQuitted();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void handlersFollowTheLifecycleAroundThePlayer() throws Exception {
        ActivityController<Activity> controller = launch("");
        LLActivity activity = (LLActivity) controller.get();
        Recorder a = new Recorder("a");
        activity.AddHandler(a);
        // The cast registers b through the ILLActivityListener type, and the expected order shows
        // that both registrations end up in one list.
        activity.AddHandler((ILLActivityListener) new Recorder("b"));
        activity.AddHandler(a);
        // RemoveHandler takes out the first entry only, so a stays once, after b.
        activity.RemoveHandler(a);
        controller.pause().resume().pause().stop().destroy();
        // Handlers run before the player on pause and destroy and after it on resume; on stop only
        // the handlers run, in the order they were registered.
        assertEquals(Arrays.asList("b onPause", "a onPause", "pause", "resume", "b onResume", "a onResume",
                "b onPause", "a onPause", "pause", "b onStop", "a onStop", "b onDestroy", "a onDestroy", "destroy"),
                calls());
    }

    @Test
    public void visibilityCallbackStaysQuietWhileNotRunningInBackground() throws Exception {
        ActivityController<Activity> controller = launch("");
        Recorder callback = new Recorder("visible");
        LLActivity.LLActivitySetCallbackChangeVisibleState(callback);
        // isBackgroundRunning reports false, so stopping and restarting send nothing.
        controller.pause().stop().restart().start().resume();
        // Flushes any callback posted to the main Looper, so an empty result means nothing was
        // sent, not that it was still queued.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("pause", "resume"), calls());
    }

    @Test
    public void debugLogWritesOnlyWhileEnabled() {
        LLActivity.LLActivitySetDebugEnable(false);
        LLCustomDebug.logDebug("Game", "off");
        LLActivity.LLActivitySetDebugEnable(true);
        LLCustomDebug.logDebug("Game", "on");
        assertEquals(1, ShadowLog.getLogsForTag("Game").size());
        assertEquals("on", ShadowLog.getLogsForTag("Game").get(0).msg);
        // Switched off again because the flag is static and would otherwise carry into later
        // tests.
        LLActivity.LLActivitySetDebugEnable(false);
    }

    @Test
    public void toastShowsOnTheLatestActivityAndNeedsOne() throws Exception {
        launch("");
        LLActivity.LLActivityShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // With no current activity, the toast call must show nothing, so the count stays at the
        // one toast shown before.
        LLActivity.selfInstance = null;
        LLActivity.LLActivityShowToast("Lost");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void popupShowsAndEachButtonRunsItsCallback() throws Exception {
        launch("");
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int button : buttons) {
            // A new dialog opens on each pass. The positive, negative and neutral buttons must run
            // the first, second and third callbacks, so each pass adds exactly one entry.
            LLActivity.LLActivityShowPopup("Update", "A new version is out", true, new String[]{"OK", "Later", "Skip"},
                    new Recorder("first"), new Recorder("second"), new Recorder("third"), false);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Update", shadowOf(dialog).getTitle().toString());
            assertEquals("A new version is out", shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            // Lets the click's callback run if it was posted, before the next dialog opens.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("first OnCallback", "second OnCallback", "third OnCallback"),
                calls());
    }

    @Test
    public void popupSkipsWhatIsMissing() throws Exception {
        launch("");
        // An empty title still shows as an empty title. A null message hides the message view.
        // Null and empty labels hide their buttons, and a null callback is left out without error.
        LLActivity.LLActivityShowPopup("", null, false, new String[]{null, "", "Skip"},
                new Recorder("first"), new Recorder("second"), null, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("", shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.findViewById(android.R.id.message).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking Skip, which has no callback, only dismisses the dialog and records nothing.
        assertFalse(dialog.isShowing());
        assertEquals(List.of(), calls());
    }

    @Test
    public void referrerAndUpdateQueriesGiveTheirValues() throws Exception {
        launch("");
        LLActivity.LLActivityProcessReferrer();
        // A plain launch intent carries no referrer, so every query must give an empty string or
        // false even after processing.
        assertEquals("", LLActivity.LLActivityGetReferrerString());
        assertEquals("", LLActivity.LLActivityGetReferrerInfo());
        assertEquals("", LLActivity.LLActivityGetReferrerScheme());
        assertFalse(LLActivity.LLActivityGetIsReferrerInfoValid());
        assertFalse(LLActivity.LLActivityIsNeedToUpdate());
    }

    @Test
    public void saveThreadDeliversOnTheThreadThatSetTheCallback() throws Exception {
        HandlerThread saved = new HandlerThread("saved");
        saved.start();
        BeldaVelCallbackProxy proxy = new BeldaVelCallbackProxy();
        Recorder callback = new Recorder("cb");
        CountDownLatch set = new CountDownLatch(1);
        new Handler(saved.getLooper()).post(() -> {
            // Set on a thread that has a Looper, so the proxy keeps a Handler on it and later
            // deliveries are posted there.
            proxy.setCallback(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
            set.countDown();
        });
        // Waiting makes sure the callback is set before OnCallback runs; if it were still null,
        // the call would do nothing and thread would stay null.
        set.await();
        proxy.OnCallback(true);
        // Quitting safely runs what is already queued, the callback included.
        saved.quitSafely();
        saved.join();
        assertSame(saved, callback.thread);

        // This thread has no Looper, so the proxy keeps no Handler and each call runs right away
        // on the caller's thread, here the test thread.
        Thread plain = new Thread(() -> proxy.setCallback(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread));
        plain.start();
        plain.join();
        proxy.OnCallback();
        assertSame(Thread.currentThread(), callback.thread);
    }
}
