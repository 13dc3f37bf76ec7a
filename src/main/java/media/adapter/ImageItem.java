/*
 * Holds just a path and declares no equals, so sets and lists match items by identity.
 */
package media.adapter;

/**
 * A file of an open album.
 */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
