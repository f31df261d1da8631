/*
 * Callback through which the load handlers report progress; it carries no data.
 */
package database;

/**
 * Told each time the stations or the favorites table has loaded.
 */
public interface DBListener {
    void onDataLoaded();
}
