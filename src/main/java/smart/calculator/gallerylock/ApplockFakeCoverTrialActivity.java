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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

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
  public int faceDownSensorListItemSelectedPosition;
  String urlName;
  boolean faceDownHandled;
  int swipeThreshold;
  int touchUpX;
  int touchDownX;

  private SensorEventListener sensorListener = new ShakeListener();

  public View onCreateView(View paramView, String paramString, Context paramContext, AttributeSet paramAttributeSet) {
    return super.onCreateView(paramView, paramString, paramContext, paramAttributeSet);
  }

  public View onCreateView(String paramString, Context paramContext, AttributeSet paramAttributeSet) {
    return super.onCreateView(paramString, paramContext, paramAttributeSet);
  }

  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(R.layout.applock_fake_cover_trial);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
    telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
    imageView = ((ImageView) findViewById(R.id.imageView1));
    final Animation local1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left_to_right);
    findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(local1);
      }
    });
    final Button button = (Button) findViewById(R.id.button1);
    button.post(new Runnable() {
      public void run() {
        // Posting defers this until the button has been laid out and has a real width. For
        // example, a 400 px button needs a 180 px swipe.
        swipeThreshold = (button.getWidth() * 45 / 100);
      }
    });
    button.setOnClickListener(new HintClickListener());
    button.setOnTouchListener(new SwipeTouchListener());
    try {
      if (preferences.getBoolean("faceDown", false)) {
        faceDownSensorListItemSelectedPosition = preferences.getInt("selectedPos", 0);
        sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
        // With no accelerometer, get(0) throws and the catch leaves face-down detection
        // unregistered.
        accelerometer = ((Sensor) sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0));
        sensorManager.registerListener(sensorListener, accelerometer, 3);
      }
      return;
    } catch (Exception localException) {
    }
  }

  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    if (paramMenuItem.getItemId() == 16908332) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  protected void onPause() {
    overridePendingTransition(0, R.anim.exit);
    super.onPause();
  }

  protected void onStop() {
    try {
      // The listener is only registered when face-down was enabled at creation, and it is
      // registered again in onResume.
      if (sensorManager != null) {
        sensorManager.unregisterListener(sensorListener);
      }
    } catch (Exception localException1) {
    }
    if (telephonyManager != null) {
      // The check runs one second after the stop, on the timer's own thread.
      new Timer().schedule(new CloseAppTask(), 1000L);
    }
    super.onStop();
  }

  protected void onResume() {
    try {
      if (sensorManager != null) {
        sensorManager.registerListener(sensorListener, accelerometer, 3);
      }
    } catch (Exception localException1) {
    }
    super.onResume();
  }

  class HintClickListener implements View.OnClickListener {
    HintClickListener() {}

    public void onClick(View paramView) {
      Toast.makeText(getApplicationContext(), getString(R.string.swipe_from_left_button), 0).show();
    }
  }

  class SwipeTouchListener implements View.OnTouchListener {
    SwipeTouchListener() {}

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
      switch (paramMotionEvent.getAction()) {
        default:
          return false;
        case 0:
          touchDownX = ((int) paramMotionEvent.getX());
          // A threshold under 50 means the width was not measured yet, or the button is narrower
          // than about 111 px. In either case a fixed 200 px is used.
          if (swipeThreshold < 50) {
            swipeThreshold = 200;
          }
          break;
        case 1:
          touchUpX = ((int) paramMotionEvent.getX());
          if (touchUpX - touchDownX >= swipeThreshold) {
            // The result is set before finishing so the caller receives it.
            setResult(-1);
            finish();
          }
          break;
      }
      // Returning false lets the button keep handling the event, so a short tap still reaches the
      // hint click listener.
      return false;
    }
  }

  // Closes the open screens after leaving; relaunches the calculator when this app is still on top
  class CloseAppTask extends TimerTask {
    CloseAppTask() {}

    public void run() {
      try {
        if ((!AppLockUtils.isInCall(telephonyManager)) && (AppLockUtils.getForegroundPackage(getApplicationContext())
                .equals(getPackageName()))) {
          // If this app is on top with the screen on, nothing closes. Once the screen is off,
          // every screen is closed and the calculator is started.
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
            Intent localIntent = new Intent(getApplicationContext(), CalculatorActivity.class);
            localIntent.addFlags(67108864);
            startActivity(localIntent);
          }
        } else {
          // During a call, or when another app is in front, the screens close without relaunching
          // the calculator.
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
      } catch (Exception localException) {
        ThrowableExtension.printStackTrace(localException);
      }
    }
  }

  private class ShakeListener implements SensorEventListener {
    private ShakeListener() {}

    public void onAccuracyChanged(Sensor paramSensor, int paramInt) {
    }

    public void onSensorChanged(SensorEvent paramSensorEvent) {
      try {
        // z-axis between -10 and -9 means the device lies face down
        float f1 = paramSensorEvent.values[2];
        // Only a z value strictly between -10 and -9 gets past this check. For example, -9.5
        // triggers the action, while -9.0 or -10.0 returns early.
        if (((f1 > 9.0F) && (f1 < 10.0F)) || (f1 <= -10.0F) || (f1 >= -9.0F)) {
          return;
        }
        // Nothing in this class resets the flag, so the face-down action runs at most once per
        // activity instance. It is set before the action runs, so a failing launch is not retried
        // either.
        if (!faceDownHandled) {
          faceDownHandled = true;
          if (faceDownSensorListItemSelectedPosition == 1) {
            GalleryUtils.launchApp(getApplicationContext(), getPackageManager(), preferences.getString("Package_Name", null));
          }
          if (faceDownSensorListItemSelectedPosition == 2) {
            // If "URL_Name" was never saved, parsing fails. The catch below then swallows the
            // failure, so nothing opens.
            urlName = preferences.getString("URL_Name", null);
            Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(urlName));
            startActivity(localIntent);
          }
          // The "selectedPos" preference defaults to 0, so with no saved choice, turning the
          // device face down goes to the home screen.
          if (faceDownSensorListItemSelectedPosition == 0) {
            Intent localIntent = new Intent("android.intent.action.MAIN");
            localIntent.addCategory("android.intent.category.HOME");
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
          }
        }
      } catch (Exception localException1) {
      }
    }
  }
}
