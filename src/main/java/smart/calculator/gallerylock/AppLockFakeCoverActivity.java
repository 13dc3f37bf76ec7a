/*
 * Keeps the "fakeCover" flag in default preferences behind a switch. The switch is loaded from the
 * saved value, and every change is written back at once. Tapping the surrounding row flips the
 * switch, which fires the same save. The try button opens ApplockFakeCoverTrialActivity so the
 * cover can be seen without locking anything.
 */
package smart.calculator.gallerylock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.calculator.hide.photo.videolock.R;

/**
 * The fake cover setting ("fakeCover"): when on, the lock screen first shows a fake crash that
 * only a swipe dismisses. The try button shows it.
 */
public class AppLockFakeCoverActivity extends AppCompatActivity {

    /**
     * Set on create and never cleared here; it refers to the latest instance.
     */
    public static AppLockFakeCoverActivity instance;
    SwitchCompat coverSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_cover);
        instance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        coverSwitch = (SwitchCompat) findViewById(R.id.fake_cover_btn);
        // The switch is set before the listener is attached, so loading the saved value does not
        // write it back.
        coverSwitch.setChecked(prefs.getBoolean("fakeCover", false));
        coverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("fakeCover", isChecked).commit();
            }
        });
        findViewById(R.id.rlFakeCover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the switch from code still fires the change listener, so the row needs
                // no save of its own.
                coverSwitch.setChecked(!coverSwitch.isChecked());
            }
        });
        findViewById(R.id.btnTry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ApplockFakeCoverTrialActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
