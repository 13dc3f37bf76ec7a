/*
 * Starts the app the way a launcher does under Robolectric, grants any permissions it asks for,
 * prints which screen and dialog ended up showing, and saves a picture of it. The launch intent
 * comes from the package manager, so whichever activity the manifest marks as launcher is the one
 * built. The main looper is idled after setup, and again inside the permission answer, so posted
 * work runs before the screen is inspected and drawn.
 */
package smart.calculator.gallerylock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start (see README): Robolectric creates the application the manifest names, then the
 * launcher activity is started as the launcher starts it. The permissions it asks for are granted
 * as a user grants them, through the request itself. The screen that shows is printed and saved to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is known only by its class name, so the class is loaded and narrowed to
        // Activity before buildActivity can use it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the window has a decor
        // view to draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Null means no permission request was started, and then nothing is printed.
        String[] asked = TestSupport.answerPermissions(activity, true);
        if (asked != null) System.out.println("Permissions asked for, granted by the user: " + Arrays.toString(asked));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so isShowing is checked
        // as well.
        boolean dialogShowing = dialog != null && dialog.isShowing();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen showing: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : "")
                + (dialogShowing ? ", with a dialog on top" : ""));

        View screen = activity.getWindow().getDecorView();
        // Before layout the decor view can measure 0 by 0, and createBitmap rejects a zero size,
        // so each side is at least 1 pixel.
        Bitmap shot = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        if (dialogShowing) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog has its own window, so it is drawn separately and centred on the activity
            // shot; for example, a 1080 by 1920 shot and a 900 by 600 dialog shift it by 90 and
            // 660.
            canvas.translate((shot.getWidth() - dialogView.getWidth()) / 2f, (shot.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream constructor throws.
        File out = new File("target/start.png");
        FileOutputStream stream = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
