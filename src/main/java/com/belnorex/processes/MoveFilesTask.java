/*
 * Moves each MediaFolder's file into destDir under a free name, deletes the source, records its
 * original folder in AppDataStore and asks the media store to rescan the old path. The progress
 * dialog, per-file percentages and n/N count work as in HideFilesTask. Moved items and their new
 * paths are collected in two parallel lists and passed to onMoved. The first IOException ends the
 * batch with onError, and the lists are then not delivered.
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

import org.apache.commons.io.FileUtils;

import com.callbacks.HideCallback;
import com.dalvidex.MediaFolder;
import data.store.AppDataStore;
import smart.calculator.gallerylock.GalleryUtils;

public class MoveFilesTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * Highest percentage shown for the current file. It is reset to -1 as each move starts.
	 */
	int lastProgress = -1;
	ArrayList<MediaFolder> items;
	Activity activity;
	ProgressDialog progressDialog;
	ProgressBar progressBar;
	TextView countText,percentText;
	String destDir;
	HideCallback callback;
	String errorMessage;
	/**
	 * movedItems and movedPaths grow together, so index i in one matches index i in the other.
	 */
	ArrayList<MediaFolder> movedItems=new ArrayList<MediaFolder>();
	ArrayList<String> movedPaths=new ArrayList<String>();
	AppDataStore vault;
	/**
	 * Starts at 1 to match the initial "1/N" label and goes up by one after each moved file. The
	 * label shows at most N.
	 */
	int doneCount=1;
	int totalCount;

	public MoveFilesTask(Activity activity, ArrayList<MediaFolder> items,String videos,AppDataStore vault,HideCallback callback) {
		this.items = items;
		this.activity = activity;
		this.vault=vault;
		destDir=videos;
		this.callback=callback;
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
		totalCount=items.size();
		countText.setText("1/"+totalCount);
		tvTitle.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.textslidedown));

		super.onPreExecute();
	}

	@SuppressWarnings("null")
	protected Boolean doInBackground(Void... params) {
		for(MediaFolder mf:items){
			File f=new File(mf.path);
			String name = f.getName();
			// A name already in the album gets a number in front, so no hidden file is overwritten.
			for (int i = 1; new File(destDir + "/" + name).exists(); i++) name = i + "_" + f.getName();
			// Example: with a.jpg and 1_a.jpg already present, the loop tries a.jpg, then 1_a.jpg,
			// then 2_a.jpg, which is free and is used.
			try {
				moveFile(f, new File(destDir + "/" + name));
				doneCount++;
				activity.runOnUiThread(new MoveCountRunnable());
				// The recorded name is the final one, with any number prefix, so it matches the
				// file that is actually in destDir.
				vault.saveOriginalPath(name, f.getParent());
				movedItems.add(mf);
				movedPaths.add(destDir + "/" + name);
			} catch (IOException e) {
				// Files moved before the failure stay moved, but the callback gets only
				// errorMessage and not movedItems.
				try {
					activity.runOnUiThread(new MoveErrorRunnable());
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

	private void moveFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		long totalDone = 0l;
		byte[] buf = new byte[1024];
		int len = 0;
		lastProgress = -1;
		long percentDone = 0;
		// available() is taken as the file size. When it is 0, only the initial 0 percent is
		// published.
		int lengthTotal = in.available();
		publishProgress(0);
		while ((len = in.read(buf)) != -1) {
			totalDone += len;
			if (lengthTotal > 0) {
				// Example: 256 KB done of 1,024 KB gives 256 * 100 / 1024 = 25. The long
				// arithmetic keeps the product from overflowing.
				percentDone=(totalDone * 100l / lengthTotal);
				publishProgress((int) percentDone);
			}
			out.write(buf, 0, len);
		}
		out.flush();
		out.close();
		in.close();
		// The source is deleted only after the copy is flushed and closed, so a copy that throws
		// leaves the original in place.
		if (!src.delete()) {
			FileUtils.deleteQuietly(src);
		}
		vault.saveOriginalPath(dst.getName(), src.getParent());
		GalleryUtils.scanMedia(activity, src, "image/*");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only a rise above lastProgress updates the bar and text, so repeated values within one
		// file are ignored.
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
			callback.onMoved(movedItems, movedPaths);
		} else {
			callback.onError(errorMessage);
		}
		super.onPostExecute(result);
	}

	class MoveErrorRunnable implements Runnable {

		@Override
		public void run() {
			GalleryUtils.showToast(activity,
					activity.getString(R.string.error_moving_file));
		}
	}
	class MoveCountRunnable implements Runnable {

		@Override
		public void run() {
			countText.setText(Math.min(doneCount, totalCount)+"/"+totalCount);
		}
	}

}
