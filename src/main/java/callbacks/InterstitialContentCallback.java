/*
 * Receives the interstitial's full-screen events and moves the splash on to MainActivity once the
 * ad leaves the screen, by either path.
 */
package callbacks;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.priveria.fr.SplashActivity;

/**
 * Hands over to MainActivity once the interstitial is closed or cannot be shown.
 */
public class InterstitialContentCallback extends FullScreenContentCallback {

    private final SplashActivity activity;

    public InterstitialContentCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("InterstitialContentCallback", "Interstitial shown");
        // An ad is shown once.
        activity.interstitialAd = null;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("InterstitialContentCallback", "Interstitial dismissed");
        startMain();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        Log.d("InterstitialContentCallback", "Interstitial not shown: " + error.getMessage());
        // A show failure is handled like a dismissal, so the splash moves on even when the ad
        // cannot be shown.
        startMain();
    }

    /**
     * Both the dismissed and the failed-to-show paths end here; the mainStarted check skips the
     * hand-over when activity already reports MainActivity as started.
     */
    private void startMain() {
        if (!activity.mainStarted) {
            activity.startMainActivity();
        }
    }
}
