/*
 * Keeps a MediaProjection alive inside a foreground service, built from the grant the user gave to
 * a screen-capture request. onStartCommand first posts the ongoing notification and only then
 * turns the "resultCode" and "resultIntent" extras into a projection. That happens on the first
 * successful start only, and later starts reuse the projection already held. onDestroy stops the
 * projection, and onBind returns null so the service cannot be bound.
 */
package net.elrenor.enterprisedevicekiosklockdown.screencast;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import net.elrenor.enterprisedevicekiosklockdown.R;

/**
 * Holds the screen capture the user allowed (extras "resultCode" and "resultIntent" of the
 * MediaProjection request) while the app runs. Sending the captured screen to the console is the
 * device part and stays a plain stand-in.
 */
public class ScreenCastService extends Service {
    private static final String logTag = "ScreenCastService";
    private static final String CHANNEL_ID = "SCREEN_CAST_CHANNEL";
    private MediaProjection mediaProjection;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Screen cast", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentTitle("Screen cast");
        notificationBuilder.setContentText("The administrator may view this screen");
        // The service enters the foreground before the projection is requested, because newer
        // Android versions refuse a media projection to a service that is not yet in the
        // foreground.
        startForeground(59706, notificationBuilder.build());

        // Only a start that finds no projection builds one; a later start with new extras keeps
        // the existing projection until onDestroy clears the field.
        if (mediaProjection == null) {
            int resultCode = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
            Intent resultIntent = intent.getParcelableExtra("resultIntent");
            MediaProjectionManager manager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // getMediaProjection gives null unless resultCode is RESULT_OK, so a missing extra
            // (default RESULT_CANCELED) leaves the field null and the next start tries again.
            mediaProjection = manager.getMediaProjection(resultCode, resultIntent);
            Log.i(logTag, "screen capture " + (mediaProjection != null ? "started" : "refused"));
        }
        // With START_NOT_STICKY the system does not restart the service after killing it, so
        // onStartCommand never receives a null intent from such a restart.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
