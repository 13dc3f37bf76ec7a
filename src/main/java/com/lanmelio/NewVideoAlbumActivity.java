/*
 * Lists the device's video folders in a grid and hands the chosen folder to a selection screen.
 * onCreate starts LoadAlbumsTask, which queries MediaStore on a worker thread to fill albums. Its
 * onPostExecute then either builds the adapter on the UI thread or shows the empty text. A tapped
 * tile plays an animation before the selection activity is launched with the folder name, and an
 * OK result with data is passed back to this activity's caller before this screen finishes. When
 * the faceDown preference is on, an accelerometer listener fires a configured action once the
 * device lies face down, and onStop schedules a check that closes the app's screens after it
 * leaves the foreground.
 */
package com.lanmelio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calculator.hide.photo.videolock.R;
import com.dalvidex.MediaFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import secret.applock.AppLockUtils;

import smart.calculator.gallerylock.AlbumViewerActivity;
import smart.calculator.gallerylock.CalculatorActivity;
import smart.calculator.gallerylock.GalleryUtils;
import smart.calculator.gallerylock.MainActivity;

public class NewVideoAlbumActivity extends AppCompatActivity implements  AdapterView.OnItemClickListener {

	/**
	 * Filled by loadAlbums on the worker thread; the adapter is created over this same list, so
	 * removeClickedAlbum changes what the grid shows once the adapter is notified, as onResume
	 * does.
	 */
	private ArrayList<MediaFolder> albums ;
	private GridView gridView = null ;
	/**
	 * Static handle set in onCreate; DelayedMessageRunnable uses it as the Context for its
	 * animation.
	 */
	public static NewVideoAlbumActivity instance ;
	/**
	 * Face-down action read from the selectedPos preference: 0 goes to the home screen, 1 launches
	 * a saved package, 2 opens a saved URL.
	 */
	public  int selectedPosition;
	/**
	 * Request code for the selection activity; onActivityResult does not check it, so any OK
	 * result with data closes this screen.
	 */
	int requestCode = 800 ;
	SharedPreferences prefs;
	/**
	 * Position of the last tapped tile, set when its animation ends; removeClickedAlbum removes
	 * this index.
	 */
	int clickedPosition ;
	SensorManager sensorManager;
	Sensor sensor ;
	/**
	 * Set on the first face-down reading and never cleared in this class, so the face-down action
	 * fires at most once per activity instance.
	 */
	boolean shakeTriggered;
	String url ;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	String currentPath ;
	private SensorEventListener sensorListener = new ShakeListener();
	BaseAdapter albumAdapter ;
	TextView statusText;

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Passed through unchanged to the selection activity in onItemClick.
		currentPath = getIntent().getStringExtra("currentPath") ;
		setContentView(R.layout.activity_video_albums);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));		//night mode

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		instance = this ;

		statusText  = (TextView) findViewById(R.id.textView2);

		powerManager = ( PowerManager) getSystemService(POWER_SERVICE);		//power manager
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		gridView = (GridView) findViewById(R.id.gridView1) ;		//initiate views and listeners
		gridView.setOnItemClickListener(this);
		albums = new ArrayList<MediaFolder>() ;

		// gridView and statusText must already be found here, because onPreExecute and
		// onPostExecute use them.
		new LoadAlbumsTask().execute() ;

		try {
			if (prefs.getBoolean("faceDown", false)) {		//setup face down listener and its action
				// Registration happens only when faceDown is true; otherwise sensorManager stays
				// null and onResume and onStop skip the listener. get(0) throws when no
				// accelerometer exists, which the catch absorbs.
				selectedPosition = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);

			}
		}
		catch (Exception e){}		//sensor may be unavailable, do nothing
	}



	//fetch albums from mediastore
	private void loadAlbums() throws Exception {

		// Bucket id and bucket name must stay first and second, because the GROUP BY in the query
		// refers to them by position.
		String[] projection = new String[] {
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATE_TAKEN,

				MediaStore.Video.VideoColumns.DATA
		};
		Uri imageUri = mediaUri();
		// The selection closes the provider's WHERE parenthesis and splices in GROUP BY on columns
		// 1 and 2, giving one row per folder, with the folder holding the newest video first. A
		// null cursor would throw at moveToFirst, and LoadAlbumsTask turns that into an error
		// toast.
		Cursor cursor = getContentResolver().query(imageUri,
				projection,
				"1"+") GROUP BY 1,(2",
				null, "MAX(datetaken) DESC");

		if (cursor.moveToFirst()) {
			String bucketName;
			String imageLocation;
			int bucketId;
			int bucketColumn = cursor.getColumnIndex(
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

			int dateColumn = cursor.getColumnIndex(
					MediaStore.Video.Media.DATE_TAKEN);

			int dataColumn = cursor.getColumnIndex(
					MediaStore.Video.VideoColumns.DATA);

			int bucketIdColumn = cursor.getColumnIndex(
					MediaStore.Video.Media.BUCKET_ID);

			do {
				// Get the field values
				bucketName = cursor.getString(bucketColumn);
				String date = cursor.getString(dateColumn);

				imageLocation = cursor.getString(dataColumn);
				bucketId = cursor.getInt(bucketIdColumn);

				// Rows without a bucket name are skipped. The album stores the parent directory of
				// the row's DATA path and that directory's own name:
				// /storage/emulated/0/Movies/clip.mp4 gives path /storage/emulated/0/Movies and
				// name Movies.
				if (bucketName!= null && bucketName.length() > 0) {
					File f = new File(imageLocation);
					albums.add(new MediaFolder(f.getParent(), false, f.getParentFile().getName(), false));
				}

			} while (cursor.moveToNext());
		}
		cursor.close();

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			long id) {
		// The selection screen opens only after the scale animation ends, and the position
		// captured by this listener decides which album's name is sent.
		final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_item);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clickedPosition = position ;
				Intent intent = new Intent(getApplicationContext(),selectionActivity());		//take to media selection activity
				intent.putExtra("albumName", albums.get(clickedPosition).name);
				intent.putExtra("currentPath", currentPath);
				startActivityForResult(intent, requestCode);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(animation);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		//notify back from album selection after importing
		// Any other result leaves the album grid open so another folder can be picked.
		if(resultCode == RESULT_OK && data!=null){
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Refreshes tiles on return, for example after removeClickedAlbum dropped an entry.
		if(albumAdapter!=null) albumAdapter.notifyDataSetChanged();
		try {
			// Re-registers the listener that onStop removed; sensorManager is non-null only when
			// onCreate set up the face-down feature.
			if (sensorManager!=null)	sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}catch (Exception e){}
		super.onResume();
	}

	// The picture twin, NewImageAlbumActivity, overrides these four.
	protected Uri mediaUri() {
		// Each hook is read at one point: the URI in loadAlbums, the activity class in
		// onItemClick, and the adapter and empty text in onPostExecute.
		return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	protected Class<?> selectionActivity() {
		return NewVidePhotoActivity.class;
	}

	protected BaseAdapter createAdapter(ArrayList<MediaFolder> albums) {
		return new VideoAlbumAdapter(this, albums);
	}

	protected String emptyText() {
		return "No Videos";
	}

	//remove the clicked album from the list
	public void removeClickedAlbum(){
		// Removes by the index stored in onAnimationEnd; the grid reflects it only after
		// notifyDataSetChanged, which onResume calls.
		albums.remove(clickedPosition);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	class ShakeListener implements SensorEventListener {		//turning the device face down performs the selected action

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				float z_val = event.values[2];		//z axis
				// A z reading near -9.8 m/s² means gravity points out of the screen, so the screen
				// faces down; only readings strictly between -10 and -9 count.
				if ( !(z_val >9 && z_val<10) && z_val>-10 && z_val<-9) {		//device lying face down
				    if(!shakeTriggered) {

						shakeTriggered = true;		//action must be triggered only once
						// Each branch reads its saved target from the preferences at trigger time;
						// a missing URL_Name makes Uri.parse(null) throw, which the outer catch
						// absorbs.
						if (selectedPosition ==1 ) {							//open selected app
							GalleryUtils.launchApp(getApplicationContext(),getPackageManager(),prefs.getString("Package_Name", null));
						}
						if (selectedPosition == 2) {								//open saved url
							url = prefs.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						if (selectedPosition ==0 ) {								//go to home screen
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
						}
					}
				}
			} catch (Exception e) {
			}
		}

			@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	}


	@Override
	protected void onStop() {
		try {
			if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
		} catch (Exception e) {}
		// ExitCheckTask runs once, 500 ms later, on the Timer's own thread rather than the UI
		// thread.
		if(telephonyManager!=null)		//check shortly after going to background
		new Timer().schedule(new ExitCheckTask(), 500);
		super.onStop();
	}




	class ExitCheckTask extends  TimerTask{				//exit if a call is active, another app is in front or the screen is off
		@Override
		public void run() {
			try {
				// An exception in this check is printed, and the screen-off check below still
				// runs.
				if(AppLockUtils.isInCall(telephonyManager)||!AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()))	{
					MainActivity.instance.finish();
					AlbumViewerActivity.instance.finish();
					finish();
				}
			}catch (Exception e){e.printStackTrace();}
			// Runs independently of the check above, so both branches can finish the screens; only
			// this one returns to CalculatorActivity, with CLEAR_TOP removing activities above an
			// existing calculator instance in the task.
			if(!AppLockUtils.isScreenOn(powerManager)) {		//screen locked
				MainActivity.instance.finish();
				AlbumViewerActivity.instance.finish();
				finish();
				Intent intent = new Intent(getApplicationContext(),
						CalculatorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		//take back to calculator mode
				startActivity(intent);
			}
		}
	}

	class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {		//load album

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loadAlbums() ;
			} catch (Exception e) {
				// doInBackground runs on the worker thread, so the toast is posted to the UI
				// thread; onPostExecute still runs afterwards with whatever albums were added
				// before the failure.
				runOnUiThread(new ErrorToastRunnable());
			}
			return null;
		}

		@Override
		protected void onPreExecute() {		//set loading message
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("Loading gallery...");

			// The Handler is created in onPreExecute on the UI thread, so the runnable runs there
			// after 5000 ms.
			new Handler().postDelayed(new DelayedMessageRunnable(), 5000);		//change message if loading takes more than 5 seconds
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// With an empty list, statusText stays visible showing emptyText and no adapter is
			// set, so albumAdapter stays null and onResume skips it.
			if(albums.size()<1) {		// if  no albums , show message and return
				statusText.setText(emptyText());
				return ;
			}
			albumAdapter = createAdapter(albums);		//initiate adapter
			gridView.setAdapter(albumAdapter);
			statusText.setVisibility(View.GONE);
		}
		class DelayedMessageRunnable implements Runnable {
			@Override
			public void run() {		//change message if there are items which takes longer  to load
				// The text changes only while loading is still under way and albums have already
				// been found; once onPostExecute hides statusText, or when the result is empty,
				// nothing changes.
				if(albums.size()>0&&statusText.getVisibility()==View.VISIBLE) {
					statusText.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.fade_in));
					statusText.setText("just few moments more..");
				}
			}
		}

		class ErrorToastRunnable implements Runnable {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), getString(R.string.error_getting_video_albums), Toast.LENGTH_LONG).show();
			}
		}
	}
}
