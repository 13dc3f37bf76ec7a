/*
 * Keeps one shared interstitial ad loaded so a caller can show it at a screen change and go on
 * only once it is done, and builds medium-rectangle banner views on request. getInstance supplies
 * the shared object, and initialize must run before show because it creates the interstitial,
 * attaches its listener and starts the first load. When a shown ad closes, the listener tells the
 * waiting caller and loads the next ad. A failed load is retried once, and that allowance is
 * restored each time an ad is shown.
 */
package smart.calculator.gallerylock;

import android.content.Context;
import android.util.Log;

import com.calculator.hide.photo.videolock.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    private static AdManager instance = null;
    private InterstitialAd interstitialAd;
    /**
     * Cleared only in show when an ad is really displayed, so a run of failed loads triggers at
     * most one extra request.
     */
    private boolean retried = false;
    /**
     * Set by show and called by the listener built in initialize when the displayed ad is closed.
     */
    private AdCompletionListener completionListener;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }


    public void initialize(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.full_after_load_intro));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (completionListener != null) {
                    completionListener.onAdFinished();
                }
                requestAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("AdManagerLog", "onAdFailedToLoad: " + i);
                super.onAdFailedToLoad(i);
                // Retry loading only once until an ad is shown again
                if (!retried) {
                    retried = true;
                    requestAd();
                }
            }
        });
        requestAd();
    }


    private void requestAd() {
        // This guard keeps a second load from replacing an ad that is in flight or ready, since
        // show and both listener callbacks all call this method.
        if (interstitialAd.isLoading() || interstitialAd.isLoaded())
            return;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C3B6FA67996E7F9773F943B076DF7254")
                .addTestDevice("7C0561497142CBEF9F3983E696E8EAC9")
                .build();
        interstitialAd.loadAd(adRequest);
    }

   public void show(AdCompletionListener listener) {
        if (isAdLoaded()) {
            retried = false;
            completionListener = listener;
            interstitialAd.show();
        } else {
            // With nothing ready, the caller is not held up: a load starts for next time and the
            // listener fires at once.
            requestAd();
            listener.onAdFinished();
        }
    }

    public interface AdCompletionListener {
        void onAdFinished();
    }

    private boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Each call builds a new view with a plain request and no test devices, and the caller must
     * add it to a layout.
     */
    public static AdView createBannerAd(Context context, String id, AdListener listener) {
        AdView view = new AdView(context);
        view.setAdUnitId(id);
        view.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest request = new AdRequest.Builder().build();
        view.loadAd(request);
        view.setAdListener(listener);
        return view;
    }
}
