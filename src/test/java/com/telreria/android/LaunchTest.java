/*
 * Checks where the launcher splash leads. Nothing starts before its one-second delay; then it
 * finishes and opens the home screen only when the stored session has both the login flag and a
 * user hash, and the sign-up screen otherwise.
 */
package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTestBase {

    /**
     * Launches anew on each call, so one test can try several session states.
     */
    private String screenAfterSplash() throws Exception {
        Activity splash = launch();
        assertEquals(CipSplashActivity.class, splash.getClass());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherShowsSignUpAfterItsDelayWhenNobodyIsLoggedIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CipApplication);
        // Crashes are reported with a toast that shows crash_toast_text.
        assertEquals(ReportingInteractionMode.TOAST, ACRA.getConfig().mode());
        assertEquals(R.string.crash_toast_text, ACRA.getConfig().resToastText());
        assertEquals(SignUpActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void launcherShowsTheHomeScreenWhenLoggedInWithAHash() throws Exception {
        LoginPreferences session = new LoginPreferences(RuntimeEnvironment.getApplication());
        session.setLoginStatus(true);
        // The login flag alone is not enough; adding a hash is what sends the launcher to the home
        // screen.
        assertEquals(SignUpActivity.class.getName(), screenAfterSplash());
        session.setUserHash("some-hash");
        assertEquals(HomeScreenActivity.class.getName(), screenAfterSplash());
    }
}
