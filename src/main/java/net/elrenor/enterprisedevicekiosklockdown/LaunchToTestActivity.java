/*
 * Builds a list of app entries from a fixed JSON array when the screen is created. onCreate
 * inflates the layout, stores the PackageManager and then calls loadAppDetails. loadAppDetails
 * parses appsJson and looks up each listed package's icon resource id. The list it builds stays
 * local to that method and is reported only through debug logging.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchToTestActivity extends androidx.appcompat.app.AppCompatActivity {
    private static List<KioskAppDetail> kioskApps = null;
    private static List<String> appNames = null;

    private PackageManager packageManager = null;
    private List<AppDetails> appDetails = null;
    private List<KioskAppDetail> kioskAppDetails = null;

    double offsetX = 0;
    double offsetY = 0;

    String logTag = "Launch To Test";
    String allowedAppsJson = "{\"AllowedApps\" :[{\"appLable\":\"AZ Screen Recorder\",\"appIcon\":\"0\",\"packageName\":\"com.hecorat.screenrecorder.free\"},{\"appLable\":\"Amazon Shopping\",\"appIcon\":\"0\",\"packageName\":\"in.amazon.mShop.android.shopping\"},{\"appLable\":\"Assist\",\"appIcon\":\"0\",\"packageName\":\"com.motorola.contextual.smartrules2\"},{\"appLable\":\"BookMyShow\",\"appIcon\":\"0\",\"packageName\":\"com.bt.bms\"},{\"appLable\":\"Calculator\",\"appIcon\":\"0\",\"packageName\":\"com.android.calculator2\"},{\"appLable\":\"Calendar\",\"appIcon\":\"0\",\"packageName\":\"com.google.android.calendar\"},{\"appLable\":\"Chrome\",\"appIcon\":\"0\",\"packageName\":\"com.android.chrome\"},{\"appLable\":\"Clean Master\",\"appIcon\":\"0\",\"packageName\":\"com.cleanmaster.mguard\"},{\"appLable\":\"Clock\",\"appIcon\":\"0\",\"packageName\":\"com.google.android.deskclock\"},{\"appLable\":\"Contacts\",\"appIcon\":\"0\",\"packageName\":\"com.android.contacts\"},{\"appLable\":\"Cricbuzz\",\"appIcon\":\"0\",\"packageName\":\"com.cricbuzz.android\"},{\"appLable\":\"Drive\",\"appIcon\":\"0\",\"packageName\":\"com.google.android.apps.docs\"},{\"appLable\":\"ES File Explorer\",\"appIcon\":\"0\",\"packageName\":\"com.estrongs.android.pop\"},{\"appLable\":\"Firebase Chat\",\"appIcon\":\"0\",\"packageName\":\"com.firebase.androidchat\"},{\"appLable\":\"Fit\",\"appIcon\":\"0\",\"packageName\":\"com.google.android.apps.fitness\"},{\"appLable\":\"SoftwareSuggest\",\"appIcon\":\"0\",\"packageName\":\"com.appitsimple.softwaresuggest\"}]}";
    /**
     * Top-level JSON array read by loadAppDetails; each object needs appLable and packageName
     * keys, and its appIcon value is never read because the icon comes from the installed package.
     */
    String appsJson = "[{\"appLable\":\"AZ Screen Recorder\",\"appIcon\":\"0\",\"packageName\":\"com.hecorat.screenrecorder.free\"},{\"appLable\":\"Amazon Shopping\",\"appIcon\":\"0\",\"packageName\":\"in.amazon.mShop.android.shopping\"},{\"appLable\":\"Assist\",\"appIcon\":\"0\",\"packageName\":\"com.motorola.contextual.smartrules2\"},{\"appLable\":\"BookMyShow\",\"appIcon\":\"0\",\"packageName\":\"com.bt.bms\"},{\"appLable\":\"Calculator\",\"appIcon\":\"0\",\"packageName\":\"com.android.calculator2\"},{\"appLable\":\"Calendar\",\"appIcon\":\"0\",\"packageName\":\"com.google.android.calendar\"},{\"appLable\":\"Chrome\",\"appIcon\":\"0\",\"packageName\":\"com.android.chrome\"},{\"appLable\":\"CleanMaster\",\"appIcon\":\"0\",\"packageName\":\"com.cleanmaster.mguard\"},{\"appLable\":\"Clock\",\"appIcon\":\"0\",\"packageName\":\"com.google.android.deskclock\"},{\"appLable\":\"Contacts\",\"appIcon\":\"0\",\"packageName\":\"com.android.contacts\"},{\"appLable\":\"Cricbuzz\",\"appIcon\":\"0\",\"packageName\":\"com.cricbuzz.android\"},{\"appLable\":\"Drive\",\"appIcon\":\"0\",\"packageName\":\"com.google.android.apps.docs\"},{\"appLable\":\"ES File Explorer\",\"appIcon\":\"0\",\"packageName\":\"com.estrongs.android.pop\"},{\"appLable\":\"Firebase Chat\",\"appIcon\":\"0\",\"packageName\":\"com.firebase.androidchat\"},{\"appLable\":\"Fit\",\"appIcon\":\"0\",\"packageName\":\"com.google.android.apps.fitness\"},{\"appLable\":\"SoftwareSuggest\",\"appIcon\":\"0\",\"packageName\":\"com.appitsimple.softwaresuggest\"}]";

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch_to_test);

        // Must be set before loadAppDetails runs, since every loop pass calls this manager and a
        // null field would fail on the first entry.
        packageManager = getPackageManager();

        loadAppDetails();
    }

    public void loadAppDetails() {
        try {
            // If appsJson is not a valid array, this throws JSONException straight into the first
            // catch before any entry is built.
            JSONArray jsonArray = new JSONArray(appsJson);
            ArrayList<AppDetails> apps = new ArrayList<>();

            // With the sixteen entries in appsJson, i runs from 0 to 15, and after pass i the list
            // holds i+1 items.
            for(int i=0; i<jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                AppDetails app = new AppDetails();
                // getString throws JSONException when a key is absent, which ends the whole loop
                // rather than skipping just that entry.
                app.setAppLable(jsonObject.getString("appLable"));

                app.setPackageName(jsonObject.getString("packageName"));
                // Flags 0 request no extra data; icon is the app's icon resource id, not a
                // drawable. A package that is not installed throws NameNotFoundException, so
                // entries after it are not processed.
                app.setAppIcon(packageManager.getApplicationInfo(jsonObject.getString("packageName"),0).icon);
                apps.add(app);

                // Each pass logs three lines carrying the index; for example, pass 4 logs
                // packageName : 4 = com.android.calculator2.
                Log.d("appLable : ", i + " = " + app.getAppLable());
                Log.d("appIcon : ", i + " = " + app.getAppIcon());
                Log.d("packageName : ", i + " = " + app.getPackageName());

                // Inside the loop, so the whole list is logged after each append and grows by one
                // entry every time.
                Log.d(logTag, "Array List string ["+apps.toString()+" ]");
            }
        } catch (JSONException e) {
            // Errors are only printed, and the method then returns normally.
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
