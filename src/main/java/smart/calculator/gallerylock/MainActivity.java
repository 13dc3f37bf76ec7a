/*
 * Hosts the vault's main screen: a tabbed pager of Pictures, Videos and Applock pages, plus a
 * drawer list of shortcut actions. onCreate fills shared GalleryUtils state (vault path, external
 * folder path, screen size), creates the vault folders on first run, loads an interstitial ad and,
 * when "faceDown" is on, registers an accelerometer listener that fires the stored face-down
 * action once. onPause starts or stops the app-lock service depending on whether any apps are
 * locked, unless "isFrozen" is set. onStop removes the sensor listener and schedules a check half
 * a second later that closes the screen on a call, a foreign foreground app or screen-off. The
 * static instance lets other screens finish this activity.
 */
package smart.calculator.gallerylock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import ui.adapter.DrawerAdapter;
import ui.adapter.TabsPagerAdapter;

import com.calculator.hide.photo.videolock.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import applist.ui.AdsHostOne;
import applist.ui.AdsHostTwo;

import lockpattern.utils.AdsFull;

import secret.applock.AppLockHelper;
import secret.applock.AppLockStore;
import secret.applock.AppLockUtils;
import secret.applock.MyAppLockService;

public class MainActivity extends AppCompatActivity {
    /**
     * True for two seconds after a first back press. ResetBackPressTask clears it.
     */
    boolean backPressed;
    /**
     * Cleared in every onStart and read by LockCheckTask.
     */
    public boolean started;
    View nightModeView;

    /**
     * Set in onCreate and not cleared in this class. IntruderSettingActivity's check task finishes
     * this activity through it.
     */
    public static MainActivity instance = null;
    SharedPreferences.Editor editor;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    /**
     * The same icon array is handed to both the tab adapter and the drawer adapter.
     */
    int[] iconRes = {R.drawable.calculator_icon, R.drawable.rate, R.drawable.like, R.drawable.s_follow_icon, R.drawable.share_drawer_ico, R.drawable.mail};
    String[] drawerTitles = {"Back to Calculator", "Rate us", "Like us", "Follow us", "Share app", "Mail Suggestion"};
    CharSequence[] pageTitles = {"Pictures", "Videos", "Applock"};
    Toolbar toolbar;
    ViewPager viewPager;
    TabsPagerAdapter pagerAdapter;
    AppLockStore appLockManager;
    ActionBarDrawerToggle drawerToggle;
    SharedPreferences prefs;
    DrawerAdapter drawerAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Set on the first face-down reading and not cleared in this class, so the action fires once
     * per instance.
     */
    public boolean shakeTriggered;
    private TabLayout tabLayout;
    public int selectedPos;
    Sensor sensor;
    SensorManager sensorManager;
    private SensorEventListener sensorListener = new ShakeListener();
    String urlName;
    private AdsFull ads;
    private AdView adView;


    @Override
    public View onCreateView(View v, String s, Context c, AttributeSet a) {
        return super.onCreateView(v, s, c, a);
    }

    @Override
    public View onCreateView(String s, Context c, AttributeSet a) {
        return super.onCreateView(s, c, a);
    }


    @Override
    protected void onStart() {
        started = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // Schedules LockCheckTask on a new Timer thread 500 ms after stopping.
            // telephonyManager is set in onCreate, so this check runs on every stop.
            new Timer().schedule(new LockCheckTask(), 500L);
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Published early in setup so other screens can finish this activity.
        instance = this;
        interstitialAd = new InterstitialAd(this);
        ads = new AdsFull(this);
        ads.loadAd(interstitialAd);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        appLockManager = new AppLockStore(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // The vault path is set only while it is still null, so a path set earlier in the process
        // is kept. The default lies under the app-private files directory.
        if (GalleryUtils.vaultPath == null)
            GalleryUtils.vaultPath = getFilesDir() + "/lockerVault";

        AppLockUtils.loadNightMode(getApplicationContext());
        nightModeView = findViewById(R.id.viewNightMode);
        AppLockUtils.applyNightMode(nightModeView);
        // Unlike the vault path, the external folder path is reassigned on every create.
        GalleryUtils.externalFolderPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

        File out = new File(GalleryUtils.vaultPath);
        // The two subfolders are created only together with a new vault root. An existing root is
        // left as it is.
        if (!out.exists()) {
            out.mkdirs();
            new File(GalleryUtils.vaultPath + "/Images1769/Pictures").mkdirs();
            new File(GalleryUtils.vaultPath + "/Videos1769/Videos").mkdirs();
        }

        // Stores the screen size in pixels in static fields for other code to read.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        GalleryUtils.screenHeight = metrics.heightPixels;
        GalleryUtils.screenWidth = metrics.widthPixels;


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), pageTitles, pageTitles.length, iconRes);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // When "isNew" is set, AppIntruderActivity opens on top of this screen right away.
        if (prefs.getBoolean("isNew", false))
            startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
        try {
            // As in onResume, an accelerometer missing from the list makes get(0) throw, and the
            // empty catch leaves no listener.
            if (prefs.getBoolean("faceDown", false)) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        try {
            // Re-reads "faceDown", so a change made in settings takes effect on return. Turned on
            // for the first time, the sensor is fetched and registered. Already fetched, the same
            // listener is registered again after onStop removed it. Turned off, the manager
            // reference is dropped, so onStop has nothing to unregister.
            if (prefs != null) {

                if (prefs.getBoolean("faceDown", false)) {
                    selectedPos = prefs.getInt("selectedPos", 0);
                    if (sensorManager == null) {

                        selectedPos = prefs.getInt("selectedPos", 0);
                        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                        sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    } else
                        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    if (sensorManager != null)
                        sensorManager = null;
                }

            }
        } catch (Exception e) {
        }


        super.onResume();
    }

    /**
     * The first press arms the flag and shows a toast. A second press within 2 s opens
     * CalculatorActivity and then runs the default back behavior, which finishes this screen.
     */
    public void onBackPressed() {
        if (backPressed) {
            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
            super.onBackPressed();
        } else {
            backPressed = true;
            Toast.makeText(this, "click back again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new ResetBackPressTask(), 2000);
        }
    }


    protected void onPause() {
        // App lock counts as active only when the store holds at least one locked app.
        boolean isApplock = true;
        if (appLockManager == null || appLockManager.getLockedApps().size() <= 0)
            isApplock = false;
        // With "isFrozen" set, neither the "startApplock" flag nor the service is touched.
        if (!prefs.getBoolean("isFrozen", false)) {
            if (isApplock) {

                editor.putBoolean("startApplock", true);
                editor.commit();
                // With "isAccess" set, only the stop broadcast is sent even though apps are
                // locked. Otherwise the service is started and then told to start through a
                // broadcast.
                if (prefs.getBoolean("isAccess", false)) {

                    sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
                } else {
                    startService(new Intent(getApplicationContext(), MyAppLockService.class));
                    sendBroadcast(new Intent(AppLockUtils.ACTION_START_SERVICE));
                }
            } else {
                // With no locked apps, the flag is cleared and the service is told to stop.
                editor.putBoolean("startApplock", false);
                editor.commit();
                sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
            }
        }
        super.onPause();
    }

    /**
     * Visibility changes first, then alpha animates: to 1 for VISIBLE, and to 0 for any other
     * value.
     */
    public void setNightModeVisibility(int visibility) {
        nightModeView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            nightModeView.animate().alpha(1.0f);
        } else {
            nightModeView.animate().alpha(0);
        }
    }

    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch returns true, so the base handler never receives an item, and home opens
     * CalculatorActivity instead of going back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_info:
                AppLockHelper.showInfoDialog(this, editor);
                return true;
            case android.R.id.home:
                startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                return true;
            case R.id.item_setting:
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                return true;
            default:
                return true;
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final BitmapFactory.Options logoOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills only the logo's size fields in
        // logoOpts and builds no bitmap.
        logoOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.logo_app, logoOpts);


        drawerAdapter = new DrawerAdapter(drawerTitles, iconRes);


        // Row taps arrive in DrawerItemListener as a zero-based position.
        drawerAdapter.setOnItemClickListener(new DrawerItemListener());
        layoutManager = new LinearLayoutManager(this);
        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawerList);
        drawerList.setLayoutManager(layoutManager);
        drawerList.setAdapter(drawerAdapter);


    }

    class OpenEmailRunnable implements Runnable {
        OpenEmailRunnable() {
        }

        public void run() {
            // Opens SetEmailActivity whenever this runnable is run or posted.
            startActivity(new Intent(getApplicationContext(), SetEmailActivity.class));
        }
    }

    class ResetBackPressTask implements Runnable {
        ResetBackPressTask() {
        }

        /**
         * Posted by onBackPressed 2 s after a first press, so back must be pressed twice within
         * that window to leave.
         */
        public void run() {
            backPressed = false;
        }
    }


    // Closes the vault when a call is active, another app is in front, or the screen is off.
    class LockCheckTask extends TimerTask {
        LockCheckTask() {
        }

        /**
         * Because && binds tighter than ||, an active call always finishes the activity, while a
         * foreign foreground app finishes it only when started is false. The screen-off test sits
         * outside the try, so it still runs if the first test throws. When the screen is off, the
         * calculator opens after finishing.
         */
        public void run() {
            try {
                if (AppLockUtils.isInCall(telephonyManager) || !AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()) && !started) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (AppLockUtils.isScreenOn(powerManager)) return;
            finish();
            startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
        }
    }

    // A z-axis reading near -9.8 means the device lies face down.
    class ShakeListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        /**
         * Face-down readings (z between -10 and -9) trigger once through shakeTriggered, while
         * face-up readings between 9 and 10 and all other values are ignored. The empty catch
         * drops any failure from launching the chosen target.
         */
        public void onSensorChanged(SensorEvent event) {
            try {
                float sensVal = event.values[2];
                if (sensVal > 9.0f && sensVal < 10.0f) {

                } else if (sensVal > -10.0f && sensVal < -9.0f && !shakeTriggered) {
                    shakeTriggered = true;
                    if (selectedPos == 1)
                        GalleryUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    if (selectedPos == 2) {
                        urlName = prefs.getString("URL_Name", null);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlName)));
                    }
                    if (selectedPos == 0) {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    class DrawerItemListener implements DrawerAdapter.OnItemClickListener {
        DrawerItemListener() {
        }

        @Override
        public void onItemClick(int position) {
            Intent intent ;
            switch (position) {
                case 0:
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                    break;
                case 1:
                    finish();
                    startActivity(new Intent( MainActivity.this  , CalculatorActivity.class));
                    overridePendingTransition(R.anim.shrink_to_middle, R.anim.grow_from_middle);
                    break;

                case 2:
                    intent = new Intent(  Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent(  Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                    break;


                case 4:
                    startActivity(buildFacebookIntent(MainActivity.this));
                    break;
                case 5:
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = getResources().getString(R.string.shareString);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));


                    break;
                case 6:
                    onExtraAction();
                    break;
            }

        }
    }

    /**
     * If getPackageInfo finds the social app's package, returns a page URI that the app handles,
     * using the page id from resources. If the lookup throws because the package is not installed,
     * returns the web address for the same page id.
     */
    protected Intent buildFacebookIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + getResources().getString(R.string.fbPageId)));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + getResources().getString(R.string.fbPageId)));
        }
    }

    /**
     * Forwards to each ad host that currently has a static instance. Hosts without one are
     * skipped.
     */
    public void setAdsVisible(boolean visible) {
        if (AdsHostOne.instance != null)
            AdsHostOne.instance.setAdsVisible(visible);
        if (AdsHostTwo.instance != null)
            AdsHostTwo.instance.setAdsVisible(visible);
    }


    protected void onExtraAction() {
        // A bare "mailto:" with no recipient, so the chosen mail app opens with only the subject
        // filled in.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(mail, "Mail Suggestion"));
    }

    /**
     * Created and loaded through AdsFull in onCreate.
     */
    private InterstitialAd interstitialAd;
}
