/*
 * When the freeze alarm fires, the receiver clears the saved freeze flag and marks the lock to
 * start. It then both starts the lock service directly and broadcasts the start action to this
 * package, so a service that is already running resumes watching.
 */
package secret.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * The freeze alarm: ends the freeze chosen in the settings and starts the lock again.
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("isFrozen", false)
                .putBoolean("startApplock", true)
                .commit();
        // Starting a service from the background can throw IllegalStateException on newer Android
        // versions; the broadcast below is still sent either way.
        try {
            context.startService(new Intent(context, MyAppLockService.class));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(AppLockUtils.ACTION_START_SERVICE).setPackage(context.getPackageName()));
    }
}
