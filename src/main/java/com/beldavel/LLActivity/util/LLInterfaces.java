package com.beldavel.LLActivity.util;

/**
 * Only a holder for the nested interface; it has no members of its own.
 */
public class LLInterfaces {
    /**
     * Registered with LLActivity.AddHandler to follow the activity's lifecycle.
     */
    public interface ILLActivityListener {
        void onPause();

        void onResume();

        void onStop();

        void onDestroy();
    }
}
