/*
 * Copies each listed file into one folder under the app's private files directory and records its
 * original parent folder in AppDataStore. When deleteOriginal is set, it also removes the source
 * and rescans it for the media store. A progress dialog built in onPreExecute shows a per-file
 * percentage, fed by publishProgress from the copy loop, and an n/N count posted through
 * runOnUiThread. The first IOException ends the batch, and onPostExecute closes the dialog and
 * calls onHidden or onError.
 */
package com.belnorex.processes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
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

import com.callbacks.HideCallback2;
import data.store.AppDataStore;
import smart.calculator.gallerylock.GalleryUtils;

public class HideFilesTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * Highest percentage shown for the current file. It is reset to -1 as each copy starts, so 0
	 * shows again for the next file.
	 */
	int lastProgress = -1;
	ArrayList<String> paths;
	Activity activity;
	ProgressDialog progressDialog;
	ProgressBar progressBar;
	TextView countText,percentText;
	boolean deleteOriginal;
	HideCallback2 callback;
	String errorMessage;
	AppDataStore vault;
	/**
	 * Starts at 1 to match the initial 1/N label and goes up by one after each copied file, and
	 * the label caps it at N. With 3 files it reads 2/3, 3/3, then 3/3 instead of 4/3.
	 */
	int doneCount=1;
	int totalCount;

	public HideFilesTask(Activity activity, ArrayList<String> absolutePaths,HideCallback2 callback,boolean deleteOriginal) {
		this.activity = activity;
		this.callback=callback;
		vault=new AppDataStore(activity);
		this.deleteOriginal=deleteOriginal;
		paths=absolutePaths;
	}

	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		View progressView = activity.getLayoutInflater().inflate(
				R.layout.progress_dialog, null);
		progressDialog.show();
		progressDialog.setContentView(progressView);
		progressDialog.setCancelable(false);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.progressBar1);
		TextView tvTitle = (TextView) progressView.findViewById(R.id.textView2);
		countText  = (TextView) progressView.findViewById(R.id.tvCount);
		percentText  = (TextView) progressView.findViewById(R.id.tvProgress);
		totalCount=paths.size();
		countText.setText("1/"+totalCount);
		tvTitle.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.textslidedown));

		super.onPreExecute();
	}

	protected Boolean doInBackground(Void... params) {
		// Every file lands in this one folder under its own name, so a later file with the same
		// name is written over the earlier copy.
		String destDir=activity.getFilesDir()+"/lockerVault/Images1769/InstaSave/";
		for(String s:paths){
			File f=new File(s);
			String name = f.getName();
			try {
				hideFile(f, new File(destDir+name));
				doneCount++;
				activity.runOnUiThread(new HideCountRunnable());
				vault.saveOriginalPath(name, f.getParent());
			} catch (IOException e) {
				// On failure the error toast is posted to the UI thread and false is returned, so
				// the files after this one are not processed.
				try {
					activity.runOnUiThread(new HideErrorRunnable());
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception e2) {
				}
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void hideFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		long totalDone = 0l;
		byte[] buf = new byte[1024];
		int len = 0;
		lastProgress = -1;
		long percentDone = 0;
		// available() is taken as the file size. When it is 0, only the initial 0 percent is
		// published for the file.
		int lengthTotal = in.available();
		publishProgress(0);
		while ((len = in.read(buf)) != -1) {
			totalDone += len;
			if (lengthTotal > 0) {
				// Example: 512 KB done out of 2,048 KB gives 512 * 100 / 2048 = 25. The long
				// arithmetic keeps totalDone * 100 from overflowing an int.
				percentDone=(totalDone * 100l / lengthTotal);
				publishProgress((int) percentDone);
			}
			out.write(buf, 0, len);
		}
		out.flush();
		out.close();
		in.close();
		vault.saveOriginalPath(dst.getName(), src.getParent());
		// Only a removed source is rescanned, so the media store can drop its entry. deleteQuietly
		// is a second try when File.delete reports failure.
		if(deleteOriginal){
		if (!src.delete()) {
			org.apache.commons.io.FileUtils.deleteQuietly(src);
		}
		GalleryUtils.scanMedia(activity, src,"image/*");
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Progress only moves forward. A value not above lastProgress, such as a repeated 25, is
		// ignored, so each percentage updates the bar and text once per file.
		int p = values[0];
		int diff=p - lastProgress;
		if (diff>0) {
			progressBar.setProgress(p);
			percentText.setText(p+"%");
			lastProgress = p;
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
		}
		if (result) {
			callback.onHidden();
		} else {
			callback.onError(errorMessage);
		}
		super.onPostExecute(result);
	}

	/**
	 * Posted from the background thread because toasts must be shown on the UI thread.
	 */
	class HideErrorRunnable implements Runnable {

		@Override
		public void run() {
			GalleryUtils.showToast(activity,
					activity.getString(R.string.error_hiding_file));
		}
	}
	class HideCountRunnable implements Runnable {

		@Override
		public void run() {
			countText.setText(Math.min(doneCount, totalCount)+"/"+totalCount);
		}
	}

}
