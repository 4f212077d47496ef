/*
 * Android Service with a CipAPI field that looks up the CipApplication in its constructor; it
 * refuses binding by throwing from onBind.
 */
package com.telreria.android.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telreria.android.CipApplication;

public class NetworkManagerService extends Service {

    CipAPI cipAPI;

    public NetworkManagerService() {
        CipApplication app = (CipApplication) getApplication();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // binding is not supported
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
