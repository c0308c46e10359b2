/*
 * UnityPlayer subclass whose constructors pass straight through and whose addPhoneCallListener
 * override never calls super, so it only writes a log line.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;

public class UnityPlayerNew extends UnityPlayer {
    public UnityPlayerNew(Context mainContext, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(mainContext, lifecycleEvents);
    }

    public UnityPlayerNew(Context mainContext) {
        super(mainContext);
    }

    @Override
    protected void addPhoneCallListener() {
        try {
            Log.i("UnityPlayerNew", "call");
        } catch (Exception e) {
            Log.i("UnityPlayerNew", "UnityPlayerNew exception");
            e.printStackTrace();
        }
    }
}
