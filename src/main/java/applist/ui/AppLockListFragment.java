/*
 * Shows a list of apps whose lock state the user toggles by tapping a row. Each tap flips the
 * item's locked flag, rotates its icon, and saves the new state through AppLockStore. Rows 1 and 2
 * are also written to shared preferences as wifiLock and btLock. The view is built once and
 * cached, so the adapter, store and preference editor are created only on the first onCreateView.
 * When the fragment becomes visible on API 21 or higher without usage access, a delayed task asks
 * for that access if the settings screen exists.
 */
package applist.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import secret.applock.AppListAdapter;
import secret.applock.AppLockHelper;
import secret.applock.AppLockItem;
import secret.applock.AppLockStore;

import smart.calculator.gallerylock.MainActivity;

public class AppLockListFragment extends Fragment implements AdapterView.OnItemClickListener, AppListAdapter.AppListListener {


    Context context;
    View rootView;
    private AdView adView;
    TextView hintView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    public AppListAdapter adapter;
    AppLockStore appLockStore;
    /**
     * Static handle that onCreate points at the most recently created fragment.
     */
    public static AppLockListFragment instance;

    private static final int REQUEST_USAGE_ACCESS = 12345;

    public AppLockListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate because onCreateView builds the adapter, store and
        // preferences from this application context.
        context = getActivity().getApplicationContext();
        instance = this;
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached, so the setup below runs only once per fragment instance and
        // later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_apps, null);

            adView = (AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
           // The ad view is made visible only after an ad actually loads.
           adView.setAdListener(new AdListener() {
               @Override
               public void onAdLoaded() {
                   adView.setVisibility(View.VISIBLE);
               }
            });

            hintView = (TextView) rootView.findViewById(R.id.textView2);

            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // One editor is kept and reused for every toggle, and onItemClick commits it
            // synchronously.
            prefsEditor = prefs.edit();

            ListView listView = (ListView) rootView.findViewById(R.id.listView1);

            adapter = new AppListAdapter(context);
            adapter.setListener(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            appLockStore = new AppLockStore(context);

            // the package installer's name differs from API 23 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appLockStore.register("com.google.android.packageinstaller", 0);
            else
                appLockStore.register("com.android.packageinstaller", 0);
        }

        return rootView;
    }

    /**
     * True when at least one activity matches under MATCH_DEFAULT_ONLY, so the request below runs
     * only on devices that offer the usage access screen.
     */
    public boolean isIntentResolvable(Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Posted 200 ms after the fragment becomes visible, it asks AppLockHelper to request usage
     * access once the settings screen is known to resolve.
     */
    class UsageAccessCheck implements Runnable {
        @Override
        public void run() {
            Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (isIntentResolvable(i))
                AppLockHelper.requestUsageAccess(getActivity());
        }
    }

    @Override
    public void hideHint() {
        hintView.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openUsageAccessSettings() {

        MainActivity.instance.started = true;

        Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(i, REQUEST_USAGE_ACCESS);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {
            // API 21 and higher only. The check is scheduled again every time the fragment becomes
            // visible while access is still missing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && !AppLockHelper.isUsageAccessGranted(MainActivity.instance))
                new Handler().postDelayed(new UsageAccessCheck(), 200);
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        final ImageView icon = (ImageView) view.findViewById(R.id.applist_item_image);
        final AppLockItem item = (AppLockItem) adapter.getItem(position);

        // The flag flips at once, but the icon drawable is swapped only when the animation ends,
        // so the icon shows the old state while it rotates.
        item.locked = !item.locked;

        Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_lock_unlock);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                icon.setBackgroundResource(item.locked ? R.drawable.app_lock
                        : R.drawable.app_unlock);

            }
        });
        icon.startAnimation(rotateAnim);

        // WiFi / BT
        if (position == 1 || position == 2) {

            switch (position) {
                case 1: // wifi
                    prefsEditor.putBoolean("wifiLock", item.locked);
                    break;
                case 2: // bluetooth
                    prefsEditor.putBoolean("btLock", item.locked);
                    break;
            }
            prefsEditor.commit();
        }

        // store the new lock state for the item's package
        appLockStore.update(item.packageName, item.locked ? 1 : 0);
    }

    @Override
    public void onListUpdated(boolean initial) {

    }
}
