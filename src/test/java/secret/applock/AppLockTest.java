/*
 * Exercises the lock features under Robolectric. It covers the Applock tab's rows and toggles, the
 * usage-access prompt, and the background service that covers locked apps. It also covers the
 * password and pattern lock screen with intruder pictures and the fake cover, the Wi-Fi and
 * Bluetooth locks, the accessibility route, and the freeze alarm. Helpers at the top fake
 * installed apps, usage access and foreground events through Robolectric shadows. nextActivity
 * consumes the started-activity queue, so each assertion sees only what was started since the
 * previous call.
 */
package secret.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.calculator.gallerylock.TestSupport.app;
import static smart.calculator.gallerylock.TestSupport.idle;
import static smart.calculator.gallerylock.TestSupport.prefs;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.bluetooth.BluetoothAdapter;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.calculator.hide.photo.videolock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import applist.ui.AppLockListFragment;
import secret.applock.lockpattern.LockPatternActivity;
import secret.applock.lockpattern.LockPatternView;
import smart.calculator.gallerylock.AppIntruderActivity;
import smart.calculator.gallerylock.ApplockFakeCoverTrialActivity;
import smart.calculator.gallerylock.CalculatorActivity;
import smart.calculator.gallerylock.GalleryUtils;
import smart.calculator.gallerylock.MainActivity;
import smart.calculator.gallerylock.WifiBtReceiver;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /** Installs an app with a launcher entry, and the launch activity that the app pickers look up. */
    public static void installLaunchable(String packageName) {
        // This ResolveInfo answers MAIN with CATEGORY_INFO for the package, which
        // getLaunchIntentForPackage tries first, so GalleryUtils.launchApp finds a launch intent.
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = packageName;
        main.activityInfo.name = packageName + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage(packageName), main);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        // This second ResolveInfo answers the launcher query that has no package set, which is how
        // the app pickers see the app in their lists.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    static void grantUsageAccess(boolean granted) {
        // The mode is set for this app's own uid and package, the pair that is checked before
        // usage stats are read.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    public static void toFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // A MOVE_TO_FOREGROUND event stamped now makes the package the latest foreground app in
        // the shadow usage stats.
        shadowOf(usage).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    static Intent nextActivity() {
        // Each call removes the intent it returns, so null means nothing was started since the
        // previous call.
        return shadowOf(app()).getNextStartedActivity();
    }

    MainActivity openApplockTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling the main looper for a second lets the page change and its loading finish before
        // the caller inspects the tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void applockTabListsRowsAndATapLocksOrUnlocks() {
        // Runs AsyncTasks inline, so the app list is filled before the assertions run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        grantUsageAccess(true);
        installLaunchable("com.example.chat");
        openApplockTab();
        View page = AppLockListFragment.instance.getView();
        assertEquals(View.GONE, page.findViewById(R.id.textView2).getVisibility());
        ListView list = (ListView) page.findViewById(R.id.listView1);
        // With one installed app the list has four rows, with the app last at index 3; the test
        // uses row 1 as the Wi-Fi lock.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("com.example.chat", ((AppLockItem) list.getAdapter().getItem(3)).packageName);
        shadowOf(list).performItemClick(1);
        assertTrue(prefs().getBoolean("wifiLock", false));
        assertTrue(new AppLockStore(app()).getLockedApps().contains(AppListAdapter.WIFI));
        shadowOf(list).performItemClick(3);
        assertTrue(new AppLockStore(app()).getLockedApps().contains("com.example.chat"));
        // A second tap on a row unlocks it again, so after both rows are tapped twice the store is
        // empty and "wifiLock" is false.
        shadowOf(list).performItemClick(3);
        shadowOf(list).performItemClick(1);
        assertFalse(prefs().getBoolean("wifiLock", true));
        assertEquals(0, new AppLockStore(app()).getLockedApps().size());
    }

    @Test
    public void withoutUsageAccessTheTabAsksForIt() {
        grantUsageAccess(false);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        // Registers a handler for the usage-access settings intent, so the dialog's button has an
        // activity to start.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        MainActivity main = openApplockTab();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.started);
    }

    @Test
    public void serviceShowsTheLockOverALockedAppUntilItIsLetThrough() {
        new AppLockStore(app()).update("com.locked", 1);
        {
            org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.pause();
            // Pausing MainActivity starts the lock service and records "startApplock".
            assertEquals(MyAppLockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
            assertTrue(prefs().getBoolean("startApplock", false));
        }
        ServiceController<MyAppLockService> service = Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
        // Starting the service registers a receiver for Wi-Fi state changes.
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)));
        toFront("com.locked");
        // 600 ms of idle time lets the service notice the new foreground app and start the lock
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent lock = nextActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.locked", lock.getStringExtra("packageName"));

        // A package in letThrough is not covered while it stays in front. Moving to another app
        // and back covers it again, so the pass lasts only until the app leaves the foreground.
        MyAppLockService.letThrough.add("com.locked");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(null, nextActivity());
        toFront("com.other");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        toFront("com.locked");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(AppLockActivity.class.getName(), nextActivity().getComponent().getClassName());

        // While "isFrozen" is true, no lock screen starts, even on a fresh switch to the locked
        // app.
        prefs().edit().putBoolean("isFrozen", true).commit();
        toFront("com.other");
        toFront("com.locked");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(null, nextActivity());

        // With "immediately" false, a screen-off broadcast is what clears letThrough.
        prefs().edit().putBoolean("immediately", false).putBoolean("isFrozen", false).commit();
        MyAppLockService.letThrough.add("com.locked");
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(MyAppLockService.letThrough.contains("com.locked"));

        // A newly installed package is added both to the service's set and to the stored locked
        // apps.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.fresh")));
        idle();
        assertTrue(MyAppLockService.lockedPackages.contains("com.fresh"));
        assertTrue(new AppLockStore(app()).getLockedApps().contains("com.fresh"));

        // The stop action makes the service stop itself rather than being stopped from outside.
        app().sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    AppLockActivity lockScreen(Intent extras) {
        // Every lock screen in these tests expects 1234, typed as rl1 to rl4 followed by rlOk.
        prefs().edit().putString("password", "1234").commit();
        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app(), AppLockActivity.class).putExtras(extras)).setup().get();
        idle();
        return screen;
    }

    static void type(Activity screen, int... keys) {
        for (int key : keys) screen.findViewById(key).performClick();
    }

    @Test
    public void rightPasswordLetsTheAppThroughAndAWrongOneCatchesTheIntruder() throws Exception {
        // A front camera must exist for the intruder picture to be taken on a wrong entry.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        AppLockActivity screen = lockScreen(new Intent().putExtra("packageName", "com.locked"));
        int colour = ((ColorDrawable) screen.findViewById(R.id.rlRoot).getBackground()).getColor();
        // By default the lock screen's background is one of CalculatorActivity.themeColors.
        assertTrue(java.util.Arrays.toString(CalculatorActivity.themeColors).contains(String.valueOf(colour)));

        // 9999 is wrong: the screen stays open, counts one failure, saves one picture and sets
        // "isNew".
        type(screen, R.id.rl9, R.id.rl9, R.id.rl9, R.id.rl9, R.id.rlOk);
        assertEquals(1, screen.wrongCount);
        assertFalse(screen.isFinishing());
        assertEquals(1, AppIntruderActivity.intruderDir(app()).listFiles().length);
        assertTrue(prefs().getBoolean("isNew", false));

        // The right code puts the package in letThrough and finishes the screen.
        type(screen, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rlOk);
        assertTrue(MyAppLockService.letThrough.contains("com.locked"));
        assertTrue(screen.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With "isNew" set, MainActivity sends the user to the intruder screen, which then shows
        // the one picture and clears the flag.
        assertEquals(AppIntruderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppIntruderActivity intruders = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        assertEquals(1, ((GridView) intruders.findViewById(R.id.gvIntruders)).getAdapter().getCount());
        assertFalse(prefs().getBoolean("isNew", true));
    }

    @Test
    public void backGoesHomeAndTheSavedColourIsUsedWhenNotChanging() {
        // With "autochangeColor" false, the saved "CalcColor" is used as it is.
        prefs().edit().putBoolean("autochangeColor", false).putInt("CalcColor", 0xFF2196F3).commit();
        AppLockActivity screen = lockScreen(new Intent().putExtra("packageName", "com.locked"));
        assertEquals(0xFF2196F3, ((ColorDrawable) screen.findViewById(R.id.rlRoot).getBackground()).getColor());
        screen.onBackPressed();
        // Back from the lock screen goes to the home screen, not to the locked app.
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fakeCoverShowsFirstAndItsSwipeRevealsThePad() {
        prefs().edit().putBoolean("fakeCover", true).commit();
        AppLockActivity screen = lockScreen(new Intent().putExtra("packageName", "com.locked"));
        // With "fakeCover" on, the pad starts hidden and the cover activity is started on top of
        // it.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rlRoot).getVisibility());
        Intent cover = shadowOf(screen).getNextStartedActivity();
        ApplockFakeCoverTrialActivity trial = Robolectric.buildActivity(ApplockFakeCoverTrialActivity.class, cover).setup().get();
        View button = trial.findViewById(R.id.button1);
        long now = SystemClock.uptimeMillis();
        // A horizontal swipe from x 0 to x 300 across the button within 100 ms is what the cover
        // accepts as dismissal.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 5, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(trial).getResultCode());
        // Feeding the cover's RESULT_OK back to the lock screen makes the pad visible.
        shadowOf(screen).receiveResult(cover, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlRoot).getVisibility());
    }

    /** Draws a pattern over the given cells of a 3 x 3 pattern view. */
    static void draw(LockPatternView view, int... cells) {
        // A 300 by 300 layout makes each cell 100 pixels, so cell k's centre is at 50 + 100 * (k %
        // 3) across and 50 + 100 * (k / 3) down; cell 5 is at (250, 150).
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(now, now, action, 50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
        }
        // The lift point does not matter, because ACTION_UP adds no cell; it only ends the
        // drawing.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 250, 0));
    }

    @Test
    public void backupPatternIsDrawnTwiceAndThenOpensTheLock() {
        LockPatternActivity setup = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        LockPatternView pad = (LockPatternView) setup.findViewById(R.id.patternView);
        draw(pad, 0, 1, 2, 5);
        // 0125 and then 0124 differ, so the setup screen starts over and stays open.
        draw(pad, 0, 1, 2, 4);
        assertFalse(setup.isFinishing());
        draw(pad, 0, 4, 8);
        draw(pad, 0, 4, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // The pattern is stored as the cell digits in drawing order.
        assertEquals("048", prefs().getString("pattern", null));

        prefs().edit().putBoolean("isPatternSet", true).commit();
        AppLockActivity screen = lockScreen(new Intent().putExtra("packageName", "com.locked"));
        // With "isPatternSet" true, tapping tvNumLimit switches the lock screen to the pattern
        // view, and drawing the saved pattern opens the lock.
        screen.findViewById(R.id.tvNumLimit).performClick();
        LockPatternView lockPad = (LockPatternView) screen.findViewById(R.id.patternView);
        assertEquals(View.VISIBLE, lockPad.getVisibility());
        draw(lockPad, 0, 4, 8);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockedRadiosAreStoppedAndSwitchedBackOnByThePassword() {
        prefs().edit().putBoolean("wifiLock", true).commit();
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on when the state broadcast arrives, so the receiver switches it off. Within a
        // second it asks for the lock screen with the wifiLock extra.
        wifi.setWifiEnabled(true);
        new WifiBtReceiver().onReceive(app(), new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertFalse(wifi.isWifiEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent lock = nextActivity();
        assertTrue(lock.getBooleanExtra("wifiLock", false));
        AppLockActivity screen = lockScreen(new Intent().putExtras(lock.getExtras()));
        type(screen, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rlOk);
        // The right password switches Wi-Fi back on and sets "wifiDisabled" to false.
        assertTrue(wifi.isWifiEnabled());
        assertFalse(prefs().getBoolean("wifiDisabled", true));

        prefs().edit().putBoolean("btLock", true).commit();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is caught while turning on. Its lock screen arrives within two seconds, and
        // the password turns the adapter on.
        new WifiBtReceiver().onReceive(app(), new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        lock = nextActivity();
        assertTrue(lock.getBooleanExtra("btLock", false));
        screen = lockScreen(new Intent().putExtras(lock.getExtras()));
        type(screen, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rlOk);
        assertTrue(bluetooth.isEnabled());
    }

    @Test
    public void accessibilityServiceLocksTheWindowInFront() {
        // The setting holds the service's flattened name, the form that
        // isAccessibilityServiceEnabled unflattens and compares.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), AppLockAccessibilityService.class).flattenToString());
        assertTrue(GalleryUtils.isAccessibilityServiceEnabled(app()));
        new AppLockStore(app()).update("com.locked", 1);
        // "isAccess" selects the accessibility route. As the two events show, update with 1 locks
        // the package and update with 0 unlocks it.
        prefs().edit().putBoolean("isAccess", true).commit();
        AppLockAccessibilityService service = Robolectric.setupService(AppLockAccessibilityService.class);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.locked");
        service.onAccessibilityEvent(event);
        assertEquals("com.locked", nextActivity().getStringExtra("packageName"));
        new AppLockStore(app()).update("com.locked", 0);
        service.onAccessibilityEvent(event);
        assertEquals(null, nextActivity());
    }

    @Test
    public void freezeAlarmEndsTheFreezeAndRestartsTheLock() {
        prefs().edit().putBoolean("isFrozen", true).putBoolean("startApplock", false).commit();
        // The alarm ends the freeze, re-enables the lock and starts the service again.
        new AlarmReciever().onReceive(app(), new Intent());
        assertFalse(prefs().getBoolean("isFrozen", true));
        assertTrue(prefs().getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
