/*
 * Toggles whether UninstallReceiver is an active device admin. When the admin is active, a button
 * tap removes it at once. Otherwise the tap opens the system screen that asks the user to grant
 * it, showing an explanation string. showState refreshes the labels after a removal and on every
 * resume, so returning from the system screen shows whatever the user chose there.
 */
package smart.calculator.gallerylock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.admin.UninstallReceiver;
import com.calculator.hide.photo.videolock.R;

/**
 * Makes the app a device admin through UninstallReceiver, so it cannot be uninstalled, or undoes
 * it.
 */
public class UninstallProtectionActivity extends AppCompatActivity {

    DevicePolicyManager policyManager;
    ComponentName admin;
    TextView statusText;
    Button protectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall_protection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // The admin component is this app's UninstallReceiver, which the platform must know as a
        // device admin receiver for the add request to succeed.
        admin = new ComponentName(this, UninstallReceiver.class);
        statusText = (TextView) findViewById(R.id.tvStatus);
        protectButton = (Button) findViewById(R.id.btnProtect);
        protectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyManager.isAdminActive(admin)) {
                    policyManager.removeActiveAdmin(admin);
                    showState();
                } else {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.uninstall_protection_explained));
                    // The outcome is not read here; onResume picks it up when the system screen
                    // closes.
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showState();
    }

    void showState() {
        // Reads the live state each time instead of caching it, so both labels match the device.
        boolean active = policyManager.isAdminActive(admin);
        statusText.setText(active ? R.string.uninstall_protection_on : R.string.uninstall_protection_off);
        protectButton.setText(active ? R.string.turn_off : R.string.turn_on);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
