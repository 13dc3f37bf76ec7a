/*
 * Opens SettingActivity from MainActivity's settings menu and clicks its rows, checking what each
 * stores in preferences, what it launches, and the dialogs, alarms and sensor listeners it sets
 * up. open rebuilds both activities, so a test can change the environment, such as adding a sensor
 * or setting the paid flag, and then open again. tap clicks a row and returns the next started
 * intent; choose picks an item from the latest list dialog. Screens reached from settings are
 * built from those intents and driven in the same way.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.calculator.gallerylock.TestSupport.app;
import static smart.calculator.gallerylock.TestSupport.idle;
import static smart.calculator.gallerylock.TestSupport.prefs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.admin.UninstallReceiver;
import com.calculator.hide.photo.videolock.R;
import com.premium.PremiumChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import secret.applock.AlarmReciever;
import secret.applock.AppLockStore;
import secret.applock.AppLockTest;
import secret.applock.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    MainActivity main;
    SettingActivity settings;
    /**
     * Kept so a test can pause and stop the settings screen and check what it releases.
     */
    ActivityController<SettingActivity> controller;

    void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the launch instead of performing it, so SettingActivity is built
        // from that intent.
        shadowOf(main).clickMenuItem(R.id.item_setting);
        controller = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settings = controller.get();
        idle();
    }

    Intent tap(int row) {
        settings.findViewById(row).performClick();
        idle();
        // Null when the row launches nothing; switch rows are tapped only for what they store.
        return shadowOf(settings).getNextStartedActivity();
    }

    boolean checked(int id) {
        return ((SwitchCompat) settings.findViewById(id)).isChecked();
    }

    static void choose(int item) {
        // Item positions count from 0 in the dialog's list.
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(item);
        idle();
    }

    @Test
    public void changePasswordAsksForTheOldOneFirst() {
        prefs().edit().putString("password", "1234").commit();
        open();
        Intent change = tap(R.id.rl_changePassword);
        SetAppPasswordActivity pad = Robolectric.buildActivity(SetAppPasswordActivity.class, change).setup().get();
        // digits[key - '0'] maps a character to its button: '7' - '0' is 7, which is rl7.
        int[] digits = {R.id.rl0, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7, R.id.rl8, R.id.rl9};
        // '<' is the Delete key.
        for (String entry : new String[]{"9999", "12345<", "5555", "5555"}) {
            for (char key : entry.toCharArray()) pad.findViewById(key == '<' ? R.id.rlDelete : digits[key - '0']).performClick();
            pad.findViewById(R.id.rlOk).performClick();
            if (entry.equals("9999")) assertEquals(app().getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        }
        // The entries give 9999, which is refused; 12345 and Delete, which is 1234, the old
        // password; and then 5555 twice, as the new password and its confirmation.
        assertEquals("5555", prefs().getString("password", null));
        assertEquals(app().getString(R.string.password_has_been_reset), ShadowToast.getTextOfLatestToast());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void recoveryEmailRefusesAnInvalidAddressAndResetSendsThePassword() {
        open();
        SetEmailActivity email = Robolectric.buildActivity(SetEmailActivity.class, tap(R.id.rl_recovery)).setup().get();
        ((EditText) email.findViewById(R.id.etEmail)).setText("not an address");
        // Text that is not an address is refused with a toast; a well-formed one is saved under
        // regEmail.
        email.findViewById(R.id.btnSave).performClick();
        assertEquals(app().getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.etEmail)).setText("me@example.org");
        email.findViewById(R.id.btnSave).performClick();
        assertEquals("me@example.org", prefs().getString("regEmail", null));

        // On start, ResetActivity builds a mailto intent to the saved address with the password in
        // its text. Without regEmail it toasts and finishes.
        prefs().edit().putString("password", "2468").commit();
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        Intent mail = shadowOf(reset).getNextStartedActivity();
        assertEquals("mailto:me@example.org", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2468"));

        prefs().edit().remove("regEmail").commit();
        reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        assertEquals(app().getString(R.string.sorry_you_did_not_save), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void uninstallProtectionMakesTheAppADeviceAdminAndLocksTheInstaller() {
        open();
        UninstallProtectionActivity protection = Robolectric.buildActivity(UninstallProtectionActivity.class,
                tap(R.id.rl_uninstall_protection)).setup().get();
        // With no active admin, Protect asks to add UninstallReceiver as a device admin.
        protection.findViewById(R.id.btnProtect).performClick();
        Intent add = shadowOf(protection).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        ComponentName admin = add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(UninstallReceiver.class.getName(), admin.getClassName());
        DevicePolicyManager policy = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Once that admin is active, Protect on a new screen removes it, so the button works both
        // ways.
        shadowOf(policy).setActiveAdmin(admin);
        Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get().findViewById(R.id.btnProtect).performClick();
        assertFalse(policy.isAdminActive(admin));

        // This row adds the package installer to AppLockStore's locked apps.
        settings.findViewById(R.id.rlUninstallProtection).performClick();
        assertTrue(new AppLockStore(app()).getLockedApps().contains("com.google.android.packageinstaller"));
    }

    @Test
    public void fingerprintRowShowsOnlyWhenPaid() {
        open();
        assertEquals(View.GONE, settings.findViewById(R.id.rlFingerPrint).getVisibility());
        // open is called again because the row's visibility is decided when the screen is built.
        PremiumChecker.setPaidForTest(true);
        open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rlFingerPrint).getVisibility());
    }

    @Test
    public void switchesAreSavedAndNightModeReachesTheVault() {
        open();
        // One tap each sets sound, vibration, instant unlock and night mode to true, and instaLock
        // and autochangeColor to false.
        tap(R.id.rlSound);
        tap(R.id.rlVibration);
        tap(R.id.rlInstaUnlock);
        tap(R.id.rlLockNew);
        tap(R.id.rlAutochange);
        tap(R.id.rlNightMode);
        assertTrue(prefs().getBoolean("sound_flag_app", false));
        assertTrue(prefs().getBoolean("vib_flag_app", false));
        assertTrue(prefs().getBoolean("instaUnlock", false));
        assertFalse(prefs().getBoolean("instaLock", true));
        assertFalse(prefs().getBoolean("autochangeColor", true));
        assertTrue(prefs().getBoolean("isNightMode", false));
        // Night mode shows viewNightMode on the MainActivity still behind settings, and a second
        // tap hides it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewNightMode).getVisibility());
        tap(R.id.rlNightMode);
        assertEquals(View.GONE, main.findViewById(R.id.viewNightMode).getVisibility());
    }

    @Test
    public void faceDownNeedsAnAccelerometerAndItsActionIsChosen() {
        open();
        // With no accelerometer the row only toasts, leaving faceDown and its switch off.
        tap(R.id.rlFaceDown);
        assertEquals(app().getString(R.string.accelerometer_sensor), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("faceDown", false));
        assertFalse(checked(R.id.face_btn));
        // After an accelerometer is added and settings reopened, the same tap turns faceDown on.
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        open();
        tap(R.id.rlFaceDown);
        assertTrue(prefs().getBoolean("faceDown", false));

        // Installs a launchable package so it appears in the app list dialog.
        AppLockTest.installLaunchable("com.example.maps");
        tap(R.id.rlFaceDownAction);
        // Item 1 picks an app. The picker is searched for the package, and the choice stores
        // selectedPos 1 and Package_Name.
        choose(1);
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        int maps = 0;
        while (!((android.content.pm.ApplicationInfo) apps.getAdapter().getItem(maps)).packageName.equals("com.example.maps")) maps++;
        shadowOf(apps).performItemClick(maps);
        assertEquals(1, prefs().getInt("selectedPos", 0));
        assertEquals("com.example.maps", prefs().getString("Package_Name", null));

        tap(R.id.rlFaceDownAction);
        choose(2);
        AlertDialog website = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText url = (EditText) shadowOf(website).getView();
        url.setText("not a url");
        website.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("INVALID URL", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("selectedPos", 0));
        url.setText("example.org");
        website.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://example.org", prefs().getString("URL_Name", null));
        assertEquals(2, prefs().getInt("selectedPos", 0));

        tap(R.id.rlFaceDownAction);
        // Item 0 stores selectedPos 0.
        choose(0);
        assertEquals(0, prefs().getInt("selectedPos", 2));

        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        // The face-down switch holds a sensor listener only while it is on, and pausing and
        // stopping settings removes it.
        tap(R.id.rlFaceDown);
        assertTrue(sensors.getListeners().isEmpty());
        tap(R.id.rlFaceDown);
        assertFalse(sensors.getListeners().isEmpty());
        controller.pause().stop();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void intervalRelockAndFreezeAreChosenFromLists() {
        open();
        tap(R.id.rl_interval);
        // List item 2 stores an interval of 4, so the stored value is not the list position.
        choose(2);
        assertEquals(4, prefs().getInt("interval", 0));
        tap(R.id.rlRelock);
        // Relock item 1 turns immediately off and changes the row's label.
        choose(1);
        assertFalse(prefs().getBoolean("immediately", true));
        assertEquals(app().getString(R.string.after_screen_turns_off), ((TextView) settings.findViewById(R.id.tvImmediately)).getText().toString());
        tap(R.id.rlFreeze);
        // Freeze item 1 sets isFrozen and schedules an alarm aimed at AlarmReciever. Item 0 clears
        // the flag, and no alarm is left scheduled.
        choose(1);
        assertTrue(prefs().getBoolean("isFrozen", false));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmReciever.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        tap(R.id.rlFreeze);
        choose(0);
        assertFalse(prefs().getBoolean("isFrozen", true));
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void backupPatternAccessibilityFakeCoverAndIntruderRows() {
        open();
        Intent pattern = tap(R.id.rl_pattern);
        assertEquals(LockPatternActivity.ACTION_PATTERN, pattern.getAction());
        // A RESULT_OK from the pattern screen sets isPatternSet and changes the row's label.
        shadowOf(settings).receiveResult(pattern, Activity.RESULT_OK, null);
        assertTrue(prefs().getBoolean("isPatternSet", false));
        assertEquals(app().getString(R.string.change_backup_pattern), ((TextView) settings.findViewById(R.id.tvPattern)).getText().toString());

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, tap(R.id.rlAccess).getAction());

        // The fake-cover row opens AppLockFakeCoverActivity. Its switch stores fakeCover, and Try
        // launches the trial screen.
        AppLockFakeCoverActivity cover = Robolectric.buildActivity(AppLockFakeCoverActivity.class, tap(R.id.rl_fakecover)).setup().get();
        cover.findViewById(R.id.rlFakeCover).performClick();
        assertTrue(prefs().getBoolean("fakeCover", false));
        cover.findViewById(R.id.btnTry).performClick();
        assertEquals(ApplockFakeCoverTrialActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

        AppIntruderActivity intruders = Robolectric.buildActivity(AppIntruderActivity.class, tap(R.id.rl_intruder)).setup().get();
        intruders.findViewById(R.id.btnIntruderSettings).performClick();
        IntruderSettingActivity intruderSettings = Robolectric.buildActivity(IntruderSettingActivity.class,
                shadowOf(intruders).getNextStartedActivity()).setup().get();
        // Try-count labels start at one: item 8 reads "9 times" and stores 9.
        intruderSettings.findViewById(R.id.rl_tryCount).performClick();
        ListView counts = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals("9 times", counts.getAdapter().getItem(8).toString());
        shadowOf(counts).performItemClick(8);
        assertEquals(9, prefs().getInt("tryCount", 0));
        // rlEnable turns isSelfie off.
        intruderSettings.findViewById(R.id.rlEnable).performClick();
        assertFalse(prefs().getBoolean("isSelfie", true));
    }

    @Test
    public void linksRateShareLikeFollowAndContact() {
        open();
        // Rate and like end with the app's own package. Share and contact are wrapped in a chooser
        // and read through EXTRA_INTENT.
        assertTrue(tap(R.id.rl_rateApp).getDataString().endsWith(app().getPackageName()));
        assertTrue(tap(R.id.rl_likeUs).getDataString().endsWith(app().getPackageName()));
        assertTrue(tap(R.id.rl_Follow).getDataString().contains("facebook.com"));
        assertEquals(Intent.ACTION_SEND, ((Intent) tap(R.id.rl_shareApp).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent mail = tap(R.id.rl_Contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Calculator", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
