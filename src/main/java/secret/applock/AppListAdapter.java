/*
 * Builds the rows of the app-lock list and binds them to list item views. The constructor starts
 * LoadTask at once. Its background pass reads the locked set from AppLockStore, puts three fixed
 * rows first (the package installer, Wi-Fi and Bluetooth), then adds one row per launchable
 * package, sorted by label. onPostExecute swaps the new list in on the main thread, refreshes the
 * view and tells the listener if one is set by then. Until then getCount is zero, because items
 * starts empty.
 */
package secret.applock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the Applock tab: the package installer, Wi-Fi and Bluetooth, then the installed apps
 * that have a launcher entry, each with its lock state. The list loads in the background; the
 * listener hears when it is ready.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * Called once the load finishes: hideHint first, then onListUpdated with true for this first
     * load.
     */
    public interface AppListListener {
        void hideHint();

        void onListUpdated(boolean initial);
    }

    /** Store keys of the two radios, which are not packages. */
    public static final String WIFI = "wifi";
    public static final String BLUETOOTH = "bluetooth";

    private final Context context;
    private final LayoutInflater inflater;
    private List<AppLockItem> items = new ArrayList<>();
    private AppListListener listener;

    public AppListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Loading starts inside the constructor, so a listener set afterwards is only called if it
        // is set before the task finishes.
        new LoadTask().execute();
    }

    public void setListener(AppListListener listener) {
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
        // Recycled views are reused as they are; the label, icon and lock image are all set on
        // every call, so nothing carries over from an earlier row.
        if (view == null) view = inflater.inflate(R.layout.applist_item, parent, false);
        AppLockItem item = items.get(position);
        ((TextView) view.findViewById(R.id.applist_item_name)).setText(item.label);
        ImageView icon = (ImageView) view.findViewById(R.id.applist_item_icon);
        // The three fixed rows are built with a null icon, so they fall back to the calculator
        // icon.
        if (item.icon != null) icon.setImageDrawable(item.icon);
        else icon.setImageResource(R.drawable.calculator_icon);
        view.findViewById(R.id.applist_item_image)
                .setBackgroundResource(item.locked ? R.drawable.app_lock : R.drawable.app_unlock);
        return view;
    }

    class LoadTask extends AsyncTask<Void, Void, List<AppLockItem>> {
        @Override
        protected List<AppLockItem> doInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            Set<String> locked = new HashSet<>(new AppLockStore(context).getLockedApps());
            // The installer row uses one package name from Marshmallow (API 23) on and another
            // before; its lock state is looked up under that same name.
            String installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "com.google.android.packageinstaller"
                    : "com.android.packageinstaller";
            List<AppLockItem> rows = new ArrayList<>();
            rows.add(new AppLockItem(installer, context.getString(R.string.package_installer), null, locked.contains(installer)));
            rows.add(new AppLockItem(WIFI, context.getString(R.string.wifi), null, locked.contains(WIFI)));
            rows.add(new AppLockItem(BLUETOOTH, context.getString(R.string.bluetooth), null, locked.contains(BLUETOOTH)));
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            List<AppLockItem> apps = new ArrayList<>();
            // A package can expose several launcher activities, and seen.add returns false for a
            // repeat, so each package gets a single row. This app's own package is skipped and
            // never gets a row.
            Set<String> seen = new HashSet<>();
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                String name = info.activityInfo.packageName;
                if (name.equals(context.getPackageName()) || !seen.add(name)) continue;
                apps.add(new AppLockItem(name, String.valueOf(info.loadLabel(pm)), info.loadIcon(pm), locked.contains(name)));
            }
            // Only the launcher apps are sorted, case-insensitively by label; the three fixed rows
            // stay on top because they were added to rows first.
            Collections.sort(apps, new Comparator<AppLockItem>() {
                @Override
                public int compare(AppLockItem a, AppLockItem b) {
                    return a.label.compareToIgnoreCase(b.label);
                }
            });
            rows.addAll(apps);
            return rows;
        }

        @Override
        protected void onPostExecute(List<AppLockItem> rows) {
            // Runs on the main thread, so the list is replaced and the adapter notified on the
            // same thread that reads it.
            items = rows;
            notifyDataSetChanged();
            if (listener != null) {
                listener.hideHint();
                listener.onListUpdated(true);
            }
        }
    }
}
