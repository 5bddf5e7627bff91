package ixmetec.chronicbrowser.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection. The constructor keeps the system's
 * ConnectivityManager, so isOnline can be asked from anywhere afterwards; before that it answers
 * false.
 */
public class OnlineChecker {

    private static ConnectivityManager connectivityManager;

    public OnlineChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isOnline() {
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
