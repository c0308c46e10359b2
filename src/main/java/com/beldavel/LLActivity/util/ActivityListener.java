package com.beldavel.LLActivity.util;

/**
 * Kept in the same handler list as ILLActivityListener and called as one.
 */
public interface ActivityListener extends LLInterfaces.ILLActivityListener {
}
