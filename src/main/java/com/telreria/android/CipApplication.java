/*
 * Application subclass that starts ACRA crash reporting in onCreate and holds one NetworkManager,
 * built on first request, that activities fetch through getNetworkManager.
 */
package com.telreria.android;

import android.app.Application;
import android.util.Log;

import com.telreria.android.network.NetworkManager;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formUri = "https://collector.tracepot.com/TRACEPOT_APP_ID",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text
)
public class CipApplication extends Application {

    public NetworkManager networkManager;

    @Override
    public void onCreate() {

        super.onCreate();
        Log.d("DEBUG", "" + false);
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }

    public NetworkManager getNetworkManager() {
        // Built on the first call and reused after that, so all callers share one instance.
        if (networkManager == null) networkManager = new NetworkManager();
        return networkManager;
    }

}
