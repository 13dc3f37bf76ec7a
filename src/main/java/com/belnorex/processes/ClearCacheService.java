/*
 * Started service that, on each start command, deletes a .noMedia path under the app's folder in
 * external storage, including everything below it when it is a directory, and then stops itself.
 */
package com.belnorex.processes;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

public class ClearCacheService extends Service {
	
	BroadcastReceiver receiver;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		deleteRecursive(new File(Environment.getExternalStorageDirectory()+"/Android/data/"+getPackageName()+"/.noMedia"));
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Children are deleted before their parent because File.delete fails on a directory that is
	 * not empty.
	 */
	void deleteRecursive(File file){
		if(file.isDirectory()){
			for(File dir:file.listFiles())
				deleteRecursive(dir);
		}
		file.delete();
	}
}
