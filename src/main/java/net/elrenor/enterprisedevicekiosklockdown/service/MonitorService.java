/*
 * Watches which package is in the foreground. It starts a lock service for packages on a block
 * list and stops that service when an allowed package comes to the front. It is a lazily created
 * singleton, and onCreate(context, application) must run first: it stores the context, resets
 * state, builds the block list, watches for usage-access changes, and arms a repeating alarm plus,
 * on Lollipop and later, a handler loop that calls tick(). If one package stays in front for
 * thirty minutes, each tick kills the package used before it and shows the home screen.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;

public class MonitorService {

    private List<String> blockedPackages;
    private boolean enabled;
    /**
     * Static, so it is shared by every instance; reset() clears it.
     */
    private static String currentPackage = null;
    /**
     * Wall-clock time when currentPackage last changed or last caused a kill. The thirty-minute
     * limit in checkCurrentApp counts from here.
     */
    private long lastCheckTime;
    private Timer timer = null;
    private String lastPackage = null;
    private Date lastDate = null;

    public static int checkInterval = 1000;

    /**
     * Guards repeatInterval and the alarm so that setRepeatInterval and cancelAlarm cannot
     * interleave.
     */
    public static final Object lock = new Object();
    /**
     * Alarm period in milliseconds. 0 means no alarm is armed, which is why cancelAlarm sets it
     * back to 0.
     */
    private long repeatInterval;

    private int checkCount;
    private Hashtable<String, Runnable> pendingBlocks;
    private int skipCount;
    private boolean isLollipop;
    private PackageManager packageManager;
    /**
     * Message 1 drives the polling loop. Handling it calls tick() on the singleton, and tick()
     * posts the next message through startHandler. A no-argument Handler is bound to the looper of
     * the thread that creates the instance.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (MonitorService.instance != null) {
                    MonitorService.instance.tick();
                }
            }
        }
    };
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private String currentActivityPackage;
    private AppOpsManager appOpsManager;
    boolean hasUsagePermission;
    private boolean running = false;
    private ActivityManager activityManager;
    private Intent serviceIntent;
    private Application application;

    private final LockChecker blocker = new LockChecker(this.context) {
        @Override
        protected boolean isBlocked(String packagename) {

            return false;
        }
    };

    /**
     * Set by getInstance(). The handler reaches the service only through this field, so ticks do
     * nothing while it is null.
     */
    static MonitorService instance = null;
    Context context;
    private final IBinder binder = new MonitorBinder(this);
    private MonitorLockService.AppBlockListener callback = null;
    private String countKey = "count";
    private String timeKey = "time";
    private String logTag = "MonitorService";
    private long timeDifference;
    /**
     * Holds the latest lookup as [package name, label or activity name]. It is cleared at the end
     * of each check.
     */
    private String[] topInfo;
    private boolean hasUsageStats;

    private String[] installedApps;

    /**
     * Rebuilds the list from saveApps's semicolon-joined string. split drops the trailing empty
     * entry, so "a;b;" becomes [a, b].
     */
    public void refreshBlockList() {
        blockedPackages.clear();
        blockedPackages.addAll(Arrays.asList(saveApps(null).split(";")));
    }

    /**
     * The argument is not read. The installed-application names are gathered and then cleared, so
     * the result is one hard-coded package followed by ';'. The string is broadcast as
     * "applock.list.updated" to this app's own package before it is returned.
     */
    public String saveApps(String packageNames[]) {
        String joinedNames = "";

        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

        List<String> pkgList = new ArrayList<String>();
        for (ApplicationInfo app : packages) {
            pkgList.add(app.packageName);
        }
        pkgList.clear();
        pkgList.add("com.facebook.katana");

        installedApps = pkgList.toArray(new String[pkgList.size()]);

        for (String pname : installedApps) {
            joinedNames += (pname + ";");
        }

        // A failed broadcast is swallowed so that the list is still returned.
        try {
            Intent intent = new Intent("applock.list.updated");
            intent.putExtra("packages", joinedNames);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
        Log.i(logTag, "saveApps [" + joinedNames + "]");
        return joinedNames;
    }

    /**
     * Does nothing when the interval is unchanged, or before onCreate has created the alarm
     * objects. Otherwise it cancels the old alarm first, which zeroes repeatInterval and stops the
     * handler. It then stores the new period, arms an alarm starting now and restarts the handler
     * loop.
     */
    private void setRepeatInterval(long i) {
        synchronized (lock) {
            if (i != repeatInterval) {
                if (alarmManager != null && alarmIntent != null) {
                    cancelAlarm();
                    repeatInterval = i;
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime(), repeatInterval, alarmIntent);
                    startHandler();
                }
            }
        }
    }

    /**
     * Only Lollipop and later poll through the handler. Each call posts message 1 after 200 ms,
     * and tick() calls this again, so checks run about five times a second.
     */
    private void startHandler() {
        Log.v(logTag, "startHandler >");
        if (isLollipop) {
            if (handler == null) {
                handler = new Handler();
                Log.v(logTag, "startHandler Lollipop");
            }
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }

    private void stopHandler() {
        if (isLollipop && handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Holding lock makes cancelling and zeroing the interval one step with respect to
     * setRepeatInterval.
     */
    private void cancelAlarm() {
        synchronized (lock) {
            if (alarmManager != null && alarmIntent != null) {
                repeatInterval = 0;
                alarmManager.cancel(alarmIntent);
                stopHandler();
            }
        }
    }

    /**
     * Creates the shared instance on first use. It has no context until onCreate is called on it.
     */
    public static MonitorService getInstance() {
        if (instance == null) {
            instance = new MonitorService();
        }
        return instance;
    }


    /**
     * Restores the tracking fields to their starting values. hasUsageStats is true from API 21 on,
     * and usage access counts as not granted until registerUsageWatcher checks it.
     */
    public void reset() {
        hasUsageStats = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        pendingBlocks = new Hashtable<String, Runnable>();
        currentPackage = null;
        lastCheckTime = 0;
        blockedPackages = new ArrayList<String>();
        repeatInterval = 0;
        checkCount = 0;
        hasUsagePermission = false;
    }

    /**
     * The order matters. reset() must come before refreshBlockList, which fills the list that
     * reset() creates. packageManager must be set before registerUsageWatcher, whose permission
     * check uses it. activityManager must be set before getCurrentPackage.
     */
    public void onCreate(Context context, Application application) {
        this.context = context;
        this.application = application;
        reset();
        Log.v(logTag, "MonitorService onCreate");
        running = true;
        enabled = true;
        alarmIntent = PendingIntent.getService(this.context, 0, new Intent(
                this.context, AppMasterService.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) this.context
                .getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isLollipop = true;
        }
        this.context = context;
        refreshBlockList();
        alarmIntent = PendingIntent.getService(this.context, 0, new Intent(
                this.context, AppMasterService.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) this.context
                .getSystemService(Context.ALARM_SERVICE);
        packageManager = this.context.getPackageManager();
        registerUsageWatcher();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Seeds the last allowed package with whatever is in front now, so onActivityStarting
        // treats that package as already allowed.
        currentActivityPackage = getCurrentPackage();
        // Runs last because it needs alarmManager and alarmIntent. It arms a 300 ms repeating
        // alarm and starts the handler loop.
        setRepeatInterval(300);


    }

    /**
     * Called for each poll. When the service is disabled, it cancels the alarm and stops the
     * handler, and posts no new message, which ends the loop.
     */
    public void tick() {
        if (enabled) {
            checkCurrentApp();
            startHandler();
        } else {
            cancelAlarm();
        }
    }

    private void checkCurrentApp() {
        Log.d(logTag, "checks >");

        // Lollipop and later use getTopAppInfoLollipop, which falls back to running processes when
        // usage access is missing. Earlier versions read the top running task.
        if (hasUsageStats) {
            topInfo = getTopAppInfoLollipop();
        } else {
            topInfo = getTopAppInfo();
        }

        if (topInfo != null) {
            for (String startName : topInfo) {
                Log.i(logTag, "startName[" + startName + "]");
            }
        }
        // Only a two-element result is used. A null result from any lookup skips the check.
        if (topInfo != null && topInfo.length == 2) {

            onActivityStarting(topInfo[0], topInfo[1]);

            // The clock starts again whenever another package comes to the front.
            if (currentPackage == null || !currentPackage.equals(topInfo[0])) {
                currentPackage = topInfo[0];
                lastCheckTime = System.currentTimeMillis();
            }
            timeDifference = System.currentTimeMillis() - lastCheckTime;
            Log.d(logTag, "check() : difference [" + timeDifference + "]");


            // A negative difference, for example after the wall clock is set back, is treated like
            // an expired limit. Example: a package that came to the front 30 minutes ago triggers
            // on the first tick from then on.
            if (currentPackage != null && (timeDifference >= 1000 * 60 * 30 || timeDifference < 0)) {
                String pName;
                if (hasUsageStats) {
                    Log.d(logTag, "check() : calling getRecentPackage");
                    // The Lollipop path takes the second most recent package used in the last
                    // three seconds. The older path takes the task before the current one.
                    pName = getRecentPackageFromUsageStats();
                } else {
                    Log.d(logTag, "check() : calling getRecentIntent");
                    pName = getRecentIntentPackage();
                }

                if (pName != null) {
                    handleAppClosing(pName, topInfo[0]);
                    Log.d(logTag, "on appclosing [" + topInfo[0] + "] pName[" + pName + "]");
                    // The thirty-minute count restarts only when a package was actually found and
                    // killed. Otherwise the check repeats on every tick.
                    lastCheckTime = System.currentTimeMillis();
                }
            }

        }
        topInfo = null;
        if (checkCount > 10) {
            checkCount = 0;
            System.gc();
        }
    }

    private void handleAppClosing(String pname, String cname) {
        killApp(pname);
    }

    /**
     * Sends the user to the home screen and kills the given package's background processes.
     */
    public void killApp(String pname) {

        // killBackgroundProcesses affects only background processes, so the home screen is
        // launched first to push the package out of the foreground. FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from a non-activity context.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
        mActivityManager.killBackgroundProcesses(pname);
        Toast.makeText(context, "Process Killed : " + pname, Toast.LENGTH_LONG).show();
    }

    /**
     * Queries daily buckets for the last second and keeps entries last used within 3 s, keyed by
     * last-use time. It drops the newest entry, taken as the app in front, and returns the next
     * newest. Example: A used 2.5 s ago and B used 0.2 s ago gives A. Entries with equal times
     * overwrite each other. The result is null if fewer than two entries qualify or the query
     * throws.
     */
    private String getRecentPackageFromUsageStats() {
        String pname = null;
        try {
            @SuppressLint("WrongConstant")
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
            long time = System.currentTimeMillis();
            time = Calendar.getInstance().getTimeInMillis();
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000, time);
            if (stats != null) {
                SortedMap<Long, UsageStats> statsSortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    if (time - usageStats.getLastTimeUsed() < 3000) {

                        statsSortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                }
                if (!statsSortedMap.isEmpty()) {
                    statsSortedMap.remove(statsSortedMap.lastKey());
                    if (!statsSortedMap.isEmpty()) {
                        pname = statsSortedMap.get(statsSortedMap.lastKey()).getPackageName();
                    }
                }
            } else {
                // Only a null list falls back to the process scan; an empty list gives null.
                pname = getRunningPackage();
            }
        } catch (Exception e) {
        }
        return pname;
    }


    /**
     * Considers only foreground processes that host exactly one package, in list order. It skips
     * the first, taken as the app in front, and returns the second. The result is null when fewer
     * than two match.
     */
    private String getRunningPackage() {
        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
        int topAppCount = 0;
        String app = null;
        for (ActivityManager.RunningAppProcessInfo info : pids) {
            if (info.pkgList.length == 1) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (topAppCount == 1) {
                        app = info.pkgList[0];
                        break;
                    } else {
                        topAppCount++;
                    }
                }
            }
        }
        pids.clear();
        return app;
    }


    /**
     * Looks back ten minutes and returns the package with the latest last-use time, taken as the
     * app in front. The result is null for an empty result or any exception.
     */
    private String getRecentUsagePackage() {
        String pname = null;
        try {
            @SuppressLint("WrongConstant")
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");

            long time = System.currentTimeMillis();
            time = Calendar.getInstance().getTimeInMillis();

            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60 * 10, time);
            if (stats != null) {
                SortedMap<Long, UsageStats> statsSortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    statsSortedMap.put(usageStats.getLastTimeUsed(), usageStats);

                }
                if (!statsSortedMap.isEmpty()) {
                    pname = statsSortedMap.get(statsSortedMap.lastKey()).getPackageName();
                }

            }
        } catch (Exception e) {
        }
        return pname;
    }

    /**
     * Without usage statistics or without the usage-access grant, it returns the first foreground
     * process that hosts exactly one package, or null on error. Otherwise it uses the ten-minute
     * usage query.
     */
    private String getCurrentPackage() {
        String app = null;
        if (!hasUsageStats || !hasUsagePermission) {
            try {
                List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : pids) {
                    if (info.pkgList.length == 1) {
                        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            app = info.pkgList[0];
                            break;
                        }
                    }
                }
                pids.clear();
                return app;
            } catch (Exception e) {
                app = null;
            }
        } else {
            app = getRecentUsagePackage();
        }
        return app;
    }

    /**
     * Returns the label users see, or null if the package cannot be looked up.
     */
    private String getAppLabel(String appPackageName) {
        String label = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackageName, 0);
            label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {

        }
        return label;
    }

    /**
     * getCurrentPackage is evaluated up to three times, so the package and the label can come from
     * different lookups if the app in front changes in between.
     */
    private String[] getTopAppInfoLollipop() {
        String[] names = null;
        Log.i(logTag, "getPNameL >");
        try {

            if (getCurrentPackage() != null) {
                names = new String[]{getCurrentPackage(),
                        getAppLabel(getCurrentPackage())};
            }
        } catch (Exception e) {
        }
        return names;
    }

    /**
     * The package name is confirmed through PackageManager. An unknown package throws
     * NameNotFoundException, which is caught so that null is returned.
     */
    private String[] getTopAppInfo() {
        ActivityManager.RunningTaskInfo info;
        Log.i(logTag, "getPName >");
        String[] names = null;
        try {
            packageManager = context.getPackageManager();
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            info = taskInfo.get(0);
            String appPackageName = info.topActivity.getPackageName();

            String appActivityName = info.topActivity.getShortClassName().toString();
            names = packageManager.getPackageInfo(appPackageName, 0) != null ? new String[]{packageManager.getPackageInfo(appPackageName, 0).packageName,
                    appActivityName} : null;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return names;
    }

    private String getRecentIntentPackage() {
        try {
            // Asks for two recent tasks, including excluded ones. Index 1 is the task before the
            // current one.
            List<ActivityManager.RecentTaskInfo> tasks = activityManager.getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);
            if (tasks != null && tasks.size() > 1) {
                String pname = tasks.get(1).baseIntent.getComponent().getPackageName();
                tasks.clear();
                return pname;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Only Lollipop and later watch the usage-access op. The listener rechecks the permission
     * whenever that op changes for this package, so granting access in settings switches
     * getCurrentPackage to usage statistics without a restart.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerUsageWatcher() {

        if (hasUsageStats) {
            appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            hasUsagePermission = hasUsageStatsPermission();
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), new AppOpsManager.OnOpChangedListener() {
                @Override
                public void onOpChanged(String op, String packageName) {
                    if (packageName != null && op != null) {
                        if (op.equals(AppOpsManager.OPSTR_GET_USAGE_STATS) && packageName.equals(context.getPackageName())) {
                            hasUsagePermission = hasUsageStatsPermission();
                        }
                    }
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean hasUsageStatsPermission() {
        boolean has;
        try {
            if (hasUsageStats) {
                if (appOpsManager == null) {
                    appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                }
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        info.uid, info.packageName);
                has = (mode == AppOpsManager.MODE_ALLOWED);
                return has;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        has = false;
        return has;
    }

    /**
     * Runs while holding the instance's monitor and ignores this app's own package. Coming back to
     * the last allowed package stops the lock service. A different package on the block list
     * starts the lock screen. Any other package stops the lock service and becomes the new allowed
     * package. A blocked package never becomes currentActivityPackage, so the lock service is
     * started again on every tick while it stays in front.
     */
    public void onActivityStarting(String packageName, String activityName) {
        synchronized (this) {
            Log.v(logTag, "onActivityStarting > [" + currentActivityPackage + "]");
            if (packageName != null) {
                if (!packageName.equals(context.getPackageName())) {
                    if (currentActivityPackage != null && packageName.equals(currentActivityPackage)) {
                        serviceIntent = new Intent("applock.open.applock_service");
                        serviceIntent.setPackage(context.getPackageName());
                        context.stopService(serviceIntent);
                    } else {
                        try {
                            if (skipCount > 0 && pendingBlocks.containsKey(packageName)) {
                                // skip
                            } else {
                                if (blockedPackages.contains(packageName)) {
                                    Log.v(logTag, "blockActivity >");
                                    blockActivity(packageName, activityName);
                                } else {
                                    serviceIntent = new Intent("applock.open.applock_service");
                                    serviceIntent.setPackage(context.getPackageName());
                                    context.stopService(serviceIntent);
                                    currentActivityPackage = packageName;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the lock service by action within this app's package. It passes the blocked package
     * and, when known, the activity or label under "applock.blocked.*" extras. Errors from
     * starting the service are swallowed.
     */
    private void blockActivity(String packageName, String activityName) {
        try {
            Intent openApplockIntent = new Intent("applock.open.applock_service");
            openApplockIntent.setPackage(context.getPackageName());
            if (activityName != null) {
                openApplockIntent.putExtra("applock.blocked.activity_name", activityName);
            }
            openApplockIntent.putExtra("applock.blocked.package_name", packageName);
            context.startService(openApplockIntent);
        } catch (Exception e) {
        }
    }
}
