package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

/**
 * Holds one script callback and forwards calls to it. With no callback set, calls do nothing.
 */
public class BeldaVelCallbackProxy {
    public enum HandlerMode {
        /** Delivers on the thread that set the callback, or straight through if it has no Looper. */
        SaveThread
    }

    private ILLLibSetCallback callback;
    private Handler handler;

    /**
     * The mode is not read. Each call takes the calling thread's Looper, so a later call from
     * another thread replaces both the callback and where it runs.
     */
    public void setCallback(ILLLibSetCallback callback, HandlerMode mode) {
        this.callback = callback;
        Looper looper = Looper.myLooper();
        this.handler = looper != null ? new Handler(looper) : null;
    }

    public void OnCallback() {
        // The callback is read once, so a setCallback made before delivery does not change which
        // callback runs.
        final ILLLibSetCallback target = callback;
        if (target != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    target.OnCallback();
                }
            });
        }
    }

    public void OnCallback(final boolean value) {
        final ILLLibSetCallback target = callback;
        if (target != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    target.OnCallback(value);
                }
            });
        }
    }

    /**
     * With a handler, this returns before the callback runs. The callback never runs if that
     * Looper has quit.
     */
    private void deliver(Runnable call) {
        if (handler != null) {
            handler.post(call);
        } else {
            call.run();
        }
    }
}
