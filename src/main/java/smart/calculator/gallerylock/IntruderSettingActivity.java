/*
 * Shows and edits the intruder-detector settings kept in default shared preferences: the on/off
 * switch ("isSelfie"), the shutter switch ("isMute") and the count of wrong password attempts
 * ("tryCount", 1 to 9). Tapping a row flips its switch, and the shared change listener writes and
 * commits each value at once, while a list dialog writes the count. When "faceDown" is set, an
 * accelerometer listener is registered in onCreate and onResume and removed in onStop, and it
 * fires the stored face-down action once. On stop, a timer task checks half a second later whether
 * a call, another foreground app or a screen-off state should close this screen and the other
 * vault screens.
 */
package smart.calculator.gallerylock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;

import java.util.Timer;
import java.util.TimerTask;

import secret.applock.AppLockUtils;

public class IntruderSettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Null until the help row is first tapped.
     */
    MediaPlayer shutterSound;
    SwitchCompat shutterSwitch;
    View nightModeView, soundRow, enableRow;
    SwitchCompat enableSwitch;
    SharedPreferences prefs;
    /**
     * A single editor is reused by every write in this screen, and each write path commits right
     * after putting.
     */
    SharedPreferences.Editor editor;
    TextView intruderText , countText;
    String urlName;
    /**
     * Face-down action read from "selectedPos": 0 opens the home screen, 1 launches the package
     * stored under "Package_Name", and 2 opens the address stored under "URL_Name". Other values
     * do nothing.
     */
    public int selectedPos;
    Sensor sensor;
    SensorManager sensorManager;
    private SensorEventListener sensorListener = new FaceDownListener();
    /**
     * Set on the first face-down reading and never cleared in this class, so the action fires at
     * most once per instance.
     */
    boolean triggered;
    TelephonyManager telephonyManager;
    PowerManager powerManager;

    @Override
    public View onCreateView(View v, String s, Context c, AttributeSet a) {
        return super.onCreateView(v, s, c, a);
    }

    @Override
    public View onCreateView(String s, Context c, AttributeSet a) {
        return super.onCreateView(s, c, a);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, not only when the screen finishes, so the exit animation plays
        // whenever this screen leaves the front.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // sensorManager exists only if face-down was on at creation. Unregistering stops readings
        // while the screen is hidden, and onResume registers the listener again.
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }
        // Runs IntruderCheckTask on a new Timer thread 500 ms after stopping, not on the main
        // thread.
        if (telephonyManager != null) {
            new Timer().schedule(new IntruderCheckTask(), 500);
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_intruder_setting);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        nightModeView = findViewById(R.id.viewNightMode);
        AppLockUtils.applyNightMode(nightModeView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();
        intruderText = (TextView) findViewById(R.id.tvIntruder);
        // The label and the switch both read "isSelfie" with default true, so a fresh install
        // shows the detector as ON.
        intruderText.setText("Intruder Detector is turned " + ((prefs.getBoolean("isSelfie", true)) ? ("ON") : ("OFF")));
        countText = (TextView) findViewById(R.id.tvCount);
        // The count defaults to 1 when unset, which matches the first dialog item.
        countText.setText(prefs.getInt("tryCount" , 1) +" times");
        enableSwitch = (SwitchCompat) findViewById(R.id.enable_btn);
        shutterSwitch = (SwitchCompat) findViewById(R.id.shutter_btn);
        // The checked state is restored before the listeners are attached, so restoring it does
        // not write back to preferences.
        enableSwitch.setChecked(prefs.getBoolean("isSelfie", true));
        shutterSwitch.setChecked(prefs.getBoolean("isMute", true));
        enableSwitch.setOnCheckedChangeListener(this);
        shutterSwitch.setOnCheckedChangeListener(this);
        enableRow = findViewById(R.id.rlEnable);
        soundRow = findViewById(R.id.rlSound);
        findViewById(R.id.rl_tryCount).setOnClickListener(this);
        findViewById(R.id.rl_help).setOnClickListener(this);
        enableRow.setOnClickListener(this);
        soundRow.setOnClickListener(this);
        try {
            // If the device has no accelerometer, get(0) throws and the empty catch leaves the
            // listener unregistered.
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
            // Registers again after onStop removed the listener. Does nothing when face-down was
            // off at creation.
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this handler. The view id picks the key, and the commit below writes
        // synchronously in either case.
        switch (buttonView.getId()) {
            case R.id.shutter_btn:
                editor.putBoolean("isMute", isChecked);
                break;
            case R.id.enable_btn:
                editor.putBoolean("isSelfie", isChecked);
                intruderText.setText("Intruder Detector is turned " + (isChecked ? "ON" : "OFF"));
                break;
        }
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tryCount:
                // The item index maps to the stored count as index + 1 in TryCountListener, so
                // this list must stay in order starting from 1.
                CharSequence[] items = new CharSequence[] { "1 times", "2 times", "3 times", "4 times", "5 times", "6 times", "7 times", "8 times", "9 times" };
                AlertDialog.Builder builder;
                // From Lollipop on, the material light alert theme is used. Older versions get the
                // default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else
                    builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.wrong_password_attempts));
                builder.setItems(items, new TryCountListener());
                AlertDialog alert1 = builder.create();
                alert1.show();
                return;
            case R.id.rlEnable:
                // Calling setChecked triggers onCheckedChanged, so a row tap saves the new value
                // just as a direct switch tap does.
                enableSwitch.setChecked(!enableSwitch.isChecked());
                return;
            case R.id.rlSound:
                shutterSwitch.setChecked(!shutterSwitch.isChecked());
                return;
            case R.id.rl_help:
                // The shutter sound plays each time help opens. The previous player is released
                // first, and the last one in onDestroy.
                if (shutterSound != null) shutterSound.release();
                shutterSound = MediaPlayer.create(getApplicationContext(), R.raw.shuttersound);
                shutterSound.start();
                final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                final View dialogView = getLayoutInflater().inflate(R.layout.selfie_dialog, null);
                dialogView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.show();
                // Fades the dialog content out, then the end callback fades it back in, which
                // gives one blink after the dialog appears.
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), android.support.design.R.anim.abc_fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(), android.support.design.R.anim.abc_fade_in);
                        dialogView.startAnimation(animIn);
                    }
                });
                dialogView.startAnimation(anim);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        if (shutterSound != null) {
            shutterSound.release();
        }
        super.onDestroy();
    }

    // Closes the lock screens when a call is active, another app is in front, or the screen is off.
    class IntruderCheckTask extends TimerTask {
        IntruderCheckTask() {
        }

        /**
         * Both tests can pass in one run. The first closes the other vault screens through their
         * static instance fields and then this one. The second does the same and also opens
         * CalculatorActivity, so a screen-off always ends on the calculator. Exceptions are
         * printed and ignored.
         */
        public void run() {
            try {
                if (AppLockUtils.isInCall(telephonyManager) || !AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    if (MainActivity.instance != null)
                        MainActivity.instance.finish();
                    if (SettingActivity.instance != null)
                        SettingActivity.instance.finish();
                    if (AppIntruderActivity.instance != null)
                        AppIntruderActivity.instance.finish();
                    finish();
                }
                if (!AppLockUtils.isScreenOn(powerManager)) {
                    if (MainActivity.instance != null)
                        MainActivity.instance.finish();
                    if (SettingActivity.instance != null)
                        SettingActivity.instance.finish();
                    if (AppIntruderActivity.instance != null)
                        AppIntruderActivity.instance.finish();
                    finish();
                    startActivity(new Intent(getApplicationContext(), CalculatorActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // A z-axis reading near -9.8 means the device lies face down.
    class FaceDownListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        /**
         * values[2] is the z acceleration in m/s². Readings between 9 and 10 (face up) are
         * ignored. For example, z = -9.7 with selectedPos 2 opens the stored address once.
         */
        public void onSensorChanged(SensorEvent event) {
            try {
                float sensVal = event.values[2];
                if (sensVal > 9.0f && sensVal < 10.0f) {

                } else if (sensVal > -10.0f && sensVal < -9.0f && !triggered) {
                    triggered = true;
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

    class TryCountListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // which is the zero-based item index, so tapping "3 times" (index 2) shows and stores
            // 3.
            countText.setText((which+1)+" times");
            editor.putInt("tryCount", which+1);
            editor.commit();
        }
    }
}
