/*
 * Runs MyApplication's startup only after resetting static state that would otherwise carry over
 * between tests sharing one process. Library statics are reached by reflection, and the app's own
 * statics are assigned directly. super.onCreate comes last, so the app starts from the reset
 * values.
 */
package smart.calculator.gallerylock;

import android.support.v4.content.FileProvider;

import com.bumptech.glide.request.target.ViewTarget;

import com.premium.PremiumChecker;

import java.lang.reflect.Field;
import java.util.Map;

import secret.applock.AppLockUtils;
import secret.applock.MyAppLockService;

/**
 * MyApplication as the tests run it: Robolectric creates an application per test in one process,
 * so what lives for the whole process is cleared first: Glide's tag id, which MyApplication sets
 * once per process, the file provider's cached folders, and the app's shared paths, live screens
 * and lock state.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            // Both Glide fields are static, so set(null, ...) writes them on the class: tagId goes
            // back to null and isTagUsedAtLeastOnce to false.
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
            // sCache is static, so emptying it drops path roots cached while an earlier test's
            // application was running.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at startup instead of leaving stale state
            // behind.
            throw new IllegalStateException(e);
        }
        GalleryUtils.vaultPath = null;
        GalleryUtils.screenWidth = 0;
        MainActivity.instance = null;
        AlbumViewerActivity.instance = null;
        SettingActivity.instance = null;
        MyAppLockService.lockedPackages = null;
        MyAppLockService.letThrough.clear();
        AppLockUtils.nightModeEnabled = false;
        PremiumChecker.setPaidForTest(false);
        super.onCreate();
    }
}
