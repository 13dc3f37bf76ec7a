/*
 * Shows a list of hidden pictures full screen in a swipeable pager, and lets the user step through
 * them, run a timed slideshow, rotate, share, delete or move a picture back out of the vault. The
 * static imageList must be filled by the caller before launch. It feeds the pager, the buttons and
 * the background tasks, and currentPosition, kept in step by page scrolls, picks the entry each
 * action works on. Delete and unhide run as background tasks that change the file, make
 * AlbumViewerActivity.instance drop the same index, shrink imageList and close the screen. Leaving
 * the screen schedules a check that may close the vault activities, and an optional accelerometer
 * listener reacts when the phone is turned face down.
 */
package smart.calculator.gallerylock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnorex.processes.ClearCacheService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calculator.hide.photo.videolock.R;
import com.customphotoview.RotateBitmapTransformation;
import com.customphotoview.TrickyViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import media.adapter.FolderChooserAdapter;
import media.adapter.ImageItem;
import secret.applock.AppLockUtils;
import data.store.AppDataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ImageViewerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	
	/**
	 * Set in onCreate so other screens can reach the live viewer. toggleControls and the pager
	 * adapter also use it as their context.
	 */
	public static ImageViewerActivity instance;
	/**
	 * Shared with the caller, which assigns it before starting this activity. onCreate reads its
	 * size without a null check, and the delete and unhide tasks remove entries from it.
	 */
	public static ArrayList<ImageItem> imageList;
	
	/**
	 * currentPosition is the index in imageList of the picture being acted on. imageCount is the
	 * list size taken once in onCreate. shuffleDelay is added to the slideshow period and is 2000
	 * ms while shuffle is on, otherwise 0.
	 */
	int currentPosition, imageCount, shuffleDelay = 0;
	int slideInterval, screenWidth, screenHeight;
    String urlName, currentPath;
    
	RelativeLayout topBar, bottomBar;
	
	TextView nameView;
	boolean shuffleEnabled;
	
	private InterstitialAd interstitialAd;
	
	SharedPreferences prefs;
	
	Random random;
	/**
	 * Both are replaced on each Play press. A cancelled java.util.Timer cannot schedule again, so
	 * the timer is rebuilt rather than reused.
	 */
	TimerTask slideshowTask;
	Timer slideshowTimer = new Timer();
	
	ImagePagerAdapter pagerAdapter;
	TrickyViewPager viewPager;
	
	ImageButton playButton, pauseButton;
	FrameLayout shuffleLayout;
	
	ViewPager.PageTransformer pageTransformer = new DepthPageTransformer();
	
	SensorManager sensorManager;
	PowerManager powerManager;
	Sensor sensor;
	CheckBox shuffleCheckBox;
	
	/**
	 * Chosen from preferences when face-down mode is on: 0 opens the home screen, 1 launches a
	 * stored package and 2 opens a stored URL.
	 */
	public int faceDownAction;
	
	private final static String LOCKED_KEY = "isLocked";
	
	private SensorEventListener sensorListener = new FaceDownSensorListener();
    
    /**
     * Read from preferences in onCreate. When it is above 6, a loaded interstitial is shown as the
     * screen is destroyed.
     */
    int rateCount;

	/**
	 * Set in onCreate, so onStop always schedules the security check once the activity has been
	 * created.
	 */
	TelephonyManager telephonyManager;
	
	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onResume() {

		// A new interstitial is built and loaded on every resume, so the one shown after delete,
		// unhide or destroy is the latest request.
		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_full_id));

		AdRequest.Builder builder = new AdRequest.Builder();
		interstitialAd.loadAd(builder.build());
		try {
			// The sensor fields exist only when face-down mode was enabled at creation, so
			// registration is skipped otherwise. This pairs with the unregister in onStop.
			if (sensorManager != null)
				sensorManager.registerListener(sensorListener, sensor,	SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e1) {}
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
	
		try {
			// The listener is dropped while the screen is hidden, so turning the phone over in the
			// background does nothing.
			if (sensorManager != null)
				sensorManager.unregisterListener(sensorListener);
		} catch (Exception e1) {}
		
		// The check runs on a timer thread one second after stopping, which leaves time for
		// another screen of the app to come to the front before the foreground package is tested.
		if (telephonyManager != null)
				new Timer().schedule(new SecurityCheckTask(), 1000);

		super.onStop();
	}
	
	
	@Override
	protected void onPause() {
		// Replaces the default leaving animation with R.anim.exit on every pause.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The folder the pictures are hidden in. moveToDestination swaps this prefix for the
		// chosen restore folder.
		currentPath = getIntent().getStringExtra("currentPath");

		setContentView(R.layout.activity_image_viewer);


		instance = this;
		random = new Random();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The stored interval is in seconds, as the Settings labels name it. The default 2 gives
		// 2000 ms and 4 gives 4000 ms.
		slideInterval = prefs.getInt("interval", 2) * 1000;
		rateCount = prefs.getInt("rateCount", 0);
		
		AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));

		shuffleLayout = (FrameLayout) findViewById(R.id.flShuffle);
		shuffleLayout.setOnClickListener(this);
		
		shuffleCheckBox = (CheckBox) findViewById(R.id.btnShuffle);
		shuffleCheckBox.setOnCheckedChangeListener(new ShuffleCheckListener());
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnPrevious).setOnClickListener(this);
		findViewById(R.id.btnExport).setOnClickListener(this);
		findViewById(R.id.btnDelete).setOnClickListener(this);
		findViewById(R.id.flRLeft).setOnClickListener(this);
		findViewById(R.id.flRRight).setOnClickListener(this);
		findViewById(R.id.flShare).setOnClickListener(this);
		

		playButton = (ImageButton) findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.btnPause);
		pauseButton.setOnClickListener(this);

		// imageCount is fixed here, while getCount reads the live list size. The wrap-around and
		// shuffle logic uses this snapshot.
		imageCount = imageList.size();

		viewPager = (TrickyViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setPageTransformer(true, pageTransformer);
		pagerAdapter = new ImagePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		
		if (savedInstanceState != null) {
			// Restores the pager's locked flag when the activity is recreated. It stays false on a
			// fresh start.
			viewPager.setLocked(savedInstanceState.getBoolean(LOCKED_KEY, false));
		}
		
		// The page to open comes from the intent. The default 0 shows the first picture.
		currentPosition = getIntent().getIntExtra("position", 0);
		viewPager.setCurrentItem(currentPosition);
		nameView = (TextView) findViewById(R.id.tv_imagename);
		topBar = (RelativeLayout) findViewById(R.id.rlTop);
		bottomBar = (RelativeLayout) findViewById(R.id.rlBottom);
		
		try {
			// Names longer than 15 characters are cut and marked. For example,
			// holiday_beach_photo.jpg (23 chars) shows as holiday_beach_p.. . A bad position just
			// clears the label.
			String tmpDisplayImageName = new File(imageList.get(currentPosition).path).getName();
			if (tmpDisplayImageName.length() > 15)
				tmpDisplayImageName = tmpDisplayImageName.substring(0, 15) + "..";

			nameView.setText(tmpDisplayImageName);
		} catch (Exception e) {
			nameView.setText("");
		}
		
		// One rotation per picture, all 0, with one extra entry (size + 1). Index n holds the
		// accumulated degrees for imageList entry n, and the adapter applies it whenever a page is
		// rebuilt.
		rotations = new ArrayList<Float>();
		for (int i = 0; i <= imageList.size(); i++) 
			rotations.add(0f);
	
		// A caller can ask for the slideshow to start at once. It goes through the same Play click
		// path.
		if (getIntent().getBooleanExtra("play", false))
			onClick(playButton);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
			hideSystemUi();
		
        try {
        	// Face-down mode is only set up when the preference is on. The first accelerometer is
        	// used, and any failure, such as having none, leaves the sensor fields null.
        	if (prefs.getBoolean("faceDown", false)) {
				faceDownAction = prefs.getInt("selectedPos", 0);
				
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		
		// During a swipe this is the left page of the pair in view, so currentPosition can point
		// at the outgoing picture until the scroll settles.
		currentPosition = position;
		
		try {
			String tmpDisplayImageName = new File(imageList.get(currentPosition).path).getName();
			if (tmpDisplayImageName.length() > 15)
				tmpDisplayImageName = tmpDisplayImageName.substring(0, 15) + "..";

			nameView.setText(tmpDisplayImageName);
		} catch (Exception e) {
			nameView.setText("");
		}
	}
	
	/**
	 * Finds the largest power-of-two sample size that keeps both halved sides above the requested
	 * size. For example, a 4000x3000 source with a 1000x750 request gives halves 2000 and 1500. At
	 * 1 both exceed the request, so the size doubles to 2. At 2, 1500/2 = 750 is not above 750, so
	 * the loop stops and returns 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        if (height > reqHeight || width > reqWidth) {
            
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) 
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.btnBack:	
			onBackPressed();
			break;
		case R.id.btnPrevious:
			// Shuffle picks any index at random, which can be the same picture again. Otherwise
			// the index steps back and wraps, so with 5 pictures, Previous from 0 goes to 4.
			if (shuffleEnabled)
				currentPosition = random.nextInt(imageCount);
			else {
				if (currentPosition > 0)
					currentPosition--;
				else
					currentPosition = imageCount - 1;
			}
			
			viewPager.setCurrentItem(currentPosition);
			break;
		case R.id.btnNext:
			if (shuffleEnabled)
				currentPosition = random.nextInt(imageCount);
			else {
				// Next wraps the same way. With 5 pictures, Next from 4 goes back to 0. Unlike
				// Previous, this page change is animated.
				if (currentPosition < imageCount - 1)
					currentPosition++;
				else
					currentPosition = 0;
			}
			
			viewPager.setCurrentItem(currentPosition, true);
			break;
		case R.id.btnExport:
			// The pause button is visible only while a slideshow runs, so its visibility tells
			// whether the timer must be stopped before the dialog opens.
			if (pauseButton.getVisibility() == View.VISIBLE) {
				slideshowTask.cancel();
				slideshowTimer.cancel();
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
			
			// Reuses the delete dialog layout with new texts. Its confirm row opens the restore
			// folder chooser.
			final Dialog exportDialog = new Dialog(ImageViewerActivity.this, R.style.CustomDialogTheme);
			View dialogView = getLayoutInflater().inflate(R.layout.delete_dialog, null);
			exportDialog.setContentView(dialogView);

			((TextView) dialogView.findViewById(R.id.textView1)).setText("Unlock");
			((TextView) dialogView.findViewById(R.id.tv_dialogText)).setText("Unlock this picture back to gallery?");
			
			dialogView.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	
					showRestoreDialog();
					exportDialog.dismiss();
				}
			});
			
			dialogView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					exportDialog.dismiss();

					// Dismissing the dialog can bring the system bars back, so immersive mode is
					// set again.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
						hideSystemUi();
				}
			});
			
			exportDialog.show();
			break;
		case R.id.btnDelete:
			if (pauseButton.getVisibility() == View.VISIBLE) {
				slideshowTask.cancel();
				slideshowTimer.cancel();
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
			
			final Dialog dialog = new Dialog(ImageViewerActivity.this, R.style.CustomDialogTheme);
			View dialogView2 = getLayoutInflater().inflate(R.layout.delete_dialog, null);
			dialog.setContentView(dialogView2);

			dialogView2.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	
					// The task gets the item object, not the index, so imageList.remove(image) in
					// onPostExecute removes this exact entry.
					new DeleteImageTask(imageList.get(currentPosition)).execute();
					dialog.dismiss();
				}
			});
			
			dialogView2.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					dialog.dismiss();
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
						hideSystemUi();
				}
			});
			dialog.show();
			break;
		case R.id.btnPlay:
			// Controls are hidden when playing starts, so the pictures use the full screen.
			if (topBar.getVisibility() == View.VISIBLE) 
		            toggleControls();
			
			viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
			slideshowTimer = new Timer();
			slideshowTask = new SlideshowTask();
			// The first tick comes after slideInterval, and later ticks every slideInterval +
			// shuffleDelay. With the 2 s default and shuffle on, ticks come at 2 s, 6 s, 10 s and
			// so on. shuffleDelay is read only here, so toggling shuffle mid-show keeps the old
			// period.
			slideshowTimer.scheduleAtFixedRate(slideshowTask, slideInterval, slideInterval + shuffleDelay);
	
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			break;
		case R.id.btnPause:
			slideshowTask.cancel();
			slideshowTimer.cancel();

			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
			break;
		case R.id.flRLeft:
			// The pager view is found by the iv tag set in instantiateItem. Each press adds -90 to
			// the stored angle, so two left turns store -180.
			ImageView iv1 = (ImageView) viewPager.findViewWithTag("iv" + currentPosition);
			String path1 = imageList.get(currentPosition).path;
			float rotation1 = rotations.get(currentPosition) - 90; 
			
			rotations.set(currentPosition, rotation1);
			rotateImage(path1, rotation1, iv1);
			break;
		case R.id.flRRight:
			ImageView iv2 = (ImageView) viewPager.findViewWithTag("iv" + currentPosition);
			String path2 = imageList.get(currentPosition).path;
			float rotation2 = rotations.get(currentPosition) + 90; 

			rotations.set(currentPosition, rotation2);
			rotateImage(path2, rotation2, iv2);
			break;
		case R.id.flShare:
			shareImage(imageList.get(currentPosition).path);
			break;
		case R.id.flShuffle:
			shuffleCheckBox.setChecked(!shuffleCheckBox.isChecked());
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageSelected(int index) {}
	
	class SlideshowTask extends TimerTask {
		
		@Override
		public void run() {

			// TimerTask.run is on the timer thread, and the pager may only be touched on the UI
			// thread, so the step is posted there.
			runOnUiThread(new SlideshowAdvanceRunnable());
		}
		
		class SlideshowAdvanceRunnable implements Runnable {

			@Override
			public void run() {

				// Without shuffle, each tick shows the next image, and currentPosition stays the
				// image on screen. The tick after the last image stops the timer and brings the
				// controls back. With shuffle the slideshow runs until paused.
				if (!shuffleEnabled && currentPosition >= imageCount - 1) {
					slideshowTask.cancel();
					slideshowTimer.cancel();
					
					// The controls come back only if they are hidden. This avoids the fade-out
					// branch of toggleControls.
					if (topBar.getVisibility() != View.VISIBLE)
						toggleControls();
					
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.GONE);
				} else {
					
					if (shuffleEnabled) {
						currentPosition = random.nextInt(imageCount);
						viewPager.setCurrentItem(currentPosition, true);
					} else 
						viewPager.setCurrentItem(++currentPosition, true);
				}
			}	
		}	
	}
	
	public void toggleControls() {
		// Each bar runs the same animation object. fillAfter keeps the faded state, and the end
		// listeners set the real visibility. topBar stays visible until the fade-out ends, so a
		// second tap during the fade still takes the hide branch.
		final Animation fadeOutAnimation = AnimationUtils.loadAnimation(instance, android.R.anim.fade_out);
		final Animation fadeInAnimation = AnimationUtils.loadAnimation(instance, android.R.anim.fade_in);

		fadeOutAnimation.setFillAfter(true);
		fadeInAnimation.setFillAfter(true);
		
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				topBar.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
			}
		});
		
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				topBar.setVisibility(View.VISIBLE);

				bottomBar.setVisibility(View.VISIBLE);
			}
		});
		
		if (topBar.getVisibility() == View.VISIBLE) {
			 
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) 
				hideSystemUi();
			
			topBar.startAnimation(fadeOutAnimation);
			bottomBar.startAnimation(fadeOutAnimation);
		} else {
			
			topBar.startAnimation(fadeInAnimation);
			bottomBar.startAnimation(fadeInAnimation);
		}
	}
	
	@Override
    protected void onDestroy() {

		super.onDestroy();
		// A slideshow still running stops with the screen.
		slideshowTimer.cancel();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The ad shows only after the stored rate count passes 6 and only if loading has finished.
		// Otherwise nothing is shown.
		if (rateCount > 6) {
			if (interstitialAd != null && interstitialAd.isLoaded())
				interstitialAd.show();
		}
	}
	
	private void showRestoreDialog() {
		final ImageItem item = imageList.get(currentPosition);
		final AppDataStore db = new AppDataStore(getApplicationContext());
		
		// The hidden file's name is the key for the original location stored in AppDataStore. Only
		// paths longer than 5 chars are offered as a choice.
		String newName = new File(item.path).getName();
		// Labels and paths are built as parallel lists in the same order, so a clicked row index
		// selects its path directly.
		ArrayList<String> restoreList = new ArrayList<>();
		final ArrayList<String> pathList = new ArrayList<>();
		String originalPath = db.getOriginalPath(newName);	

		if (originalPath != null && originalPath.length() > 5) {
			restoreList.add("Original Path");
			pathList.add(originalPath);
		}
		
		restoreList.add("Calculator folder (internal memory)");
		pathList.add(GalleryUtils.restorePath);
		
		// Index 1 of the app-specific external dirs is the secondary volume. Cutting the
		// /Android/data/<package>/files part leaves a folder at the volume root. For example,
		// /storage/1234-ABCD/Android/data/<package>/files/Calculator becomes
		// /storage/1234-ABCD/Calculator. If the cut failed, the package name remains and the
		// choice is left out.
		File[] externalMediaDirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), "Calculator");
		if (externalMediaDirs != null && externalMediaDirs.length > 1) {
		    File file = externalMediaDirs[1];
	
		    String replace = "/Android/data/" + getPackageName() + "/files";
		    String externalSdPath = new File(file, "").getAbsolutePath().replace(replace, "");
		    
		    if (!externalSdPath.contains(getPackageName())) {
		    	restoreList.add("Calculator folder (external sdcard)");
			    pathList.add(externalSdPath);
		    }
		}
		
		final Dialog dialog = new Dialog(instance, R.style.CustomDialogTheme);
		View restoreDialogView = instance.getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
		ListView lvDirs = (ListView) restoreDialogView.findViewById(R.id.lvDirs);
		
		
		final FolderChooserAdapter restoreDirAdapter = new FolderChooserAdapter(restoreList, pathList, getApplicationContext());
		lvDirs.setAdapter(restoreDirAdapter);
		lvDirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				dialog.dismiss();
				// The chosen folder is stored in the shared GalleryUtils.restorePath, which
				// moveToDestination reads. The task's onPostExecute resets it to the app folder in
				// external storage.
				GalleryUtils.restorePath = pathList.get(pos);
				
				if (GalleryUtils.restorePath == null)
					GalleryUtils.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
				
				File restoreDir = new File(GalleryUtils.restorePath);
				// The folder is created before the move, so the rename or copy has a target
				// directory.
				if (!restoreDir.exists())
					restoreDir.mkdirs();

				try {
					new UnhideImageTask(item).execute();
				} catch (Exception e) {} 
			}
		});
	
		dialog.setContentView(restoreDialogView);
		dialog.show();
	}
	
	ArrayList<Float> rotations = new ArrayList<>();
	/**
	 * Redraws the page with Glide, applying the absolute angle. The stored angle in rotations is
	 * what a rebuilt page uses later.
	 */
	private void rotateImage(String path, float degrees, ImageView imageView) {
		
		Glide.with(getApplicationContext())
			 .load(path)
			 .transform(new RotateBitmapTransformation(getApplicationContext(), degrees))
			 .into(imageView);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUi() {
		
		// Immersive mode hides the status and navigation bars. The layout flags keep the pager
		// laid out full screen so it does not jump when the bars appear on a swipe.
		viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				);
	}

	/**
	 * Shows a blocking progress dialog, deletes the file off the UI thread, then updates the lists
	 * on the UI thread and closes the viewer.
	 */
	public class DeleteImageTask extends AsyncTask<Void, String, Void> {

		ImageItem image;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				progressDialog = new ProgressDialog(ImageViewerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
			else
				progressDialog = new ProgressDialog(ImageViewerActivity.this);
			
		    progressDialog.setTitle("Deleting");
		    progressDialog.setMessage("Deleting picture...");
		    progressDialog.setCancelable(false);
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    progressDialog.show();
			
			super.onPreExecute();
		}

		public DeleteImageTask(ImageItem item) {
			this.image = item;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			File fi = new File(this.image.path);
			fi.delete();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

			try {
				if (progressDialog != null && progressDialog.isShowing()) 
			    	progressDialog.dismiss();
			} catch (Exception e) {}
			
			// Removal runs whatever File.delete returned. The album drops the index at
			// currentPosition, while imageList drops the item object.
			AlbumViewerActivity.instance.removeItemAt(currentPosition);
			
			imageList.remove(image);
			pagerAdapter.notifyDataSetChanged();
			
			// The viewer closes after every delete, and an interstitial follows if one has loaded.
			finish();
			if (interstitialAd.isLoaded())
				interstitialAd.show();
			
			super.onPostExecute(result);
		}
	}

	class UnhideImageTask extends AsyncTask<Void, String, Void> {

		ImageItem image;
		ProgressDialog progressDialog;
		File targetFile;
		
	    /**
	     * Moves one hidden picture into GalleryUtils.restorePath. That path must be set before
	     * execute, as the folder chooser does.
	     */
	    public UnhideImageTask(ImageItem item) {
	        this.image = item;
	    }

	    @Override
	    protected void onPreExecute() {
	    		
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				progressDialog = new ProgressDialog(ImageViewerActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
			else
				progressDialog = new ProgressDialog(ImageViewerActivity.this);

			progressDialog.setCancelable(false);
			progressDialog.setTitle("Unhiding");
			progressDialog.setMessage("Unhiding picture..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();

			super.onPreExecute();
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	    	moveToDestination(new File(this.image.path));
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
			
			GalleryUtils.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
			
			// Only a picture that left the vault leaves the album and the list.
			if (!new File(image.path).exists()) {
				AlbumViewerActivity.instance.removeItemAt(currentPosition);
				imageList.remove(image);
				pagerAdapter.notifyDataSetChanged();
			}
			
			finish();
			if (interstitialAd.isLoaded())
				interstitialAd.show();
			
			super.onPostExecute(result);
	    }
	    
	    private void moveToDestination(File file) {
			AppDataStore db = new AppDataStore(getApplicationContext());
			
			// The target is the source path with the vault folder swapped for the restore folder.
			// For example, with currentPath /vault/Album and restorePath /sdcard/Calc,
			// /vault/Album/a.jpg becomes /sdcard/Calc/a.jpg.
			targetFile = new File(file.getAbsolutePath().replace(currentPath, GalleryUtils.restorePath));
			
			String fileName = targetFile.getAbsolutePath();
			// When the built path contains the text null, the picture goes to the root of external
			// storage under its own name.
			if (fileName.contains("null")) {
				fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + file.getName();
				targetFile = new File(fileName);
			}
			
			File targetParent = targetFile.getParentFile();
			if (!targetParent.exists()) 
				targetParent.mkdirs();
			
			// copy the file by hand when a plain rename is not possible
			if (!file.renameTo(targetFile)) {
			
				try {
					// Copies in 1 KB blocks and reports percent done. For example, 2048 bytes read
					// of a 4096-byte total gives (2048 * 100) / 4096 = 50.
					InputStream fIn = new FileInputStream(file);
					OutputStream fOut = new FileOutputStream(targetFile);
					
					byte[] buf = new byte[1024];
					int len;
					long total = 0;
					int totalBytes = 0, progress = 0;
					totalBytes = fIn.available();
					
					while ((len = fIn.read(buf)) != -1) {
						
						total += len;
						progress = (int) ((total * 100) / totalBytes);
						publishProgress(String.valueOf(progress));
						fOut.write(buf, 0, len);		
					}
					
					fOut.flush();
					fOut.close();
					fIn.close();
				
					// The source is removed only after the copy is flushed and closed. Then the
					// stored original path is dropped and the new file is handed to the media
					// scanner so galleries see it.
					if (!file.delete())
						FileUtils.deleteQuietly(file);
					
					db.removeOriginalPath(file.getName());
					GalleryUtils.scanMedia(getApplicationContext(), targetFile, "image/*");
					
				} catch (Exception e) {
					
					try {
						
						// If the manual copy threw, a library move is tried. If that fails too,
						// the toast is posted to the UI thread because this runs in
						// doInBackground.
						FileUtils.moveFile(file, targetFile);
						db.removeOriginalPath(file.getName());
						GalleryUtils.scanMedia(getApplicationContext(), targetFile, "image/*");
					} catch (IOException e1) {
						
						runOnUiThread(new UnhideFailureToast());
					}
				}	
			} else {
				// A plain rename also drops the stored original name and tells galleries.
				db.removeOriginalPath(file.getName());
				GalleryUtils.scanMedia(getApplicationContext(), targetFile, "image/*");
			}
		}
	    
	    @Override
	    protected void onProgressUpdate(String... progress) {
	    	
			// Runs on the UI thread with the percent string from publishProgress and moves the
			// horizontal bar.
			progressDialog.setProgress(Integer.parseInt(progress[0]));
			super.onProgressUpdate(progress);
	    }
	    
	    class UnhideFailureToast implements Runnable {
	    	
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getString(R.string.error_file_unhide_failed), Toast.LENGTH_LONG).show();	
			}
	    }
	}

	private void shareImage(final String path) {
		// Shared copies go to a .noMedia folder under the app's external data path. The original
		// hidden file is never handed to other apps.
		final File noMedia = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ImageViewerActivity.this.getPackageName() + "/" + ".noMedia");
		if (!noMedia.exists())
			noMedia.mkdirs();
		
		final String destinationPath = noMedia.getAbsolutePath() + "/" + new File(path).getName();
		
		new AsyncTask<Void, String, Void>() {
			
			ProgressDialog progressDialog;
			
            @Override
            protected void onPreExecute() {
                
            	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
    				progressDialog = new ProgressDialog(ImageViewerActivity.this);
            	else
            		progressDialog = new ProgressDialog(ImageViewerActivity.this);
            	
            	progressDialog.setCancelable(false);
    			progressDialog.setMessage("preparing...");

            	progressDialog.show();
            }
			
			@Override
			protected Void doInBackground(Void... params) {
				
				try {
					// A failed copy is only logged, and the share intent is still sent for the
					// destination path.
					FileUtils.copyFile(new File(path), new File(destinationPath));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				try {
					final int REQUEST_CODE = 520;
					
					// clear the shared copy again after five minutes
					AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					// Scheduling with the same request code and service intent replaces any
					// earlier cleanup alarm, so each share moves the cleanup five minutes past the
					// latest share.
					alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000, 
							PendingIntent.getService(getApplicationContext(), REQUEST_CODE, new Intent(getApplicationContext(), ClearCacheService.class), PendingIntent.FLAG_UPDATE_CURRENT));
					
					progressDialog.dismiss();
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					// The chooser gets a file Uri to the copy, not the hidden original.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(destinationPath)));  
					startActivity(Intent.createChooser(shareIntent, "Share image using"));
				} catch (Exception e) {}
			}
		}.execute();
	}
	
	private class ImagePagerAdapter extends PagerAdapter {
		
		public ImagePagerAdapter(Context context) {}

		@Override
		public int getCount() {
			
			// Reads the live list size, unlike imageCount, so pages follow removals after
			// notifyDataSetChanged.
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			// instantiateItem returns the page view itself, so identity is the whole match.
			return v == object;
		}

		@Override
		public Parcelable saveState() {
			return null;	
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			String path  = imageList.get(position).path;

			// Paths ending in gif load without disk caching and without rotation. Every other
			// picture gets the stored angle for its index.
			if (path.endsWith("gif")) {
				
				ImageView gifHolder = new ImageView(getApplicationContext());
				gifHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				gifHolder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				Glide.with(instance)
				.load(path)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.crossFade()
				.into(gifHolder);

				gifHolder.setOnClickListener(new PageTapListener());
				((ViewPager) container).addView(gifHolder);
				// The iv plus index tag is what the rotate buttons search for in the pager.
				gifHolder.setTag("iv" + position);
				
				return gifHolder;
			}
			else {
				
				ImageView imageView = new ImageView(getApplicationContext());
				
				Glide.with(instance)
				.load(path)
				.transform(new RotateBitmapTransformation(getApplicationContext(), rotations.get(position)))
				.crossFade()
				.into(imageView);
				

				imageView.setOnClickListener(new PageTapListener());
				((ViewPager)container).addView(imageView);
				imageView.setTag("iv" + position);
				
				return imageView;
			}
		}
	}
	
	// A tap on the picture shown brings the controls back or hides them, also during a slideshow.
	class PageTapListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			toggleControls();
		}
	}
	
	/**
	 * Fades pages by distance from the centre. Alpha is 1 at 0, 0.65 at position 0.5 (0.3 + 0.7 *
	 * 0.5), 0.3 at plus or minus 1, and 0 further out.
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {
		private float minAlpha = 0.3f;

		@Override
		public void transformPage(View view, float position) {
			if (position < -1 || position > 1) {
				view.setAlpha(0);
			} else {
				view.setAlpha(minAlpha + (1 - minAlpha) * (1 - Math.abs(position)));
			}
		}
	}
	
	class ShuffleCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton shuffleButton, boolean state) {
			
			// The extra 2000 ms is read only when Play is pressed. shuffleEnabled takes effect on
			// the next tick or button press.
			shuffleDelay =  state ? 2000 : 0;
			GalleryUtils.showToast(ImageViewerActivity.this, "Shuffle Pictures " + (state ? "ON" : "OFF"));
			shuffleEnabled = state;
		}
		
	}
	
	class SecurityCheckTask extends TimerTask {

		@Override
		public void run() {
			
			try {		
					// Runs on a timer thread one second after onStop. If a call is active or
					// another package is in front, the main, album and viewer screens all finish.
					if (AppLockUtils.isInCall(telephonyManager)||!AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
						MainActivity.instance.finish();
						AlbumViewerActivity.instance.finish();
						ImageViewerActivity.this.finish();
					}
					// If the screen is off, the vault screens close and the calculator screen
					// opens with CLEAR_TOP, so the vault is not left showing. Any failure, such as
					// a null instance, is only printed.
					if (!AppLockUtils.isScreenOn(powerManager)) {
						MainActivity.instance.finish();
						AlbumViewerActivity.instance.finish();
						ImageViewerActivity.this.finish();
						
						Intent i = new Intent(ImageViewerActivity.this, CalculatorActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	
	class FaceDownSensorListener implements SensorEventListener {
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		public void onSensorChanged(SensorEvent event) {
            try {
                float z = event.values[2];	     
                // device lies face down when gravity on the z axis is about -9.8
                if (!(z > 9 && z < 10) && (-10 < z && z < -9) && !faceDownTriggered) {
                    // The flag makes the action fire once. Nothing in this class resets it, so
                    // later face-down events are ignored while this activity lives.
                    faceDownTriggered = true;
                    
                    // The three branches match faceDownAction 1, 2 and 0. Other values do nothing
                    // besides setting the flag.
                    if (faceDownAction == 1)
                    	GalleryUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    if (faceDownAction == 2) {
                    	urlName = prefs.getString("URL_Name", null);
                    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlName)));
                    }
                    if (faceDownAction == 0) {
	                	Intent intent = new Intent(Intent.ACTION_MAIN);			
	                    intent.addCategory(Intent.CATEGORY_HOME);
	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    startActivity(intent);
                    }
                }
            } catch (Exception e) {}
		}	
	} 
	
	/**
	 * Set by the face-down listener after its first action.
	 */
	boolean faceDownTriggered;

}
