/*
 * Holds only the activity, which it uses to read the ad unit id string. A caller runs loadAd on an
 * InterstitialAd first, then later runs showAd on that same object.
 */
package lockpattern.utils;

import android.app.Activity;

import com.calculator.hide.photo.videolock.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads a screen's full-screen ad and shows it once it is loaded.
 */
public class AdsFull {

    private final Activity activity;

    public AdsFull(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(InterstitialAd interstitialAd) {
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_full_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAd(InterstitialAd interstitialAd) {
        // If the ad has not finished loading, nothing is shown and nothing is retried.
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }
}
