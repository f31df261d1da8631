/*
 * Network callback for the country lookup, run on the main thread like every HttpRequestOK.Answer.
 */
package network;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

/**
 * Hands the countryCode of ip-api.com's answer to the checker's countryCodeListener. A failed
 * request stores nothing.
 */
public class CountryCodeCallback extends HttpRequestOK.Answer {

    private final HttpRequestOK checker;

    public CountryCodeCallback(HttpRequestOK checker) {
        this.checker = checker;
    }

    @Override
    protected void onAnswer(String body) {
        if (body != null) {
            try {
                // countryCodeListener is read only now, so it must be set before the answer
                // arrives; a missing countryCode key throws and is only logged.
                checker.countryCodeListener.onCountryCode(new JSONObject(body).getString("countryCode"));
            } catch (JSONException e) {
                Utils.logError(checker.context, "CountryCodeCallback", e.getMessage());
            }
        }
    }
}
