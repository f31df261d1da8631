/*
 * Starts SplashActivity under Robolectric the way the launcher does and checks each startup
 * branch: the duplicate-launch exit, offline retry, country code, station refresh, redirect
 * dialog, GDPR or consent path, interstitial hand-over to MainActivity and the in-app update flow.
 * A MockWebServer is installed as the process-wide proxy. Every HTTP request the activity makes is
 * answered from the answers map by the last segment of its URL, and a test picks a branch by
 * changing that map before launch. launch builds the activity, lets a test patch it between
 * onCreate and onResume, and then resumes it. waitFor then drains the main looper until the
 * asynchronous answers have produced the expected state. The static test fields of InterstitialAd
 * and FirebaseRemoteConfig steer the ad and remote-config outcomes.
 */
package com.priveria.fr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.priveria.fr.stations.Station;

import database.DBController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import storage.PreferencesManager;

/**
 * SplashActivity launched as the launcher does, with a MockWebServer as the proxy of every request.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {


    /**
     * Answers through the dispatcher set in startServer. Because it is the proxy, the requested
     * host does not matter: only the path chooses the answer.
     */
    private final MockWebServer server = new MockWebServer();
    /** The server's answers by the last part of the request's path; others answer 404. */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * app, controller and activity are set by startServer and launch. activity stays null in a
     * test that never launches, which stopServer checks.
     */
    private App app;
    private ActivityController<SplashActivity> controller;
    private SplashActivity activity;
    /**
     * Counts the calls to startUpdateFlowForResult on the fake manager from launchWithUpdate.
     * anUpdateInProgressIsResumed compares the count before and after a pause and resume.
     */
    private int updateFlows;

    @Before
    public void startServer() throws Exception {
        // These defaults give the plain startup path. The redirect is inactive, the server's date
        // 2026-02-01 is what storeStations seeds against, and Two (position 1) is listed after One
        // (position 2), yet the station tests expect Two at index 0.
        answers.put("redirect", "{\"active\": false}");
        answers.put("last_update", "{\"updated_at\": \"2026-02-01 00:00:00\"}");
        answers.put("stations", "[{\"id\": 1, \"name\": \"One\", \"position\": 2}, {\"id\": 2, \"name\": \"Two\", \"position\": 1}]");
        answers.put("favorita", "[{\"id\": 2, \"name\": \"Two\"}]");
        // The request whose path ends in /json supplies countryCode, which theCountryCodeIsStored
        // expects to be saved as country_code.
        answers.put("json", "{\"countryCode\": \"FR\"}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String url = request.getRequestLine().split(" ")[1];
                String answer = answers.get(url.substring(url.lastIndexOf('/') + 1));
                // Endpoints with no entry answer 404, so they behave as failed requests.
                return answer == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(answer);
            }
        });
        server.start();
        // Set before each launch, so every connection from the activity reaches this test's server
        // whatever host it names. The default is JVM-wide and is replaced by the next test's
        // server.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(server.getHostName(), server.getPort())));
        app = (App) RuntimeEnvironment.getApplication();
        // The database singleton lives as long as the process: each test has an app of its own.
        Field instance = DBController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // instance is static, hence get(null) and set(null, null). The previous test's database is
        // closed before the field is cleared.
        if (instance.get(null) != null) {
            ((DBController) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() throws Exception {
        // cancelTimer stops the activity's hand-over timer so it cannot fire after the test ends.
        if (activity != null) {
            activity.cancelTimer();
        }
        server.shutdown();
    }


    // Startup

    @Test
    public void comesUpThroughAppWithTheSplashLayout() {
        launch();
        assertSame(app, activity.app);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.startButton.getVisibility());
    }

    @Test
    public void aDuplicateLaunchFromTheLauncherFinishesItself() {
        ActivityController<SplashActivity> duplicate = Robolectric.buildActivity(SplashActivity.class, launcherIntent());
        // setIsTaskRoot(false) makes this look like a second launcher start on an existing task.
        // The activity must finish in onCreate before its layout is set, so progressBar stays
        // null.
        shadowOf(duplicate.get()).setIsTaskRoot(false);
        duplicate.create();
        assertTrue(duplicate.get().isFinishing());
        assertNull(duplicate.get().progressBar);
    }

    // Offline retry and the country code

    @Test
    public void offlineTheRetryButtonShowsAndRestartsTheSplash() throws Exception {
        // With no active default network, the activity shows the retry state instead of loading.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        launch();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.statusText.getVisibility());
        activity.startButton.performClick();
        assertTrue(activity.isFinishing());
        // filterEquals compares action, categories, data, type and component but not extras, so
        // the restart must match a launcher start.
        assertTrue(launcherIntent().filterEquals(shadowOf(activity).getNextStartedActivity()));
        // Only the redirect check, which comes before the network check, is requested.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getRequestLine().contains("/redirect "));
        // Getting no second request within 500 ms shows that nothing after the network check was
        // sent.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void theCountryCodeIsStored() throws Exception {
        launch();
        // country_code appears only once the /json answer is handled, so the test waits for the
        // key before reading it.
        waitFor(() -> preferences().contains("country_code"));
        assertEquals("FR", preferences().getString("country_code", null));
    }

    // Stations

    @Test
    public void aNewerServerDateReplacesTheStationsAndStoresTheDate() throws Exception {
        // The seeded date is older than the server's, so the two served stations replace Old.
        // MAX(updated_at) then equals the server's date.
        storeStations("2026-01-01 00:00:00");
        launch();
        waitFor(() -> activity.dataLoaded);
        assertEquals(2, activity.stations.size());
        assertEquals("Two", activity.stations.get(0).name);
        assertEquals("Two", activity.favoriteStations.get(0).name);
        assertEquals("2026-02-01 00:00:00", DatabaseUtils.stringForQuery(database(), "SELECT MAX(updated_at) FROM last_update", null));
    }

    @Test
    public void anUnchangedServerDateKeepsTheStations() throws Exception {
        // Equal dates mean no refetch, so the single seeded Old station survives.
        storeStations("2026-02-01 00:00:00");
        launch();
        waitFor(() -> activity.dataLoaded);
        assertEquals(1, activity.stations.size());
        assertEquals("Old", activity.stations.get(0).name);
    }

    @Test
    public void failedRequestsStillLetStartupGoOn() throws Exception {
        storeStations("2026-01-01 00:00:00");
        // With the server down every request fails, yet both flags must still turn true, and the
        // seeded station stays.
        server.shutdown();
        launch();
        waitFor(() -> activity.dataLoaded && activity.redirectLoaded);
        assertEquals("Old", activity.stations.get(0).name);
    }

    @Test
    public void aChangedSavedFavoriteIsReplacedByTheCurrentStation() throws Exception {
        // The saved favourite has id 1 and the name Old. After loading, the served station with
        // the same id, named One, takes its place.
        PreferencesManager.addFavorite(app, new Station(new JSONObject("{\"id\": 1, \"name\": \"Old\"}")));
        launch();
        waitFor(() -> activity.dataLoaded);
        assertEquals("One", PreferencesManager.getFavorites(app).get(0).name);
    }

    // Redirect

    @Test
    public void anActiveRedirectShowsItsDialogAndContinueLetsStartupGoOn() throws Exception {
        AlertDialog dialog = showRedirect();
        assertEquals("Moved", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Get the new app", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button lets startup continue: redirectLoaded turns true, after showRedirect
        // saw it false while the dialog was up.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.redirectLoaded);
    }

    @Test
    public void theRedirectsOpenButtonOpensItsUrl() throws Exception {
        showRedirect().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/new", opened.getDataString());
    }

    @Test
    public void noActiveRedirectLetsStartupGoOnWithNoDialog() throws Exception {
        launch();
        waitFor(() -> activity.redirectLoaded);
        // "Update" is the tag under which the redirect dialog fragment appears in showRedirect.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Update"));
    }

    // Remote config and consent

    @Test
    public void aFirstLaunchShowsTheGdprDialogWhoseButtonStoresTheAnswer() throws Exception {
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView body2 = dialog.findViewById(R.id.gdpr_dialog_txt_body_2);
        // The second body text must carry gdpr_dialog_body_href as its first URL span.
        assertEquals(app.getString(R.string.gdpr_dialog_body_href), body2.getUrls()[0].getURL());
        assertEquals(1, PreferencesManager.getFirstScreen(app));
        // Clicking the button must set gdprAccepted, dismiss the dialog and store GdprAnswer as
        // true.
        dialog.findViewById(R.id.gdpr_dialog_btn).performClick();
        assertTrue(activity.gdprAccepted);
        assertFalse(dialog.isShowing());
        assertTrue(preferences().getBoolean("GdprAnswer", false));
    }

    @Test
    public void aStoredAnswerSkipsTheGdprDialog() throws Exception {
        acceptGdpr();
        launch();
        waitFor(() -> activity.gdprAccepted);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cmpEnabledTakesTheConsentPathAndStartupGoesOn() throws Exception {
        // fetched is set before onPostResume fetches, so fetchAndActivate activates
        // cmp_enabled=true. That path must still set gdprAccepted and initStarted, with no dialog
        // created.
        launch(created -> created.remoteConfig.fetched = Map.of("cmp_enabled", "true"));
        waitFor(() -> activity.gdprAccepted);
        assertTrue(activity.initStarted.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedFetchStoresFirstScreen0() throws Exception {
        launch(created -> created.remoteConfig.fetchError = new Exception("offline"));
        // The wait treats -1 as "not stored yet". After a fetch error the activity must store 0.
        waitFor(() -> PreferencesManager.getFirstScreen(app) != -1);
        assertEquals(0, PreferencesManager.getFirstScreen(app));
    }

    // Ads and the hand-over

    @Test
    public void theInterstitialIsShownAndItsDismissalHandsOverOnce() throws Exception {
        acceptGdpr();
        // The interstitial loads with no delay, and its show reports dismissal straight away, so
        // the activity finishes. assertHandedOver then checks that MainActivity was started
        // exactly once.
        launch();
        waitFor(activity::isFinishing);
        assertTrue(activity.adLoaded);
        assertHandedOver();
    }

    @Test
    public void aFailedLoadHandsOverAtOnce() throws Exception {
        acceptGdpr();
        // load reads and clears nextLoadError, so the error applies to this launch's load only.
        InterstitialAd.nextLoadError = new LoadAdError("no fill");
        launch();
        waitFor(activity::isFinishing);
        assertTrue(activity.adFailedToLoad);
        assertHandedOver();
    }

    @Test
    public void withNoAdIn10SecondsTheTimerHandsOver() throws Exception {
        acceptGdpr();
        // The 60 s delay keeps the ad from arriving before the activity's 10 s timer, so the
        // hand-over must come from the timer while adLoaded stays false.
        InterstitialAd.nextLoadDelayMillis = 60000;
        launch();
        waitFor(activity::isFinishing);
        assertFalse(activity.adLoaded);
        assertHandedOver();
    }

    // In-app update

    @Test
    public void anAvailableUpdateStartsTheImmediateFlow() throws Exception {
        FakeAppUpdateManager update = launchWithUpdate(true);
        // isImmediateFlowVisible turns true once the activity starts the immediate flow on the
        // fake manager.
        waitFor(update::isImmediateFlowVisible);
        assertTrue(activity.startUpdateFlow);
    }

    @Test
    public void noUpdateEndsTheUpdateFlow() throws Exception {
        launchWithUpdate(false);
        waitFor(() -> !activity.startUpdateFlow);
    }

    @Test
    public void aCanceledUpdateAsksAgain() throws Exception {
        FakeAppUpdateManager update = launchWithUpdate(true);
        waitFor(update::isImmediateFlowVisible);
        update.userRejectsUpdate();
        // The update screen's result is fed in by hand. First, a request is launched on the
        // activity's own updateLauncher so that a request code exists.
        activity.updateLauncher.launch(new IntentSenderRequest.Builder(
                PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)).build());
        // RESULT_CANCELED is dispatched to that request code, as when the user backs out. The flow
        // becoming visible again shows the activity asked again.
        activity.getActivityResultRegistry().dispatchResult(
                shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        waitFor(update::isImmediateFlowVisible);
    }

    @Test
    public void anUpdateInProgressIsResumed() throws Exception {
        FakeAppUpdateManager update = launchWithUpdate(true);
        waitFor(update::isImmediateFlowVisible);
        update.userAcceptsUpdate();
        update.downloadStarts();
        int flows = updateFlows;
        // With a download under way, onResume must start the flow again, which the counter
        // records.
        controller.pause().resume();
        waitFor(() -> updateFlows > flows);
    }

    private FakeAppUpdateManager launchWithUpdate(boolean available) {
        // The override only counts calls and then delegates to the fake.
        FakeAppUpdateManager update = new FakeAppUpdateManager(app) {
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, ActivityResultLauncher<IntentSenderRequest> launcher, AppUpdateOptions options) {
                updateFlows++;
                return super.startUpdateFlowForResult(info, launcher, options);
            }
        };
        if (available) {
            // Offers version code 2 with the immediate type allowed. When available is false, the
            // fake reports no update.
            update.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        }
        // The fake is installed after onCreate, and requestUpdateInfo runs against it before start
        // and resume.
        launch(created -> {
            created.appUpdateManager = update;
            created.requestUpdateInfo();
        });
        return update;
    }

    private void assertHandedOver() {
        // Idling first lets any second hand-over be queued too. Only the first started activity
        // may exist, and it must be MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private AlertDialog showRedirect() throws Exception {
        // The GDPR answer is stored so that its dialog stays out of the way. The active redirect
        // is served, and the test waits for the fragment tagged Update.
        acceptGdpr();
        answers.put("redirect", "{\"active\": true, \"title\": \"Moved\", \"message\": \"Get the new app\", \"url\": \"http://127.0.0.1/new\"}");
        launch();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Update") != null);
        assertFalse(activity.redirectLoaded);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Update")).getDialog();
    }

    private void storeStations(String updatedAt) {
        // Writes straight into the app's database before launch: station 1 named Old and a
        // last_update row holding the date the activity compares with the server's.
        database().execSQL("INSERT INTO stations (id, name) VALUES (?, ?)", new Object[] {1, "Old"});
        database().execSQL("INSERT INTO last_update (updated_at) VALUES (?)", new Object[] {updatedAt});
    }

    private SQLiteDatabase database() {
        // Goes through DBController.getInstance, so the tests use the same singleton that the
        // activity opens.
        return DBController.getInstance(app).getWritableDatabase();
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences(PreferencesManager.FILE, Context.MODE_PRIVATE);
    }

    private Intent launcherIntent() {
        // Gives the same action, category and class as a launcher start. Restarts are compared
        // with it through filterEquals.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
    }

    private SplashActivity launch() {
        return launch(created -> { });
    }

    /** Runs afterCreate between onCreate and onResume, where onPostResume fetches the remote config. */
    private SplashActivity launch(Consumer<SplashActivity> afterCreate) {
        // create() runs onCreate only. The start/postCreate/resume/visible chain below follows
        // afterCreate, as a launch would.
        controller = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).create();
        activity = controller.get();
        afterCreate.accept(activity);
        controller.start().postCreate(null).resume().visible();
        return activity;
    }

    private void acceptGdpr() {
        // apply() updates the in-memory preferences at once, so a launch right after it reads the
        // answer.
        app.getSharedPreferences(PreferencesManager.FILE, Context.MODE_PRIVATE).edit().putBoolean("GdprAnswer", true).apply();
    }

    /** Runs the main thread, as the network's answers come in, until condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 15 s of wall time. Each idle() runs whatever network callbacks have reached the
        // main looper, and the 10 ms sleep lets the background threads move on.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
