// Stand-in for the Mobile Ads SDK's interstitial, which is not served here: with no ad server, a
// load delivers this stand-in ad, whose show() reports it shown and then dismissed at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    /** Set by a test: the next load fails with this error, or its ad comes after this wait. */
    public static LoadAdError nextLoadError;
    public static long nextLoadDelayMillis;
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        final LoadAdError error = nextLoadError;
        final long delay = nextLoadDelayMillis;
        nextLoadError = null;
        nextLoadDelayMillis = 0;
        // adUnitId and request are ignored, unlike in the SDK. The outcome comes only from the two
        // test fields, read and reset above, so each field applies to one load.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        }, delay);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}
