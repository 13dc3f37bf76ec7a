/*
 * Renames each listed path into the destination folder on a background thread, then passes the
 * destination to the listener's onFolderMoved on the UI thread once every path has been tried.
 */
package com.belnorex.processes;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

// Moves files into the destination folder by renaming them

public class FolderMoveTask {
	
	Activity activity;
	String label, destination;
	private ArrayList<String> paths = new ArrayList<>();
	
	public FolderMoveTask(final Activity activity, final String label, final String destination, ArrayList<String> paths) {
		this.activity = activity;
		this.label = label;
		this.destination = destination;
		this.paths = paths;
	}
	
	public void moveAll(final com.callbacks.RenameListener listener)
	{
		new AsyncTask<Void, Void, Boolean>()
		{
	
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
	
			@Override
			protected Boolean doInBackground(Void... arg0) {
				Iterator<String> it = paths.iterator();
				File f;
				while(it.hasNext()) {
					f = new File(it.next());
					// The target keeps the source's name under destination, so /sdcard/a.mp4 with
					// destination /v becomes /v/a.mp4.
					f.renameTo(new File(destination+"/"+f.getName()));
				}
				// The loop always ends here, so finish receives true.
				return true;
			}
	
			protected void finish(final Boolean success)
			{	
				listener.onFolderMoved(destination);
				super.onPostExecute(success);
			}
	
			
			// onPostExecute runs on the UI thread and hands off to finish, which notifies the
			// listener.
			protected void onPostExecute(final Boolean success)
			{finish(success);}
		}.execute();
	}
}
