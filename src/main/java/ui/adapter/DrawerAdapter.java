/*
 * Feeds a RecyclerView one header view and one row per title, mapping adapter positions to array
 * indexes by subtracting one. Clicks on any view, the header included, go to the optional listener
 * with the raw adapter position, so 1 means the first title.
 */
package ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;

/**
 * The vault's drawer: a header row at position 0, then one row per title, so title i sits at
 * position i + 1.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.RowHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    /**
     * Titles and icons are parallel arrays read with the same index, so icons must be at least as
     * long as titles.
     */
    private final String[] titles;
    private final int[] icons;
    private OnItemClickListener listener;

    public DrawerAdapter(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is a header, so four titles give one header and four rows.
        return position == 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.drawer_header : R.layout.drawer_row;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The header has no title or icon to bind, so position 0 is skipped; position 3 shows
        // titles[2] and icons[2].
        if (position > 0) {
            holder.title.setText(titles[position - 1]);
            holder.icon.setImageResource(icons[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header: three titles give a count of 4.
        return titles.length + 1;
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final ImageView icon;

        RowHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvDrawerTitle);
            icon = (ImageView) view.findViewById(R.id.ivDrawerIcon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the list is changing, and
            // that value is passed on as it is.
            if (listener != null) listener.onItemClick(getAdapterPosition());
        }
    }
}
