package androidx.appcompat.widget;

import com.priveria.fr.SplashActivity;

/**
 * The Runnable that SplashActivity's timer posts; index 5 hands the splash over to MainActivity.
 */
public class n1_2 implements Runnable {

    private final SplashActivity activity;
    private final int index;

    public n1_2(SplashActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 5) {
            activity.startMainActivity2();
        }
    }
}
