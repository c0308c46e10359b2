package com.beldavel.LLActivity;

/**
 * The callback the game's scripts hand in. BeldaVelCallbackProxy forwards both forms to it.
 */
public interface ILLLibSetCallback {
    void OnCallback();

    /**
     * The value is passed through unchanged, whether the proxy posts the call or runs it at once.
     */
    void OnCallback(boolean value);
}
