/*
 * Holds one media entry's display name, file path, containing folder path, thumbnail bitmap and a
 * checked flag.
 */
package com.lanmelio;

import android.graphics.Bitmap;

public class FolderItem {
	String name ;
	Bitmap thumbnail ;
	String path;
	String folderPath;
	boolean checked ;
	public FolderItem( String name, String path, String folderPath,Bitmap thumbnail) {
		this.name = name;
		this.path = path;
		this.folderPath = folderPath;
		this.thumbnail = thumbnail;
	}
}
