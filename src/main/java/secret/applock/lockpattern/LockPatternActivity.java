/*
 * Collects a pattern from LockPatternView twice and keeps it only when both drawings match. The
 * activity is the view's listener, so each finger lift calls onPatternDetected. The first call
 * stores the drawing in firstPattern. A matching second call saves it under "pattern" and finishes
 * with RESULT_OK. A differing one clears firstPattern, so the next drawing counts as a first one
 * again.
 */
package secret.applock.lockpattern;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calculator.hide.photo.videolock.R;

/**
 * Sets the backup pattern of the lock screen: drawn twice, it is saved under "pattern" and the
 * screen returns RESULT_OK; a second drawing that differs starts over.
 */
public class LockPatternActivity extends Activity implements LockPatternView.OnPatternListener {

    public static final String ACTION_PATTERN = "secret.applock.lockpattern.ACTION_PATTERN";

    TextView messageText;
    /**
     * Null while waiting for a first drawing; otherwise holds the first drawing's cell string,
     * such as "048", until the second one arrives.
     */
    String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern);
        messageText = (TextView) findViewById(R.id.tvPatternMsg);
        ((LockPatternView) findViewById(R.id.patternView)).setOnPatternListener(this);
    }

    @Override
    public void onPatternDetected(String pattern) {
        if (firstPattern == null) {
            firstPattern = pattern;
            messageText.setText(R.string.draw_pattern_again);
        } else if (firstPattern.equals(pattern)) {
            // commit writes synchronously, so the pattern is stored before the result is set and
            // the screen finishes.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pattern", pattern).commit();
            setResult(RESULT_OK);
            finish();
        } else {
            firstPattern = null;
            messageText.setText(R.string.draw_pattern);
            Toast.makeText(this, getString(R.string.pattern_mismatch), Toast.LENGTH_LONG).show();
        }
    }
}
