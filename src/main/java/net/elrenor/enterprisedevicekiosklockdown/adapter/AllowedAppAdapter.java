/*
 * Binds each allowed app in a list to a row that shows its icon, label and package, and lets the
 * user expand the row to edit its stored kiosk settings, save them, or delete the app. getView
 * resolves the icon through the package manager, reads the app's stored row from the shared
 * KioskDatabase by component or package name, fills the edit controls from it, and wires the save
 * button to write the edited values back through updateApp. The delete button builds a
 * confirmation dialog whose delete action removes the app from the database and from the backing
 * list, then refreshes the list. When the is_subscribe setting is 1, that action also broadcasts
 * the removed package and component. The database is opened in the constructor and reopened in
 * getView whenever it has been closed.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.AllowedApplicationListActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.receiver.UpdateAppAfterAllowedRemoved;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class AllowedAppAdapter extends ArrayAdapter<AppDetails> {
    /**
     * Fetched again from the activity on each getView call and used to load the icons of stored
     * rows.
     */
    private PackageManager appPackageManager;
    private Activity activity;
    /**
     * The same list object handed to the superclass, kept by reference. getView reads it and the
     * delete action removes from it, so the superclass sees the same changes.
     */
    private List<AppDetails> apps = null;
    /**
     * Holds the most recently created delete dialog. The dialog's own buttons dismiss through this
     * field, which the delete click in getView sets before calling show.
     */
    private static AlertDialog deleteDialog;
    /**
     * Static and shared across instances. Each new adapter closes it and replaces it with a
     * freshly opened database.
     */
    protected static KioskDatabase dbHelper;
    private PackageManager packageManager;
    /**
     * A separate copy of the list as it was at construction, unaffected by later removals from
     * apps.
     */
    List<AppDetails> originalApps;

    /**
     * Filled with one false entry per app at construction.
     */
    private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();


    /**
     * Order matters for the shared database: any previous adapter's connection is closed before a
     * new one is opened, so every instance afterwards uses the newest connection.
     */
    public AllowedAppAdapter(Activity a, int textViewResourceId, List<AppDetails> apps) {
        super(a, textViewResourceId, apps);
        this.activity = a;
        this.apps = apps;
        packageManager = a.getPackageManager();

        for (int i = 0; i < apps.size(); i++) {
            checkedStates.add(false);
        }
        originalApps = new ArrayList<AppDetails>();
        originalApps.addAll(apps);
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new KioskDatabase(activity);
        dbHelper.openDatabase();
    }

    @Override
    public AppDetails getItem(int i) {
        // Both this and getCount read the local apps reference, so a null list yields null items
        // and a count of 0.
        return apps != null ? apps.get(i) : null;
    }

    @Override
    public int getCount() {
        return apps != null ? apps.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift after a deletion.
        return i;
    }

    /**
     * Falls back to the application-level icon. If the package is not installed, the exception is
     * printed and the ImageView keeps whatever drawable it already had, which on a recycled row is
     * the previous app's icon.
     */
    private void setAppIcon(String packageName, PackageManager pm, ImageView image) {
        try {
            Drawable d = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
            image.setImageDrawable(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = view;
        // A row is inflated only when no recycled view is passed in. Everything below must
        // therefore set every visible state, because a recycled row arrives carrying the previous
        // app's values.
        if (v == null) {
            LayoutInflater vi =
                    (LayoutInflater) activity.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.new_app_list, null);
        }

        final AppDetails appDetails = apps.get(position);
        // A null entry returns the row unbound.
        if (appDetails != null) {

            final TextView appNameTV = (TextView) v.findViewById(R.id.app_name);
            final TextView packageTv = (TextView) v.findViewById(R.id.app_paackage);
            final ImageView iconImageView = (ImageView) v.findViewById(R.id.app_icon);
            ImageView editWebImg = (ImageView) v.findViewById(R.id.edit_website);
            AppCompatButton delteWebTV = v.findViewById(R.id.delete_website);
            AppCompatButton buttonSaveApp = v.findViewById(R.id.buttonSaveApp);
            LinearLayout editLinearLayout = (LinearLayout) v.findViewById(R.id.edit_layout);

            // The item's flag records whether its edit section is open, so the expanded state
            // survives scrolling and view recycling.
            if (appDetails.isFlag()) {
                editLinearLayout.setVisibility(View.VISIBLE);
            } else {
                editLinearLayout.setVisibility(View.GONE);
            }


            final CheckBox launchatStartAppCheckBox = (CheckBox) v.findViewById(R.id.checkBoxLaunchAtStartup);
            final CheckBox hideAtHomeScreenCheckBox = (CheckBox) v.findViewById(R.id.chkHideAtHomeScreen);
            final EditText appLabelTV = v.findViewById(R.id.editTextChangeAppLabel);
            // Looks up the same view id as iconImageView, so for a stored row the icon loaded
            // further down replaces the one set by the first resolution.
            final ImageView iv_drop_down = v.findViewById(R.id.app_icon);
            final LinearLayout layoutDropDown = v.findViewById(R.id.layout_drop_down);

            final String componentName = appDetails.getComponentName();
            final String packageName = appDetails.getPackageName();

            appPackageManager = activity.getPackageManager();
            // The stored primary color selects both the global KioskUtil.THEME_RES and the save
            // button's background drawable. A value of 0 gives the first background without
            // touching THEME_RES. Every bind rewrites THEME_RES from the setting.
            if (KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0) != 0) {
                switch (KioskUtil.getAppSettingInt(activity, "strPrimaryColor", 0)) {
                    case -6746880:
                        KioskUtil.THEME_RES = R.style.AppTheme;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_bg_1));
                        break;
                    case -1762269:
                        KioskUtil.THEME_RES = R.style.AppTheme_Red;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_red_bg_2));

                        break;
                    case -1499549:
                        KioskUtil.THEME_RES = R.style.AppTheme_DarkPink;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_darkpink_bg_3));

                        break;
                    case -6543440:
                        KioskUtil.THEME_RES = R.style.AppTheme_Violet;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_violet_bg_4));

                        break;
                    case -10011977:
                        KioskUtil.THEME_RES = R.style.AppTheme_Indigo;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_indigo_bg_5));

                        break;
                    case -11110404:
                        KioskUtil.THEME_RES = R.style.AppTheme_Blue;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_blue_bg_6));

                        break;
                    case -16537100:
                        KioskUtil.THEME_RES = R.style.AppTheme_SkyBlue;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_skyblue_bg_7));

                        break;
                    case -16728876:
                        KioskUtil.THEME_RES = R.style.AppTheme_Cyan;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_cyan_bg_8));

                        break;
                    case -16738680:
                        KioskUtil.THEME_RES = R.style.AppTheme_Teal;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app__theme_teal_bg_9));

                        break;
                    case -14312668:
                        KioskUtil.THEME_RES = R.style.AppTheme_Green;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_green_bg_10));

                        break;
                    case -7617718:
                        KioskUtil.THEME_RES = R.style.AppTheme_LightGreen;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_light_green_bg_11));

                        break;
                    case -5317:
                        KioskUtil.THEME_RES = R.style.AppTheme_Yellow;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_yellow_bg_12));

                        break;
                    case -26624:
                        KioskUtil.THEME_RES = R.style.AppTheme_LightOrange;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_light_orange_13));

                        break;
                    case -43230:
                        KioskUtil.THEME_RES = R.style.AppTheme_Orange;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_orange_bg_14));

                        break;
                    case -8825528:
                        KioskUtil.THEME_RES = R.style.AppTheme_Brown;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_brown_bg_15));

                        break;
                    case -6381922:
                        KioskUtil.THEME_RES = R.style.AppTheme_Gray;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_gray_bg_16));

                        break;
                    case -10453621:
                        KioskUtil.THEME_RES = R.style.AppTheme_BlueGrey;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_blue_gray_bg_17));

                        break;
                    case -16777216:
                        KioskUtil.THEME_RES = R.style.AppTheme_Black;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_black_bg_19));

                        break;
                    case -144437:
                        KioskUtil.THEME_RES = R.style.AppTheme_LightPink;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_light_pink_bg_18));

                        break;
                    case -3285959:
                        KioskUtil.THEME_RES = R.style.AppTheme_Lime;
                        buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_lime_bg_20));

                        break;
                    // An unmatched color resets THEME_RES to the base theme and stores a dark
                    // color setting. It leaves the save button's background untouched, so a
                    // recycled row keeps its previous background.
                    default:
                        KioskUtil.THEME_RES = R.style.AppTheme;
                        KioskUtil.applyAppSettingInt(activity, "strPrimaryDarkColor", -3840487);
                        break;

                }
            } else {
                buttonSaveApp.setBackground(activity.getResources().getDrawable(R.drawable.app_theme_bg_1));
            }

            // click to open and close edit layout
            ImageView iv_up = (ImageView) v.findViewById(R.id.iv_up);
            ImageView iv_down = (ImageView) v.findViewById(R.id.iv_down);
            // The whole header forwards to whichever arrow is currently visible, so expanding and
            // collapsing share one code path.
            layoutDropDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (iv_down.getVisibility() == View.VISIBLE) {
                        iv_down.performClick();
                    } else if (iv_up.getVisibility() == View.VISIBLE) {
                        iv_up.performClick();
                    }
                }
            });


            // Expanding sets the item's flag so that a later bind reopens the edit section.
            iv_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appDetails.setFlag(true);
                    iv_up.setVisibility(View.VISIBLE);
                    iv_down.setVisibility(View.GONE);
                    editLinearLayout.setVisibility(View.VISIBLE);
                }
            });

            iv_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appDetails.setFlag(false);
                    iv_up.setVisibility(View.GONE);
                    editLinearLayout.setVisibility(View.GONE);
                    iv_down.setVisibility(View.VISIBLE);

                }
            });
            // Icon resolution tries three sources in order: the stored component's activity icon,
            // then the activity icon of the package's launch intent, and finally the application
            // icon. For example, a component that no longer resolves in a package that still has a
            // launcher activity gets that launcher activity's icon.
            Intent intent = null;
            String componentName1 = appDetails.getComponentName();
            String packageName1 = appDetails.getPackageName();
            int isSystemAppInt = appDetails.isSystemApp();

            ResolveInfo resolveInfo1 = null;
            // A component name that is blank or the literal text null counts as absent and goes
            // straight to the application icon.
            if (componentName1 != null && !componentName1.trim().isEmpty() && !componentName1.equalsIgnoreCase("null")) {
                intent = new Intent();
                intent.setComponent(new ComponentName(packageName1, componentName1));
                resolveInfo1 = packageManager.resolveActivity(intent, 0);
                if (resolveInfo1 == null) {
                    String packageClass = null;
                    try {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // activity, which makes this chain throw. The catch leaves packageClass
                        // null, and that routes to the application icon.
                        packageClass = activity.getPackageManager().getLaunchIntentForPackage(packageName1).getComponent().getClassName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (packageClass == null) {
                        setAppIcon(packageName1, packageManager, iconImageView);
                    } else {
                        intent = new Intent();
                        intent.setComponent(new ComponentName(packageName1, packageClass));
                        resolveInfo1 = packageManager.resolveActivity(intent, 0);
                        if (resolveInfo1 == null) {
                            setAppIcon(packageName1, packageManager, iconImageView);
                        } else {
                            iconImageView.setImageDrawable(resolveInfo1.activityInfo.loadIcon(activity.getPackageManager()));
                        }
                    }
                } else {
                    iconImageView.setImageDrawable(resolveInfo1.activityInfo.loadIcon(activity.getPackageManager()));
                }
            } else {
                setAppIcon(packageName1, packageManager, iconImageView);
            }
            appNameTV.setText(appDetails.getAppLable());
            packageTv.setText(appDetails.getPackageName());
            // Collapses the row's edit section, then builds a new dialog for this position and
            // stores it in the shared field that the dialog's buttons dismiss through. The dialog
            // cannot be closed by touching outside it.
            delteWebTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editLinearLayout.setVisibility(View.GONE);
                    iv_down.setVisibility(View.VISIBLE);
                    iv_up.setVisibility(View.GONE);
                    deleteDialog = createDeleteDialog(activity, position);
                    deleteDialog.setCanceledOnTouchOutside(false);
                    deleteDialog.show();
                }
            });


            // The static connection may have been closed by a newer adapter's constructor, so it
            // is reopened before querying.
            if (!dbHelper.isDatabaseOpen()) {
                dbHelper.openDatabase();
            }

            Cursor kioskAppDetailCursor = null;
            final KioskAppDetail storedApp = new KioskAppDetail();

            // A non-empty component name selects a lookup by component, with true as the second
            // argument. Otherwise the row is looked up by package name, with false.
            if (componentName != null && !componentName.trim().isEmpty()) {
                kioskAppDetailCursor = dbHelper.getAppCursor(componentName, true);
            } else {
                kioskAppDetailCursor = dbHelper.getAppCursor(packageName, false);
            }
            // Only a found row fills storedApp and the edit controls, and finding one also writes
            // single_app_mode_checkbox as false. With no row, storedApp stays a fresh object and
            // the controls keep whatever a recycled view held.
            if (kioskAppDetailCursor != null && kioskAppDetailCursor.getCount() > 0) {
                KioskUtil.putAppSettingBoolean(activity, "single_app_mode_checkbox", false);
                kioskAppDetailCursor.moveToFirst();
                KioskAppDetail kioskAppDetail = storedApp;
                kioskAppDetail.setPackageName(kioskAppDetailCursor.getString(kioskAppDetailCursor.getColumnIndex("package_name")));

                kioskAppDetail.setAppLable(kioskAppDetailCursor.getString(kioskAppDetailCursor.getColumnIndex("label")));
                kioskAppDetail.setId(kioskAppDetailCursor.getInt(kioskAppDetailCursor.getColumnIndex("_id")));
                kioskAppDetail.setLaunchatStartup(kioskAppDetailCursor.getInt(kioskAppDetailCursor.getColumnIndex("launch_at_startup")));
                kioskAppDetail.setComponentName(kioskAppDetailCursor.getString(kioskAppDetailCursor.getColumnIndex("component_name")));
                kioskAppDetail.setHideIconinHomescreen(kioskAppDetailCursor.getInt(kioskAppDetailCursor.getColumnIndex("hide_iconin_homescreen")));
                // The stored system-app value replaces the one taken from appDetails and is later
                // captured for the save handler.
                isSystemAppInt = kioskAppDetailCursor.getInt(kioskAppDetailCursor.getColumnIndex("is_system_app"));
                kioskAppDetail.setSystemApp(isSystemAppInt);
                kioskAppDetail.setFoderId(kioskAppDetailCursor.getInt(kioskAppDetailCursor.getColumnIndex("folder_id")));
                kioskAppDetail.setAppIcon(kioskAppDetailCursor.getInt(kioskAppDetailCursor.getColumnIndex("icon")));
                kioskAppDetail.setAppPassword(kioskAppDetailCursor.getString(kioskAppDetailCursor.getColumnIndex("password")));
                kioskAppDetail.setRestartAppOnRelaunch(kioskAppDetailCursor.getInt(kioskAppDetailCursor.getColumnIndex("restart_app_onrelaunch")));
                // The icon is resolved again from the stored package and component with the same
                // three-step fallback as above. A missing package throws NameNotFoundException,
                // which is printed and skips the rest of the control setup for this row.
                try {
                    String packageName2 = kioskAppDetail.getPackageName();
                    String componentName2 = kioskAppDetail.getComponentName();
                    Drawable icon = null;
                    if (componentName2 != null && !componentName2.trim().isEmpty()) {
                        Intent appList = new Intent();
                        appList.setComponent(new ComponentName(packageName2, componentName2));
                        ResolveInfo info = activity.getPackageManager().resolveActivity(appList, 0);
                        if (info != null) {
                            icon = info.activityInfo.loadIcon(appPackageManager);
                        } else {
                            String packageClass = null;
                            try {
                                packageClass = activity.getPackageManager().getLaunchIntentForPackage(packageName2).getComponent().getClassName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (packageClass == null) {
                                icon = appPackageManager.getApplicationInfo(kioskAppDetail.getPackageName(), 0).loadIcon(appPackageManager);
                            } else {
                                intent = new Intent();
                                intent.setComponent(new ComponentName(packageName2, packageClass));
                                info = appPackageManager.resolveActivity(intent, 0);
                                if (info != null) {
                                    icon = info.activityInfo.loadIcon(activity.getPackageManager());
                                } else {
                                    icon = appPackageManager.getApplicationInfo(kioskAppDetail.getPackageName(), 0).loadIcon(appPackageManager);
                                }
                            }
                        }
                    } else {
                        icon = appPackageManager.getApplicationInfo(kioskAppDetail.getPackageName(), 0).loadIcon(appPackageManager);
                    }
                    iv_drop_down.setImageDrawable(icon);
                    appLabelTV.setText(kioskAppDetail.getAppLable());
                    launchatStartAppCheckBox.setChecked(kioskAppDetail.getLaunchatStartup() == 1);
                    // Written once the checkbox holds this row's stored value. It is an app-wide
                    // setting, written on every bind of a stored row.
                    if (launchatStartAppCheckBox.isChecked()) {
                        KioskUtil.putAppSettingBoolean(activity, "admin_of_app", true);
                    } else {
                        KioskUtil.putAppSettingBoolean(activity, "admin_of_app", false);
                    }
                    hideAtHomeScreenCheckBox.setChecked(kioskAppDetail.getHideIconinHomescreen() == 1);
                    // System apps get a read-only label and checkboxes. Other apps have them
                    // enabled, with the text cursor placed at the end of the label.
                    if (kioskAppDetail.isSystemApp() == 1) {
                        appLabelTV.setEnabled(false);
                        launchatStartAppCheckBox.setEnabled(false);
                        hideAtHomeScreenCheckBox.setEnabled(false);
                    } else {
                        appLabelTV.setEnabled(true);
                        launchatStartAppCheckBox.setEnabled(true);
                        hideAtHomeScreenCheckBox.setEnabled(true);
                        appLabelTV.setSelection(appLabelTV.getText().length());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closed only after all of its values have been copied into storedApp.
            if (kioskAppDetailCursor != null) {
                kioskAppDetailCursor.close();
            }
            // Captured as final for the listener: it is the stored value when a row was found, and
            // otherwise appDetails.isSystemApp().
            final int savedSystemApp = isSystemAppInt;
            // Saving reuses storedApp. Its id and other stored fields, such as folder, icon,
            // password and relaunch flag, go to updateApp unchanged, while package, component,
            // both checkboxes and the system flag are overwritten from this row.
            buttonSaveApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    KioskAppDetail kioskAppDetail = storedApp;
                    // An empty label field keeps the stored label on the object sent to updateApp.
                    // The header text is still replaced with the empty text below.
                    if (!TextUtils.isEmpty(appLabelTV.getText().toString())) {
                        kioskAppDetail.setAppLable(appLabelTV.getText().toString());
                    }
                    kioskAppDetail.setPackageName(packageName);
                    kioskAppDetail.setLaunchatStartup(launchatStartAppCheckBox.isChecked() ? 1 : 0);
                    kioskAppDetail.setComponentName(componentName);
                    kioskAppDetail.setHideIconinHomescreen(hideAtHomeScreenCheckBox.isChecked() ? 1 : 0);
                    kioskAppDetail.setSystemApp(savedSystemApp);
                    dbHelper.updateApp(kioskAppDetail);
                    // After the write, the row collapses and the flag is cleared so a rebind shows
                    // it closed.
                    editLinearLayout.setVisibility(View.GONE);
                    appNameTV.setText(appLabelTV.getText().toString());
                    iv_down.setVisibility(View.VISIBLE);
                    iv_up.setVisibility(View.GONE);
                    appDetails.setFlag(false);

                }
            });

        }
        return v;
    }

    /**
     * pos is copied into a final local because the delete listener reads it later. It is the
     * position from the bind that built the dialog.
     */
    private AlertDialog createDeleteDialog(final Activity activity, int pos) {
        final int position = pos;
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.delete_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        builder.setView(view);
        AlertDialog d = builder.create();
        Window window = d.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView cross = (ImageView) view.findViewById(R.id.imgCloseDialog);
        AppCompatButton cancelButton = view.findViewById(R.id.cancel_action);
        final AppCompatButton deleteButton = view.findViewById(R.id.btnDelete);

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the static field, which getView set to this dialog before
                // showing it.
                deleteDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String packageName = apps.get(position).getPackageName();
                    String componentName = apps.get(position).getComponentName();
                    // The database entry goes first, then the list entry, then the adapter is
                    // refreshed. The empty-state image on the list activity is shown only when no
                    // apps remain.
                    dbHelper.deleteApp(packageName, componentName);
                    apps.remove(position);
                    notifyDataSetChanged();
                    deleteDialog.dismiss();
                    if (apps.size() == 0)
                        AllowedApplicationListActivity.noWebImage.setVisibility(View.VISIBLE);
                    else
                        AllowedApplicationListActivity.noWebImage.setVisibility(View.GONE);
                    // A broadcast to UpdateAppAfterAllowedRemoved carrying the package and
                    // component is sent only when is_subscribe is 1.
                    if (packageName != null) {
                        if (KioskUtil.getAppSettingInt(activity, "is_subscribe", 0) == 1) {
                            Intent intent = new Intent("net.elrenor.enterprisedevicekiosklockdown.UPDATE_APP_ALLOWED_REMOVE");
                            intent.setClass(activity, UpdateAppAfterAllowedRemoved.class);
                            intent.putExtra("PACKAGE", packageName);
                            intent.putExtra("COMPONENT", componentName);
                            activity.sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any exception dismisses the dialog and prints the trace. Steps completed
                    // before the failure are not undone.
                    deleteDialog.dismiss();
                    e.printStackTrace();

                }
            }
        });
        return d;

    }


}
