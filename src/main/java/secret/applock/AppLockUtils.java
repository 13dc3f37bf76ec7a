/*
 * Static helpers that the lock screens and the service call for device state, plus the shared
 * action names and a process-wide night mode flag. getForegroundPackage is the lock service's
 * polling source. Night mode lives in a static field that loadNightMode fills from preferences and
 * applyNightMode reads.
 */
package secret.applock;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.List;

/**
 * Device state for the lock screens (calls, the app in front, the screen) and the night overlay.
 */
public class AppLockUtils {

    /**
     * Actions that the lock service's control receiver listens for; the freeze alarm sends the
     * start action.
     */
    public static final String ACTION_START_SERVICE = "secret.applock.ACTION_START_SERVICE";
    public static final String ACTION_STOP_SERVICE = "secret.applock.ACTION_STOP_SERVICE";
    public static final String ACTION_REFRESH_LOCK = "secret.applock.ACTION_REFRESH_LOCK";

    /**
     * Shared across the process; setNightMode changes it without saving it, so only loadNightMode
     * restores it from preferences.
     */
    public static boolean nightModeEnabled;

    public static void setNightMode(Context context, boolean enabled) {
        nightModeEnabled = enabled;
    }

    /** Reads the saved night flag ("isNightMode"). */
    public static void loadNightMode(Context context) {
        nightModeEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNightMode", false);
    }

    /** Shows a screen's dimming overlay while night mode is on. */
    public static void applyNightMode(View overlay) {
        if (overlay != null) overlay.setVisibility(nightModeEnabled ? View.VISIBLE : View.GONE);
    }

    public static boolean isInCall(TelephonyManager telephonyManager) {
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * The package of the app in front, from the usage events of the last hour; without usage
     * access this app counts as in front only while its own process is in the foreground.
     */
    public static String getForegroundPackage(Context context) {
        long now = System.currentTimeMillis();
        String foreground = null;
        UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usage != null) {
            // The window runs one hour back and one second ahead. Each later MOVE_TO_FOREGROUND
            // event overwrites foreground, so the last one wins: events for A then B give B. With
            // no such event in the hour, foreground stays null and the fallback below runs.
            UsageEvents events = usage.queryEvents(now - 3600000L, now + 1000L);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    foreground = event.getPackageName();
                }
            }
        }
        if (foreground != null) return foreground;
        // The fallback can only ever name this app. Otherwise the empty string is returned, which
        // onForeground ignores.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return context.getPackageName();
                }
            }
        }
        return "";
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isInteractive();
    }

    public static float dpToPx(float dp, Context context) {
        // Multiplies dp by the screen density: 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
