/*
 * Presents a working four-function calculator that is also the lock screen for a hidden media
 * vault. Typing the stored password and pressing equals opens MainActivity, and so does typing it
 * with instant unlock on, or a fingerprint match. onCreate loads preferences, theme, click sound,
 * permissions and the fingerprint key. The digit handlers build currentInput, and the operator
 * handlers fold it into the shared accumulator, multiplyResult and divideResult fields;
 * onClickListenerEqual both finishes the pending operation and checks the password. While no
 * password of four or more characters is stored, equals runs a set-and-confirm flow instead, and
 * Back leads to an exit dialog carrying a banner ad or to a rate prompt.
 */
package smart.calculator.gallerylock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calculator.hide.photo.videolock.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.material.widget.PaperButton;

import java.security.KeyStore;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import colorpicker.adapter.ColorGridAdapter;
import secret.applock.AppLockHelper;
import secret.applock.AppLockUtils;

/**
 * Its state is shared by the public onClickListener handlers, which call one another: operator
 * handlers settle a pending step through onClickListenerEqual, and digit handlers start over
 * through onClickListenerReset. A change to one handler can therefore change the results of the
 * others.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CalculatorActivity extends AppCompatActivity {
    /**
     * Alias of the AndroidKeyStore AES key; createKey generates under it and initCipher looks it
     * up, so both must use this same value.
     */
    private static final String keyAlias = "example_key";
    /** The theme colours; the lock screen takes its changing colour from them too. */
    public static final int themeColors[] = {0xFF009688, 0xFFF44336, 0xFF9C27B0, 0xFF673AB7, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFFFFC107, 0xFF2E3192, 0xFFE91E63, 0xFFFF9800, 0xFFFFEB3B};
    /**
     * Set to this activity in onCreate; the permission-denied toast inside the anonymous listener
     * uses it.
     */
    Context appContext;
    /**
     * Created once by loadBannerAd and reused by every exit dialog, with attachAdView moving it
     * between containers.
     */
    public AdView bannerAd;
    SharedPreferences.Editor prefsEditor;
    Float cachedValue;
    Vibrator vibrator;
    /**
     * Read from "sound_flag" (default true) in onCreate; gates the click sample in
     * playClickFeedback.
     */
    boolean soundEnabled;
    /**
     * Read from "vib_flag" (default false) in onCreate; gates the 50 ms vibration in
     * playClickFeedback.
     */
    boolean vibrateEnabled;
    FingerprintAuthHandler fingerprintHelper;
    EditText answerField;
    PaperButton clearButton, equalButton, divideButton, multiplyButton, minusButton, plusButton, deleteButton;
    PaperButton digitButton0, digitButton1, digitButton2, digitButton3, digitButton4;
    PaperButton digitButton5, digitButton6, digitButton7, digitButton8, digitButton9;
    TextView historyView;
    String pendingTag;
    /**
     * Number parsed from the display by the minus, multiply and divide handlers; set to 0 when the
     * display does not parse.
     */
    float operand;
    String lastTag;
    /**
     * Characters typed since the last operator; empty means no new operand, which the operator
     * handlers take as "keep the shown value". Every operator handler leaves it empty after
     * applying its step.
     */
    String currentInput = "";
    /**
     * Pending operation: '+', '-', '*' or '/', '=' after a finished result, ' ' after reset, and
     * the char default of zero before any key.
     */
    char operator;
    SharedPreferences prefs;
    /**
     * True when the stored password is shorter than four characters; it then turns the equals key
     * into the password setup step.
     */
    boolean passwordUnset;
    String password;
    /**
     * First entry of the setup flow, kept in memory until the confirmation entry is compared with
     * it.
     */
    String setupPassword = "";
    /**
     * When set, every digit key compares the display with the password, so the vault opens without
     * pressing equals.
     */
    boolean instaUnlock;
    /**
     * Request code matched in onActivityResult to recognise the password-setting result.
     */
    int requestCode = 143;
    SoundPool soundPool;
    int clickSoundId;
    boolean soundLoaded;
    /**
     * Per-channel volume for the click, from 0 to 0.5, fixed once in onCreate from the ringer
     * level.
     */
    float clickVolume;
    int spareCounter;
    /**
     * Status-bar shade that pairs with themeColor; applyTheme reads this field, not its argument,
     * for the status bar.
     */
    int darkColor;
    /**
     * Colour of the operator keys and the colour indicator, saved under "CalcColor".
     */
    int themeColor;
    String tagSlot;
    String digitSlot;
    String operandSpare;
    String digit0Tag;
    String digit1Tag;
    String digit2Tag;
    String digit3Tag;
    String digit4Tag;
    String digit5Tag;
    String digit6Tag;
    String digit7Tag;
    String digit8Tag;
    String digit9Tag;
    String operandText;
    int spareFlag = 1;
    /**
     * Running total for addition and subtraction; multiply and divide copy their results into it
     * so the operators can be chained.
     */
    Float accumulator = 0f;
    /**
     * Running quotient; it starts at 1, which the divide handler uses to tell whether a dividend
     * is stored yet.
     */
    Float divideResult = 1f;
    /**
     * Running product; it starts at 1 so the first multiplication stores the operand unchanged.
     */
    Float multiplyResult = 1f;
    Integer resetValue = 0;
    /**
     * Divisions applied since the last reset; 0 makes the first divide store its operand as the
     * dividend.
     */
    int divideCount;
    int pressCount = 0;
    String currentValue;
    String spareText;
    String extraText;
    String savedInput = "";
    String savedResult = "";
    String savedOperand = "";
    String lastInput = "";
    String lastResult = "";
    String historyText = "";
    String displayText = "";
    String tempText = "";
    int spareInt;
    /*
    * Finger Auth
    */
    private android.hardware.fingerprint.FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private KeyGenerator keyGenerator;
    private KeyStore keyStore;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    private Dialog rateDialog;
    private SharedPreferences appPrefs;
    private SharedPreferences.Editor rateEditor;
    private AlertDialog exitDialog;
    private AppOpsManager appOpsManager;
    private AppOpsManager.OnOpChangedListener opChangedListener;
    /**
     * Flipped by the overlay op watcher on each change event for this package.
     */
    private boolean overlayAllowed;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Builds the pool with game-usage sonification attributes so key clicks play as UI sound
     * effects; at most six clicks play at once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool() {
        // OK for 21+
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .setMaxStreams(6).build();
    }

    // Old code
    @SuppressWarnings("deprecation")
    protected void createLegacySoundPool() {
        // Constructor used before Lollipop: up to ten streams on the music stream, with 0 as the
        // sample-rate-quality argument.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calc2);
        appContext = this;
        // Starts the banner load early so the ad may be ready by the time an exit dialog attaches
        // it.
        loadBannerAd(CalculatorActivity.this);

        // The pool must exist here, because the load listener and clickSoundId further down use
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            createSoundPool();
        else
            createLegacySoundPool();

        // Fetched only on KitKat and later; the watcher that uses it is registered only on
        // Marshmallow and later, so it is non-null wherever it is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        }

        // Asks for storage and camera permissions; refusing them shows a toast and closes the
        // calculator, so the vault is never reached without them.
        TedPermission.with(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(CalculatorActivity.this)) {
                        // Watches the overlay app-op and flips overlayAllowed on each change for
                        // this package. The flag starts false here, so it reads true after an odd
                        // number of changes.
                        opChangedListener = new AppOpsManager.OnOpChangedListener() {
                            @Override
                            public void onOpChanged(String op, String packageName) {
                                if (getPackageName().equals(packageName)) {
                                    if (AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
                                        overlayAllowed = !overlayAllowed;
                                    }
                                }
                            }
                        };
                        // Registered with a null package, so changes for every package arrive;
                        // that is why the listener checks the package name. onDestroy removes it.
                        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, null, opChangedListener);
                        requestOverlayPermission();
                    } else {
                        requestOverlayPermission();
                    }
                }

            }

            @Override
            public void onPermissionDenied(List<String> arrayList) {
                Toast.makeText(appContext, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                finish();
            }
        }).setDeniedMessage(getString(R.string.noti_permission)).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).check();

        // MY_PRE holds RATE_PRE, the flag that stops the rate dialog coming back once the user has
        // rated or chosen More.
        appPrefs = getSharedPreferences("MY_PRE", MODE_PRIVATE);
        // Load the sound
        soundPool.setOnLoadCompleteListener(new SoundLoadListener());
        // clickSoundId is returned at once, but the sample loads asynchronously; SoundLoadListener
        // is told when loading finishes.
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        historyView = (TextView) findViewById(R.id.tvTempText);
        // Click volume follows half of the ringer volume
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Example: ringer at 5 of a maximum of 7 gives 5/7 ≈ 0.714, then halved ≈ 0.357 per
        // channel.
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        clickVolume = actualVolume / maxVolume;
        clickVolume /= 2f;
        /*
        * Hiding Folder Path
        */

        GalleryUtils.vaultPath = this.getFilesDir() + "/lockerVault";
        // The vault path sits in app-private internal storage and is published through
        // GalleryUtils static fields, so other screens read the same location.
        GalleryUtils.vaultDirectory = GalleryUtils.vaultPath;


        // Folder on shared external storage named after the app's name string.
        GalleryUtils.appStoragePath = Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_name);
        prefs = PreferenceManager.getDefaultSharedPreferences(CalculatorActivity.this);
        prefsEditor = prefs.edit();
        // Applies the saved night-mode choice before any dialog is built.
        AppLockUtils.setNightMode(getApplicationContext(), prefs.getBoolean("isNightMode", false));

        // Saved theme colours, both defaulting to the toolbar colour; ThemeColorClickListener
        // writes them.
        themeColor = prefs.getInt("CalcColor", getResources().getColor(R.color.toolbar_color));
        darkColor = prefs.getInt("CalcColorDark", getResources().getColor(R.color.toolbar_color));

        final ImageView calcIndicatorImg = (ImageView) findViewById(R.id.btnColor);
        calcIndicatorImg.setColorFilter(themeColor);

        View tHidden = findViewById(R.id.rlColor);
        // Tapping the colour area opens the theme picker dialog.
        tHidden.setOnClickListener(new ThemeColorClickListener());

        // The default "000" has three characters, so a fresh install counts as unset on the next
        // line.
        password = prefs.getString("password", "000");

        passwordUnset = password.length() < 4;

        instaUnlock = prefs.getBoolean("instaUnlock", false);

        soundEnabled = prefs.getBoolean("sound_flag", true);
        vibrateEnabled = prefs.getBoolean("vib_flag", false);

        answerField = (EditText) findViewById(R.id.ans_edittext);
        digitButton0 = (PaperButton) findViewById(R.id.char0);

        digitButton1 = (PaperButton) findViewById(R.id.char1);
        digitButton2 = (PaperButton) findViewById(R.id.char2);
        digitButton3 = (PaperButton) findViewById(R.id.char3);
        digitButton4 = (PaperButton) findViewById(R.id.char4);
        digitButton5 = (PaperButton) findViewById(R.id.char5);
        digitButton6 = (PaperButton) findViewById(R.id.char6);
        digitButton7 = (PaperButton) findViewById(R.id.char7);
        digitButton8 = (PaperButton) findViewById(R.id.char8);
        digitButton9 = (PaperButton) findViewById(R.id.char9);
        plusButton = (PaperButton) findViewById(R.id.plus_btn);
        minusButton = (PaperButton) findViewById(R.id.minus_btn);
        multiplyButton = (PaperButton) findViewById(R.id.multiply_btn);
        divideButton = (PaperButton) findViewById(R.id.divide_btn);
        equalButton = (PaperButton) findViewById(R.id.equal_btn);
        deleteButton = (PaperButton) findViewById(R.id.charDelete);
        clearButton = (PaperButton) findViewById(R.id.charClear);
        clearButton.setPressedColorResource(R.color.white_alpha);
        // applyTheme needs the six operator buttons found first and darkColor already loaded.
        applyTheme(themeColor);
        equalButton.setClickable(true);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Formatting accumulator 0 with "#.####" shows "0", the starting display.
        answerField.setText(new DecimalFormat("#.####").format(accumulator));

        // Setup mode shows the instruction dialog; fingerprint unlock is only attempted once a
        // password exists and "isFinger" is on.
        if (passwordUnset) showPasswordDialog(false);
        else if (prefs.getBoolean("isFinger", false)) {

            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Checks run in order (sensor present, then secure lock screen with enrolled
                // fingers, then the fingerprint permission), and only the first failure is
                // reported.
                if (!fingerprintManager.isHardwareDetected()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fingerprint_hardware_not_found), Toast.LENGTH_LONG).show();
                } else if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
                    Toast.makeText(this, getString(R.string.register_at_least_one_fingerprint), Toast.LENGTH_LONG).show();
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.fingerprint_authentication_permission), Toast.LENGTH_LONG).show();
                } else {
                    // createKey generates the key again on each launch, and initCipher needs it; a
                    // false return skips fingerprint unlock without a message.
                    createKey();

                    if (initCipher()) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        fingerprintHelper = new FingerprintAuthHandler(this);
                        // FingerprintCallback opens the vault on success; failures are ignored,
                        // leaving the keypad for password entry.
                        fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintCallback());
                        // The hint toast shows only once, because "isFirstTimeFinger" is committed
                        // as false right after it.
                        if (prefs.getBoolean("isFirstTimeFinger", true)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.you_can_use_your_fingerprint), Toast.LENGTH_LONG).show();
                            prefsEditor.putBoolean("isFirstTimeFinger", false);
                            prefsEditor.commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only asks AdManager's shared instance to show, with a completion callback that does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        AdManager.getInstance().show(new AdManager.AdCompletionListener() {
            @Override
            public void onAdFinished() {

            }
        });
    }

    /**
     * Instruction dialog over the keypad. confirm=false keeps the layout's own title and message,
     * while confirm=true swaps in the re-enter texts. The password itself is typed on the
     * calculator and handled by onClickListenerEqual.
     */
    private void showPasswordDialog(boolean confirm) {

        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.set_pwd_dialog, null);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        TextView title = (TextView) dialoglayout.findViewById(R.id.tvTitle);
        TextView msg = (TextView) dialoglayout.findViewById(R.id.tvmsg);
        if (confirm) {
            title.setText(getString(R.string.confirm_password));
            msg.setText(getString(R.string.enter_your_password_again));
        }

        dialoglayout.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialoglayout);
        // Non-cancelable, so only the layout's button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Recolours the six operator buttons, their parent layouts and the colour indicator with the
     * given colour. The casts assume each button sits directly in a RelativeLayout.
     */
    @SuppressWarnings("deprecation")
    private void applyTheme(int colour) {
        clearButton.setColor(colour);
        equalButton.setColor(colour);
        divideButton.setColor(colour);
        multiplyButton.setColor(colour);
        minusButton.setColor(colour);
        plusButton.setColor(colour);
        clearButton.applyColors();
        equalButton.applyColors();
        divideButton.applyColors();
        multiplyButton.applyColors();
        minusButton.applyColors();
        plusButton.applyColors();
        ((RelativeLayout) clearButton.getParent()).setBackgroundColor(colour);
        ((RelativeLayout) equalButton.getParent()).setBackgroundColor(colour);
        ((RelativeLayout) divideButton.getParent()).setBackgroundColor(colour);
        ((RelativeLayout) multiplyButton.getParent()).setBackgroundColor(colour);
        ((RelativeLayout) minusButton.getParent()).setBackgroundColor(colour);
        ((RelativeLayout) plusButton.getParent()).setBackgroundColor(colour);

        ((ImageView) findViewById(R.id.btnColor)).setColorFilter(colour);

        // Status-bar colouring needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkColor);
        }
    }

    /**
     * Zero key. After a result ('=') the calculator is reset first. An empty entry becomes "0"
     * with no instant-unlock check, and later digits append to it: "0" then "7" gives "07", so a
     * leading zero survives for password entry.
     */
    public void onClickListener0(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        if (!currentInput.isEmpty()) {
            lastTag = (String) digitButton0.getTag();
            currentInput += lastTag;
            answerField.setText(currentInput);
            if (instaUnlock) checkInstaUnlock();
        } else {
            currentInput = "0";
            answerField.setText("0");
        }
        answerField.setVisibility(View.VISIBLE);
    }

    /**
     * Double-zero key: appends the pressed view's own tag, or starts an empty entry as "00".
     */
    public void onClickListenerZZ(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        if (!currentInput.isEmpty()) {
            lastTag = (String) v.getTag();
            currentInput += lastTag;
            answerField.setText(currentInput);
            if (instaUnlock) checkInstaUnlock();
        } else {
            currentInput = "00";
            answerField.setText("00");
        }
        answerField.setVisibility(View.VISIBLE);
    }

    /**
     * Shared unlock target for password, instant unlock and fingerprint. It finishes this
     * activity, so Back from the vault does not return to the calculator.
     */
    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
        finish();
    }

    /**
     * Digits 1 to 9 share this pattern: reset after a result, append the button's tag, show the
     * entry, then check for instant unlock on each keystroke.
     */
    public void onClickListener1(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        digit1Tag = (String) digitButton1.getTag();
        currentInput += digit1Tag;
        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
        if (instaUnlock) checkInstaUnlock();
    }

    public void onClickListener2(View v) {
        if (vibrateEnabled) vibrator.vibrate(50);
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        if (operator == '=') {
            onClickListenerEqual(equalButton);
        }
        digit2Tag = (String) digitButton2.getTag();
        currentInput += digit2Tag;
        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
        if (instaUnlock) checkInstaUnlock();
    }

    public void onClickListener3(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        digit3Tag = (String) digitButton3.getTag();
        currentInput += digit3Tag;
        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
        if (instaUnlock) checkInstaUnlock();
    }

    public void onClickListener4(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        digit4Tag = (String) digitButton4.getTag();
        currentInput += digit4Tag;
        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
        if (instaUnlock) checkInstaUnlock();
    }

    public void onClickListener5(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        digit5Tag = (String) digitButton5.getTag();
        currentInput += digit5Tag;
        answerField.setText(currentInput);
        if (instaUnlock) checkInstaUnlock();
        answerField.setVisibility(View.VISIBLE);
    }

    public void onClickListener6(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        digit6Tag = (String) digitButton6.getTag();
        currentInput += digit6Tag;
        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
        if (instaUnlock) checkInstaUnlock();
    }

    public void onClickListener7(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        digit7Tag = (String) digitButton7.getTag();
        currentInput += digit7Tag;
        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
        if (instaUnlock) checkInstaUnlock();
    }

    public void onClickListener8(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        digit8Tag = (String) digitButton8.getTag();
        currentInput += digit8Tag;
        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
        if (instaUnlock) checkInstaUnlock();
    }

    public void onClickListener9(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        digit9Tag = (String) digitButton9.getTag();
        currentInput += digit9Tag;
        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
        if (instaUnlock) checkInstaUnlock();
    }

    /**
     * Plus key. It adds the shown number to accumulator: typing 12 and + stores 12, then typing 5
     * and = makes equals call back here for 12 + 5 = 17.
     */
    public void onClickListenerPlus(View v) {
        playClickFeedback();
        // A different pending operator is settled first through onClickListenerEqual, which runs
        // that operator's handler and also its password or setup step on the shown text.
        if (operator == '-') onClickListenerEqual(minusButton);
        else if (operator == '*') onClickListenerEqual(multiplyButton);
        else if (operator == '/') onClickListenerEqual(divideButton);
        operator = '+';
        if (!currentInput.isEmpty()) {
            try {
                // Parses the display, not currentInput, so it reads whatever the settled step left
                // on screen; a failed parse shows a toast and zeros the total.
                accumulator += Float.parseFloat(answerField.getText().toString());
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.this_calculation_not_possible), Toast.LENGTH_LONG).show();
                accumulator = 0f;
            }
            answerField.setText(new DecimalFormat("#.####").format(accumulator));
            // Keeps the three running results in step so a following × or ÷ continues from this
            // total.
            multiplyResult = accumulator;
            divideResult = accumulator;
            currentInput = "";
        } else {
            // Nothing new typed: the total is shown again unchanged, so repeated + presses add
            // nothing.
            answerField.setText(new DecimalFormat("#.####").format(accumulator));
            multiplyResult = accumulator;
            divideResult = accumulator;
            currentInput = "";
        }
        // The entry line is hidden and the history line shows the total and operator, e.g. "12 +".
        answerField.setVisibility(View.INVISIBLE);
        historyView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.calc_up_zoom));
        historyView.setText(answerField.getText().toString() + " " + operator);
    }

    /**
     * Minus key; a pending +, × or ÷ is settled first through onClickListenerEqual, as in the plus
     * handler.
     */
    public void onClickListenerMinus(View v) {
        playClickFeedback();
        if (operator == '+') onClickListenerEqual(plusButton);
        else if (operator == '*') onClickListenerEqual(multiplyButton);
        else if (operator == '/') onClickListenerEqual(divideButton);
        operator = '-';
        operandText = answerField.getText().toString();
        try {
            operand = Float.parseFloat(operandText);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.this_calculation_not_possible), Toast.LENGTH_LONG).show();
            operand = 0;
        }
        // Minus with nothing typed and a zero total starts a negative number: currentInput becomes
        // "-" and the next digits append to it, e.g. "-3".
        if (currentInput.isEmpty() && accumulator == 0f) {
            currentInput += "-";
        } else if (!currentInput.isEmpty()) {
            // A zero total makes this the first operand: 9 then − stores 9 − 0 = 9. Otherwise the
            // typed value is subtracted, so typing 4 and = next gives 9 − 4 = 5.
            if (accumulator == 0f) {

                try {
                    accumulator = Float.parseFloat(currentInput) - accumulator;
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.this_calculation_not_possible), Toast.LENGTH_LONG).show();
                    accumulator = 0f;
                }
                answerField.setText(new DecimalFormat("#.####").format(accumulator));
                multiplyResult = accumulator;
                divideResult = accumulator;
                currentInput = "";
            } else {

                try {
                    accumulator -= Float.parseFloat(currentInput);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.this_calculation_not_possible), Toast.LENGTH_LONG).show();
                    accumulator = 0f;
                }
                answerField.setText(new DecimalFormat("#.####").format(accumulator));
                multiplyResult = accumulator;
                divideResult = accumulator;
                currentInput = "";
            }
        }
        answerField.setVisibility(View.INVISIBLE);
        historyView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.calc_up_zoom));
        historyView.setText(answerField.getText().toString() + " " + operator);
    }

    /**
     * Multiply key; a pending ÷, + or − is settled first, then the shown value is parsed as the
     * operand.
     */
    public void onClickListenerMultiply(View v) {
        playClickFeedback();
        if (operator == '/') onClickListenerEqual(divideButton);
        else if (operator == '+') onClickListenerEqual(plusButton);
        else if (operator == '-') onClickListenerEqual(minusButton);
        operator = '*';
        operandText = answerField.getText().toString();
        try {
            historyView.setText(answerField.getText().toString() + " " + operator);
            operand = Float.parseFloat(operandText);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.this_calculation_not_possible), Toast.LENGTH_LONG).show();
            operand = 0f;
        }
        if (!currentInput.isEmpty()) {
            // multiplyResult is 1 after reset, so 3 then × stores 1·3 = 3; typing 4 and = then
            // gives 3·4 = 12.
            multiplyResult *= operand;
            accumulator = multiplyResult;
            divideResult = multiplyResult;
            answerField.setText(new DecimalFormat("#.####").format(multiplyResult));
            currentInput = "";
        } else {
            // Nothing typed: the shown value stays and only the pending operator changes.
            answerField.setText(operandText);
            currentInput = "";
        }
        answerField.setVisibility(View.INVISIBLE);
        historyView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.calc_up_zoom));
        historyView.setText(answerField.getText().toString() + " " + operator);
    }

    /**
     * Divide key; a pending +, − or × is settled first, then the shown value is parsed as the
     * operand.
     */
    public void onClickListenerDivide(View v) {
        playClickFeedback();
        if (operator == '+') onClickListenerEqual(plusButton);
        else if (operator == '-') onClickListenerEqual(minusButton);
        else if (operator == '*') onClickListenerEqual(multiplyButton);
        operator = '/';
        operandText = answerField.getText().toString();
        try {
            historyView.setText(answerField.getText().toString() + " " + operator);
            operand = Float.parseFloat(operandText);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.this_calculation_not_possible), Toast.LENGTH_LONG).show();
            operand = 0f;
        }
        // First division: divideResult is still 1 and divideCount 0, so operand/1 stores the
        // dividend, e.g. 8 then ÷ gives 8. After that, divideCount sends a quotient of exactly 1
        // to a real division.
        if (!currentInput.isEmpty() && divideResult == 1f) {
            if (divideCount == 0) {
                divideResult = operand / divideResult;
                divideCount++;
            } else {
                divideResult /= operand;
            }
            accumulator = divideResult;
            multiplyResult = divideResult;
            answerField.setText(new DecimalFormat("#.####").format(divideResult));
            currentInput = "";
        } else if (!currentInput.isEmpty() && divideResult != 1f) {

            // Quotient is not 1: divide by the new operand, e.g. 8 ÷ 2 = gives 4. A zero divisor
            // only shows a toast and leaves divideResult unchanged.
            try {
                // Float division by zero gives Infinity and never throws, so it is refused here.
                if (operand == 0f) throw new ArithmeticException();
                divideResult /= operand;
            } catch (Exception e) {

                Toast.makeText(this, getString(R.string.cant_divide_by_zero), Toast.LENGTH_LONG).show();
            }
            accumulator = divideResult;
            multiplyResult = divideResult;
            answerField.setText(new DecimalFormat("#.####").format(divideResult));
            currentInput = "";
        } else {
            answerField.setText(operandText);
            currentInput = "";
        }
        answerField.setVisibility(View.INVISIBLE);
        historyView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.calc_up_zoom));
        historyView.setText(answerField.getText().toString() + " " + operator);
    }

    /**
     * Serves both as the equals key and as the unlock or password-setup key.
     */
    public void onClickListenerEqual(View v) {
        playClickFeedback();
        // Captured before the pending operation runs, so the check uses exactly what was typed,
        // not the computed result.
        String enteredPass = answerField.getText().toString();

        if (!passwordUnset) {
            if (operator == '+') onClickListenerPlus(plusButton);
            else if (operator == '-') onClickListenerMinus(minusButton);
            else if (operator == '*') onClickListenerMultiply(multiplyButton);
            else if (operator == '/') onClickListenerDivide(divideButton);
            answerField.setVisibility(View.VISIBLE);
            // Marks a finished result so the next digit or point starts a fresh entry through
            // onClickListenerReset.
            operator = '=';
            historyView.setText("");
            // A match opens the vault, and the fixed code 8888 opens ResetActivity. Any other
            // value leaves the calculator showing the result.
            if (enteredPass.equals(password)) {
                openMainScreen();
            } else if (enteredPass.equals("8888")) {
                startActivity(new Intent(getApplicationContext(), ResetActivity.class));
                finish();
            }
        } else {
            // Setup accepts 4 to 6 characters: "12345" passes, while "123" or "1234567" only shows
            // the rule toast.
            if (enteredPass.length() < 4 || enteredPass.length() > 6) {
                Toast.makeText(getApplicationContext(), getString(R.string.password_must_have), Toast.LENGTH_LONG).show();
            } else {
                // The first accepted entry is held in memory, the display is cleared and the
                // confirm dialog shown. A matching second entry is committed under "password" and
                // opens the vault; a mismatch keeps the first entry so the confirmation can be
                // tried again.
                if (setupPassword.length() < 1) {
                    setupPassword = enteredPass;
                    onClickListenerReset(null);
                    showPasswordDialog(true);
                } else if (setupPassword.equals(enteredPass)) {
                    prefsEditor.putString("password", enteredPass);
                    prefsEditor.commit();
                    Toast.makeText(getApplicationContext(), "Welcome!", Toast.LENGTH_LONG).show();
                    openMainScreen();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.password_did_not), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens the vault as soon as the display equals the password, with no equals press. Matching
     * is exact string equality, so "0123" and "123" differ.
     */
    private void checkInstaUnlock() {
        String enteredPass = answerField.getText().toString();
        if (enteredPass.equals(password)) {
            openMainScreen();
        }
    }

    /**
     * Square root of the shown number, computed in double and narrowed to float. The result
     * becomes the accumulator with operator '=', so the next digit starts over; an empty or "-"
     * display raises NumberFormatException and gives a toast and 0.
     */
    public void onClickListenerRoot(View v) {
        playClickFeedback();
        try {
            Double temp = Double.parseDouble(answerField.getText().toString());
            accumulator = (float) Math.sqrt(temp);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.this_calculation_not_possible), Toast.LENGTH_LONG).show();
            accumulator = 0f;
        }
        operator = '=';
        currentInput = "";
        historyView.setText("");
        answerField.setText(new DecimalFormat("#.####").format(accumulator));
        answerField.setVisibility(View.VISIBLE);

    }

    /**
     * Returns every running value to its start: accumulator 0, multiplyResult and divideResult 1
     * (the identities their handlers build on), divideCount 0, operator ' '. The view argument is
     * not read, so callers pass null or clearButton alike.
     */
    public void onClickListenerReset(View v) {
        playClickFeedback();
        currentInput = "";
        resetValue = 0;
        historyView.setText("");
        accumulator = 0f;
        multiplyResult = 1f;
        divideResult = 1f;
        operator = ' ';
        divideCount = 0;
        answerField.setText(new DecimalFormat("#.####").format(accumulator));

    }

    public void onClickListener_del(View v) {
        playClickFeedback();
        // With nothing typed, delete acts as a full clear.
        if (!currentInput.isEmpty()) {
            StringBuilder temp = new StringBuilder(80);
            temp.append(currentInput);
            // Drops the last character: "125" becomes "12", and a lone "-" becomes empty.
            currentInput = temp.deleteCharAt(temp.length() - 1).toString();
            answerField.setText(currentInput);
        } else onClickListenerReset(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying this activity's request code are handled.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstTime", false);
            editor.commit();
            // Only the in-memory password is replaced, from the "pass" extra; the one preference
            // written here is "isFirstTime".
            password = data.getStringExtra("pass");
            Toast.makeText(this, getString(R.string.enter_or_calculate_password), Toast.LENGTH_LONG).show();
            AppLockHelper.onPasswordSet(this);
        } else if (requestCode == this.requestCode && resultCode != RESULT_OK) {
            Toast.makeText(this, getString(R.string.you_have_to_set_password), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the pool's native resources; no click can play after this.
        if (soundPool != null) soundPool.release();
        // Reached only when the watcher was registered, which on that path also means
        // appOpsManager was obtained.
        if (opChangedListener != null) appOpsManager.stopWatchingMode(opChangedListener);
        super.onDestroy();
    }

    /**
     * Shared key feedback: a 50 ms vibration and the click sample at clickVolume on both channels,
     * with priority 1, no loop and normal rate, each gated by its own flag.
     */
    private void playClickFeedback() {
        if (vibrateEnabled) {
            vibrator.vibrate(50);
        }
        if (soundEnabled) {
            soundPool.play(clickSoundId, clickVolume, clickVolume, 1, 0, 1f);
        }
    }

    /**
     * Adds a decimal point only when the entry has none, found by scanning currentInput character
     * by character: "3" becomes "3.", and "3.5" is left as it is.
     */
    public void onClickListenerPoint(View v) {
        playClickFeedback();
        if (operator == '=') {
            onClickListenerReset(clearButton);
        }
        boolean found = false;
        if (currentInput != null) {

            int i = 0;
            while (i < currentInput.length()) {
                if (currentInput.charAt(i) == '.') {
                    found = true;
                    break;
                }
                i++;
            }
        }

        if (found == false) {
            if (currentInput == null) currentInput += "0.";
            else currentInput += ".";
        }


        answerField.setText(currentInput);
        answerField.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only on Marshmallow and later, as fingerprint unlock needs; lower versions leave
     * keyStore unset.
     */
    protected void createKey() {
        // Generate the AES key that fingerprint authentication unlocks.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                KeyGenerator keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");


                // Generate the key
                keyStore.load(null);
                // AES in CBC mode with PKCS7 padding, for encryption and decryption. Requiring
                // user authentication means the key works only after a successful fingerprint,
                // which ties the CryptoObject to a real scan.
                keyGenerator.init(
                        new KeyGenParameterSpec.Builder(
                                keyAlias, KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setUserAuthenticationRequired(true)
                                .setEncryptionPaddings(
                                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());
                // Any failure in this block is swallowed, and it then shows up as initCipher
                // returning false.
                keyGenerator.generateKey();
            } catch (Exception e) {
            }
        }


    }

    /**
     * Returns true only when a cipher for the stored key is ready for encryption. Below
     * Marshmallow, or when the keystore, key or cipher is missing or cannot be set up, it returns
     * false; it relies on createKey having set keyStore first.
     */
    public boolean initCipher() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {

            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyStore.load(null);

            cipher.init(Cipher.ENCRYPT_MODE,
                    (SecretKey) keyStore.getKey(keyAlias, null));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPause() {
        // Stops the scan while the activity is not in front; onResume restarts it.
        if (fingerprintHelper != null) {
            if (fingerprintHelper.listener != null) {
                fingerprintHelper.stopListening();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts the scan with a fresh callback after reset, but only when the handler exists
        // and its listener field is set.
        if (fingerprintHelper != null) {
            if (fingerprintHelper.listener != null) {
                fingerprintHelper.reset();
                fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintResumeCallback());
            }
        }
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // RATE_PRE true means the user already rated or chose More.
        boolean shouldShowRateDialog = appPrefs.getBoolean("RATE_PRE", false);
        // nextInt(2) yields 0 or 1, so half of Back presses go straight to the exit dialog. The
        // rest show the rate dialog unless RATE_PRE is set, and then fall back to the exit dialog.
        if ((new Random().nextInt(2) % 2) == 0)
            showExitPrompt();
        else {
            if (!shouldShowRateDialog) {
                showRateDialog();
            } else
                showExitPrompt();
        }


    }

    private void showExitPrompt() {


        showExitDialog();
    }

    /**
     * Builds a new dialog on each call with the shared banner. exitDialog is assigned before show,
     * so the No button's listener can reach it.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_exit);
        View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_exit_ads, null);
        ViewGroup adContainer = (RelativeLayout) dialogView.findViewById(R.id.ll_ads_container_exit);
        attachAdView(adContainer, bannerAd);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exitApp();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exitDialog.dismiss();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Places a single AdView into a container, hiding the container when there is no ad; any
     * exception is swallowed so a failed ad never blocks the dialog.
     */
    public static void attachAdView(ViewGroup holder, AdView adView) {
        try {
            if (adView != null) {

                // A view can have only one parent, so the banner is detached from an older
                // dialog's container before being added; if it already sits in this holder,
                // nothing changes.
                if (adView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent == holder)
                        return;
                    else
                        parent.removeAllViews();
                }
                holder.setVisibility(View.VISIBLE);
                holder.removeAllViews();
                holder.addView(adView);
            } else {
                // With no ad, the container is hidden so the dialog shows no empty gap.
                holder.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates the banner only once; later calls keep the existing one, which is made visible when
     * an ad loads.
     */
    private void loadBannerAd(Context appContext) {
        if (bannerAd == null) {
            bannerAd = AdManager.createBannerAd(appContext, getString(
                    R.string.banner_med_exit),
                    new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            if (bannerAd != null) {
                                bannerAd.setVisibility(View.VISIBLE);
                            }

                        }
                    });
        }

    }

    /**
     * Positive button of the exit dialog: runs the default Back handling, closes the dialog, then
     * finishAffinity closes every activity in this task.
     */
    public void exitApp() {

        super.onBackPressed();
        if (exitDialog != null)
            exitDialog.dismiss();
        finishAffinity();
    }

    /**
     * Shows the three-button rate dialog; all buttons share one RateDialogClickListener that
     * switches on the view id.
     */
    public void showRateDialog() {

        rateDialog = new Dialog(CalculatorActivity.this, R.style.Dialog_No_Border);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View root = LayoutInflater.from(CalculatorActivity.this).inflate(R.layout.close_dialog, null);

        TextView btnYes = (TextView) root.findViewById(R.id.cadbtnYes);
        TextView btnNo = (TextView) root.findViewById(R.id.cadbtnNo);
        TextView btnMore = (TextView) root.findViewById(R.id.cadbtnMore);

        RateDialogClickListener rc = new RateDialogClickListener();

        btnYes.setOnClickListener(rc);
        btnNo.setOnClickListener(rc);
        btnMore.setOnClickListener(rc);

        rateDialog.setContentView(root);
        rateDialog.show();
    }

    class RateDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.cadbtnYes:

                    try {
                        // Opens the store app's listing; when no activity handles that scheme, the
                        // store's web listing opens instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }

                    // Setting RATE_PRE stops onBackPressed from offering the rate dialog again.
                    rateEditor = appPrefs.edit();
                    rateEditor.putBoolean("RATE_PRE", true);
                    rateEditor.commit();
                    rateDialog.dismiss();
                    finishAffinity();

                    break;

                // More also sets RATE_PRE, but closes only this activity instead of the whole
                // task.
                case R.id.cadbtnMore:
                    rateEditor = appPrefs.edit();
                    rateEditor.putBoolean("RATE_PRE", true);
                    rateEditor.commit();
                    rateDialog.dismiss();
                    finish();
                    break;

                // No just closes the dialog, leaving RATE_PRE unset, so the prompt can come back
                // on a later Back press.
                case R.id.cadbtnNo:
                    rateDialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Used for scans restarted in onResume: success opens the vault, and failures are ignored so
     * password entry stays available.
     */
    class FingerprintResumeCallback implements FingerprintAuthHandler.AuthResultListener {
        @Override
        public void onSuccess() {
            openMainScreen();
        }

        @Override
        public void onFailure() {
        }
    }

    /**
     * Used for the first scan started in onCreate, with the same success and failure handling as
     * the resume callback.
     */
    class FingerprintCallback implements FingerprintAuthHandler.AuthResultListener {
        @Override
        public void onSuccess() {
            openMainScreen();
        }

        @Override
        public void onFailure() {
        }
    }

    /*
     * Sound listener
     */
    class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
        /**
         * Sets soundLoaded once the sample finishes loading, whatever status is reported.
         */
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId,
                                   int status) {
            soundLoaded = true;
        }
    }

    /*
     * Theme Click Code
     */
    class ThemeColorClickListener implements View.OnClickListener {
        /**
         * Opens a grid of the sixteen theme colours; picking one saves it and recolours the keypad
         * at once.
         */
        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(CalculatorActivity.this, R.style.Theme_Dialog_noActionBar);
            View innerView = getLayoutInflater().inflate(R.layout.grid_dialog_color, null);
            TextView t = (TextView) innerView.findViewById(R.id.textView1);
            t.setText("Theme Color");
            GridView colorGrid = (GridView) innerView.findViewById(R.id.gvColorList);

            // The adapter receives the current themeColor along with the colour list.
            colorGrid.setAdapter(new ColorGridAdapter(CalculatorActivity.this, themeColors, themeColor));
            // Parallel to themeColors: the same position gives the darker status-bar shade, so
            // both arrays must keep the same length and order.
            final int darkColors[] = {0xFF00796B, 0xFFD32F22, 0xFF7B1FA2, 0xFF512DA8, 0xFF1976D2, 0xFF0097A7, 0xFF388E3C, 0xFFE64A19, 0xFF5D4037, 0xFF616161, 0xFF455A64, 0xFFFFA000, 0xFF1B1464, 0xFFC2185B, 0xFFF57C00, 0xFFFBC02D};
            colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    dialog.dismiss();
                    themeColor = themeColors[pos];
                    // darkColor is set before applyTheme because applyTheme reads this field for
                    // the status bar.
                    darkColor = darkColors[pos];
                    // Committed so onCreate restores the choice on the next launch.
                    prefsEditor.putInt("CalcColor", themeColor);
                    prefsEditor.putInt("CalcColorDark", darkColor);
                    prefsEditor.commit();
                    applyTheme(themeColor);

                }
            });
            dialog.setContentView(innerView);
            dialog.show();
        }
    }
}
