/*
 * Shows a progress bar over the wallpaper that fills in 100 steps on a worker thread and then
 * finishes the activity. While it runs, a quick burst of taps opens a password dialog. The
 * "blocked_status" setting sets the length of that burst, the delay between progress steps and the
 * time window for the taps. A password that matches the one stored in KioskDatabase sets
 * "admin_mode" and opens UserSettingsActivity. progress and screenTimeout are shared between the
 * worker thread, the main thread and the touch handler.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class BootUpProgressBarActivity extends androidx.appcompat.app.AppCompatActivity {

    ProgressBar progressBar;
    int progress = 0;
    Handler handler = new Handler();
    Context context;
    protected KioskDatabase settingsHelper;
    private LayoutInflater layoutInflater;
    RelativeLayout rootLayout;
    AlertDialog passwordDialog;
    private int tapCount = 0;
    private long lastTapTime = 0;
    private TextView textView;
    String logTag = "BootUpProgressBarAct";
    /**
     * Sleep between progress steps in milliseconds: 100 steps at 300 ms take about 30 seconds.
     */
    int screenTimeout = 300;
    /**
     * How long, counted from the first tap of a burst, later taps still count toward the burst.
     */
    int timeoutMillis = 8000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_up_progress_bar);
        Log.d(logTag, "In BootUpProgressBarActivity");
        // The returned colour is discarded.
        KioskUtil.getAppSettingString(getApplicationContext(), "color_code", "#990D00");

        rootLayout = (RelativeLayout) findViewById(R.id.relativeBoot);
        Drawable wallpaperDrawable = WallpaperManager.getInstance(getApplicationContext()).getDrawable();
        rootLayout.setBackgroundDrawable(wallpaperDrawable);

        // The setting is read again in each branch. Examples: the default 5 gives 300 ms per step
        // and an 8000 ms window, 15 gives 400/14000, 25 gives 500/24000 and 40 gives 700/30000.
        // Any value above 50 keeps the field initialisers of 300/8000.
        if (KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5) <= 10) {
            screenTimeout = 300;
            timeoutMillis = 8000;
        } else if (KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5) <= 20) {
            screenTimeout = 400;
            timeoutMillis = 14000;
        } else if (KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5) <= 30) {
            screenTimeout = 500;
            timeoutMillis = 24000;
        } else if (KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5) <= 50) {
            screenTimeout = 700;
            timeoutMillis = 30000;
        }

        context = this;
        settingsHelper = new KioskDatabase(this);
        settingsHelper.openDatabase();
        textView = (TextView) findViewById(R.id.textView1);
        progressBar = (ProgressBar) findViewById(R.id.progressBarAtStartBoot);
        new Thread(new Runnable() {
            public void run() {

                // The posted runnable reads progress when the main thread runs it, which may be
                // after the worker has already advanced it further.
                while (progress < 100) {
                    progress++;

                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);

                            // The activity closes only when progress reaches the bar's max, so the
                            // loop limit of 100 and the layout's max have to agree.
                            if (progress == progressBar.getMax()) {
                                finish();
                            }

                        }
                    });
                    try {
                        Log.d(logTag, "Screen TimeOut [" + screenTimeout + " ]");

                        // The sleep reads screenTimeout on each step, so the 20 ms that
                        // onTouchEvent adds slows all remaining steps.
                        Thread.sleep(screenTimeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

        }).start();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long clickTime = System.currentTimeMillis();

            // The check runs before this tap is counted. With blocked_status 5: tap 1 sets the
            // count to 1, taps 2 to 5 raise it to 5, and tap 6 sees 5 and opens the dialog. The
            // count then goes to 6, so the dialog does not open again until a new burst begins.
            if (tapCount == KioskUtil.getAppSettingInt(getApplicationContext(), "blocked_status", 5)) {

                // admin_mode is set only once the password is accepted. Cancel clears it.
                showPasswordDialog();
                screenTimeout = screenTimeout + 20;

            }
            Log.d(logTag, "TimeOut Expire [" + timeoutMillis + " ]");

            // lastTapTime changes only when a burst starts, so every tap must land within
            // timeoutMillis of the first tap, not of the previous one.
            if (lastTapTime != 0 && clickTime - lastTapTime <= timeoutMillis) {
                tapCount++;
                Log.d(logTag, "Tap Counts [" + tapCount + " ]");
            } else {
                // re-initialise the tap count
                lastTapTime = clickTime;
                tapCount = 1;
            }
            return true;
        }

        // Events other than ACTION_UP are not consumed.
        return false;

    }


    public void showPasswordDialog() {
        // A new dialog is built on each call, and the field always points at the most recent one.
        passwordDialog = createPasswordDialog();
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.show();

    }

    public AlertDialog createPasswordDialog() {
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.dialog_passoword, (ViewGroup) findViewById(R.id.root));
        final EditText inputPassword = (EditText) layout.findViewById(R.id.EditText_Password);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Password");
        builder.setView(layout);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // passwordDialog here is the field, so it is the latest dialog shown.
                passwordDialog.dismiss();
                if (KioskUtil.getAppSettingBoolean(context, "admin_mode", false)) {
                    KioskUtil.putAppSettingBoolean(context, "admin_mode", false);
                }
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String password = inputPassword.getText().toString();
                // The stored password is read from the database on each attempt. A wrong entry
                // shows a toast and opens a fresh dialog, so the prompt repeats until the password
                // matches or Cancel is pressed.
                if (password.equals(getPassword())) {
                    KioskUtil.putAppSettingBoolean(context, "admin_mode", true);
                    KioskUtil.putAppSettingBoolean(context, "hint_llappsetting", false);
                    openUserSettings();
                } else {
                    Toast.makeText(getApplication(), getString(R.string.toast_wrongpassword), Toast.LENGTH_SHORT).show();
                    showPasswordDialog();

                }
            }
        });
        Log.d(logTag, "returning builder!");
        AlertDialog passwordDialog = builder.create();
        // Keeps the soft keyboard open while the dialog is showing, so the password can be typed
        // at once.
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return passwordDialog;

    }

    void openUserSettings() {
        Intent intentObject = new Intent(this, UserSettingsActivity.class);
        startActivity(intentObject);
    }

    final String getPassword() {
        String password = settingsHelper.getPassword();
        return password;
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate before the activity is torn down.
        settingsHelper.close();
        super.onDestroy();
    }

}
