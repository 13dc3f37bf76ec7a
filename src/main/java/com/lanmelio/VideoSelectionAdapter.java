/*
 * Shows a folder's videos as a three-column grid of thumbnails with checkboxes and tracks which
 * are selected. Selection lives in each MediaFolder's checked flag, while selectedCount,
 * totalCount and allSelected summarise it. CheckClickListener updates these on each tap, and
 * deselectAll and toggleSelectAll reset them in bulk before refreshing the grid. getSelectedItems
 * reads the flags back for the caller.
 */
package com.lanmelio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.calculator.hide.photo.videolock.R;
import com.dalvidex.MediaFolder;

import java.util.ArrayList;
import java.util.List;

import smart.calculator.gallerylock.GalleryUtils;

@SuppressLint("NewApi")
public class VideoSelectionAdapter extends BaseAdapter {
	List<MediaFolder> items ;
	Context context ;
	/**
	 * Stays in step with the checked flags only through this class's methods; flags changed
	 * elsewhere are not counted.
	 */
	int selectedCount;
	/**
	 * Updated only in getCount, so it holds the list size from the grid's last count.
	 */
	int totalCount ;
	LayoutInflater inflater ;
	int screenWidth ;
	int screenHeight ;
	boolean allSelected;
	/**
	 * Applied to every checkbox on the next getView.
	 */
	int checkVisibility = View.GONE;
	FrameLayout.LayoutParams params;
	ImageView lastThumb,lastPlay ;
	LinearLayout container;
	ToggleButton toggle;

	public VideoSelectionAdapter(Context context, List<MediaFolder> items) {
		this.items = items ;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context ;

		screenWidth = GalleryUtils.screenWidth ;
		screenHeight = GalleryUtils.screenHeight ;

		screenWidth = screenWidth <1 ? 720 : screenWidth ;
		screenHeight = screenHeight <1 ? 1280 : screenHeight ;
		// Three tiles per row: each side is a third of the screen width minus 30 px, so 720 / 3 -
		// 30 = 210 px, with 2 px margins.
		params= new FrameLayout.LayoutParams(screenWidth/3 -30, screenWidth/3 -30);
		params.setMargins(2, 2, 2, 2);
		params.gravity = Gravity.CENTER ;
	}

	@Override
	public int getCount() {
		totalCount =items.size();
		return totalCount ;
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView( int pos, View rowView, ViewGroup parent) {
		ViewHolder holder ;


		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.raw_item_images, null);
			holder.playIcon = (ImageView) rowView.findViewById(R.id.ivPlaybtn);
			holder.playIcon.setVisibility(View.VISIBLE);

			holder.thumb=(ImageView) rowView.findViewById(R.id.ivAlbumThumb) ;
			holder.thumb.setLayoutParams(params);
			holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox1);
			// The checkbox shares the thumbnail's size and position, so it covers the tile and a
			// tap anywhere on the tile toggles selection.
			holder.checkBox.setLayoutParams(params);
			holder.checkBox.setOnClickListener(new CheckClickListener());

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		MediaFolder item = (MediaFolder)getItem(pos);
		Glide.with(context).load(item.path).centerCrop().crossFade().error(R.drawable.error_video).into(holder.thumb);

		holder.checkBox.setVisibility(checkVisibility);		//set check box visibility

		// The position tag lets the shared click listener find this row's item; it is rewritten on
		// every bind because a recycled row can show a different position.
		holder.checkBox.setTag(Integer.valueOf(pos));		//tag views for click and state changes
		// Setting checked from the model clears any state left over from the row's previous item.
		holder.checkBox.setChecked(item.checked);


		return rowView;
	}
	//set checkbox visibility
	public void setCheckVisibility(int visibility) {
		// Takes effect only on the next getView, so the caller must refresh the grid afterwards,
		// for example with notifyDataSetChanged.
		checkVisibility = visibility;
	}

	//deselect all items
	public void deselectAll(){
		for(MediaFolder img : items){
			img.checked = false;
		}
		allSelected = false ;
		selectedCount = 0;
		notifyDataSetChanged();
	}

	//select/deselect all
	public void toggleSelectAll(){
		// The first call selects everything. selectedCount comes from totalCount, so getCount must
		// have run since the list last changed; with 5 items, selectedCount becomes 5.
		boolean selectAll = !allSelected ;
		allSelected =selectAll;
		for(MediaFolder img : items){
			img.checked =selectAll ;
		}
		selectedCount = selectAll? totalCount: 0 ;
		notifyDataSetChanged();
	}



	//get all selected items
	public ArrayList<MediaFolder> getSelectedItems(){
		ArrayList<MediaFolder> selectedImages = new ArrayList<>() ;
		for(MediaFolder image : items){
			if(image.isChecked()) selectedImages.add(image);
		}
		return selectedImages ;
	}



	private class ViewHolder {
		ImageView thumb,playIcon;
		CheckBox checkBox;
		
	}

	class CheckClickListener implements View.OnClickListener{		//on clicking checkbox, select item corresponding to this view

		@Override
		public void onClick(View v) {
			((FrameLayout) v.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_item2));

			// The checkbox's parent must be a FrameLayout, or the cast above throws. By the time
			// onClick runs, the CheckBox has already toggled itself, so flipping the model flag
			// keeps both in step without a refresh.
			int pos = (Integer)v.getTag();
		    boolean checked =  items.get(pos).checked;		//select or deselect item
			checked =!checked ;
			items.get(pos).setChecked(checked);
			if(checked) selectedCount++;
			else
				selectedCount--;
			// With totalCount 3, the third selection raises selectedCount to 3 and sets
			// allSelected, so a following toggleSelectAll clears everything.
			allSelected =  selectedCount == totalCount;		//if  all selected, set this to true

		}
	}
}
