/*
 * Backs a grid of photo albums, one cell per MediaFolder, each showing the folder name with its
 * image count and the newest image as a thumbnail. For each row, getView calls queryBucketCount,
 * which queries MediaStore, returns the count and stores the newest image's path in the shared
 * thumbnailPath field. The Glide load just after reads that field, so the count query must run
 * first for every row. Cell and label sizes are computed once in the constructor from the screen
 * width and shared by all cells.
 */
package com.dalvidex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calculator.hide.photo.videolock.R;

import java.util.List;

import smart.calculator.gallerylock.GalleryUtils;

@SuppressLint("NewApi")
public class FolderAdapter extends BaseAdapter {

	List<MediaFolder> items;
	LayoutInflater inflater;
	Context c;
	/**
	 * Written by queryBucketCount and read by the next Glide load in getView, so it only holds the
	 * path for the row currently being bound.
	 */
	String thumbnailPath;
	int screenHeight = GalleryUtils.screenHeight;
					
    int screenWidth = GalleryUtils.screenWidth;
	FrameLayout.LayoutParams thumbLayoutParams;
	FrameLayout.LayoutParams labelLayoutParams;
	boolean enabled;
	
    public FolderAdapter(Context c, List<MediaFolder> items_array,boolean canEnableAlbums) {
		this.items = items_array;
		this.enabled = canEnableAlbums;
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.c=c;
		// A stored screen size below 1 is replaced by 720x1280, so the size arithmetic below never
		// starts from zero or a negative width.
		screenWidth = screenWidth < 1 ? 720: screenWidth;
		screenHeight = screenHeight < 1 ? 1280: screenHeight;
		

		// Worked example: with width 720 and a display density of 2, the thumbnail is 360-50 = 310
		// px wide and 360-60 = 300 px high, and the label is 310 px wide and 80 px tall.
		thumbLayoutParams = new FrameLayout.LayoutParams(screenWidth/2- MediaUtils.dpToPixels(c, 25), screenWidth/2- MediaUtils.dpToPixels(c, 30));
		thumbLayoutParams.gravity = Gravity.CENTER;
		labelLayoutParams = new FrameLayout.LayoutParams(screenWidth/2- MediaUtils.dpToPixels(c, 25), MediaUtils.dpToPixels(c, 40));

	}

	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		FolderHolder folderViewHolder;

		// A new row is inflated only when no recycled view is passed in; the holder stored in the
		// tag spares later binds the findViewById lookups.
		if (view == null) {
			view = this.inflater.inflate(R.layout.raw_item_folders, null);
			folderViewHolder = new FolderHolder();

			folderViewHolder.thumbnail = (ImageView) view.findViewById(R.id.ivAlbumThumb);
			folderViewHolder.thumbnail.setLayoutParams(thumbLayoutParams);

			folderViewHolder.titleText = (TextView) view.findViewById(R.id.tvAlbumName);
			folderViewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			folderViewHolder.titleText.setLayoutParams(labelLayoutParams);
			view.setTag(folderViewHolder);

		} else {
			folderViewHolder = (FolderHolder) view.getTag();
		}

		String name=items.get(position).name;
		
		
		// Names over 12 characters keep their first 12 and get "..", so a 15-character name shows
		// 12 characters plus "..".
		if(name.length() > 12)
		{
			name = name.substring(0, 12) + "..";
		}
		
		
		// The count query gets the full, untruncated name because it must match the bucket name
		// exactly; it also sets thumbnailPath for the load below.
		folderViewHolder.titleText.setText(name+" ("+queryBucketCount(items.get(position).name)+")");

		
		// Disk caching is turned off for this load, and the error drawable shows when the load
		// fails.
		Glide.with(c)
			.load(thumbnailPath)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.centerCrop()
			.crossFade()
			.error(R.drawable.error_image)
			.into(folderViewHolder.thumbnail);
		
		
		return view;
	}
	
	/** Counts the images in a bucket and remembers the path of the newest one. **/
	private int queryBucketCount(String bucket) {
		
		// Images are matched by exact bucket display name and sorted newest DATE_TAKEN first, so
		// the first row is the thumbnail candidate.
		int count = 0;
		// A bucket without images leaves no path behind from the previous row.
		thumbnailPath = null;
		
		try {

			Cursor c=this.c.getContentResolver().query(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?", 
					new String[]{bucket},
					MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
			

			if (c.getCount() > 0){
				c.moveToFirst();
				// With a null projection, column 1 is read by index and used as the file path.
				thumbnailPath = c.getString(1);
				count =  c.getCount();
				c.close();
			}
			else
				c.close();
			
		} catch (Exception e) {
			// A null cursor or a failed query is only logged; the method then returns 0 and
			// thumbnailPath stays null.
			e.printStackTrace();
		}
		
		return count;
	}
	
	private class FolderHolder {
		ImageView thumbnail;
		TextView titleText;
	}
}
