/*
 * Stand-in for the Firebase Cloud Messaging service base class (not Google's code). There is no
 * messaging host on this machine: a message is delivered the way the host would deliver it, by
 * calling onMessageReceived on the service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
