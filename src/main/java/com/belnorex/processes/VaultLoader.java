package com.belnorex.processes;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import vault.model.VaultEntry;
import com.callbacks.LoadCallback;
import smart.calculator.gallerylock.GalleryUtils;

public class VaultLoader {

	Context context;
	String vaultPath;
	/**
	 * Static, so every loader shares one list, and the most recent load replaces it. Each callback
	 * still gets the list of its own load.
	 */
	private static ArrayList<VaultEntry> vaultFiles=new ArrayList<VaultEntry>();
	public VaultLoader(Context context,String vaultPath) {
		this.context=context;
		this.vaultPath=vaultPath;
	}
	
	/**
	 * onLoadStarted and onLoaded both run on the main thread. The directory scan runs in the
	 * background.
	 */
	public void loadVault(final LoadCallback callback){
		new AsyncTask<Void, Void, Void>() {
			ArrayList<VaultEntry> loaded;
			protected void onPreExecute() {
				super.onPreExecute();
				callback.onLoadStarted();
			}
			protected Void doInBackground(Void... params) {
				// Lists the folder the caller handed in. The vault root is the fallback, itself
				// falling back to filesDir/lockerVault when null or under 5 characters.
				if (GalleryUtils.vaultPath==null || GalleryUtils.vaultPath.length() < 5)
				GalleryUtils.vaultPath = context.getFilesDir() + "/lockerVault";
				if (vaultPath == null) vaultPath = GalleryUtils.vaultPath;
				vaultFiles = loaded = listVaultFiles(vaultPath);
				return null;
			}

			protected void onPostExecute(Void result) {
				callback.onLoaded(loaded);
				super.onPostExecute(result);
			}
		}.execute();
	}
	/**
	 * Lists only direct children, files and folders alike, in listFiles order, without recursion.
	 */
	private ArrayList<VaultEntry> listVaultFiles(String vaultPath) {
		ArrayList<VaultEntry> vaults = new ArrayList<VaultEntry>();
		// listFiles gives null for a folder that is missing or unreadable: the list stays empty.
		File[] children = new File(vaultPath).listFiles();
		if (children == null) return vaults;
		for (File v : children) {
			vaults.add(new VaultEntry(v.getAbsolutePath(), v.getName()));
		}
		return vaults;
	}

}
