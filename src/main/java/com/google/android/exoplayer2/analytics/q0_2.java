package com.google.android.exoplayer2.analytics;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.priveria.fr.SplashActivity;

/**
 * A failed consent update: startup goes on.
 */
public class q0_2 implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    private final SplashActivity activity;

    public q0_2(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        Log.w("Consent", "Consent update failed: " + error.getMessage());
        activity.gdprAccepted = true;
        activity.tryShowInterstitial();
    }
}
