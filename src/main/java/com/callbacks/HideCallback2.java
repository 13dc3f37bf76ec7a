/*
 * Signals completion with no data, or failure with a message.
 */
package com.callbacks;

/**
 * Told by HideFilesTask and VideoMoveTask that the copies into InstaSave are done.
 */
public interface HideCallback2 {
    void onHidden();

    void onError(String message);
}
