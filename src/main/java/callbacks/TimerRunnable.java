/*
 * Timer step for the splash; it holds the step index it was created with.
 */
package callbacks;

import com.priveria.fr.SplashActivity;

/**
 * The Runnable that SplashActivity's timer posts; index 5 hands the splash over to MainActivity.
 */
public class TimerRunnable implements Runnable {

    private final SplashActivity activity;
    private final int index;

    public TimerRunnable(SplashActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        // Only step 5 acts; every other index runs nothing, so posting it has no effect.
        if (index == 5) {
            activity.startMainActivity();
        }
    }
}
