/*
 * One callback carrying the path a folder was moved to.
 */
package com.callbacks;

public interface RenameListener {
    void onFolderMoved(String destination);
}
