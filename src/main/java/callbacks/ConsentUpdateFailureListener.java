/*
 * Reacts to a failed consent-information update by logging it and treating consent as settled,
 * without starting the ads SDK.
 */
package callbacks;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.priveria.fr.SplashActivity;

/**
 * A failed consent update: startup goes on.
 */
public class ConsentUpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    private final SplashActivity activity;

    public ConsentUpdateFailureListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        Log.w("Consent", "Consent update failed: " + error.getMessage());
        // The flag is set before tryShowInterstitial so that call already sees consent as settled.
        activity.gdprAccepted = true;
        activity.tryShowInterstitial();
    }
}
