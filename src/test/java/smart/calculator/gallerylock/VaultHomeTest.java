/*
 * Drives MainActivity through Robolectric. Each test builds the activity to the resumed state and
 * idles the looper, then acts through views, menu items, back presses, sensors or lifecycle, and
 * checks the intent started or the state left behind. The pictures and videos pages are reached
 * through the static instance fields of AdsHostOne and AdsHostTwo. Preferences written before
 * start() are the ones the activity sees when it is created.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.calculator.gallerylock.TestSupport.app;
import static smart.calculator.gallerylock.TestSupport.idle;
import static smart.calculator.gallerylock.TestSupport.prefs;

import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import applist.ui.AdsHostOne;
import applist.ui.AdsHostTwo;

@RunWith(RobolectricTestRunner.class)
public class VaultHomeTest {

    /**
     * Kept so tests can move the activity on through pause and stop after setup.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    String next() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the class name for an explicit intent, the action for an implicit one, and null
        // when nothing was started. Each call consumes one started intent, so consecutive calls
        // see successive starts.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    static String albumName(GridView grid, int position) {
        // Builds a fresh cell for the position from the adapter, so it works before the grid has
        // laid out any children.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvAlbumName)).getText().toString();
    }

    @Test
    public void tabsListTheDefaultAlbumsAndATapOpensOne() {
        start();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Applock", tabs.getTabAt(2).getText().toString());
        GridView pictures = (GridView) AdsHostOne.instance.getView().findViewById(R.id.gridView1);
        GridView videos = (GridView) AdsHostTwo.instance.getView().findViewById(R.id.gridView1);
        assertEquals("Pictures (0)", albumName(pictures, 0));
        assertEquals("Videos (0)", albumName(videos, 0));
        // The grid is never laid out in the test, so its children are created here before one can
        // be clicked.
        shadowOf(pictures).populateItems();
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(GalleryUtils.vaultPath + "/Images1769/Pictures", open.getStringExtra("path"));
    }

    @Test
    public void aNewAlbumIsMadeByNameAndAnEmptyNameRefused() {
        start();
        View page = AdsHostOne.instance.getView();
        page.findViewById(R.id.btnNewAlbum).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The first press happens with the name field still empty, which the app refuses with a
        // toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app().getString(R.string.album_name_empty), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.btnNewAlbum).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(GalleryUtils.vaultPath + "/Images1769/Trips").isDirectory());
        // Two entries: the default Pictures album plus the new Trips.
        assertEquals(2, ((GridView) page.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void menuShowsInfoOpensSettingsAndGoesHome() {
        start();
        shadowOf(activity).clickMenuItem(R.id.item_info);
        assertEquals(app().getString(R.string.info_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(activity).clickMenuItem(R.id.item_setting);
        assertEquals(SettingActivity.class.getName(), next());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(CalculatorActivity.class.getName(), next());
    }

    @Test
    public void twoBackPressesReturnToTheCalculator() {
        start();
        // The first press only shows a toast and keeps the activity; the second starts the
        // calculator and finishes.
        activity.onBackPressed();
        assertEquals("click back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(CalculatorActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerRowsDoTheirJobs() {
        start();
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.drawerList);
        assertEquals(7, drawer.getAdapter().getItemCount());
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // by hand; 2000 pixels of height leaves room for all seven rows.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 400, 2000);
        drawer.getChildAt(2).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(activity.getPackageName()));
        drawer.getChildAt(4).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("facebook.com"));
        drawer.getChildAt(5).performClick();
        // Share and mail go through a chooser, so the real intent sits in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        drawer.getChildAt(6).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Calculator", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        drawer.getChildAt(1).performClick();
        assertEquals(CalculatorActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheAppClosesTheVault() throws Exception {
        start();
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // A foreground event for another package, followed by stop, presents the vault as left for
        // a different app.
        shadowOf(usage).addEvent("com.other.app", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        controller.pause().stop();
        // The test waits on the wall clock instead of idling the main looper, so whatever finishes
        // the activity must happen within 1200 ms of stop.
        Thread.sleep(1200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOffBringsBackTheCalculator() throws Exception {
        start();
        // With the screen reported as off, stopping the activity must start the calculator rather
        // than just finishing.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause().stop();
        Thread.sleep(1200);
        assertTrue(activity.isFinishing());
        assertEquals(CalculatorActivity.class.getName(), next());
    }

    @Test
    public void nightModeShowsTheOverlay() {
        prefs().edit().putBoolean("isNightMode", true).commit();
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewNightMode).getVisibility());
    }

    /** Turns the phone face down for the screen's registered listener. */
    static void faceDown() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, -9.6f}).build());
    }

    @Test
    public void faceDownRunsTheChosenAction() {
        // Robolectric's sensor manager has no accelerometer by default, so one is added before the
        // activity looks for it.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // selectedPos chooses the action, as the checks below show: 0 starts an ACTION_MAIN
        // intent, 2 opens URL_Name, and 1 launches Package_Name.
        prefs().edit().putBoolean("faceDown", true).putInt("selectedPos", 0).commit();
        start();
        faceDown();
        assertEquals(Intent.ACTION_MAIN, next());

        prefs().edit().putInt("selectedPos", 2).putString("URL_Name", "http://example.org").commit();
        // Each start() builds a new MainActivity, which reads the updated preferences when it is
        // created.
        start();
        faceDown();
        assertEquals("http://example.org", shadowOf(activity).getNextStartedActivity().getDataString());

        secret.applock.AppLockTest.installLaunchable("com.example.maps");
        prefs().edit().putInt("selectedPos", 1).putString("Package_Name", "com.example.maps").commit();
        start();
        faceDown();
        // This launch is read from the application's shadow rather than the activity's, so it is
        // expected to start from the application context.
        assertEquals("com.example.maps", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }
}
