/*
 * Shows a boot-time progress bar that counts up to full, then opens the admin settings or starts
 * the locked single app or website, and finishes. A background thread advances the progress once
 * every progressDelayMs and posts each step to the main thread. The bar calls back into
 * onProgressChange, which acts when the bar reaches its maximum. Meanwhile, enough taps within a
 * time window open a password dialog, and a correct password redirects the end of the countdown to
 * user settings. The intent extra "key" chooses which lock is released and launched.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import net.elrenor.allowedwebsites.WebViewActivity;
import net.elrenor.enterprisedevicekiosklockdown.customview.NumberProgressBar;
import net.elrenor.enterprisedevicekiosklockdown.customview.OnProgressChangeListener;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class SingleModeProgressBar extends AppCompatActivity implements OnProgressChangeListener {
    TextView loadingText,enteringAdminText;
    PackageManager packageManager;
    SingleModeProgressBar activity;
    String logTag = "BootUpProgressBarAct";

    private NumberProgressBar progressBar;
    Context context;
    protected KioskDatabase dbHelper;
    /**
     * The lock mode from the launching intent's "key" extra; onProgressChange compares it,
     * ignoring case, with "SingleApp" and "SingleURL".
     */
    public static String mode = "";
    private AlertDialog passwordDialog;
    /**
     * The pause in milliseconds between the 100 progress steps, so the countdown lasts about 100
     * times this value; 300 ms gives 30 s.
     */
    int progressDelayMs = 300;
    /**
     * The longest time in milliseconds, measured from the first tap of a sequence, within which a
     * later tap still counts.
     */
    int timeoutMs = 8000;
    /**
     * Set by a correct password; onProgressChange resets it and opens user settings instead of
     * launching.
     */
    boolean passwordEntered = false;

    /**
     * Read from the database on every attempt rather than cached.
     */
    private String getAdminPassword() {
        return dbHelper.getPassword();
    }

    /**
     * Starts the locked app only when "single_app_mode" is on. It first counts user rows
     * (is_system_app 0), then launches only if that count is exactly two in app launcher mode or
     * exactly one otherwise; any other count starts nothing.
     */
    private void launchSingleApps() {

        if (KioskUtil.getAppSettingBoolean(context, "single_app_mode", false)) {
            if (!dbHelper.isDatabaseOpen()) {
                dbHelper.openDatabase();
            }

            Cursor cursor = dbHelper.getApps();
            int countPackages = 0;

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("is_system_app")) == 0) {
                    countPackages = countPackages + 1;
                }
            }

            if (KioskPolicy.getInstance(context).isAppLauncherMode()) {

                if (countPackages == 2) {
                    // The second pass walks every row and launches the user app that is not this
                    // package; system app rows are passed over.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Each row's launch is caught on its own, so one failed start is logged
                        // and the loop still moves to the next row.
                        try {
                            String singleapplunch = cursor.getString(cursor.getColumnIndex("package_name"));
                            String componentName = cursor.getString(cursor.getColumnIndex("component_name"));
                            if (!singleapplunch.equals("net.elrenor.enterprisedevicekiosklockdown")
                                    && cursor.getInt(cursor.getColumnIndex("is_system_app")) == 0) {
                                Intent intent;
                                // A non-blank component_name builds an explicit MAIN/LAUNCHER
                                // intent for that activity in a new task; a null or blank one
                                // falls back to the package's default launch intent.
                                if (componentName != null && !componentName.trim().isEmpty()) {
                                    ComponentName component = new ComponentName(singleapplunch, componentName);
                                    intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    intent.setComponent(component);
                                    context.startActivity(intent);
                                } else {
                                    intent = packageManager.getLaunchIntentForPackage(singleapplunch);
                                    context.startActivity(intent);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }

                }


            } else {

                // In this mode only system app rows are skipped, so the one user app is launched.
                if (countPackages == 1) {
                    cursor.moveToFirst();


                    while (!cursor.isAfterLast()) {
                        try {
                            String singleapplunch = cursor.getString(cursor.getColumnIndex("package_name"));
                            String componentName = cursor.getString(cursor.getColumnIndex("component_name"));
                            Intent intent;
                            if (cursor.getInt(cursor.getColumnIndex("is_system_app")) != 0) {
                                // a system app row
                            } else if (componentName != null && !componentName.trim().isEmpty()) {
                                ComponentName component = new ComponentName(singleapplunch, componentName);
                                intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.setComponent(component);
                                context.startActivity(intent);
                            } else {
                                intent = packageManager.getLaunchIntentForPackage(singleapplunch);
                                context.startActivity(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }


                }
            }
            // The cursor is closed only after both passes, because the launch loops rewind the
            // same cursor that was used for counting.
            cursor.close();
        }
    }

    /**
     * Opens the single allowed website only when "single_url_mode" is on and the website table has
     * exactly one row; with zero or several rows nothing starts. A link listed in
     * KioskUtil.EMPTY_STRINGS shows a toast instead.
     */
    public void launchSingleUrl() {
        if (KioskUtil.getAppSettingBoolean(context, "single_url_mode", false)) {
            if (!dbHelper.isDatabaseOpen()) {
                dbHelper.openDatabase();
            }
            Cursor cursor = dbHelper.getWebsiteNames();
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                if (!Arrays.asList(KioskUtil.EMPTY_STRINGS).contains(cursor.getString(cursor.getColumnIndex("websitelink")))) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("www.elrenor.net", cursor.getString(cursor.getColumnIndex("websitelink")));
                    intent.putExtra("elrenor", cursor.getString(cursor.getColumnIndex("websitename")));
                    // The subdomain column is read as text and parsed here; a non-numeric value
                    // makes Integer.parseInt throw NumberFormatException.
                    intent.putExtra("subdomain", Integer.parseInt(cursor.getString(cursor.getColumnIndex("subdomain"))));
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Blocked Urls", Toast.LENGTH_LONG).show();
                }
            }
            cursor.close();
        }

    }

    public void showPasswordDialog() {
        passwordDialog = createPasswordDialog();
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.show();
    }

    void openUserSettings() {
        Intent int_kiosk = new Intent(this, UserSettingsActivity.class);
        startActivity(int_kiosk);
    }

    /**
     * Created with the activity on the main thread, so runnables posted by the progress thread run
     * on the UI thread, where the bar can be updated.
     */
    private Handler handler = new Handler();

    private int progress = 0;
    private int tapCount = 0;
    /**
     * Zero means no tap sequence has started yet.
     */
    private long lastTapTime = 0;

    /**
     * Builds the non-cancelable admin password dialog, with the OK button in the saved primary
     * color, or the fixed color when the stored value is 0.
     */
    public AlertDialog createPasswordDialog(){
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_passoword, (ViewGroup) activity.findViewById(R.id.root));
        final  EditText passwordField = (EditText) view.findViewById(R.id.EditText_Password);
        ImageView imgCloseDialog = (ImageView) view.findViewById(R.id.imgCloseDialog);
        Button btnOkPress = (Button) view.findViewById(R.id.btnGoToAdminSettings);
        int primaryColor = KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0);
        btnOkPress.setBackgroundColor(primaryColor != 0 ? primaryColor : Color.parseColor("#990D00"));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        try {
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        btnOkPress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A match sets admin_mode, clears hint_llappsetting, shows the entering-admin text
                // and sets passwordEntered. A mismatch shows a toast and replaces the dialog with
                // a fresh, empty one, so each wrong entry reopens the prompt.
                if (passwordField.getText().toString().equals(getAdminPassword())) {
                    KioskUtil.putAppSettingBoolean(SingleModeProgressBar.this.context, "admin_mode", true);
                    KioskUtil.putAppSettingBoolean(SingleModeProgressBar.this.context,  "hint_llappsetting", false);
                    enteringAdminText.setVisibility(View.VISIBLE);
                    passwordDialog.dismiss();
                    passwordEntered = true;
                } else {
                    Toast.makeText(getApplication(), getString(R.string.toast_wrongpassword), Toast.LENGTH_SHORT).show();
                    passwordDialog.dismiss();
                    showPasswordDialog();
                }
            }
        });
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog clears the admin_mode flag.
                passwordDialog.dismiss();
                if (KioskUtil.getAppSettingBoolean(context, "admin_mode", false)) {
                    KioskUtil.putAppSettingBoolean(context, "admin_mode", false);
                }

            }
        });
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(passwordField, 0);
        }

        return alertDialog;
    }


    @Override
    public void onBackPressed() {
        // Do nothing - Disable back button
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window and the inflated
        // views use it.
        setTheme(KioskUtil.THEME_RES);
        super.onCreate(savedInstanceState);
        // set the layout for the Activity
        setContentView(R.layout.activity_singlemode_progressbar);
        mode = getIntent().getStringExtra("key");
        activity = this;

        // Screen timeout
        boolean active = KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false);
        if (!active) {
            // Turn off screen timeout
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        loadingText = (TextView) findViewById(R.id.tvLoading);
        enteringAdminText = (TextView) findViewById(R.id.txtEnteringAdmin);
        // blocked_status (default 5) sets both the tap threshold and the pacing. Up to 10 gives
        // 300 ms steps and an 8 s window, up to 20 gives 400 ms and 14 s, up to 30 gives 500 ms
        // and 24 s, and up to 50 gives 700 ms and 30 s. Above 50 the field defaults stay. For
        // example, 15 makes the bar take about 40 s.
        if (KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5) <= 10) {
            progressDelayMs = 300;
            timeoutMs = 8000;
        } else if (KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5) <= 20) {
            progressDelayMs = 400;
            timeoutMs = 14000;
        } else if (KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5) <= 30) {
            progressDelayMs = 500;
            timeoutMs = 24000;
        } else if (KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5) <= 50) {
            progressDelayMs = 700;
            timeoutMs = 30000;
        }

        packageManager = getPackageManager();
        context = this;
        // Opened here and closed in onDestroy; the launch methods reopen it if it has been closed.
        dbHelper = new KioskDatabase(this);
        dbHelper.openDatabase();
        progressBar = (NumberProgressBar) findViewById(R.id.numberProgressbar);
        progressBar.setOnProgressBarListener(this);

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                // Runs 100 increments from 0, and the bar's listener decides when the countdown
                // ends. progressDelayMs is read on every step, so the +20 from a password prompt
                // slows the remaining steps.
                while (progress < 100) {
                    progress++;
                    // Update the progress bar
                    handler.post(new Runnable() {
                        public void run() {
                             progressBar.incrementProgressBy(1);
                        }
                    });
                    try {
                        // Pause between steps to show the progress slowly.
                        Thread.sleep(progressDelayMs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // A stored primary color of 0 means none is set, so the texts, the bar and the status bar
        // fall back to the fixed color. The status bar gets a darkened shade, and only on Lollipop
        // or later, where setStatusBarColor exists.
        int primaryColor = KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0);
        if (primaryColor != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(KioskUtil.darkenColor(primaryColor));
            }
            enteringAdminText.setTextColor(primaryColor);
            loadingText.setTextColor(primaryColor);
            progressBar.setReachedBarColor(primaryColor);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(KioskUtil.darkenColor(Color.parseColor("#990D00")));
            }
            enteringAdminText.setTextColor(Color.parseColor("#990D00"));
            loadingText.setTextColor(Color.parseColor("#990D00"));
            progressBar.setReachedBarColor(Color.parseColor("#990D00"));
        }
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed before the database is closed.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    /**
     * Returns false for every key, including Home and Back, so this method consumes no key event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_HOME)) {
            return false;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }
        return false;
    }


    /**
     * Only finger-up events count. A tap within timeoutMs of the sequence's first tap increments
     * tapCount; otherwise it starts a new sequence at 1. The threshold is checked before counting:
     * with blocked_status 5, five taps bring tapCount to 5, and the sixth opens the dialog and
     * adds 20 ms per step. Later taps pass 5 and don't reopen it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long currentTime = System.currentTimeMillis();
            if (tapCount == KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5)) {
                showPasswordDialog();
                progressDelayMs += 20;
            }
            Log.i(logTag, "TimeOut Expire [" + timeoutMs + " ]");
            if (lastTapTime != 0 && (currentTime - lastTapTime) <= timeoutMs) {
                tapCount++;
                Log.i(logTag, "Tap Counts [" + tapCount + " ]");
            } else {
                // start a new tap sequence
                tapCount = 1;
                lastTapTime = currentTime;
            }

            return true;
        }
        return false;
    }


    /**
     * Acts only when the bar reports its maximum. It first releases the lock for the current mode,
     * then opens user settings if a password was entered or runs the mode's launcher otherwise. It
     * then finishes so this screen leaves the back stack.
     */
    @Override
    public void onProgressChange(int current, int max) {
        if (current == max) {
            Log.i("data", "onProgressChange: ");
            if (mode.equalsIgnoreCase("SingleApp")){
                KioskPolicy.getInstance(this).setSingleAppLock(false);
            } else if (mode.equalsIgnoreCase("SingleURL")){
                KioskPolicy.getInstance(this).setSingleUrlLock(false);
            }

            if (passwordEntered) {
                passwordEntered = false;
                openUserSettings();
                Log.i("data", "onProgressChange: PasswordEntered");
            } else if (mode.equalsIgnoreCase("SingleApp")) {
                    Log.i("data", "onProgressChange: else");
                    launchSingleApps();
            } else if (mode.equalsIgnoreCase("SingleURL")) {
                launchSingleUrl();
            }
            finish();

        }
    }
}
