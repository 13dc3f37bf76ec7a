/*
 * Begins a password reset as soon as the screen is created. If the saved registration email is
 * longer than three characters, AppLockHelper.sendPasswordReset receives that email and the stored
 * password ("000" when none is saved). Otherwise the user gets a toast and the activity finishes
 * immediately.
 */
package smart.calculator.gallerylock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.calculator.hide.photo.videolock.R;

import secret.applock.AppLockHelper;

public class ResetActivity extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate and never cleared here, so it can refer to an
     * activity that has already finished.
     */
    public static ResetActivity currentInstance;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        currentInstance = this;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A missing email falls back to "" (length 0), and any email of three characters or fewer
        // also takes the else branch.
        if (prefs.getString("regEmail", "").length() > 3) {

            AppLockHelper.sendPasswordReset(this, prefs.getString("regEmail", ""), prefs.getString("password", "000"));

        } else {

            Toast.makeText(getApplicationContext(), getString(R.string.sorry_you_did_not_save), Toast.LENGTH_LONG).show();
            finish();

        }
    }

}
