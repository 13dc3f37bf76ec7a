/*
 * Sets up process-wide state once at startup: a static handle to this application, the view tag id
 * Glide uses, and the ad manager.
 */
package smart.calculator.gallerylock;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.calculator.hide.photo.videolock.R;

public class MyApplication extends MultiDexApplication {

    private static MyApplication instance;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Glide keeps its request under this id, which leaves each view's plain setTag slot free
        // for other code.
        ViewTarget.setTagId(R.id.glide_tag);

        AdManager.getInstance().initialize(this);

    }

    /**
     * Returns null until onCreate has run for the process.
     */
    public static MyApplication getInstance() {
        return instance;
    }
}
