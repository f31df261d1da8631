/*
 * Second step of the stations load: stores the downloaded list and its stamp, then ends the load.
 */
package database;

import android.util.Log;

public class StationsUpdateHandler {

    private final DBController dbController;

    public StationsUpdateHandler(DBController dbController) {
        this.dbController = dbController;
    }

    public void onStations(String answer, String updatedAt) {
        if (dbController.replace("stations", answer)) {
            // The stamp is written only after the replace succeeded, so a failed download does not
            // record the new stamp.
            dbController.getWritableDatabase().execSQL("INSERT INTO last_update (updated_at) VALUES (?)", new Object[] {updatedAt});
            Log.i("StationsUpdateHandler", "Stations updated to " + updatedAt);
        }
        dbController.stationsLoaded = true;
        dbController.listener.onDataLoaded();
    }
}
