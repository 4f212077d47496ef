package com.telreria.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Starts the API stand-in on a free loopback port for each test and points the app at it.
 */
public abstract class ServerTestBase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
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
        return Robolectric.buildActivity(launched, launcher).setup().get();
    }

    /** Runs the main looper, where Retrofit posts its callbacks, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
