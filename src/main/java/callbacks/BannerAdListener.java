/*
 * Logs the outcome of a banner ad load; both callbacks only write to the log, so a failed banner
 * changes nothing else in the app.
 */
package callbacks;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.priveria.fr.App;

public class BannerAdListener extends AdListener {

    public BannerAdListener(App app) {
    }

    @Override
    public void onAdLoaded() {
        Log.i("App.class", "Banner loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.w("App.class", "Banner failed to load: " + error.getMessage());
    }
}
