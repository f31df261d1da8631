// Stand-in for the Mobile Ads SDK, which is not served here: no ad server is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** With no ad server, the test devices are only logged. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        Log.d("MobileAds", "Test devices: " + configuration.testDeviceIds);
    }

    /** Reports completion on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
