/*
 * Shows a keypad lock screen and decides whether to let the user through. onCreate wires the
 * digit, OK, delete and exit keys and the optional backup pattern, titles the screen from the
 * intent, and may first cover it with a fake screen whose result decides whether it becomes
 * visible. Digits build value; OK compares it with the saved password, and a drawn pattern is
 * compared with the saved pattern. unlock records the package in MyAppLockService.letThrough or
 * turns the locked radio back on. wrongEntry resets the input and, on the configured failure
 * count, captureIntruder takes a front camera picture that IntruderPictureCallback saves.
 */
package secret.applock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import secret.applock.lockpattern.LockPatternView;
import smart.calculator.gallerylock.AppIntruderActivity;
import smart.calculator.gallerylock.ApplockFakeCoverTrialActivity;
import smart.calculator.gallerylock.CalculatorActivity;

/**
 * The lock screen over a locked app ("packageName"), or over Wi-Fi or Bluetooth switched on while
 * locked ("wifiLock", "btLock"). The saved password, or the backup pattern when one is set, lets
 * it through; wrong entries shake the dots, and after "tryCount" of them the front camera takes
 * the intruder's picture.
 */
public class AppLockActivity extends Activity implements View.OnClickListener, LockPatternView.OnPatternListener {

    /**
     * Request code that onActivityResult matches against to recognise the fake cover screen's
     * result.
     */
    static final int REQUEST_FAKE_COVER = 71;
    /**
     * The index in this array is the digit its key enters: the view at DIGIT_IDS[3] appends "3" to
     * value.
     */
    static final int[] DIGIT_IDS = {R.id.rl0, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4,
            R.id.rl5, R.id.rl6, R.id.rl7, R.id.rl8, R.id.rl9};

    SharedPreferences prefs;
    /**
     * Digits typed so far, compared as a string with the saved password and emptied on every wrong
     * entry.
     */
    String value = "";
    /**
     * Counts failed attempts for this activity instance only; it is never saved, so a new lock
     * screen counts from zero.
     */
    int wrongCount;
    EditText entry;
    LinearLayout dotsLayout;
    LockPatternView patternView;
    /**
     * Open only while a capture is in progress; it is released by the picture callback, on a
     * capture failure, or in onDestroy.
     */
    Camera camera;
    final Camera.PictureCallback intruderCallback = new IntruderPictureCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        entry = (EditText) findViewById(R.id.lock_editText1);
        // The field only mirrors value; it is disabled so that input comes from the keypad alone.
        entry.setEnabled(false);
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        for (int id : DIGIT_IDS) findViewById(id).setOnClickListener(this);
        findViewById(R.id.rlOk).setOnClickListener(this);
        findViewById(R.id.rlDelete).setOnClickListener(this);
        findViewById(R.id.rlExit).setOnClickListener(this);
        patternView = (LockPatternView) findViewById(R.id.patternView);
        patternView.setOnPatternListener(this);
        TextView patternLink = (TextView) findViewById(R.id.tvNumLimit);
        patternLink.setVisibility(prefs.getBoolean("isPatternSet", false) ? View.VISIBLE : View.GONE);
        patternLink.setText(R.string.use_backup_pattern);
        patternLink.setOnClickListener(this);
        showTarget();
        int colour = prefs.getInt("CalcColor", getResources().getColor(R.color.toolbar_color));
        // With auto-change on (the default), a random theme colour replaces the saved colour each
        // time the screen is created.
        if (prefs.getBoolean("autochangeColor", true)) {
            colour = CalculatorActivity.themeColors[new Random().nextInt(CalculatorActivity.themeColors.length)];
        }
        findViewById(R.id.rlRoot).setBackgroundColor(colour);
        // Runs only on a fresh start: after recreation savedInstanceState is non-null, so the
        // cover is not launched twice. The root stays invisible until the cover returns RESULT_OK.
        if (savedInstanceState == null && prefs.getBoolean("fakeCover", false)) {
            findViewById(R.id.rlRoot).setVisibility(View.INVISIBLE);
            startActivityForResult(new Intent(this, ApplockFakeCoverTrialActivity.class), REQUEST_FAKE_COVER);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity can be reused for another locked app; setIntent makes later getIntent
        // calls, including the one in unlock, see the new package.
        setIntent(intent);
        showTarget();
    }

    /** Shows the locked app's name and icon as the title. */
    void showTarget() {
        TextView title = (TextView) findViewById(R.id.lock_textView1);
        String packageName = getIntent().getStringExtra("packageName");
        // Wi-Fi and Bluetooth locks carry no package, so for them this title stays and the method
        // returns; a package replaces it with the app's label below.
        title.setText(getIntent().getBooleanExtra("wifiLock", false) ? getString(R.string.wifi)
                : getIntent().getBooleanExtra("btLock", false) ? getString(R.string.bluetooth)
                : getString(R.string.enter_password));
        if (packageName == null) return;
        try {
            title.setText(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packageName, 0)));
            ((ImageView) findViewById(R.id.ivAppIcon)).setImageDrawable(getPackageManager().getApplicationIcon(packageName));
        } catch (Exception e) {
            // If the package can't be resolved, the raw package name is shown in place of the
            // label.
            title.setText(packageName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FAKE_COVER) {
            // Any result other than RESULT_OK, such as backing out of the cover, sends the user
            // home just like the exit key.
            if (resultCode == RESULT_OK) findViewById(R.id.rlRoot).setVisibility(View.VISIBLE);
            else onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlOk) {
            checkPassword();
        } else if (id == R.id.rlDelete) {
            // The regex drops the last character: "123" becomes "12", and an empty value stays
            // empty.
            value = value.replaceFirst(".$", "");
            entry.setText(value);
            if (dotsLayout.getChildCount() > 0) dotsLayout.removeViewAt(dotsLayout.getChildCount() - 1);
        } else if (id == R.id.rlExit) {
            onBackPressed();
        } else if (id == R.id.tvNumLimit) {
            patternView.setVisibility(patternView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            for (int digit = 0; digit < DIGIT_IDS.length; digit++) {
                // Only the key whose id matches appends its index as a digit.
                if (DIGIT_IDS[digit] == id) value += digit;
            }
            entry.setText(value);
            // Dots stop at eight while value keeps growing, so a ninth digit is recorded but adds
            // no dot.
            if (dotsLayout.getChildCount() < 8) {
                ImageView dot = new ImageView(this);
                dot.setBackgroundResource(R.drawable.dot_presed);
                dotsLayout.addView(dot);
            }
        }
    }

    void checkPassword() {
        // When no password has been saved, "000" is the one accepted.
        if (value.equals(prefs.getString("password", "000"))) unlock();
        else wrongEntry();
    }

    @Override
    public void onPatternDetected(String pattern) {
        // With no saved pattern the default is null, and equals against null is false, so every
        // drawn pattern counts as wrong.
        if (pattern.equals(prefs.getString("pattern", null))) unlock();
        else wrongEntry();
    }

    /** Lets the locked app through, or switches the locked radio back on. */
    void unlock() {
        String packageName = getIntent().getStringExtra("packageName");
        // The package stays let through until the service removes it, when another app comes to
        // the front or when the screen goes off.
        if (packageName != null) MyAppLockService.letThrough.add(packageName);
        if (getIntent().getBooleanExtra("wifiLock", false)) {
            prefs.edit().putBoolean("wifiDisabled", false).commit();
            ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        }
        if (getIntent().getBooleanExtra("btLock", false)) {
            prefs.edit().putBoolean("btDisabled", false).commit();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on devices without Bluetooth, so enable is skipped
            // there.
            if (adapter != null) adapter.enable();
        }
        finish();
    }

    void wrongEntry() {
        value = "";
        entry.setText("");
        dotsLayout.removeAllViews();
        dotsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        if (prefs.getBoolean("vib_flag_app", false)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
        }
        wrongCount++;
        // The capture fires only when the count equals tryCount, not after it: with tryCount 3 the
        // third wrong entry takes a picture and the fourth does not.
        if (prefs.getBoolean("isSelfie", true) && wrongCount == prefs.getInt("tryCount", 1)) {
            captureIntruder();
        }
    }

    /** Takes a picture with the front camera; the callback saves it as an intruder. */
    void captureIntruder() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int front = -1;
            // If several cameras face front, the last index found wins; with none, nothing is
            // captured.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) front = i;
            }
            if (front < 0) return;
            camera = Camera.open(front);
            // A preview must run before takePicture; an off-screen SurfaceTexture gives it a
            // target without any view on the screen.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // isMute defaults to true, so the shutter sound is off unless that setting is turned
            // off.
            camera.enableShutterSound(!prefs.getBoolean("isMute", true));
            camera.takePicture(null, null, intruderCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the camera is released and the field cleared, so onDestroy does not
            // touch it again.
            if (camera != null) camera.release();
            camera = null;
        }
    }

    class IntruderPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera taken) {
            // The camera is released first, whether or not a picture came back, and the field is
            // cleared so that onDestroy does not release it a second time.
            if (taken != null) taken.release();
            camera = null;
            if (data == null) return;
            File folder = AppIntruderActivity.intruderDir(AppLockActivity.this);
            folder.mkdirs();
            try {
                // Each picture gets a time-stamped name, so files don't overwrite each other;
                // isNew is set only after the write succeeds.
                FileOutputStream out = new FileOutputStream(new File(folder, "intruder_" + System.currentTimeMillis() + ".jpg"));
                out.write(data);
                out.close();
                prefs.edit().putBoolean("isNew", true).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exit and back both open the home screen instead of returning to the app behind, which is
        // the locked one, and then finish.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A capture may still be pending when the activity closes, so its camera is released here.
        if (camera != null) camera.release();
        super.onDestroy();
    }
}
