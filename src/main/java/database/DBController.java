/*
 * SQLite store for stations, favorites and the last update stamp, shared as one process-wide
 * instance; server JSON goes in through replace and comes out as model objects through rows. The
 * load flags and listener are public state that the update handlers set and read when a download
 * finishes.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priveria.fr.stations.Station;
import com.priveria.fr.stations.StationFav;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import utils.Utils;

public class DBController extends SQLiteOpenHelper {

    private static DBController instance;
    public final Context context;
    public DBListener listener;
    public boolean stationsLoaded = false;
    public boolean favoritesLoaded = false;

    private DBController(Context context) {
        super(context, "stations.db", null, 1);
        this.context = context;
    }

    /**
     * Synchronized so two threads asking at once still get one instance; the application context
     * is kept so the singleton does not hold an activity.
     */
    public static synchronized DBController getInstance(Context context) {
        if (instance == null) {
            instance = new DBController(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stations (id INTEGER PRIMARY KEY, name TEXT, streamUrl TEXT, logo TEXT, city TEXT,"
                + " genre TEXT, position INTEGER, website TEXT, frequency TEXT, country TEXT)");
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE last_update (updated_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Station> getStations() {
        ArrayList<Station> stations = new ArrayList<>();
        // Rows come ordered by position; replace stores every value as text, and SQLite's INTEGER
        // affinity turns numeric text into integers, so the order is numeric.
        for (JSONObject row : rows("stations", "position")) {
            stations.add(new Station(row));
        }
        return stations;
    }

    public ArrayList<StationFav> getFavoriteStations() {
        ArrayList<StationFav> favorites = new ArrayList<>();
        for (JSONObject row : rows("favorites", null)) {
            favorites.add(new StationFav(row));
        }
        return favorites;
    }

    /**
     * Reads every column as a string into a JSONObject keyed by column name; a NULL column puts
     * null, which org.json drops, so the key is absent. On a JSONException the rows read so far
     * are returned.
     */
    private ArrayList<JSONObject> rows(String table, String orderBy) {
        ArrayList<JSONObject> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            Utils.logError(context, "DBController.rows", e.getMessage());
        }
        return rows;
    }

    /**
     * Puts the objects of a JSON array in place of the table's rows, by its column names. False,
     * with the table as it was, when json is null or unreadable.
     */
    public boolean replace(String table, String json) {
        if (json == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // A query with limit "0" returns no rows but carries the table's column names, which
        // decide which JSON keys are copied.
        try (Cursor empty = db.query(table, null, null, null, null, null, null, "0")) {
            // The JSON is parsed before the delete and all work runs in one transaction, so a
            // parse error or failed insert leaves the old rows.
            JSONArray rows = new JSONArray(json);
            db.delete(table, null, null);
            for (int i = 0; i < rows.length(); i++) {
                ContentValues values = new ContentValues();
                for (String column : empty.getColumnNames()) {
                    // Missing keys become NULL and extra keys are ignored; a number comes through
                    // as its text, e.g. 12 as "12".
                    values.put(column, rows.getJSONObject(i).optString(column, null));
                }
                // insertOrThrow turns a duplicate id into an SQLException, which rolls the whole
                // replace back.
                db.insertOrThrow(table, null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (JSONException | SQLException e) {
            Utils.logError(context, "DBController.replace." + table, e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
