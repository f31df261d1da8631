/*
 * Click handler for the GDPR dialog's accept button; it owns no state and works only through the
 * activity's flags and the preferences file.
 */
package callbacks;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.priveria.fr.SplashActivity;

import storage.PreferencesManager;

/**
 * Stores the GDPR answer where showGdprDialog reads it, closes the dialog and lets startup go on.
 */
public class GdprAcceptClickListener implements View.OnClickListener {

    private final SplashActivity activity;
    private final AlertDialog dialog;

    public GdprAcceptClickListener(SplashActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // apply writes to disk in the background, so the answer may not be on disk yet when
        // startup continues; the flag below carries it for this run.
        activity.getSharedPreferences(PreferencesManager.FILE, Context.MODE_PRIVATE).edit().putBoolean("GdprAnswer", true).apply();
        dialog.dismiss();
        activity.gdprAccepted = true;
        activity.tryShowInterstitial();
    }
}
