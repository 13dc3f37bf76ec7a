/*
 * Shows one hidden album folder as a grid and lets the user add, view, restore, delete, share,
 * move and sort its images or videos. onCreate reads the folder from the intent and lists it on a
 * background thread. It then hands the shared items list to a MediaGridAdapter. Camera results,
 * video copy callbacks and the delete and restore tasks all edit that same list and then notify
 * the adapter, so it stays the single source for the grid. The edit menu or a long press enters
 * selection mode, which swaps the menu groups and hides the floating action menu; onBackPressed
 * leaves it. When the activity stops, a timer check closes it if another app is in front or the
 * screen is off, and an optional accelerometer listener reacts to the phone being laid face down.
 */
package smart.calculator.gallerylock;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnorex.processes.ClearCacheService;
import com.belnorex.processes.VideoCopyTask;
import com.calculator.hide.photo.videolock.R;
import com.dalvidex.NewImageAlbumActivity;
import com.lanmelio.NewVideoAlbumActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import media.adapter.FolderChooserAdapter;
import media.adapter.ImageItem;
import media.adapter.MediaGridAdapter;
import data.store.AppDataStore;
import secret.applock.AppLockHelper;
import secret.applock.AppLockUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Acts as its own click and long-click listener for the grid, as the adapter's selection-count
 * listener, and as the callback target of VideoCopyTask for picked or recorded videos.
 */
public class AlbumViewerActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, MediaGridAdapter.SelectionListener, VideoCopyTask.CopyCallback {

	/**
	 * Captured in onCreateOptionsMenu and used to swap the defaultMenu and editedMenu groups; it
	 * is null until the options menu has been created.
	 */
	Menu menu;
	GridView gridView;
	/**
	 * Static handle to the live activity, assigned in onCreate; restoreItems and the lockRoot
	 * default reach resources and the layout inflater through it.
	 */
	public static AlbumViewerActivity instance;
	ActionBar actionBar;
	/**
	 * Sort order of the grid, loaded from and saved to the "isOldFirst" preference; false means
	 * newest first.
	 */
	boolean oldestFirst;
	/**
	 * True while the grid is in multi-select mode; onBackPressed checks it to decide whether back
	 * leaves selection mode or closes the activity.
	 */
	boolean selectionMode;
	/**
	 * Set when a camera or video capture starts and cleared at the top of onActivityResult, so
	 * SecurityCheckTask does not close the album while the camera app is in front.
	 */
	boolean capturing;
	/**
	 * Capture start time in milliseconds; onActivityResult uses it to tell a photo taken just now
	 * from one the user already had.
	 */
	long captureStart;
	/**
	 * Raised by onStarted and lowered by onFinished from VideoCopyTask; while it is set, back is
	 * refused with a toast.
	 */
	boolean busy;
	MediaGridAdapter adapter;
	/**
	 * The one list behind the grid adapter; every add or remove on it must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	String title;
	/**
	 * Absolute path of the album folder, taken from the "path" extra; new captures are written
	 * here and it is passed on to the viewer, picker and move screens.
	 */
	private String currentPath;
	/**
	 * Request codes that onActivityResult uses to tell the move screen, image picker, camera,
	 * video recorder and video picker results apart.
	 */
	private final int moveRequestCode = 280;
	int imageRequestCode = 333;
	int cameraRequestCode = 111;
	int videoRequestCode = 222;
	int galleryRequestCode = 444;
	/**
	 * Maps a hidden file's name to the folder it originally came from; restore reads it, and
	 * delete and restore remove entries from it.
	 */
	AppDataStore hiddenFileStore;
	TextView emptyView;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	private AdView adView;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private FloatingActionMenu fabMenu;
	private InterstitialAd interstitialAd;
	private View nightModeView;
	boolean videoMode;
	Window window;
	ImageButton addFolderButton;
	Dialog dialog;
	/**
	 * Face-down action chosen in preferences: 0 opens the home screen, 1 launches a stored
	 * package, 2 opens a stored URL.
	 */
	public int selectedPos;
	Sensor sensor;
	SensorManager sensorManager;
	/**
	 * Set on the first face-down reading; this class never resets it, so the face-down action runs
	 * at most once per activity instance.
	 */
	boolean sensorTriggered;
	String url;

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Registered in onCreate and onResume only when the face-down option is on, and unregistered
	 * in onStop.
	 */
	private SensorEventListener sensorListener = new FaceDownSensorListener();

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The listener is dropped while the activity is stopped so readings stop arriving in the
		// background; onResume registers it again.
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception ex) {
		}
		// The security check runs one second after stopping, long enough for whatever replaced
		// this screen to reach the foreground.
		if (telephonyManager != null) {
			new Timer().schedule(new SecurityCheckTask(), 1000);
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the album is open; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_view_albums);
		// Must be set before the lockRoot default below, which reaches resources through instance.
		instance = AlbumViewerActivity.this;
		// The window is kept only on Lollipop and newer; the selection-mode animations test it for
		// null before touching the status bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(instance);
		// The saved sort order has to be read before the background listing finishes, because
		// onPostExecute reverses the list based on it.
		oldestFirst = prefs.getBoolean("isOldFirst", false);
		prefsEditor = prefs.edit();		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		nightModeView = findViewById(R.id.viewNightMode);
		fabMenu = (FloatingActionMenu) findViewById(R.id.fab);
		fabMenu.setClosedOnTouchOutside(true);
		fabMenu.setOnMenuButtonClickListener(new FabOpenListener());
		AppLockUtils.applyNightMode(nightModeView);
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdLoadedListener());
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		addFolderButton = (ImageButton) findViewById(R.id.btnAddFolder1);
		addFolderButton.setOnClickListener(this);

		// A missing "path" extra would make the next line throw, so callers must always supply it.
		currentPath = getIntent().getStringExtra("path");
		// Video mode is chosen purely by whether the folder path contains this fixed marker text;
		// it then switches the icons, MIME types, viewer and capture intent.
		videoMode = currentPath.contains("Videos1769");
		hiddenFileStore = new AppDataStore(getApplicationContext());
		// Default restore target: a folder named after the app at the root of external storage;
		// the restore chooser may replace it and RestoreFilesTask sets it back afterwards.
		GalleryUtils.lockRoot = Environment.getExternalStorageDirectory()
				+ "/"
				+ AlbumViewerActivity.instance.getResources().getString(
						R.string.app_name);
		final File dir = new File(currentPath);
		// Listing and wrapping the files runs off the UI thread; the grid view and adapter only
		// exist once onPostExecute has run, so other code checks adapter for null first.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				File[] files = dir.listFiles();
				// Sorts by last-modified time ascending; for example files changed at 100, 300 and
				// 200 end up in the order 100, 200, 300 before any reversal.
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.compare(a.lastModified(), b.lastModified());
					}
				});
				for (File file : files) {
					items.add(new ImageItem(file.getAbsolutePath()));
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				// The files are sorted oldest-first by time. Newest-first is simply its reverse.
				if (oldestFirst == false) {
					Collections.reverse(items);
				}
				// The grid is wired up only here, so clicks cannot reach onItemClick before items
				// has been filled and ordered.
				gridView = (GridView) findViewById(R.id.gridView1);

				adapter = new MediaGridAdapter(AlbumViewerActivity.this, items,videoMode);
				adapter.setSelectionListener(AlbumViewerActivity.this);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(AlbumViewerActivity.this);
				gridView.setOnItemLongClickListener(AlbumViewerActivity.this);
				refreshEmptyState();
				super.onPostExecute(result);
			}

		}.execute();

		// The folder name is kept in title so onBackPressed can restore it after selection mode
		// shows the item count instead.
		title = dir.getName();
		actionBar.setTitle(title);
		if (videoMode) {
			findViewById(R.id.fabGallery).setBackgroundResource(
					R.drawable.add_video_icon);
			findViewById(R.id.fabCamera).setBackgroundResource(
					R.drawable.video_recorder_icon);
		}
		emptyView = (TextView) findViewById(R.id.tvLoading);
		emptyView.setVisibility(View.GONE);
		FloatingActionButton fabCamera = (FloatingActionButton) findViewById(R.id.fabCamera);
		FloatingActionButton fabGallery = (FloatingActionButton) findViewById(R.id.fabGallery);
		if (videoMode) {
			fabGallery.setImageResource(R.drawable.add_video_icon);
		}
		fabCamera.setOnClickListener(new CameraButtonListener());
		fabGallery.setOnClickListener(new GalleryButtonListener());
		fabMenu.showMenuButton(true);
		 // The face-down listener is set up only when that preference is on; any failure, such as
		 // a device without an accelerometer making get(0) throw, just leaves it off.
		 try {
		 if (prefs.getBoolean("faceDown", false)) {
		 selectedPos = prefs.getInt("selectedPos", 0);
		 sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		 // Uses the first accelerometer the sensor manager reports.
		 sensor = sensorManager.getSensorList(
		 Sensor.TYPE_ACCELEROMETER).get(0);
		 sensorManager.registerListener(sensorListener, sensor,
		 SensorManager.SENSOR_DELAY_NORMAL);
		 }
		 } catch (Exception ex) {}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add-folder button shown on an empty album simply opens the floating action menu.
		case R.id.btnAddFolder1:
			fabMenu.toggle(true);
			break;

		}
	}

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
private void restoreItems() {
	final ArrayList<ImageItem> selected = adapter.getSelectedItems();
	if (selected.size() < 1) {
		GalleryUtils.showToast(getApplicationContext(),
				"No items selected");
		return;
	}

	String originalPath = "";
	// Collecting the original folders in a set shows whether every selected item came from the
	// same place; only then is an "Original Path" entry offered.
	HashSet<String> paths = new HashSet<>();
	for (ImageItem item : selected) {
		File file = new File(item.path);
		String original = hiddenFileStore.getOriginalPath(file.getName());
		paths.add(original);
	}
	// With mixed origins originalPath stays empty, so the length test below drops the entry; two
	// items both from DCIM would give one set entry and show it.
	if (paths.size() == 1) {
		originalPath = paths.iterator().next();
	}
	ArrayList<String> displayList = new ArrayList<String>();
	final ArrayList<String> pathsList = new ArrayList<String>();
	displayList.add("Calculator folder (internal memory)");
	pathsList.add(GalleryUtils.lockRoot);
	// Index 0 of this array is the primary storage; a second entry, when present, is taken as a
	// removable card.
	File[] externals = ContextCompat.getExternalFilesDirs(
			getApplicationContext(), "Calculator");
	if (externals != null) {
		if (externals.length > 1) {
			// Strips the app-specific part of the card path; for example
			// "/storage/card/Android/data/<package>/files/Calculator" becomes
			// "/storage/card/Calculator".
			String sdCardPath = new File(externals[1], "").getAbsolutePath().replace(
					"/Android/data/" + getPackageName() + "/files", "");
			// If stripping failed and the package name is still in the path, the card entry is
			// left out.
			if (!sdCardPath.contains(getPackageName())) {
				displayList.add("Calculator folder (external sdcard)");
				pathsList.add(sdCardPath);
			}
		}
	}
	// Adding at index 0 of both lists keeps them aligned and puts the original folder first in the
	// dialog.
	if (originalPath.length() > 5) {
		displayList.add(0, "Original Path");
		pathsList.add(0, originalPath);
	}
	final Dialog chooser = new Dialog(AlbumViewerActivity.instance,
			R.style.CustomDialogTheme);
	View view = AlbumViewerActivity.instance.getLayoutInflater().inflate(
			R.layout.dialog_restore_chooser, null);
	ListView listView = (ListView) view.findViewById(R.id.lvDirs);
	listView.setAdapter(new FolderChooserAdapter(displayList, pathsList,
			getApplicationContext()));
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			chooser.dismiss();
			// RestoreFilesTask reads this static field for the destination, so it has to be set
			// before unhideItems starts the task.
			GalleryUtils.lockRoot = pathsList.get(position);
			if (GalleryUtils.lockRoot == null)
				GalleryUtils.lockRoot = Environment.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name);
			// The chosen folder is created up front so the moves in the task have a parent to land
			// in.
			File lockFolder = new File(GalleryUtils.lockRoot);
			if (!lockFolder.exists())
				lockFolder.mkdirs();
			unhideItems(selected);
		}
	});
	chooser.setContentView(view);
	chooser.show();
}
	private void unhideItems(ArrayList<ImageItem> selected) {
		new RestoreFilesTask(selected).execute();
	}

	private void confirmDelete(final ArrayList<ImageItem> files) {
		// Deletion starts only from the dialog's delete button; cancel just closes the dialog and
		// the selection stays as it was.
		final Dialog confirmDialog = new Dialog(this, R.style.CustomDialogTheme);
		View v = getLayoutInflater().inflate(R.layout.delete_dialog, null);
		confirmDialog.setContentView(v);
		v.findViewById(R.id.rlDelete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new DeleteFilesTask(files).execute();
						confirmDialog.dismiss();
					}
				});
		v.findViewById(R.id.rlCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						confirmDialog.dismiss();
					}

				});
		confirmDialog.show();
	}

	private void launchCamera() {
		// captureStart is stamped before the camera opens, so a photo written by the camera app
		// during the capture has a later timestamp than this.
		capturing = true;
		captureStart = System.currentTimeMillis();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			// The camera writes into one fixed temporary file under the app's data folder;
			// onActivityResult moves it into the album under a fresh name.
			File tmpImg = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/" + getPackageName() + "/tmp_image.jpg");
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/Android/data/" + getPackageName());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The empty file is created first so the content URI below points at an existing file.
			if (!tmpImg.exists()) {
				try {
					tmpImg.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The authority string has to match a FileProvider declared for the app, otherwise
			// getUriForFile throws.
			Uri uri = FileProvider.getUriForFile(AlbumViewerActivity.this,
					"com.calculator.hide.photo.videolock.fileprovider", tmpImg);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, cameraRequestCode);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Any result, including a cancelled capture, ends the capturing state, so the next
		// background check can close the album again.
		capturing = false;
		// The rating prompt is tied to returns from the image or video pickers, whatever their
		// result. For example, with rateCount 3 and neverRate false the helper prompt is shown;
		// with rateCount 4 and no "isRated" flag the simple rate dialog is shown instead. The
		// counter is raised by one each time.
		if (requestCode == imageRequestCode
				|| requestCode == galleryRequestCode) {
			int rateCount = prefs.getInt("rateCount", 0);
			boolean neverRate = prefs.getBoolean("neverRate", false);
			if ((rateCount == 3 || prefs.getInt("rateCount", 0) == 6)
					&& !neverRate) {
				AppLockHelper.promptRating(instance, prefs);
			} else {
				if (!prefs.getBoolean("isRated", false)) {
					showRateDialog();
				}
			}
			prefsEditor.putInt("rateCount", rateCount + 1);
			prefsEditor.commit();
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == cameraRequestCode) {
				File tmpImg = new File(Environment
						.getExternalStorageDirectory()
						+ "/Android/data/"
						+ getPackageName() + "/tmp_image.jpg");
				// The millisecond timestamp makes a new file name for each capture, so earlier
				// shots in the album are not overwritten.
				String imgName = "Image-" + System.currentTimeMillis() + ".jpg";
				File destImg = new File(currentPath, imgName);
				// The item is shown before the move finishes; the catch below removes it again if
				// the move fails.
				items.add(new ImageItem(destImg.getAbsolutePath()));
				adapter.notifyDataSetChanged();
				if (currentPath != null) {
					try {
						FileUtils.moveFile(tmpImg, destImg);
						// DCIM is recorded as the origin of a camera photo, so restoring it offers
						// the public camera folder as "Original Path".
						hiddenFileStore.saveOriginalPath(
								imgName,
								Environment
										.getExternalStoragePublicDirectory(
												Environment.DIRECTORY_DCIM)
										.getAbsolutePath());
						if (videoMode) {
							GalleryUtils.scanMedia(getApplicationContext(),
									tmpImg, "video/*");
						} else {
							GalleryUtils.scanMedia(getApplicationContext(),
									tmpImg, "image/*");
						}
					} catch (IOException e) {
						Log.d("main", "Error Moving file: " + e);
						// The shot did not reach the album, so the grid drops it again.
						items.remove(items.size() - 1);
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Error, Try again " + "", Toast.LENGTH_LONG).show();

				}
				setResult(RESULT_OK);
				// Delete the camera's own gallery copy if the latest image was taken just now
				String[] projection = new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATE_TAKEN,
						MediaStore.Images.Media.MIME_TYPE };
				// Sorted by DATE_TAKEN descending, so the first row is the newest image in the
				// shared store. One written since the capture began is taken to be the camera
				// app's own copy of the shot that was just captured. An empty store has none.
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
						null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

				if (cursor != null && cursor.moveToFirst()) {
					String imageLocation = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					// Whole minutes are compared: a file last changed at 10:03:50 checked at
					// 10:05:10 gives 5 minus 3, that is 2, which passes the limit of under 3.
					int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(System
							.currentTimeMillis())
							- TimeUnit.MILLISECONDS.toMinutes(new File(
									imageLocation).lastModified()));
					// Deleting that copy and rescanning keeps the new photo out of the public
					// gallery. Only the copy moved into the album remains. A photo from before
					// the capture is the user's own and stays.
					if (minutes < 3 && new File(imageLocation).lastModified() >= captureStart) {
						new File(imageLocation).delete();
						GalleryUtils.scanMedia(getApplicationContext(),
								new File(imageLocation), "image/*");
					}
					refreshEmptyState();
				}
				// The cursor is closed whether or not it had a row.
				if (cursor != null) cursor.close();

			} else if (requestCode == videoRequestCode) {
				try {
					FileInputStream in;
					// Without EXTRA_OUTPUT the recorder hands back a content URI, which is read
					// through the content resolver.
					Uri uri = intent.getData();
					AssetFileDescriptor videoAsset = getContentResolver()
							.openAssetFileDescriptor(uri, "r");
					in = videoAsset.createInputStream();
					File f = new File(Environment.getExternalStorageDirectory()
							+ "/Android/data/" + getPackageName() + "");
					if (!f.exists()) {
						f.mkdirs();
					}
					FileOutputStream out = new FileOutputStream(new File(f,
							"tmp_video.mp4"));
					// Copies the video in 1 KB chunks into one fixed temporary file in the app's
					// data folder; the loop ends when read returns no bytes.
					byte[] buf = new byte[1024];
					int length = 0;
					while ((length = in.read(buf)) > 0) {
						out.write(buf, 0, length);
					}
					in.close();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				File tmpVideo = new File(Environment
						.getExternalStorageDirectory()
						+ "/Android/data/"
						+ getPackageName() + "/tmp_video.mp4");
				// The album copy gets a new timestamped name and is written by VideoCopyTask,
				// which reports back through onStarted, onFileCopied and onFinished.
				String videoName = "Video-" + System.currentTimeMillis() + ".mp4";
				File destVideo = new File(currentPath, videoName);
				new VideoCopyTask(AlbumViewerActivity.this, tmpVideo, destVideo,
						videoName, true, AlbumViewerActivity.this).execute();

			} else if (requestCode == moveRequestCode) {
				this.finish();

			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void showRateDialog() {
		final Dialog rateDialog = new Dialog(this);
		View v = getLayoutInflater().inflate(R.layout.rate_dialog, null);
		rateDialog.setContentView(v);
		v.findViewById(R.id.rlRate).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							// Opens the store page through the market scheme, and falls back to
							// the web address when no app handles that scheme.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ getPackageName())));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ getPackageName())));
						}
						// Once the user chooses to rate, "isRated" stops onActivityResult from
						// showing this dialog again.
						prefsEditor.putBoolean("isRated", true);
						prefsEditor.commit();
						rateDialog.dismiss();
					}
				});
		v.findViewById(R.id.rlCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						rateDialog.dismiss();
					}

				});
		rateDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back is handled in a fixed order: first close an open action menu, then refuse while a
		// video copy runs, then leave selection mode, and only then close the activity.
		if (fabMenu.isOpened()) {
			fabMenu.close(true);
			return;
		}
		if (busy) {
			GalleryUtils.showToast(getApplicationContext(),
					getString(R.string.hiding_process_is_running));
			return;
		}
		if (selectionMode) {
			int oldColor = getResources().getColor(R.color.toolbar_color);
			int newColor = getResources().getColor(R.color.toolbar_color_light);
			// The same colour pair as on entering selection mode, run in reverse from light to
			// normal over 300 ms.
			ValueAnimator colorAnimation = ValueAnimator.ofObject(
					new ArgbEvaluator(), newColor, oldColor);
			colorAnimation.setDuration(300);
			colorAnimation
					.addUpdateListener(new AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							actionBar.setBackgroundDrawable(new ColorDrawable(
									(Integer) animator.getAnimatedValue()));
						}

					});
			colorAnimation.start();
			// The status bar colour is animated only when the window was kept in onCreate, that is
			// on Lollipop and newer.
			if (window != null) {
				oldColor = getResources().getColor(R.color.toolbar_color_dark);
				newColor = getResources().getColor(
						R.color.toolbar_color_light_dark);
				ValueAnimator colorAnimation1 = ValueAnimator.ofObject(
						new ArgbEvaluator(), newColor, oldColor);
				colorAnimation1.setDuration(300);
				colorAnimation1.addUpdateListener(new AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						window.setStatusBarColor((Integer) animator
								.getAnimatedValue());
					}

				});
				colorAnimation1.start();
			}
			selectionMode = false;
			actionBar.setTitle(title);
			fabMenu.showMenuButton(true);
			menu.setGroupVisible(R.id.defaultMenu, true);
			menu.setGroupVisible(R.id.editedMenu, false);
			if (videoMode) {
				// The play item stays hidden in video mode after the default group is shown again,
				// matching onCreateOptionsMenu.
				menu.findItem(R.id.item_play).setVisible(false);
			}
			// Clearing the adapter's selection makes the next delete, restore or share start from
			// an empty selection.
			adapter.clearSelection();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		// The item's scale animation plays first; the viewer opens only when it ends.
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.scale_item);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (videoMode) {
					// Videos open one at a time by path, and the list is not passed on.
					Intent i = new Intent(AlbumViewerActivity.this,
							VideoViewNEWActivity.class);
					i.putExtra("videoPath", items.get(position).path);
					startActivity(i);
					return;
				}
				// The image viewer gets a fresh copy of the whole list through a static field and
				// opens at the tapped position, so it can page through the album.
				ImageViewerActivity.imageList = new ArrayList<ImageItem>();
				ImageViewerActivity.imageList.addAll(items);
				Intent intent = new Intent(getApplicationContext(),
						ImageViewerActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("currentPath", currentPath);
				startActivity(intent);
				// The interstitial is created in onResume, so by the time a tap arrives it exists;
				// it is shown only if it has finished loading.
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
		arg1.startAnimation(animation);
	}

	/**
	 * Removes by object equality from the shared list and refreshes the grid, but leaves the
	 * empty-state views as they are.
	 */
	public void removeItem(ImageItem imageItem) {
		items.remove(imageItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSelectionChanged(int selectionCount) {
		actionBar.setTitle(selectionCount + " items selected");
	}

	@Override
	public void onStarted() {
		busy = true;
	}

	@Override
	public void onFinished() {
		busy = false;
		adapter.notifyDataSetChanged();
		refreshEmptyState();
	}

	@Override
	public void onFileCopied(String destPath) {
		items.add(new ImageItem(destPath));
	}

	public void addItems(ArrayList<String> paths) {
		// With newest-first order each path is inserted at the front, so adding a then b gives b,
		// a, followed by the old items; with oldest-first they are appended in the given order.
		for (String path : paths) {
			if (oldestFirst) {
				items.add(new ImageItem(path));
				continue;
			}
			items.add(0, new ImageItem(path));
		}
	}

	class AdLoadedListener extends AdListener {
		@Override
		public void onAdLoaded() {
			// The ad container stays hidden until an ad has actually loaded.
			findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
			super.onAdLoaded();
		}
	}

	/**
	 * Deletes the given items in the background with a determinate progress dialog that cannot be
	 * cancelled.
	 */
	class DeleteFilesTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;
		ArrayList<ImageItem> files;

		public DeleteFilesTask(ArrayList<ImageItem> files) {
			this.files = files;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AlbumViewerActivity.this);
			progressDialog.setTitle("Deleting");
			progressDialog.setMessage("Deleting files...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			// The maximum is the number of files, matching the per-file count published from
			// doInBackground.
			progressDialog.setMax(files.size());
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			int count = 0;
			// Only files actually deleted lose their stored original name, and leave the grid in
			// onPostExecute, on the UI thread. The count advances either way, so the bar always
			// reaches its maximum.
			for (ImageItem item : files) {
				File file = new File(item.path);
				if (file.delete()) {
					hiddenFileStore.removeOriginalPath(file.getName());
				}
				count++;
				publishProgress(count);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A file still on disk after a failed delete stays in the grid.
				for (ImageItem item : files) if (!new File(item.path).exists()) items.remove(item);
				refreshEmptyState();
				// Back here leaves the selection mode that the delete menu item belongs to; with
				// selection mode already off it would close the activity.
				onBackPressed();
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Moves the selected items out of the album into GalleryUtils.lockRoot, showing per-file byte
	 * progress and an n of total counter. Its items field shadows the activity's list, so code
	 * here that means the grid must qualify it.
	 */
	class RestoreFilesTask extends
			AsyncTask<Void, Integer, Boolean> {
		ArrayList<ImageItem> items;
		ProgressDialog progressDialog;
		/**
		 * The highest percent shown for the current file; onProgressUpdate ignores values that are
		 * not above it.
		 */
		int lastPercent = -1;
		ProgressBar progressBar;
		TextView percentText;
		long fileSize;
		TextView countText;
		int totalCount;
		/**
		 * One-based index of the file being moved, shown as the left part of the counter.
		 */
		int currentIndex = 1;

		public RestoreFilesTask(ArrayList<ImageItem> files) {
			this.items = files;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AlbumViewerActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			View view = getLayoutInflater().inflate(R.layout.progress_dialog,
					null);
			progressDialog.show();
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			TextView slideText = (TextView) view.findViewById(R.id.textView2);
			TextView titleText = (TextView) view.findViewById(R.id.tvTitle);
			percentText = (TextView) view.findViewById(R.id.tvProgress);
			titleText.setText("Please wait.." + "Unhiding file(s)");
			countText = (TextView) view.findViewById(R.id.tvCount);
			totalCount = items.size();

			// The counter starts at 1 of total before the first file has begun.
			countText.setText("1" + "/" + totalCount);
			slideText.startAnimation(AnimationUtils.loadAnimation(
					AlbumViewerActivity.this, R.anim.textslidedown));
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			for (ImageItem item : items) {
				final File file = new File(item.path);
				// View updates are posted to the UI thread, since doInBackground cannot touch the
				// dialog's views directly.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						fileSize = file.length() / (1024 * 1024);
						countText.setText(currentIndex + "/" + totalCount);
					}
				});
				moveToDestination(file);
				// Resetting to -1 lets the next file's progress start from 0 again, after the
				// previous one may have reached 100.
				lastPercent = -1;
				publishProgress(0);
				currentIndex++;
			}
			return true;
		}

		class ToastErrorRunnable implements Runnable {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_file_unhide_failed),
						Toast.LENGTH_LONG).show();
			}

		}

		private void moveToDestination(File srcFile) {
			// The file keeps its own name in GalleryUtils.lockRoot, which the restore chooser set
			// just before this task started.
			String newPath = new File(GalleryUtils.lockRoot, srcFile.getName()).getAbsolutePath();
			// A path containing the text "null" falls back to the root of external storage,
			// keeping the file's name.
			if (newPath.contains("null")) {
				newPath = Environment
						.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ srcFile.getName();
			}
			File destFile = new File(newPath);
			// The destination's parent is created when missing, because both rename and copy need
			// it to exist.
			if (!destFile.getParentFile().exists()) {
				destFile.getParentFile().mkdirs();
			}
			// A plain rename is tried first; when it fails, for example when source and
			// destination are on different volumes, the file is copied byte by byte and the source
			// deleted.
			if (!srcFile.renameTo(destFile)) {
				InputStream in1 = null;
				OutputStream out = null;
				try {
					in1 = new FileInputStream(srcFile);
					out = new FileOutputStream(destFile);
					long transferedBytes = 0;
					byte[] buf = new byte[1024];
					int read = 0;
					// The byte count available from the stream is used as the file size for the
					// percentage.
					int size = in1.available();
					while ((read = in1.read(buf)) != -1) {
						transferedBytes += read;
						// With a size of 2048 bytes, the first 1024-byte chunk gives 50 and the
						// second 100; a zero size makes this division throw, which sends the file
						// to the move in the catch below.
						int percent = (int) ((100 * transferedBytes) / size);
						publishProgress(percent);
						out.write(buf, 0, read);
					}
					out.flush();
					out.close();
					in1.close();
					// If the plain delete fails, a quiet delete is tried; either way the
					// original-path entry is dropped next.
					boolean deleted = srcFile.delete();
					if (!deleted) {
						FileUtils.deleteQuietly(srcFile);
					}
					// The record is removed by file name, since that is the key hidden files are
					// stored under.
					hiddenFileStore.removeOriginalPath(srcFile.getName());
					if (videoMode) {
						GalleryUtils.scanMedia(getApplicationContext(),
								destFile, "video/*");
					} else {
						GalleryUtils.scanMedia(getApplicationContext(),
								destFile, "image/*");
					}
				} catch (Exception e) {
					// The failed copy's streams are closed and its partial file removed, so the
					// last-resort move finds the destination free.
					IOUtils.closeQuietly(in1);
					IOUtils.closeQuietly(out);
					if (out != null) FileUtils.deleteQuietly(destFile);
					try {
						FileUtils.moveFile(srcFile, destFile);
						hiddenFileStore.removeOriginalPath(srcFile.getName());
						if (videoMode) {
							GalleryUtils.scanMedia(getApplicationContext(),
									destFile, "video/*");
						} else {
							GalleryUtils.scanMedia(getApplicationContext(),
									destFile, "image/*");
						}
					} catch (IOException e1) {
						// Only when both the copy and the last-resort move fail does the user see
						// the error toast; the loop then goes on with the next file.
						runOnUiThread(new ToastErrorRunnable());
					}

				}
			} else {
				// A plain rename also drops the stored original name and tells galleries.
				hiddenFileStore.removeOriginalPath(srcFile.getName());
				GalleryUtils.scanMedia(getApplicationContext(), destFile, videoMode ? "video/*" : "image/*");
			}
		}

		protected void onProgressUpdate(Integer... values) {
			// Only rising values are shown, so an out-of-order smaller update cannot move the bar
			// backwards.
			int progress = values[0];
			if (progress - lastPercent > 0) {
				progressBar.setProgress(progress);
				percentText.setText(progress + "%");
				lastPercent = progress;
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// The restore target is reset to its default, so a folder chosen for this restore
				// does not carry over to later actions.
				GalleryUtils.lockRoot = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ AlbumViewerActivity.this.getResources().getString(
								R.string.app_name);
				if (result) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Restored files leave the grid here, on the UI thread. This must be the
					// activity's list: the task's own field is also named items and shadows it.
					for (ImageItem item : items) if (!new File(item.path).exists()) AlbumViewerActivity.this.items.remove(item);
					refreshEmptyState();
					adapter.clearSelection();
					// Back leaves selection mode, as after a delete.
					onBackPressed();
					Toast.makeText(AlbumViewerActivity.this,
							"Files has been restored", Toast.LENGTH_LONG)
							.show();
				} else {
					GalleryUtils.showToast(getApplicationContext(),
							"Exception restoring");
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Removes by index, refreshes the grid and updates the empty-state views in one call.
	 */
	public void removeItemAt(int position) {
		items.remove(position);
		adapter.notifyDataSetChanged();
		refreshEmptyState();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		// A new interstitial is created and loaded on every resume, so onItemClick always has a
		// loaded or loading instance.
		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getResources().getString(
				R.string.admob_full_id));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		// Refreshing on resume picks up list changes made while another screen was in front;
		// before the background listing completes, adapter is still null and this is skipped.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			refreshEmptyState();
		}
		try {
			// sensorManager is set only when the face-down option was on in onCreate, so this
			// re-registers only in that case.
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception ex) {
		}
		super.onResume();
	}

	private void refreshEmptyState() {
		// A non-empty album hides both the placeholder text and the add-folder button.
		if (items.size() > 0) {
			emptyView.setVisibility(View.GONE);
			addFolderButton.setVisibility(View.GONE);
			return;
		}
		emptyView.setVisibility(View.VISIBLE);
		// The placeholder text depends on the mode and asks for videos or for pictures.
		if (videoMode) {
			emptyView.setText(getResources().getString(R.string.add_videos_string));
		} else {
			emptyView.setText(getResources().getString(R.string.add_pictures_string));
		}
		addFolderButton.setVisibility(View.VISIBLE);
		addFolderButton.setOnClickListener(AlbumViewerActivity.this);
	}

	/**
	 * Unlike photo capture, no output file is passed, so onActivityResult reads the recording from
	 * the returned URI; the data folder is created here for the temporary copy made there.
	 */
	private void launchVideoCapture() {
		capturing = true;
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		File tmpVideo = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/" + getPackageName());
		if (!tmpVideo.exists()) {
			tmpVideo.mkdirs();
		}
		startActivityForResult(intent, videoRequestCode);
	}

	class CameraButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The camera button records video in video mode and takes a photo otherwise.
			if (videoMode) {
				launchVideoCapture();
				return;
			}
			launchCamera();
		}

	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Undoes the keep-screen-on flag that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.view_album, menu);
		if (videoMode) {
			// Slideshow play exists only for images.
			menu.findItem(R.id.item_play).setVisible(false);
		}
		// The menu is kept so the selection-mode code can switch groups later.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item_edit:
			// Selection mode is refused on an empty album.
			if (items.size() < 1) {
				GalleryUtils.showToast(getApplicationContext(),
						getString(R.string.there_is_no_items_to_edit));
				return true;
			}
			int oldColor = getResources().getColor(R.color.toolbar_color);
			int newColor = getResources().getColor(R.color.toolbar_color_light);
			// Fades the action bar from its normal colour to the light selection colour over 300
			// ms; onBackPressed runs the same pair in reverse.
			ValueAnimator colorAnimation = ValueAnimator.ofObject(
					new ArgbEvaluator(), oldColor, newColor);
			colorAnimation.setDuration(300);
			colorAnimation
					.addUpdateListener(new AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							actionBar.setBackgroundDrawable(new ColorDrawable(
									(Integer) animator.getAnimatedValue()));
						}

					});
			colorAnimation.start();
			if (window != null) {
				oldColor = getResources().getColor(R.color.toolbar_color_dark);
				newColor = getResources().getColor(
						R.color.toolbar_color_light_dark);
				ValueAnimator colorAnimation1 = ValueAnimator.ofObject(
						new ArgbEvaluator(), oldColor,newColor);
				colorAnimation1.setDuration(300);
				colorAnimation1.addUpdateListener(new AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						window.setStatusBarColor((Integer) animator
								.getAnimatedValue());
					}

				});
				colorAnimation1.start();
			}
			// The edit menu group replaces the default one, and the floating menu is hidden while
			// selecting.
			menu.setGroupVisible(R.id.defaultMenu, false);
			menu.setGroupVisible(R.id.editedMenu, true);
			fabMenu.hideMenuButton(true);
			selectionMode = true;
			// Reporting a count of zero sets the "0 items selected" title at once.
			adapter.notifySelectionCount(0);
			break;
		case R.id.item_play:
			if (items.size() < 1) {
				GalleryUtils.showToast(getApplicationContext(),
						getString(R.string.there_is_no_items_to_play));
				return true;
			}
			// The slideshow gets its own copy of the list through the static field and starts with
			// the "play" flag instead of a position.
			ImageViewerActivity.imageList = new ArrayList<ImageItem>(items);
			Intent intent = new Intent(getApplicationContext(),
					ImageViewerActivity.class);
			intent.putExtra("play", true);
			intent.putExtra("currentPath", currentPath);
			startActivity(intent);
			break;
		case R.id.item_selectall:
			adapter.selectAll();
			break;
		case R.id.item_restore:
			restoreItems();
			break;
		case R.id.item_delete:
			// Delete asks for confirmation first and only when at least one item is selected.
			ArrayList<ImageItem> selected = adapter.getSelectedItems();
			if (selected.size() >= 1)
				confirmDelete(selected);
			else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_items_selected_to_delete),
						Toast.LENGTH_LONG).show();
				return true;
			}
			break;
		case R.id.item_share:
			final ArrayList<String> selectedPaths = adapter
					.getSelectedPaths();
			if (selectedPaths.size() >= 1) {
				// A single item is shared at once; two or more first need confirmation and the
				// size check.
				if (selectedPaths.size() > 1) {
					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder = new AlertDialog.Builder(this,
								android.R.style.Theme_Material_Light_Dialog_Alert);
					} else {
						builder = new AlertDialog.Builder(this);
					}
					builder.setTitle("Confirm");
					builder.setMessage("Share " + selectedPaths.size()
							+ (videoMode ? " Videos" : " Pictures")
							+ " outside locker?");
					builder.setPositiveButton("SHARE",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The sizes of all selected files are added up and compared in
									// whole megabytes.
									long totalSize = 0;
									for (String path : selectedPaths) {
										File file = new File(path);
										totalSize += file.length();
									}
									long totalMB = totalSize / (1024 * 1024);
									// For example three 80 MB files give 240, which is over the
									// 200 limit, so this dialog is shown and nothing is shared.
									if (totalMB > 200) {
										final Dialog limitDialog = new Dialog(
												AlbumViewerActivity.this,
												R.style.CustomDialogTheme);
										View dialog_view = getLayoutInflater()
												.inflate(
														R.layout.delete_dialog,
														null);
										limitDialog.setContentView(dialog_view);
										((TextView) dialog_view
												.findViewById(R.id.textView1))
												.setText("Size Limit!!!!");
										((TextView) dialog_view
												.findViewById(R.id.tv_dialogText))
												.setText("sorry, you can not share more than 200 MB"
														+ " of total files size directly from locker at a time. "
														+ "\nyou tried to share "
														+ totalMB
														+ " MB from "
														+ "" + selectedPaths.size() + " files.");
										((TextView) dialog_view
												.findViewById(R.id.tvDelete))
												.setText("OK");
										dialog_view
												.findViewById(R.id.rlDelete)
												.setOnClickListener(
														new View.OnClickListener() {

															@Override
															public void onClick(
																	View arg0) {
																// The OK button of the size-limit dialog opens the
																// restore chooser for the current selection.
																restoreItems();
																limitDialog.dismiss();
															}
														});
										dialog_view
												.findViewById(R.id.rlCancel)
												.setOnClickListener(
														new View.OnClickListener() {

															@Override
															public void onClick(
																	View arg0) {
																limitDialog.dismiss();
															}

														});
										limitDialog.show();
										return;
									}
									shareFiles(selectedPaths);
								}
							});
					builder.setNegativeButton("CANCEL",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					builder.create().show();
				} else {
					shareFiles(selectedPaths);

				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Select atLeast one item to share",
						Toast.LENGTH_SHORT).show();
				return true;
			}
			break;
		case R.id.item_move:
			final ArrayList<String> listItems = adapter
					.getSelectedPaths();
			if (listItems.size() >= 1) {
				// The move screen gets the selected paths and the source folder; a successful
				// result closes this album in onActivityResult.
				Intent moveIntent = new Intent(getApplicationContext(),
						MoveActivity.class);
				moveIntent.putExtra("listItems", listItems);
				moveIntent.putExtra("srcFolder", currentPath);
				startActivityForResult(moveIntent, moveRequestCode);
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.please_select_items_to_move),
						Toast.LENGTH_LONG).show();
				return true;
			}
			break;
		case R.id.item_sort:
			showSortPopup();
			break;
		case android.R.id.home:
			// The home arrow goes through onBackPressed, so it also leaves selection mode before
			// closing.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		// A long press enters selection mode with the same colour fade and menu swap as the edit
		// item, and toggles the pressed item.
		int oldColor = getResources().getColor(R.color.toolbar_color);
		int newColor = getResources().getColor(R.color.toolbar_color_light);
		ValueAnimator colorAnimation = ValueAnimator.ofObject(
				new ArgbEvaluator(), oldColor, newColor);
		colorAnimation.setDuration(300);
		colorAnimation.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				actionBar.setBackgroundDrawable(new ColorDrawable(
						(Integer) animator.getAnimatedValue()));
			}

		});
		colorAnimation.start();
		if (window != null) {
			oldColor = getResources().getColor(R.color.toolbar_color_dark);
			newColor = getResources()
					.getColor(R.color.toolbar_color_light_dark);
			ValueAnimator colorAnimation1 = ValueAnimator.ofObject(
					new ArgbEvaluator(), oldColor,newColor);
			colorAnimation1.setDuration(300);
			colorAnimation1.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					window.setStatusBarColor((Integer) animator
							.getAnimatedValue());
				}

			});
			colorAnimation1.start();
		}
		selectionMode = true;
		adapter.toggleSelection(position);
		menu.setGroupVisible(R.id.defaultMenu, false);
		menu.setGroupVisible(R.id.editedMenu, true);
		fabMenu.hideMenuButton(true);
		// The long press reports itself as not consumed.
		return false;
	}

	/**
	 * Copies the selected files into a folder under the app's data directory and offers those
	 * copies to a share chooser, so the hidden originals stay where they are.
	 */
	private void shareFiles(final ArrayList<String> selectedPaths) {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/" + getPackageName() + "/.noMedia");
		if (!f.exists()) {
			f.mkdirs();
		}
		final ArrayList<String> copiedPaths = new ArrayList<String>();
		final File sdcardFile = f;
		new AsyncTask<Void, Integer, Boolean>() {
			ProgressDialog progressDialog;
			// A fixed request code with FLAG_UPDATE_CURRENT means each share reuses the same
			// pending intent, and a new alarm replaces the one set by an earlier share.
			protected static final int CLEAR_CACHE_REQUEST_CODE = 520;
			String destPath;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(AlbumViewerActivity.this,
						android.R.style.Theme_Material_Light_Dialog_Alert);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("preparing...");
				// Progress counts whole files, matching the count published after each copy.
				progressDialog.setMax(selectedPaths.size());
				progressDialog.show();
			}

			@SuppressWarnings("resource")
			@Override
			protected Boolean doInBackground(Void... params) {
				int count = 0;
				for (String inPath : selectedPaths) {
					// Copies keep the source file name, so one with the same name from an earlier
					// share is overwritten.
					destPath = sdcardFile.getAbsolutePath() + "/"
							+ new File(inPath).getName();
					try {
						FileUtils.copyFile(new File(inPath), new File(destPath));
						copiedPaths.add(destPath);
						count++;
						publishProgress(count);
					} catch (IOException e) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.error_possible_reason),
										Toast.LENGTH_LONG).show();
							}
						});
						// The first failed copy stops the loop; the chooser is then skipped, but
						// the cleanup alarm is still set.
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					// Schedule removal of the shared copies
					((AlarmManager) getSystemService(ALARM_SERVICE)).set(
							AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis()
									+ (videoMode ? 30 * 60 * 1000 : 10 * 60 * 1000),
							PendingIntent.getService(getApplicationContext(),
									CLEAR_CACHE_REQUEST_CODE, new Intent(
											getApplicationContext(),
											ClearCacheService.class),
									PendingIntent.FLAG_UPDATE_CURRENT));
					progressDialog.dismiss();
					if (result) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);
						intent.putExtra(Intent.EXTRA_SUBJECT, "Share files");
						intent.setType(videoMode ? "video/*" : "image/*");
						ArrayList<Uri> uris = new ArrayList<Uri>();
						for (String path : copiedPaths) {
							// File URIs of the copies, not of the hidden originals, go into the
							// share intent.
							uris.add(Uri.fromFile(new File(path)));
						}
						intent.putParcelableArrayListExtra(
								Intent.EXTRA_STREAM, uris);
						startActivity(Intent.createChooser(intent, "Share "
								+ (videoMode ? "Videos" : "Pictures")
								+ " using"));
					}
				} catch (Exception ex) {
				}
			}
		}.execute();
	}

	private void showSortPopup() {
		final PopupWindow popup = new PopupWindow(this);
		View v = getLayoutInflater().inflate(R.layout.sort_popup, null);
		AppCompatRadioButton newest = (AppCompatRadioButton) v
				.findViewById(R.id.radioNew);
		AppCompatRadioButton oldest = (AppCompatRadioButton) v
				.findViewById(R.id.radioOld);
		// The radio button that matches the current order is checked before the listener is
		// attached, so this preset does not fire onCheckedChanged.
		if (oldestFirst) {
			oldest.setChecked(true);
		} else {
			newest.setChecked(true);
		}
		((RadioGroup) v.findViewById(R.id.radioGroup1))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup rg, int index) {
						if (index == R.id.radioNew) {
							oldestFirst = false;
						} else {
							oldestFirst = true;
						}
						// The list is always in one order or its exact opposite, so reversing it
						// switches between newest-first and oldest-first without sorting again.
						Collections.reverse(items);
						gridView.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.fade_in));
						adapter.notifyDataSetChanged();
						prefsEditor.putBoolean("isOldFirst", oldestFirst);
						prefsEditor.commit();
						// The chosen order is also passed on to MainActivity's ad visibility
						// setter.
						MainActivity.instance.setAdsVisible(oldestFirst);
						popup.dismiss();
					}
				});
		popup.setContentView(v);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		// 150 dp wide, shown below the sort item and moved up by 50 dp.
		popup.setWidth((int) AppLockUtils.dpToPx(150, this));
		popup.showAsDropDown(findViewById(R.id.item_sort), 10,
				-(int) AppLockUtils.dpToPx(50, this));
	}

	/**
	 * Runs once on a timer thread, one second after onStop. It finishes this screen and
	 * MainActivity when a call is active or another package is in front, unless a capture is
	 * running. A screen that has turned off always closes both and brings up CalculatorActivity.
	 */
	class SecurityCheckTask extends TimerTask {
		public void run() {
			try {
				if ((AppLockUtils.isInCall(telephonyManager))
						|| (!AppLockUtils
								.getForegroundPackage(getApplicationContext())
								.equals(getPackageName()))) {
					// During a capture the camera app is in front, so closing here would lose the
					// result.
					if (!capturing) {
						MainActivity.instance.finish();
						finish();
					}
				}
				if (!AppLockUtils.isScreenOn(powerManager)) {
					// The screen-off case ignores capturing and brings CalculatorActivity up with
					// CLEAR_TOP.
					MainActivity.instance.finish();
					finish();
					Intent intent = new Intent(getApplicationContext(),
							CalculatorActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class FabOpenListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The main action button opens or closes the menu with animation.
			fabMenu.toggle(true);
		}
	}

	class GalleryButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The menu is toggled without animation before the picker opens.
			fabMenu.toggle(false);
			if (videoMode) {
				try {
					// An app-defined picker action is tried first; if nothing handles it,
					// startActivityForResult throws and the catch opens the built-in video album
					// screen instead.
					Intent intent = new Intent("ACTION_SECRET_CUSTOM_GALLERY_VIDEOS");
					intent.putExtra("currentPath", currentPath);
					startActivityForResult(intent, galleryRequestCode);
				} catch (Exception ex) {
					Intent intent = new Intent(getApplicationContext(),
							NewVideoAlbumActivity.class);
					intent.putExtra("currentPath", currentPath);
					startActivityForResult(intent, galleryRequestCode);
				}
				return;
			}

			try {
				Intent intent = new Intent();
				// The same two-step launch for images; both results return with imageRequestCode.
				intent.setAction("ACTION_SECRET_CUSTOM_GALLERY_IMAGES");
				intent.putExtra("currentPath", currentPath);
				startActivityForResult(intent, imageRequestCode);
			} catch (Exception exception) {
				Intent intent = new Intent(getApplicationContext(),
						NewImageAlbumActivity.class);
				intent.putExtra("currentPath", currentPath);
				startActivityForResult(intent, imageRequestCode);
			}
		}
	}

	class FaceDownSensorListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// Reads the z axis in m/s²: about +9.8 when lying face up and about -9.8 when face
				// down, so the two bands match flat positions only.
				float z = event.values[2];
				if (z > 9 && z < 10) {
					// Face up: nothing to do
				} else if (z > -10 && z < -9) {
					// Only the first face-down reading acts; later ones are ignored because of the
					// flag.
					if (!sensorTriggered) {
						sensorTriggered = true;
						if (selectedPos == 1) {
							GalleryUtils.launchApp(
									getApplicationContext(),
									getPackageManager(),
									prefs.getString("Package_Name", null));
						}
						if (selectedPos == 2) {
							// A missing stored URL makes the view intent fail; the outer catch
							// swallows that.
							url = prefs.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(url)));
						}
						if (selectedPos == 0) {
							// Option 0 sends the user to the home screen with a new-task home
							// intent.
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
						}
					}
				}
			} catch (Exception ex) {

			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
}
