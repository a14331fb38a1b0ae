/*
 * Runs as a started, unbound service that hands the kiosk controller this service and the
 * application object once when it is created, then calls start on that controller for each start
 * command; START_STICKY asks the system to recreate the service after it is killed.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AppMasterService extends Service {


    KioskController kioskController;


    @Override
    public void onCreate() {
        super.onCreate();

        kioskController = KioskController.getInstance();
        kioskController.initialize(this, getApplication());

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("PrivacyServices", "onDestroy");
        super.onDestroy();
    }


    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Each startService call reaches start again, while initialize ran only once in onCreate
        // for this instance.
        kioskController.start();
        return START_STICKY;
    }

}
