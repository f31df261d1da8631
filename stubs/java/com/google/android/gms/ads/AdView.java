// Stand-in for the Mobile Ads SDK's banner, which is not served here: with no ad server, every
// load reports the banner loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * There is no check here that an ad size and ad unit id are set, which the SDK's loadAd
     * demands.
     */
    public void loadAd(AdRequest request) {
        post(() -> listener.onAdLoaded());
    }
}
