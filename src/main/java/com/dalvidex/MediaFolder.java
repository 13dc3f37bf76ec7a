/*
 * A plain mutable record with public fields; the accessors wrap only checked. The constructor
 * order is path, highlighted, name, showThumbnail, so the two flags sit on either side of the
 * name.
 */
package com.dalvidex;

/**
 * A folder or file row of the pickers. Picker rows are highlighted and show their thumbnail; album
 * rows do neither. checked starts false.
 */
public class MediaFolder {
    public String path;
    public String name;
    public boolean checked;
    public boolean highlighted;
    public boolean showThumbnail;

    public MediaFolder(String path, boolean highlighted, String name, boolean showThumbnail) {
        this.path = path;
        this.highlighted = highlighted;
        this.name = name;
        this.showThumbnail = showThumbnail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
