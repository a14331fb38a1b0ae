/*
 * Sets up process-wide services at app start and holds state shared across components.
 * attachBaseContext installs MultiDex before anything else runs. onCreate then turns off
 * Crashlytics collection, creates the static analytics tracker, gives Firebase the application
 * context and registers two runtime receivers. One receiver handles package installs and removals;
 * the other stores apps pushed as JSON in the enterprise store database and tells the store screen
 * to refresh. The two lists are created once per process and handed out by reference.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.firebase.client.Firebase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.receiver.OpenAppReceiver;
import net.elrenor.enterprisestore.ActivityEnterpriseHome;
import net.elrenor.enterprisestore.entities.EnterpriseStoreAppEntities;

/**
 * Base android component to maintain global application state
 */
public class GoKioskApp extends MultiDexApplication {
    /**
     * The getters return these lists themselves, so whatever one caller adds or removes is seen by
     * every other caller in the process.
     */
    private final ArrayList<HashMap<String, Object>> recordList = new ArrayList<>();
    private ArrayList<String> stringList = new ArrayList<>();

    // G Analytics
    private static GoogleAnalytics googleAnalytics;
    private static Tracker tracker;

    /**
     * Null until onCreate has run, since the tracker is only created there.
     */
    public static Tracker getTracker() {
        return tracker;
    }

    public ArrayList<String> getStringList() {
        return stringList;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs in attachBaseContext so secondary dex files are loaded before onCreate or any other
        // class needs them.
        MultiDex.install(this);
    }


    public ArrayList<HashMap<String, Object>> getRecordList() {
        return recordList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);

        googleAnalytics = GoogleAnalytics.getInstance(this);
        Firebase.setAndroidContext(this.getApplicationContext());
        tracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // Package installs and removals reach only a receiver registered at run time (Android 8+)
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(new OpenAppReceiver(), packageFilter);

        // Apps pushed from the console (install_new_app) go into the enterprise store
        ContextCompat.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The job id arrives as a string and is parsed here; a missing or non-numeric
                // job_id makes parseInt throw inside onReceive.
                EnterpriseStoreAppEntities app = new Gson().fromJson(intent.getStringExtra("app_json"), EnterpriseStoreAppEntities.class);
                app.setJobId(Integer.parseInt(intent.getStringExtra("job_id")));
                KioskDatabase dbHelper = new KioskDatabase(context);
                dbHelper.openDatabase();
                dbHelper.insertEnterpriseApp(app);
                // Sent only after the row is inserted, so a listener that reloads from the
                // database sees the new app.
                context.sendBroadcast(new Intent(ActivityEnterpriseHome.ACTION_UPDATE_ENTERPRISE_LIST));
            }
        }, new IntentFilter("visible_view"), ContextCompat.RECEIVER_NOT_EXPORTED);


    }

}
