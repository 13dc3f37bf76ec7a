/*
 * A plain mutable record. Every field, checked included, comes from the constructor, and the
 * callback is stored as given.
 */
package com.dalvidex;

/**
 * One media store row read by MediaUtils.loadItems.
 */
public class MediaItem {
    public int id;
    public String path;
    public MediaCallback callback;
    public long lastModified;
    public boolean checked;

    public MediaItem(int id, String path, MediaCallback callback, long lastModified, boolean checked) {
        this.id = id;
        this.path = path;
        this.callback = callback;
        this.lastModified = lastModified;
        this.checked = checked;
    }
}
