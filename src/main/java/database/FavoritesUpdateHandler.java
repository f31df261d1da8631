/*
 * Applies the downloaded favorites list to the database and reports back, whether or not the
 * download succeeded.
 */
package database;

import android.util.Log;

public class FavoritesUpdateHandler {

    private final DBController dbController;

    public FavoritesUpdateHandler(DBController dbController) {
        this.dbController = dbController;
        // A new load of the favorites has begun.
        dbController.favoritesLoaded = false;
    }

    public void onFavorites(String answer) {
        // A null or unreadable answer keeps the old rows, but the flag is still set and the
        // listener still told, so the load counts as finished.
        if (dbController.replace("favorites", answer)) {
            Log.i("FavoritesUpdateHandler", "Favorites updated");
        }
        dbController.favoritesLoaded = true;
        dbController.listener.onDataLoaded();
    }
}
