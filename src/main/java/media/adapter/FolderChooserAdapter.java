/*
 * Takes two parallel lists and binds index i of each to the two text lines of the framework's
 * two-line list row. A picked row yields its path through getItem.
 */
package media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the restore dialogs: each destination's label over its folder.
 */
public class FolderChooserAdapter extends BaseAdapter {

    /**
     * The lists are parallel by index. The count comes from labels, so paths must be at least as
     * long for getView and getItem to cover every row.
     */
    private final ArrayList<String> labels;
    private final ArrayList<String> paths;
    private final LayoutInflater inflater;

    public FolderChooserAdapter(ArrayList<String> labels, ArrayList<String> paths, Context context) {
        this.labels = labels;
        this.paths = paths;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the path, not the label, so a click handler gets the destination folder.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(labels.get(position));
        ((TextView) view.findViewById(android.R.id.text2)).setText(paths.get(position));
        return view;
    }
}
