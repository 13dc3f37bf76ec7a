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

public class MoveVideosTask extends
		AsyncTask<Void, Integer, Boolean> {
	/**
	 * Highest percentage shown for the current video. It is reset to -1 as each move starts.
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
	 * Starts at 1 for the initial 1/N label and goes up only for videos that moved. Example: with
	 * 3 files and the second failing, the label reads 1/3, 2/3, then 3/3.
	 */
	int doneCount=1;
	int totalCount;

	public MoveVideosTask(Activity activity, ArrayList<MediaFolder> items,String videos,AppDataStore vault,HideCallback callback) {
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

	/**
	 * IOExceptions are handled inside moveFile, so the loop always continues and the task always
	 * returns true. A file that was not moved is skipped: not counted, recorded or reported.
	 */
	protected Boolean doInBackground(Void... params) {
		for(MediaFolder mf:items){
			File f=new File(mf.path);
			String name = f.getName();
			// A name already in the album gets a number in front, so no hidden file is overwritten.
			for (int i = 1; new File(destDir + "/" + name).exists(); i++) name = i + "_" + f.getName();
			// Example of the naming: with clip.mp4 and 1_clip.mp4 already present, the video is
			// saved as 2_clip.mp4.
			if (!moveFile(f, new File(destDir + "/" + name))) continue;
				doneCount++;
				activity.runOnUiThread(new MoveVideoCountRunnable());
				// The recorded name is the final one, with any number prefix, the same name
				// moveFile records.
				vault.saveOriginalPath(name, f.getParent());
				movedItems.add(mf);
				movedPaths.add(destDir + "/" + name);

		}
		return true;
	}

	/**
	 * On IOException an error message is shown and the method returns false before the source is
	 * deleted.
	 */
	private boolean moveFile(File src, File dst) {
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);
			long totalDone = 0l;
			byte[] buf = new byte[1024];
			int len = 0;
			lastProgress = -1;
			long percentDone = 0;
			// The file's length, as available() stops at the int maximum for videos over 2 GB.
			long lengthTotal = src.length();
			publishProgress(0);
			while ((len = in.read(buf)) != -1) {
				totalDone += len;
				if (lengthTotal > 0) {
					// Example: 300 MB done of a 1,200 MB video gives 300 * 100 / 1200 = 25. The
					// long arithmetic matters here, because totalDone * 100 overflows an int past
					// about 21 MB.
					percentDone = (totalDone * 100l / lengthTotal);
					publishProgress((int) percentDone);
				}
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
			// The source is deleted only after the copy is flushed and closed, so a copy that
			// throws leaves the original in place.
			if (!src.delete()) {
				FileUtils.deleteQuietly(src);
			}
			vault.saveOriginalPath(dst.getName(), src.getParent());
			GalleryUtils.scanMedia(activity, src, "video/*");
			return true;
		} catch (IOException e) {
			// runOnUiThread is needed because this runs on the background thread and the toast
			// must be shown on the UI thread.
			activity.runOnUiThread(new MoveVideoErrorRunnable());
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int p = values[0];
		// Only a rise above lastProgress updates the bar and text, so a repeated percentage is
		// shown once.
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
		// The callback calls sit inside the same try as the dismiss, so an exception thrown from
		// onMoved is also swallowed here.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (result) {
				callback.onMoved(movedItems, movedPaths);
			} else {
				callback.onError(errorMessage);
			}
		} catch (Exception e) {
		}
		super.onPostExecute(result);
	}

	class MoveVideoErrorRunnable implements Runnable {

		@Override
		public void run() {
			GalleryUtils.showToast(activity,
					activity.getString(R.string.error_moving_file));
		}
	}
	class MoveVideoCountRunnable implements Runnable {

		@Override
		public void run() {
			countText.setText(Math.min(doneCount, totalCount)+"/"+totalCount);
		}
	}

}
