/*
 * Plain data holder for a radio station, built from a JSON object and written back under the same
 * keys, with identity decided by id alone.
 */
package com.priveria.fr.stations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's list, the database and the saved favorites hold stations by the same keys.
 */
public class Station {

    public int id;
    public String name;
    public String streamUrl;
    public String logo;
    public String city;
    public String genre;
    public int position;
    public String website;
    public String frequency;
    public String country;

    /**
     * Missing keys give 0 for the ints and null for the strings; optInt also reads numeric text,
     * so the all-text rows that DBController.rows builds parse to numbers.
     */
    public Station(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name", null);
        streamUrl = json.optString("streamUrl", null);
        logo = json.optString("logo", null);
        city = json.optString("city", null);
        genre = json.optString("genre", null);
        position = json.optInt("position");
        website = json.optString("website", null);
        frequency = json.optString("frequency", null);
        country = json.optString("country", null);
    }

    public JSONObject toJson() throws JSONException {
        // With org.json, putting a null value removes the key, so null fields are left out and
        // read back as null by the constructor.
        return new JSONObject().put("id", id).put("name", name).put("streamUrl", streamUrl).put("logo", logo)
                .put("city", city).put("genre", genre).put("position", position).put("website", website)
                .put("frequency", frequency).put("country", country);
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Two stations are the same station when their ids are, whatever else has changed.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Station && ((Station) other).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: equal stations always share a
        // hash.
        return id;
    }
}
