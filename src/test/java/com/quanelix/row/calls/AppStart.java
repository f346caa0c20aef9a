/*
 * Runs the app's start path under Robolectric and prints what the first real screen shows. The
 * launcher is set up and its service is created when one was requested. The main looper is then
 * advanced until the launcher starts another activity. That activity is built from the recorded
 * intent, and its visible text is printed depth-first.
 */
package com.quanelix.row.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanelix.row.calls.ui.launcher.LauncherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (mvn -B test -Pstart): with the API stand-in running and the app pointed at
 * it, Robolectric does the host's part: it launches LauncherActivity, creates the service the
 * launcher starts, opens the screen the launcher hands over to and prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Robolectric only records startService; creating the service here is what runs it.
        if (shadowOf(application).getNextStartedService() != null) {
            app.startCore();
        }
        Intent next = null;
        // Allows up to 100 rounds of 50 ms, five seconds of looper time, for the hand-over. If
        // none comes, next stays null and the build below fails.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(application).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views and everything under them are left out.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are skipped so only readable text is listed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
