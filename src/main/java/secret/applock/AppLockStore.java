/*
 * Keeps each key's lock state as an int in a private preferences file named applock_store. The
 * keys are package names or the radio keys. getLockedApps scans every entry and returns the keys
 * whose value is exactly the integer 1.
 */
package secret.applock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lock state of each package: 1 locked, 0 unlocked.
 */
public class AppLockStore {

    private final SharedPreferences store;

    public AppLockStore(Context context) {
        store = context.getSharedPreferences("applock_store", Context.MODE_PRIVATE);
    }

    /** Records the package with the given state only when it has none yet. */
    public void register(String packageName, int state) {
        // An existing state, including 0, is kept, so register never relocks a package the user
        // has unlocked.
        if (!store.contains(packageName)) update(packageName, state);
    }

    public void update(String packageName, int state) {
        store.edit().putInt(packageName, state).commit();
    }

    public List<String> getLockedApps() {
        List<String> locked = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            // A value stored as any other type or number is not counted as locked.
            if (Integer.valueOf(1).equals(entry.getValue())) locked.add(entry.getKey());
        }
        return locked;
    }
}
