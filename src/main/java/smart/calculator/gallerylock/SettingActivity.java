/*
 * Settings screen for the app-lock features. onCreate loads each setting from the default
 * SharedPreferences into switches and labels. Each toggle, dialog or picker then writes its change
 * back through one shared editor and commits it. Most row clicks only flip the matching switch, so
 * the switch listener is the one place that saves the value. Freezing sets an AlarmManager
 * broadcast that turns locking back on later. Face-down mode runs an accelerometer listener that
 * carries out a stored action. onStart re-reads the accessibility state. onStop schedules a check
 * one second later that closes this screen and MainActivity once the app is left or the screen
 * turns off.
 */
package smart.calculator.gallerylock;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calculator.hide.photo.videolock.R;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import apps.adapter.AppListAdapter;

import com.premium.PremiumChecker;

import lockpattern.utils.AdsFull;

import secret.applock.AlarmReciever;
import secret.applock.AppLockStore;
import secret.applock.AppLockUtils;
import secret.applock.MyAppLockService;
import secret.applock.lockpattern.LockPatternActivity;

/**
 * Implements three callbacks. onClick handles the rows that are not given their own listener.
 * onCheckedChanged handles the face-down, sound, vibration, night and fingerprint switches.
 * onActionSelected receives the choice made in ActionChooserDialog.
 */
public class SettingActivity extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ActionChooserDialog.ActionSelectListener {

    /**
     * Passed to startActivityForResult in openPatternSetup and matched in onActivityResult.
     * Results with any other request code only reach super.
     */
    private static final int REQUEST_CODE_PATTERN = 114;

    /**
     * Assigned in onCreate so other classes can reach the running screen. Nothing in this class
     * ever clears it.
     */
    public static SettingActivity instance;

    /**
     * accessEnabled is re-read in onStart from the accessibility-service check. faceDownEnabled
     * mirrors the "faceDown" preference and decides whether onResume registers the sensor listener
     * and onStop unregisters it.
     */
    boolean accessEnabled, faceDownEnabled;
    ToggleButton lockToggle;

    /**
     * The editor is obtained once in onCreate and reused by every write in this class. Each write
     * ends with commit, which saves to disk synchronously before returning.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private InterstitialAd interstitialAd;

    /**
     * Loads the interstitial in onCreate and shows it after the clicks that open the password,
     * uninstall, pattern, fake cover and intruder screens.
     */
    private AdsFull adsFull;

    /**
     * A single listener instance, so unregisterListener removes the same object that
     * registerListener added.
     */
    private SensorEventListener faceDownListener = new FaceDownSensorListener();

    // Closes the settings screens when the app is left (call or other app on top) or the screen is off
    class LockCheckTask extends TimerTask {
        @Override
        public void run() {
            // Exceptions from the checks or the finish calls are caught and printed, so they do
            // not escape the timer thread.
            try {
                // The app counts as left when a call is in progress or another package is in the
                // foreground.
                if (AppLockUtils.isInCall(telephonyManager) || !AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    // The flag is set just before the user is sent to the system accessibility
                    // settings, so that expected trip away does not close the screens.
                    if (!waitingForAccessibility) {
                        MainActivity.instance.finish();
                        finish();
                    }
                }
                // Screen off closes both screens even while waitingForAccessibility is set. It
                // then starts CalculatorActivity with CLEAR_TOP, which removes activities above it
                // if it is already in the task.
                if (!AppLockUtils.isScreenOn(powerManager)) {
                    MainActivity.instance.finish();
                    finish();
                    Intent homeIntent = new Intent(getApplicationContext(), CalculatorActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set on the first face-down reading and never reset in this class. The face-down action
     * therefore runs at most once for each instance of this activity.
     */
    boolean faceDownTriggered;
    /**
     * Records which chooser last handled input: 1 means the app picker, 2 means the website
     * dialog. The website dialog writes 2 even when the URL is rejected.
     */
    int lastSelectionType;
    /**
     * True while the user is away in the accessibility settings. onStart clears it when the screen
     * returns.
     */
    boolean waitingForAccessibility;

    /**
     * websiteUrl holds the URL after the http prefix is added, selectedPackage holds the package
     * picked in the app list, and the sensor listener reads selectedUrl back from preferences
     * before opening it.
     */
    String websiteUrl, selectedPackage, selectedUrl;
    Sensor accelerometer;
    SensorManager sensorManager;
    PowerManager powerManager;

    TextView faceDownActionText, freezeTimeText, immediatelyText;
    TextView intervalText, patternText;
    TextView accessibilityStatus;

    /**
     * selectedPos is the face-down action: 0 sends the user to the home screen, 1 launches the
     * picked app, 2 opens the saved website. It is stored under "selectedPos". pendingAction keeps
     * the last action id chosen in the dialog.
     */
    public int selectedPos, pendingAction;
    /**
     * pickerPending becomes true when an app is picked or the website action fires. It becomes
     * false on cancel or an invalid URL. hasAccelerometer is decided once in onCreate and gates
     * turning on face-down mode.
     */
    boolean pickerPending = false, hasAccelerometer;

    RelativeLayout fingerprintRow, changePasswordRow;
    SwitchCompat uninstallSwitch, faceDownSwitch, autochangeSwitch, fingerSwitch, soundSwitch, vibrationSwitch;
    SwitchCompat lockNewSwitch, instaUnlockSwitch, nightSwitch;
    View nightModeView, fingerprintView;

    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;

    /**
     * Starts false and is replaced in onCreate from PremiumChecker. onResume hides the fingerprint
     * row and its view while it is false.
     */
    private Boolean premium = false;

    /**
     * Used by the fingerprint row when its switch is disabled, so tapping the row explains why
     * through the string stored as the row's tag.
     */
    View.OnClickListener tagClickListener = new TagToastClickListener();

    // Shows the text stored in the clicked view's tag
    class TagToastClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag must be a String. The fingerprint setup below sets it before attaching this
            // listener.
            Toast.makeText(getApplicationContext(), (String) v.getTag(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both onCreateView overloads only delegate to super and leave view inflation unchanged.
     */
    public View onCreateView(View parent, String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(parent, name, context, attributeSet);
    }

    public View onCreateView(String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(name, context, attributeSet);
    }

    protected void onPause() {
        // Sets the exit animation before super.onPause. The 0 means the incoming activity gets no
        // enter animation.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Registration is renewed on every resume because onStop unregisters the listener while
        // face-down mode is on.
        if (faceDownEnabled) {
            sensorManager.registerListener(faceDownListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Hiding on resume means a device with fingerprint hardware still shows no fingerprint
        // option unless premium.
        if (!premium) {
            fingerprintRow.setVisibility(View.GONE);
            fingerprintView.setVisibility(View.GONE);
        }
    }

    protected void onStop() {
        if (faceDownEnabled) {
            sensorManager.unregisterListener(faceDownListener);
        }
        // telephonyManager is set in onCreate, so the check is normally scheduled on every stop.
        // Each stop creates a new Timer whose task runs once, 1000 ms later, on the timer's own
        // thread.
        if (telephonyManager != null) {
            new Timer().schedule(new LockCheckTask(), 1000);
        }
        super.onStop();
    }

    TelephonyManager telephonyManager;

    /**
     * The order matters. Preferences are read before any label uses them. Each switch gets
     * setChecked before its change listener is attached, so loading the stored values does not
     * fire listeners that would write them straight back.
     */
    protected void onCreate(android.os.Bundle status) {
        super.onCreate(status);
        setContentView(R.layout.activity_setting);
        instance = SettingActivity.this;

        interstitialAd = new InterstitialAd(this);
        adsFull = new AdsFull(this);
        adsFull.loadAd(interstitialAd);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        patternText = (TextView) findViewById(R.id.tvPattern);
        // "isPatternSet" is written by onActivityResult once a pattern is saved, and the label
        // then switches to the change-pattern wording.
        if (prefs.getBoolean("isPatternSet", false)) {
            patternText.setText(getString(R.string.change_backup_pattern));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nightModeView = findViewById(R.id.viewNightMode);
        AppLockUtils.applyNightMode(nightModeView);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        changePasswordRow = (RelativeLayout) findViewById(R.id.rl_changePassword);
        changePasswordRow.setOnClickListener(this);

        premium = PremiumChecker.isPremium(this);

        findViewById(R.id.rl_uninstall_protection).setOnClickListener(this);

        findViewById(R.id.rl_rateApp).setOnClickListener(this);
        findViewById(R.id.rl_interval).setOnClickListener(this);
        findViewById(R.id.rl_recovery).setOnClickListener(this);
        findViewById(R.id.rlNightMode).setOnClickListener(this);

        findViewById(R.id.rl_shareApp).setOnClickListener(this);
        findViewById(R.id.rl_likeUs).setOnClickListener(this);
        findViewById(R.id.rl_Follow).setOnClickListener(this);
        findViewById(R.id.rl_Contact).setOnClickListener(this);

        findViewById(R.id.rlLockNew).setOnClickListener(this);
        findViewById(R.id.rlInstaUnlock).setOnClickListener(this);
        findViewById(R.id.rlAutochange).setOnClickListener(this);

        findViewById(R.id.rl_intruder).setOnClickListener(this);
        findViewById(R.id.rl_fakecover).setOnClickListener(this);

        findViewById(R.id.rlSound).setOnClickListener(this);
        findViewById(R.id.rlVibration).setOnClickListener(this);

        findViewById(R.id.rl_pattern).setOnClickListener(this);

        faceDownSwitch = (SwitchCompat) findViewById(R.id.face_btn);
        findViewById(R.id.rlFaceDown).setOnClickListener(this);
        findViewById(R.id.rlFaceDownAction).setOnClickListener(this);

        findViewById(R.id.rlAccess).setOnClickListener(this);

        faceDownEnabled = prefs.getBoolean("faceDown", false);
        faceDownSwitch.setChecked(faceDownEnabled);
        faceDownSwitch.setOnCheckedChangeListener(this);

        freezeTimeText = (TextView) findViewById(R.id.tvFreezeTime);

        immediatelyText = (TextView) findViewById(R.id.tvImmediately);
        prefs.getBoolean("tvNewPtn", true);
        prefs.getBoolean("tvNewFakeCover", true);
        prefs.getBoolean("tvNewIntruder", true);
        // While frozen, the label shows the time text saved by scheduleFreeze under "frozenTime".
        // If nothing was saved it shows an empty string.
        if (prefs.getBoolean("isFrozen", false)) {
            freezeTimeText.setText(getString(R.string.disabled_until) + " " + prefs.getString("frozenTime", ""));
        }
        // "immediately" defaults to true, so a fresh install shows the immediate re-lock wording.
        immediatelyText.setText(getString(prefs.getBoolean("immediately", true) ? R.string.immediately : R.string.after_screen_turns_off));
        prefs.getBoolean("tvNewAccess", true);

        accessibilityStatus = (TextView) findViewById(R.id.tvAccessibility);
        // accessEnabled is still false here because onStart runs after onCreate. onStart then
        // rewrites this text with the real state.
        accessibilityStatus.setText(accessEnabled ? "Enabled" : getString(R.string.decrease_battery_usage));

        nightSwitch = (SwitchCompat) findViewById(R.id.night_btn);

        soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
        vibrationSwitch = (SwitchCompat) findViewById(R.id.vib_btn);

        // Fills the static AppLockUtils.nightModeEnabled flag. The night switch and the night-mode
        // row click both read that flag.
        AppLockUtils.loadNightMode(SettingActivity.this);
        nightSwitch.setChecked(AppLockUtils.nightModeEnabled);
        vibrationSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));
        soundSwitch.setChecked(prefs.getBoolean("sound_flag_app", false));

        soundSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch.setOnCheckedChangeListener(this);
        nightSwitch.setOnCheckedChangeListener(this);

        intervalText = (TextView) findViewById(R.id.tvIntervalTime);
        // "interval" defaults to 2, so the label reads "2 sec" until a value is picked in
        // showIntervalDialog.
        intervalText.setText(prefs.getInt("interval", 2) + " " + "sec");

        uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_btn);

        lockNewSwitch = (SwitchCompat) findViewById(R.id.lock_new_btn);
        instaUnlockSwitch = (SwitchCompat) findViewById(R.id.instaUnlock_btn);
        autochangeSwitch = (SwitchCompat) findViewById(R.id.autochange_btn);
        instaUnlockSwitch.setChecked(prefs.getBoolean("instaUnlock", false));
        lockNewSwitch.setChecked(prefs.getBoolean("instaLock", true));
        uninstallSwitch.setChecked(prefs.getBoolean("uninstallProtection", false));
        autochangeSwitch.setChecked(prefs.getBoolean("autochangeColor", true));

        // These four switches have their own listeners, so the shared onCheckedChanged in this
        // class never receives their changes.
        lockNewSwitch.setOnCheckedChangeListener(new InstaLockCheckListener());
        autochangeSwitch.setOnCheckedChangeListener(new AutochangeCheckListener());
        instaUnlockSwitch.setOnCheckedChangeListener(new InstaUnlockCheckListener());
        uninstallSwitch.setOnCheckedChangeListener(new UninstallCheckListener());
        // Both the freeze row and the re-lock row open single-choice dialogs through small
        // listener classes instead of the shared onClick.
        findViewById(R.id.rlFreeze).setOnClickListener(new FreezeClickListener());
        findViewById(R.id.rlRelock).setOnClickListener(new ReLockClickListener());

        intervalText = (TextView) findViewById(R.id.tvIntervalTime);
        intervalText.setText(prefs.getInt("interval", 2) + " " + "sec");

        fingerSwitch = (SwitchCompat) findViewById(R.id.finger_btn);
        findViewById(R.id.rlUninstallProtection).setOnClickListener(this);

        fingerprintRow = (RelativeLayout) findViewById(R.id.rlFingerPrint);
        fingerprintView = findViewById(R.id.vfinger);

        // Fingerprint APIs exist only from M. There are three outcomes. With no hardware, the
        // switch is disabled and the row explains why. With a secure keyguard and enrolled
        // fingerprints, the row toggles the switch and changes are saved as "isFinger". Otherwise
        // the switch is disabled and the row asks the user to set up a fingerprint. Below M the
        // no-hardware case applies. If the service lookup returns null on M or later, the row gets
        // no listener at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                if (!fingerprintManager.isHardwareDetected()) {
                    fingerSwitch.setClickable(false);
                    fingerSwitch.setEnabled(false);
                    fingerprintRow.setTag(getResources().getString(R.string.suitable_fingerPrint_hardware));
                    fingerprintRow.setOnClickListener(tagClickListener);
                } else if (keyguardManager.isKeyguardSecure() && fingerprintManager.hasEnrolledFingerprints()) {
                    fingerprintRow.setOnClickListener(this);
                    fingerSwitch.setChecked(prefs.getBoolean("isFinger", false));
                    fingerSwitch.setOnCheckedChangeListener(this);
                } else {
                    fingerprintRow.setTag(getResources().getString(R.string.please_set_atLeast));
                    fingerprintRow.setOnClickListener(tagClickListener);
                    fingerSwitch.setClickable(false);
                    fingerSwitch.setEnabled(false);
                }
            }
        } else {
            fingerSwitch.setClickable(false);
            fingerSwitch.setEnabled(false);
            fingerprintRow.setTag(getResources().getString(R.string.suitable_fingerPrint_hardware));
            fingerprintRow.setOnClickListener(tagClickListener);
        }
        // selectedPos defaults to 0. For example, a stored 1 shows the another-app text followed
        // by the saved "app_name". Any value other than 0 or 1 shows the website text with
        // "URL_Name".
        selectedPos = prefs.getInt("selectedPos", 0);
        faceDownActionText = (TextView) findViewById(R.id.tvFDAction);
        faceDownActionText.setText(
                selectedPos == 0 ? getResources().getString(R.string.action_close_app) :
                        selectedPos == 1 ? getResources().getString(R.string.action_another_app) + prefs.getString("app_name", "") :
                                getResources().getString(R.string.action_website) + prefs.getString("URL_Name", ""));

        // Uses the first accelerometer the sensor manager reports. Any exception is ignored, which
        // leaves hasAccelerometer false so the face-down switch cannot be turned on.
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                hasAccelerometer = true;
                accelerometer = sensors.get(0);
            } else {
                hasAccelerometer = false;
            }
        } catch (Exception e) {
        }
        // A stored "faceDown" of true starts listening as soon as the screen is created.
        if (faceDownEnabled) {
            sensorManager.registerListener(faceDownListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Most rows only flip their switch. The change then flows through onCheckedChanged or the
     * switch's own listener, which saves it, so row and switch always agree.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlFingerPrint:
                fingerSwitch.setChecked(!fingerSwitch.isChecked());
                return;
            case R.id.rlFaceDown:
                faceDownSwitch.setChecked(!faceDownSwitch.isChecked());
                return;
            // Passes the current selectedPos as "position". The dialog returns the user's choice
            // through onActionSelected.
            case R.id.rlFaceDownAction:
                ActionChooserDialog actionChooserDialog = new ActionChooserDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("position", selectedPos);
                actionChooserDialog.setArguments(bundle);
                actionChooserDialog.show(getFragmentManager(), "alert_dialog_radio");
                return;
            case R.id.rlUninstallProtection:
                uninstallSwitch.setChecked(!uninstallSwitch.isChecked());
                return;
            case R.id.rl_Contact:
                showContact();
                return;
            case R.id.rl_Follow:
                startActivity(createFacebookIntent(getApplicationContext()));
                break;
            // "fromReset" is set to true when opening the password screen, and the interstitial is
            // shown right after the new screen starts.
            case R.id.rl_changePassword:
                Intent intent = new Intent(getApplicationContext(), SetAppPasswordActivity.class);
                intent.putExtra("fromReset", true);
                startActivity(intent);
                adsFull.showAd(interstitialAd);
                return;
            case R.id.rl_uninstall_protection:
                startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class));
                adsFull.showAd(interstitialAd);
                return;
            case R.id.rlAccess:
                // When the service is on, a dialog offers a path to the settings to turn it off.
                // When it is off, the settings open directly. In both paths
                // waitingForAccessibility is set first, so LockCheckTask does not close this
                // screen while the user is there.
                if (accessEnabled) {
                    showAccessibilityDialog();
                } else {
                    waitingForAccessibility = true;
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    Toast.makeText(getApplicationContext(), "Tap on Calculator", Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.rlLockNew:
                lockNewSwitch.setChecked(!lockNewSwitch.isChecked());
                return;
            case R.id.rlAutochange:
                autochangeSwitch.setChecked(!autochangeSwitch.isChecked());
                return;
            case R.id.rlInstaUnlock:
                instaUnlockSwitch.setChecked(!instaUnlockSwitch.isChecked());
                return;
            case R.id.rlSound:
                soundSwitch.setChecked(!soundSwitch.isChecked());
                return;
            case R.id.rlVibration:
                vibrationSwitch.setChecked(!vibrationSwitch.isChecked());
                return;
            case R.id.rlNightMode:
                // Uses the static night flag rather than the switch. The two hold the same value
                // after onCreate and after every change through onCheckedChanged.
                nightSwitch.setChecked(!AppLockUtils.nightModeEnabled);
                return;
            case R.id.rl_pattern:
                openPatternSetup();
                return;
            case R.id.rl_interval:
                showIntervalDialog();
                return;
            case R.id.rl_recovery:
                Intent passwordIntent = new Intent(getApplicationContext(), SetEmailActivity.class);
                passwordIntent.putExtra("fromReset", true);
                startActivity(passwordIntent);
                return;
            case R.id.rl_likeUs:
                // The like row and the rate row both open the store listing built from this app's
                // own package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                return;
            case R.id.rl_rateApp:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                return;
            // Sends the shared text as plain text through a system chooser titled "Share via".
            case R.id.rl_shareApp:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareString));
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                return;
            case R.id.rl_fakecover:
                startActivity(new Intent(getApplicationContext(), AppLockFakeCoverActivity.class));
                adsFull.showAd(interstitialAd);
                return;
            case R.id.rl_intruder:
                startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));
                adsFull.showAd(interstitialAd);
                return;
            default:
                return;
        }
    }

    private void openPatternSetup() {
        // Starts the pattern screen for a result under REQUEST_CODE_PATTERN. The interstitial is
        // shown while that screen opens.
        startActivityForResult(new Intent(LockPatternActivity.ACTION_PATTERN, null,
                getApplicationContext(), LockPatternActivity.class), REQUEST_CODE_PATTERN);
        adsFull.showAd(interstitialAd);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showIntervalDialog() {
        // Labels and values are parallel arrays indexed by the tapped row. For example, id 6 shows
        // "1 min" and stores 60 seconds.
        final CharSequence[] intervals = new CharSequence[]{"1 sec", "2 sec", "4 sec",
                "8 sec", "20 sec", "40 sec", "1 min"};
        final int[] values = new int[]{1, 2, 4, 8, 20, 40, 60};
        AlertDialog.Builder alertDialogBuilder;
        // Uses the light Material alert theme on Lollipop and later, and the default dialog theme
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle(getString(R.string.select_slideshow_interval));
        alertDialogBuilder.setItems(intervals, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The tapped label is shown as is, so picking "1 min" shows "1 min" now. onCreate
                // later rebuilds the label from the number as "60 sec".
                intervalText.setText(intervals[id]);
                prefsEditor.putInt("interval", values[id]);
                prefsEditor.commit();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Shared handler for the face-down, sound, vibration, night and fingerprint switches. Every
     * case breaks to the final commit. The sound, vibration, night and fingerprint values are
     * saved only by that commit.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.face_btn:
                if (isChecked) {
                    // Face-down mode can only turn on with an accelerometer. It saves "faceDown"
                    // and starts listening right away instead of waiting for onResume.
                    if (hasAccelerometer) {
                        prefsEditor.putBoolean("faceDown", true);
                        prefsEditor.commit();
                        faceDownEnabled = true;
                        sensorManager.registerListener(faceDownListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                        break;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.accelerometer_sensor), Toast.LENGTH_LONG).show();
                    // Unchecking re-enters onCheckedChanged with isChecked false, which stores
                    // faceDown as false. A device without an accelerometer therefore never keeps
                    // the setting on.
                    faceDownSwitch.setChecked(false);
                    break;
                }
                // Turning the switch off saves false, clears the flag and stops the sensor
                // listener. The same path runs when the branch above un-checks the switch itself.
                prefsEditor.putBoolean("faceDown", false);
                prefsEditor.commit();
                faceDownEnabled = false;
                sensorManager.unregisterListener(faceDownListener);
                break;
            case R.id.sound_btn:
                prefsEditor.putBoolean("sound_flag_app", isChecked);
                break;
            case R.id.vib_btn:
                prefsEditor.putBoolean("vib_flag_app", isChecked);
                break;
            case R.id.night_btn:
                // Updates the static flag first, so the night row click and other screens see the
                // new state.
                AppLockUtils.nightModeEnabled = isChecked;
                prefsEditor.putBoolean("isNightMode", isChecked);
                if (isChecked) {
                    setNightModeVisibility(View.VISIBLE);
                    // The overlay changes on this screen and on MainActivity together, through
                    // MainActivity.instance.
                    MainActivity.instance.setNightModeVisibility(View.VISIBLE);
                    break;
                }
                setNightModeVisibility(View.GONE);
                MainActivity.instance.setNightModeVisibility(View.GONE);
                break;
            // Saves "isFinger" and tells the user the new state in a toast. The value is committed
            // after the switch statement.
            case R.id.finger_btn:
                prefsEditor.putBoolean("isFinger", isChecked);
                if (!isChecked) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fingerprint_disabled), Toast.LENGTH_LONG).show();
                    break;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.you_can_use_fingerprint), Toast.LENGTH_LONG).show();
                    break;
                }
        }
        prefsEditor.commit();
    }

    /**
     * Visibility changes at once. The alpha then animates toward 1 for VISIBLE and toward 0 for
     * any other value.
     */
    public void setNightModeVisibility(int visibility) {
        nightModeView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            nightModeView.animate().alpha(1.0f);
        } else {
            nightModeView.animate().alpha(0.0f);
        }
    }

    /**
     * The toolbar home arrow acts like the back button. The item is still passed to super
     * afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves "instaLock" on every change. onCreate reads it with a default of true.
     */
    class InstaLockCheckListener implements CompoundButton.OnCheckedChangeListener {
        InstaLockCheckListener() {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            prefsEditor.putBoolean("instaLock", isChecked);
            prefsEditor.commit();
        }
    }

    /**
     * Saves "autochangeColor" on every change. onCreate reads it with a default of true.
     */
    class AutochangeCheckListener implements CompoundButton.OnCheckedChangeListener {
        AutochangeCheckListener() {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            prefsEditor.putBoolean("autochangeColor", isChecked);
            prefsEditor.commit();
        }
    }

    /**
     * Saves "instaUnlock" on every change. onCreate reads it with a default of false.
     */
    class InstaUnlockCheckListener implements CompoundButton.OnCheckedChangeListener {
        InstaUnlockCheckListener() {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            prefsEditor.putBoolean("instaUnlock", isChecked);
            prefsEditor.commit();
        }
    }

    // Uninstall protection locks the system package installer
    class UninstallCheckListener implements CompoundButton.OnCheckedChangeListener {
        UninstallCheckListener() {
        }

        /**
         * Saves the preference and then locks or unlocks the installer package. The package name
         * depends on the API level: one name below M and another from M on.
         */
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            prefsEditor.putBoolean("uninstallProtection", isChecked);
            prefsEditor.commit();
            AppLockStore store = new AppLockStore(getApplicationContext());
            String packageName = "com.android.packageinstaller";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                packageName = "com.google.android.packageinstaller";
            }
            // Writes 1 to the store when the switch is checked and 0 when it is unchecked.
            store.update(packageName, isChecked ? 1 : 0);
            if (isChecked) {
                // Also updates the running service's in-memory set so the change applies without a
                // reload. When that set is null, only the store is updated.
                if (MyAppLockService.lockedPackages != null) {
                    MyAppLockService.lockedPackages.add(packageName);
                }
            } else if (MyAppLockService.lockedPackages != null) {
                MyAppLockService.lockedPackages.remove(packageName);
            }
        }
    }

    /**
     * Opens the freeze dialog, where the user either picks a duration or turns locking back on.
     */
    class FreezeClickListener implements View.OnClickListener {
        FreezeClickListener() {
        }

        public void onClick(View view) {
            showFreezeDialog();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showFreezeDialog() {
        // Parallel to the labels. Index 0 turns locking back on and its 0 is never used. Indexes 1
        // to 5 are 1, 3, 6, 9 and 12 hours in milliseconds. For example, 10800000 = 3 × 3600000 =
        // 3 hours.
        final long[] delays = new long[]{0, 3600000, 10800000, 21600000, 32400000, 43200000};
        final CharSequence[] sequences = new CharSequence[]{getString(R.string.enable_app_lock), getString(R.string.disable_for_1_hour), getString(R.string.disable_for_3_hour), getString(R.string.disable_for_6_hour), getString(R.string.disable_for_9_hour), getString(R.string.disable_for_12_hour)};
        AlertDialog.Builder alertDialogBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle(getString(R.string.set_time));
        alertDialogBuilder.setItems(sequences, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any duration schedules the alarm at now plus the delay. It then saves
                // "startApplock" as false and "isFrozen" as true and broadcasts a refresh. The
                // return skips the re-enable steps below.
                if (which != 0) {
                    scheduleFreeze(System.currentTimeMillis() + delays[which]);
                    prefsEditor.putBoolean("startApplock", false);
                    prefsEditor.putBoolean("isFrozen", true);
                    prefsEditor.commit();
                    sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
                    return;
                }
                // The request code 1, the intent and the flag FLAG_UPDATE_CURRENT must match
                // scheduleFreeze. Otherwise this
                // PendingIntent would not equal the scheduled one, and the cancel below would not
                // remove the alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // Cancelling the PendingIntent stops it from being sent again. Passing it to
                // AlarmManager.cancel removes any alarm still scheduled with it.
                pendingIntent.cancel();
                ((AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
                freezeTimeText.setText(getString(R.string.app_lock_enabled));
                prefsEditor.putBoolean("startApplock", true);
                prefsEditor.putBoolean("isFrozen", false);
                prefsEditor.commit();
                // The lock service is started and told to start only when accessibility is on.
                // Otherwise only the preferences change.
                if (accessEnabled) {
                    startService(new Intent(getApplicationContext(), MyAppLockService.class));
                    sendBroadcast(new Intent(AppLockUtils.ACTION_START_SERVICE));
                }
            }
        });
        alertDialogBuilder.create().show();
    }

    class ReLockClickListener implements View.OnClickListener {
        ReLockClickListener() {
        }

        public void onClick(View view) {
            showRelockDialog();
        }
    }

    /**
     * Index 0 saves "immediately" as true and index 1 saves it as false. The matching label is
     * updated and the change committed.
     */
    private void showRelockDialog() {
        CharSequence[] sequences = new CharSequence[]{getString(R.string.immediately), getString(R.string.after_screen_turns_off)};
        AlertDialog.Builder alertDialogBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle(getString(R.string.re_lock_app));
        alertDialogBuilder.setItems(sequences, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        prefsEditor.putBoolean("immediately", true);
                        immediatelyText.setText(getString(R.string.immediately));
                        break;
                    case 1:
                        prefsEditor.putBoolean("immediately", false);
                        immediatelyText.setText(getString(R.string.after_screen_turns_off));
                        break;
                }
                prefsEditor.commit();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Uses the same request code 1 and the same AlarmReciever intent as the cancel branch in
     * showFreezeDialog. With the same PendingIntent, a new freeze replaces the earlier alarm
     * instead of adding a second one. RTC_WAKEUP takes triggerAtMillis as wall-clock
     * milliseconds and the alarm can wake the device.
     */
    public void scheduleFreeze(long triggerAtMillis) {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, triggerAtMillis, PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // "hh:mm aa" gives a 12-hour time with an AM/PM marker in the default time zone. For
        // example, a trigger at 15:30 becomes "03:30 PM". Only this time-of-day text is saved and
        // shown, not the date.
        String format = new SimpleDateFormat("hh:mm aa").format(new Date(triggerAtMillis));
        freezeTimeText.setText(getString(R.string.disabled_until) + " " + format);
        prefsEditor.putString("frozenTime", format);
        prefsEditor.commit();
    }

    /**
     * Only the pattern request is handled here. Any result other than RESULT_OK, such as backing
     * out of the pattern screen, shows "Unsuccessful".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_PATTERN) {
            if (resultCode == RESULT_OK) {
                prefsEditor.putBoolean("isPatternSet", true);
                prefsEditor.commit();
                patternText.setText(getString(R.string.change_backup_pattern));
                Toast.makeText(getApplicationContext(), getString(R.string.pattern_has_been_set), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onActionSelected(int actionId) {
        // Set to the chosen id first. Cases 1 and 2 may overwrite it below.
        pendingAction = actionId;
        switch (actionId) {
            // Choice 0 is saved at once: the "CloseAppIns" marker and selectedPos 0.
            case 0:
                selectedPos = 0;
                prefsEditor.putString("CloseAppIns", "CLS_APP");
                prefsEditor.putInt("selectedPos", selectedPos);
                prefsEditor.commit();
                faceDownActionText.setText(getResources().getString(R.string.action_close_app));
                break;
            case 1:
                // showAppPicker only shows its dialog and returns. The test below reads
                // pickerPending before the user has picked anything. The picker's own listener
                // saves the actual choice.
                showAppPicker();
                if (pickerPending)
                    pendingAction = selectedPos;
                else
                    pendingAction = actionId;
                break;
            case 2:
                // Works the same way as case 1. The website dialog's OK listener saves the URL
                // later.
                showWebsiteDialog();
                if (pickerPending)
                    pendingAction = selectedPos;
                else
                    pendingAction = actionId;
                break;
        }
    }

    /**
     * Keeps only installed apps that have a launch intent, so the picker lists apps that can
     * actually be opened. The package manager is queried once per installed app. The result can be
     * empty.
     */
    public List<ApplicationInfo> getLaunchableApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> launchable = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                launchable.add(app);
            }
        }
        return launchable;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showWebsiteDialog() {
        AlertDialog.Builder alertDialogBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle("New Website");
        // The buttons start with null listeners because onShow replaces them. A button's default
        // click would dismiss the dialog even for an invalid URL.
        alertDialogBuilder.setMessage("Enter your URL here").setPositiveButton("OK", null).setNegativeButton("CANCEL", null);
        // Back and outside taps do not dismiss the dialog, so it closes only through the OK and
        // CANCEL handlers.
        alertDialogBuilder.setCancelable(false);
        final EditText editBox = new EditText(getApplicationContext());
        editBox.setTextColor(0xFF000000);
        editBox.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        final AlertDialog dialog = alertDialogBuilder.create();
        // The edit box is attached after create and before show, so it appears in the dialog body
        // below the message.
        dialog.setView(editBox);
        // Own button listeners keep the dialog open when the URL is invalid
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface shownDialog) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (Patterns.WEB_URL.matcher(editBox.getEditableText().toString()).matches()) {
                            String value = editBox.getEditableText().toString();
                            if (!value.startsWith("https://") && !value.startsWith("http://")) {
                                value = "http://" + value;
                            }
                            websiteUrl = value;
                            dialog.dismiss();
                            selectedPos = 2;
                            prefsEditor.putString("URL_Name", websiteUrl);
                            prefsEditor.putInt("selectedPos", selectedPos);
                            prefsEditor.commit();
                            faceDownActionText.setText(getResources().getString(R.string.action_website) + value);
                        } else {
                            Toast.makeText(getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
                            pickerPending = false;
                            pendingAction = 2;
                        }
                        // Runs for both valid and invalid input, so 2 is recorded even when the
                        // URL is rejected.
                        lastSelectionType = 2;
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancel only closes the dialog. The earlier selectedPos and saved URL
                        // stay as they were.
                        pickerPending = false;
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Lists launchable apps in a plain dialog. A tap saves the package name and its label, sets
     * selectedPos to 1 and closes the dialog.
     */
    public void showAppPicker() {
        AppListAdapter adapter = new AppListAdapter(this, getLaunchableApps(this), getPackageManager());
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.app_layout);
        ListView listView = (ListView) dialog.findViewById(R.id.lvApp);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ApplicationInfo app = (ApplicationInfo) ((AppListAdapter) adapterView.getAdapter()).getItem(position);
                selectedPackage = app.packageName;
                prefsEditor.putString("Package_Name", selectedPackage);
                prefsEditor.putString("app_name", (String) app.loadLabel(getPackageManager()));
                pickerPending = true;
                selectedPos = 1;
                prefsEditor.putInt("selectedPos", selectedPos);
                prefsEditor.commit();
                lastSelectionType = 1;
                dialog.dismiss();
                // The label is read back from preferences right after the commit, so it shows
                // exactly what was saved.
                faceDownActionText.setText(getResources().getString(R.string.action_another_app) + prefs.getString("app_name", ""));
            }
        });
        dialog.show();
    }

    // Opens the page in the Facebook app when installed, otherwise in the browser
    protected Intent createFacebookIntent(Context context) {
        try {
            // getPackageInfo throws when the package is not installed. The catch then builds the
            // web URL instead of the app deep link.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + getResources().getString(R.string.fbPageId)));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + getResources().getString(R.string.fbPageId)));
        }
    }

    /**
     * Runs on every return to this screen, including coming back from the system settings. It
     * refreshes the status text and saves the state as "isAccess".
     */
    protected void onStart() {
        accessEnabled = GalleryUtils.isAccessibilityServiceEnabled(getApplicationContext());
        accessibilityStatus.setText(accessEnabled ? "Enabled" : getString(R.string.decrease_battery_usage));
        prefsEditor.putBoolean("isAccess", accessEnabled);
        prefsEditor.commit();
        // Only a return from the settings clears the waiting flag. A lock refresh is broadcast
        // only if the service is now on.
        if (waitingForAccessibility) {
            waitingForAccessibility = false;
            if (accessEnabled) {
                sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
            }
        }
        super.onStart();
    }

    /**
     * Confirmation dialog for turning accessibility off. Confirming sets the waiting flag and
     * opens the settings. Cancel only closes the dialog.
     */
    private void showAccessibilityDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        dialog.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.tv_dialogText);
        textView.setTextSize(AppLockUtils.dpToPx(10.0f, getApplicationContext()));
        textView.setText(getString(R.string.disable_accessibily_service));

        view.findViewById(R.id.rlExit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                waitingForAccessibility = true;
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                Toast.makeText(getApplicationContext(), getString(R.string.turn_on_for_calculator), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void showContact() {
        // A bare mailto URI with only a subject lets the user choose a mail app and fill in the
        // recipient.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(mail, "Contact"));
    }

    // Runs the chosen face-down action once the phone lies face down
    class FaceDownSensorListener implements SensorEventListener {
        FaceDownSensorListener() {
        }

        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        /**
         * values[2] is acceleration along the axis out of the screen, in m/s². A phone lying face
         * down reads about -9.8. Every z between -10 and -9 also passes the first clause, so the
         * test is effectively -10 < z < -9, checked only once while faceDownTriggered is still
         * false.
         */
        public void onSensorChanged(SensorEvent sensorEvent) {
            float z = sensorEvent.values[2];
            if ((z <= 9 || z >= 10) && z > -10 && z < -9 && !faceDownTriggered) {
                faceDownTriggered = true;
                // Branches on selectedPos: 1 launches the saved package, which is null if none was
                // ever picked. 2 opens the saved URL. 0 starts the home screen as a new task.
                if (selectedPos == 1) {
                    GalleryUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                }
                if (selectedPos == 2) {
                    selectedUrl = prefs.getString("URL_Name", null);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selectedUrl)));
                    pickerPending = true;
                    selectedPos = 2;
                }
                if (selectedPos == 0) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }
}
