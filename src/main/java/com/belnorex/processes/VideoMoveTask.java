package com.belnorex.processes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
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

import org.apache.commons.io.FileUtils;

import data.store.AppDataStore;
import smart.calculator.gallerylock.GalleryUtils;

/**
 * Moves the given video files one by one into the vault folder inside the app's files
 * directory, showing the progress in a dialog and registering each file with the index.
 */
public class VideoMoveTask extends AsyncTask<Void, Integer, Boolean> {
	
	/**
	 * The task only reads this list, and the UI thread reads its size in onPreExecute, so it
	 * should not change while the task runs.
	 */
	ArrayList<String> paths;
	AppDataStore indexer;
	Activity activity;
	com.callbacks.HideCallback2 listener;
	ProgressDialog progressDialog;
	ProgressBar progressBar;
	int lastProgress = -1;
	String errorMessage;
    TextView countView, progressView;
    /**
     * processed is increased after each file and read on the UI thread by MoveCountRunnable.
     */
    int total, processed=1;
    boolean deleteOriginal;

    /**
     * Constructs the task
     * @param activity - Activity that shows the progress dialog
     * @param paths - File paths to move
     * @param listener - Callback when the task is finished or an error occurs
     * @param deleteOriginal - Whether the original files are deleted after copying
     */
    public VideoMoveTask(final Activity activity, ArrayList<String> paths, com.callbacks.HideCallback2 listener, boolean deleteOriginal) {
    	this.paths = paths;
    	this.activity = activity;
    	this.listener = listener;
    	indexer = new AppDataStore(activity);
    	this.deleteOriginal = deleteOriginal;
    	
    }
    
    /**
     * Posted through runOnUiThread because views may only be changed on the UI thread. It reads
     * processed when it runs, not when it is posted.
     */
    class MoveCountRunnable implements Runnable {
		@Override
		public void run() {
			countView.setText(Math.min(processed, total)+"/"+total);
		}
    	
    }

	protected void onPreExecute()
	{
		progressDialog = new ProgressDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater li = activity.getLayoutInflater();
		View v = li.inflate(R.layout.progress_dialog, null);
		// The layout is set after show(), because show() runs the dialog's own setup, which would
		// otherwise put the default progress layout over it.
		progressDialog.show();
		progressDialog.setContentView(v);
		progressDialog.setCancelable(false);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
        TextView textview = (TextView) v.findViewById(R.id.textView2);
        countView = (TextView) v.findViewById(R.id.tvCount);
        progressView = (TextView) v.findViewById(R.id.tvProgress);
        // This is read on the UI thread before doInBackground starts. An empty list shows "1/0".
        total = paths.size();
        countView.setText("1/"+total);
        Animation slideDown =  AnimationUtils.loadAnimation(activity, R.anim.textslidedown);
		textview.startAnimation(slideDown);

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// Files with the same name overwrite each other here. The folder is not created in this
		// class, so it must already exist, or every copy ends in the IOException branch.
		String dest = activity.getFilesDir()+"/lockerVault/Videos1769/InstaSave/";
		Iterator<String> it = paths.iterator();
		File s;
		while(it.hasNext()) {
			s = new File(it.next());
			String name = s.getName();
			File target = new File(dest+name);
			boolean copied = copyFile(s, target);
			processed++;
			activity.runOnUiThread(new MoveCountRunnable());
			// copyFile catches its own errors; only a finished copy is recorded as hidden.
			if (copied) indexer.saveOriginalPath(name, s.getParent());
		}
		// This is always true, so the listener only ever gets onHidden. Copy errors are shown
		// through GalleryUtils.showToast instead.
		return true;
	}
	
	private boolean copyFile(final File s, final File target) {
		//copy file to target
		
		try {
			InputStream in = new FileInputStream(s);
			OutputStream out = new FileOutputStream(target);

			byte[] buf = new byte[1024];
			int len;
			long totalReadCount=0;
			// This is reset for each file, so the bar can start again from 0 for the next file.
			lastProgress = -1;
			// available() is used as the file size. When it is 0, only the first 0% is published.
			int totalBytes = in.available();
			publishProgress(0);
			while ((len = in.read(buf)) != -1){
				totalReadCount+=len;
				if (totalBytes>0) {
					// The product is computed as a long so it cannot overflow int. For example,
					// 1024 bytes read of 4096 gives 1024*100/4096 = 25.
					int percentage = (int) (totalReadCount*100/totalBytes);
					publishProgress(percentage);
				}
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
    		in.close();
    		indexer.saveOriginalPath(target.getName(), s.getParent());
    		// The original is only deleted after both streams are closed.
    		if (deleteOriginal) {
    			if (!s.delete()) {
					FileUtils.deleteQuietly(s);
				}
    			GalleryUtils.scanMedia(activity, s, "video/*");
    		}
    		return true;
		} catch (IOException e) {
			GalleryUtils.showToast(activity, activity.getString(R.string.error_moving_file));
			try
			{
				// Any exception while dismissing is ignored, so the loop goes on with the next
				// path.
				if( (progressDialog!=null) && progressDialog.isShowing() )
					progressDialog.dismiss();
	        }
			catch(Exception e1) {
	        }
			e.printStackTrace();
			return false;
		}
	}
	
	protected void updateProgress(Integer... progress) {
		int pg = progress[0];
		// The bar only moves forward. Repeated equal percentages from 1 KB reads cause no redraw.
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

	protected void finish(final Boolean success) {
		try
		{
			// Exceptions from the listener are swallowed along with the dismiss ones.
			if( (progressDialog!=null) && progressDialog.isShowing() )
				progressDialog.dismiss();
			if (success) {
				listener.onHidden();
			} else {
				listener.onError(errorMessage);
			}
        }
		catch(Exception e) {
        }
		super.onPostExecute(success);
	}

	protected void onPostExecute(final Boolean success) {
		finish(success);
	}
}
