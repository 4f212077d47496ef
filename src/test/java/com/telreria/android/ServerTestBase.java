package com.telreria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telreria.android.models.ShiftDetails;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the API stand-in on a free loopback port for each test and points the app at it.
 */
public abstract class ServerTestBase {
    static final Duration FRAME = Duration.ofMillis(20);
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Frames only as the clock is advanced: by default Robolectric keeps advancing it while an
        // animation runs, and the home screen's colon blink never ends.
        ShadowChoreographer.setPaused(true);
        server = new ApiServer(0);
        server.start();
        AppConstants.apiBaseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the activity that the manifest's launcher intent names, as the host does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return start(launched, launcher);
    }

    /**
     * Creates and shows the activity, then lets a frame pass so that its menu is made. Robolectric
     * reports the window to its views as gone, so they are told it shows, as on a device;
     * otherwise no Chronometer runs.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        return activity;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent waitForNext(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    /** Starts the activity that the given one starts next, as the host would. */
    static Activity follow(Activity from) throws Exception {
        Intent next = waitForNext(from);
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Types the company on the company screen, presses Next and opens the screen it leads to. */
    static Activity lookUp(String company) throws Exception {
        MainLoginScreen screen = start(MainLoginScreen.class, null);
        screen.companyNameEditText.setText(company);
        shadowOf(screen).clickMenuItem(R.id.action_next);
        return follow(screen);
    }

    /** Opens the e-mail login screen for the company with the user and password typed in. */
    static LoginWithEmail emailLogin(String company, String user, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWithEmail.class);
        intent.putExtra(AppConstants.companyNameKey, company);
        LoginWithEmail login = start(LoginWithEmail.class, intent);
        login.emailEditText.setText(user);
        login.passwordEditText.setText(password);
        return login;
    }

    /** Logs in on the e-mail login screen, which takes numbers too, and opens the home screen. */
    static HomeScreenActivity home(String company, String user, String password) throws Exception {
        LoginWithEmail login = emailLogin(company, user, password);
        waitFor(() -> login.loginMenuItem != null);
        shadowOf(login).clickMenuItem(R.id.action_login_with_email);
        HomeScreenActivity home = (HomeScreenActivity) follow(login);
        waitFor(() -> home.findViewById(R.id.statusText).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Presses a home-screen button and waits for the status that the server's answer shows. */
    static void press(HomeScreenActivity home, int button, String status) throws Exception {
        home.findViewById(button).performClick();
        waitFor(() -> text(home, R.id.statusText).equals(status));
    }

    /** The shift that the API stand-in holds for the logged-in user. */
    ShiftDetails serverShift(Activity activity) throws Exception {
        return new Gson().fromJson(call("getShiftDetails/" + new LoginPreferences(activity).getUserHash()), ShiftDetails.class);
    }

    /** Asks the API stand-in directly, as another device of the same user would. */
    String call(String path) throws IOException {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits until the view shows the picture that the API stand-in serves for the avatar key. */
    void waitForServedPicture(ImageView view, String avatarKey) throws Exception {
        Bitmap served;
        try (InputStream in = new URL(server.baseUrl() + "getAvatar/" + avatarKey).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(served));
    }

    /** Waits until the view shows a picture, then checks that it is the placeholder. */
    static void waitForPlaceholder(ImageView view) throws InterruptedException {
        waitFor(() -> view.getDrawable() != null);
        assertEquals(R.drawable.unknown, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Runs the main looper, where Retrofit posts its callbacks, a frame at a time until the
     * condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            Thread.sleep(5);
        }
    }
}
