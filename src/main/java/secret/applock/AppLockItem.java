/*
 * Holds one row's package key, label, optional icon and lock flag. The fields are public and
 * mutable, and AppListAdapter reads them directly.
 */
package secret.applock;

import android.graphics.drawable.Drawable;

/**
 * A row of the Applock tab.
 */
public class AppLockItem {
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean locked;

    public AppLockItem(String packageName, String label, Drawable icon, boolean locked) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
