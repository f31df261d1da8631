/*
 * Handles the result of the Play in-app update check at startup, choosing between launching the
 * update and continuing.
 */
package callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.priveria.fr.SplashActivity;

/**
 * Starts the immediate update flow when an update is available and allowed; otherwise ends the
 * update flow and lets startup go on.
 */
public class UpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {

    private final SplashActivity activity;

    public UpdateInfoListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // Both checks must hold: an update that exists but is not allowed as immediate, or one
        // already in progress, takes the else branch.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // The flow's result comes back through activity.updateLauncher; startUpdateFlow is
            // left as it is on this path.
            activity.appUpdateManager.startUpdateFlowForResult(info, activity.updateLauncher,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
        } else {
            activity.startUpdateFlow = false;
            activity.tryShowInterstitial();
        }
    }
}
