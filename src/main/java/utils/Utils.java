/*
 * Small static helpers for null-aware comparison and error logging.
 */
package utils;

import android.content.Context;
import android.util.Log;

public class Utils {

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void logError(Context context, String where, String message) {
        // String.valueOf turns a null message, as an exception without one gives, into the text
        // "null".
        Log.e(where, String.valueOf(message));
    }
}
