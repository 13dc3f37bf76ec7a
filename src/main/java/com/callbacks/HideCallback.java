/*
 * A move ends in one of two calls, and the picture picker's listener clears its busy flag on
 * either one.
 */
package com.callbacks;

import java.util.ArrayList;

import com.dalvidex.MediaFolder;

/**
 * Told by MoveFilesTask and MoveVideosTask which items moved into the album, and their new paths.
 */
public interface HideCallback {
    void onMoved(ArrayList<MediaFolder> items, ArrayList<String> paths);

    void onError(String message);
}
