/*
 * Builds each swatch in code as a plain TextView, with no layout file, and reuses the recycled
 * view when one is given. The cell whose colour equals the selected value is marked.
 */
package colorpicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvidex.MediaUtils;

/**
 * Colour swatches for the calculator's theme dialog. The swatch of the selected colour carries a
 * check mark.
 */
public class ColorGridAdapter extends BaseAdapter {

    private final Context context;
    private final int[] colours;
    private final int selected;

    public ColorGridAdapter(Context context, int[] colours, int selected) {
        this.context = context;
        this.colours = colours;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return colours.length;
    }

    @Override
    public Object getItem(int position) {
        return colours[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are always TextViews made here, so the cast holds. Styling is set only on
        // creation and reused after that.
        TextView swatch = (TextView) convertView;
        if (swatch == null) {
            swatch = new TextView(context);
            // Height is 48 dp converted to pixels; width fills the grid column.
            swatch.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, MediaUtils.dpToPixels(context, 48)));
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            swatch.setTextSize(22);
        }
        swatch.setBackgroundColor(colours[position]);
        // The match is by colour value, so duplicate entries of the selected colour all get the
        // mark. Every other swatch has its text cleared, so a recycled cell drops an old mark.
        swatch.setText(colours[position] == selected ? "\u2713" : "");
        return swatch;
    }
}
