/*
 * Runs a trial of the fake cover screen: one button slides an image in, and a second button is
 * passed only by a rightward swipe, which finishes with RESULT_OK. When the "faceDown" preference
 * is on, an accelerometer listener waits for the device to lie face down. It then does one of
 * three things, chosen by "selectedPos": go home, launch a stored package, or open a stored URL.
 * The listener is registered in onCreate and onResume and removed in onStop, where a one-second
 * timer then decides whether to close this and the other open screens.
 */
package smart.calculator.gallerylock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calculator.hide.photo.videolock.R;

import java.util.Timer;
import java.util.TimerTask;

import secret.applock.AppLockUtils;

public class ApplockFakeCoverTrialActivity
        extends AppCompatActivity {

  SharedPreferences preferences;
  ImageView imageView;
  TelephonyManager telephonyManager;
  PowerManager powerManager;

  SensorManager sensorManager;
  Sensor accelerometer;
  /**
   * Read from "selectedPos": 0 shows the home screen, 1 launches the "Package_Name" app and 2
   * opens "URL_Name"; any other value does nothing.
   */
  public int faceDownSensorListItemSelectedPosition;
  String urlName;
  /**
   * Set on the first face-down reading and never cleared in this class, so the chosen action runs
   * at most once per activity instance.
   */
  boolean faceDownHandled;
  /**
   * Minimum rightward travel in pixels for the swipe; it stays zero until the post in onCreate
   * runs.
   */
  int swipeThreshold;
  int touchUpX;
  int touchDownX;

  private SensorEventListener sensorListener = new ShakeListener();

  public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
    return super.onCreateView(parent, name, context, attrs);
  }

  public View onCreateView(String name, Context context, AttributeSet attrs) {
    return super.onCreateView(name, context, attrs);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.applock_fake_cover_trial);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    imageView = (ImageView) findViewById(R.id.imageView1);
    final Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left_to_right);
    findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(slideIn);
      }
    });
    final Button button = (Button) findViewById(R.id.button1);
    // Posting defers the read until after layout, when the button has a width; for example, a
    // width of 400 gives 400*45/100 = 180 pixels.
    button.post(new Runnable() {
      public void run() {
        swipeThreshold = button.getWidth() * 45 / 100;
      }
    });
    button.setOnClickListener(new HintClickListener());
    button.setOnTouchListener(new SwipeTouchListener());
    // If getSensorList finds no accelerometer, get(0) throws; the catch swallows that and the
    // screen works without the face-down action.
    try {
      if (preferences.getBoolean("faceDown", false)) {
        faceDownSensorListItemSelectedPosition = preferences.getInt("selectedPos", 0);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
      }
      return;
    } catch (Exception e) {
    }
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  protected void onPause() {
    // Plays R.anim.exit as the exit transition, with no enter animation.
    overridePendingTransition(0, R.anim.exit);
    super.onPause();
  }

  protected void onStop() {
    try {
      // Non-null only when the face-down option was on in onCreate.
      if (sensorManager != null) {
        sensorManager.unregisterListener(sensorListener);
      }
    } catch (Exception e) {
    }
    if (telephonyManager != null) {
      // Runs CloseAppTask about one second later on a Timer thread, so its foreground and screen
      // checks see the state after leaving.
      new Timer().schedule(new CloseAppTask(), 1000L);
    }
    super.onStop();
  }

  protected void onResume() {
    try {
      // Restores the listener removed in onStop; skipped when face-down is off.
      if (sensorManager != null) {
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
      }
    } catch (Exception e) {
    }
    super.onResume();
  }

  class HintClickListener implements View.OnClickListener {
    HintClickListener() {}

    public void onClick(View view) {
      Toast.makeText(getApplicationContext(), getString(R.string.swipe_from_left_button), Toast.LENGTH_SHORT).show();
    }
  }

  class SwipeTouchListener implements View.OnTouchListener {
    SwipeTouchListener() {}

    public boolean onTouch(View view, MotionEvent event) {
      switch (event.getAction()) {
        default:
          return false;
        case MotionEvent.ACTION_DOWN:
          touchDownX = (int) event.getX();
          // Falls back to 200 pixels when the post has not run yet or the button is narrow; for
          // example, a width of 100 gives 45, which becomes 200.
          if (swipeThreshold < 50) {
            swipeThreshold = 200;
          }
          break;
        case MotionEvent.ACTION_UP:
          touchUpX = (int) event.getX();
          // Only rightward horizontal travel counts. For example, with a threshold of 180, down at
          // 20 and up at 210 finishes, while a leftward swipe gives a negative difference and does
          // not.
          if (touchUpX - touchDownX >= swipeThreshold) {
            setResult(RESULT_OK);
            finish();
          }
          break;
      }
      // Returning false lets the button handle the gesture too, so a plain tap still reaches
      // HintClickListener and shows the hint.
      return false;
    }
  }

  // Closes the open screens after leaving; relaunches the calculator when this app is still on top
  class CloseAppTask extends TimerTask {
    CloseAppTask() {}

    public void run() {
      try {
        if (!AppLockUtils.isInCall(telephonyManager) && AppLockUtils.getForegroundPackage(getApplicationContext())
                .equals(getPackageName())) {
          // Screen off while this app is in front and no call is active: close the screens and
          // start CalculatorActivity, where CLEAR_TOP drops any activities above an existing
          // instance of it.
          if (!AppLockUtils.isScreenOn(powerManager)) {
            if (AppLockFakeCoverActivity.instance != null) {
              AppLockFakeCoverActivity.instance.finish();
            }
            if (SettingActivity.instance != null) {
              SettingActivity.instance.finish();
            }
            if (MainActivity.instance != null) {
              MainActivity.instance.finish();
            }
            finish();
            Intent intent = new Intent(getApplicationContext(), CalculatorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
          }
        } else {
          // Reached when a call is active or another package is in front: close the open screens
          // without starting anything.
          if (AppLockFakeCoverActivity.instance != null) {
            AppLockFakeCoverActivity.instance.finish();
          }
          if (SettingActivity.instance != null) {
            SettingActivity.instance.finish();
          }
          if (MainActivity.instance != null) {
            MainActivity.instance.finish();
          }
          finish();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private class ShakeListener implements SensorEventListener {
    private ShakeListener() {}

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
      try {
        // z-axis between -10 and -9 means the device lies face down
        float z = event.values[2];
        // Returns unless z is strictly between -10 and -9. For example, z = -9.5 goes on, while
        // -9.0, -10.0 and any positive reading return.
        if ((z > 9.0F && z < 10.0F) || z <= -10.0F || z >= -9.0F) {
          return;
        }
        if (!faceDownHandled) {
          faceDownHandled = true;
          if (faceDownSensorListItemSelectedPosition == 1) {
            GalleryUtils.launchApp(getApplicationContext(), getPackageManager(), preferences.getString("Package_Name", null));
          }
          if (faceDownSensorListItemSelectedPosition == 2) {
            urlName = preferences.getString("URL_Name", null);
            // Opens the stored URL in whichever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlName));
            startActivity(intent);
          }
          if (faceDownSensorListItemSelectedPosition == 0) {
            // Sending the home category with NEW_TASK brings up the launcher and leaves this
            // screen behind.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          }
        }
      } catch (Exception e) {
      }
    }
  }
}
