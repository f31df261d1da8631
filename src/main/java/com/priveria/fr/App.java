/*
 * Application subclass that creates one banner view per process, reachable from any screen through
 * the App instance.
 */
package com.priveria.fr;

import android.app.Application;

import com.google.android.gms.ads.AdView;

public class App extends Application {

    /**
     * The banner, kept by the Application so that it outlives the splash that loads it.
     */
    public AdView adView;

    @Override
    public void onCreate() {
        super.onCreate();
        adView = new AdView(this);
    }
}
