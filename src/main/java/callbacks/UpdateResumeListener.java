/*
 * Picks up an immediate update that was started earlier and is still running, using the same
 * launcher and options as UpdateInfoListener so its result lands in the same place.
 */
package callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.priveria.fr.SplashActivity;

/**
 * Resumes an immediate update that is already in progress.
 */
public class UpdateResumeListener implements OnSuccessListener<AppUpdateInfo> {

    private final SplashActivity activity;

    public UpdateResumeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // Any other state is ignored here: no flag changes and tryShowInterstitial is not called.
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            activity.appUpdateManager.startUpdateFlowForResult(info, activity.updateLauncher,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
        }
    }
}
