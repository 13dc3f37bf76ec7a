/*
 * Backs a selectable grid of media items, loading each item's file into its cell with Glide and
 * tying a checkbox to the item's checked flag. Checkbox clicks flip the flag and update
 * selectedCount, while toggleSelectAll and clearSelection set every flag at once and call
 * notifyDataSetChanged so visible cells re-read them. getSelectedItems then collects the checked
 * items in list order. totalCount is only refreshed in getCount, so the select-all bookkeeping
 * relies on the grid having asked for the count.
 */
package com.dalvidex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calculator.hide.photo.videolock.R;

import java.util.ArrayList;
import java.util.List;

import smart.calculator.gallerylock.GalleryUtils;

@SuppressLint("NewApi")
public class ImageAdapter extends BaseAdapter {
	
	boolean allSelected;
	LayoutInflater inflater;
	Context context;
	List<MediaFolder> items;
	/**
	 * totalCount mirrors items.size() as of the last getCount call; selectedCount is kept by
	 * clicks and bulk actions, not recounted from the flags.
	 */
	int totalCount, selectedCount;

	
	int screenHeight = GalleryUtils.screenHeight;
	
	/**
	 * Applied to the checkbox on every bind; setCheckboxVisibility does not refresh the grid
	 * itself, so the change appears as cells are next bound.
	 */
	int checkboxVisibility=View.GONE;
	
    int screenWidth = GalleryUtils.screenWidth;
	FrameLayout.LayoutParams thumbLayoutParams;
	boolean enabled;
	
	public ImageAdapter(Context c, List<MediaFolder> items_array, boolean canEnableAlbums) {
		
		this.items = items_array;
		this.enabled = canEnableAlbums;
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = c;

		screenWidth = screenWidth < 1 ? 720: screenWidth;
		screenHeight = screenHeight < 1 ? 1280: screenHeight;

		// Worked example: with width 720 each square cell is 720/3-30 = 210 px, with a 1 px margin
		// on every side.
		thumbLayoutParams = new FrameLayout.LayoutParams(screenWidth / 3-30,screenWidth / 3-30);
		thumbLayoutParams.setMargins(1, 1, 1, 1);
		thumbLayoutParams.gravity = Gravity.CENTER;
	}

	@Override
	public int getCount() {
		totalCount=items.size();
		return totalCount;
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
		ImageHolder imageHolder;

		if (view == null) {
			
			view = inflater.inflate(R.layout.raw_item_images, null);
			
			imageHolder = new ImageHolder();

			imageHolder.thumbnail = (ImageView) view.findViewById(R.id.ivAlbumThumb);
			imageHolder.thumbnail.setLayoutParams(thumbLayoutParams);
			imageHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			imageHolder.checkBox=(CheckBox)view.findViewById(R.id.checkBox1);
			// The checkbox gets the same size and centring as the thumbnail.
			imageHolder.checkBox.setLayoutParams(thumbLayoutParams);
			// One listener per inflated cell serves every position the cell is reused for, because
			// it reads the position from the tag set on each bind.
			imageHolder.checkBox.setOnClickListener(new CheckClickListener());
			
			imageHolder.borderLayout = (LinearLayout)view.findViewById(R.id.rl_border);
			
			view.setTag(imageHolder);

		} else {
			imageHolder = (ImageHolder) view.getTag();
		}
		
		imageHolder.checkBox.setVisibility(checkboxVisibility);

		String name=items.get(position).name;
		
		if(name.length() > 8)
		{
			name = name.substring(0, 9) + "..";
		}
		
		MediaFolder folder = items.get(position);

		// Only items flagged showThumbnail start an image load.
		if(folder.showThumbnail)
    	{
			if(items.get(position).highlighted)
			{
				if(screenWidth/3 < 1)
					screenWidth = 300;
					
				Glide.with(context)
					.load(folder.path)
						.centerCrop()
						.crossFade()
						.error(R.drawable.error_image)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(imageHolder.thumbnail);
				
			}
			else
			{
				// Items that are not highlighted get an empty bitmap drawable as the border
				// background; highlighted ones leave the border as it was.
				imageHolder.borderLayout.setBackgroundDrawable(new BitmapDrawable());
				if(screenWidth/3 < 1)
					screenWidth = 300;
					
				Glide.with(context)
                .load(folder.path)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.error(R.drawable.error_image)
					.centerCrop()
					.crossFade()
					.into(imageHolder.thumbnail);
			
			}
    	}
		
		// The position tag and the checked state are refreshed on every bind because a recycled
		// checkbox may belong to a different item now.
		imageHolder.checkBox.setTag(position);		
		imageHolder.checkBox.setChecked(items.get(position).checked);
		
		return view;
	}
	
	public void setCheckboxVisibility(int visibility)
	{
		this.checkboxVisibility=visibility;
	}

	class ImageHolder {
		ImageView thumbnail;
		LinearLayout borderLayout;
		CheckBox checkBox;
	}
	
	
	class CheckClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			
			((FrameLayout)view.getParent()).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_item2));
			
			// The parent is cast to FrameLayout for the animation. The model flag is flipped, not
			// read from the CheckBox, and allSelected turns true only when the count reaches
			// totalCount, for example 3 of 3.
			int position = (Integer) view.getTag();
			boolean checked = !items.get(position).checked;
			items.get(position).setChecked(checked);
			
			if(checked)
				selectedCount++;
			else
				selectedCount--;
			
			allSelected = (selectedCount == totalCount);
		}

	}
	
	/**
	 * Every flag and both counters are reset, then the visible checkboxes pick up the change
	 * through setChecked in getView.
	 */
	public void clearSelection()
	{
		for(MediaFolder folder : items)
			folder.checked = false;
		
		allSelected = false;
		selectedCount=0;	
		
		notifyDataSetChanged();
	}
	
	
	public void toggleSelectAll()
	{
		allSelected = !allSelected;
		
		for(MediaFolder folder : items)
			folder.checked = allSelected;	
		
		// Uses totalCount from the last getCount call, so a select-all over 5 items sets
		// selectedCount to 5.
		selectedCount= allSelected ?  totalCount : 0;
		
		notifyDataSetChanged();
	}
	
	public ArrayList<MediaFolder> getSelectedItems()
	{
		// A new list that shadows the field, holding checked items in adapter order; it is empty
		// when nothing is checked.
		ArrayList<MediaFolder> items=new ArrayList<>();
		
		for(MediaFolder folder : this.items)
			if(folder.isChecked())
				items.add(folder);
				
		return items;
	}
}
