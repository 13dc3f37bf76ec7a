/*
 * Wraps a list of ApplicationInfo supplied by the caller and draws each row from it by position.
 * The PackageManager is asked for the label and icon each time a row is bound.
 */
package apps.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;

import java.util.List;

/**
 * The app picker of the face-down action: each launchable app's icon and name.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list show here after
     * notifyDataSetChanged.
     */
    private final List<ApplicationInfo> apps;
    private final PackageManager packageManager;
    private final LayoutInflater inflater;

    public AppListAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
        this.apps = apps;
        this.packageManager = packageManager;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.applist_item, parent, false);
            // The extra image is hidden once, at inflation. Recycled rows keep that state, so it
            // never needs resetting on each bind.
            view.findViewById(R.id.applist_item_image).setVisibility(View.GONE);
        }
        // The label and icon are loaded from the PackageManager on every bind and are not cached,
        // so scrolling repeats the lookup.
        ApplicationInfo app = apps.get(position);
        ((TextView) view.findViewById(R.id.applist_item_name)).setText(app.loadLabel(packageManager));
        ((ImageView) view.findViewById(R.id.applist_item_icon)).setImageDrawable(app.loadIcon(packageManager));
        return view;
    }
}
