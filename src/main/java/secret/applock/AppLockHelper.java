/*
 * Static helpers that build dialogs and intents for other screens; none of them keep state. Each
 * takes the activity that shows the dialog or starts the next screen.
 */
package secret.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.widget.Toast;

import com.calculator.hide.photo.videolock.R;

import applist.ui.AppLockListFragment;
import smart.calculator.gallerylock.SetEmailActivity;

/**
 * Dialogs and hand-offs shared by the calculator, the vault and the app lock.
 */
public class AppLockHelper {

    /** Opens an e-mail composer that sends the password to the recovery address. */
    public static void sendPasswordReset(Activity activity, String email, String password) {
        // ACTION_SENDTO with a mailto URI limits handlers to mail apps and fills in the address;
        // the password goes into the body text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.password_mail_body, password));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.no_mail_app), Toast.LENGTH_LONG).show();
        }
        // The activity finishes whether or not a mail app was found.
        activity.finish();
    }

    /** Explains why usage access is needed; OK opens its system settings. */
    public static void requestUsageAccess(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.usage_access_title)
                .setMessage(R.string.usage_access_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK goes through AppLockListFragment's static instance, so that fragment
                        // must already exist; the activity passed in is used only to show the
                        // dialog.
                        AppLockListFragment.instance.openUsageAccessSettings();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static boolean isUsageAccessGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so default
        // or ignored modes read as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static void showInfoDialog(Activity activity, SharedPreferences.Editor editor) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.info_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** After a new password, the recovery e-mail is asked for. */
    public static void onPasswordSet(Activity activity) {
        activity.startActivity(new Intent(activity, SetEmailActivity.class));
    }

    /** Asks for a rating: rate opens the store page, never stops asking. */
    public static void promptRating(final Activity activity, final SharedPreferences prefs) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isRated is committed before the store page opens; "never" sets
                        // neverRate, and "later" writes no flag at all.
                        prefs.edit().putBoolean("isRated", true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("neverRate", true).commit();
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
