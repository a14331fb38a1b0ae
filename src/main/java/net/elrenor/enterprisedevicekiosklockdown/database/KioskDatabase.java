package net.elrenor.enterprisedevicekiosklockdown.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisestore.entities.EnterpriseStoreAppEntities;

/**
 * This is a abstraction layer built on top of SQLITE OPEN HELPER This will expose functional specific methods
 */
public class KioskDatabase {

    // key for transaction logging
    private String logTag = "DBTxn";

    private Context context;
    /**
     * Null until openDatabase() or one of the existence checks (hasCloudId,
     * isEnterpriseAppPresent, isAppPresent, hasAppPackage) assigns it. Every other method uses it
     * directly, so a connection must be opened before calling them.
     */
    private SQLiteDatabase db;
    private KioskDatabaseHelper databaseHelper;

    public KioskDatabase(Context context) {
        this.context = context;
        databaseHelper = new KioskDatabaseHelper(context);
    }

    public boolean hasCloudId(String token) {
        String TABLE_NAME = "cloud_history";

        String[] columns = {"cloud_id"}; // The columns to return
        String selection = "cloud_id = ?"; // selection criteria
        String[] selectionArgs = {token}; // selection arguments

        // Fetches the helper's database itself, so this check works before openDatabase() and
        // leaves db set for later calls. Inside saveCloudHistory's transaction it gets back the
        // same open instance, so that transaction carries on.
        db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    // To check the data is there in database or not
    public boolean isEnterpriseAppPresent(String packageName) {
        String TABLE_NAME = "enterprise_apps";

        String[] columns = {"app_package_name"}; // The columns to return
        String selection = "app_package_name = ?"; // selection criteria
        String[] selectionArgs = {packageName}; // selection arguments

        db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    // this method is required to return the status of the DB object to other objects
    public boolean isDatabaseOpen() {
        // Gives false, not an exception, when no connection was ever opened.
        return db != null ? db.isOpen() : false;
    }

    // open the DB connection
    public void openDatabase() {
        db = databaseHelper.getWritableDatabase();
    }

    // close the DB connection
    public void close() {
        // Needs a prior open, because db is null until one happens.
        db.close();
    }

    // to get all admin messages in the database
    public Cursor getAdminMessages() {
        String TABLE_NAME = "table_admin_message";
        String[] columns = null; // The columns to return
        String selection = null; // selection criteria
        String[] selectionArgs = null; // selection arguments
        Cursor cursor = null;

        // The caller owns the returned cursor and must close it. The transaction has ended before
        // the caller reads any rows from it.
        db.beginTransaction();
        try {
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return cursor;
    }

    // Get the cloud history of the device
    public Cursor getCloudHistory() {
        String TABLE_NAME = "cloud_history";
        String[] columns = null; // The columns to return
        String selection = null; // selection criteria
        String[] selectionArgs = null; // selection arguments
        Cursor cursor = null;

        // Same pattern as getAdminMessages. The caller must close the cursor, and every row is
        // returned in no set order.
        db.beginTransaction();
        try {
            cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return cursor;
    }

    // To get list of enterprise apps availabale in the database
    public Cursor getEnterpriseApps() {
        String TABLE_NAME = "enterprise_apps";
        String[] columns = null; // The columns to return
        String selection = null; // selection criteria
        String[] selectionArgs = null; // selection
        String sorder = "uid asc"; // the sort order

        // Ordered by uid ascending. The caller must close the cursor.
        return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sorder);
    }

    // To get the exit app details from the database
    public Cursor getExitAppDetails() {
        String TABLE_NAME = "table_exit_app_details";
        String[] columns = null; // The columns to return
        String selection = null; // selection criteria
        String[] selectionArgs = null; // selection
        String sortOrder = null; // the sort order

        return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sortOrder);
    }

    // returns list of available LockDown apps from the Database
    public Cursor getApps() {
        String TABLE_NAME = "apps";
        String[] columns = null; // The columns to return
        String selection = null; // selection criteria
        String[] selectionArgs = null; // selection
        String sorder = "label asc"; // the sort order

        // Ordered by label ascending. The caller must close the cursor.
        return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sorder);
    }

    // to get list of website names stored in the database
    // this will return a cursor which has to be managed my UI classes
    public Cursor getWebsiteNames() {
        String TABLE_NAME = "websitenames";
        String[] columns = null; // The columns to return
        String selection = null; // selection criteria
        String[] selectionArgs = null; // selection
        String sorder = "websitename asc"; // the sort order

        // websitename holds the getWebsiteDisplay() value, so the list is ordered by that text.
        // The caller owns the cursor and must close it.
        return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sorder);
    }

    // To get list of enterprise apps availabale in the database by package name
    public Cursor getEnterpriseAppByPackage(String packageName) {
        String TABLE_NAME = "enterprise_apps";

        String[] columns = null; // The columns to return
        String selection = "app_package_name = ?"; // selection criteria
        String[] selectionArgs = {packageName}; // selection arguments

        return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
    }

    // to return the password stored in the database
    public String getPassword() {
        // Only the first row is read. An empty login table gives null.
        Cursor cursor = db.query("login", new String[]{"password"}, null, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("password"));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    // To store the status of the downloaded apps
    public void markAppDownloaded(String appPackageName, String apkPath) {
        String TABLE_NAME = "enterprise_apps";

        String selection = "app_package_name = ?"; // table name and selection
        String[] selectionArgs = {appPackageName}; // selection arguments

        db.beginTransaction();

        try {
            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("apk_path", apkPath);
            // Marking a download clears is_app_installed, so the new apk counts as not installed
            // until markAppInstalled runs. Every row with this package is changed, and a package
            // with no row is left as is.
            values.put("is_app_downloaded", 1);
            values.put("is_app_installed", 0);

            // updating the row
            db.update(TABLE_NAME, values, selection, selectionArgs);


            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    // to set the read status to true
    public void markAllMessagesRead() {
        try {
            db.beginTransaction();

            // which table to update
            String TABLE_NAME = "table_admin_message";

            // Only rows still at 0 are touched. Rows already read keep their value.
            String selection = "is_read=?"; // update the is_read field
            String[] selectionArgs = {String.valueOf(0)}; // where is_read is false

            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("is_read", 1);

            db.update(TABLE_NAME, values, selection, selectionArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // To update an enterprise app stored in the database
    public long updateEnterpriseApp(EnterpriseStoreAppEntities enterpriseAPP) {
        // which table to update
        String TABLE_NAME = "enterprise_apps";

        long rowid = 0;
        String selection = "app_package_name = ?"; // selection
        // The match key and the new app_package_name come from the same getter, so the row keeps
        // its key. The column-to-getter mapping here must stay the same as in insertEnterpriseApp.
        String[] selectionArgs = {enterpriseAPP.getAppPackageName()}; // matched by package name

        db.beginTransaction();
        try {
            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // the values to update
            values.put("apk_name", enterpriseAPP.getApkName());
            values.put("apk_path", enterpriseAPP.getApkPath());
            values.put("download_url", enterpriseAPP.getDownloadUrl());
            values.put("app_package_name", enterpriseAPP.getAppPackageName());
            values.put("version_code", enterpriseAPP.getVersionCode());
            values.put("version_name", enterpriseAPP.getVersionName());
            values.put("app_size", enterpriseAPP.getAppSize());
            values.put("app_name", enterpriseAPP.getAppName());
            values.put("job_id", enterpriseAPP.getJobId());
            values.put("flag", enterpriseAPP.getFlag());
            values.put("is_app_downloaded", enterpriseAPP.getIsAppDownloaded());
            values.put("is_app_installed", enterpriseAPP.getIsAppInstalled());
            values.put("is_update_available", enterpriseAPP.getIsUpdateAvailable());
            values.put("is_singlemode_active", enterpriseAPP.getIsSingleModeActive());
            values.put("is_app_installed_in_device", enterpriseAPP.getIsAppInstalledInDevice());
            values.put("single_mode_pkg", enterpriseAPP.getSingleModePkg());
            values.put("web_id", enterpriseAPP.getWebId());

            // Holds the number of rows changed, not a row id. 0 means no row had this package.
            rowid = db.update(TABLE_NAME, values, selection, selectionArgs);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        return rowid;
    }

    /**
     * Marks the enterprise app with the given package as installed.
     *
     * @param packageName Name of the installed package
     */
    public void markAppInstalled(String packageName) {
        String TABLE_NAME = "enterprise_apps";

        String selection = "app_package_name = ?"; // table name and selection
        String[] selectionArgs = {packageName}; // selection arguments

        db.beginTransaction();

        try {
            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // Only the installed flag changes. apk_path and is_app_downloaded keep what
            // markAppDownloaded wrote.
            values.put("is_app_installed", 1);

            // updating the row
            db.update(TABLE_NAME, values, selection, selectionArgs);


            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    // to update the settings of a weblink
    public void updateWebsiteLinkSetting(int websiteId, int locationSetting, int audioVideoSetting,
                                         int enableIncognitoMode) {
        try {
            db.beginTransaction();

            // which table to update
            String TABLE_NAME = "website_link_setting";

            // Only changes an existing row. With no row for this website_id nothing is written, so
            // insertWebsiteLinkSetting has to run first.
            String selection = "website_id=?"; // update the valus for the webpage id
            String[] selectionArgs = {String.valueOf(websiteId)}; // where the website id matches

            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("website_id", websiteId);
            values.put("location_setting", locationSetting);
            values.put("audio_video_setting", audioVideoSetting);
            values.put("enable_incognito_mode", enableIncognitoMode);

            // updating the row
            db.update(TABLE_NAME, values, selection, selectionArgs);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Update password in table
    public int updatePassword(String password) {

        // which table name to upadtes
        String TABLE_NAME = "login";

        // Every row of login gets the new password. The return value is the row count, so 0 means
        // the table was empty and nothing was stored.
        String whereClause = null; // no where clause, every row is updated
        String[] whereArgs = null;

        // create a new map of values, where column names are the keys
        ContentValues contentValues = new ContentValues();
        contentValues.put("password", password);

        return db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    //------Apps table update start -----------------
	/*@Inner_Method
	 * Update App in DB
	 * 
	 * - Update the application entry in DataBase
	 */
    public long updateApp(KioskAppDetail kioskAppDetail) {
        long upateTxnId = 0L;
        String TABLE_NAME = "apps";

        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();

            // the values to update
            contentValues.put("folder_id", kioskAppDetail.getFoderId());
            contentValues.put("package_name", kioskAppDetail.getPackageName());
            contentValues.put("label", kioskAppDetail.getAppLable());
            contentValues.put("icon", kioskAppDetail.getAppIcon());
            contentValues.put("password", kioskAppDetail.getAppPassword());
            contentValues.put("hide_iconin_homescreen", kioskAppDetail.getHideIconinHomescreen());
            contentValues.put("launch_at_startup", kioskAppDetail.getLaunchatStartup());
            contentValues.put("restart_app_onrelaunch", kioskAppDetail.getRestartAppOnRelaunch());
            contentValues.put("component_name", kioskAppDetail.getComponentName());
            contentValues.put("is_system_app", kioskAppDetail.isSystemApp());

            // A non-blank component name limits the update to that row, leaving other rows of the
            // same package alone. Otherwise every row of the package is overwritten with these
            // same values, component_name included.
            String componentName = kioskAppDetail.getComponentName();
            if (null != componentName && !componentName.trim().isEmpty()) {
                String whereClause = "component_name = ?";
                upateTxnId = db.update(TABLE_NAME, contentValues, whereClause, new String[]{componentName});
            } else {
                String whereClause = "package_name = ?";
                upateTxnId = db.update(TABLE_NAME, contentValues, whereClause,
                        new String[]{String.valueOf(kioskAppDetail.getPackageName())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // This is the number of rows changed, not a row id. 0 means nothing matched.
        return upateTxnId;
    }
    //------Apps table update end-----------------

    //------Websitelinks table update start-----------------
    /*@Inner_Method
     * Update Website Link in DB
     *
     * - Update the website link entry in DataBase
     */
    public long updateWebsiteName(WebsiteNames websiteNames) {
        long upateTxnId = 0L;
        String TABLE_NAME = "websitenames";

        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();

            // the values to update
            contentValues.put("_id", websiteNames.getId());
            contentValues.put("websitelink", websiteNames.getWebsiteName());
            contentValues.put("websitename", websiteNames.getWebsiteDisplay());
            contentValues.put("protocol", websiteNames.getWebsiteProtocol());
            contentValues.put("subdomain", websiteNames.getSubdomain());
            contentValues.put("startup", websiteNames.getStartup());
            contentValues.put("iconimage", websiteNames.getIconImagePath());

            String whereClause = "_id" + " = '" + websiteNames.getId() + "'";
            upateTxnId = db.update(TABLE_NAME, contentValues, whereClause, null);

            Log.i(logTag, "[" + websiteNames.getWebsiteName() + "] update txn id [" + upateTxnId + "]"
                    + "websitelink" + " = '" + websiteNames.getWebsiteName() + "'" + (upateTxnId > 0 ? "succesfuly" : "failed"));

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return upateTxnId;
    }
    //------Websitelinks table update end=-----------------

	/*@Outer_Method
     * Update Application Data
	 * 
	 * - Update only the ESIA details with pkg, verison code, version name, and app name
	 */

    public void updateEnterpriseAppBasics(EnterpriseStoreAppEntities enterpriseAPP) {
        // which table to update
        String TABLE_NAME = "enterprise_apps";

        String selection = "app_package_name = ?"; // selection
        String[] selectionArgs = {"elrenor.net"}; // selection arguments

        db.beginTransaction();

        try {
            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // the values to update
            values.put("app_package_name", enterpriseAPP.getAppPackageName());
            values.put("app_name", enterpriseAPP.getAppName());
            values.put("version_code", enterpriseAPP.getVersionCode());
            values.put("version_name", enterpriseAPP.getVersionName());

            db.update(TABLE_NAME, values, selection, selectionArgs);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    // To delete all admin message
    public void deleteAdminMessages() {
        String TABLE_NAME = "table_admin_message";
        // Removes every message, read or unread.
        db.delete(TABLE_NAME, null, null);
    }

    //To clear cloud history
    public int deleteCloudHistory() {
        String TABLE_NAME = "cloud_history";
        // Returns the number of rows removed. 0 means the history was already empty.
        return db.delete(TABLE_NAME, null, null);
    }

    //To clear all Enterprise apps
    public int deleteEnterpriseApps() {
        String TABLE_NAME = "enterprise_apps";
        // Returns the number of rows removed.
        return db.delete(TABLE_NAME, null, null);
    }

    // to delete exit app details
    public void deleteExitAppDetails() {
        String TABLE_NAME = "table_exit_app_details";
        db.delete(TABLE_NAME, null, null);
    }

    //------Apps table delete start-----------------

    // To delete an app in Profile db
    public int deleteApp(String packageName, String componentName) {
        String TABLE_NAME = "apps";
        String selection = null;
        String[] selectionArgs = null;
        // Stays -1 when the package has no rows at all. A 0 instead means a delete ran but matched
        // nothing.
        int rowId = -1;
        // With a single row for the package, a given component name must match together with the
        // package, so a component name that is not stored deletes nothing.
        if (countAppsByPackage(packageName) == 1) {
            // The literal text "null" is treated the same as a missing component name.
            if (componentName != null && !componentName.trim().isEmpty() && !componentName.trim().equalsIgnoreCase("null")) {
                selection = "package_name = ? AND component_name = ?";
                selectionArgs = new String[]{packageName, componentName};
            } else {
                selection = "package_name = ? ";
                selectionArgs = new String[]{packageName};
            }
            rowId = db.delete(TABLE_NAME, selection, selectionArgs);
        } else if (countAppsByPackage(packageName) > 1) {
            if (componentName != null && !componentName.trim().isEmpty() && !componentName.equalsIgnoreCase("null")) {
                selectionArgs = new String[]{componentName};
                rowId = db.delete(TABLE_NAME, "component_name=?", selectionArgs);
            } else {
                // A null package becomes the text "null" here, not an SQL null.
                selectionArgs = new String[]{String.valueOf(packageName)};
                rowId = db.delete(TABLE_NAME, "package_name=?", selectionArgs);
            }
        }
        return rowId;
    }

    //------Apps table delete end-----------------

    // To delete all apps in Profile db
    public int deleteAllApps() {
        String TABLE_NAME = "apps";
        // Returns the number of rows removed, across every package and component.
        return db.delete(TABLE_NAME, null, null);
    }

    //------WebsiteNames table delete start-----------------
    /*@Inner_Method
     * Delete all Website Name in DataBase
     */
    public int deleteWebsiteNames() {
        String TABLE_NAME = "websitenames";
        return db.delete(TABLE_NAME, null, null);
    }

    /*@Inner_Method
     * Delete Website Name in DataBase
     */
    public int deleteWebsiteByLink(String link) {
        String TABLE_NAME = "websitenames";
        String selection = "websitelink=?";
        String[] selectionArgs = {String.valueOf(link)};
        // String.valueOf turns a null link into the text "null", so a null argument only matches
        // rows whose link is literally that text.
        return db.delete(TABLE_NAME, selection, selectionArgs);
    }
    //------WebsiteNames table delete end-----------------

    /*@Outer_Method
     * Delete all web links settings
     *
     */
    public int deleteWebsiteLinkSettings() {

        // which table the query will operate upon
        String TABLE_NAME = "website_link_setting";
        String selection = null;
        String[] selectionArgs = null;

        // With no selection, every settings row for every website is removed.
        return db.delete(TABLE_NAME, selection, selectionArgs);
    }

    // to delete settings for a particular weblink
    public void deleteWebsiteLinkSetting(int websiteId) {
        // which table the query will operate upon
        String TABLE_NAME = "website_link_setting";
        String selection = "website_id=?";
        String[] selectionArgs = {String.valueOf(websiteId)};
        db.delete(TABLE_NAME, selection, selectionArgs);
    }

    //------Apps table query start-----------------

    /*@Outer_Method
     * Get App by component name (isChecked) or by package name
     *
     */
    public Cursor getAppCursor(String packageName, boolean isChecked) {

        Cursor appDetail = null;
        // When isChecked is true, the argument is matched against component_name, not
        // package_name.
        if (isChecked) {
            String TABLE_NAME = "apps";

            String[] columns = null; // The columns to return
            String selection = "component_name = ?"; // selection criteria
            String[] selectionArgs = {packageName}; // selection arguments
            String sorder = "label asc"; // the sort order

            appDetail = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sorder);
        } else {
            String TABLE_NAME = "apps";

            String[] columns = null; // The columns to return
            String selection = "package_name = ?"; // selection criteria
            String[] selectionArgs = {packageName}; // selection arguments
            String sorder = "label asc"; // the sort order

            appDetail = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, sorder);
        }
        return appDetail;
    }

    /*@Inner_Method
     * Validate app exists
     * - verify if the app is already added to the DB
     */
    public boolean isAppPresent(String packageName, String component_name) {

        // which table to query
        String TABLE_NAME = "apps";

        // Both values must match the same row. A package stored with another component name does
        // not count.
        String[] columns = {"package_name", "component_name"}; // The columns to return
        String selection = "package_name = ? AND component_name = ?"; // selection criteria
        String[] selectionArgs = {packageName, component_name}; // selection arguments

        db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    //------Apps table query end-----------------

    /*@Outer_Method
     * Get settings of a weblink
     *
     */
    public Cursor getWebsiteLinkSetting(int websitedId) {

        // which table to query
        String TABLE_NAME = "website_link_setting";

        // which column to match
        String selection = "website_id=?";
        // where ever the column id matches the argument
        String[] selectionArgs = {String.valueOf(websitedId)};
        return db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
    }

    /*@Outer_Method
     * Get App set to launch at boot time
     *
     */
    public Cursor getAppsLaunchingAtStartup() {
        // which table to query
        String TABLE_NAME = "apps";
        String selection = "launch_at_startup = ?";
        // Startup apps are the rows whose launch_at_startup equals 1.
        String[] selectionArgs = {String.valueOf(1)};


        // return the latest entry set to launch at startup
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, "_id desc LIMIT 1");
        Log.e("Response=>SSS", "count of apps on device boot [" + cursor.getCount() + "]");
        return cursor;
    }

    //------Apps table count start-----------------

    /*@Inner_Method
     * Get count of apps with the given package
     *
     */
    public int countAppsByPackage(String packageName) {

        // return the count of requested table
        String TABLE_NAME = "apps";
        Cursor cursor = null;

        // which column to match
        String selection = "package_name = ?";
        // where ever the column id matches the argument
        String[] selectionArgs = {String.valueOf(packageName)};
        cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /*@Outer_Method
     * Method to get count of unread messages
     *
     */
    public int countUnreadMessages() {
        Cursor cursor = null;

        // return the count of requested table
        String TABLE_NAME = "table_admin_message";

        String selection = "is_read = ?";
        String[] selectionArgs = {String.valueOf(0)};

        // Counts the rows whose is_read equals 0.
        cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    //------Apps table count end-----------------

    /*@Outer_Method
     * Method to get website names as per the link
     *
     */
    public Cursor getWebsiteNamesByLink(String link) {
        String TABLE_NAME = "websitenames";
        String selection = "websitelink = ?";
        String[] selectionArgs = {link};
        String sorder = "websitename asc";

        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, sorder);
        Log.i(logTag, "Cursor [" + cursor.getCount() + "] for package [" + link + "]");
        return cursor;
    }

    /*@Outer_Method
     * insert Admin Message in Databasde
     *
     * - add the message received from the admin to the DB
     */
    public void insertAdminMessage(String adminname, String admin_message, String time, int isRead) {
        String TABLE_NAME = "table_admin_message";

        try {
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("admin_name", adminname);
            contentValues.put("admin_message", admin_message);
            contentValues.put("message_time", time);
            contentValues.put("is_read", isRead);

            db.insert(TABLE_NAME, null, contentValues);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Store the recently accessed cloud IDs
    public long saveCloudHistory(String cloudId, String type) {
        String TABLE_NAME = "cloud_history";
        long result = -1;

        // The transaction starts before hasCloudId, so the existence check and the write run
        // inside the same exclusive transaction.
        db.beginTransaction();
        String whereClause = "cloud_id = ?";
        String[] whereArgs = {cloudId};
        // The fixed pattern with Locale.ENGLISH gives ASCII digits on any device locale, in the
        // device's default time zone. The zero-padded, year-first form sorts as text in time
        // order.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        String mysqlDateString = dateFormat.format(cal.getTime());
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("cloud_id", cloudId);
            contentValues.put("updated_at", mysqlDateString);
            contentValues.put("type", type);

            // The row is keyed by cloud_id, so repeated saves refresh updated_at and type instead
            // of adding rows. After an update the result is the count of rows changed, not a row
            // id. After an insert it is the new row id, or -1 on failure.
            if (hasCloudId(cloudId)) {
                result = db.update(TABLE_NAME, contentValues, whereClause, whereArgs);
            } else {
                result = db.insert(TABLE_NAME, null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /*@Outer_Method
     * Insert Enterprise apps from the Cloud to the Data base
     */
    public long insertEnterpriseApp(EnterpriseStoreAppEntities enterpriseAPP) {

        // which table to insert into
        String TABLE_NAME = "enterprise_apps";

        long rowid = 0;

        db.beginTransaction();
        try {
            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();

            // insert the values
            values.put("apk_name", enterpriseAPP.getApkName());
            values.put("apk_path", enterpriseAPP.getApkPath());
            values.put("download_url", enterpriseAPP.getDownloadUrl());
            values.put("app_package_name", enterpriseAPP.getAppPackageName());
            values.put("version_code", enterpriseAPP.getVersionCode());
            values.put("version_name", enterpriseAPP.getVersionName());
            values.put("app_size", enterpriseAPP.getAppSize());
            values.put("app_name", enterpriseAPP.getAppName());
            values.put("job_id", enterpriseAPP.getJobId());
            values.put("flag", enterpriseAPP.getFlag());
            values.put("is_app_downloaded", enterpriseAPP.getIsAppDownloaded());
            values.put("is_app_installed", enterpriseAPP.getIsAppInstalled());
            values.put("is_update_available", enterpriseAPP.getIsUpdateAvailable());
            values.put("is_singlemode_active", enterpriseAPP.getIsSingleModeActive());
            values.put("is_app_installed_in_device", enterpriseAPP.getIsAppInstalledInDevice());
            values.put("single_mode_pkg", enterpriseAPP.getSingleModePkg());
            values.put("web_id", enterpriseAPP.getWebId());

            // Holds the new row id, or -1 if the insert failed. No existing-row check is made
            // here; isEnterpriseAppPresent gives that check.
            rowid = db.insert(TABLE_NAME, null, values);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        return rowid;
    }

    // To insert exit app details
    public void insertExitAppDetail(String packagename, String componentname, int systemapp) {
        String TABLE_NAME = "table_exit_app_details";

        try {
            db.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("packagename", packagename);
            contentValues.put("componentname", componentname);
            contentValues.put("systemapp", systemapp);


            db.insert(TABLE_NAME, null, contentValues);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // to push initial settings for a newly added web link
    public void insertWebsiteLinkSetting(int websiteId, int locationSetting, int audioVideoSetting,
                                         int enableIncognitoMode) {
        try {

            db.beginTransaction();

            // which table to update
            String TABLE_NAME = "website_link_setting";

            // create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("website_id", websiteId);
            values.put("location_setting", locationSetting);
            values.put("audio_video_setting", audioVideoSetting);
            values.put("enable_incognito_mode", enableIncognitoMode);

            // Adds a row without looking for an existing one for this website_id. A later
            // updateWebsiteLinkSetting changes every row that matches.
            db.insert(TABLE_NAME, null, values);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //------Apps table inserts start-----------------
    /*@Outer_Method addApp
     * - Insert Applications to the the DataBase
     * - Verify if the app is already added
     *      - IF YES: IGNORE
     *      - iF NO: Add to Database
     */
    public long insertApp(KioskAppDetail kioskAppDetail) {

        ContentValues contentValues = new ContentValues();

        // the row to insert into the table
        contentValues.put("folder_id", kioskAppDetail.getFoderId());
        contentValues.put("package_name", kioskAppDetail.getPackageName());
        contentValues.put("label", kioskAppDetail.getAppLable());
        contentValues.put("icon", kioskAppDetail.getAppIcon());
        contentValues.put("password", kioskAppDetail.getAppPassword());
        contentValues.put("hide_iconin_homescreen", kioskAppDetail.getHideIconinHomescreen());
        contentValues.put("launch_at_startup", kioskAppDetail.getLaunchatStartup());
        contentValues.put("restart_app_onrelaunch", kioskAppDetail.getRestartAppOnRelaunch());
        contentValues.put("component_name", kioskAppDetail.getComponentName());
        contentValues.put("is_system_app", kioskAppDetail.isSystemApp());

        String packageName = kioskAppDetail.getPackageName();
        String componentName = kioskAppDetail.getComponentName();

        {
            // A non-blank component name other than the text "null" counts as given. Then only the
            // exact package and component pair must be new, so one package may hold several rows.
            // Without one, the package must have no row at all.
            if (componentName != null && !componentName.trim().isEmpty() && !componentName.equalsIgnoreCase("null")) {
                if (!isAppPresent(packageName, componentName)) {
                    long txnId;
                    db.beginTransaction();
                    try {
                        txnId = db.insert("apps", null, contentValues);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    return txnId;
                }
            } else {
                if (!hasAppPackage(packageName)) {
                    long txnId;
                    db.beginTransaction();
                    try {
                        txnId = db.insert("apps", null, contentValues);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    return txnId;
                }
            }
            // Returned when a matching row already exists. A failed insert above also returns -1,
            // so -1 always means nothing was added.
            return -1;
        }
    }

    //------Apps table inserts end-----------------

    //------WebsiteNames table inserts start-----------------
    public long insertWebsiteName(WebsiteNames websiteNames) {
        long txnId;
        db.beginTransaction();
        try {

            ContentValues contentValues = new ContentValues();

            // which table
            String TABLE_NAME = "websitenames";

            // insert the row to the table
            contentValues.put("websitelink", websiteNames.getWebsiteName());
            contentValues.put("websitename", websiteNames.getWebsiteDisplay());
            contentValues.put("subdomain", websiteNames.getSubdomain());
            contentValues.put("startup", websiteNames.getStartup());
            contentValues.put("protocol", websiteNames.getWebsiteProtocol());
            contentValues.put("iconimage", websiteNames.getIconImagePath());

            // Holds the new row id, or -1 if the insert failed.
            txnId = db.insert(TABLE_NAME, null, contentValues);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return txnId;
    }
    //------WebsiteNames table inserts end-----------------

    //------Apps table exists start-----------------
    /*@Inner_Method
     * Validate app exists
     * - verify if the package is already added to the DB
     */
    public boolean hasAppPackage(String packageName) {

        // which table to query
        String TABLE_NAME = "apps";

        String[] columns = {"package_name"}; // The columns to return
        String selection = "package_name = ?"; // selection criteria
        String[] selectionArgs = {packageName}; // selection arguments

        // Same as hasCloudId. This works before openDatabase() and leaves db set for later calls.
        db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }
    //------Apps table exists end-----------------
}
