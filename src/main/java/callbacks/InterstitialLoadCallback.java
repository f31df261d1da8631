/*
 * Receives the interstitial load result, records it in the splash's fields, then calls
 * tryShowInterstitial so the splash can act on the new state.
 */
package callbacks;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.priveria.fr.SplashActivity;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    private final SplashActivity activity;
    private final InterstitialContentCallback contentCallback;

    public InterstitialLoadCallback(SplashActivity activity, InterstitialContentCallback contentCallback) {
        this.activity = activity;
        this.contentCallback = contentCallback;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        Log.d("InterstitialLoadCallback", "Interstitial loaded");
        // The content callback is attached before the ad is stored, so whoever later shows
        // activity.interstitialAd gets the dismiss and failure events that lead on to
        // MainActivity.
        ad.setFullScreenContentCallback(contentCallback);
        activity.interstitialAd = ad;
        activity.adLoaded = true;
        activity.tryShowInterstitial();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("InterstitialLoadCallback", "Interstitial failed to load: " + error.getMessage());
        // adLoaded stays false here, so this separate flag is what tells a failed load apart from
        // one still under way.
        activity.adFailedToLoad = true;
        activity.tryShowInterstitial();
    }
}
