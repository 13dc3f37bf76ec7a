/*
 * Polls the app in front every 500 ms on the main thread and passes it to onForeground, which the
 * accessibility service also calls. Static state ties the pieces together: lockedPackages mirrors
 * the locked entries of AppLockStore, letThrough holds packages unlocked by AppLockActivity, and
 * lastForeground is the previous app in front. ControlReceiver stops the service, reloads and
 * restarts polling, clears letThrough when the screen goes off, and locks newly installed apps
 * when instaLock is on.
 */
package secret.applock;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import smart.calculator.gallerylock.WifiBtReceiver;

/**
 * The app lock. While it runs and the lock is not frozen it watches the app in front and shows
 * AppLockActivity over a locked app. An app let through by its password is locked again as soon
 * as it leaves the front ("immediately") or once the screen goes off.
 */
public class MyAppLockService extends Service {

    /**
     * Null until the first reload; onForeground loads it on demand for callers that run without
     * the service.
     */
    public static Set<String> lockedPackages;
    /** Locked packages opened with the password, until they are locked again. */
    public static final Set<String> letThrough = new HashSet<>();
    /**
     * Last package seen in front; a different package means the user switched apps.
     */
    static String lastForeground;

    private static final long CHECK_INTERVAL = 500;

    final Handler handler = new Handler(Looper.getMainLooper());
    SharedPreferences prefs;
    BroadcastReceiver controlReceiver = new ControlReceiver();
    BroadcastReceiver wifiBtReceiver = new WifiBtReceiver();
    /**
     * Prevents posting check twice, since both onStartCommand and the control receiver call
     * startWatching.
     */
    boolean watching;

    final Runnable check = new Runnable() {
        @Override
        public void run() {
            // While frozen the check is skipped but keeps rescheduling itself, so locking resumes
            // as soon as the flag clears, without a restart.
            if (!prefs.getBoolean("isFrozen", false)) {
                onForeground(MyAppLockService.this, AppLockUtils.getForegroundPackage(MyAppLockService.this));
            }
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    /** Reacts to the app now in front: relocks the one that left, and locks this one if due. */
    public static void onForeground(Context context, String packageName) {
        // The empty string from getForegroundPackage stops here and changes nothing.
        if (packageName == null || packageName.isEmpty()) return;
        if (lockedPackages == null) reload(context);
        // Runs only on a switch. With immediately on (the default), the app that left loses its
        // pass: unlock A, open B, and A is locked again when it returns. With it off, A stays open
        // until the screen goes off.
        if (!packageName.equals(lastForeground)) {
            boolean immediately = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("immediately", true);
            if (immediately && lastForeground != null) letThrough.remove(lastForeground);
            lastForeground = packageName;
        }
        // While a locked app stays in front without a pass, the lock screen is started again on
        // every check. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service or
        // other non-activity context.
        if (lockedPackages.contains(packageName) && !letThrough.contains(packageName)) {
            Intent intent = new Intent(context, AppLockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", packageName);
            context.startActivity(intent);
        }
    }

    static void reload(Context context) {
        // A new set replaces the old one, so packages unlocked in the store drop out of it.
        lockedPackages = new HashSet<>(new AppLockStore(context).getLockedApps());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        reload(this);
        IntentFilter control = new IntentFilter();
        control.addAction(AppLockUtils.ACTION_START_SERVICE);
        control.addAction(AppLockUtils.ACTION_STOP_SERVICE);
        control.addAction(AppLockUtils.ACTION_REFRESH_LOCK);
        control.addAction(Intent.ACTION_SCREEN_OFF);
        register(controlReceiver, control);
        IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        added.addDataScheme("package");
        // Package broadcasts carry a package: URI, so this filter needs that data scheme or they
        // never match.
        register(controlReceiver, added);
        IntentFilter radios = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        radios.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        register(wifiBtReceiver, radios);
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (TIRAMISU), registerReceiver needs an exported flag; these receivers are
        // registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startWatching();
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // reloads the locks and onStartCommand resumes polling.
        return START_STICKY;
    }

    void startWatching() {
        if (watching) return;
        watching = true;
        handler.post(check);
    }

    @Override
    public void onDestroy() {
        // The callbacks are removed first, so no check runs after the receivers are gone.
        handler.removeCallbacks(check);
        watching = false;
        unregisterReceiver(controlReceiver);
        unregisterReceiver(wifiBtReceiver);
        super.onDestroy();
    }

    class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppLockUtils.ACTION_STOP_SERVICE.equals(action)) {
                stopSelf();
            } else if (AppLockUtils.ACTION_START_SERVICE.equals(action) || AppLockUtils.ACTION_REFRESH_LOCK.equals(action)) {
                reload(context);
                startWatching();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen off relocks every let-through app, whatever the immediately setting is.
                letThrough.clear();
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                    && prefs.getBoolean("instaLock", true)) {
                String added = intent.getData().getSchemeSpecificPart();
                // Written to both the store and the in-memory set, so the new app is locked at the
                // next check without a reload.
                new AppLockStore(context).update(added, 1);
                lockedPackages.add(added);
            }
        }
    }
}
