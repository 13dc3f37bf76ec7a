/*
 * Device-admin receiver that shows a short toast when the app's admin rights are turned on or off.
 * It also supplies the warning text the system shows when the user asks to remove those rights.
 */
package com.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class UninstallReceiver extends DeviceAdminReceiver {

    /**
     * The preferences file is named after DeviceAdminReceiver, not this class, and is private to
     * the app.
     */
    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                DeviceAdminReceiver.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * The admin callbacks run on the main thread, which is where Toast.show needs to be called.
     */
    void showToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "Calculator Uninstall Protection : ON");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "Calculator Uninstall Protection : OFF");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {

        // The system shows this text in its confirmation dialog before admin rights are removed.
        // Returning null would show no warning.
        return "OFF uninstall protection cause less secure Calculator App.";
    }
}
