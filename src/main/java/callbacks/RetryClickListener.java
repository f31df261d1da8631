/*
 * Retry button handler that replaces the current screen with a fresh instance of itself.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Restarts the activity with the intent that started it.
 */
public class RetryClickListener implements View.OnClickListener {

    private final Activity activity;
    private final Intent intent;

    public RetryClickListener(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        // Finishing first removes the old instance, and relaunching with the same intent gives the
        // new one the same action and extras.
        activity.finish();
        activity.startActivity(intent);
    }
}
