/*
 * Hosts a preference screen where a kiosk operator tunes the home screen's look and some device
 * behavior, storing each choice through KioskUtil preferences or, for Wi-Fi and Bluetooth, through
 * KioskPolicy. The activity only sets up the theme, the keep-screen-on flag and the shared static
 * state, then puts SettingsFragment in as its content. The fragment fills in summaries from stored
 * values, enables or disables the rows according to the upgrade_status flag, and sends every row
 * click through onPreferenceClick, which opens the matching dialog. Static fields such as
 * activityContext, inflater, the dialog references, the list indexes and the Wi-Fi and Bluetooth
 * state codes are shared between the two classes. activityContext must therefore be set in the
 * activity's onCreate before any fragment dialog uses it. Back and up navigation both leave for
 * UserSettingsActivity and finish this screen.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import net.elrenor.enterprisedevicekiosklockdown.customview.ColorPickerDialog;
import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskPolicy;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * Activity part of the screen. Most of its fields are static so that the nested fragment, which
 * has no reference to an outer instance, can reach them. As a result they keep their values across
 * activity instances until overwritten.
 */
public class CustomizeLookFeelActivity extends AppCompatActivity {

    /**
     * Shared inflater, set in onCreate and reassigned by each dialog builder in the fragment
     * before it inflates its layout.
     */
    public static LayoutInflater inflater;
    /**
     * Held statically because the title dialog's cancel button dismisses the dialog through this
     * field, which showDialog assigns before showing it.
     */
    public static AlertDialog homeSettingDialog;
    /**
     * Holds the most recently created activity, so dialogs, toasts and KioskPolicy lookups made
     * from the fragment all go through that instance.
     */
    static Context activityContext;
    static ActionBar actionBar;
    private static String TAG = CustomizeLookFeelActivity.class.getSimpleName();
    /**
     * Checked positions of the icon size, font size and text color lists. The fragment's onCreate
     * derives them from the stored labels, and each list selection updates them, so the next time
     * a list opens it marks the last choice.
     */
    static int iconSizeIndex;
    static int fontSizeIndex;
    static int textColorIndex;
    /**
     * Kept so the single-choice click listeners, which are attached before builder.create()
     * returns the dialog, can still dismiss it when an item is picked later.
     */
    static AlertDialog iconSizeDialog;
    static AlertDialog fontSizeDialog;
    static AlertDialog textColorDialog;
    /**
     * State codes for the Wi-Fi and Bluetooth rows: 0 means don't care, 1 means always on, 2 means
     * always off. onCreate sets them from KioskPolicy, the radio dialog updates them, and
     * onPreferenceClick passes them back into showWifiBluetoothDialog.
     */
    static int wifiState;
    static int bluetoothState;
    /**
     * Shared by the tap count dialog and the tap notification dialog. Whichever was shown last is
     * the one their cancel icons dismiss.
     */
    private static AlertDialog tapCountDialog;
    ThemeHelper themeHelper;

    /**
     * Lets the default back handling finish the activity, then starts UserSettingsActivity. The
     * intent is built on the application context, which is not an activity, so
     * FLAG_ACTIVITY_NEW_TASK is required for startActivity to accept it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(),UserSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is stored statically before applyTheme runs, because applyTheme and the
        // fragment's color listener both pass it to ThemeHelper.applyWindowStyle. A null bar is
        // only guarded here; the up arrow it enables is handled in onOptionsItemSelected.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The theme is applied before the fragment is added, so the preference views created later
        // are inflated under KioskUtil.THEME_RES.
        applyTheme();
        setTitle(R.string.activity_title_customizelookandfeel);

        // Keep the screen on unless the display is allowed to time out
        if(!KioskUtil.getBooleanPref(getApplicationContext(), "screen_timeout", false)) {
            Log.i(TAG, "Screen Timeout");
            // The fragment's screen timeout switch adds or clears this same flag on the live
            // window when it changes. This block only sets the starting state; a missing
            // preference counts as false, so the screen is kept on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Assigned before the fragment is committed, so the static inflater is already set when
        // the fragment's dialogs later replace it with their own.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Used by the fragment's dialogs, toasts and policy calls made after its onCreate, which
        // reads the Wi-Fi and Bluetooth policy through its own activity.
        activityContext = this;

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

    }

    /**
     * Treats the action bar's up arrow exactly like the back key: start UserSettingsActivity in a
     * new task and finish. It returns true for every item, so any other menu item is consumed
     * without action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(),UserSettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
        return true;
    }

    /**
     * Runs the theme and window styling again each time the activity comes back to the foreground,
     * for example after the lock screen or wall screens started from the fragment close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
    }

    // Applies the kiosk theme and styles the window and the action bar
    private void applyTheme() {
        // Creates a new ThemeHelper on every call and styles the window and the static action bar.
        // The fragment repeats only the applyWindowStyle part after a new primary color is picked.
        setTheme(KioskUtil.THEME_RES);
        themeHelper =  new ThemeHelper(this);
        ThemeHelper.applyWindowStyle(getWindow(), actionBar);
    }

    /**
     * Preference fragment that holds all the settings logic. It is its own click listener for most
     * rows, and onPreferenceClick tells the rows apart by their key strings. It reads and writes
     * preferences through getActivity() or the shared activityContext and updates each row's
     * summary as soon as a value is stored.
     */
    @SuppressLint("ValidFragment")
    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        /**
         * Switch-style rows whose checked state follows the stored screen_timeout and
         * enable_full_screen booleans.
         */
        CheckBoxPreference screenTimeoutPref,fullScreenPref;

        /**
         * Rows whose summaries show the stored value. Several are taken out of their category in
         * onCreate, but the references are kept so the dialogs can still update their summaries.
         */
        Preference customizeHomeTitlePref, homescreenTitlePref, lockScreenPref,
                iconSizePref, fontSizePref, fontColorPref, spacingPref, wifiPref, bluetoothPref,
                homeTextPref, wallNavigationPref, numberOfTapsPref, wallSetPref, advanceSettingPref;

        /**
         * Category that the title, wall, color, icon, font and spacing rows are removed from in
         * onCreate.
         */
        PreferenceCategory category;
        ThemeHelper themeHelper;
        /**
         * Blocks a second launch of the lock screen or wall screen activity from repeated taps. It
         * is cleared on the first launch and set again in onResume when the fragment returns.
         */
        boolean clickAllowed = true;

        /**
         * Shows a three-row picker for the home screen orientation. It reads the stored label,
         * marks the matching row with the check icon, and writes the same label back so a missing
         * value is saved as the default. Tapping a row stores its label, copies it into the
         * orientation row's summary and closes the dialog. If the stored label is not one of the
         * three strings, no branch runs and the icons and summary stay as they were.
         */
        private void showOrientationDialog() {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.orientation_xml, null);
            builder.setView(view);
            androidx.appcompat.app.AlertDialog dialog = builder.create();

            ImageView ivLandscape = (ImageView) view.findViewById(R.id.iv_landscape);
            ImageView ivPortrait = (ImageView) view.findViewById(R.id.iv_portrait);
            ImageView ivSystem = (ImageView) view.findViewById(R.id.iv_system);
            ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancle);
            LinearLayout layoutLandscape = (LinearLayout) view.findViewById(R.id.layout_landscape);
            LinearLayout layoutPortrait = (LinearLayout) view.findViewById(R.id.layout_portrait);
            LinearLayout layoutSystem = (LinearLayout) view.findViewById(R.id.layout_system);
            Drawable selectedDrawable;
            Drawable unselectedDrawable;

            // The three labels compared here are also the values written back on selection, so any
            // new label must be added to all three places.
            String previousOrientation = KioskUtil.getStringPref(getActivity(),"home_screen_orientation","System Default Orientation");
            if (previousOrientation.equals("System Default Orientation")){
                selectedDrawable = getActivity().getDrawable(R.drawable.ic_check_icon);
                ivSystem.setImageDrawable(selectedDrawable);
                unselectedDrawable = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                ivLandscape.setImageDrawable(unselectedDrawable);
                unselectedDrawable = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                ivPortrait.setImageDrawable(unselectedDrawable);
                // Writing back the value just read makes the default label persistent when the
                // preference did not exist yet.
                KioskUtil.putStringPref(getActivity(),"home_screen_orientation","System Default Orientation");
                homeTextPref.setSummary("System Default Orientation");
            } else if (previousOrientation.equals("Portrait")) {
                selectedDrawable = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                ivSystem.setImageDrawable(selectedDrawable);
                unselectedDrawable = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                ivLandscape.setImageDrawable(unselectedDrawable);
                unselectedDrawable = getActivity().getDrawable(R.drawable.ic_check_icon);
                ivPortrait.setImageDrawable(unselectedDrawable);
                KioskUtil.putStringPref(getActivity(), "home_screen_orientation", "Portrait");
                homeTextPref.setSummary("Portrait");
            } else if (previousOrientation.equals("Landscape")) {
                selectedDrawable = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                ivSystem.setImageDrawable(selectedDrawable);
                unselectedDrawable = getActivity().getDrawable(R.drawable.ic_check_icon);
                ivLandscape.setImageDrawable(unselectedDrawable);
                unselectedDrawable = getActivity().getDrawable(R.drawable.ic_uncheck_icon);
                ivPortrait.setImageDrawable(unselectedDrawable);
                KioskUtil.putStringPref(getActivity(), "home_screen_orientation", "Landscape");
                homeTextPref.setSummary("Landscape");
            }

            // Each row listener sets the icons, stores the label, updates the summary and
            // dismisses the dialog. The icon changes are therefore only visible for the moment
            // before the dialog closes.
            layoutSystem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivSystem.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                    ivLandscape.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                    ivPortrait.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                    KioskUtil.putStringPref(getActivity(), "home_screen_orientation", "System Default Orientation");
                    homeTextPref.setSummary("System Default Orientation");
                    dialog.dismiss();
                }
            });

            layoutPortrait.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("UseCompatLoadingForDrawables")
                @Override
                public void onClick(View v) {
                    ivSystem.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                    ivLandscape.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                    ivPortrait.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                    KioskUtil.putStringPref(getActivity(), "home_screen_orientation", "Portrait");
                    homeTextPref.setSummary("Portrait");
                    dialog.dismiss();
                }
            });

            layoutLandscape.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("UseCompatLoadingForDrawables")
                @Override
                public void onClick(View v) {
                    ivSystem.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                    ivLandscape.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                    ivPortrait.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                    KioskUtil.putStringPref(getActivity(), "home_screen_orientation", "Landscape");
                    homeTextPref.setSummary("Landscape");
                    dialog.dismiss();
                }
            });

            // Closes the picker without writing anything, so the stored orientation stays as it
            // was when the dialog opened.
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Builds, but does not show, a numeric entry dialog shared by the custom icon size, custom
         * font size and icon spacing settings. The pref argument is both the title text and the
         * mode switch: onClick checks it with contains against the three known titles. value
         * pre-fills the field, and strIndicator labels the unit. The dialog is not cancelable, so
         * only its two buttons close it, and callers must call show() on the result.
         */
        public Dialog createCustomSizeDialog(Context context, final String pref, final String text, final String value, String strIndicator) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_custom_size);

            // A stored primary color of 0 is treated as unset. In that case a fixed fallback color
            // is used for the title and OK button and is also kept in color so the cancel button
            // matches.
            int color = KioskUtil.getIntPref(context, "strPrimaryColor", 0);
            final EditText edtTxtCustomSize = (EditText) dialog.findViewById(R.id.edtTxtCustomSize);
            TextView txtCustomTitle = (TextView) dialog.findViewById(R.id.txtCustomTitle);
            TextView txtCustomText = (TextView) dialog.findViewById(R.id.txtCustomText);
            TextView txtExtraInfo = (TextView) dialog.findViewById(R.id.txtExtraInfo);
            TextView txtIndicator = (TextView) dialog.findViewById(R.id.txtIndicator);
            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            if (color != 0) {
                txtCustomTitle.setTextColor(color);
                btnOk.setBackgroundColor(color);
            } else {
                txtCustomTitle.setTextColor(Color.parseColor("#990D00"));
                btnOk.setBackgroundColor(Color.parseColor("#990D00"));
                color = Color.parseColor("#990D00");
            }
            // Both buttons get the same color, either the stored primary color or the fallback
            // chosen above.
            btnCancel.setBackgroundColor(color);

            txtCustomTitle.setText(pref);
            txtCustomText.setText(text);
            txtIndicator.setText(strIndicator);
            edtTxtCustomSize.setText(value);

            // Places the cursor after the pre-filled value so typing appends to it.
            edtTxtCustomSize.setSelection(edtTxtCustomSize.getText().length());

            // Spacing mode shows the extra info text instead of the normal prompt and limits the
            // field to two characters. The largest value that can be typed is then 99, which the 1
            // to 50 range check below still rejects.
            if (pref.contains("Spacing between the icons")) {
                txtExtraInfo.setVisibility(View.VISIBLE);
                txtCustomText.setVisibility(View.GONE);
                edtTxtCustomSize.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
            } else {
                txtExtraInfo.setVisibility(View.GONE);
                txtCustomText.setVisibility(View.VISIBLE);
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time. This local value shadows the value parameter,
                    // which was only used to pre-fill the field.
                    String value = edtTxtCustomSize.getText().toString();
                    if (!(value.trim().isEmpty())) {
                        int integer = Integer.parseInt(value);

                        if (pref.contains("Spacing between the icons")) {
                            // Spacing accepts 1 to 50 inclusive. For example, entering 7 stores
                            // "7" under spacing_between_icon, closes the dialog and sets the
                            // summary to "7 pixel", while 60 only shows a toast and leaves the
                            // dialog open for another try.
                            if (integer >= 1 && integer <= 50) {
                                KioskUtil.putStringPref(getActivity(), "spacing_between_icon", value);
                                dialog.dismiss();
                                spacingPref.setSummary(value + " pixel");
                            } else {
                                Toast.makeText(activityContext, "Enter a value between 1 and 50", Toast.LENGTH_LONG).show();
                            }
                        } else if (integer >= 10 && integer <= 600) {
                            // For example, 250 in the custom icon dialog stores "250" under
                            // icon_size_dp and sets the summary to "Application's Icon Size:
                            // Custom 250%".
                            if (pref.contains("Custom Icon Size")) {
                                KioskUtil.putStringPref(getActivity(), "icon_size_dp", value);
                                dialog.dismiss();
                                iconSizePref.setSummary("Application's Icon Size: Custom " + value + "%");
                                // When the font size is set to follow the icon size, the custom
                                // icon percentage is also copied into text_size_sp so both stay
                                // equal.
                                if (KioskUtil.getStringPref(getActivity(), "text_size", "Same as Icon Size").
                                        equalsIgnoreCase("Same as Icon Size")) {
                                    KioskUtil.putStringPref(getActivity(), "text_size_sp", value);
                                }
                            } else if (pref.contains("Custom Font Size")) {
                                // The custom font percentage goes only into text_size_sp. The
                                // text_size label was already set to the custom entry by the font
                                // list before this dialog opened.
                                KioskUtil.putStringPref(getActivity(), "text_size_sp", value);
                                dialog.dismiss();
                                fontSizePref.setSummary("Application's Font Size: Custom " + value + "%");
                            }
                        } else {
                            Toast.makeText(activityContext, "Enter a value between 10 and 600", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Empty or all-blank input is rejected with a toast and the dialog stays
                        // open.
                        Toast.makeText(activityContext, "Please enter a value.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Cancel closes the dialog without storing anything. When it was opened from the icon
            // or font list, the list has already stored the custom label, so the previous
            // percentage stays in effect under that label.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        /**
         * Shows the home title dialog for "home_setting". Any other string shows the tap
         * notification dialog and stores it in tapCountDialog, whose cancel icon closes it through
         * that field. Neither dialog closes on an outside touch.
         */
        public void showDialog(String strPref) {
            if (strPref.equals("home_setting")) {
                homeSettingDialog = createHomeTitleDialog();
                homeSettingDialog.setCanceledOnTouchOutside(false);
                homeSettingDialog.show();
            } else {
                tapCountDialog = createTapNotificationDialog();
                tapCountDialog.setCanceledOnTouchOutside(false);
                tapCountDialog.show();
            }
        }

        /**
         * Shows the dialog for the number of home screen taps, stored in the same shared field
         * that the tap notification dialog uses.
         */
        public void showTapCountDialog() {
            tapCountDialog = createTapCountDialog();
            tapCountDialog.setCanceledOnTouchOutside(false);
            tapCountDialog.show();
        }

        /**
         * Turns the default Bluetooth adapter on or off, then calls
         * HomeActivity.sendPeripheralSettings with the given context. Any exception, including one
         * from a device that has no adapter, is printed and swallowed, and in that case the send
         * is skipped.
         */
        public void setBluetooth(boolean enable, Context packageContext) {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (enable) {
                    bluetoothAdapter.enable();
                } else {
                    bluetoothAdapter.disable();
                }
                HomeActivity.sendPeripheralSettings(packageContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Turns Wi-Fi on or off through the WifiManager taken from the application context, then
         * sends the peripheral settings as setBluetooth does. Any exception is printed and
         * swallowed, which also skips the send.
         */
        public void setWifi(boolean setWifi, Context packageContext) {
            try {
                Context mContext = packageContext;
                WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(setWifi);
                HomeActivity.sendPeripheralSettings(packageContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds, but does not show, a dialog for editing the home screen title stored under
         * gokiosk_admin. The field is pre-filled with the stored title, or the built-in default
         * when none is stored. OK stores any non-empty text and updates the title row's summary.
         * Empty text gives a toast, and the dialog still closes because AlertDialog buttons
         * dismiss it.
         */
        public AlertDialog createHomeTitleDialog() {

            //getting the view from xml file
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_homesccreen_title_change,
                    (ViewGroup) getActivity().findViewById(R.id.root_home_title));
            //getting editText from dialog view
            final EditText editHomeName = (EditText) dialogView.findViewById(R.id.editHomeName);

            //Reading the Home Title from preference file
            editHomeName.setText(String.valueOf(KioskUtil.getStringPref(getActivity(), "gokiosk_admin", "GoKiosk")));

            // Puts the cursor after the pre-filled title.
            editHomeName.setSelection(editHomeName.getText().length());

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("Enter Title");
            dialog.setView(dialogView);

            dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Dismisses through the static field, which showDialog assigns before the
                    // dialog is shown.
                    homeSettingDialog.dismiss();
                }
            });

            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    String value = editHomeName.getText().toString();
                    // Only the empty string is rejected, so a title made of spaces is stored as
                    // typed.
                    if (!value.isEmpty()) {
                        KioskUtil.putStringPref(getActivity(), "gokiosk_admin", value);
                        homescreenTitlePref.setSummary("Title: " + value);
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_wrongHomeTitlevalue, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            AlertDialog alertDialog = dialog.create();
            // Opens the soft keyboard together with the dialog so the title can be edited at once.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            return alertDialog;
        }

        /**
         * Builds a dialog for the number of home screen taps that opens the settings, stored as an
         * int under blocked_status with a default of 5. OK accepts 5 to 50 inclusive, stores the
         * value, refreshes the summary and closes. Values outside that range show a toast and keep
         * the dialog open, and empty input shows a different toast.
         */
        public AlertDialog createTapCountDialog() {

            //getting the view from xml file
            inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_number_of_taps, null);

            //getting editText from dialog view
            final EditText editPassword = (EditText) dialogView.findViewById(R.id.EditText_Password);
            // TYPE_CLASS_NUMBER without the signed or decimal flags lets the keyboard enter plain
            // digits only.
            editPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            AppCompatButton okBtn = (AppCompatButton) dialogView.findViewById(R.id.ok_btn);
            ImageView ivCancel = (ImageView) dialogView.findViewById(R.id.iv_cancle);

            //For Getting the NumberOfTaps from Preference File
            int blocked_status = KioskUtil.getIntPref(getActivity(), "blocked_status", 5);
            editPassword.setText(String.valueOf(blocked_status));
            editPassword.setSelection(editPassword.getText().length());

            TextView tv_error = (TextView) dialogView.findViewById(R.id.textView_number_taps);
            tv_error.setVisibility(View.VISIBLE);
            AlertDialog.Builder builderp = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
            builderp.setView(dialogView);
            // The cancel icon closes the dialog through tapCountDialog and stores nothing. The
            // empty-field toast only warns that the field was blank when closed.
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapCountDialog.dismiss();
                    String value = editPassword.getText().toString();
                    if (value.matches("")) {
                        Toast.makeText(getActivity(), R.string.toast_wrongtapcountsvalue, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String value = editPassword.getText().toString();
                    if (value.trim().length() != 0) {
                        int code_value = Integer.parseInt(value);
                        // For example, 4 is refused with a toast while 12 is stored and makes the
                        // summary read "Tap 12 times in homescreen to enter GoKiosk Settings".
                        if (code_value < 5 || code_value > 50) {
                            Toast.makeText(getActivity(), R.string.toast_wrongtapcounts, Toast.LENGTH_SHORT).show();
                        } else {
                            KioskUtil.putIntPref(getActivity(), "blocked_status", Integer.parseInt(editPassword.getText().toString()));
                            // The summary is built from the value read back from preferences, not
                            // from the field text.
                            numberOfTapsPref.setSummary("Tap " + KioskUtil.getIntPref(getActivity(), "blocked_status", 5) + " times in homescreen to enter GoKiosk Settings");
                            tapCountDialog.dismiss();
                        }

                    } else
                        Toast.makeText(getActivity(), R.string.toast_wrongtapcountsvalue, Toast.LENGTH_SHORT).show();
                }
            });

            // Keyboard shown on open, as in the title dialog.
            AlertDialog alertDialog = builderp.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            return alertDialog;
        }

        /**
         * Builds a dialog that edits the int stored under setting_drawer, which defaults to 0 when
         * unset. OK accepts 1 to 50 inclusive, stores the value and closes the dialog. Invalid or
         * empty input shows a toast, turns the hint text red and keeps the dialog open. A valid
         * entry sets the hint color back before the dialog closes.
         */
        public AlertDialog createTapNotificationDialog() {

            //getting the view from xml file
            inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_notification_of_taps, null);

            //getting editText from dialog view
            final EditText editPassword = (EditText) dialogView.findViewById(R.id.EditText_Password);
            editPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            final TextView tv_error = (TextView) dialogView.findViewById(R.id.tv_error);
            AppCompatButton okBtn = (AppCompatButton) dialogView.findViewById(R.id.ok_btn);
            ImageView ivCancel = (ImageView) dialogView.findViewById(R.id.iv_cancle);

            //For Getting the settings drawer value from Preference File
            int code_value = KioskUtil.getIntPref(getActivity(), "setting_drawer", 0);
            editPassword.setText(String.valueOf(code_value));
            editPassword.setSelection(editPassword.getText().length());

            TextView tv_error_n = (TextView) dialogView.findViewById(R.id.textView_number_taps);
            tv_error_n.setVisibility(View.VISIBLE);
            AlertDialog.Builder builderp = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
            builderp.setView(dialogView);
            // The dialog is created before the listeners are attached, so the OK listener can
            // dismiss it through this local final reference.
            final AlertDialog alertDialog = builderp.create();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes through tapCountDialog. This works because showDialog stores this
                    // dialog in that field before showing it.
                    tapCountDialog.dismiss();
                    String value = editPassword.getText().toString();
                    if (value.matches("")) {
                        Toast.makeText(getActivity(), R.string.toast_wrongtapcountsvalue, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String value = editPassword.getText().toString();
                    if (value.trim().length() != 0) {
                        int code_value = Integer.parseInt(value);
                        // For example, an entry of 0 or 51 is refused, while 20 is stored as the
                        // int 20 under setting_drawer.
                        if (code_value < 1 || code_value > 50) {
                            Toast.makeText(getActivity(), R.string.toast_wronglimit, Toast.LENGTH_SHORT).show();
                            tv_error.setTextColor(getActivity().getColor(R.color.gokiosk_red));
                        } else {
                            KioskUtil.putIntPref(getActivity(), "setting_drawer", Integer.parseInt(editPassword.getText().toString()));
                            alertDialog.dismiss();
                            tv_error.setTextColor(getActivity().getColor(R.color.permission_color1));
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_wronglimitvalue, Toast.LENGTH_SHORT).show();
                        tv_error.setTextColor(getActivity().getColor(R.color.gokiosk_red));
                    }
                }
            });

            return alertDialog;
        }

        /**
         * Shows the on, off or don't care picker for Wi-Fi when isWifi is true and for Bluetooth
         * otherwise. statusValue follows the 0, 1 and 2 codes of wifiState and bluetoothState. Any
         * code other than 1 or 2 is treated as don't care. Opening the dialog already re-applies
         * the stored state: it writes it to KioskPolicy, sets the row summary, switches the radio
         * and updates the state code. A row tap then applies the new choice the same way and
         * closes.
         */
        public void showWifiBluetoothDialog(boolean isWifi, String title, int statusValue) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyDialogStyle1);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.wifi_bluetooth_dialog, null);
            builder.setView(view);
            androidx.appcompat.app.AlertDialog dialog = builder.create();

            ImageView ivon = view.findViewById(R.id.iv_on);
            ImageView ivoff = view.findViewById(R.id.iv_off);
            ImageView ivDontCare = view.findViewById(R.id.iv_dontcare);
            ImageView ivCancel = view.findViewById(R.id.iv_cancle);
            LinearLayout layoutOn = view.findViewById(R.id.layout_on);
            LinearLayout layoutOff = view.findViewById(R.id.layout_off);
            LinearLayout layoutDontCare = view.findViewById(R.id.layout_dontcare);
            TextView txtTitle = view.findViewById(R.id.tv_title);
            txtTitle.setText(title);

            // Show the stored state and apply it again
            if (statusValue == 1) {
                ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                // KioskPolicy is obtained from the shared activityContext. The fragment's onCreate
                // reads it through getActivity(), which holds the same activity.
                KioskPolicy kioskPolicy = KioskPolicy.getInstance(activityContext);
                String onValue = getString(R.string.pref_on);
                if (isWifi) {
                    kioskPolicy.setWifiSetting(onValue);
                    wifiPref.setSummary(R.string.pref_summary_always_on);
                    // setWifi and setBluetooth call HomeActivity.sendPeripheralSettings
                    // themselves, so the on and off branches do not call it again.
                    setWifi(true, activityContext);
                    wifiState = 1;
                } else {
                    kioskPolicy.setBluetoothSetting(onValue);
                    bluetoothPref.setSummary(R.string.pref_summary_always_on);
                    setBluetooth(true, activityContext);
                    bluetoothState = 1;
                }
            } else if (statusValue == 2) {
                ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                KioskPolicy kioskPolicy = KioskPolicy.getInstance(activityContext);
                String offValue = getString(R.string.pref_off);
                if (isWifi) {
                    kioskPolicy.setWifiSetting(offValue);
                    wifiPref.setSummary(R.string.pref_summary_always_off);
                    setWifi(false, activityContext);
                    wifiState = 2;
                } else {
                    kioskPolicy.setBluetoothSetting(offValue);
                    bluetoothPref.setSummary(R.string.pref_summary_always_off);
                    setBluetooth(false, activityContext);
                    bluetoothState = 2;
                }
            } else {
                // Don't care leaves the radio as it is, so sendPeripheralSettings is called
                // directly below to report the new policy.
                ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                if (isWifi) {
                    KioskPolicy.getInstance(activityContext).setWifiSetting(getString(R.string.pref_dont_care));
                    wifiPref.setSummary(R.string.pref_summary_dont_care);
                    wifiState = 0;
                } else {
                    KioskPolicy.getInstance(activityContext).setBluetoothSetting(getString(R.string.pref_dont_care));
                    bluetoothPref.setSummary(R.string.pref_summary_dont_care);
                    bluetoothState = 0;
                }
                HomeActivity.sendPeripheralSettings(activityContext);
            }

            // Closes the picker without changing anything beyond what opening it already
            // re-applied.
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Stores don't care for the chosen radio and updates its summary and state code
            // without turning the radio on or off. It then sends the peripheral settings and
            // closes.
            layoutDontCare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isWifi) {
                        ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                        ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        KioskPolicy.getInstance(activityContext).setWifiSetting(getString(R.string.pref_dont_care));
                        wifiPref.setSummary(R.string.pref_summary_dont_care);
                        wifiState = 0;
                    } else {
                        ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                        ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        KioskPolicy.getInstance(activityContext).setBluetoothSetting(getString(R.string.pref_dont_care));
                        bluetoothPref.setSummary(R.string.pref_summary_dont_care);
                        bluetoothState = 0;
                    }
                    HomeActivity.sendPeripheralSettings(activityContext);
                    dialog.dismiss();
                }
            });

            // Stores "on", turns the radio on and sets the state code to 1, so the next opening of
            // this picker marks the on row.
            layoutOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isWifi) {
                        ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                        ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        KioskPolicy.getInstance(activityContext).setWifiSetting(getString(R.string.pref_on));
                        wifiPref.setSummary(R.string.pref_summary_always_on);
                        setWifi(true, activityContext);
                        wifiState = 1;
                    } else {
                        ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                        ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        KioskPolicy.getInstance(activityContext).setBluetoothSetting(getString(R.string.pref_on));
                        bluetoothPref.setSummary(R.string.pref_summary_always_on);
                        setBluetooth(true, activityContext);
                        bluetoothState = 1;
                    }
                    dialog.dismiss();
                }
            });

            // Stores "off", turns the radio off and sets the state code to 2.
            layoutOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isWifi) {
                        ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                        KioskPolicy.getInstance(activityContext).setWifiSetting(getString(R.string.pref_off));
                        wifiPref.setSummary(R.string.pref_summary_always_off);
                        setWifi(false, activityContext);
                        wifiState = 2;
                    } else {
                        ivDontCare.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        ivon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_uncheck_icon));
                        ivoff.setImageDrawable(getActivity().getDrawable(R.drawable.ic_check_icon));
                        KioskPolicy.getInstance(activityContext).setBluetoothSetting(getString(R.string.pref_off));
                        bluetoothPref.setSummary(R.string.pref_summary_always_off);
                        setBluetooth(false, activityContext);
                        bluetoothState = 2;
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * Handles the result for request code 1 by showing a toast for success or failure. Any
         * other request code is ignored.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1) {
                // Make sure the request was successful
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getActivity(), "Registered As Admin", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Failed to register as Admin", Toast.LENGTH_SHORT).show();
                }
            }
        }


        /**
         * Loads the preference XML, then sets up the rows in one of two ways. When upgrade_status
         * is "1", the rows are enabled, get summaries from stored values and listeners, and the
         * three list indexes are computed. Otherwise the same rows are disabled and switched to
         * the disabled layouts. In both cases the Wi-Fi, Bluetooth and tap count rows are set up
         * afterwards and stay clickable.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Load the Screen Settings from  xml
            getActivity().setTheme(KioskUtil.THEME_RES);
            // Every findPreference call below depends on the keys defined in this XML resource. A
            // missing key would give null and fail at its first use.
            addPreferencesFromResource(R.xml.customize_look_feel);

            // After removePreference, these rows are no longer shown. Their references are kept
            // only so the summaries and listeners set on them stay consistent with stored values.
            category = (PreferenceCategory) findPreference(getString(R.string.custmize_hide));
            // upgrade_status is stored as a string, and only "1", compared ignoring case, enables
            // the editable rows. The default "0" gives the disabled layout.
            if (KioskUtil.getStringPref(getActivity(), "upgrade_status", "0").equalsIgnoreCase("1")) {

                wallSetPref = (Preference) findPreference(getString(R.string.pref_key_wall_set));
                wallSetPref.setOnPreferenceClickListener(this);
                wallSetPref.setEnabled(true);


                lockScreenPref = (Preference) findPreference(getString(R.string.pref_key_lock_screen));
                lockScreenPref.setEnabled(true);
                lockScreenPref.setLayoutResource(R.layout.preference_raw);
                // Clears the lock screen row's summary so the row shows only its title.
                lockScreenPref.setSummary("");
                lockScreenPref.setOnPreferenceClickListener(this);

                //Title pref
                homescreenTitlePref = (Preference) findPreference(getString(R.string.pref_key_homescreen_title));
                category.removePreference(homescreenTitlePref);
                homescreenTitlePref.setEnabled(true);
                category.removePreference(wallSetPref);
                String sbrandingName = String.valueOf(KioskUtil.getStringPref(getActivity(), "gokiosk_admin", "GoKiosk"));
                homescreenTitlePref.setSummary("Title: " + sbrandingName);

                //advance setting pref

                customizeHomeTitlePref = (Preference) findPreference(getString(R.string.pref_key_customize_home_title));
                category.removePreference(customizeHomeTitlePref);
                customizeHomeTitlePref.setEnabled(true);
                advanceSettingPref = (Preference) findPreference(getString(R.string.pref_key_advance_setting));
                advanceSettingPref.setEnabled(true);
                advanceSettingPref.setLayoutResource(R.layout.preference_raw);
                advanceSettingPref.setOnPreferenceClickListener(this);

                homeTextPref = (Preference) findPreference(getString(R.string.pref_key_customize_home_text));
                homeTextPref.setEnabled(true);
                homeTextPref.setLayoutResource(R.layout.preference_raw);
                homeTextPref.setOnPreferenceClickListener(this);
                String homeSummaryTextOrientation = KioskUtil.getStringPref(getActivity(),"home_screen_orientation","System Default Orientation");
                homeTextPref.setSummary(homeSummaryTextOrientation);

                // Get the screen timeout preference
                screenTimeoutPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_customize_home_screen_timeout));
                screenTimeoutPref.setEnabled(true);
                screenTimeoutPref.setLayoutResource(R.layout.switch_pref_row);
                // An unset screen_timeout counts as false, which keeps the screen on, so the
                // switch starts unchecked with the explanation summary.
                if (!KioskUtil.getBooleanPref(getActivity(), "screen_timeout", false)) {
                    screenTimeoutPref.setChecked(false);
                    screenTimeoutPref.setSummary("If Checked, It will Timeout Display As Per System Settings");
                } else {
                    screenTimeoutPref.setChecked(true);
                    screenTimeoutPref.setSummary(R.string.pref_summary_screen_timeout);
                }

                // Get the Full screen preference
                fullScreenPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_full_screen));
                fullScreenPref.setEnabled(true);
                fullScreenPref.setLayoutResource(R.layout.switch_pref_row);
                // The full screen switch follows enable_full_screen, which defaults to false.
                if (KioskUtil.getBooleanPref(getActivity(), "enable_full_screen", false) == false) {
                    fullScreenPref.setChecked(false);
                } else {
                    fullScreenPref.setChecked(true);
                }

                String iconSize;
                String fontSize;
                String textColor;
                String spacing;

                // Maps the stored label back to its position in the icon size list shown in
                // onPreferenceClick. The labels compared here must stay identical, ignoring case,
                // to those list entries, because the list entry is what gets stored.
                iconSize = KioskUtil.getStringPref(getActivity(), "icon_size", "Medium");
                // An empty stored label and any unknown label both fall back to position 1,
                // Medium. For example, a stored "large" matches Large, ignoring case, and marks
                // position 2.
                if (iconSize.equalsIgnoreCase("")) {
                    iconSizeIndex = 1;
                } else if (iconSize.equalsIgnoreCase("Small")) {
                    iconSizeIndex = 0;
                } else if (iconSize.equalsIgnoreCase("Medium")) {
                    iconSizeIndex = 1;
                } else if (iconSize.equalsIgnoreCase("Large")) {
                    iconSizeIndex = 2;
                } else if (iconSize.equalsIgnoreCase("Extra large")) {
                    iconSizeIndex = 3;
                } else if (iconSize.equalsIgnoreCase("Custom")) {
                    iconSizeIndex = 4;
                } else {
                    iconSizeIndex = 1;
                }

                // Same mapping for the font list in onPreferenceClick. An empty or unknown value
                // marks position 0, "Same as Icon Size", which is also the stored default.
                fontSize = KioskUtil.getStringPref(getActivity(), "text_size", "Same as Icon Size");
                if (fontSize.equalsIgnoreCase("") || fontSize.equalsIgnoreCase("Same as Icon Size")) {
                    fontSizeIndex = 0;
                } else if (fontSize.equalsIgnoreCase("Small (50%)")) {
                    fontSizeIndex = 1;
                } else if (fontSize.equalsIgnoreCase("Medium (75%)")) {
                    fontSizeIndex = 2;
                } else if (fontSize.equalsIgnoreCase("Large (100%)")) {
                    fontSizeIndex = 3;
                } else if (fontSize.equalsIgnoreCase("Custom Font Size")) {
                    fontSizeIndex = 4;
                } else {
                    fontSizeIndex = 0;
                }

                // Maps the stored color name to its position in the color list in
                // onPreferenceClick. Names are compared ignoring case, and an empty or unknown
                // name marks Black.
                textColor = KioskUtil.getStringPref(getActivity(), "text_color", "Black");
                if (textColor.equalsIgnoreCase("") || textColor.equalsIgnoreCase("Black")) {
                    textColorIndex = 0;
                } else if (textColor.equalsIgnoreCase("Blue")) {
                    textColorIndex = 1;
                } else if (textColor.equalsIgnoreCase("Cyan")) {
                    textColorIndex = 2;
                } else if (textColor.equalsIgnoreCase("Dark Grey")) {
                    textColorIndex = 3;
                } else if (textColor.equalsIgnoreCase("Grey")) {
                    textColorIndex = 4;
                } else if (textColor.equalsIgnoreCase("Light Grey")) {
                    textColorIndex = 5;
                } else if (textColor.equalsIgnoreCase("Green")) {
                    textColorIndex = 6;
                } else if (textColor.equalsIgnoreCase("Magenta")) {
                    textColorIndex = 7;
                } else if (textColor.equalsIgnoreCase("Red")) {
                    textColorIndex = 8;
                } else if (textColor.equalsIgnoreCase("White")) {
                    textColorIndex = 9;
                } else if (textColor.equalsIgnoreCase("Yellow")) {
                    textColorIndex = 10;
                } else {
                    textColorIndex = 0;
                }

                //Wall Navigation
                wallNavigationPref = (Preference) findPreference(getString(R.string.pref_key_wall_navigation));
                wallNavigationPref.setEnabled(true);
                wallNavigationPref.setLayoutResource(R.layout.preference_raw);
                // Opens CustmizationActivity through the shared activityContext. Returning false
                // lets the preference's own click handling run as well.
                wallNavigationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(activityContext, CustmizationActivity.class));
                        return false;
                    }
                });

                // Get the icon size preference
                iconSizePref = (Preference) findPreference(getString(R.string.pref_key_icon_size));
                category.removePreference(iconSizePref);
                iconSizePref.setEnabled(true);
                iconSizePref.setOnPreferenceClickListener(this);
                // A Custom label makes the summary show the stored custom percentage from
                // icon_size_dp. If none was ever stored, it shows an empty number.
                if (iconSize.contains("Custom")) {
                    String value = KioskUtil.getStringPref(getActivity(), "icon_size_dp", "");
                    iconSizePref.setSummary("Application's Icon Size: Custom " + value + "%");
                } else iconSizePref.setSummary("Application's Icon Size: " + iconSize);

                // Get the font size preference
                fontSizePref = (Preference) findPreference(getString(R.string.pref_key_font_size));
                category.removePreference(fontSizePref);
                fontSizePref.setEnabled(true);
                fontSizePref.setOnPreferenceClickListener(this);
                // Same for the font row, reading the custom percentage from text_size_sp.
                if (fontSize.contains("Custom")) {
                    String value = KioskUtil.getStringPref(getActivity(), "text_size_sp", "");
                    fontSizePref.setSummary("Application's Font Size: Custom " + value + "%");
                } else fontSizePref.setSummary("Application's Font Size: " + fontSize);

                // Get the font color preference
                fontColorPref = (Preference) findPreference(getString(R.string.pref_key_font_color));
                category.removePreference(fontColorPref);
                fontColorPref.setEnabled(true);
                fontColorPref.setOnPreferenceClickListener(this);
                // The color summary uses the stored color name as is, including the "Black"
                // default.
                fontColorPref.setSummary("Application's Title Color: " + textColor);

                // Get the spacing between icon size preference
                spacing = KioskUtil.getStringPref(getActivity(), "spacing_between_icon", "5");
                spacingPref = (Preference) findPreference(getString(R.string.pref_key_spacing_between_icon));
                category.removePreference(spacingPref);
                spacingPref.setEnabled(true);
                spacingPref.setOnPreferenceClickListener(this);
                spacingPref.setSummary(spacing + " pixel");

                // When the switch is checked, FLAG_KEEP_SCREEN_ON is cleared on the current window
                // and screen_timeout is stored as true, letting the display time out. When it is
                // unchecked, the flag is added again and false is stored. The activity's onCreate
                // reads the same preference the next time the screen opens. Returning true accepts
                // the change, so the switch updates its own checked state.
                if (screenTimeoutPref != null) {
                    screenTimeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean isChecked = (Boolean) newValue;
                            if (isChecked) {
                                screenTimeoutPref.setChecked(true);
                                screenTimeoutPref.setSummary(R.string.pref_summary_screen_timeout);
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                KioskUtil.putBooleanPref(getActivity(), "screen_timeout", true);
                                Log.i(TAG, "status of the screen timeout[" + isChecked + " ]");

                            } else {
                                screenTimeoutPref.setSummary("If Checked, It will Timeout Display As Per System Settings");
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                KioskUtil.putBooleanPref(getActivity(), "screen_timeout", false);
                                Log.i(TAG, "status of the screen timeout[" + isChecked + " ]");
                            }
                            return true;
                        }
                    });
                }

                // The full screen switch only stores enable_full_screen. No window flag is changed
                // on this screen.
                if (fullScreenPref != null) {
                    fullScreenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean isChecked = (Boolean) newValue;
                            if (isChecked) {
                                fullScreenPref.setChecked(true);
                                KioskUtil.putBooleanPref(getActivity(), "enable_full_screen", true);
                            } else {
                                KioskUtil.putBooleanPref(getActivity(), "enable_full_screen", false);
                            }
                            return true;
                        }
                    });
                }

                // Both title rows get this fragment as their click listener, although they were
                // removed from their category earlier and are not shown.
                customizeHomeTitlePref.setOnPreferenceClickListener(this);
                homescreenTitlePref.setOnPreferenceClickListener(this);
                KioskUtil.getBooleanPref(getActivity(), "enable_brandng", true);
                customizeHomeTitlePref.setEnabled(true);
                homescreenTitlePref.setEnabled(true);
            } else{
                // Locked branch: the same rows are fetched but disabled and given the disabled
                // layouts. Disabled rows do not deliver clicks, so the listeners set here on the
                // orientation and advanced rows do not fire while disabled.
                homeTextPref = (Preference) findPreference(getString(R.string.pref_key_customize_home_text));
                homeTextPref.setEnabled(false);
                homeTextPref.setLayoutResource(R.layout.preference_raw_disable);
                homeTextPref.setOnPreferenceClickListener(this);

                String orientation = KioskUtil.getStringPref(getActivity(),"home_screen_orientation","System Default Orientation");
                homeTextPref.setSummary(orientation);

                // Get the screen timeout preference
                screenTimeoutPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_customize_home_screen_timeout));
                screenTimeoutPref.setEnabled(false);
                screenTimeoutPref.setLayoutResource(R.layout.switch_pref_row_disable);

                // Get the Full screen preference
                fullScreenPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_enable_full_screen));
                fullScreenPref.setEnabled(false);
                fullScreenPref.setLayoutResource(R.layout.switch_pref_row_disable);

                //Wall Navigation
                wallNavigationPref = (Preference) findPreference(getString(R.string.pref_key_wall_navigation));
                wallNavigationPref.setEnabled(false);
                wallNavigationPref.setLayoutResource(R.layout.preference_raw_disable);

                wallSetPref = (Preference) findPreference(getString(R.string.pref_key_wall_set));
                wallSetPref.setEnabled(false);

                // Title stored in the preferences
                String sbrandingName =String.valueOf(KioskUtil.getStringPref(getActivity(), "gokiosk_admin", "GoKiosk"));

                homescreenTitlePref = (Preference) findPreference(getString(R.string.pref_key_homescreen_title));
                // The same rows are removed from their category as in the enabled branch, so both
                // branches show the same set of rows.
                category.removePreference(homescreenTitlePref);
                category.removePreference(wallSetPref);
                homescreenTitlePref.setEnabled(false);
                homescreenTitlePref.setSummary("Title: " + sbrandingName);

                // Get the customize home screen title preference
                customizeHomeTitlePref = (Preference) findPreference(getString(R.string.pref_key_customize_home_title));
                category.removePreference(customizeHomeTitlePref);
                customizeHomeTitlePref.setEnabled(false);

                // Get the advance setting preference
                advanceSettingPref = (Preference) findPreference(getString(R.string.pref_key_advance_setting));
                advanceSettingPref.setEnabled(false);
                advanceSettingPref.setLayoutResource(R.layout.preference_raw_disable);
                advanceSettingPref.setOnPreferenceClickListener(this);

                // Get the lock screen preference
                lockScreenPref = (Preference) findPreference(getString(R.string.pref_key_lock_screen));
                lockScreenPref.setEnabled(false);
                lockScreenPref.setLayoutResource(R.layout.preference_raw_disable);

                // Get the icon size preference
                iconSizePref = (Preference) findPreference(getString(R.string.pref_key_icon_size));
                category.removePreference(iconSizePref);
                iconSizePref.setEnabled(false);

                // Get the font size preference
                fontSizePref = (Preference) findPreference(getString(R.string.pref_key_font_size));
                category.removePreference(fontSizePref);
                fontSizePref.setEnabled(false);

                // Get the font color preference
                fontColorPref = (Preference) findPreference(getString(R.string.pref_key_font_color));
                category.removePreference(fontColorPref);
                fontColorPref.setEnabled(false);

                // Get the spacing between icon size preference
                spacingPref = (Preference) findPreference(getString(R.string.pref_key_spacing_between_icon));
                category.removePreference(spacingPref);
                spacingPref.setEnabled(false);
            }

            // Turns the stored Wi-Fi policy string into the 0, 1 or 2 state code. Each comparison
            // ignores case and uses the string resources for don't care, on and off, and any value
            // that matches none of them counts as 0.
            String wifi = KioskPolicy.getInstance(getActivity()).getWifiSetting();
            if (!wifi.equalsIgnoreCase(getString(R.string.pref_dont_care))) {
                if (wifi.equalsIgnoreCase(getString(R.string.pref_on))) {
                    wifiState = 1;
                } else if (wifi.equalsIgnoreCase(getString(R.string.pref_off))) {
                    wifiState = 2;
                } else wifiState = 0;
            } else {
                wifiState = 0;
            }

            // Same conversion for the Bluetooth policy into bluetoothState.
            String bluetooth = KioskPolicy.getInstance(getActivity()).getBluetoothSetting();
            if (!bluetooth.equalsIgnoreCase(getString(R.string.pref_dont_care))) {
                if (bluetooth.equalsIgnoreCase(getString(R.string.pref_on))) {
                    bluetoothState = 1;
                } else if (bluetooth.equalsIgnoreCase(getString(R.string.pref_off))) {
                    bluetoothState = 2;
                } else bluetoothState = 0;
            } else {
                bluetoothState = 0;
            }

            // The Wi-Fi row's summary starts as the raw policy string, not the longer summary
            // resources the picker uses once a choice is made.
            wifiPref = (Preference) findPreference(getString(R.string.pref_key_wifi_settings));
            wifiPref.setSummary(wifi);
            wifiPref.setOnPreferenceClickListener(this);

            // The Bluetooth row works the same way, and its clicks open the same picker with
            // isWifi false.
            bluetoothPref = (Preference) findPreference(getString(R.string.pref_key_bluetooth_settings));
            bluetoothPref.setSummary(bluetooth);
            bluetoothPref.setOnPreferenceClickListener(this);
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.pref_key_security_checklist));

            // Number of taps on the home screen needed to open the settings
            numberOfTapsPref = (Preference) findPreference(getString(R.string.pref_key_customize_number_of_taps));
            // Shows the stored tap count, defaulting to 5 as in the tap count dialog, so the two
            // always agree on an unset value.
            numberOfTapsPref.setSummary("Tap " + KioskUtil.getIntPref(getActivity(), "blocked_status", 5) +
                    " Times in Homescreen to Enter GoKiosk Settings");
            numberOfTapsPref.setOnPreferenceClickListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        /**
         * Handles clicks for every row that registered this fragment. Each key is tested in its
         * own if, not else-if, and the first matching key opens its dialog or activity. Returning
         * true marks every click as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equals(getString(R.string.pref_key_customize_home_title))) {
                // Opens the color picker. The chosen color is stored as strPrimaryColor and the
                // window is restyled. The fragment is then replaced with a new instance so every
                // summary and dialog color is read again from preferences.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(activityContext);
                colorPickerDialog.setTitle(getString(R.string.color_default_title));
                colorPickerDialog.setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(View view, int color) {
                        final Context context = activityContext;
                        KioskUtil.putColorPref(context, "strPrimaryColor", color);
                        Log.i("OnColorClick: ", "=color=" + KioskUtil.getIntPref(context, "strPrimaryColor", 0));
                        ThemeHelper.applyWindowStyle(getActivity().getWindow(), actionBar);
                        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
                    }
                });
                colorPickerDialog.show();
            }

            // Keeps the switch, its summary and screen_timeout in line with the checked state on a
            // row click. Unlike the change listener, this path does not touch the window flag.
            if (preference.getKey().equals(getString(R.string.pref_key_customize_home_screen_timeout))) {
                if (screenTimeoutPref.isChecked()) {
                    screenTimeoutPref.setChecked(true);
                    screenTimeoutPref.setSummary(R.string.pref_summary_screen_timeout);
                    KioskUtil.putBooleanPref(getActivity(), "screen_timeout", true);
                } else {
                    screenTimeoutPref.setChecked(false);
                    screenTimeoutPref.setSummary("If Checked, It will Timeout Display As Per System Settings");
                    KioskUtil.putBooleanPref(getActivity(), "screen_timeout", false);
                }
            }

            if (preference.getKey().equals(getString(R.string.pref_key_homescreen_title))) {
                showDialog("home_setting");
            }

            // The orientation dialog needs the activity for its builder and drawables, so it is
            // opened only while the fragment is attached.
            if (preference.getKey().equals(getString(R.string.pref_key_customize_home_text))) {
                if (getActivity() != null) {
                    showOrientationDialog();
                }
            }

            // Launches the system screen for setting a new device password through
            // DevicePolicyManager.ACTION_SET_NEW_PASSWORD. clickAllowed stays false until
            // onResume, so taps made before the fragment returns start nothing.
            if (preference.getKey().equals(getString(R.string.pref_key_lock_screen))) {
                if (clickAllowed) {
                    clickAllowed = false;
                    Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    startActivity(intent);
                }
            }

            // Opens ChangeMainScreenActivity under the same single-launch guard as the lock screen
            // row.
            if (preference.getKey().equals(getString(R.string.pref_key_wall_set))) {
                if (clickAllowed) {
                    clickAllowed = false;
                    Intent intent = new Intent(getActivity(), ChangeMainScreenActivity.class);
                    startActivity(intent);
                }
            }

            // Any string other than "home_setting" makes showDialog open the tap notification
            // dialog, so this row edits setting_drawer.
            if (preference.getKey().equals(getString(R.string.pref_key_advance_setting))) {
                showDialog("advance_setting");
            }

            // Shows the icon size list with the current choice checked. Each preset stores its
            // label in icon_size and its percentage in icon_size_dp, updates the summary and
            // index, and closes the list. The Custom entry stores only the label, then opens the
            // numeric dialog to enter the percentage.
            if (preference.getKey().equals(getString(R.string.pref_key_icon_size))) {
                Log.i(TAG, "pref_key_icon_size");
                // These labels are the values stored in icon_size and must stay identical,
                // ignoring case, to the strings compared in onCreate, or the index will fall back
                // to Medium.
                CharSequence items[] = new CharSequence[]{"Small", "Medium", "Large", "Extra large", "Custom"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Icon Size");

                final CharSequence[] finalItems = items;
                // Captured once when the list opens. If the font setting follows the icon size,
                // each preset also writes its percentage to text_size_sp.
                final String strTextSize = KioskUtil.getStringPref(getActivity(), "text_size", "Same as Icon Size");
                // The stored text_size was read when this list opened, so the "Same as Icon Size"
                // check uses the font setting at that moment. Each preset stores its label in
                // icon_size and its percentage in icon_size_dp; for example Large stores "Large"
                // and "200".
                builder.setSingleChoiceItems(items, iconSizeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                KioskUtil.putStringPref(getActivity(), "icon_size", finalItems[0].toString());
                                KioskUtil.putStringPref(getActivity(), "icon_size_dp", "50");
                                if (strTextSize.equalsIgnoreCase("Same as Icon Size")) {
                                    KioskUtil.putStringPref(getActivity(), "text_size_sp", "50");
                                }
                                iconSizePref.setSummary("Application's Icon Size: " + finalItems[0].toString());
                                iconSizeIndex = 0;
                                break;

                            case 1:
                                KioskUtil.putStringPref(getActivity(), "icon_size", finalItems[1].toString());
                                KioskUtil.putStringPref(getActivity(), "icon_size_dp", "100");
                                if (strTextSize.equalsIgnoreCase("Same as Icon Size")) {
                                    KioskUtil.putStringPref(getActivity(), "text_size_sp", "100");
                                }
                                iconSizePref.setSummary("Application's Icon Size: " + finalItems[1].toString());
                                iconSizeIndex = 1;
                                break;

                            case 2:
                                KioskUtil.putStringPref(getActivity(), "icon_size", finalItems[2].toString());
                                KioskUtil.putStringPref(getActivity(), "icon_size_dp", "200");
                                if (strTextSize.equalsIgnoreCase("Same as Icon Size")) {
                                    KioskUtil.putStringPref(getActivity(), "text_size_sp", "200");
                                }
                                iconSizePref.setSummary("Application's Icon Size: " + finalItems[2].toString());
                                iconSizeIndex = 2;
                                break;

                            case 3:
                                KioskUtil.putStringPref(getActivity(), "icon_size", finalItems[3].toString());
                                KioskUtil.putStringPref(getActivity(), "icon_size_dp", "400");
                                if (strTextSize.equalsIgnoreCase("Same as Icon Size")) {
                                    KioskUtil.putStringPref(getActivity(), "text_size_sp", "400");
                                }
                                iconSizePref.setSummary("Application's Icon Size: " + finalItems[3].toString());
                                iconSizeIndex = 3;
                                break;

                            case 4:
                                KioskUtil.putStringPref(getActivity(), "icon_size", finalItems[4].toString());
                                iconSizePref.setSummary("Application's Icon Size: " + finalItems[4].toString());
                                iconSizeIndex = 4;
                                // The custom dialog is pre-filled with the current icon_size_dp.
                                // With Large stored, it opens showing 200 and keeps that value if
                                // cancelled.
                                String value = KioskUtil.getStringPref(activityContext, "icon_size_dp", "");
                                createCustomSizeDialog(activityContext, "Custom Icon Size", "Icon Size: ", value, "(%)").show();
                                break;

                            default:
                                iconSizeIndex = 0;
                        }
                        // Dismisses through the static field assigned right after
                        // builder.create(), which is set before any item can be tapped.
                        iconSizeDialog.dismiss();
                    }
                });
                iconSizeDialog = builder.create();
                iconSizeDialog.show();
            }

            // Shows the font size list. Presets 1 to 3 store a fixed percentage in text_size_sp,
            // for example Medium (75%) stores "75". Entry 0 copies the current icon percentage,
            // and entry 4 opens the numeric dialog.
            if (preference.getKey().equals(getString(R.string.pref_key_font_size))) {
                Log.i(TAG, "pref_key_font_size");
                CharSequence items[] = new CharSequence[]{"Same as Icon Size", "Small (50%)", "Medium (75%)", "Large (100%)", "Custom Font Size"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Font Size");

                final CharSequence[] finalItems = items;
                builder.setSingleChoiceItems(items, fontSizeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // "Same as Icon Size" copies icon_size_dp into text_size_sp at
                                // once, so with the icon set to Large the font becomes "200".
                                // Later icon changes keep them equal through the check in the icon
                                // list and the custom size dialog.
                                KioskUtil.putStringPref(getActivity(), "text_size", finalItems[0].toString());
                                String value = KioskUtil.getStringPref(activityContext, "icon_size_dp", "");
                                KioskUtil.putStringPref(getActivity(), "text_size_sp", value);
                                fontSizePref.setSummary("Application's Font Size: " + finalItems[0].toString());
                                fontSizeIndex = 0;
                                break;
                            case 1:
                                KioskUtil.putStringPref(getActivity(), "text_size", finalItems[1].toString());
                                KioskUtil.putStringPref(getActivity(), "text_size_sp", "50");
                                fontSizePref.setSummary("Application's Font Size: " + finalItems[1].toString());
                                fontSizeIndex = 1;
                                break;
                            case 2:
                                KioskUtil.putStringPref(getActivity(), "text_size", finalItems[2].toString());
                                KioskUtil.putStringPref(getActivity(), "text_size_sp", "75");
                                fontSizePref.setSummary("Application's Font Size: " + finalItems[2].toString());
                                fontSizeIndex = 2;
                                break;
                            case 3:
                                KioskUtil.putStringPref(getActivity(), "text_size", finalItems[3].toString());
                                KioskUtil.putStringPref(getActivity(), "text_size_sp", "100");
                                fontSizePref.setSummary("Application's Font Size: " + finalItems[3].toString());
                                fontSizeIndex = 3;
                                break;
                            case 4:
                                // Stores the custom label before the value is entered. The numeric
                                // dialog then opens with the current text_size_sp and writes the
                                // new value only on OK.
                                KioskUtil.putStringPref(getActivity(), "text_size", finalItems[4].toString());
                                fontSizePref.setSummary("Application's Font Size: " + finalItems[4].toString());
                                fontSizeIndex = 4;
                                String vlue = KioskUtil.getStringPref(activityContext, "text_size_sp", "");
                                createCustomSizeDialog(activityContext, "Custom Font Size", "Font Size: ", vlue, "(%)").show();
                                break;
                            default:
                                fontSizeIndex = 0;
                        }
                        fontSizeDialog.dismiss();
                    }
                });
                fontSizeDialog = builder.create();
                fontSizeDialog.show();
            }

            // Shows the text color list. Each entry stores its name under text_color, updates the
            // summary and records its position, so the names must match the ones compared in
            // onCreate.
            if (preference.getKey().equals(getString(R.string.pref_key_font_color))) {
                Log.i(TAG, "pref_key_font_color");
                CharSequence items[] = new CharSequence[]{"Black", "Blue", "Cyan", "Dark Grey", "Grey", "Light Grey", "Green", "Magenta", "Red", "White", "Yellow"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Text Color");

                final CharSequence[] finalItems = items;
                builder.setSingleChoiceItems(items, textColorIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                            case 0:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[0].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[0].toString());
                                textColorIndex = 0;
                                break;
                            case 1:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[1].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[1].toString());
                                textColorIndex = 1;
                                break;
                            case 2:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[2].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[2].toString());
                                textColorIndex = 2;
                                break;
                            case 3:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[3].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[3].toString());
                                textColorIndex = 3;
                                break;
                            case 4:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[4].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[4].toString());
                                textColorIndex = 4;
                                break;
                            case 5:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[5].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[5].toString());
                                textColorIndex = 5;
                                break;
                            case 6:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[6].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[6].toString());
                                textColorIndex = 6;
                                break;
                            case 7:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[7].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[7].toString());
                                textColorIndex = 7;
                                break;
                            case 8:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[8].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[8].toString());
                                textColorIndex = 8;
                                break;
                            case 9:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[9].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[9].toString());
                                textColorIndex = 9;
                                break;
                            case 10:
                                KioskUtil.putStringPref(getActivity(), "text_color", finalItems[10].toString());
                                fontColorPref.setSummary("Application's Title Color: " + finalItems[10].toString());
                                textColorIndex = 10;
                                break;
                            default:
                                textColorIndex = 0;
                        }
                        textColorDialog.dismiss();
                    }
                });

                textColorDialog = builder.create();
                textColorDialog.show();
            }

            // Opens the Wi-Fi picker with the current state code. Opening the picker already
            // re-applies that state to the policy and the radio.
            if (preference.getKey().equals(getString(R.string.pref_key_wifi_settings))) {
                showWifiBluetoothDialog(true, "Wi-Fi Settings", wifiState);
            }

            // Opens the same picker for Bluetooth with bluetoothState.
            if (preference.getKey().equals(getString(R.string.pref_key_bluetooth_settings))) {
                showWifiBluetoothDialog(false, "Bluetooth Settings", bluetoothState);
            }

            // Opens the numeric dialog in spacing mode, where the title string selects the 1 to 50
            // range, pre-filled with the stored spacing or "5". The empty prompt text is hidden in
            // that mode anyway.
            if (preference.getKey().equals(getString(R.string.pref_key_spacing_between_icon))) {
                String mSpacing = KioskUtil.getStringPref(activityContext, "spacing_between_icon", "5");
                createCustomSizeDialog(activityContext, "Spacing between the icons", "", mSpacing, "(Pixel)").show();
            }

            preference.getKey().equals(getString(R.string.pref_key_customize_look_feel));

            // Opens the tap count dialog, which edits blocked_status.
            if (preference.getKey().equals(getString(R.string.pref_key_customize_number_of_taps))) {
                showTapCountDialog();
            }
            return true;
        }

        /**
         * Allows the lock screen and wall rows to launch their activities again once the fragment
         * is back in the foreground, typically after the activity they started has closed.
         */
        @Override
        public void onResume() {
            super.onResume();
            clickAllowed = true;
        }
    }
}
