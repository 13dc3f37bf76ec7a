/*
 * Keeps the file list, a set of selected items and a selecting flag. Each cell is bound with a
 * Glide thumbnail and a checkbox whose visibility follows the flag. Every selection change funnels
 * through notifySelectionCount, which prunes selections no longer in the list, redraws and reports
 * a count. clearSelection resets both the flag and the set without notifying the listener. Cell
 * size is fixed at construction from the screen width, for a three-column grid.
 */
package media.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calculator.hide.photo.videolock.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import smart.calculator.gallerylock.GalleryUtils;

/**
 * The album grid. Once selection starts (a long press, or edit mode announcing a count), every
 * cell shows a checkbox; ticking it selects the file and the listener hears the new count.
 */
public class MediaGridAdapter extends BaseAdapter {

    public interface SelectionListener {
        void onSelectionChanged(int selectionCount);
    }

    private final Context context;
    private final ArrayList<ImageItem> items;
    private final boolean videoMode;
    private final LayoutInflater inflater;
    /**
     * Linked, so the selected files come back in tick order. ImageItem has no equals, so
     * membership is by identity.
     */
    private final LinkedHashSet<ImageItem> selected = new LinkedHashSet<>();
    private final FrameLayout.LayoutParams cellParams;
    private boolean selecting;
    private SelectionListener listener;

    public MediaGridAdapter(Context context, ArrayList<ImageItem> items, boolean videoMode) {
        this.context = context;
        this.items = items;
        this.videoMode = videoMode;
        inflater = LayoutInflater.from(context);
        // Falls back to 720 px when the stored width is below 1. Example: 1080 gives cells of 1080
        // / 3 - 10 = 350 px, and 720 gives 230.
        int width = GalleryUtils.screenWidth < 1 ? 720 : GalleryUtils.screenWidth;
        cellParams = new FrameLayout.LayoutParams(width / 3 - 10, width / 3 - 10);
        cellParams.gravity = Gravity.CENTER;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.raw_item_images, parent, false);
            // One LayoutParams object is shared by every cell's image and checkbox, so the
            // checkbox overlays the thumbnail at the same size.
            view.findViewById(R.id.ivAlbumThumb).setLayoutParams(cellParams);
            CheckBox box = (CheckBox) view.findViewById(R.id.checkBox1);
            box.setLayoutParams(cellParams);
            // The single listener per view reads the tag instead of capturing a position, so it
            // stays correct when the view is recycled for another row.
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection((Integer) v.getTag());
                }
            });
        }
        ImageItem item = items.get(position);
        ImageView thumb = (ImageView) view.findViewById(R.id.ivAlbumThumb);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(item.path).centerCrop().error(videoMode ? R.drawable.error_video : R.drawable.error_image).into(thumb);
        view.findViewById(R.id.ivPlaybtn).setVisibility(videoMode ? View.VISIBLE : View.GONE);
        CheckBox box = (CheckBox) view.findViewById(R.id.checkBox1);
        // Retagged on every bind for the listener above.
        box.setTag(position);
        box.setVisibility(selecting ? View.VISIBLE : View.GONE);
        // Restores the tick from the set, since a recycled checkbox may carry another row's state.
        box.setChecked(selected.contains(item));
        return view;
    }

    public void toggleSelection(int position) {
        selecting = true;
        ImageItem item = items.get(position);
        // remove returns false when the item was absent, so one call flips membership; ticking
        // twice leaves the item unselected.
        if (!selected.remove(item)) selected.add(item);
        notifySelectionCount(selected.size());
    }

    /**
     * Adds without clearing. The set ignores files already selected, so the count becomes the list
     * size.
     */
    public void selectAll() {
        selected.addAll(items);
        notifySelectionCount(selected.size());
    }

    public void clearSelection() {
        selecting = false;
        selected.clear();
        // Does not call the listener, so the caller has to update any count display itself.
        notifyDataSetChanged();
    }

    /** Starts selection and tells the listener how many files are selected. */
    public void notifySelectionCount(int count) {
        selecting = true;
        // Drops selections whose files have left the list, so the set never holds removed items.
        selected.retainAll(items);
        notifyDataSetChanged();
        // Reports the number the caller passed, not the set size; toggleSelection and selectAll
        // pass the set size.
        if (listener != null) listener.onSelectionChanged(count);
    }

    public ArrayList<ImageItem> getSelectedItems() {
        ArrayList<ImageItem> result = new ArrayList<>(selected);
        // Filters again in case the list changed since the last notification; the result keeps
        // tick order.
        result.retainAll(items);
        return result;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageItem item : getSelectedItems()) paths.add(item.path);
        return paths;
    }
}
