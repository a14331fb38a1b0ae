/*
 * Watches which app is in the foreground and pulls the kiosk home screen back over any app the
 * kiosk rules do not allow. A Timer runs MonitorTask about once a second once onStartCommand has
 * called startMonitoring. Each tick rebuilds two ';'-separated package strings: the system
 * packages left after getNonWhitelistedPackages strips its entries, which pass without action, and
 * the kiosk apps read from KioskDatabase by loadKioskApps, which are allowed and recorded. The
 * foreground package is checked against them. onCreate must run first, because it opens the shared
 * static database and sets staticPackageManager, which loadKioskApps depends on.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.elrenor.enterprisedevicekiosklockdown.GoKioskApp;
import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppUsageInfo;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class MonitorLockService extends Service {

    /**
     * Handed out by onBind so a bound client can reach this instance through
     * LocalBinder.getService, for example to call setBlockListener.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Created while the service is constructed on the main thread, so callbacks posted here run on
     * that thread rather than on the Timer thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * isBlocked is overridden to answer false for every package; the checker is refreshed on each
     * tick by refreshLockState.
     */
    private final LockChecker lockChecker = new LockChecker(this) {

        @Override
        protected boolean isBlocked(String packageName) {
            return false;
        }

    };
    public PackageManager packageManager;
    /**
     * Static so the static loadKioskApps can reach it; it stays null until onCreate assigns it.
     */
    protected static KioskDatabase database = null;
    /**
     * Period in milliseconds between monitor ticks; it is read only when the timer is scheduled,
     * so changing it later does not affect a running timer.
     */
    public static int monitorInterval = 1000;
    private boolean bound = false;
    private Timer monitorTimer = null;
    private AppBlockListener blockListener;
    private ArrayList<HashMap<String, Object>> appEntries;
    private ArrayList<String> appNameList;
    /**
     * Set in onCreate; loadKioskApps uses it to turn each stored package name into an
     * ApplicationInfo.
     */
    public static PackageManager staticPackageManager;
    private List<ApplicationInfo> installedAppInfos = null;
    /**
     * Rebuilt from scratch on every loadKioskApps call and holds one entry per database row.
     */
    private static List<KioskAppDetail> kioskAppDetails;

    private Context appContext;

    /**
     * Reads every stored kiosk app row and returns the ApplicationInfo of each one still
     * installed; the argument is not read. A row whose package lookup throws is logged and left
     * out of the result but still gets a KioskAppDetail. An empty cursor gives an empty list,
     * because after moveToFirst it is already after the last row.
     */
    public static List<ApplicationInfo> loadKioskApps(List<ApplicationInfo> installedAppInfos) {
        kioskAppDetails = new ArrayList<>();
        List<ApplicationInfo> followedApps = new ArrayList<>();
        // Reopens the shared database if something has closed it since onCreate.
        if (!database.isDatabaseOpen()) {
            database.openDatabase();
        }
        Cursor cursor = database.getApps();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            KioskAppDetail appDetail = new KioskAppDetail();
            String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            appDetail.setPackageName(packageName);
            appDetail.setAppLable(cursor.getString(cursor.getColumnIndex("label")));
            appDetail.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            kioskAppDetails.add(appDetail);
            try {
                // getApplicationInfo throws for a package that is not installed, so such rows are
                // skipped here instead of ending the loop.
                followedApps.add(staticPackageManager.getApplicationInfo(packageName, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return followedApps;
    }

    private String[] installedPackages;

    private String logTag = "MonitorService";

    /**
     * Hands the application's record and name lists, taken in onCreate, to the lock checker; it
     * runs at the start of every tick.
     */
    private void refreshLockState() {
        lockChecker.refresh(appEntries, appNameList);
    }

    /**
     * Splits the list on ';' and asks for an exact match, so a prefix does not count: in
     * "a.b;c.d;", "c.d" matches but "c" does not. A null list or name answers false.
     */
    private static boolean listContainsPackage(String packageList, String packageName) {
        if (packageList == null || packageName == null) {
            return false;
        }
        for (String entry : packageList.split(";")) {
            if (entry.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the ';'-joined system package string from saveApplicationList with every whitelist
     * entry cut out. The monitor lets any package still left in this string pass without blocking.
     * It is rebuilt on every tick, so newly installed share targets are picked up.
     */
    public String getNonWhitelistedPackages() {

        ArrayList<String> whitelist = new ArrayList<>();
        whitelist.add("com.android.systemui;");
        whitelist.add("com.android.systemui.stackdivider.ForcedResizableInfoActivity;");

        whitelist.add("com.google.android.launcher;");

        whitelist.add("com.google.android.gms;");
        whitelist.add("com.google.android.gms.feedback.FeedbackActivity;");
        whitelist.add("com.google.android.apps.gsa.velour.dynamichosts.VelvetDynamicHostActivity;");
        whitelist.add("com.google.android.apps.gsa.velvet.ui.settings.SettingsActivity;");
        whitelist.add("com.google.android.launcher.GEL;");

        whitelist.add("com.google.android.apps.docs;");
        whitelist.add("com.google.android.apps.docs.editors.docs;");
        whitelist.add("com.google.android.apps.docs.editors.slides;");
        whitelist.add("com.google.android.apps.docs.editors.sheets;");
        whitelist.add("com.google.android.apps.docs.shareitem.UploadActivity;");
        whitelist.add("com.google.android.apps.docs.shareitem.UploadMenuActivity;");

        whitelist.add("com.google.android.apps.messaging;");
        whitelist.add("com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity;");

        whitelist.add("com.android.mms;");
        whitelist.add("com.android.mms.service;");
        whitelist.add("com.android.mms.ui.ComposeMessageActivity;");

        whitelist.add("com.google.android.apps.gsa.velour.dynamichosts.VelvetThemedDynamicHostActivity;");
        whitelist.add("com.google.android.apps.gsa.velour.dynamichosts.NoAffinityTransparentVelvetDynamicHostActivity;");
        whitelist.add("com.google.android.gm;");
        whitelist.add("com.google.android.gm.exchange;");
        whitelist.add("com.google.android.gm.ConversationListActivity;");
        whitelist.add("com.google.android.gm.ComposeActivityGmail;");
        whitelist.add("com.google.android.gm.ComposeActivityGmailExternal;");

        whitelist.add("com.android.systemui.stackdivider.ForcedResizableInfoActivity;");

        whitelist.add("com.android.systemui.recents.RecentsActivity;");
        whitelist.add("com.google.android.apps.gsa.searchnow.SearchNowActivity;");
        whitelist.add("com.google.android.apps.plus;");
        whitelist.add("com.google.android.apps.magazines;");
        whitelist.add("com.android.providers.calendar;");
        whitelist.add("com.android.bluetooth;");
        whitelist.add("com.google.android.apps.docs;");
        whitelist.add("com.android.providers.downloads.ui;");
        whitelist.add("com.google.android.calendar;");
        whitelist.add("com.google.android.apps.photos;");
        whitelist.add("com.google.android.apps.plus;");
        whitelist.add("com.google.android.apps.magazines;");
        whitelist.add("com.google.android.music;");
        whitelist.add("com.google.android.apps.maps;");
        whitelist.add("com.android.chrome;");
        whitelist.add("com.android.contacts;");
        whitelist.add("com.google.android.googlequicksearchbox;");
        whitelist.add("com.google.android.talk;");
        whitelist.add("com.google.android.apps.books;");
        whitelist.add("com.google.android.play.games;");
        whitelist.add("com.google.android.videos;");

        // From here on entries carry no ';', and some are short words rather than package names.
        whitelist.add("com.vlingo.midas");
        whitelist.add("com.hancom.androidpc.viewer.launcher");
        whitelist.add("com.samsung.helphub");
        whitelist.add("org.malwarebytes.antimalware");
        whitelist.add("com.sec.android.app.sbrowser");
        whitelist.add("memo");
        whitelist.add("calendar");
        whitelist.add("music");
        whitelist.add("video");

        whitelist.add("com.google.android.youtube");
        whitelist.add("camera");
        whitelist.add("fmradio");

        whitelist.add("launcher");
        whitelist.add("myfiles");
        whitelist.add("memo");
        whitelist.add("calculator");
        whitelist.add("clock");
        whitelist.add("gallery");
        whitelist.add("email");

        // Apps that can handle a plain-text share are whitelisted as well
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "text");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo rInfo : list) {
            String name = rInfo.activityInfo.packageName;
            whitelist.add(name);
        }
        // The argument is ignored; this call also stores installedPackages and sends the
        // list-updated broadcast, so each call of this method sends one broadcast.
        String appList = saveApplicationList(null);

        // Strip every whitelisted entry (except this app) out of the system package list
        for (int i = 0; i < whitelist.size(); i++) {

            if (!whitelist.get(i).equals("net.elrenor.enterprisedevicekiosklockdown")) {
                // String.replace removes every occurrence as a substring, not as a whole entry.
                // "clock" turns "com.android.deskclock;" into "com.android.desk;", and a duplicate
                // entry finds nothing left to remove.
                appList = appList.replace(whitelist.get(i), "");
            }
        }

        return appList;

    }

    /**
     * Builds "pkg;pkg;" from every installed package flagged as a system app plus this app, keeps
     * the array in installedPackages and broadcasts the string to this app only. Any exception is
     * logged and the result is the empty string, because fetchedAppString is assigned only after
     * the broadcast.
     */
    public String saveApplicationList(String[] appList) {
        String fetchedAppString = "";
        try {
            PackageManager pm = this.getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            List<String> packages = new ArrayList<>();
            for (ApplicationInfo appInfo : apps) {
                // Only system packages are kept here; user-installed apps reach the allowed set
                // only through the kiosk database list.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    packages.add(appInfo.packageName);
                }
            }
            // This app is always appended and is never stripped by getNonWhitelistedPackages, so
            // it always passes the monitor.
            packages.add("net.elrenor.enterprisedevicekiosklockdown");
            appList = packages.toArray(new String[packages.size()]);
            installedPackages = appList;
            String packagesString = "";
            for (String packageName : appList) {
                // Each name ends with ';', which keeps the format that listContainsPackage splits
                // on.
                packagesString = new StringBuilder(packagesString).append("" + packageName + ";").toString();
            }
            // setPackage restricts delivery to receivers inside this app.
            Intent i = new Intent("applock.list.updated");
            i.putExtra("packages", packagesString);
            i.setPackage(this.getPackageName());
            this.sendBroadcast(i);
            fetchedAppString = packagesString;
        } catch (Exception ex) {
            // Logged at info level only; callers get "" and carry on.
            Log.i("saveApplicationList: ", "" + ex.getMessage());
        }

        return fetchedAppString;
    }

    public void setBlockListener(AppBlockListener blockListener) {
        this.blockListener = blockListener;
    }

    /**
     * Creates at most one timer: repeated onStartCommand calls leave the running timer alone. The
     * first tick runs after 500 ms, then every monitorInterval ms on the Timer's own thread.
     */
    public void startMonitoring() {
        if (monitorTimer == null) {
            monitorTimer = new Timer();
            try {
                monitorTimer.schedule(new MonitorTask(), 500, monitorInterval);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // bound is set true in onCreate, which the system runs before onBind, so clients receive
        // the binder.
        return bound ? binder : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Assigns the static database field that loadKioskApps uses, even when it is called from
        // the Timer thread.
        database = new KioskDatabase(appContext);
        database.openDatabase();
        // Must be set before the first tick, because loadKioskApps resolves package names through
        // it.
        staticPackageManager = this.getPackageManager();
        Log.i(logTag, "MonitorService onCreate");
        bound = true;
        // Both lists come from the application object and are passed to the lock checker on each
        // tick.
        appEntries = ((GoKioskApp) getApplication()).getRecordList();
        appNameList = ((GoKioskApp) getApplication()).getStringList();

        Intent startAppMasterService = new Intent(appContext, AppMasterService.class);
        PendingIntent alarmIntent = PendingIntent.getService(appContext, 0, startAppMasterService, PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startMonitoring();
        // Every start request calls startMonitoring, which does nothing if the timer already
        // exists.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (monitorTimer != null) {
            // Cancelling and clearing the timer lets a later startMonitoring create a fresh one.
            monitorTimer.cancel();
            monitorTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Receives the blocked state (always 1 here) and a Bundle with "blocked_activity" and "blocked
     * package name"; it is called on the main thread through mainHandler.
     */
    public interface AppBlockListener {
        void onAppBlocked(int blockedState, Bundle b);
    }

    /**
     * Lets a client in the same process reach this service instance directly.
     */
    public class LocalBinder extends Binder {
        public MonitorLockService getService() {
            return MonitorLockService.this;
        }
    }

    /**
     * One tick of the monitor, run on the Timer thread. It finds the foreground package through
     * usage stats, or through running tasks on older releases. It then either does nothing,
     * records the use of a kiosk app, or brings HomeActivity forward and notifies the block
     * listener.
     */
    @SuppressLint("NewApi")
    private class MonitorTask extends TimerTask {

        @Override
        public void run() {
            // Runs before any early return, so the lock checker is refreshed on every tick, even
            // when no listener is set.
            refreshLockState();
            packageManager = getPackageManager();

            // From Lollipop on, the foreground app comes from usage stats; below it, it comes from
            // the top running task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                Calendar cal = Calendar.getInstance();
                // The query window starts ten seconds before now. It only has to reach back far
                // enough to cover the three-second cutoff below.
                long windowStart = cal.getTimeInMillis() - (10000);

                long endTimeInMillis = Calendar.getInstance().getTimeInMillis();


                // Daily-interval buckets are queried for the last ten seconds; only
                // getLastTimeUsed is used, and the three-second filter below decides which entries
                // count.
                final List<UsageStats> usageStatsList =
                        mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, windowStart, Calendar.getInstance().getTimeInMillis());
                // Built before the null checks, so the package scan and its broadcast happen even
                // on ticks that return early.
                String appList = getNonWhitelistedPackages();
                // No stats or no listener ends the tick before any blocking, since blocked results
                // are reported only through the listener.
                if (usageStatsList == null) return;
                if (blockListener == null) return;
                // Keep only apps used within the last three seconds, ordered by last use
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : usageStatsList) {

                    long diff = endTimeInMillis - usageStats.getLastTimeUsed();
                    if (diff < 3000) {
                        // Keyed by last-use time, so the last key is the most recent app; two apps
                        // with the same timestamp leave only the one put later.
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }

                }
                List<String> installedPackages = new ArrayList<>();
                try {
                    // The kiosk list is reloaded from the database on every tick, so database
                    // changes take effect within one interval.
                    installedAppInfos = loadKioskApps(staticPackageManager.getInstalledApplications(PackageManager.GET_META_DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < installedAppInfos.size(); i++) {
                    installedPackages.add(installedAppInfos.get(i).packageName);
                }
                // Same "pkg;pkg;" format as appList, so both can be tested with
                // listContainsPackage.
                String installedPackages1 = "";
                for (String packageName : installedPackages) {
                    installedPackages1 = new StringBuilder(installedPackages1).append("" + packageName + ";").toString();
                }

                // "<empty>" marks that no app was used in the last three seconds. This value
                // passes the settings and list checks and is stopped by the equalsIgnoreCase
                // test before recording or blocking.
                String currentPackageName = "<empty>";
                if (!mySortedMap.isEmpty()) {
                    // The package with the largest last-used time in the window is taken as the
                    // current foreground app.
                    currentPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
                // HomeActivity writes 0 each time it comes to the front; settings screens write 1.
                int kioskDeviceMode = KioskUtil.getAppSettingInt(appContext, "user_mode", 1);
                // A user_mode of 1, which is also the default when the setting is missing, turns
                // off all blocking and recording for this tick.
                if (kioskDeviceMode == 1) {
                    return;
                }
                // Settings screens are pushed back only when both the peripheral and shortcut
                // options are off. The tick does not stop after this block, so the package still
                // goes through the checks below.
                if (currentPackageName.contains("com.android.settings") && !KioskUtil.isPeripheralEnabled(appContext) &&
                        !currentPackageName.equals("com.google.android.gms") && !KioskUtil.isShortcutEnabled(appContext)) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        final Bundle result = new Bundle();
                        result.putInt("blocked_activity", 1);
                        result.putString("blocked package name", currentPackageName);
                        // The listener is called on the main thread through mainHandler rather
                        // than on the Timer thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(logTag, blockListener + "Callback result >= LOLLIPOP ABC100");
                                blockListener.onAppBlocked(1,
                                        result);
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Packages still in the stripped system list pass with no record and no block.
                if (listContainsPackage(appList, currentPackageName)) {
                    return;
                }
                // No app was seen in the last three seconds, so there is nothing to record or
                // block.
                if (currentPackageName.equalsIgnoreCase("<empty>")) return;
                // A kiosk-listed package, or any package while the peripheral option is on, is
                // allowed and its use is logged with the current time in milliseconds as a string.
                if (listContainsPackage(installedPackages1, currentPackageName) || KioskUtil.isPeripheralEnabled(appContext)) {
                    AppUsageInfo appUsageInfo = new AppUsageInfo();
                    appUsageInfo.setPkgName(currentPackageName);
                    appUsageInfo.setTimeStamp(System.currentTimeMillis() + "");
                    Log.i(logTag, appUsageInfo.toString());
                    // Appended to a shared static list held in KioskUtil; this runs on the Timer
                    // thread.
                    KioskUtil.appUsageList.add(appUsageInfo);
                } else {
                    Log.i(logTag, installedPackages1.contains(currentPackageName) + "Compare of FetchedApp string ABC200");
                    Log.i(logTag, appList.contains(currentPackageName) + "Compare of partcular string ABC300");
                    // Everything else, meaning any package outside both lists while peripherals
                    // are off, is covered by starting HomeActivity, and the listener receives the
                    // package name.
                    try {
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        final Bundle result = new Bundle();
                        result.putInt("blocked_activity", 1);
                        result.putString("blocked package name", currentPackageName);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(logTag, blockListener + "Callback result ABC400");
                                blockListener.onAppBlocked(1,
                                        result);
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } else {

                // Pre-Lollipop path; it uses the same allowed lists but records no usage and has
                // no "<empty>" case.
                String appList = getNonWhitelistedPackages();
                ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Only the single most recent task is requested; its top activity is taken as the
                // foreground app.
                List<ActivityManager.RunningTaskInfo> runTask = mActivityManager.getRunningTasks(1);
                if (blockListener == null) return;
                {
                    // The top activity of the first returned task stands for the current app.
                    String currentPackageName = runTask.get(0).topActivity.getPackageName();
                    List<String> installedPackages = new ArrayList<>();
                    try {
                        installedAppInfos = loadKioskApps(staticPackageManager.getInstalledApplications(PackageManager.GET_META_DATA));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < installedAppInfos.size(); i++) {
                        installedPackages.add(installedAppInfos.get(i).packageName);
                    }
                    String installedPackages1 = "";
                    for (String packageName : installedPackages) {
                        installedPackages1 = new StringBuilder(installedPackages1).append("" + packageName + ";").toString();
                    }
                    // Same mode gate as the newer path: user_mode 1, or a missing setting, skips
                    // blocking.
                    int kioskDeviceMode = KioskUtil.getAppSettingInt(appContext, "user_mode", 1);
                    if (kioskDeviceMode == 1) {
                        return;
                    }
                    // Unlike the newer path, this check ignores the shortcut option; only the
                    // peripheral setting exempts settings screens.
                    if (currentPackageName.contains("com.android.settings") && !KioskUtil.isPeripheralEnabled(appContext)) {
                        try {
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            final Bundle result = new Bundle();
                            result.putInt("blocked_activity", 1);
                            result.putString("blocked package name", currentPackageName);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(logTag, blockListener + "Callback result ABC500");
                                    blockListener.onAppBlocked(1,
                                            result);
                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Here the stripped system list, the kiosk list and the peripheral option all
                    // simply allow the app, with nothing recorded.
                    if (listContainsPackage(appList, currentPackageName) || listContainsPackage(installedPackages1, currentPackageName) || KioskUtil.isPeripheralEnabled(appContext)) {
                        return;
                    } else {
                        // Anything else brings HomeActivity forward and reports the package to the
                        // listener on the main thread.
                        try {
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            final Bundle result = new Bundle();
                            result.putInt("blocked_activity", 1);
                            result.putString("blocked package name", currentPackageName);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(logTag, blockListener + "Callback result ABC600");
                                    blockListener.onAppBlocked(1,
                                            result);
                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                }
            }
        }
    }
}
