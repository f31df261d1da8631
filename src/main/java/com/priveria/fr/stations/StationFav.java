/*
 * Holds a favorites row's id and name; a missing id reads as 0 and a missing name as null.
 */
package com.priveria.fr.stations;

import org.json.JSONObject;

/**
 * A row of the favorites table: a station that the server puts forward.
 */
public class StationFav {

    public int id;
    public String name;

    public StationFav(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name", null);
    }
}
