/*
 * Inherits the whole folder-list screen and overrides four hooks: the media store table to query,
 * the screen a folder tap opens, the row adapter, and the empty-list text.
 */
package com.dalvidex;

import android.net.Uri;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import com.lanmelio.NewVideoAlbumActivity;

import java.util.ArrayList;

/**
 * The picture twin of NewVideoAlbumActivity: the device's picture folders, each opening
 * NewImagePhotoActivity.
 */
public class NewImageAlbumActivity extends NewVideoAlbumActivity {

	@Override
	protected Uri mediaUri() {
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected Class<?> selectionActivity() {
		return NewImagePhotoActivity.class;
	}

	@Override
	protected BaseAdapter createAdapter(ArrayList<MediaFolder> albums) {
		return new FolderAdapter(this, albums, false);
	}

	@Override
	protected String emptyText() {
		return "No Pictures";
	}
}
