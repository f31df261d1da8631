/*
 * Reads and writes the app's settings in one private preferences file: the favorites list as a
 * JSON array string, the first screen and the country code. Each favorites change reads the whole
 * list, edits it in memory and writes it all back.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.priveria.fr.stations.Station;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import utils.Utils;

public class PreferencesManager {

    /**
     * The file where SplashActivity reads the GDPR answer.
     */
    public static final String FILE = "PriveRia";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static ArrayList<Station> getFavorites(Context context) {
        ArrayList<Station> favorites = new ArrayList<>();
        try {
            // "[]" is the default, so a never-saved list gives an empty result; an unreadable
            // element stops the loop and the stations read before it are returned.
            JSONArray saved = new JSONArray(preferences(context).getString("favorites", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                favorites.add(new Station(saved.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Utils.logError(context, "PreferencesManager.getFavorites", e.getMessage());
        }
        return favorites;
    }

    public static void addFavorite(Context context, Station station) {
        ArrayList<Station> favorites = getFavorites(context);
        // No duplicate check: adding a station already saved stores it twice.
        favorites.add(station);
        saveFavorites(context, favorites);
    }

    public static void removeFavorite(Context context, Station station) {
        ArrayList<Station> favorites = getFavorites(context);
        // remove matches by Station.equals, i.e. by id, and drops only the first match.
        favorites.remove(station);
        saveFavorites(context, favorites);
    }

    private static void saveFavorites(Context context, ArrayList<Station> favorites) {
        JSONArray saved = new JSONArray();
        try {
            for (Station station : favorites) {
                saved.put(station.toJson());
            }
            // The write happens only if every station converted, so a JSONException leaves the
            // saved list unchanged.
            preferences(context).edit().putString("favorites", saved.toString()).apply();
        } catch (JSONException e) {
            Utils.logError(context, "PreferencesManager.saveFavorites", e.getMessage());
        }
    }

    /**
     * -1 while none is stored.
     */
    public static int getFirstScreen(Context context) {
        return preferences(context).getInt("first_screen", -1);
    }

    public static void setFirstScreen(Context context, int screen) {
        preferences(context).edit().putInt("first_screen", screen).apply();
    }

    /**
     * Unlike the others this is an instance method, called through the instance
     * CountryCodeListener holds.
     */
    public void setCountryCode(Context context, String countryCode) {
        preferences(context).edit().putString("country_code", countryCode).apply();
    }
}
