/*
 * Walks the user through making this app the device's home launcher. onCreate stores the activity
 * in static fields, sets the onboarding and help-screen flags in KioskPolicy, sizes the stored
 * drawer setting from the status bar height, and themes the toolbar and button from the stored
 * primary color. Tapping the set-default button opens a dialog with a ten-second countdown. The OK
 * button or the end of the countdown calls switchToHome, which enables the home components, clears
 * this package's preferred activities and then asks for the home role or fires a HOME intent.
 * showDialog and switchToHome read the static appContext, so onCreate must have run first.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Locale;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;
import net.elrenor.enterprisedevicekiosklockdown.util.LauncherUtils;

public class OnboardActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String logTag = "OnboardActivity";
    /**
     * Set to this activity in onCreate and used as the context by showDialog and switchToHome;
     * being static, it holds whichever instance was created last.
     */
    private static ContextWrapper appContext;
    /**
     * Last created instance, so finishOnboarding can close the screen from elsewhere; stays null
     * until onCreate runs.
     */
    public static Activity currentActivity = null;
    TextView step1Text, step2Text, step3Text, step4Text,countdownText;
    Toolbar toolbar;
    ImageView helpImageView;
    private AppCompatButton setDefaultButton;
    private SharedPreferences prefs;
    AlertDialog dialog;
    private ProgressBar progressBar;
    /**
     * Progress bar value out of a maximum of 100; showDialog resets it to 9 and each countdown
     * tick adds 9, so after nine ticks it reads 90.
     */
    public int progress = 0;
    private CountDownTimer countDownTimer;
    private long countdownDurationMillis = 10000; // 10 seconds by default
    /**
     * Updated on every tick and read by updateCountdownText to show the time left.
     */
    private long remainingMillis = countdownDurationMillis; // Initialize with the initial countdown duration
    /**
     * Time of the last accepted tap on the set-default button, in SystemClock.elapsedRealtime
     * milliseconds; it starts at 0, so the first tap always gets through.
     */
    private long lastClickMillis;
    /**
     * Divides by the system display density and truncates the result, so 63 px at density 2.625
     * gives 24.
     */
    public static int pxToDp(int px) {
        Resources resources = Resources.getSystem();
        return (int) (px / resources.getDisplayMetrics().density);
    }
    /**
     * Does nothing when no instance has been created yet.
     */
    public static void finishOnboarding() {
        if (OnboardActivity.currentActivity != null) {
            Log.i(logTag, "onBoardActivity.finish() activity");
            OnboardActivity.currentActivity.finish();
        }
    }
    /**
     * On API 29 and above, called only from switchToHome.
     */
    private void requestHomeRole () {
        RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
        // The system role dialog is shown only when the home role exists and this app does not
        // hold it yet.
        if (roleManager.isRoleAvailable(RoleManager.ROLE_HOME) && !roleManager.isRoleHeld(RoleManager.ROLE_HOME)) {
            Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME);
            // Request code 1 is not checked: onActivityResult only forwards to super, so the
            // user's answer is not acted on here.
            startActivityForResult(roleRequestIntent, 1);
        } else {
            // The role is held or unavailable, so fire a plain HOME intent and let the system
            // resolve the home app.
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_HOME);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        }
    }

    private void startCountdown() {
        // Resetting to the full duration makes each new dialog count down from ten seconds again.
        remainingMillis = countdownDurationMillis;

        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                progress = progress+9;
                progressBar.setProgress((int) progress);
                updateCountdownText();
            }
            @Override
            public void onFinish() {
                // When the time runs out, this acts like the OK button: it closes the dialog and
                // starts the home switch. Any exception is printed and not thrown.
                countDownTimer.cancel();
                try {
                    dialog.dismiss();
                    switchToHome();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Formats the remaining time as mm:ss; for example, 9500 ms gives 9 whole seconds, so it shows
     * 00:09.
     */
    private void updateCountdownText() {
        int minutes = (int) (remainingMillis / 1000) / 60;
        int seconds = (int) (remainingMillis / 1000) % 60;
        String timeLeft = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        countdownText.setText(timeLeft);
    }

    /**
     * Called first by switchToHome, so HomeActivity is enabled before any HOME intent is sent.
     */
    void enableHomeActivity(){
        // Enable the HomeActivity component
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(getApplicationContext(), HomeActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Clear preferred activities
        pm.clearPackagePreferredActivities(getApplication().getPackageName());
    }
    /**
     * Order matters: enable both home components, send the role request or HOME intent, restart
     * the launcher, and only then put the fake launcher back to its manifest default state. Needs
     * appContext from onCreate.
     */
    public void switchToHome() {
        PackageManager pm = appContext.getPackageManager();
        enableHomeActivity();
        // The fake launcher is enabled only for the span between here and the reset at the end of
        // this method.
        ComponentName compName = new ComponentName(appContext, FakeHomeLauncherActivity.class);
        pm.setComponentEnabledSetting(
                compName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Launch the default home app again to make change default app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above the home role is requested through RoleManager; older levels
            // fall back to the HOME intent below.
            requestHomeRole();
        } else {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_HOME);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(launchIntent);
        }

        // Restart runs after the intent is sent and before the fake launcher is reset.
        LauncherUtils.restartLauncher(this);

        // Return the fake launcher to its default enabled state
        pm.setComponentEnabledSetting(
                compName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * Builds the countdown dialog, wires its Cancel and OK buttons, starts the timer and shows the
     * dialog at the top of the screen.
     */
    public void showDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext,R.style.MyDialogStyle1);
        @SuppressLint({"InflateParams", "LocalSuppress"}) View dialogview = this.getLayoutInflater().inflate(R.layout.lock_description_dialog,null);
        builder.setView(dialogview);
        dialog=builder.create();
        // The dialog closes only by the back key, Cancel, OK or the end of the countdown.
        dialog.setCanceledOnTouchOutside(false);
        // Back-key cancel also stops the timer, so onFinish cannot switch home after the user has
        // backed out.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });

        TextView cancel = (TextView) dialogview.findViewById(R.id.tvCancel);
        progressBar = (ProgressBar)dialogview.findViewById(R.id.progressBar);
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // countDownTimer is not null here, because startCountdown runs below before the
                // dialog can be shown or tapped.
                countDownTimer.cancel();
            }
        });
        // The bar starts at 9 so that it shows progress as soon as the dialog appears.
        progress = 0;
        countdownText = dialogview.findViewById(R.id.text_view_countdown);
        progress = progress+9;
        progressBar.setProgress((int) progress);
        progressBar.setMax(100);
        // The timer starts before dialog.show(), so the countdown includes the time taken to
        // display the dialog.
        startCountdown();
        TextView tvOK = (TextView) dialogview.findViewById(R.id.tvOk);
        // A stored value of 0 means no color has been chosen, so the fixed hex fallback is used.
        int primaryColorInt = KioskUtil.getAppSettingInt(appContext, "strPrimaryColor", 0);
        if (primaryColorInt == 0) {
            primaryColorInt = Color.parseColor("#990D00");
        }
        tvOK.setTextColor(primaryColorInt);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss before cancelling, so the dialog closes even if the timer call or the
                // home switch throws.
                dialog.dismiss();
                try {
                    countDownTimer.cancel();
                    switchToHome();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        dialog.show();
        // Set after show(), once the dialog's window exists.
        dialog.getWindow().setGravity(Gravity.TOP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Wires the views and sets up state for the whole onboarding flow; the static fields and
     * stored settings set here are what showDialog and switchToHome rely on.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        // Must come before any use of appContext below and in showDialog or switchToHome.
        appContext = this;
        KioskPolicy.getInstance(this).setOnboarding(true);
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        setDefaultButton= findViewById(R.id.buttonSetDefaultHome);
        setDefaultButton.setOnClickListener(this);
        helpImageView = findViewById(R.id.imageViewHelpOnboarding);
        toolbar= findViewById(R.id.toolbar_onboard_ll);
        step1Text= findViewById(R.id.textView1);
        step2Text= findViewById(R.id.textView2);
        step3Text= findViewById(R.id.textView3);
        step4Text= findViewById(R.id.textView4);
        step1Text.setText(Html.fromHtml("Please be sure to choose <font color=\"red\"> Always </font>button\nafter you select GoKiosk."),TextView.BufferType.SPANNABLE);
        step2Text.setText("Or if there is no Always button then ");
        step3Text.setText(Html.fromHtml("check  <font color=\"red\">“Use by default for this action”</font>\n checkbox and after that select GoKiosk"),TextView.BufferType.SPANNABLE);
        step4Text.setText(Html.fromHtml("Select <b>ALWAYS</b> when prompted"));

        // Any level from LOLLIPOP up passes this check, as does API 19, so only API 20 and lower
        // levels other than 19 keep the layout's image.
        if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 23 || Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25 || Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            helpImageView.setImageResource(R.drawable.onboard_img_bg);
        }
        prefs = getSharedPreferences("app_setting", MODE_PRIVATE);
        // Resets the stored exit flag to false each time onboarding opens.
        prefs.edit()
                .putBoolean(getString(R.string.pref_keyvalue_exit), false)
                .apply();
        currentActivity=this;

        // Set drawer size
        int odrawer = KioskUtil.getAppSettingInt(appContext, "setting_drawer", 0);
        int orgdrawer = KioskUtil.getAppSettingInt(appContext, "setting_drawer_default", 0);
        // Computed only when nothing is stored yet; a stored nonzero value is kept, and so is
        // setting_drawer_default.
        if (odrawer == 0) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                odrawer = getResources().getDimensionPixelSize(resourceId);
            }
            // Converts the system status bar height to dp and adds 2; for example, 72 px at
            // density 3.0 gives 24 + 2 = 26. If the dimension is missing, odrawer stays 0 and
            // becomes 2.
            odrawer = pxToDp(odrawer) + 2;
            if (orgdrawer == 0) {
                orgdrawer = odrawer;
            }
        }
        // Both values are written back even when unchanged, so later reads find them set.
        KioskUtil.putAppSettingInt(appContext, "setting_drawer", odrawer);
        KioskUtil.putAppSettingInt(appContext, "setting_drawer_default", orgdrawer);

        KioskPolicy.getInstance(appContext).setHelpScreenActive(true);
        // A nonzero stored color tints the toolbar and darkens the status bar; 0 falls back to the
        // fixed hex color in the else branch.
        int primaryColorInt = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        if (primaryColorInt != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(KioskUtil.darkenColor(primaryColorInt));
            }
            Drawable softUpBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(appContext, R.drawable.actionbar_bg);
            if (softUpBackground != null) {
                softUpBackground = DrawableCompat.wrap(softUpBackground);
                DrawableCompat.setTint(softUpBackground, primaryColorInt);
                toolbar.setBackgroundDrawable(softUpBackground);
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(KioskUtil.darkenColor(Color.parseColor("#990D00")));
            }
            Drawable softUpBackground = androidx.appcompat.content.res.AppCompatResources.getDrawable(appContext, R.drawable.actionbar_bg);
            if (softUpBackground != null) {
                softUpBackground = DrawableCompat.wrap(softUpBackground);
                DrawableCompat.setTint(softUpBackground, Color.parseColor("#990D00"));
                toolbar.setBackgroundDrawable(softUpBackground);
            }
        }
        // Maps each stored primary color to a theme style in KioskUtil.THEME_RES and a matching
        // button background.
        switch (KioskUtil.getAppSettingInt(getApplicationContext(), "strPrimaryColor", 0)) {
            // No color stored: only the button background is set, and THEME_RES keeps its current
            // value.
            case 0:
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
                break;
            case -6746880:
                KioskUtil.THEME_RES = R.style.AppTheme;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_bg_1));
                break;
            case -1762269:
                KioskUtil.THEME_RES = R.style.AppTheme_Red;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_red_bg_2));
                break;
            case -1499549:
                KioskUtil.THEME_RES = R.style.AppTheme_DarkPink;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));
                break;
            case -144437:
                KioskUtil.THEME_RES = R.style.AppTheme_LightPink;
                setDefaultButton.setBackground(getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));
                break;
            case -6543440:
                KioskUtil.THEME_RES = R.style.AppTheme_Violet;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_violet_bg_4));
                break;
            case -10011977:
                KioskUtil.THEME_RES = R.style.AppTheme_Indigo;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));
                break;
            case -11110404:
                KioskUtil.THEME_RES = R.style.AppTheme_Blue;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_blue_bg_6));
                break;
            case -16537100:
                KioskUtil.THEME_RES = R.style.AppTheme_SkyBlue;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));
                break;
            case -16728876:
                KioskUtil.THEME_RES = R.style.AppTheme_Cyan;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));
                break;
            case -16738680:
                KioskUtil.THEME_RES = R.style.AppTheme_Teal;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app__theme_teal_bg_9));
                break;
            case -14312668:
                KioskUtil.THEME_RES = R.style.AppTheme_Green;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_green_bg_10));
                break;
            case -7617718:
                KioskUtil.THEME_RES = R.style.AppTheme_LightGreen;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));
                break;
            case -3285959:
                KioskUtil.THEME_RES = R.style.AppTheme_Lime;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_lime_bg_20));
                break;
            case -5317:
                KioskUtil.THEME_RES = R.style.AppTheme_Yellow;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));
                break;
            case -26624:
                KioskUtil.THEME_RES = R.style.AppTheme_LightOrange;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_light_orange_13));
                break;
            case -43230:
                KioskUtil.THEME_RES = R.style.AppTheme_Orange;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_orange_bg_14));
                break;
            case -8825528:
                KioskUtil.THEME_RES = R.style.AppTheme_Brown;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_brown_bg_15));
                break;
            case -10453621:
                KioskUtil.THEME_RES = R.style.AppTheme_BlueGrey;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));
                break;
            case -6381922:
                KioskUtil.THEME_RES = R.style.AppTheme_Gray;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_gray_bg_16));
                break;
            case -16777216:
                KioskUtil.THEME_RES = R.style.AppTheme_Black;
                setDefaultButton .setBackground(getResources().getDrawable(R.drawable.app_theme_black_bg_19));
                break;
            // An unrecognized color resets THEME_RES to the base theme and stores a dark color,
            // but it leaves the button background unchanged.
            default:
                KioskUtil.THEME_RES = R.style.AppTheme;
                KioskUtil.applyAppSettingInt(getApplicationContext(), "strPrimaryDarkColor", -3840487);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Stops the timer and closes the dialog so that onFinish cannot dismiss the dialog or switch
     * home after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSetDefaultHome) {
            // Taps within 1000 ms of the last accepted one return early, so a double tap cannot
            // open two dialogs or start two timers.
            if (SystemClock.elapsedRealtime() - lastClickMillis >=1000) {
                lastClickMillis = SystemClock.elapsedRealtime();
                Toast.makeText(this, getString(R.string.toast_setdefault_home), Toast.LENGTH_SHORT).show();
            }
            else return;
            try {
                // A failure while building the dialog is printed and leaves the screen as it was.
                showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
