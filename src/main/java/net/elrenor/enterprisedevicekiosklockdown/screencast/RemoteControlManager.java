package net.elrenor.enterprisedevicekiosklockdown.screencast;

import android.app.Activity;
import android.util.Log;

/**
 * Remote-control session of the console, bound to the activity that started it. The device part
 * (injecting the console's input) is a plain stand-in: it only logs that listening started.
 */
public class RemoteControlManager {
    private static final String logTag = "RemoteControlManager";
    private static RemoteControlManager instance;
    private Activity activity;

    public static synchronized RemoteControlManager getInstance() {
        if (instance == null) {
            instance = new RemoteControlManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void startRemoteListening() {
        Log.i(logTag, "remote listening started for " + activity.getClass().getSimpleName());
    }
}
