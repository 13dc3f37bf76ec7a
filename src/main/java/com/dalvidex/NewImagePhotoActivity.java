/*
 * Queries the media store in the background for one bucket's pictures, then shows them in a
 * checkable grid. The lock menu hands the ticked rows to MoveFilesTask. Its listener drops them
 * from the grid, appends their new paths to the open album, and closes the screen once the folder
 * is empty. A shared hiding flag ties the move to onStop: half a second after the screen stops, a
 * timer closes the vault screens if the user left the app, took a call or turned the screen off,
 * unless a move is still running.
 */
package com.dalvidex;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.belnorex.processes.MoveFilesTask;
import com.calculator.hide.photo.videolock.R;
import com.callbacks.HideCallback;
import com.lanmelio.NewVideoAlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import data.store.AppDataStore;
import secret.applock.AppLockUtils;
import smart.calculator.gallerylock.AlbumViewerActivity;
import smart.calculator.gallerylock.CalculatorActivity;
import smart.calculator.gallerylock.GalleryUtils;
import smart.calculator.gallerylock.MainActivity;

/**
 * The picture twin of NewVidePhotoActivity: the pictures of one device folder; the ticked ones are
 * locked into the open album by MoveFilesTask.
 */
public class NewImagePhotoActivity extends AppCompatActivity {

	GridView gridView;
	ImageAdapter gridAdapter;
	ArrayList<MediaFolder> images = new ArrayList<>();
	/**
	 * The album folder the pictures move into, passed in as the currentPath extra.
	 */
	String albumPath;
	boolean hiding;
	PowerManager powerManager;
	TelephonyManager telephonyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumPath = getIntent().getStringExtra("currentPath");
		setContentView(R.layout.activity_video_images);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		gridView = (GridView) findViewById(R.id.gridview);
		// The device folder name. It is both the screen title and the bucket filter of the query.
		final String albumName = getIntent().getStringExtra("albumName");
		getSupportActionBar().setTitle(albumName);

		new AsyncTask<Void, Void, ArrayList<MediaFolder>>() {
			@Override
			protected ArrayList<MediaFolder> doInBackground(Void... params) {
				return loadImages(albumName);
			}

			@Override
			protected void onPostExecute(ArrayList<MediaFolder> result) {
				images = result;
				// With no pictures the adapter is never created, so the menu actions below hit the
				// null guard and do nothing.
				if (images.isEmpty()) {
					Toast.makeText(getApplicationContext(), "you have no pictures in gallery to hide.", Toast.LENGTH_LONG).show();
					return;
				}
				gridAdapter = new ImageAdapter(NewImagePhotoActivity.this, images, true);
				gridAdapter.setCheckboxVisibility(View.VISIBLE);
				gridView.setAdapter(gridAdapter);
			}
		}.execute();
	}

	private ArrayList<MediaFolder> loadImages(String bucketName) {
		ArrayList<MediaFolder> result = new ArrayList<>();
		// Matches by bucket display name, so same-named folders in different places are merged.
		// Rows come newest-taken first, and column 1 is the DATA file path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{bucketName},
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// A null cursor yields an empty list, which onPostExecute reports with a toast.
		if (cursor == null) return result;
		while (cursor.moveToNext()) {
			String path = cursor.getString(1);
			// The file name is the label, and the full path is kept for the move.
			result.add(new MediaFolder(path, true, new File(path).getName(), true));
		}
		cursor.close();
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_video_photo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (gridAdapter == null) {
			return true;
		} else if (item.getItemId() == R.id.item_selectall) {
			gridAdapter.toggleSelectAll();
		} else if (item.getItemId() == R.id.item_lock) {
			ArrayList<MediaFolder> selected = gridAdapter.getSelectedItems();
			if (selected.isEmpty()) {
				Toast.makeText(this, "must select atleast One Picture", Toast.LENGTH_LONG).show();
			} else {
				// Set before the task starts, so a stop during the move does not close the
				// screens. Only the listener clears it.
				hiding = true;
				new MoveFilesTask(this, selected, albumPath, new AppDataStore(getApplicationContext()), new PictureHideListener()).execute();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		// The check runs 500 ms later on a Timer thread instead of at once. It is skipped when no
		// TelephonyManager was obtained.
		if (telephonyManager != null) new Timer().schedule(new ExitTimerTask(), 500);
		super.onStop();
	}

	/** Closes the vault screens when the app is left while nothing is being hidden. */
	class ExitTimerTask extends TimerTask {
		@Override
		public void run() {
			// Stays false if the lookup throws, so a failed check counts as still inside the app;
			// the screen check still runs.
			boolean left = false;
			try {
				left = AppLockUtils.isInCall(telephonyManager)
						|| !AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean screenOff = !AppLockUtils.isScreenOn(powerManager);
			// Example: the screen turning off while no move runs closes everything and opens the
			// calculator. Leaving the app closes everything without opening it. Any case during a
			// move closes nothing.
			if ((left || screenOff) && !hiding) {
				// Finishes the main, album viewer and folder-list screens through their static
				// instances, from the Timer thread, and this screen last.
				MainActivity.instance.finish();
				AlbumViewerActivity.instance.finish();
				NewVideoAlbumActivity.instance.finish();
				finish();
				if (screenOff) {
					Intent intent = new Intent(getApplicationContext(), CalculatorActivity.class);
					// CLEAR_TOP reuses a calculator already in the task and drops anything above
					// it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
	}

	class PictureHideListener implements HideCallback {
		@Override
		public void onMoved(ArrayList<MediaFolder> moved, ArrayList<String> paths) {
			// Cleared first, so the exit timer can act again even if a later step throws.
			hiding = false;
			// MediaFolder declares no equals, so rows are removed by identity. This needs moved to
			// hold the same objects the grid shows.
			images.removeAll(moved);
			gridAdapter.clearSelection();
			// The new paths are appended through the album viewer's static instance, so it shows
			// them without reloading.
			AlbumViewerActivity.instance.addItems(paths);
			GalleryUtils.showToast(getApplicationContext(), "Success");
			// When the folder has nothing left, its entry is removed from the folder list and this
			// screen closes.
			if (images.isEmpty()) {
				NewVideoAlbumActivity.instance.removeClickedAlbum();
				finish();
			}
		}

		@Override
		public void onError(String message) {
			// The selection is kept, so the user can retry the lock directly.
			hiding = false;
			Toast.makeText(getApplicationContext(), "Error hiding pictures,try again", Toast.LENGTH_LONG).show();
		}
	}
}
