package com.telreria.android;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toast helpers for the home screen.
 */
public class MainAppData {

    /**
     * True when there is a network; otherwise toasts that there is none and gives false.
     */
    public static boolean networkToast(Activity activity) {
        if (AppConstants.getNetworkInfo(activity) != null) {
            return true;
        }
        showToast(activity, activity.getString(R.string.no_internet_connection));
        return false;
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
