/*
 * Lists the websites stored in the kiosk database and lets the user add more through
 * AddWebsiteActivity. Most state is static (database, activity, list view, list, adapter,
 * addEnabled) so that the static LoadWebsitesTask can reach it. The task shows a progress dialog,
 * reads every row through loadWebsites and builds the adapter in the background, then switches
 * between the list and the empty image before binding the adapter. The add button starts
 * AddWebsiteActivity with request code 2, and a return with that code reloads the list. Without
 * upgrade_status "1", a second website is refused and an upgrade dialog is shown instead.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.adapter.WebsiteListAdapter;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class ManageWebsitesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static String logTag = ManageWebsitesActivity.class
            .getSimpleName();
    protected static KioskDatabase database;
    static Activity activity;
    /**
     * Stops a second launch of the add screen. It is cleared when the add screen starts and set
     * again by onResume, and by the load task when it finishes or is cancelled.
     */
    static boolean addEnabled = true;
    private static ListView listView;
    private static List<WebsiteNames> websiteList = null;
    private static WebsiteListAdapter adapter = null;
    public static ImageView noWebsitesImage;
    androidx.appcompat.app.ActionBar actionBar;
    ThemeHelper themeHelper;
    int websiteCount = 0;

    /**
     * Reads every row from database.getWebsiteNames() into WebsiteNames objects, in cursor order.
     * An empty table yields an empty list, never null.
     */
    public static List<WebsiteNames> loadWebsites() {
        List<WebsiteNames> websiteList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.getWebsiteNames();
            Log.i("limit of cursor", cursor.getCount() + "--cursor");
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));


                String websitename = cursor.getString(cursor
                        .getColumnIndex("websitelink"));


                String websitedisplay = cursor.getString(cursor
                        .getColumnIndex("websitename"));

                // subdomain and startup are read as text and parsed to int, so each column must
                // hold a decimal number.
                int websitesub = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("subdomain")));

                int startup = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("startup")));

                Log.i(logTag, websitename + ", " + websitedisplay + ", "
                        + cursor.getString(cursor.getColumnIndex("subdomain")) + "Values");
                //adds data to object
                WebsiteNames websites = new WebsiteNames();
                websites.setId(id);
                websites.setWebsiteName(websitename);

                websites.setWebsiteDisplay(websitedisplay);
                websites.setSubdomain(websitesub);
                websites.setStartup(startup);
                //adds set object to list
                websiteList.add(websites);
                cursor.moveToNext();
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return websiteList;
    }


    /**
     * Each call starts a fresh task, which shows its own progress dialog on the static activity.
     */
    public static void loadWebsitesAsync() {
        new LoadWebsitesTask().execute();
    }

    private void refreshWebsites() {
        loadWebsitesAsync();
    }

    private void showUpgradeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upgrade Now!!");
        builder.setMessage(message);
        builder.setPositiveButton("Upgrade Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(ManageWebsitesActivity.this, UpgradeToProActivity.class);
                startActivity(intent);
                finish();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens a fresh cursor only to count rows. Any exception is printed and counted as 0, which
     * lets a free user proceed to add.
     */
    public int countWebsites() {
        try {
            Cursor cursor = database.getWebsiteNames();
            Log.i("limit of cursor", cursor.getCount() + "--cursor");
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the add-website flow. The list is reloaded for any result code,
        // including cancel.
        switch (requestCode) {
            case 2:
                new LoadWebsitesTask().execute();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_manage_websites);
        // These are assigned to static fields before refreshWebsites runs, because the load task
        // reads database and activity from static scope.
        database = new KioskDatabase(this);
        database.openDatabase();
        activity = this;


        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {

            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyStyle(getWindow(), actionBar);


        setTitle(R.string.allowed_website_activity);

        listView = (ListView) activity.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        noWebsitesImage = (ImageView) findViewById(R.id.ivNoWeb);

        Button fab = (Button) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // upgrade_status "1" allows any number of websites. Any other value, including the
                // default "0", allows only one.
                String upgradeStatus = KioskUtil.getAppSettingString(getApplicationContext(), "upgrade_status", "0").toString();

                if (upgradeStatus.equals("1")) {

                    if (addEnabled) {
                        addEnabled = false;
                        Intent intent = new Intent(ManageWebsitesActivity.this, AddWebsiteActivity.class);
                        startActivityForResult(intent, 2);
                    }

                } else {

                    // With one or more stored websites, the upgrade dialog is shown and the add
                    // screen is not started. For example, a count of 1 blocks the add.
                    websiteCount = countWebsites();
                    Log.i(logTag, "website Count [" + websiteCount + " ]");
                    if (websiteCount >= 1) {
                        websiteCount = 0;
                        showUpgradeDialog("In free version you can only show 1 Website on Kiosk home screen.\n\nTo remove this limitation and to enable other Pro features, kindly Upgrade. ");
                    } else if (addEnabled) {
                        addEnabled = false;
                        startActivityForResult(new Intent(ManageWebsitesActivity.this, AddWebsiteActivity.class), 2);
                    }
                }

            }
        });

        refreshWebsites();
        // A stored primary colour of 0 leaves the button tint from the layout. Any other value is
        // used directly as the tint.
        int strPrimaryColor = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        if (strPrimaryColor != 0) {
            ColorStateList colorStateList = ColorStateList.valueOf(strPrimaryColor);
            fab.setBackgroundTintList(colorStateList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database that onCreate opened and onResume reopens.
        database.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A row tap opens that row's context menu rather than acting on the row directly.
        listView.showContextMenuForChild(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                break;

        }
        return true;
    }

    @Override
    protected void onPause() {

        Log.i(logTag, "In Pause");
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies KioskUtil.THEME_RES, which other screens can change while this one is in the
        // background. It then reopens the database before accepting new add taps.
        setTheme(KioskUtil.THEME_RES);
        themeHelper = new ThemeHelper(this);
        ThemeHelper.applyStyle(getWindow(), actionBar);


        database.openDatabase();
        addEnabled = true;

    }

    private static class LoadWebsitesTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Populate website list from database
            websiteList = loadWebsites();
            adapter = new WebsiteListAdapter(activity, R.layout.app_list_websites, websiteList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            addEnabled = true;
            // An empty list hides the ListView and shows the empty-state image. A non-empty list
            // does the reverse.
            if (websiteList.size() != 0) {
                listView.setVisibility(View.VISIBLE);
                noWebsitesImage.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                noWebsitesImage.setVisibility(View.VISIBLE);
            }

            listView.setAdapter(adapter);
            // Dismissal is wrapped because the dialog's window may already be gone if the activity
            // finished during the load.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            addEnabled = true;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, with the static activity as the
            // dialog's owner.
            progressDialog = ProgressDialog.show(activity, null, "Loading website info..");
            super.onPreExecute();
        }
    }

}
