/*
 * Talks to the app's JSON API and hands each answer to a handler or listener stored on this
 * object. Requests run asynchronously through OkHttp, and Answer moves every result to the main
 * thread, so each public field must be set before its request is sent, since the callback reads it
 * only when the answer comes in.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.priveria.fr.R;

import database.FavoritesUpdateHandler;
import database.LastUpdateHandler;
import database.StationsUpdateHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CountryCodeListener;
import utils.Redirect;
import utils.Utils;

public class HttpRequestOK {

    public final Context context;
    public RedirectListener redirectListener;
    public CountryCodeListener countryCodeListener;
    public LastUpdateHandler lastUpdateHandler;
    public StationsUpdateHandler stationsHandler;
    public FavoritesUpdateHandler favoritesHandler;

    public interface RedirectListener {
        void onGetRedirectActive(Redirect redirect);

        void onGetRedirectDisable();
    }

    /**
     * Hands the answer's body, or null when the request failed, to onAnswer on the main thread,
     * where the listeners and handlers are set and read.
     */
    public abstract static class Answer implements Callback {

        protected abstract void onAnswer(String body);

        /**
         * onFailure covers connection errors, timeouts and cancellation; the subclass still gets
         * an answer, null.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            Log.w("HttpRequestOK.class", call.request().url() + " " + e);
            deliver(null);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String body = null;
            try (ResponseBody responseBody = response.body()) {
                // Any non-2xx status is treated like a failure and delivers null, and the body is
                // closed either way by try-with-resources.
                if (response.isSuccessful()) {
                    body = responseBody.string();
                }
            } catch (IOException e) {
                Log.w("HttpRequestOK.class", call.request().url() + " " + e);
            }
            deliver(body);
        }

        private void deliver(String body) {
            // OkHttp calls back on its own background thread; posting to the main looper keeps
            // every onAnswer on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> onAnswer(body));
        }
    }

    public HttpRequestOK(Context context) {
        this.context = context;
    }

    /**
     * header replaces any Accept value the request already had.
     */
    public static Request prepareRequest(Request request) {
        return request.newBuilder().header("Accept", "application/json").build();
    }

    private void get(String path, Answer answer) {
        // The URL is built from string resources as domain/version/pais/<api_pais>/path; path
        // "redirect" ends it with "/pais/<api_pais>/redirect".
        String url = context.getString(R.string.api_domain) + "/" + context.getString(R.string.api_version) + "/pais/"
                + context.getString(R.string.api_pais) + "/" + path;
        // Each call builds a new OkHttpClient, so calls share no connection pool or cache.
        new OkHttpClient().newCall(prepareRequest(new Request.Builder().url(url).build())).enqueue(answer);
    }

    /**
     * A failed or unreadable answer counts as no redirect.
     */
    public void checkRedirect() {
        get("redirect", new Answer() {
            @Override
            protected void onAnswer(String body) {
                if (body != null) {
                    try {
                        JSONObject redirect = new JSONObject(body);
                        // {"active": false} goes to onGetRedirectDisable; with active true, a
                        // missing title, message or url throws and also ends in the disable call.
                        if (redirect.getBoolean("active")) {
                            redirectListener.onGetRedirectActive(new Redirect(redirect.getString("title"),
                                    redirect.getString("message"), redirect.getString("url")));
                            return;
                        }
                    } catch (JSONException e) {
                        Utils.logError(context, "HttpRequestOK.checkRedirect", e.getMessage());
                    }
                }
                redirectListener.onGetRedirectDisable();
            }
        });
    }

    public void downloadStations(String updatedAt) {
        get("stations", new Answer() {
            @Override
            protected void onAnswer(String body) {
                // updatedAt is captured by the callback and passed on with the body, so
                // StationsUpdateHandler can record the stamp this list belongs to.
                stationsHandler.onStations(body, updatedAt);
            }
        });
    }
}
