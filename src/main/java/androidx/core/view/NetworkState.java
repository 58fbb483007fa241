/*
 * Reports whether the device has a connected active network, asking the system connectivity
 * service through the shared application instance on every call.
 */
package androidx.core.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.ralrerio.app.SharedApplication;

/**
 * The app's own check that a network is connected.
 */
public class NetworkState {
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) SharedApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info means no active network, which counts as not connected.
        return info != null && info.isConnected();
    }
}
