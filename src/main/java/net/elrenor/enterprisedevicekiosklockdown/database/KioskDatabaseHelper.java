/*
 * Creates and migrates the app's SQLite schema through Android's SQLiteOpenHelper. The constructor
 * only names the file and version. The framework then calls onCreate on a fresh install, or
 * onUpgrade when the stored version is lower than DATABASE_VERSION. onCreate builds ten tables and
 * then seeds default rows, so the inserts rely on login and app_config already existing. onUpgrade
 * applies its version steps cumulatively, using tableExists and columnExists so each step can skip
 * tables or columns that are already present. Both helpers only read schema metadata and close
 * their cursors before returning.
 */
package net.elrenor.enterprisedevicekiosklockdown.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class KioskDatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 6;

    /**
     * File name inside the app's databases directory; a different name opens a separate, empty
     * database instead of migrating this one.
     */
    private static final String DATABASE_NAME = "kiosklockdown.db";

    /**
     * Only records name and version; the file is opened, created or upgraded when
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public KioskDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Seeds one login row with the default password and two app_config key/value rows:
     * screen-timeout checkbox off and orientation 0. It is called only from onCreate after the
     * tables exist, so upgrades never insert these rows a second time.
     */
    private void createDefaultRows(SQLiteDatabase db) {
        String password_def = "INSERT INTO login ( password) VALUES ('0000');";
        db.execSQL(password_def);

        String screen_val = "INSERT INTO app_config (key,value) values ('screentimout_checkbox','false');";
        db.execSQL(screen_val);

        String set_orientation = "INSERT INTO app_config (key,value) values ('orientation','0');";
        db.execSQL(set_orientation);
    }

    /**
     * Checks for a column by running a query that returns no rows and asking the cursor's column
     * list for the name; getColumnIndex gives -1 when it is absent. Any SQLiteException, such as
     * one caused by a missing table, yields false instead of propagating. tableName is spliced
     * into the statement text, so it must be a plain table identifier.
     */
    public static boolean columnExists(SQLiteDatabase db, String tableName, String colName) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 yields only the result's column names, so the cost does not grow with the
            // number of rows.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            isExist = cursor.getColumnIndex(colName) != -1;
        } catch (SQLiteException e) {
            isExist = false;
        } finally {
            // Closed in finally so the cursor is released on both the success path and the
            // exception path.
            if (cursor != null)
                cursor.close();
        }
        return isExist;
    }

    /**
     * Looks the name up in sqlite_master with a bound parameter, so the name needs no quoting; a
     * count above zero means the table exists. Unlike columnExists, an SQLiteException here
     * propagates to the caller.
     */
    boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor;
        boolean tableExists = false;

        // DISTINCT folds the table's own row and any index rows that share the same tbl_name into
        // a single result.
        cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{tableName});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                tableExists = true;
            }
            cursor.close();
        }

        return tableExists;
    }

    /**
     * Runs only when the database has no version yet. The framework wraps the call in a
     * transaction, so an exception here leaves no partly built schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String CREATE_LOGIN_TABLE = "CREATE TABLE login (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "password VARCHAR(7) default '0000'" +
                ")";
        String CREATE_FOLDER_TABLE = "CREATE TABLE folder (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "folder_name VARCHAR(12) default '0'" +
                ")";
        // apps holds one row per launcher entry; this definition must match the copy in onUpgrade
        // so that fresh installs and upgraded databases end up with the same columns.
        String CREATE_APPS_TABLE = "CREATE TABLE apps(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "folder_id INTEGER ," +
                "package_name varchar(150)," +
                "label varchar(150)," +
                "icon varchar(150)," +
                "password varchar(12)," +
                "hide_iconin_homescreen INTEGER," +
                "launch_at_startup INTEGER," +
                "restart_app_onrelaunch INTEGER," +
                "component_name VARCHAR(500)," +
                "is_system_app INTEGER )";


        String CREATE_APP_CONFIG_TABLE = "CREATE TABLE app_config (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "key VARCHAR(25) default '0'," +
                "value VARCHAR(25)" +
                ")";
        // cloud_history is keyed on cloud_id itself rather than on an autoincrement id, so
        // inserting the same cloud_id twice violates the primary key.
        String CREATE_CLOUD_HISTORY_TABLE = "CREATE TABLE cloud_history (" +
                "cloud_id VARCHAR(20) PRIMARY KEY," +
                "updated_at VARCHAR(20)," +
                "type VARCHAR(20)" +
                ")";
        String CREATE_WEBISTE_LINKS = "CREATE TABLE websitenames (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "websitelink varchar(150)," +
                "websitename varchar(150)," +
                "protocol INTEGER," +
                "startup INTEGER," +
                "subdomain INTEGER," +
                "iconimage varchar(150) " +
                ")";
        String CREATE_WEBISTE_LINKS_SETTING = "CREATE TABLE website_link_setting (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "website_id INTEGER," +
                "location_setting INTEGER," +
                "audio_video_setting INTEGER," +
                "enable_incognito_mode INTEGER" + ")";

        // enterprise_apps uses uid as its autoincrement key, not the _id used by the other tables.
        String CREATE_ENTERPRISE_APPS_TABLE = "CREATE TABLE enterprise_apps (" +
                "uid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "apk_name varchar(150)," +
                "apk_path varchar(500)," +
                "download_url varchar(500)," +
                "app_package_name varchar(200)," +
                "version_code INTEGER," +
                "version_name varchar(50)," +
                "app_size varchar(50)," +
                "app_name varchar(100)," +
                "job_id INTEGER," +
                "flag INTEGER," +
                "is_app_downloaded INTEGER," +
                "is_app_installed INTEGER," +
                "is_update_available INTEGER '0'," +
                "is_singlemode_active INTEGER '0'," +
                "is_app_installed_in_device INTEGER," +
                "single_mode_pkg VARCHAR(200)," +
                "web_id VARCHAR(6)" + ")";

        String CREATE_ADMIN_MESSAGE_TABLE = "CREATE TABLE table_admin_message (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "admin_name varchar(150)," +
                "admin_message varchar(600)," +
                "message_time varchar(150)," +
                "is_read INTEGER" + ")";

        String CREATE_EXIT_APP_TABLE = "CREATE TABLE table_exit_app_details (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "packagename varchar(200)," +
                "componentname varchar(500)," +
                "systemapp INTEGER" + ")";

        // The table order is free, but createDefaultRows must come after all of these because it
        // inserts into login and app_config.
        db.execSQL(CREATE_LOGIN_TABLE);
        db.execSQL(CREATE_FOLDER_TABLE);
        db.execSQL(CREATE_APPS_TABLE);
        db.execSQL(CREATE_APP_CONFIG_TABLE);
        db.execSQL(CREATE_CLOUD_HISTORY_TABLE);
        db.execSQL(CREATE_WEBISTE_LINKS);
        db.execSQL(CREATE_WEBISTE_LINKS_SETTING);
        db.execSQL(CREATE_ENTERPRISE_APPS_TABLE);
        db.execSQL(CREATE_ADMIN_MESSAGE_TABLE);
        db.execSQL(CREATE_EXIT_APP_TABLE);
        createDefaultRows(db);

    }

    /**
     * The "oldVersion < N" blocks are separate ifs, not an else chain, so a device several
     * versions behind runs every later block in turn. For example, oldVersion 3 runs the <4, <5
     * and <6 blocks, while oldVersion 5 runs only the <6 block. newVersion is not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Declared outside the version blocks because both the <4 step and the <5 step may need to
        // create apps from scratch.
        String CREATE_APPS_TABLE = "CREATE TABLE apps(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "folder_id INTEGER ," +
                "package_name varchar(150)," +
                "label varchar(150)," +
                "icon varchar(150)," +
                "password varchar(12)," +
                "hide_iconin_homescreen INTEGER," +
                "launch_at_startup INTEGER," +
                "restart_app_onrelaunch INTEGER," +
                "component_name VARCHAR(500)," +
                "is_system_app INTEGER )";

        if (oldVersion < 4) {

            String CREATE_CLOUD_HISTORY_TABLE = "CREATE TABLE cloud_history (" +
                    "cloud_id VARCHAR(20) PRIMARY KEY," +
                    "updated_at VARCHAR(20)," +
                    "type VARCHAR(20)" +
                    ")";
            // Each table in this step is guarded, so the step also works on databases that already
            // hold some of these tables and creates only the missing ones.
            if (!tableExists(db, "cloud_history")) {
                db.execSQL(CREATE_CLOUD_HISTORY_TABLE);
            }
            String CREATE_WEBSITELINKS_TABLE = "CREATE TABLE websitenames (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "websitelink varchar(150)," +
                    "websitename varchar(150)," +
                    "protocol INTEGER," +
                    "startup INTEGER," +
                    "subdomain INTEGER," +
                    "iconimage varchar(150) " +
                    ")";
            if (!tableExists(db, "websitenames")) {
                db.execSQL(CREATE_WEBSITELINKS_TABLE);
            } else {
                // When websitenames exists without iconimage, the column is added in place, so
                // existing rows keep their data and get null icons.
                if (!columnExists(db, "websitenames", "iconimage")) {
                    String columnAdd = "ALTER TABLE websitenames ADD COLUMN iconimage VARCHAR(150)";
                    db.execSQL(columnAdd);
                }
            }
            String CREATE_WEBISTE_LINKS_SETTING = "CREATE TABLE website_link_setting (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "website_id INTEGER," +
                    "location_setting INTEGER," +
                    "audio_video_setting INTEGER," +
                    "enable_incognito_mode INTEGER" + ")";

            if (!tableExists(db, "website_link_setting")) {
                db.execSQL(CREATE_WEBISTE_LINKS_SETTING);
            }

            // apps is either created whole, which already includes is_system_app, or patched with
            // component_name; when it is created here, the <5 block then finds is_system_app
            // present and skips its ALTER.
            if (!tableExists(db, "apps")) {
                db.execSQL(CREATE_APPS_TABLE);
            } else {
                if (!columnExists(db, "apps", "component_name")) {
                    String QUERY = "ALTER TABLE apps ADD COLUMN component_name VARCHAR(500)";
                    db.execSQL(QUERY);
                }
            }

            String CREATE_ENTERPRISE_APPS_TABLE = "CREATE TABLE enterprise_apps (" +
                    "uid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "apk_name varchar(150)," +
                    "apk_path varchar(500)," +
                    "download_url varchar(500)," +
                    "app_package_name varchar(200)," +
                    "version_code INTEGER," +
                    "version_name varchar(50)," +
                    "app_size varchar(50)," +
                    "app_name varchar(100)," +
                    "job_id INTEGER," +
                    "flag INTEGER," +
                    "is_app_downloaded INTEGER," +
                    "is_app_installed INTEGER," +
                    "is_update_available INTEGER '0'," +
                    "is_singlemode_active INTEGER '0'," +
                    "is_app_installed_in_device INTEGER," +
                    "single_mode_pkg VARCHAR(200)," +
                    "web_id VARCHAR(6)" + ")";

            if (!tableExists(db, "enterprise_apps")) {
                db.execSQL(CREATE_ENTERPRISE_APPS_TABLE);
            }

            String CREATE_ADMIN_MESSAGE_TABLE = "CREATE TABLE table_admin_message (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "admin_name varchar(150)," +
                    "admin_message varchar(600)," +
                    "message_time varchar(150)," +
                    "is_read INTEGER" + ")";

            if (!tableExists(db, "table_admin_message")) {
                db.execSQL(CREATE_ADMIN_MESSAGE_TABLE);
            }
        }

        // Adds is_system_app to an existing apps table; the columnExists check keeps the ALTER
        // from failing when the <4 block has just created the table with that column.
        if (oldVersion < 5) {
            if (tableExists(db, "apps")) {
                if (!columnExists(db, "apps", "is_system_app")) {
                    String QUERY = "ALTER TABLE apps ADD COLUMN is_system_app INTEGER";
                    db.execSQL(QUERY);
                }
            } else {
                db.execSQL(CREATE_APPS_TABLE);
            }
        }

        if (oldVersion < 6) {
            String CREATE_EXIT_APP_TABLE = "CREATE TABLE table_exit_app_details (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "packagename varchar(200)," +
                    "componentname varchar(500)," +
                    "systemapp INTEGER" + ")";
            // Unlike the earlier steps, this runs without a tableExists guard, so it expects the
            // table to be absent whenever oldVersion is below 6.
            db.execSQL(CREATE_EXIT_APP_TABLE);
        }
    }
}
