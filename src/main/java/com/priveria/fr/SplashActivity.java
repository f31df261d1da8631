/*
 * Runs the launch screen, which gates entry to MainActivity behind several independent
 * asynchronous steps. onCreate starts a Play update check, a server redirect check and, when a
 * network is up, a country lookup, the station database load and the last-update and favorites
 * requests. The redirect, database and GDPR steps each set a flag on this activity and then call
 * tryShowInterstitial. That method acts as the single gate: it shows the interstitial, starts
 * MainActivity, or arms a 10-second timer and initializes ads, depending on which flags are true.
 * onPostResume fetches Remote Config, which chooses between the UMP consent flow and a legacy GDPR
 * dialog. The public fields are the state shared with the listener and callback objects that are
 * built with this activity.
 */
package com.priveria.fr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import callbacks.BannerAdListener;
import callbacks.ConsentUpdateFailureListener;
import callbacks.ConsentUpdateSuccessListener;
import callbacks.GdprAcceptClickListener;
import callbacks.InterstitialContentCallback;
import callbacks.InterstitialLoadCallback;
import callbacks.RetryClickListener;
import callbacks.TimerRunnable;
import callbacks.UpdateInfoListener;
import callbacks.UpdateResumeListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.priveria.fr.stations.Station;
import com.priveria.fr.stations.StationFav;

import database.DBController;
import database.DBListener;
import database.FavoritesUpdateHandler;
import database.LastUpdateHandler;
import database.StationsUpdateHandler;

import dialogs.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import network.CountryCodeCallback;
import network.FavoritesCallback;
import network.HttpRequestOK;
import network.LastUpdateCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import storage.PreferencesManager;

import utils.CountryCodeListener;
import utils.Redirect;
import utils.Utils;

/**
 * Launch activity whose job ends in startMainActivity, which sets mainStarted, closes the shared
 * database and finishes, so the splash does not stay on the back stack.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    public Button startButton;
    public TextView statusText;
    public ProgressBar progressBar;
    /**
     * Gives the switch in the update result callback a constant case label equal to
     * Activity.RESULT_CANCELED.
     */
    public final static int RESULT_CANCELED_CODE = Activity.RESULT_CANCELED;
    /**
     * Read by tryShowInterstitial together with interstitialAd; the show branch needs both to be
     * set.
     */
    public Boolean adLoaded = false;
    /**
     * Set only in the database listener, after both the stations and the favorites tables have
     * loaded.
     */
    public Boolean dataLoaded = false;
    /**
     * Set by every outcome of the redirect check: the redirect is disabled, or either button of
     * the redirect dialog is pressed.
     */
    public Boolean redirectLoaded = false;
    public InterstitialAd interstitialAd;
    /**
     * Starts true, is cleared in onPause, and is set back in onResume only when startUpdateFlow is
     * false; every branch of tryShowInterstitial requires it.
     */
    public Boolean showInterstitial = true;
    /**
     * Set to true in showGdprDialog when a stored answer exists; every branch of
     * tryShowInterstitial requires it.
     */
    public Boolean gdprAccepted = false;
    /**
     * Selects the branch of tryShowInterstitial that skips the ad and goes straight to
     * MainActivity.
     */
    public Boolean adFailedToLoad = false;
    /**
     * Becomes true in startMainActivity; the ad-failed branch checks it so that MainActivity is
     * started only once from there.
     */
    public Boolean mainStarted = false;

    /**
     * Replaced with the controller's list once the database finishes loading; it starts empty so
     * that it is never null before then.
     */
    public ArrayList<Station> stations = new ArrayList<>();
    public ArrayList<StationFav> favoriteStations = new ArrayList<>();
    /**
     * onCreate builds its own local PreferencesManager for the country lookup rather than using
     * this instance.
     */
    public final PreferencesManager stationStorage = new PreferencesManager();

    /**
     * Atomic so that initMobileAds runs its body once, even when the consent flow and the gate
     * both call it.
     */
    public final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Non-null only while a timeout is pending; startTimer creates it only when it is null, so at
     * most one timeout is scheduled at a time.
     */
    public Timer timer;
    /**
     * The Application instance, whose shared adView receives the banner request in initMobileAds.
     */
    public App app;
    public AppUpdateManager appUpdateManager;
    /**
     * Cleared in onDestroy after use.
     */
    public ActivityResultLauncher<IntentSenderRequest> updateLauncher;
    /**
     * Assigned in requestConsentInfo, so it stays null when Remote Config selects the legacy GDPR
     * dialog.
     */
    public ConsentInformation consentInformation;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Taken from the "cmp_enabled" key only when the fetch succeeds; after a failed fetch it keeps
     * its current value, which is false at first, so the legacy dialog is used.
     */
    public  Boolean cmpEnabled=false;
    /**
     * Set once by the first completed fetch; it stops both later fetches and duplicate
     * completions.
     */
    public  Boolean  configFetched=false;
    /**
     * Assigned only when no first screen has been stored yet; otherwise it stays null and the logs
     * print null.
     */
    public Long firstScreen;
    /**
     * Starts true; tryShowInterstitial logs it, and onResume, showGdprDialog and the ads init
     * callback read it to decide whether an interstitial may show or a timeout may start.
     */
    public  Boolean startUpdateFlow=true;
    public FirebaseAnalytics analytics;


    /**
     * Registers the update launcher, drops duplicate launches, then starts every asynchronous step
     * in parallel, so their results can arrive in any order and each one re-checks the gate.
     */
    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // registerForActivityResult must run before the activity reaches STARTED, which is why it
        // comes first, ahead of the early return for duplicate launches.
        updateLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult activityResult) {
                int result = activityResult.getResultCode();
                switch (result) {
                    // Both a cancel and a failure query update info again, so the update can be
                    // offered again. Only RESULT_OK ends the loop.
                    case RESULT_CANCELED_CODE:
                        Log.d(TAG, "Update canceled by user! Result Code: " + result);
                        requestUpdateInfo();
                        break;
                    case Activity.RESULT_OK:
                        Log.d(TAG, "Update success! Result Code: " + result);
                        break;
                    default:
                        Log.d(TAG, "Update Failed! Result Code:" + result);
                        requestUpdateInfo();
                        break;
                }
            }
        });

        // Close activity if it is a duplicate
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            // Only a launcher MAIN intent arriving in a task that already has a root is dropped;
            // finishing returns the user to the existing task, and any other intent carries on.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                Log.w(TAG, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        // A window feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);


        // Habilitando la collección remota
        FirebaseApp.initializeApp(this);
        // Firebase is initialized before any Firebase instance below is fetched.
        FirebaseApp.getInstance().setDataCollectionDefaultEnabled(Boolean.TRUE);
        // The update check starts this early; its result arrives in UpdateInfoListener, and a
        // cancelled or failed update loops back through the launcher callback above.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        requestUpdateInfo();
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        // The XML defaults answer getBoolean and getLong until a fetch activates; with the
        // 3600-second minimum interval, a fetchAndActivate within an hour of the last fetch reuses
        // the cached values.
        this.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        this.remoteConfig.setConfigSettingsAsync(configSettings);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.app = (App) getApplication ();

        String[] testDeviceids = {"8D4825E9930AA5DC424CD06C42B5EA2B","880762DC286BED407987F5BA58543DC6", "20cca14c7d628fd3617031f9d1e75dbd",
                "A6B522E7755318FAFF62E9290D7D495C","324BBF0B0633595CEFAC8CC5F9639BA6","499A5BAD14B469779B42390118D12AC2","AEC99B5C738F7F82C37DDC59469958B1",
                "E9E2A91D1FBC8B6F62FA1833EDC19DBA","111DA6DCF1FE1ABC5F55EB39F74144A8", "6E7EA678747480F0493F45D11D0BC2F5"};

        // The test device list is copied into a mutable list and set on the ads SDK here, before
        // initMobileAds can run.
        List<String> testDeviceIds = new ArrayList<>(Arrays.asList(testDeviceids));

        RequestConfiguration requestConfiguration = new RequestConfiguration(testDeviceIds,1);
        MobileAds.setRequestConfiguration(requestConfiguration);

        Intent intent = getIntent();

        statusText = findViewById(R.id.SplashTextView);
        startButton = findViewById(R.id.SplashButton);
        progressBar = findViewById(R.id.SplashProgress);

        // The retry button, which showRetryButton reveals when there is no network, is given the
        // launching intent.
        startButton.setOnClickListener (new RetryClickListener(this, intent));

        // The redirect result decides redirectLoaded; each path except the positive dialog button
        // goes straight on to the gate.
        HttpRequestOK redirectChecker=new HttpRequestOK(SplashActivity.this);
        redirectChecker.redirectListener = new HttpRequestOK.RedirectListener() {
            @Override
            public void onGetRedirectActive(Redirect model) {
                Log.d(TAG, "onGetRedirectActive()");
                // The dialog receives its title, text and button labels through its arguments
                // bundle.
                final Bundle b=new Bundle();
                b.putString("title",model.title);
                b.putString("message",model.message);

                b.putString("positiveButtonText",getResources().getString(R.string.redirect_dialog_positive));
                b.putString("negativeButtonText", getResources().getString(R.string.redirect_dialog_negative));
                CustomDialog dialog = new CustomDialog ();
                dialog.setArguments(b);
                dialog.listener = new CustomDialog.DialogListener () {
                    @Override
                    public void onNeutral () {
                    }

                    @Override
                    public void onNegative () {
                        Log.d(TAG, "Redirect.Continuar");
                        // Continuing past the redirect notice opens this part of the gate and
                        // re-checks it at once.
                        redirectLoaded=true;
                        tryShowInterstitial();

                    }

                    // update
                    @Override
                    public void onPositive (Bundle args) {
                        Log.d(TAG, "Redirect.Update");
                        // The gate is not re-checked here; it is evaluated again when the activity
                        // comes back and onResume calls tryShowInterstitial.
                        redirectLoaded=true;
                        try {
                            // String.valueOf turns a null url into the text "null" rather than
                            // throwing, and the ActivityNotFoundException catch covers a device
                            // with no app for the URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(model.url)));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "Redirect.Update.Error");
                        }
                    }
                };
                FragmentManager fr = getSupportFragmentManager();
                FragmentTransaction ft = fr.beginTransaction();
                // Made non-cancelable so that the only way out is a button, which always sets
                // redirectLoaded.
                dialog.setCancelable(false);
                dialog.show(ft, "Update");

            }

            @Override
            public void onGetRedirectDisable() {
                Log.d(TAG, "onGetRedirectDisable");
                redirectLoaded=true;
                tryShowInterstitial();
            }
        };
        try {
            redirectChecker.checkRedirect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConnectivityManager connec=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connected = false;

        // The device counts as connected when any reported network is in the CONNECTED state.
        if ( connec != null &&
                ( connec.getAllNetworkInfo() != null ) ) {

            for (int i = 0; i < connec.getAllNetworkInfo().length; i++) {
                if (connec.getAllNetworkInfo()[i].getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                    break;
                }
            }
        }



        // Check for updating DB
        if ( connected == true ) {

            // With no network, none of the requests below start, dataLoaded stays false, and only
            // the retry button is left.
            Context context = getApplicationContext();

            //******************************************
            //Obtener el Código de País
            //****************************************
            HttpRequestOK countryChecker=new HttpRequestOK(context);
            PreferencesManager stationStorage = new PreferencesManager();
            // Country lookup with a 5-second connect and 10-second read timeout;
            // CountryCodeCallback passes the response to the checker, whose listener stores it
            // through the local PreferencesManager.
            OkHttpClient countryClient = new OkHttpClient.Builder()
                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
            Request countryRequest = new Request.Builder()
                    .url("http://ip-api.com/json")
                    .method("GET", null)
                    .build();
            Log.d("HttpRequestOK.class", "runGetCountryCode.MS connect " + countryClient.connectTimeoutMillis() + "runGetCountryCode.Ms Read " + countryClient.readTimeoutMillis());
            countryClient.newCall(countryRequest).enqueue(new CountryCodeCallback(countryChecker));
            countryChecker.countryCodeListener = new CountryCodeListener(context, stationStorage);

            //******************************************
            //Obtener las emisoras de la BD
            //******************************************
            final DBController dbController = DBController.getInstance (SplashActivity.this);
            // Set listener
            dbController.listener = new DBListener () {
                @Override
                public void onDataLoaded () {
                    if (dbController.stationsLoaded && dbController.favoritesLoaded){
                        // Fin del proceso de cargado de todas las emisoras de la BD
                        Log.i(TAG,"Stations Loaded");


                        // Obtener lista de emisoras de la BD
                        stations = dbController.getStations();
                      favoriteStations = dbController.getFavoriteStations();
                        dataLoaded=true;

                        //Revisar los favoritos: registrar los que ya no existen y actualizar los modificados
                        // - Recupero la lista de favoritos
                        List<Station> loadedStationsOld=stations;
                        Context context = getApplicationContext();
                        final ArrayList<Station> favoritas = PreferencesManager.getFavorites(context);
                        if (favoritas != null) {
                            // - Compruebo si cada uno de los favoritos existen en BD -> si no, lo registro en el log
                            for (Station station : favoritas) {
                                // - Si no esiste el favorito en la BD  - > LOG de eliminación de favoritos
                                if (loadedStationsOld.contains(station)==false) {
                                    Log.i(TAG, "Se ha eliminado de favorito la emisora "+ station.id +" - "+station.name);

                                } else
                                {
                                    //Determino si ha variado cualquiera de los parametros de la emisora
                                    // Extraigo la emisora del listado actual
                                    Station stationActual = loadedStationsOld.get(loadedStationsOld.indexOf(station));
                                    String name = station.name;
                                    // Any difference in the listed fields counts as a change; for
                                    // example, when only the logo differs, the saved favorite is
                                    // replaced by the current database row.
                                    if(Utils.areEqual(station.getStreamUrl(), stationActual.getStreamUrl())==false ||
                                            Utils.areEqual(station.logo, stationActual.logo)==false ||
                                            Utils.areEqual(station.city, stationActual.city)==false ||
                                            Utils.areEqual(station.genre, stationActual.genre)==false ||
                                            Utils.areEqual(name, stationActual.name)==false ||
                                            station.position != stationActual.position ||
                                            Utils.areEqual(station.website, stationActual.website)==false ||
                                            Utils.areEqual(station.frequency, stationActual.frequency)==false ||
                                            Utils.areEqual(station.country, stationActual.country)==false){
                                        Log.i(TAG, "Se ha modificado la emisora"+name);
                                        //Borrar e insertar de nuevo la emisora
                                        PreferencesManager.removeFavorite(getApplicationContext(),station);
                                        PreferencesManager.addFavorite(getApplicationContext(),stationActual);
                                    }
                                }
                            }
                        }

                        // Data is ready, so the gate is checked again.
                        tryShowInterstitial();

                    }
                }
            };

            //******************************************
            //Comprobación de nueva actualización en el servidor
            //******************************************
            final Context dbContext = dbController.context;
            HttpRequestOK lastUpdateChecker=new HttpRequestOK(dbContext);

            // Fecha de la última actualización guardada en la BD
            Cursor cursor = dbController.getWritableDatabase().rawQuery("SELECT MAX(updated_at) FROM last_update", null);
            String lastUpdateText = null;
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    lastUpdateText = new String(cursor.getString(0).getBytes("UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                String message = e.getMessage();
                Log.w("DBController.class", "DBController.getLastUpdate.UnsupportedEncodingException" + message);
                Utils.logError(dbContext, "DBController.getLastUpdate.UnsupportedEncodingException", message);
            } finally {
                // Closed in finally, so the cursor is released even when reading it throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            Date lastUpdate = null;
            if (lastUpdateText != null) {
                try {
                    // A parse failure is logged and leaves lastUpdate null, the same as an empty
                    // table.
                    lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(lastUpdateText);
                } catch (ParseException e) {
                    String message = e.getMessage();
                    Log.w("DBController.class", "DBController.getLastUpdate.ParseException" + message);
                    Utils.logError(dbContext, "DBController.getLastUpdate.ParseException", message);
                }
            }

            // The handler receives the stored timestamp, or null, to compare against the server's
            // last update.
            lastUpdateChecker.lastUpdateHandler = new LastUpdateHandler(dbController, lastUpdate, lastUpdateChecker);
            Context requestContext = lastUpdateChecker.context;
            // The endpoint path is built from string resources: domain, API version, the country
            // segment, then last_update.
            String lastUpdateUrl = requestContext.getResources().getString(R.string.api_domain) + "/"
                    + requestContext.getResources().getString(R.string.api_version) + "/pais/"
                    + requestContext.getResources().getString(R.string.api_pais) + "/last_update";
            // These timeouts come to about 8.3 minutes to connect and about 16.7 minutes to read
            // (500000 ms and 1000000 ms).
            OkHttpClient lastUpdateClient = new OkHttpClient.Builder()
                    .connectTimeout(500000L, TimeUnit.MILLISECONDS)
                    .readTimeout(1000000L, TimeUnit.MILLISECONDS)
                    .build();
            Request lastUpdateRequest = HttpRequestOK.prepareRequest(new Request.Builder().url(lastUpdateUrl).build());
            Log.d("HttpRequestOK.class", "MS connect " + lastUpdateClient.connectTimeoutMillis() + " Ms Read " + lastUpdateClient.readTimeoutMillis());
            lastUpdateClient.newCall(lastUpdateRequest).enqueue(new LastUpdateCallback(lastUpdateChecker));
            // The stations and favorites handlers hang off the same checker that
            // LastUpdateCallback receives.
            lastUpdateChecker.stationsHandler = new StationsUpdateHandler(dbController);
            lastUpdateChecker.favoritesHandler = new FavoritesUpdateHandler(dbController);

            // check de cambios de estado de la emisora favorita
            String favoriteUrl = requestContext.getString(R.string.api_domain) + "/" + requestContext.getString(R.string.api_version) + "/pais/"
                    + requestContext.getString(R.string.api_pais) + "/favorita";
            OkHttpClient favoriteClient = new OkHttpClient.Builder()
                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .build();
            // The favorites request goes through the same checker, so FavoritesCallback reaches
            // the favoritesHandler set just above; it uses a 5-second connect and 10-second read
            // timeout.
            Request favoriteRequest = HttpRequestOK.prepareRequest(new Request.Builder().url(favoriteUrl).method("GET", null).build());
            Log.d("HttpRequestOK.class", "MS connect " + favoriteClient.connectTimeoutMillis() + " Ms Read " + favoriteClient.readTimeoutMillis());
            favoriteClient.newCall(favoriteRequest).enqueue(new FavoritesCallback(lastUpdateChecker));

        } else {
            // Without a network the progress bar is swapped for the retry button and its message.
            showRetryButton();
        }

    }

    @Override
    public final void onDestroy() {
        // Cancelling the timer stops a pending timeout from posting its runnable after the
        // activity is gone.
        super.onDestroy();
        Log.i(TAG, "onDestroy is called");
        updateLauncher = null;
        cancelTimer();
    }

    /*
     * resume & start methods : START
     */

    @Override
    public final void onPause() {
        // With showInterstitial false, every branch of tryShowInterstitial is skipped while the
        // activity is not in the foreground, and any pending timeout is dropped.
        super.onPause();
        Log.i(TAG, "onPause");
        showInterstitial = false;
        cancelTimer();
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "onPostResume called");
        // configFetched is set only when a fetch completes. Each onPostResume before then starts
        // another fetch, and only the first to complete is handled.
        if(configFetched){
            return;
        }
        // Because the listener is bound to this activity, the Tasks API removes it when the
        // activity stops; the configFetched check inside skips completions after the first one.
        this.remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if(configFetched){
                    return;
                }
                configFetched=true;
                if(task.isSuccessful()) {
                    Log.d(TAG, "Config params updated: " + task.getResult());
                    cmpEnabled = remoteConfig.getBoolean("cmp_enabled");

                    final Context context = getApplicationContext();
                    // -1 means no first screen has been chosen yet, so it is chosen and reported
                    // once; for example, a remote value of 2 is stored as 2 and logged with the
                    // name "screen_2".
                    if (PreferencesManager.getFirstScreen(context) == -1) {
                        firstScreen = remoteConfig.getLong("first_screen");

                        PreferencesManager.setFirstScreen(getApplicationContext(), firstScreen.intValue());
                        Bundle analyticsBundle = new Bundle();
                        analyticsBundle.putString("name", "screen_"+ firstScreen.intValue());
                        analytics.logEvent("first_screen", analyticsBundle);
                        Log.d(TAG, "Event recorded- first_screen: " + analyticsBundle.getString("name"));
                    }
                    Log.d(TAG, "Remote Config cmp_enabled value :"+ cmpEnabled);
                    Log.d(TAG, "Remote Config first Screen value :"+ firstScreen);
                    // A successful fetch uses the fetched cmp_enabled to pick the consent path.
                    if(cmpEnabled) {
                        Log.d(TAG, "CMP enabled mostrar consent if required");
                        requestConsentInfo();
                    } else {
                        Log.d(TAG, "CMP disabled mostrar GDPR OLD");
                        showGdprDialog();
                    }

                } else {
                    Context context = getApplicationContext();
                    if (PreferencesManager.getFirstScreen(context) == -1) {
                        // When the fetch fails and nothing is stored yet, screen 0 is stored so
                        // that the choice is still made only once.
                        firstScreen=Long.valueOf(0);
                        PreferencesManager.setFirstScreen(getApplicationContext(), firstScreen.intValue());
                    }
                    Log.d(TAG, "Config params NOT updated:" + cmpEnabled);
                    Log.d(TAG, "Config params NOT updated first Screen value :"+ firstScreen);
                    // After a failed fetch, cmpEnabled keeps its earlier value, so the first run
                    // takes the legacy dialog.
                    if(cmpEnabled) {
                        Log.d(TAG, "CMP enabled mostrar consent if required");
                        requestConsentInfo();
                    } else {
                        Log.d(TAG, "CMP disabled mostrar GDPR OLD");
                        showGdprDialog();
                    }

                }

            }
        });

    }

    @Override
    public final void onResume() {
        // Coming back from the update flow or the redirect browser, the gate is re-checked, and
        // the Play update state is re-read through UpdateResumeListener.
        super.onResume();
        Log.i(TAG, "onResume called");
        if(!startUpdateFlow){
            Log.i(TAG, "startupdateFlow:false-Interstitial can show");
            showInterstitial=true;
        }
        tryShowInterstitial();
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateResumeListener(this));
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.i(TAG, "onStop is called");
    }

    /*
     * resume & start methods : END
     */

    public final void tryShowInterstitial() {

        // Branches are tried in order: show a ready ad, go straight to main after an ad failure,
        // arm the timeout when an ad object exists, or arm the timeout and start ads; all of them
        // need data, redirect, GDPR and showInterstitial. For example, when everything is ready
        // but no ad exists, the last branch runs, and a later call after the ad loads takes the
        // first.
        Log.d(TAG, "showInterstitialIfPosible values: Adloaded-" + adLoaded
                + ";adFailedToLoad-" + adFailedToLoad
                + ";dataloaded-" + dataLoaded
                + ";gdprAccepted-" + gdprAccepted
                + ";startUpdateflow-" + startUpdateFlow
                + ";showInterstitial-" + showInterstitial
                +";redirectLoaded-" + redirectLoaded);

        if (adLoaded && interstitialAd != null && dataLoaded && gdprAccepted && showInterstitial && redirectLoaded) {
            // Showing the ad replaces the timeout, so a pending timer must not fire as well.
            cancelTimer();
            // Callers include database and network callbacks, so showing is posted to the UI
            // thread whichever thread calls this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show(SplashActivity.this);
                }

            });


        } else if (gdprAccepted && redirectLoaded && dataLoaded && adFailedToLoad & !mainStarted && showInterstitial) {
            // The ad failed, so there is nothing to wait for; the timer is cancelled before
            // leaving.
            cancelTimer();
            startMainActivity();

        } else if (gdprAccepted && redirectLoaded && dataLoaded && interstitialAd != null && showInterstitial) {
            // Interstitial available but not shown yet: start the timeout
            startTimer();

        } else if (gdprAccepted && redirectLoaded && dataLoaded && showInterstitial) {
            // No interstitial yet: start the timeout and load the ads
            startTimer();
            // A repeated call is harmless, because initMobileAds returns early after its first
            // run.
            initMobileAds();
        }
    }

    public final void showRetryButton() {
        // Swaps the progress bar for the retry button and status text.
        progressBar.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);

    }

    public final void startTimer() {
        Log.d(TAG, "startTimer() called");
        // Only one timeout is scheduled at a time; while one is pending, later calls do nothing.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Fires 10 seconds after scheduling on the Timer's own thread, so the runnable
                    // is posted to the UI thread.
                    runOnUiThread(new TimerRunnable(SplashActivity.this, 5));
                }
            }, 10000L);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again. The field is cleared so the next
     * startTimer creates a new one.
     */
    public final void cancelTimer() {
        Log.d(TAG, "cancelTimer() called");
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public final void startMainActivity() {
        Log.d(TAG, "startMainActivity() called");
        // this will happen only once, when this is called, we kill the activity
        mainStarted = true;
        final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);

        // Closes the shared controller's database once MainActivity has been launched, and only if
        // it is still open.
        final SQLiteDatabase db = DBController.getInstance (getApplicationContext()).getWritableDatabase();
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
        // Finishing removes the splash from the back stack.
        finish();
    }

    public final void requestUpdateInfo() {
        // Check Google Play for an available update
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateInfoListener(this));
    }

    public final void requestConsentInfo(){
        // Consent is requested without the under-age tag.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // The update is asynchronous; its result goes to the success or failure listener built
        // with this activity.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentUpdateSuccessListener(this),
                new ConsentUpdateFailureListener(this));

        // Initialize the Google Mobile Ads SDK.
        if (consentInformation.canRequestAds()) {
           Log.d(TAG, "Initialize the Google Mobile Ads SDK in parallel");
            initMobileAds();
        }

    }

    /**
     * The ads SDK is initialized whatever the answer. gdprAccepted stays false until GdprAnswer
     * reads true from the "PriveRia" preferences.
     */
    public final void showGdprDialog() {
        initMobileAds();
        final Context context = getApplicationContext();
        // Reads the saved answer, which defaults to false so that the dialog appears on first run.
        SharedPreferences sharedPrefs = context.getSharedPreferences("PriveRia", Context.MODE_PRIVATE); //read
        Boolean gdprAnswer = sharedPrefs.getBoolean("GdprAnswer", false);
        if (gdprAnswer==false) {
            final AlertDialog.Builder b = new AlertDialog.Builder(this);
            final View v = getLayoutInflater().inflate(R.layout.dialog_gdpr, null);

            final Resources res = getResources ();
            // The first paragraph gets the app name substituted into its resource string.
            final String body_1 = res.getString(R.string.gdpr_dialog_body_1, res.getString(R.string.app_name));
            TextView body_1_tv = v.findViewById(R.id.gdpr_dialog_txt_body_1);
            body_1_tv.setText(body_1);

            ////

            final String body_2_LINK = res.getString(R.string.gdpr_dialog_body_href);
            // The second paragraph is formatted with the link first, then the app name, and
            // rendered as HTML; LinkMovementMethod makes its anchor clickable.
            final String body_2 = String.format(res.getString(R.string.gdpr_dialog_body_2), body_2_LINK, res.getString(R.string.app_name));
            final TextView body_2_tv = v.findViewById(R.id.gdpr_dialog_txt_body_2);

            body_2_tv.setMovementMethod(LinkMovementMethod.getInstance());
            body_2_tv.setText(Html.fromHtml(body_2));

            ////

            final Button btn = v.findViewById(R.id.gdpr_dialog_btn);

            b.setView(v);
            final AlertDialog dialog = b.create();

            // Non-cancelable, so the dialog closes only through the accept button's listener.
            dialog.setCancelable(false);

            final View.OnClickListener gdprOnClickOK = new GdprAcceptClickListener(this, dialog);

            btn.setOnClickListener(gdprOnClickOK);
            // Showing a dialog on a finishing activity fails at the window manager, so it is
            // skipped then.
            if (!isFinishing()) {
                dialog.show();
            }
        }else {
            gdprAccepted = true;
            // With the answer already stored, a timeout is armed once data and redirect are ready
            // and no update flow is running.
            if (dataLoaded&&redirectLoaded&&(!startUpdateFlow)) {
                // Da tiempo a minimo que se cargue o no se cargue el interstitial
                startTimer();
            }


        }
    }

    public final void initMobileAds() {
        // if it has not been started before
        if (initStarted.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener () {

            @Override
            public void onInitializationComplete (InitializationStatus initializationStatus) {
                Log.d(TAG, "Mobile ADS inicialization completed");

                // Initialization may finish after the other steps are already done, so the timeout
                // is armed here too.
                if (redirectLoaded&&dataLoaded&&gdprAccepted&&(!startUpdateFlow)) {
                    // Da tiempo a minimo que se cargue o no se cargue el interstitial
                    startTimer();

                }
                // Cargado el interstitial
                Log.d(TAG, "Loading interstitial");

                AdRequest adRequestInterstitial = new AdRequest.Builder().build();
                // The load result goes to InterstitialLoadCallback, which also carries the content
                // callback for the shown ad.
                InterstitialAd.load(SplashActivity.this,getString(R.string.admobUnitIntersticial),
                        adRequestInterstitial,
                        new InterstitialLoadCallback(SplashActivity.this,
                                new InterstitialContentCallback(SplashActivity.this)));
                //Cargado del banner
                AdRequest adRequestBanner = new AdRequest.Builder().build();
                // The banner loads into the Application's shared adView, with BannerAdListener
                // given the Application.
                app.adView.setAdListener(new BannerAdListener(app));
                app.adView.loadAd(adRequestBanner);
                Log.i("App.class", "Loading banner");


            }
        });

    }
}
