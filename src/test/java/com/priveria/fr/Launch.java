/*
 * Interactive driver that runs SplashActivity under Robolectric for a person at the console. Each
 * launch is polled every 100 ms for up to 30 seconds: the visible text is printed when it changes,
 * started activities are printed, and while a dialog or the start button is showing, a typed line
 * presses the first button with that text. It relaunches when the app restarts itself or on Enter,
 * and ends when standard input closes.
 */
package com.priveria.fr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: run by launch.sh, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        App app = (App) RuntimeEnvironment.getApplication();
        // Running with -Doffline=true marks the default network inactive.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(!Boolean.getBoolean("offline"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        while (intent != null) {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            Intent next = null;
            String shown = null;
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                // The last dialog in the shown list that is still open is described, i.e. the most
                // recently shown one.
                Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).reduce((a, b) -> b).orElse(null);
                boolean inDialog = dialog != null;
                View screen = (inDialog ? dialog.getWindow() : activity.getWindow()).getDecorView();
                String text = describe(screen);
                if (!text.equals(shown)) {
                    shown = text;
                    System.out.println("SCREEN" + (inDialog ? " (dialog): " : ": ") + text);
                }
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null) {
                    System.out.println("STARTED: " + started);
                    // filterEquals compares action, data, type, class and categories, not extras;
                    // only a relaunch of the same splash intent, as a retry does, is kept as next.
                    next = started.filterEquals(intent) ? started : null;
                }
                if (activity.isFinishing()) {
                    break;
                }
                if (inDialog || activity.startButton.getVisibility() == View.VISIBLE) {
                    System.out.println("Type a button's text to press it:");
                    String line = input.readLine();
                    if (line == null) {
                        return;
                    }
                    ArrayList<View> buttons = new ArrayList<>();
                    screen.findViewsWithText(buttons, line, View.FIND_VIEWS_WITH_TEXT);
                    buttons.stream().filter(view -> view instanceof Button).findFirst().ifPresent(View::performClick);
                    // Pressing a button restarts the 30-second window, so time spent typing does
                    // not end the launch.
                    end = System.currentTimeMillis() + 30000;
                }
                // Idling the main looper runs posted work, such as the answers
                // HttpRequestOK.Answer posts to it.
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (next == null) {
                System.out.println("Enter launches the app again:");
                // A closed input ends the program; Enter relaunches with the intent the last
                // activity was started with.
                next = input.readLine() == null ? null : activity.getIntent();
            }
            intent = next;
        }
    }

    /**
     * Flattens the visible view tree depth-first into text: a TextView, buttons included, as its
     * text in brackets, a ProgressBar as [progress], and a hidden view with everything under it as
     * nothing.
     */
    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder text = new StringBuilder(view instanceof ProgressBar ? "[progress] " : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
