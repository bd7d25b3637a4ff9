/*
 * Checks connectivity on each broadcast it receives and sends ACTION_NO_INET when there is no
 * active network or it is neither connected nor connecting; nothing is sent while online.
 */
package ua.taltelin.boys.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState extends BroadcastReceiver {

    public static final String ACTION_NO_INET = "ua.example.boys.NO_INET";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if(connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A missing ConnectivityManager leaves networkInfo null, which counts as offline.
        if(networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            context.sendBroadcast(new Intent(ACTION_NO_INET));
        }
    }
}
