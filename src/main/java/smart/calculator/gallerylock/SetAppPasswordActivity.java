/*
 * Runs a numeric keypad screen that either creates a new app password or, when started with the
 * fromReset extra, first checks the old one and then replaces it. Digit buttons append to value,
 * mirror it into a disabled EditText and add up to six dots. The OK button checks the length and
 * then moves checkPassword through its stages: old password, new entry, confirmation. A confirmed
 * password is committed to default SharedPreferences under "password" before the activity
 * finishes, with either a toast or an RESULT_OK result that carries it. Key presses play a pooled
 * click sound, and OK can vibrate, according to stored flags.
 */
package smart.calculator.gallerylock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calculator.hide.photo.videolock.R;

public class SetAppPasswordActivity extends Activity {
    private EditText et;
    Vibrator v;
    /**
     * Digits typed so far. The keypad, delete and long-press handlers are the only writers, and
     * every change is copied into et.
     */
    String value = "";

    TextView titleText;

    SharedPreferences prefs;
    /**
     * Read once in onCreate, with "000" as the default when nothing is saved. Only the
     * old-password step compares against it.
     */
    String passwordValue;

    /**
     * The first entry of the new password, kept until a confirmation entry equals it.
     */
    String proposedValue;

    Animation shakeAnimation;

    /**
     * True while the old password is still required. It starts equal to fromReset and is cleared
     * after a correct old password.
     */
    boolean mode;

    LinearLayout dotsLayout;

    SharedPreferences.Editor editor;

    boolean soundFlag;
    boolean vibFlag;
    /**
     * Once set, it stays true for the rest of the activity's life, so a mismatch only retries the
     * confirmation against the same proposedValue.
     */
    boolean confirmMode;
    /**
     * Unlike mode, it never changes after onCreate. It chooses the finish behaviour in
     * checkPassword and the back behaviour in onBackPressed.
     */
    boolean fromReset;
    float volume;
    boolean soundLoaded;
    SoundPool sp;
    int soundID;

    View.OnClickListener ocl = new OnClick();
    View.OnClickListener ex = new ExitOnClick();
    View.OnClickListener del = new DelOnClick();
    View.OnClickListener ok = new OkOnClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both mode and fromReset come from the same extra; only mode is changed later.
        mode = getIntent().getBooleanExtra("fromReset", false);

        fromReset = getIntent().getBooleanExtra("fromReset", false);

        setContentView(R.layout.activity_set_pwd);

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        titleText = (TextView) findViewById(R.id.lock_textView1);

        if (mode) {
            titleText.setText(getString(R.string.enter_old_password));
        }

        // The length hint is hidden during the old-password step and shown again when a new
        // password is asked for.
        findViewById(R.id.tvNumLimit).setVisibility(mode ? View.GONE : View.VISIBLE);

        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // SoundPool.Builder exists only from API 21, so older devices use the deprecated
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPool();
        } else {
            createLegacySoundPool();
        }

        // The listener is registered before load, so the completion callback that sets soundLoaded
        // is in place when the sample finishes.
        sp.setOnLoadCompleteListener(new SoundLoadListener());
        soundID = sp.load(this, R.raw.click, 1);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is a fraction of the music stream's maximum, taken once here. For example, 7
        // of 15 gives about 0.47 for both channels in every later play call.
        volume = actualVolume / maxVolume;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        passwordValue = prefs.getString("password", "000");

        soundFlag = prefs.getBoolean("sound_flag_app", true);
        vibFlag = prefs.getBoolean("vib_flag_app", false);

        // This editor is kept for checkPassword, which writes the confirmed password through it.
        editor = prefs.edit();

        et = (EditText) findViewById(R.id.lock_editText1);
        // Disabled so the system keyboard cannot edit the field; its text changes only through
        // setText in the handlers.
        et.setEnabled(false);

        findViewById(R.id.rl0).setOnClickListener(ocl);
        findViewById(R.id.rl1).setOnClickListener(ocl);
        findViewById(R.id.rl2).setOnClickListener(ocl);
        findViewById(R.id.rl3).setOnClickListener(ocl);
        findViewById(R.id.rl4).setOnClickListener(ocl);
        findViewById(R.id.rl5).setOnClickListener(ocl);
        findViewById(R.id.rl6).setOnClickListener(ocl);
        findViewById(R.id.rl7).setOnClickListener(ocl);
        findViewById(R.id.rl8).setOnClickListener(ocl);
        findViewById(R.id.rl9).setOnClickListener(ocl);
        findViewById(R.id.rl0).setOnClickListener(ocl);
        findViewById(R.id.rlOk).setOnClickListener(ok);
        findViewById(R.id.rlExit).setOnClickListener(ex);
        findViewById(R.id.rlDelete).setOnClickListener(del);

        findViewById(R.id.rlDelete).setOnLongClickListener(new ClearOnLongClickListener());

        findViewById(R.id.rl0).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl1).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl2).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl3).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl4).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl5).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl6).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl7).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl8).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rl9).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rlOk).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rlExit).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));
        findViewById(R.id.rlDelete).setOnTouchListener(new ScaleTouchListener(getApplicationContext()));


        // The listener clears every dot when the shake ends, so the dots of a wrong entry stay
        // visible while the layout shakes.
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        shakeAnimation.setAnimationListener(new ShakeAnimationListener());


    }

    /**
     * The dots row is capped at six children. Typing eight digits shows six dots, even though the
     * value holds eight.
     */
    void addDot() {

        ImageView tv = new ImageView(getApplicationContext());

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        tv.setBackgroundResource(R.drawable.dot_presed);

        if (dotsLayout.getChildCount() < 6) {
            dotsLayout.addView(tv, lp);
        }

    }

    /**
     * Removes the newest dot, which is the last child of the row.
     */
    void removeDot() {

        ImageView tv = (ImageView) dotsLayout.getChildAt(dotsLayout.getChildCount() - 1);

        dotsLayout.removeView(tv);

    }

    class DelOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The regex ".$" drops the final character. On an empty value nothing matches, and
            // value stays "".
            value = value.replaceFirst(".$", "");
            et.setText(value);

            // Only six dots are drawn, so one goes only when fewer than six digits remain.
            if (value.length() < 6) removeDot();

        }

    }

    /**
     * A long press on delete wipes the digits, the field and all dots in one step.
     */
    class ClearOnLongClickListener implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {

            et.setText("");
            value = "";
            dotsLayout.removeAllViews();

            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * Only entries of 4 to 8 digits reach checkPassword. "123" gets the too-short toast,
     * "123456789" the too-long one, and "1234" passes. The keypad accepts more than eight digits;
     * this check rejects them.
     */
    class OkOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (et.getText().toString().length() < 4) {
                Toast.makeText(getApplicationContext(), getString(R.string.password_too_short), Toast.LENGTH_LONG).show();
            } else if (et.getText().toString().length() > 8) {
                Toast.makeText(getApplicationContext(), getString(R.string.password_too_long), Toast.LENGTH_LONG).show();
            } else {
                checkPassword();
            }
        }

    }

    class ExitOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Goes through onBackPressed so the exit button follows the same fromReset rule as the
            // system back key.
            onBackPressed();

        }

    }

    /**
     * Picks the stage from confirmMode first and mode second. With fromReset, a correct old
     * password clears mode, the next OK stores proposedValue and sets confirmMode, and a matching
     * third entry saves it. Without fromReset, the old-password step is skipped.
     */
    private void checkPassword() {

        String pass = et.getText().toString();

        if (vibFlag) {

            v.vibrate(20);

        }

        if (confirmMode) {

            if (pass.equals(proposedValue)) {

                editor.putString("password", pass);

                // commit writes synchronously, so the new password is on disk before the activity
                // finishes and the caller reads it back.
                editor.commit();

                if (fromReset) {

                    Toast.makeText(getApplicationContext(), getString(R.string.password_has_been_reset), Toast.LENGTH_LONG).show();

                    finish();

                } else {

                    // When not reached from a reset, the caller gets the new password in the
                    // "pass" extra with RESULT_OK.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("pass", pass);
                    setResult(RESULT_OK, returnIntent);

                    finish();

                }

            } else {

                // On a mismatch, proposedValue and confirmMode are kept. The dots clear when the
                // shake animation ends, not here.
                et.setText("");
                value = "";

                dotsLayout.startAnimation(shakeAnimation);

                if (vibFlag) v.vibrate(300);

                Toast.makeText(getApplicationContext(), getString(R.string.please_enter_correct), Toast.LENGTH_LONG).show();
            }

        } else if (!mode) {

            // The first new-password entry is stored and the screen switches to asking for the
            // same digits again.
            proposedValue = pass;

            et.setText("");
            value = "";

            titleText.setText(getString(R.string.repeat_password));

            TextView tvNumLimit = (TextView)findViewById(R.id.tvNumLimit);
            tvNumLimit.setText(getString(R.string.must_be_the_same));

            confirmMode = true;

            dotsLayout.removeAllViews();

        } else {

            if (pass.equals(passwordValue)) {

                // Clearing mode sends the next OK to the new-password branch.
                mode = false;

                et.setText("");
                value = "";

                titleText.setText(getString(R.string.enter_new_password));

                dotsLayout.removeAllViews();

                // Shows the length hint that onCreate hid during the old-password step.
                findViewById(R.id.tvNumLimit).setVisibility(View.VISIBLE);

            } else {

                et.setText("");
                value = "";

                dotsLayout.startAnimation(shakeAnimation);

                if (vibFlag) v.vibrate(300);

                Toast.makeText(getApplicationContext(), getString(R.string.incorrect_password), Toast.LENGTH_LONG).show();

            }

        }

    }

    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Only the ten digit buttons share this listener, and each case appends its own digit.
            switch (view.getId()) {

                case R.id.rl0:
                    value = value + "0";
                    et.setText(value);
                    break;

                case R.id.rl1:
                    value = value + "1";
                    et.setText(value);
                    break;

                case R.id.rl2:
                    value = value + "2";
                    et.setText(value);
                    break;

                case R.id.rl3:
                    value = value + "3";
                    et.setText(value);
                    break;

                case R.id.rl4:
                    value = value + "4";
                    et.setText(value);
                    break;

                case R.id.rl5:
                    value = value + "5";
                    et.setText(value);
                    break;

                case R.id.rl6:
                    value = value + "6";
                    et.setText(value);
                    break;

                case R.id.rl7:
                    value = value + "7";
                    et.setText(value);
                    break;

                case R.id.rl8:
                    value = value + "8";
                    et.setText(value);
                    break;

                case R.id.rl9:
                    value = value + "9";
                    et.setText(value);
                    break;
            }

            // Silent until the SoundPool reports the sample loaded, or when sound is turned off in
            // preferences.
            if (soundLoaded && soundFlag)
                sp.play(soundID, volume, volume, 1, 0, 1f);

            // Runs after the switch for every click, so each digit adds a dot until six are shown.
            addDot();

        }

    }

    class ShakeAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            dotsLayout.removeAllViews();

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }

    /**
     * Outside a reset, back opens the home screen in a new task instead of finishing. This
     * activity stays in place and sets no result.
     */
    @Override
    public void onBackPressed() {

        if (fromReset) {

            super.onBackPressed();

        } else {

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool() {
        // Up to six click sounds can overlap, tagged as game sonification audio.
        sp = new SoundPool.Builder()
                .setAudioAttributes(
                        new AudioAttributes.Builder().setUsage(
                                AudioAttributes.USAGE_GAME)
                                .setContentType(
                                        AudioAttributes.CONTENT_TYPE_SONIFICATION)

                                .build()).setMaxStreams(6).build();
    }

    protected void createLegacySoundPool() {
        // The old constructor takes at most ten streams on the music stream; sample-rate quality 0
        // is the default.
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId,
                                   int status) {

            // Set on the first load callback; play calls are skipped until then.
            soundLoaded = true;

        }
    }

    @Override
    protected void onDestroy() {

        // Releases the pool's native audio resources before the activity is torn down. The null
        // check covers a destroy that happens before the pool was created.
        if (sp != null) {
            sp.release();
        }

        super.onDestroy();
    }

}
