package com.telreria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app (README: mvn -B test -Dtest=StartApp): the API stand-in on a loopback port, the
 * app pointed at it, and the manifest's launcher activity run until it shows its next screen.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("API stand-in at " + server.baseUrl() + "; " + activity.getClass().getSimpleName()
                + " moved on to " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
    }
}
