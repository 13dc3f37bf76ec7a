/*
 * Builds the tiles of the video-folder grid. Each tile shows a folder's name, trimmed, with its
 * video count and a thumbnail loaded through Glide. For every getView call, countVideos runs a
 * MediaStore query by bucket name; it returns the count and leaves the newest video's path in the
 * shared thumbnailPath field, which getView then hands to Glide. Tile sizes are computed once in
 * the constructor from the screen size kept in GalleryUtils.
 */
package com.lanmelio;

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
import com.calculator.hide.photo.videolock.R;
import com.dalvidex.MediaFolder;
import com.dalvidex.MediaUtils;

import java.util.List;

import smart.calculator.gallerylock.GalleryUtils;

@SuppressLint("NewApi")
public class VideoAlbumAdapter extends BaseAdapter {

	List<MediaFolder> albums ;
	LayoutInflater inflater ;
	Context context ;
	int goneState = View.GONE;
	int screenWidth ;
	int screenHeight ;
	String thumbnailPath ;
	FrameLayout.LayoutParams thumbParams, countParams;
	public VideoAlbumAdapter(Context context, final List<MediaFolder> albums) {

		this.albums = albums ;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context ;
		this.screenWidth = GalleryUtils.screenWidth ;
		this.screenHeight = GalleryUtils.screenHeight ;
		// A width or height under 1 means GalleryUtils held no screen size, so 720x1280 is
		// assumed.
		this.screenWidth = this.screenWidth <1 ? 720 : this.screenWidth ;
		this.screenHeight = this.screenHeight <1 ? 1280 : this.screenHeight ;


		// Two tiles per row: the thumbnail is half the screen width minus 25 dp wide and minus 30
		// dp high. With screenWidth 720 and 25 dp equal to 50 px, it is 310 px wide and 300 px
		// high.
		thumbParams = new FrameLayout.LayoutParams(screenWidth / 2 - MediaUtils.dpToPixels(context,25), screenWidth / 2 - MediaUtils.dpToPixels(context,30));
		thumbParams.gravity= Gravity.CENTER ;

		// The name strip matches the thumbnail width and is 40 dp tall.
		countParams = new FrameLayout.LayoutParams(screenWidth / 2 - MediaUtils.dpToPixels(context,25), MediaUtils.dpToPixels(context,40));

	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int pos) {
		return albums.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView( int pos, View rowView, ViewGroup parent) {
		ViewHolder holder ;
		// Views are inflated and sized only for a new row; recycled rows reuse the holder stored
		// in the tag.
		if (rowView == null) {

			rowView = inflater.inflate(R.layout.raw_item_folders, null);
			holder = new ViewHolder();
			holder.thumbView=(ImageView) rowView.findViewById(R.id.ivAlbumThumb) ;
			holder.thumbView.setLayoutParams(thumbParams);
			holder.nameView=(TextView) rowView.findViewById(R.id.tvAlbumName) ;
            holder.playButton = (ImageView) rowView.findViewById(R.id.ivPlaybtn);
            holder.playButton.setVisibility(View.VISIBLE);
			holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.nameView.setLayoutParams(countParams);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		String albumName =  albums.get(pos).name ;

		// countVideos also sets thumbnailPath (null for an album without videos), which the
		// thumbnail load below reads, so this call must come first.
		int itemCount =  countVideos(albums.get(pos).name);
		// Names longer than 12 characters keep their first 12 plus "..", so "Screen Recordings"
		// with 4 videos shows as "Screen Recor.. (4)".
		String trimmedAlbumName = albumName.length() >12 ? albumName.substring(0, 12) +".." : albumName ;
		holder.nameView.setText( trimmedAlbumName + " ("+itemCount+")");
        // Set on every bind so a recycled row loses the icon state of its previous folder; a count
        // of zero hides it.
        holder.playButton.setVisibility(itemCount<1 ? View.GONE : View.VISIBLE);


		Glide.with(context).load(thumbnailPath).centerCrop().crossFade().error(R.drawable.error_video).into(holder.thumbView);
		return rowView;
	}


	private class ViewHolder {
		ImageView thumbView;
		TextView nameView ;
        ImageView playButton;

	}

	//count videos of an album and remember its newest video for the thumbnail
	private int countVideos(String albumName){
		thumbnailPath = null;
		try {
			// Sorting by DATE_TAKEN descending puts the newest video first, and thumbnailPath
			// takes column 1 of that row; the total row count is the album's video count.
			Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { albumName }, MediaStore.Video.Media.DATE_TAKEN + " DESC");
			if (videoCursor.getCount() > 0) {
				videoCursor.moveToFirst();
				thumbnailPath = videoCursor.getString(1);

				int count = videoCursor.getCount();
				videoCursor.close();
				return count;
			}
			videoCursor.close();
		}catch (Exception e){e.printStackTrace();}
		return 0;
	}
	
}
