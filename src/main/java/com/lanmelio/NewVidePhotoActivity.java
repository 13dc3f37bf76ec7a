/*
 * Lists the videos of one MediaStore bucket, named by the "albumName" extra, in a checkbox grid
 * and moves the selected ones into the "currentPath" folder with MoveVideosTask. The bucket is
 * queried on an AsyncTask, and the grid adapter is created on the UI thread afterwards.
 * VideoHideListener then prunes moved items, passes the new paths to AlbumViewerActivity and
 * closes the screen once the bucket is empty. When the "faceDown" preference is set, laying the
 * device face down runs a preset action once. After onStop, a delayed check closes related screens
 * if the app left the foreground, a call is active or the screen went off.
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
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import data.store.AppDataStore;

import com.belnorex.processes.MoveVideosTask;
import com.calculator.hide.photo.videolock.R;
import com.callbacks.HideCallback;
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

public class NewVidePhotoActivity extends AppCompatActivity {


	private GridView gridView;
	VideoSelectionAdapter gridAdapter;
	ArrayList<MediaFolder> videos;
	String targetUrl;
	SharedPreferences preferences;
    /**
     * Read from "selectedPos": 0 goes to the home screen, 1 launches the package stored under
     * "Package_Name", 2 opens the URL stored under "URL_Name".
     */
    public int selectedAction;
    private SensorEventListener sensorListener;
    PowerManager powerManager;
	TelephonyManager telephonyManager;
	/**
	 * hiding is true from the start of a move until VideoHideListener reports success or failure,
	 * and ExitTimerTask uses it to pick which screens to close.
	 */
	boolean hiding, stopped;
	Sensor sensor;
    SensorManager sensorManager;
    /**
     * Set once the face-down action fires and never reset here, so each activity instance runs the
     * action at most once.
     */
    boolean shakeTriggered;
    AppDataStore dataStore;
    String albumPath;
	
    // Constructor
	public NewVidePhotoActivity() {
		// Created once so onResume and onStop register and unregister the same listener instance.
		this.sensorListener = new ShakeListener();
		gridView=null;
	}
    @Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onResume() {

		try
		{
			// sensorManager is only set when the faceDown preference is on, so otherwise no
			// listener is registered; any registration error is ignored.
			if(this.sensorManager != null)
				this.sensorManager.registerListener(this.sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		catch(Exception error)
		{

		}
		
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

     	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
        albumPath=getIntent().getStringExtra("currentPath");
		setContentView(R.layout.activity_video_images);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dataStore=new AppDataStore(getApplicationContext());

		AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));
		
		
		powerManager = (PowerManager)getSystemService(POWER_SERVICE);		
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		gridView = (GridView) findViewById(R.id.gridview);
       final String albumName=getIntent().getStringExtra("albumName");
        getSupportActionBar().setTitle(albumName);
		
		// The MediaStore query runs off the main thread; showVideos runs on the UI thread
		// afterwards, and only it touches the grid.
		new AsyncTask<Void, Void, ArrayList<MediaFolder>>() {

			@Override
			protected ArrayList<MediaFolder> doInBackground(Void... params) {
				return loadVideos(albumName);
			}

			@Override
			protected void onPostExecute(ArrayList<MediaFolder> videos) {
				showVideos(videos);
			}
		}.execute();

		try
		{
			// Uses the first accelerometer found; any failure here, such as a device with no
			// accelerometer, is swallowed and the feature stays off.
			if(preferences.getBoolean("faceDown", false))        	
	        {	
				this.selectedAction = preferences.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	        }
		} 
		catch(Exception error)
		{

		}
	}

    private void showVideos(ArrayList<MediaFolder> videos) {
        this.videos=videos;

        // With no videos, gridAdapter stays null, and onOptionsItemSelected checks for that before
        // any grid action.
        if(videos.size()>0)
        {
            gridAdapter=new VideoSelectionAdapter(this,videos);
            gridAdapter.setCheckVisibility(View.VISIBLE);
            gridView.setAdapter(gridAdapter);
        }else
            Toast.makeText(getApplicationContext(),"you have no videos in gallery to hide.",Toast.LENGTH_LONG).show();
    }

    /**
     * Video rows are matched by exact bucket display name and sorted newest first, column 1 is
     * taken as the file path, and a failure mid-loop returns the entries collected so far.
     */
    private ArrayList<MediaFolder> loadVideos(String bucket_name) {

        ArrayList<MediaFolder> videos=new ArrayList<MediaFolder>();

        try{

            Cursor cursor=getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?",
                    new String[]{bucket_name},
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");


            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                do
                {
                    String path = cursor.getString(1);
                    File file = new File(path);
                    videos.add(new MediaFolder(path, true, file.getName(), true));
                }
                while(cursor.moveToNext());
                cursor.close();
            }
            else
                cursor.close();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return videos;
    }

    @Override
	protected void onDestroy() {
		// Clears the keep-screen-on flag added in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home)		
			onBackPressed();
		else if(gridAdapter==null)		// an album without videos has no grid to act on
			return true;
		else if(item.getItemId()==R.id.item_selectall)		
			gridAdapter.toggleSelectAll();
		
		else if(item.getItemId()==R.id.item_lock)
		{
			ArrayList<MediaFolder> selectedVideos=gridAdapter.getSelectedItems();

			// An empty selection only shows a toast; no task is started.
			if(selectedVideos.isEmpty())
			{

				Toast.makeText(this,"must select atleast One Video",Toast.LENGTH_LONG).show();
			}		
			else
			{
				// Set before the task starts so a stop during the move takes the hiding branch in
				// ExitTimerTask.
				hiding=true;
				new MoveVideosTask(this,selectedVideos,albumPath,dataStore,new VideoHideListener()).execute();
			}
		}		
			
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.activity_video_photo, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onStop() {
		try
		{
			if(this.sensorManager != null)
				sensorManager.unregisterListener(sensorListener);
		}
		catch(Exception error)
		{

		}

		// Waits 500 ms after the stop, then checks on the Timer thread whether the user really
		// left the app.
		if(telephonyManager!=null)
			new Timer().schedule(new ExitTimerTask(), 500);			
			
		super.onStop();
	}
	
	
	/**
	 * Two separate checks run: leaving the foreground or being in a call, then the screen being
	 * off, and both can fire in the same run. While hiding, MainActivity and AlbumViewerActivity
	 * close and the home screen opens, keeping this activity. Otherwise those two,
	 * NewVideoAlbumActivity and this activity close, and a screen-off also opens
	 * CalculatorActivity with CLEAR_TOP.
	 */
	class ExitTimerTask extends TimerTask
	{
		@Override
		public void run() {
			try
			{
				if (AppLockUtils.isInCall(telephonyManager)
						|| !AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())
						)
				{
					if(hiding)
					{
						MainActivity.instance.finish();

						AlbumViewerActivity.instance.finish();

						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);

					}
					else
					{


						MainActivity.instance.finish();

						AlbumViewerActivity.instance.finish();

						NewVideoAlbumActivity.instance.finish();


						NewVidePhotoActivity.this.finish();

					}
				}
			}catch (Exception ex){ex.printStackTrace();}

			// This second check sits outside the try, so an exception here is not caught by the
			// block above.
			if(!AppLockUtils.isScreenOn(powerManager))
			{
				if(hiding)
				{

					MainActivity.instance.finish();

					AlbumViewerActivity.instance.finish();


					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);

				}
				else
				{

					MainActivity.instance.finish();

					AlbumViewerActivity.instance.finish();

					NewVideoAlbumActivity.instance.finish();

					NewVidePhotoActivity.this.finish();


					Intent intent=new Intent(getApplicationContext(),CalculatorActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}		
	}

    class VideoHideListener implements HideCallback
    {

        @Override
        public void onMoved(ArrayList<MediaFolder> videos,ArrayList<String> paths) {

            // Cleared first so a stop right after the move no longer takes the hiding branch.
            hiding=false;

            // Removes the moved entries from the same list handed to the grid adapter in
            // showVideos, then resets the selection.
            NewVidePhotoActivity.this.videos.removeAll(videos);
            gridAdapter.deselectAll();

            // The moved files' new paths are passed on so the open album viewer can show them.
            AlbumViewerActivity.instance.addItems(paths);

            GalleryUtils.showToast(getApplicationContext(),"Success");

            // When the bucket has no videos left, the album entry is removed from
            // NewVideoAlbumActivity and this screen closes.
            if(NewVidePhotoActivity.this.videos.size()<1)
            {
                NewVideoAlbumActivity.instance.removeClickedAlbum();
                finish();
            }
        }

        @Override
        public void onError(String message) {

            // Clears hiding on failure too, so later stop checks take the non-hiding branch.
            hiding=false;
            Toast.makeText(getApplicationContext(),"Error hiding videos,try again",Toast.LENGTH_LONG).show();
        }
    }
    class ShakeListener implements SensorEventListener {

		public ShakeListener() {
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			
			try
			{
				// The z axis reads about +9.8 m/s² when the device lies screen up and about -9.8
				// screen down. So a reading of -9.8 falls in (-10, -9) and counts as face down.
				float z_pos = event.values[SensorManager.DATA_Z];		
				boolean isFaceUp = z_pos > 9 && z_pos < 10;
				boolean isFaceDown = z_pos > -10 && z_pos < -9;
				
				// Reacts only once, when the device lies face down.
				if(!isFaceUp && isFaceDown && !shakeTriggered)
				{
					// Set before the action runs, so an exception thrown by the action, for
					// example a null stored URL, is swallowed without a retry.
					shakeTriggered = true;
					
					if(selectedAction == 1)
					{
						GalleryUtils.launchApp(getApplicationContext(), getPackageManager(), preferences.getString("Package_Name", null));
					}
		            
		            if(selectedAction == 2)
		            {
		            	targetUrl = preferences.getString("URL_Name", null);
		            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
		            }
		            
		            if(selectedAction == 0)
		            {	            	
		            	Intent startMain = new Intent(Intent.ACTION_MAIN);
		            	startMain.addCategory(Intent.CATEGORY_HOME);
		            	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            	startActivity(startMain);
		            }
	                
				}
			}
			catch(Exception error)
			{

			}
		}
	}
	
}
