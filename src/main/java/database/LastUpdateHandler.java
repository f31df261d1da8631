/*
 * First step of the stations load: compares the server's update stamp with the stored one and
 * either asks the checker for a fresh station list or ends the load at once.
 */
package database;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import network.HttpRequestOK;

import utils.Utils;

public class LastUpdateHandler {

    private final DBController dbController;
    private final Date lastUpdate;
    private final HttpRequestOK checker;

    public LastUpdateHandler(DBController dbController, Date lastUpdate, HttpRequestOK checker) {
        this.dbController = dbController;
        this.lastUpdate = lastUpdate;
        this.checker = checker;
        // A new load of the stations has begun.
        dbController.stationsLoaded = false;
    }

    public void onLastUpdate(String answer) {
        if (answer != null) {
            try {
                String updatedAt = new JSONObject(answer).getString("updated_at");
                Date serverDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(updatedAt);
                // No stored stamp always downloads; an equal or older server stamp keeps the
                // current table.
                if (lastUpdate == null || serverDate.after(lastUpdate)) {
                    Log.i("LastUpdateHandler", "Downloading the stations of " + updatedAt);
                    checker.downloadStations(updatedAt);
                    // Returning leaves stationsLoaded false, because StationsUpdateHandler sets it
                    // once the stations arrive.
                    return;
                }
            } catch (JSONException | ParseException e) {
                Utils.logError(dbController.context, "LastUpdateHandler.onLastUpdate", e.getMessage());
            }
        }
        // Reached on a null answer, a parse failure or no newer stamp.
        dbController.stationsLoaded = true;
        dbController.listener.onDataLoaded();
    }
}
