/*
 * Small helpers the tests share: the current Robolectric application and its default preferences,
 * running queued main-looper work, and answering a permission request. answerPermissions finds the
 * request the activity started, grants the permissions to the application when asked to, and hands
 * the activity a result like the system dialog's. It then runs the looper, so the activity reacts
 * before the caller checks anything.
 */
package smart.calculator.gallerylock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Shared steps of the tests: preferences, the main looper, and answering a permission request. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's pending permission request as the user would: all granted, or all denied. */
    public static String[] answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Reading the next started-for-result activity takes it off the shadow's queue; null comes
        // back when there is none or it is not a permission request.
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) return null;
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // On denial nothing is granted, so permission checks keep reporting the permissions as
        // denied.
        if (grant) shadowOf(app()).grantPermissions(asked);
        int[] results = new int[asked.length];
        // One result per asked name, in the same order; for example, two names granted give two
        // PERMISSION_GRANTED entries.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
        return asked;
    }
}
