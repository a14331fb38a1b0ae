/*
 * Runs the kiosk home screen. onCreate wires the grid, registers homeReceiver for refresh,
 * single-mode and trial-expiry broadcasts, starts and binds MonitorLockService so that blocked
 * launches show a toast, adds the status-bar strip and, on an activated device, resets the
 * ScheduleManager listeners. Each onResume resets user_mode, reapplies the look-and-feel settings,
 * rebuilds homeItems from the database and the saved shortcuts, and hands off to
 * SingleModeProgressBar if a single mode is set. loadHomeItems, HomeGridAdapter and the grid click
 * listener all share homeItems, which mixes KioskAppDetail and ShortcutItem entries. The static
 * helpers write device data to Firebase under the activation code and the device key.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.ArrayList;

import net.elrenor.allowedsettings.PeripheralSettingsActivity;
import net.elrenor.allowedwebsites.WebViewActivity;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.firebase.ScheduleManager;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.receiver.SendDeviceDetails;
import net.elrenor.enterprisedevicekiosklockdown.service.CheckExpireService;
import net.elrenor.enterprisedevicekiosklockdown.service.MonitorLockService;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.enterprisedevicekiosklockdown.util.TouchyGridView;
import net.elrenor.manageshortcuts.ShortcutItem;

/**
 * The kiosk home screen: the allowed apps, websites and shortcuts as a grid, styled by the
 * look-and-feel settings. Tapping the empty part of the grid "blocked_status" times opens the
 * admin password dialog.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Static and public; it is reassigned in each onCreate, and applyWallpaper either fills it or
     * hides it.
     */
    public static ImageView backImage;
    public static boolean isActive;
    public static boolean downloadFinished;
    public static boolean canStartDownload = true;
    public static String installingPackageName = "";

    /**
     * Static, so the strip and its manager outlive any one activity instance: addStatusBarOverlay
     * adds at most one strip while statusBarOverlay is non-null, and removeStatusBarOverlay needs
     * no activity.
     */
    private static WindowManager overlayManager;
    private static View statusBarOverlay;

    String logTag = "HomeActivity";
    Context context;
    KioskDatabase dbHelper;
    PackageManager packageManager;
    TouchyGridView appGrid;
    LinearLayout titleLayout;
    TextView titleText;
    ImageView peripheralButton;
    HomeGridAdapter gridAdapter;
    /**
     * Grid positions index this list directly, both in HomeGridAdapter and in the item click
     * listener.
     */
    ArrayList<Object> homeItems = new ArrayList<>();
    AlertDialog adminDialog;
    /**
     * State of the current admin tap run. lastTapTime holds the time of the run's first tap, or 0
     * when no run is open.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;

    private final ServiceConnection monitorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a local MonitorLockService binder gets the block listener; any other binder is
            // ignored.
            if (service instanceof MonitorLockService.LocalBinder) {
                ((MonitorLockService.LocalBinder) service).getService().setBlockListener(new MonitorLockService.AppBlockListener() {
                    @Override
                    public void onAppBlocked(int blockedState, Bundle b) {
                        // The blocked package's name arrives in the Bundle under this key and is
                        // shown in the toast.
                        String blockedPackage = b.getString("blocked package name");
                        Log.i(logTag, "Blocked [" + blockedPackage + "]");
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_app_not_allowed, blockedPackage), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than these two, which here means refresh_ui or
            // refresh_ui_after_add_remove, rebuilds the grid.
            if ("start_single_mode_app".equals(intent.getAction())) {
                enterSingleMode();
            } else if ("trial_expire".equals(intent.getAction())) {
                startService(new Intent(context, CheckExpireService.class));
            } else {
                loadHomeItems();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        packageManager = getPackageManager();
        // The database stays open for the activity's lifetime and is closed in onDestroy;
        // loadHomeItems reopens it if it finds it closed.
        dbHelper = new KioskDatabase(this);
        dbHelper.openDatabase();

        getSupportActionBar().hide();

        backImage = (ImageView) findViewById(R.id.ivBackImage);
        titleLayout = (LinearLayout) findViewById(R.id.llHomeBranding);
        titleText = (TextView) findViewById(R.id.tvHomeTitle);
        peripheralButton = (ImageView) findViewById(R.id.ivPeripheralSettings);
        appGrid = (TouchyGridView) findViewById(R.id.gvHomeApps);

        gridAdapter = new HomeGridAdapter();
        appGrid.setAdapter(gridAdapter);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes homeItems, the same list the adapter's getItem reads, so
                // the tapped tile and the opened item always match.
                openHomeItem(homeItems.get(position));
            }
        });
        // TouchyGridView reports taps that hit no tile; each one counts toward opening the admin
        // dialog.
        appGrid.setOnNoItemClickListener(new TouchyGridView.OnNoItemClickListener() {
            @Override
            public void onNoItemClick() {
                countAdminTap();
            }
        });
        peripheralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PeripheralSettingsActivity.class));
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_ui");
        filter.addAction("refresh_ui_after_add_remove");
        filter.addAction("start_single_mode_app");
        filter.addAction("trial_expire");
        // Not exported, so broadcasts from other apps are not delivered; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, homeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent monitorIntent = new Intent(getApplicationContext(), MonitorLockService.class);
        // Started as well as bound, so the service keeps running after unbindService in onDestroy;
        // the binding is only what attaches the block listener.
        startService(monitorIntent);
        bindService(monitorIntent, monitorConnection, Context.BIND_AUTO_CREATE);

        addStatusBarOverlay();

        // Runs only on an activated device. The singleton is initialised with this activity first,
        // then its listeners are removed and added again.
        if (KioskUtil.isActivated(context)) {
            ScheduleManager.getInstance().init(this);
            ScheduleManager.getInstance().removeListeners();
            ScheduleManager.getInstance().addListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // user_mode goes back to 0 whenever home comes to the front.
        KioskUtil.putAppSettingInt(context, "user_mode", 0);
        applyLookAndFeel();
        loadHomeItems();
        // Runs after the grid is filled, so in a single mode the progress screen opens over a
        // loaded home screen on every resume.
        enterSingleMode();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(homeReceiver);
        unbindService(monitorConnection);
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Do nothing - home is the last screen of the kiosk
    }

    /**
     * Single-app mode ("single_app_mode") and single-URL mode (KioskPolicy) are entered through
     * SingleModeProgressBar, which launches the one app or website when its bar is full.
     */
    void enterSingleMode() {
        String mode = null;
        // Single-app mode wins when both are set; the URL mode is checked only when
        // single_app_mode is false.
        if (KioskUtil.getAppSettingBoolean(context, "single_app_mode", false)) {
            mode = "SingleApp";
            // The matching KioskPolicy lock is set before the progress screen starts.
            KioskPolicy.getInstance(context).setSingleAppLock(true);
        } else if (KioskPolicy.getInstance(context).isSingleUrlMode()) {
            mode = "SingleURL";
            KioskPolicy.getInstance(context).setSingleUrlLock(true);
        }
        if (mode != null) {
            Intent intent = new Intent(context, SingleModeProgressBar.class);
            // The mode is passed under the "key" extra, as SingleApp or SingleURL.
            intent.putExtra("key", mode);
            startActivity(intent);
        }
    }

    /**
     * Reapplies all look-and-feel settings on each resume: screen-on flag, orientation, branding
     * color and title, grid spacing and column width, then the wallpaper.
     */
    void applyLookAndFeel() {
        // Keeping the screen on is the default; the flag is cleared only when screen_timeout is
        // true, which lets the system timeout apply.
        if (!KioskUtil.getAppSettingBoolean(context, "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Any value other than Portrait or Landscape, the default included, leaves the orientation
        // to the system.
        String orientation = KioskUtil.getAppSettingString(context, "home_screen_orientation", "System Default Orientation");
        if (orientation.equals("Portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("Landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        int brandingColor = KioskUtil.getAppSettingInt(context, "strPrimaryColor", 0);
        // A stored int of 0 counts as unset, so fully transparent black cannot be chosen. The code
        // falls back to the color_code string, then to the built-in default if that string does
        // not parse.
        if (brandingColor == 0) {
            try {
                brandingColor = Color.parseColor(KioskUtil.getAppSettingString(context, "color_code", "#990D00"));
            } catch (Exception e) {
                // Color.parseColor throws IllegalArgumentException on an unknown color string.
                brandingColor = Color.parseColor("#990D00");
            }
        }
        titleLayout.setBackgroundColor(brandingColor);
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(KioskUtil.darkenColor(brandingColor));
        }
        titleText.setText(KioskUtil.getAppSettingString(context, "gokiosk_admin", "GoKiosk"));
        titleLayout.setVisibility(KioskUtil.getAppSettingBoolean(context, "enable_brandng", true) ? View.VISIBLE : View.GONE);

        int spacing = KioskUtil.getAppSettingInt(context, "spacing_between_icon", 5);
        appGrid.setHorizontalSpacing(spacing);
        appGrid.setVerticalSpacing(spacing);
        // The column is the icon width plus 40 dp, with each part rounded on its own. At
        // icon_size_dp 100 the icon is 55*100/100 = 55 dp, so the column is 95 dp; at 50, integer
        // math gives 27 dp, so the column is 67 dp.
        appGrid.setColumnWidth(dpToPx(55 * KioskUtil.getAppSettingInt(context, "icon_size_dp", 100) / 100) + dpToPx(40));
        applyWallpaper();
    }

    /**
     * Picks the background from select_setting: the system wallpaper, the image file at
     * image_path, or nothing. The view is hidden when no drawable results.
     */
    void applyWallpaper() {
        String selectSetting = KioskUtil.getAppSettingString(context, "select_setting", "");
        if (KioskUtil.getAppSettingString(context, "fill_type", "").equalsIgnoreCase("Center")) {
            backImage.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Cleared first, so a changed setting leaves no old image and the visibility check below
        // sees only this call's result.
        backImage.setImageDrawable(null);
        if (selectSetting.equals("system_wallpaper")) {
            try {
                backImage.setImageDrawable(WallpaperManager.getInstance(getApplicationContext()).getDrawable());
            } catch (Exception e) {
                // Any exception is logged and leaves the view without a drawable, so it is hidden
                // below.
                Log.e(logTag, "Wallpaper: " + e.getMessage());
            }
        } else if (selectSetting.equals("set_wallpaper")) {
            backImage.setImageBitmap(BitmapFactory.decodeFile(KioskUtil.getAppSettingString(context, "image_path", "")));
        }
        backImage.setVisibility(backImage.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Apps from the apps table not hidden on home, then the websites,
     * then the saved shortcuts not listed under "manageArray_hideIcon".
     */
    void loadHomeItems() {
        // Cleared first, so each call rebuilds the whole list; it runs on resume and on refresh
        // broadcasts.
        homeItems.clear();
        // Reopened if closed, so the queries below have a connection.
        if (!dbHelper.isDatabaseOpen()) {
            dbHelper.openDatabase();
        }
        Cursor cursor = dbHelper.getApps();
        // On an empty cursor isAfterLast is already true after moveToFirst, so the loop body never
        // runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            // A row flagged 1 is an allowed app kept off the grid; any other value shows it.
            if (cursor.getInt(cursor.getColumnIndex("hide_iconin_homescreen")) == 1) {
                continue;
            }
            KioskAppDetail app = new KioskAppDetail();
            app.setAppType("app");
            app.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            app.setPackageName(packageName);
            app.setAppLable(cursor.getString(cursor.getColumnIndex("label")));
            app.setComponentName(cursor.getString(cursor.getColumnIndex("component_name")));
            // Each icon is loaded once per rebuild, so getView only reads it.
            app.setDefaultAppIcon(loadAppIcon(packageName, app.getComponentName()));
            homeItems.add(app);
        }
        cursor.close();

        cursor = dbHelper.getWebsiteNames();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            KioskAppDetail website = new KioskAppDetail();
            website.setAppType("website");
            website.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            website.setWebsiteLink(cursor.getString(cursor.getColumnIndex("websitelink")));
            website.setAppLable(cursor.getString(cursor.getColumnIndex("websitename")));
            website.setSubDomain(cursor.getInt(cursor.getColumnIndex("subdomain")));
            String iconPath = cursor.getString(cursor.getColumnIndex("iconimage"));
            Drawable icon = null;
            // A blank path, a missing file, or a file that createFromPath cannot decode falls back
            // to the generic website icon.
            if (iconPath != null && !iconPath.trim().isEmpty() && new File(iconPath).exists()) {
                icon = Drawable.createFromPath(iconPath);
            }
            website.setWebsiteIcon(icon != null ? icon : ContextCompat.getDrawable(context, R.drawable.ic_web_site));
            homeItems.add(website);
        }
        cursor.close();

        // A saved shortcut is hidden when some hidden entry has the same action
        // (case-insensitive), package and data (exact).
        ArrayList<ShortcutItem> hiddenShortcuts = KioskUtil.loadShortcuts(context, "manageArray_hideIcon");
        for (ShortcutItem shortcut : KioskUtil.loadShortcuts(context, "manageArray")) {
            boolean hidden = false;
            for (ShortcutItem hiddenShortcut : hiddenShortcuts) {
                // The scan continues after a match; further matches leave hidden true, so the
                // result is unchanged.
                if (hiddenShortcut.getAction().equalsIgnoreCase(shortcut.getAction())
                        && hiddenShortcut.getPackageName().equals(shortcut.getPackageName())
                        && hiddenShortcut.getData().equals(shortcut.getData())) {
                    hidden = true;
                }
            }
            if (!hidden) {
                homeItems.add(shortcut);
            }
        }
        // The grid is notified once, after all three sources are in the list.
        gridAdapter.notifyDataSetChanged();
        peripheralButton.setVisibility(KioskUtil.isPeripheralEnabled(context) ? View.VISIBLE : View.GONE);
    }

    /**
     * Prefers the icon of the stored launcher activity, else the application icon. Any failure,
     * such as a NameNotFoundException for an uninstalled package, gives the default icon so the
     * tile still draws.
     */
    Drawable loadAppIcon(String packageName, String componentName) {
        try {
            if (componentName != null && !componentName.trim().isEmpty()) {
                return packageManager.getActivityIcon(new ComponentName(packageName, componentName));
            }
            return packageManager.getApplicationIcon(packageName);
        } catch (Exception e) {
            return ContextCompat.getDrawable(context, R.drawable.default_icon);
        }
    }

    /**
     * Launches one grid item by its type. A shortcut becomes an implicit intent from its action,
     * package and data; a website opens in WebViewActivity; an app starts by its stored activity
     * or by the package's launch intent. Any exception, such as ActivityNotFoundException, is
     * logged and shown as a toast.
     */
    void openHomeItem(Object item) {
        try {
            if (item instanceof ShortcutItem) {
                ShortcutItem shortcut = (ShortcutItem) item;
                Intent intent = new Intent(shortcut.getAction());
                // Empty package or data fields are left off, so such a shortcut resolves by its
                // action alone.
                if (!shortcut.getPackageName().isEmpty()) {
                    intent.setPackage(shortcut.getPackageName());
                }
                if (!shortcut.getData().isEmpty()) {
                    intent.setData(Uri.parse(shortcut.getData()));
                }
                // NEW_TASK starts the target in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            KioskAppDetail detail = (KioskAppDetail) item;
            if (detail.getAppType().equals("website")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The link, label and subdomain value travel to WebViewActivity as extras under
                // these keys.
                intent.putExtra("www.elrenor.net", detail.getWebsiteLink());
                intent.putExtra("elrenor", detail.getAppLable());
                intent.putExtra("subdomain", detail.getSubDomain());
                startActivity(intent);
                return;
            }
            Intent intent;
            String componentName = detail.getComponentName();
            // A stored activity name is launched directly as a launcher entry. Without one, the
            // package's launch intent is used, which is null when the package is gone or has no
            // launcher activity.
            if (componentName != null && !componentName.trim().isEmpty()) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(new ComponentName(detail.getPackageName(), componentName));
            } else {
                intent = packageManager.getLaunchIntentForPackage(detail.getPackageName());
            }
            if (intent == null) {
                Toast.makeText(context, "Package not found", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(intent);
        } catch (Exception e) {
            Log.e(logTag, "Open: " + e.getMessage());
            Toast.makeText(context, "Package not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every tap must fall within the window of the first of its run (longer for a larger
     * "blocked_status"); the run that reaches "blocked_status" taps opens the password dialog.
     */
    void countAdminTap() {
        int blockedStatus = KioskUtil.getAppSettingInt(context, "blocked_status", 5);
        // The window grows with the threshold: 8 s up to 10 taps, 14 s up to 20, 24 s up to 30,
        // and 30 s above that. With the default of 5, all five taps must land within 8 s of the
        // first.
        long timeoutMs = blockedStatus <= 10 ? 8000 : blockedStatus <= 20 ? 14000 : blockedStatus <= 30 ? 24000 : 30000;
        long currentTime = System.currentTimeMillis();
        // lastTapTime stays at the run's first tap, so the window does not slide. With the default
        // of 5, taps at 0, 2, 4, 6 and 7.9 s count 1 to 5 and open the dialog, while a fifth tap
        // at 8.1 s starts a new run at 1.
        if (lastTapTime != 0 && (currentTime - lastTapTime) <= timeoutMs) {
            tapCount++;
        } else {
            tapCount = 1;
            lastTapTime = currentTime;
        }
        Log.i(logTag, "Tap Counts [" + tapCount + " ]");
        // A threshold of 1 or less opens the dialog on the first tap. The counters are reset
        // first, so the next run starts fresh.
        if (tapCount >= blockedStatus) {
            tapCount = 0;
            lastTapTime = 0;
            // admin_mode is cleared by the close icon, not by a correct password.
            KioskUtil.putAppSettingBoolean(context, "admin_mode", true);
            showAdminPasswordDialog();
        }
    }

    void showAdminPasswordDialog() {
        // Returns early while a dialog is already showing, so further taps do not stack dialogs.
        if (adminDialog != null && adminDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_passoword, (ViewGroup) findViewById(R.id.root));
        final EditText passwordField = (EditText) view.findViewById(R.id.EditText_Password);
        ImageView imgCloseDialog = (ImageView) view.findViewById(R.id.imgCloseDialog);
        Button btnOkPress = (Button) view.findViewById(R.id.btnGoToAdminSettings);
        btnOkPress.setBackgroundColor(KioskUtil.getPrimaryColor(context));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        adminDialog = builder.create();
        // Neither back nor an outside touch closes it; only the close icon or a correct password
        // dismisses it.
        adminDialog.setCancelable(false);
        adminDialog.setCanceledOnTouchOutside(false);
        btnOkPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked against the database password on each press. A mismatch empties the
                // field and marks it with the error.
                if (passwordField.getText().toString().equals(dbHelper.getPassword())) {
                    KioskUtil.putAppSettingBoolean(context, "hint_llappsetting", false);
                    adminDialog.dismiss();
                    startActivity(new Intent(context, UserSettingsActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_wrongpassword), Toast.LENGTH_SHORT).show();
                    passwordField.setText("");
                    passwordField.setError(getString(R.string.toast_wrongpassword));
                }
            }
        });
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adminDialog.dismiss();
                KioskUtil.putAppSettingBoolean(context, "admin_mode", false);
            }
        });
        adminDialog.show();
    }

    /**
     * A strip of "setting_drawer" dp over the status bar that swallows touches, so the
     * notification drawer cannot be pulled down. Needs the draw-over-apps permission.
     */
    void addStatusBarOverlay() {
        // Does nothing while a strip is already attached, even from a new activity instance, or
        // when overlay permission is missing.
        if (statusBarOverlay != null || !canDrawOverlays(context)) {
            return;
        }
        int drawerHeight = KioskUtil.getAppSettingInt(context, "setting_drawer", 0);
        // A height of 0, the default, means no strip.
        if (drawerHeight <= 0) {
            return;
        }
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ERROR.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // NOT_FOCUSABLE leaves key input with the activity, NOT_TOUCH_MODAL passes touches outside
        // the strip to the windows below, and LAYOUT_IN_SCREEN measures from the screen top, over
        // the status bar.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, dpToPx(drawerHeight), type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // Built on the application context, so the strip does not hold this activity; onTouch
        // returning true consumes every touch on it.
        View overlay = new View(getApplicationContext());
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The same manager is kept for removeStatusBarOverlay.
        overlayManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        overlayManager.addView(overlay, params);
        statusBarOverlay = overlay;
    }

    /**
     * Returns whether a strip was removed, or false when none was attached. Clearing the field
     * lets addStatusBarOverlay attach a new one later.
     */
    public static boolean removeStatusBarOverlay() {
        if (statusBarOverlay == null) {
            return false;
        }
        overlayManager.removeView(statusBarOverlay);
        statusBarOverlay = null;
        return true;
    }

    /**
     * Before API 23 the draw-over-apps permission is granted at install, so this returns true
     * there.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Both senders limit the broadcast to this app's own package, so only its own receivers for
     * these actions get it.
     */
    public static void sendAllAppsBroadcast(Context context) {
        Intent intent = new Intent("net.elrenor.enterprisedevicekiosklockdown.SEND_DEVICE_DETAILS");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendDeviceDetails(Context context) {
        Intent intent = new Intent("net.elrenor.enterprisedevicekiosklockdown.DEVICE_DETAILS");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Writes the admin password stored in the database to this device's node under the given
     * activation code.
     */
    public static void passwordDialog(Context context, String activationCode) {
        DatabaseReference deviceNode = deviceNode(context, activationCode);
        if (deviceNode != null) {
            KioskDatabase database = new KioskDatabase(context);
            database.openDatabase();
            // Firebase setValue writes asynchronously and queues the write while offline.
            deviceNode.child("device_details").child("adminPassword").setValue(database.getPassword());
        }
    }

    /**
     * Keeps this device's node under the stored activation code synced, so its settings are
     * served from the local cache while offline.
     */
    public static void cachedActivationCode(Context context) {
        DatabaseReference deviceNode = deviceNode(context, KioskUtil.getAppSettingString(context, "activation_code", ""));
        if (deviceNode != null) {
            deviceNode.keepSynced(true);
        }
    }

    /**
     * Same path as passwordDialog, but it writes the given password under the stored activation
     * code.
     */
    public static void sendPasswordUpdate(Context context, String password) {
        DatabaseReference deviceNode = deviceNode(context, KioskUtil.getAppSettingString(context, "activation_code", ""));
        if (deviceNode != null) {
            deviceNode.child("device_details").child("adminPassword").setValue(password);
        }
    }

    public static void sendPeripheralSettings(Context context) {
        DatabaseReference deviceNode = deviceNode(context, KioskUtil.getAppSettingString(context, "activation_code", ""));
        if (deviceNode != null) {
            // Replaces the whole peripheral_settings child with what SendDeviceDetails collects.
            deviceNode.child("peripheral_settings").setValue(new SendDeviceDetails().collectPeripheralSettings(context));
        }
    }

    /**
     * This device's node under the activation code, or null while the device has no activation
     * code or device key (not activated).
     */
    static DatabaseReference deviceNode(Context context, String activationCode) {
        String deviceKey = KioskUtil.getSavedDeviceKey(context);
        // deviceKey is trimmed without a null check, so getSavedDeviceKey must return a non-null
        // string.
        if (activationCode == null || activationCode.trim().isEmpty() || deviceKey.trim().isEmpty()) {
            return null;
        }
        // The path is activationCode/deviceKey from the database root.
        return FirebaseDatabase.getInstance().getReference(activationCode).child(deviceKey);
    }

    int dpToPx(int dp) {
        // The result is truncated toward zero: 55 dp at a density of 2.625 is 144.375, which gives
        // 144 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Maps the text_color name to a color. Most names go through string resources parsed as color
     * strings, Orange comes from a color resource, and unknown names use the black entry.
     */
    int labelColor() {
        String textColor = KioskUtil.getAppSettingString(context, "text_color", "Black");
        int colorRes;
        switch (textColor) {
            case "Blue":
                colorRes = R.string.blue;
                break;
            case "Cyan":
                colorRes = R.string.cyan;
                break;
            case "Dark Grey":
                colorRes = R.string.dark_grey;
                break;
            case "Grey":
                colorRes = R.string.grey;
                break;
            case "Light Grey":
                colorRes = R.string.light_grey_text;
                break;
            case "Green":
                colorRes = R.string.green;
                break;
            case "Magenta":
                colorRes = R.string.magenta;
                break;
            case "Red":
                colorRes = R.string.red;
                break;
            case "White":
                colorRes = R.string.white;
                break;
            case "Yellow":
                colorRes = R.string.yellow;
                break;
            case "Orange":
                return ContextCompat.getColor(context, R.color.md_orange_500);
            default:
                colorRes = R.string.black;
        }
        // parseColor throws if the resource string is not a valid color.
        return Color.parseColor(getString(colorRes));
    }

    /**
     * Grid adapter over homeItems, with positions used as ids. getView rebinds every field of a
     * reused convertView, because it may still show another item's icon and label.
     */
    class HomeGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return homeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return homeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_home_app, parent, false);
            }
            ImageView iconView = (ImageView) view.findViewById(R.id.ivHomeIcon);
            TextView labelView = (TextView) view.findViewById(R.id.tvHomeLabel);
            Object item = homeItems.get(position);
            if (item instanceof ShortcutItem) {
                ShortcutItem shortcut = (ShortcutItem) item;
                labelView.setText(shortcut.getName());
                Drawable icon = null;
                // A blank path, a missing file or an undecodable file falls back to the launcher
                // icon.
                if (!shortcut.getIconPath().isEmpty() && new File(shortcut.getIconPath()).exists()) {
                    icon = Drawable.createFromPath(shortcut.getIconPath());
                }
                iconView.setImageDrawable(icon != null ? icon : ContextCompat.getDrawable(context, R.drawable.ic_launcher));
            } else {
                KioskAppDetail detail = (KioskAppDetail) item;
                labelView.setText(detail.getAppLable());
                // Website tiles use the icon resolved in loadHomeItems; app tiles use the
                // preloaded app icon.
                iconView.setImageDrawable(detail.getAppType().equals("website") ? detail.getWebsiteIcon() : detail.getDefaultAppIcon());
            }
            // Same formula as the column width, without the 40 dp; the default 100 gives 55 dp.
            int iconSize = dpToPx(55 * KioskUtil.getAppSettingInt(context, "icon_size_dp", 100) / 100);
            iconView.getLayoutParams().width = iconSize;
            iconView.getLayoutParams().height = iconSize;
            // text_size_sp is a percentage of 14 sp, in float math: 120 gives 16.8 sp.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f * KioskUtil.getAppSettingInt(context, "text_size_sp", 100) / 100);
            labelView.setTextColor(labelColor());
            return view;
        }
    }
}
