/*
 * Receives the country code looked up by CountryCodeCallback and stores it through
 * PreferencesManager, using the context and instance given at construction.
 */
package utils;

import android.content.Context;
import android.util.Log;

import storage.PreferencesManager;

public class CountryCodeListener {

    private final Context context;
    private final PreferencesManager preferences;

    public CountryCodeListener(Context context, PreferencesManager preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public void onCountryCode(String countryCode) {
        Log.i("CountryCodeListener", "Country code: " + countryCode);
        preferences.setCountryCode(context, countryCode);
    }
}
