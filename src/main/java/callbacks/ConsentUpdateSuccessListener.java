/*
 * Runs after the consent information has been refreshed, drives the consent form, then hands
 * control back to the splash through its shared flags.
 */
package callbacks;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.priveria.fr.SplashActivity;

/**
 * Shows the consent form if it is required, starts the ads SDK if consent allows ads, and lets
 * startup go on.
 */
public class ConsentUpdateSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

    private final SplashActivity activity;

    public ConsentUpdateSuccessListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> {
            if (error != null) {
                Log.w("Consent", "Consent form: " + error.getMessage());
            }
            // Checked inside the form callback, after any form has closed, so canRequestAds
            // reflects the answer just given; a form error still reaches this point.
            if (activity.consentInformation.canRequestAds()) {
                activity.initMobileAds();
            }
            activity.gdprAccepted = true;
            activity.tryShowInterstitial();
        });
    }
}
