/*
 * On each network change broadcast, asks KioskUtil whether the device is connected and passes the
 * answer to the static listener.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Receives network changes and tells the registered listener whether the device is connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener serves every instance; it has to be set before any broadcast other
     * than the initial one arrives.
     */
    public static ConnectivityListener connectivityListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast replayed at registration only repeats the current state, so it is
        // skipped.
        if (!isInitialStickyBroadcast()) {
            connectivityListener.onConnectivityChanged(KioskUtil.isNetworkConnected(context));
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
