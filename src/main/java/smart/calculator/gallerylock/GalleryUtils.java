/*
 * Holds static paths and the screen size, which the vault screens assign and read process-wide. It
 * also holds helpers that need only a Context: syncing the media store after a file moves, showing
 * toasts from any thread, launching another app, and checking whether this app's accessibility
 * service is switched on. The static fields are null or 0 until some screen assigns them.
 */
package smart.calculator.gallerylock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import secret.applock.AppLockAccessibilityService;

/**
 * Shared vault paths, screen size and small helpers of the vault screens.
 */
public class GalleryUtils {

    /** Vault root: filesDir/lockerVault, holding Images1769 and Videos1769. */
    public static String vaultPath, vaultDirectory;
    /** External folder named after the app, where restored files go by default. */
    public static String appStoragePath, externalFolderPath;
    /** Folders chosen for a restore in the album screen and in the picture viewer. */
    public static String lockRoot, restorePath;
    /**
     * Zero until some screen assigns them.
     */
    public static int screenWidth, screenHeight;

    /**
     * Tells the media store that a file came or went: a file that exists is scanned in, and the
     * row of one that is gone is removed, so the device gallery follows the vault.
     */
    public static void scanMedia(Context context, File file, String mime) {
        try {
            // The existence check chooses the direction. A file that was just written is added,
            // and a file that was just moved away has its stale row deleted.
            if (file.exists()) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                        new String[]{mime}, null);
            } else {
                // Any mime type not starting with "video" is treated as an image, so "image/png"
                // and "audio/mpeg" both go to the image table.
                Uri table = mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Rows are matched by the stored absolute path in the DATA column.
                context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + " = ?",
                        new String[]{file.getAbsolutePath()});
            }
        } catch (Exception e) {
            // Failures are only printed, so a caller cannot tell whether the media store was
            // updated.
            e.printStackTrace();
        }
    }

    /** Safe from any thread: the toast is posted to the main thread. */
    public static void showToast(final Context context, final String message) {
        // A Handler on the main looper lets worker threads show toasts, which must be shown from a
        // looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Starts the package's launch activity; nothing happens when it has none. */
    public static void launchApp(Context context, PackageManager packageManager, String packageName) {
        if (packageName == null) return;
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A null or empty setting means no accessibility service is enabled.
        if (TextUtils.isEmpty(enabled)) return false;
        ComponentName service = new ComponentName(context, AppLockAccessibilityService.class);
        // The setting is a colon-separated list of flattened component names. Unflattening each
        // one and comparing ComponentName objects matches both the full class form and the short
        // ".Class" form.
        for (String name : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }
}
