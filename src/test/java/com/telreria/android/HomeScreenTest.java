/*
 * Runs HomeScreenActivity under Robolectric against the test ApiServer and checks its clocked-out,
 * clocked-in and on-break layouts, its timers, its five-minute reload and the retry after a failed
 * load. Each test signs in one of the fixed accounts through helpers inherited from
 * ServerTestBase. It then changes the shift through the screen's buttons or by calling the server
 * directly, and moves the main looper's clock forward to reach timed events without real waiting.
 * Server replies arrive asynchronously, so checks that depend on them go through waitFor.
 */
package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreria.android.models.ShiftDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ServerTestBase {

    /** Plays a view's slide to its end, as drawing frames would. */
    private static void finishAnimation(View view) {
        // Throws if the view has no animation, so call it only after the screen has started the
        // slide.
        Animation animation = view.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call fixes the start time when the animation has none. The second lands one
        // millisecond past the end (start 0 with duration 300 gives 301), so the animation ends
        // and fires its end callback, whose posted work the idle below runs.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.getDuration() + 1, new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadFromTheLauncherShowsTheClockedOutLayoutAndReloadsEveryFiveMinutes() throws Exception {
        // The splash leads to the sign-up screen, whose log-in button opens the company screen.
        Activity signUp = follow(launch());
        signUp.findViewById(R.id.logInBtn).performClick();
        assertEquals(MainLoginScreen.class.getName(), nextStarted(signUp).getComponent().getClassName());
        EmployeesList list = (EmployeesList) lookUp("acme");
        shadowOf(list.employeesListView).performItemClick(0);
        EmployeeLogin login = (EmployeeLogin) follow(list);
        login.passwordEditText.setText("dana123");
        shadowOf(login).clickMenuItem(R.id.action_employee_login);
        HomeScreenActivity home = (HomeScreenActivity) follow(login);
        // The home screen loads asynchronously, so the status is polled until the clocked-out
        // state shows.
        waitFor(() -> text(home, R.id.statusText).equals("Out"));

        assertEquals(View.VISIBLE, visibility(home, R.id.clockInBtn));
        assertEquals("Dana.", text(home, R.id.employeeName));
        // The fixture's last shift lasts 7.45, shown as hours "7" and minutes "45", on Monday the
        // 14th.
        assertEquals("7", text(home, R.id.lastShiftHours));
        assertEquals("45", text(home, R.id.lastShiftMinutes));
        assertEquals("14 Monday", text(home, R.id.lastShiftDay));
        assertEquals(View.INVISIBLE, visibility(home, R.id.timeInLayout));

        // Clocks in through the server alone, so the screen learns of it only on its next reload.
        call("clockIn/" + new LoginPreferences(home).getUserHash() + "/0/0");
        // Four minutes in, no reload has run yet; one more minute reaches the reload, which then
        // shows In.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals("Out", text(home, R.id.statusText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> text(home, R.id.statusText).equals("In"));
    }

    @Test
    public void clockInShowsTheClockedInLayoutWithTheServersTimeAndARunningTimer() throws Exception {
        HomeScreenActivity home = home("acme", "1001", "dana123");
        press(home, R.id.clockInBtn, "In");
        String clockIn = serverShift(home).getClockInDateTime();
        // Turns the server's 24-hour time into the screen's 12-hour form, so a clock-in at
        // 14:05:00 reads 2:05 PM.
        String twelveHour = new SimpleDateFormat("h:mm aa", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(clockIn));
        assertEquals(twelveHour, text(home, R.id.timeInText));
        assertEquals(View.INVISIBLE, visibility(home, R.id.clockInBtn));
        assertEquals(View.VISIBLE, visibility(home, R.id.clockOutBtn));
        assertEquals(View.VISIBLE, visibility(home, R.id.lunchBtn));
        assertEquals(View.VISIBLE, visibility(home, R.id.noteLayout));
        assertEquals(View.VISIBLE, visibility(home, R.id.milesLayout));
        // The timer starts at zero and advances with the looper's clock, so one second later it
        // reads 00:01.
        assertEquals("00:00", text(home, R.id.chronometer1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", text(home, R.id.chronometer1));

        // After a full reload period the reload is posted again, and the animator still holds two
        // animations and one listener, so reloading added no duplicates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> home.refreshHandler.hasCallbacks(home.refreshRunnable));
        assertEquals(2, home.clockInAnimatorSet.getChildAnimations().size());
        assertEquals(1, home.clockInAnimatorSet.getListeners().size());
    }

    @Test
    public void clockInRefusedByTheServerToastsItsMessage() throws Exception {
        HomeScreenActivity home = home("acme", "1001", "dana123");
        // Clocking in on the server first turns the button's own clock-in into a refusal, which
        // leaves the status at Out.
        call("clockIn/" + new LoginPreferences(home).getUserHash() + "/0/0");
        home.findViewById(R.id.clockInBtn).performClick();
        waitFor(() -> "You are already clocked in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Out", text(home, R.id.statusText));
    }

    @Test
    public void clockOutReturnsToTheClockedOutLayoutWithTheShiftJustClosed() throws Exception {
        HomeScreenActivity home = home("acme", "1001", "dana123");
        // Keeps the live LayoutParams object, so reading topMargin at the end sees what the
        // clock-out slide left.
        RelativeLayout.LayoutParams buttons = (RelativeLayout.LayoutParams) home.findViewById(R.id.buttonsLayout).getLayoutParams();
        int clockedOutTop = buttons.topMargin;
        press(home, R.id.clockInBtn, "In");
        press(home, R.id.clockOutBtn, "Out");
        ShiftDetails closed = serverShift(home);
        assertTrue(closed.getClockOutDateTime() != null);
        assertEquals(closed.getDuration(), text(home, R.id.lastShiftHours) + "." + text(home, R.id.lastShiftMinutes));
        // Characters 8 and 9 of "yyyy-MM-dd HH:mm:ss" are the day, which must begin the day label,
        // for example "14" in "14 Monday".
        assertEquals(closed.getClockInDateTime().substring(8, 10), text(home, R.id.lastShiftDay).substring(0, 2));
        assertEquals(View.VISIBLE, visibility(home, R.id.lastShiftLayout));
        assertEquals(View.INVISIBLE, visibility(home, R.id.timeInLayout));
        // Only once the slide has played to its end is the clock-in button visible and clickable
        // and the buttons back at their clocked-out margin.
        finishAnimation(home.findViewById(R.id.buttonsLayout));
        assertEquals(View.VISIBLE, visibility(home, R.id.clockInBtn));
        assertTrue(home.findViewById(R.id.clockInBtn).isClickable());
        assertEquals(clockedOutTop, buttons.topMargin);
    }

    @Test
    public void startBreakShowsTheOnBreakLayoutAlsoWhenTheScreenOpensOnABreak() throws Exception {
        HomeScreenActivity home = home("acme", "1001", "dana123");
        press(home, R.id.clockInBtn, "In");
        press(home, R.id.lunchBtn, "Lunch");
        // Checks both the screen that started the break and a freshly started one that must build
        // the on-break layout from its first load.
        for (HomeScreenActivity screen : new HomeScreenActivity[] {home, start(HomeScreenActivity.class, null)}) {
            waitFor(() -> text(screen, R.id.statusText).equals("Lunch"));
            assertEquals(View.VISIBLE, visibility(screen, R.id.endLunchBtn));
            assertEquals(View.INVISIBLE, visibility(screen, R.id.lunchBtn));
            assertEquals(View.INVISIBLE, visibility(screen, R.id.clockOutBtn));
            assertEquals(View.VISIBLE, visibility(screen, R.id.rightChronometer));
            // While on break the shift timer is grey and reads "0:0" in either screen.
            assertEquals(Color.GRAY, ((TextView) screen.findViewById(R.id.chronometer1)).getCurrentTextColor());
            assertEquals("0:0", text(screen, R.id.chronometer1));
        }
        // The break timer starts from the server's break time, which may already be a second.
        int breakSeconds = Integer.parseInt(text(home, R.id.rightChronometer).substring(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.format("00:%02d", breakSeconds + 1), text(home, R.id.rightChronometer));
    }

    @Test
    public void endBreakReturnsToTheClockedInLayout() throws Exception {
        HomeScreenActivity home = home("acme", "1001", "dana123");
        press(home, R.id.clockInBtn, "In");
        press(home, R.id.lunchBtn, "Lunch");
        press(home, R.id.endLunchBtn, "In");
        assertEquals(View.INVISIBLE, visibility(home, R.id.endLunchBtn));
        assertEquals(View.INVISIBLE, visibility(home, R.id.rightChronometer));
        assertEquals(View.VISIBLE, visibility(home, R.id.lunchBtn));
        assertEquals(View.VISIBLE, visibility(home, R.id.clockOutBtn));
        assertEquals(Color.BLACK, ((TextView) home.findViewById(R.id.chronometer1)).getCurrentTextColor());
        // The start and end just made are stored by the server as one break.
        assertEquals(1, serverShift(home).getBreaks().size());
    }

    @Test
    public void noteAndMilesAreasFollowThePermissionsAndTheUnit() throws Exception {
        // user, password, note area, lower note area, miles area, miles label
        Object[][] cases = {
            {"1002", "anne123", View.GONE, View.VISIBLE, View.GONE, "Miles"},
            {"1003", "omar123", View.GONE, View.GONE, View.VISIBLE, "Kilometers"},
        };
        // Each case signs in an employee with different permissions and unit. In the first case a
        // note without miles moves to the lower note area, and in both the label follows the unit.
        for (Object[] each : cases) {
            HomeScreenActivity home = home("acme", (String) each[0], (String) each[1]);
            press(home, R.id.clockInBtn, "In");
            assertEquals(each[2], visibility(home, R.id.noteLayout));
            assertEquals(each[3], visibility(home, R.id.downNoteLayout));
            assertEquals(each[4], visibility(home, R.id.milesLayout));
            assertEquals(each[5], text(home, R.id.milesLbl));
        }
        // An e-mail-login employee with neither permission gets no note area and no miles area.
        HomeScreenActivity neither = home("northwind", "sam@northwind.example", "sam-pass");
        press(neither, R.id.clockInBtn, "In");
        assertEquals(View.GONE, visibility(neither, R.id.noteLayout));
        assertEquals(View.GONE, visibility(neither, R.id.downNoteLayout));
        assertEquals(View.GONE, visibility(neither, R.id.milesLayout));
    }

    @Test
    public void aClosedHomeScreenStopsReloading() throws Exception {
        // Signs in once so the stored session lets screens built without an intent load.
        home("acme", "1001", "dana123");
        ActivityController<HomeScreenActivity> loaded = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity closed = loaded.get();
        // Waits until the first load has finished and posted the next reload; destroying the
        // screen then removes it.
        waitFor(() -> closed.refreshHandler.hasCallbacks(closed.refreshRunnable));
        loaded.pause().stop().destroy();
        assertFalse(closed.refreshHandler.hasCallbacks(closed.refreshRunnable));

        // A load still running as the screen closes posts its refresh, which then loads nothing.
        ActivityController<HomeScreenActivity> loading = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity closing = loading.get();
        // Destroyed at once, while its first load is still running.
        loading.pause().stop().destroy();
        waitFor(() -> closing.refreshHandler.hasCallbacks(closing.refreshRunnable));
        // Lets the late reload run, then gives real time in small steps so that any request it
        // started could answer: 50 steps of 20 ms is about one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
        assertFalse(closing.refreshHandler.hasCallbacks(closing.refreshRunnable));
    }

    @Test
    public void aFailedLoadToastsOnceAndRetriesAfterTenSeconds() throws Exception {
        home("acme", "1001", "dana123");
        // The port is kept so a new server can answer at the base URL the app already uses.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        // Clears the toasts from signing in so that only this screen's toasts are counted.
        ShadowToast.reset();
        HomeScreenActivity home = start(HomeScreenActivity.class, null);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // Ten seconds on, the retry has run and failed too, yet the toast count stays at one and
        // the progress cover is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> ShadowToast.shownToastCount() == 1 && home.findViewById(R.id.progressBarBackgroundLayout).getVisibility() == View.INVISIBLE);
        assertNull(home.userData);

        server = new ApiServer(port);
        server.start();
        // With the server back, the next ten-second retry loads and shows the clocked-out state
        // without another toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> text(home, R.id.statusText).equals("Out"));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
