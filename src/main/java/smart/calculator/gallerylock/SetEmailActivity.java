/*
 * Edits the recovery address stored as "regEmail", starting the field with the saved value. Save
 * trims the text and rejects anything Patterns.EMAIL_ADDRESS does not match, with a toast. A valid
 * address is written, confirmed with a toast, and the screen closes. The up arrow appears only
 * when the intent carries "fromReset" as true.
 */
package smart.calculator.gallerylock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calculator.hide.photo.videolock.R;

/**
 * The recovery e-mail ("regEmail") to which a forgotten password is sent.
 */
public class SetEmailActivity extends AppCompatActivity {

    EditText emailField;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("fromReset", false));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        emailField = (EditText) findViewById(R.id.etEmail);
        // Empty when nothing has been saved yet.
        emailField.setText(prefs.getString("regEmail", ""));
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                    // The screen stays open with the text as typed, so it can be corrected.
                    return;
                }
                prefs.edit().putString("regEmail", email).commit();
                Toast.makeText(getApplicationContext(), getString(R.string.email_saved), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
