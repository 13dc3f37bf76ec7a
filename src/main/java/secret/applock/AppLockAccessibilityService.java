/*
 * Listens for window state changes. When the accessibility mode flag is on and the lock is not
 * frozen, it hands the package now in front to MyAppLockService.onForeground, which decides
 * whether to show the lock screen. Other event types, and events without a package, are ignored.
 */
package secret.applock;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility alternative of the app lock ("isAccess"): each window that comes to the front
 * is checked as MyAppLockService checks the app in front, without usage access or polling.
 */
public class AppLockAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("isAccess", false) && !prefs.getBoolean("isFrozen", false)) {
            // The Applock tab only writes the store, so its current locks are read for each check.
            MyAppLockService.reload(this);
            MyAppLockService.onForeground(this, event.getPackageName().toString());
        }
    }

    @Override
    public void onInterrupt() {
    }
}
