// Stand-in for Firebase Remote Config, which is not served here. Values come from the defaults
// XML (entries of key and value); a fetch completes on the main thread, successfully and with
// nothing newer, unless a test gives it fetched values or an error.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    /** Set by a test: the values that a fetch brings, or the error that it fails with. */
    public Map<String, String> fetched;
    public Exception fetchError;
    private final Map<String, String> values = new HashMap<>();
    private final Context context;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** A new instance each call: the stand-in keeps no values between launches. */
    public static FirebaseRemoteConfig getInstance() {
        return new FirebaseRemoteConfig(FirebaseApp.getInstance().context);
    }

    /**
     * Reads the defaults synchronously and returns nothing, whereas Firebase returns a Task. Each
     * value is stored under the last key read before it, and a resource that cannot be read is
     * only logged.
     */
    public void setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Defaults not read", e);
        }
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /** Completes with true when fetched values were activated. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fetchError != null) {
                result.setException(fetchError);
            } else {
                if (fetched != null) {
                    values.putAll(fetched);
                }
                result.setResult(fetched != null);
            }
        });
        return result.getTask();
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, reads as true. Firebase also accepts values such as "1", "yes"
        // and "on".
        return Boolean.parseBoolean(values.get(key));
    }

    public long getLong(String key) {
        String value = values.get(key);
        // A value that is not a number throws NumberFormatException here, whereas Firebase returns
        // 0.
        return value == null ? 0L : Long.parseLong(value);
    }
}
