/*
 * Copies one or more videos into a folder on a background thread, while a non-cancelable dialog
 * shows the file count and a byte percentage. After each copy it deletes the source, records the
 * source's parent folder in AppDataStore and reports the copied path. One constructor takes a path
 * list, where a single path also sets singleFile; the other takes an explicit source and target.
 * Percentages go from copyFile through publishProgress to updateProgress on the UI thread, and
 * count text is posted with runOnUiThread. With scanLatest set, finish also deletes the newest
 * media-store video if it is less than five minutes old.
 */
package com.belnorex.processes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

import data.store.AppDataStore;
import smart.calculator.gallerylock.GalleryUtils;

public class VideoCopyTask extends AsyncTask<Void, Integer, Void> {

	ArrayList<String> paths;
	AppDataStore indexer;
	Activity activity;
	CopyCallback callback;
	ProgressDialog progressDialog;
	ProgressBar progressBar;
    TextView countView, progressView;
    /**
     * processed starts at 1 because CopyCountRunnable shows it before that file is copied and only
     * then increments it. With 3 paths the texts are 1/3, 2/3 and 3/3.
     */
    int total, processed=1;
    /**
     * Holds the last percentage shown. copyFile resets it to -1 for each file, so the next file's
     * 0 is shown again.
     */
    int lastProgress = -1;
    boolean scanLatest, singleFile;
    File sourceFile, targetFile;
    String destDir;
	
	public interface CopyCallback {
		void onStarted();
		void onFileCopied(String file);
		void onFinished();
	}
	
	public VideoCopyTask(final Activity activity, final String destDir, ArrayList<String> p, CopyCallback callback) {
		paths = p;
		this.activity = activity;
		indexer = new AppDataStore(activity);
		this.callback = callback;
		this.destDir = destDir;
		// A one-item list takes the single-file route, with the target destDir/name, so
		// doInBackground does not iterate the list.
		if (paths.size()==1) {
			singleFile = true;
			sourceFile = new File(paths.get(0));
			targetFile = new File(destDir+"/"+sourceFile.getName());
		}
	}
	
	public VideoCopyTask(final Activity activity, File src,  File dest, String mime, boolean scanLatest, CopyCallback callback) {
		// This constructor leaves paths and destDir unset. They are read only when singleFile is
		// false.
		singleFile = true;
		sourceFile = src;
		targetFile = dest;
		this.scanLatest = scanLatest;
		this.activity = activity;
		this.callback = callback;
		indexer = new AppDataStore(activity);
	}
	
	class SingleCountRunnable implements Runnable {
		@Override
		public void run() {
			countView.setText("1/1");
		}
		
    }

	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		LayoutInflater li = activity.getLayoutInflater();
		View v = li.inflate(R.layout.progress_dialog, null);
		progressDialog.show();
		progressDialog.setContentView(v);
		progressDialog.setCancelable(false);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
        TextView textview = (TextView)v.findViewById(R.id.textView2);
        progressView = (TextView) v.findViewById(R.id.tvProgress);
        countView = (TextView) v.findViewById(R.id.tvCount);
        if (singleFile) {
        	countView.setText("1/1");
        } else {
        	total = paths.size();
        	countView.setText("1/"+total);
        }
        Animation slideDown =  AnimationUtils.loadAnimation(activity, R.anim.textslidedown);
		textview.startAnimation(slideDown);
		callback.onStarted();
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Gives the worker thread a Looper if it has none, for calls made from here that require
		// one.
		if (Looper.myLooper() == null) Looper.prepare();
		if (singleFile) {
			activity.runOnUiThread(new SingleCountRunnable());
			copyFile(sourceFile, targetFile);
		} else {
			Iterator<String> it = paths.iterator();
			String path;
			while(it.hasNext()) {
				path = it.next();
				// Keeps the text after the last '/', so /sdcard/DCIM/a.mp4 gives a.mp4. A path
				// with no '/' stays whole, because lastIndexOf returns -1.
				String name = path.substring(path.lastIndexOf('/')+1, path.length());
				File s = new File(path);
				File target = new File(destDir+"/"+name);
				activity.runOnUiThread(new CopyCountRunnable());
				copyFile(s, target);
			}
		}
		return null;
	}
	
	private void copyFile(final File s, final File target) {
		//copy file to target
		
		try {
			InputStream in = new FileInputStream(s);
			OutputStream out = new FileOutputStream(target);

			byte[] buf = new byte[1024];
			int len;
			long totalReadCount=0;
			lastProgress = -1;
			// available() serves as the size. For 2048 bytes, the first 1024-byte read publishes
			// 1024*100/2048 = 50. The long product avoids int overflow. If it is 0, only the
			// initial 0 is published.
			int totalBytes = in.available();
			publishProgress(0);
			while ((len = in.read(buf)) != -1){
				totalReadCount+=len;
				if (totalBytes>0) {
					int percentage = (int) (totalReadCount*100/totalBytes);
					publishProgress(percentage);
				}
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
    		in.close();
    		
    		// The source is deleted only after both streams are closed. deleteQuietly makes a
    		// second attempt that does not throw.
    		if (!s.delete()) {
				FileUtils.deleteQuietly(s);
			}
    		
    		indexer.saveOriginalPath(target.getName(), s.getParent());
    		callback.onFileCopied(target.getAbsolutePath());
    		// Rescans the deleted source path so the media store can drop its entry.
    		GalleryUtils.scanMedia(activity, s, "video/*");
            
		} catch (IOException e) {
			GalleryUtils.showToast(activity, activity.getString(R.string.error_moving_file));
			try {
				if( (progressDialog!=null) && progressDialog.isShowing() )
					progressDialog.dismiss();
	        } catch(Exception e1) {
	        }
			e.printStackTrace();
		}
	}
	
	protected void updateProgress(Integer... progress) {
		int pg = progress[0];
		// Only a rising value updates the views, so a repeated 50 or a lower value is skipped.
		if (pg - lastProgress > 0) {
			progressBar.setProgress(pg);
			progressView.setText(pg+"%");
			lastProgress = pg;
		}
		super.onProgressUpdate(progress);
	}
	
	protected void onProgressUpdate(final Integer... progress) {
		updateProgress(progress);
	}

	class CopyCountRunnable implements Runnable {
		@Override
		public void run() {
			countView.setText(processed+"/"+total);
			processed++;
		}
    	
    }

	protected void finish(Void feed) {
		try {
			if( (progressDialog!=null) && progressDialog.isShowing() )
				progressDialog.dismiss();
        } catch(Exception e) {
        }
		callback.onFinished();
		if (scanLatest) {
			// remove the newest video of the media store if it was written within the last minutes
			Cursor cursor;
			cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME, Media.DATE_TAKEN, Media.MIME_TYPE }, null, null, Media.DATE_TAKEN + " DESC");
			// An empty store has no newest video, so nothing is removed then.
			if(cursor!=null && cursor.moveToFirst())
			{
				String lastEntry= cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
				// Both times are converted to whole minutes since the epoch before subtracting.
				// Now 1000 and modified 996 gives 4, which is below 5, so the entry is deleted.
				int timeDiff = (int) (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) - TimeUnit.MILLISECONDS.toMinutes(new File(lastEntry).lastModified()));
				if (timeDiff < 5) {
					new File(lastEntry).delete();
					GalleryUtils.scanMedia(activity, new File(lastEntry), "video/*");
				}
			}
			// Closes the cursor whether or not it had a row.
			if (cursor!=null) cursor.close();
		}
		super.onPostExecute(feed);
	}

	protected void onPostExecute(final Void feed) {
		finish(feed);
	}
}
