/*
 * Runs a Unity player through the base activity and adds a static bridge, most of whose methods
 * act on the activity stored in selfInstance, which each onCreate sets to the newest instance. The
 * bridge reads referrer fields, toggles debug logging, shows toasts and dialogs, and registers a
 * visibility callback. Lifecycle calls are passed on to registered ILLActivityListener handlers.
 * onStop and onRestart report hidden and visible through the shared callbackChangeVisibleState
 * proxy. Dialog buttons are matched to positive, negative and neutral by array index, and a single
 * listener routes each click to the matching callback.
 */
package com.beldavel.LLActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.beldavel.LLActivity.util.ActivityListener;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;
import com.unity3d.player.UnityPlayerActivityNew;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LLActivity extends UnityPlayerActivityNew {
    /**
     * Handlers are notified in insertion order, and duplicates are allowed, so a handler added
     * twice is notified twice. The list is created in onCreate, so AddHandler must only be called
     * after onCreate has run.
     */
    private List<ILLActivityListener> handlers;
    private static final String TAG = "LLActivity";
    String currentAppVersion = "";
    /**
     * Set in onStop and cleared in onRestart, so the visible (true) callback can only follow a
     * hidden (false) one.
     */
    boolean isBackground = false;
    boolean isReferrerInfoValid = false;
    String onlineAppVersion = "";
    String referrerInfo = "";
    String referrerScheme = "";
    String referrerString = "";
    /**
     * Holds the most recently created instance. onDestroy leaves it set.
     */
    public static LLActivity selfInstance = null;
    /**
     * Static, so every instance shares one proxy. It is invoked with false when the app goes to
     * the background and with true on restart.
     */
    private static BeldaVelCallbackProxy callbackChangeVisibleState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate replaces the proxy, so a callback registered earlier through
        // LLActivitySetCallbackChangeVisibleState is dropped and must be registered again.
        callbackChangeVisibleState = new BeldaVelCallbackProxy();
        selfInstance = this;
        handlers = new ArrayList<>();
    }

    public void AddHandler(ActivityListener handler)
    {
        // This compiles only because ActivityListener is an ILLActivityListener, so this overload
        // behaves like the one below.
        handlers.add(handler);
    }

    public void AddHandler(ILLActivityListener handler)
    {
        handlers.add(handler);
    }

    public void RemoveHandler(ILLActivityListener handler)
    {
        // List.remove drops only the first matching entry, so a handler that was added twice stays
        // registered once.
        handlers.remove(handler);
    }

    @Override
    public void onDestroy() {
        Log.e("xyz",".class public Lcom/beldavel/LLActivity/LLActivity; ==> public onDestroy()V");
        // Handlers hear about the destroy before the list is cleared and before super destroys the
        // Unity player. A handler that adds or removes handlers from inside this callback would
        // make the ArrayList iterator throw ConcurrentModificationException.
        Iterator<ILLActivityListener> it = handlers.iterator();
        while (it.hasNext()) {
            it.next().onDestroy();
        }
        handlers.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.e("xyz",".class public Lcom/beldavel/LLActivity/LLActivity; ==> protected onPause()V");
        // Handlers see the pause before super pauses the activity and the Unity player.
        Iterator<ILLActivityListener> it = handlers.iterator();
        while (it.hasNext()) {
            it.next().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e("xyz",".class public Lcom/beldavel/LLActivity/LLActivity; ==> protected onResume()V");
        // This is the reverse of onPause: the activity and player resume first, then the handlers
        // are told.
        super.onResume();
        Iterator<ILLActivityListener> it = handlers.iterator();
        while (it.hasNext()) {
            it.next().onResume();
        }
    }

    public void ProcessReferrer(){

    }

    @Override
    protected void onStop() {
       for (Iterator<ILLActivityListener> it = handlers.iterator(); it.hasNext(); )
       {
            it.next().onStop();
       }
       // Hidden is reported only when isBackgroundRunning returns true, and isBackground is set so
       // that onRestart can report the matching visible state.
       if (isBackgroundRunning(this))
       {
            LLCustomDebug.logDebug(TAG, "isBackgroundRunning: true");
            isBackground = true;
            callbackChangeVisibleState.OnCallback(false);
       }
       super.onStop();
    }
    private static boolean isBackgroundRunning(Context context)
    {
        return false;
    }

    public static LLActivity getSelfInstance()
    {
      return selfInstance;
    }

    @Override
    protected void onRestart() {
        // Clearing the flag before the callback means that repeated restarts without another
        // background stop do not fire true again.
        if (isBackground) {
            LLCustomDebug.logDebug(TAG, "isBackgroundRunning: false");
            isBackground = false;
            callbackChangeVisibleState.OnCallback(true);
        }
        super.onRestart();
    }

    @Override
    public Uri getReferrer() {
        return super.getReferrer();
    }

    public static boolean LLActivityIsNeedToUpdate()
    {
        return false;
    }

    private boolean isNeedToUpdate()
    {
      return false;
    }

    /**
     * Requires an activity to exist, because getSelfInstance is dereferenced here without a null
     * check; the other static referrer getters below have the same requirement.
     */
    public static String LLActivityGetReferrerString()
    {
      return getSelfInstance().referrerString;
    }

    public static boolean LLActivityGetIsReferrerInfoValid()
    {
      return getSelfInstance().isReferrerInfoValid;
    }

    public static String LLActivityGetReferrerInfo()
    {
      return getSelfInstance().referrerInfo;
    }

    public static void LLActivityProcessReferrer() {
        getSelfInstance().ProcessReferrer();
    }

    public static String LLActivityGetReferrerScheme()
    {
      return getSelfInstance().referrerScheme;
    }

    /**
     * Does not touch selfInstance, so it can be called before any activity is created.
     */
    public static void LLActivitySetDebugEnable(boolean isEnable)
    {
      LLCustomDebug.setEnable(isEnable);
    }

    private void showToast(String text)
    {
      // selfInstance is used as the context, so the toast may come from the latest activity rather
      // than this one.
      Toast.makeText(selfInstance, text, Toast.LENGTH_SHORT).show();
    }

    public static void LLActivitySetCallbackChangeVisibleState(ILLLibSetCallback callback)
    {
      // Requires onCreate to have run, because that is where callbackChangeVisibleState is
      // created.
      callbackChangeVisibleState.setCallback(callback, BeldaVelCallbackProxy.HandlerMode.SaveThread);
    }

    public static void LLActivityShowToast(String text)
    {
      // Does nothing when no activity has been created yet.
      if (getSelfInstance() != null) {
            getSelfInstance().showToast(text);
      }
    }

    public static void LLActivityShowPopup(String title, String message, boolean cancelable, String[] buttonTitles, ILLLibSetCallback positiveCallback, ILLLibSetCallback negativeCallback, ILLLibSetCallback neutralCallback, boolean isForcedUpdate)
    {
      // The callbacks are packed in the same order as buttonTitles, so index i of each array
      // describes the same button.
      ILLLibSetCallback[] callbacks = new ILLLibSetCallback[3];
      callbacks[0] = positiveCallback;
      callbacks[1] = negativeCallback;
      callbacks[2] = neutralCallback;
      // The popup is silently skipped when no activity exists.
      if (getSelfInstance() != null) {
          getSelfInstance().showPopup(title, message, cancelable, buttonTitles, callbacks, isForcedUpdate);
      }
    }

    void showPopup(String title, String message, boolean cancelable, String[] buttonTitles, ILLLibSetCallback[] callbacks, boolean isForcedUpdate)
    {
        // One listener serves every button and tells them apart by its which argument.
        DialogInterface.OnClickListener dialogClickListener = getDialogClickListener(callbacks);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(cancelable);
        // A null message leaves the dialog without body text. The title check also skips empty
        // strings.
        if (message != null) {
            alertDialogBuilder.setMessage(message);
        }
        if ((title != null) && (!title.isEmpty())) {
            alertDialogBuilder.setTitle(title);
        }
        int buttonCount = buttonTitles != null ? buttonTitles.length : 0;
        // Button index: 0 = positive, 1 = negative, 2 = neutral
        for (int i = 0; i < buttonCount; i++) {
            // Null or empty titles leave that button out, and indices above 2 match no case and
            // are ignored. For example, {"OK", "", "Later"} gives a positive OK button and a
            // neutral Later button, with no negative button.
            if ((buttonTitles[i] != null) && (!buttonTitles[i].isEmpty())) {
                switch (i) {
                    case 0: {
                        alertDialogBuilder.setPositiveButton(buttonTitles[i], dialogClickListener);
                        break;
                    }
                    case 1: {
                        alertDialogBuilder.setNegativeButton(buttonTitles[i], dialogClickListener);
                        break;
                    }
                    case 2: {
                        alertDialogBuilder.setNeutralButton(buttonTitles[i], dialogClickListener);
                    }
                }
            }
        }
        alertDialogBuilder.show();
    }

    private DialogInterface.OnClickListener getDialogClickListener(final ILLLibSetCallback[] callbacks)
    {
      // A proxy exists for every button even when callbacks is null or shorter than three, so
      // onClick never sees a null proxy; slots that are missing just get no setCallback.
      final BeldaVelCallbackProxy posCallback = new BeldaVelCallbackProxy();
      final BeldaVelCallbackProxy neuCallback = new BeldaVelCallbackProxy();
      final BeldaVelCallbackProxy negCallback = new BeldaVelCallbackProxy();
      int buttonCount = ((callbacks != null) ? callbacks.length : 0);
      // Callback index: 0 = positive, 1 = negative, 2 = neutral
      for (int i = 0; i < buttonCount; i++) {
          switch (i) {
              case 0: {
                  posCallback.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                  break;
              }
              case 1: {
                  negCallback.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                  break;
              }
              case 2: {
                  neuCallback.setCallback(callbacks[i], BeldaVelCallbackProxy.HandlerMode.SaveThread);
                  break;
              }
          }

      }
      return new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              // which is one of the DialogInterface.BUTTON_* constants, and any other value is
              // ignored.
              switch (which) {
                  case DialogInterface.BUTTON_POSITIVE: {
                      LLCustomDebug.logDebug(TAG, "BUTTON_POSITIVE click");
                      posCallback.OnCallback();
                      break;
                  }
                  case DialogInterface.BUTTON_NEGATIVE: {
                      LLCustomDebug.logDebug(TAG, "BUTTON_NEGATIVE click");
                      negCallback.OnCallback();
                      break;
                  }
                  case DialogInterface.BUTTON_NEUTRAL: {
                      LLCustomDebug.logDebug(TAG, "BUTTON_NEUTRAL click");
                      neuCallback.OnCallback();
                      break;
                  }
              }
          }
      };
    }

    private String getOnlineAppVersion()
    {
        this.onlineAppVersion = "9.9.9.9";
        return this.onlineAppVersion;
    }

    private String getCurrentAppVersion() {
        // The version name is cached after the first successful lookup. A failure returns "1.0"
        // without caching it, so the next call tries the lookup again.
        if (currentAppVersion.isEmpty()) {
          try {
              currentAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
          } catch (Exception ex) {
              LLCustomDebug.logDebug(TAG, "Fail to get online current app version: " + ex.getMessage());
              return "1.0";
          }

        }
        LLCustomDebug.logDebug(TAG, "Current version: " + currentAppVersion);
        return currentAppVersion;
    }
}
