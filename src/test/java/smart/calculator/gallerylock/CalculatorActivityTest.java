package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.calculator.hide.photo.videolock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    @Before
    public void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "1234").commit();
    }

    @Test
    public void addsTwoNumbers() {
        ActivityController<CalculatorActivity> controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
        CalculatorActivity activity = controller.get();
        activity.findViewById(R.id.char7).performClick();
        activity.findViewById(R.id.plus_btn).performClick();
        activity.findViewById(R.id.char5).performClick();
        activity.findViewById(R.id.equal_btn).performClick();
        assertEquals("12", ((EditText) activity.findViewById(R.id.ans_edittext)).getText().toString());
    }
}
