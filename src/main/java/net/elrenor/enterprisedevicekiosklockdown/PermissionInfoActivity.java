/*
 * Walks the user through every permission and system setting the kiosk needs, such as usage
 * access, drawing over other apps, an accessibility service, device admin, the download manager,
 * installs from unknown sources, screen capture and an optional Knox licence. onCreate binds the
 * views, applies the stored theme colour, marks rows that are already granted and registers a
 * receiver for Knox licence broadcasts. Tapping a row opens a system screen through
 * startActivityForResult with a fixed request code. onActivityResult checks that permission again
 * for the matching code and swaps the row's message and button for a check or error icon. The
 * complete-setup button checks the required permissions in order before it moves on to onboarding,
 * and the clickEnabled flag, which rows clear on tap and onResume or dialog buttons set again,
 * stops a row from opening twice.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.EnterpriseLicenseManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.screencast.ScreenCastService;
import net.elrenor.enterprisedevicekiosklockdown.service.GlobalActionBarService;
import net.elrenor.enterprisedevicekiosklockdown.util.LicenseKeys;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * One onClick method serves every clickable view on this screen; onCreate registers this activity
 * as the listener for each row and button, and onClick switches on the view id.
 */
public class PermissionInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by the dialog builders. It is assigned again in onCreate and each time a dialog is
     * created, so a caller can't count on it staying the same between calls.
     */
    public static LayoutInflater layoutInflater;
    /**
     * Set to this at the start of onCreate and used as the Context for dialogs and permission
     * checks. Because it is static, it always points at the most recently created instance of this
     * activity.
     */
    private static ContextWrapper activityContext;
    // Guards against opening several permission screens from repeated clicks; reset in onResume
    boolean clickEnabled = true;
    public Toolbar toolbar;
    /**
     * Each of these row containers is bound in onCreate and sends its taps to onClick; a row's
     * view id decides which system screen it opens.
     */
    public LinearLayout llAllowUsage, llAllowStatusBar, llPermitDrawer,
            llActivateDeviceAdmin, llEnableDownloadManager, llInstallFromUnknownSource, llSamsungKnox;
    /**
     * Gets the asynchronous results of activateKnoxLicense and activateEnterpriseLicense. The
     * activation calls return nothing, so the row's icon and the stored enableKnox flag change
     * only here.
     */
    BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the spinner from the Knox row first, so it goes away even when the broadcast
            // is malformed and the method returns early below.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (intent == null) {
                showResourceToast(context, R.string.no_intent);
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                showResourceToast(context, R.string.no_intent_action);
            } else if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {

                // If the extra is missing the value falls back to defaultErrorCode (-1). That is
                // not 0 and matches no mapped code, so it ends in the generic message, which is
                // formatted with "-1" and the status extra.
                int errorCode = intent
                        .getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", defaultErrorCode);
                int resultType = intent
                        .getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", defaultErrorCode);

                // Only an error code of exactly 0 counts as success. Any other value, even one
                // that isn't listed, goes to the failure branch.
                if (errorCode == 0) {
                    // Knox API levels below 22 chain a second activation through
                    // EnterpriseLicenseManager when the result type is 800. Its outcome arrives
                    // later as the LICENSE_STATUS action that the branch further down handles.
                    if (resultType == 800 && knoxApiLevel < 22) {
                        try {
                            activateEnterpriseLicense();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Saved to app settings so that onCreate can show the Knox row as done on
                    // later launches without activating again.
                    KioskUtil.putAppSettingBoolean(PermissionInfoActivity.this, "enableKnox", true);
                    txtMsgActiveSamsungKnox.setVisibility(View.GONE);
                    imgGreenSamsungKnox.setVisibility(View.VISIBLE);
                    btnActiveSamsungKnox.setVisibility(View.GONE);
                    imgGreenSamsungKnox.setImageResource(R.drawable.ic_check_icon);

                    Log.i("SampleLicenseReceiver",
                            context.getString(R.string.license_key_activated_successfully));
                } else {
                    // On failure only the icon changes to an error. The message and the activate
                    // button stay visible, so the row can be tapped again to retry.
                    imgGreenSamsungKnox.setVisibility(View.VISIBLE);
                    imgGreenSamsungKnox.setImageResource(R.drawable.ic_error);
                    // Picks one string resource for each recognised code. A code that isn't listed
                    // skips this variable and takes the early-return path further down.
                    int errorMessageId;
                    if (errorCode == 101) {
                        errorMessageId = R.string.err_license_null_params;
                    } else if (errorCode == 102) {
                        errorMessageId = R.string.err_license_unknown;
                    } else if (errorCode == 201) {
                        errorMessageId = R.string.err_licence_invalid_license;
                    } else if (errorCode == 301) {
                        errorMessageId = R.string.err_license_internal;
                    } else if (errorCode == 401) {
                        errorMessageId = R.string.err_license_internal_server;
                    } else if (errorCode == 601) {
                        errorMessageId = R.string.err_license_user_disagrees_license_agreement;
                    } else if (errorCode == 501) {
                        errorMessageId = R.string.err_license_network_disconnected;
                    } else if (errorCode == 502) {
                        errorMessageId = R.string.err_license_network_general;
                    } else {
                        // This nested chain maps only 203 through 205. Codes 206 and 207 are
                        // mapped only in the LICENSE_STATUS branch, so here they reach the generic
                        // unknown-code message.
                        if (errorCode == 203) {
                            errorMessageId = R.string.err_license_licence_terminated;
                        } else if (errorCode == 204) {
                            errorMessageId = R.string.err_license_invalid_package_name;
                        } else if (errorCode == 205) {
                            errorMessageId = R.string.err_license_not_current_date;
                        } else {
                            // Unmapped code: the message is built from a format resource that
                            // takes the numeric code and the raw status extra, and the early
                            // return skips the shared toast below.
                            String status = intent
                                    .getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                            String notFoundErrorMessage = context.getResources().getString(
                                    R.string.err_license_code_unknown, Integer.toString(errorCode), status);
                            showStringToast(context, notFoundErrorMessage);
                            Log.i("SampleLicenseReceiver", notFoundErrorMessage);
                            return;
                        }
                    }

                    // Reached only when one of the listed codes set errorMessageId, so the
                    // resource lookup always gets a valid id.
                    showResourceToast(context, errorMessageId);
                    Log.i("SampleLicenseReceiver", context.getString(errorMessageId));
                }

            } else if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) {

                // The older licence action stores its result under a differently named extra, so
                // the code keys above can't be reused here.
                int errorCode = intent
                        .getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", defaultErrorCode);

                if (errorCode == 0) {
                    txtMsgActiveSamsungKnox.setVisibility(View.GONE);
                    imgGreenSamsungKnox.setVisibility(View.VISIBLE);
                    btnActiveSamsungKnox.setVisibility(View.GONE);
                    // Success here shows ic_checked_green, while the Knox-action branch uses
                    // ic_check_icon. Both save the same enableKnox setting.
                    imgGreenSamsungKnox.setImageResource(R.drawable.ic_checked_green);
                    KioskUtil.putAppSettingBoolean(PermissionInfoActivity.this, "enableKnox", true);
                    Log.i("SampleLicenseReceiver",
                            context.getString(R.string.backwards_compatible_key_activated_succesfully));
                } else {
                    imgGreenSamsungKnox.setVisibility(View.VISIBLE);
                    imgGreenSamsungKnox.setImageResource(R.drawable.ic_error);
                    int errorMessageId;
                    if (errorCode == 101) {
                        errorMessageId = R.string.err_license_null_params;
                    } else if (errorCode == 102) {
                        errorMessageId = R.string.err_license_unknown;
                    } else if (errorCode == 201) {
                        errorMessageId = R.string.err_licence_invalid_license;
                    } else if (errorCode == 301) {
                        errorMessageId = R.string.err_license_internal;
                    } else if (errorCode == 401) {
                        errorMessageId = R.string.err_license_internal_server;
                    } else if (errorCode == 601) {
                        errorMessageId = R.string.err_license_user_disagrees_license_agreement;
                    } else if (errorCode == 501) {
                        errorMessageId = R.string.err_license_network_disconnected;
                    } else if (errorCode == 502) {
                        errorMessageId = R.string.err_license_network_general;
                    } else {
                        if (errorCode == 203) {
                            errorMessageId = R.string.err_license_licence_terminated;
                        } else if (errorCode == 204) {
                            errorMessageId = R.string.err_license_invalid_package_name;
                        } else if (errorCode == 205) {
                            errorMessageId = R.string.err_license_not_current_date;
                        } else if (errorCode == 206) {
                            errorMessageId = R.string.err_license_sig_mismatch;
                        } else if (errorCode == 207) {
                            errorMessageId = R.string.err_license_ver_code_mismatch;
                        } else {
                            String status = intent
                                    .getStringExtra("com.samsung.android.knox.intent.extra.LICENSE_STATUS");
                            String notFoundErrorMessage = context.getResources().getString(
                                    R.string.err_license_code_unknown, Integer.toString(errorCode), status);
                            showStringToast(context, notFoundErrorMessage);
                            Log.i("SampleLicenseReceiver", notFoundErrorMessage);
                            return;
                        }
                    }

                    showResourceToast(context, errorMessageId);
                    Log.i("SampleLicenseReceiver", context.getString(errorMessageId));
                }
            }
        }
    };
    /**
     * Message, icon and button views for each permission row, all bound in onCreate. A granted row
     * hides its message and button and shows its icon.
     */
    TextView txtMsgAllowUsageAccess, txtMsgPermitDrawing, txtMsgActiveDeviceAdmin, txtMsgActiveSamsungKnox,
            txtMsgEnableDownloadManager, txtMsgEnableFromUnknownSource, txtMsgEnableFromScreenCast, txtMsgSetUpGoKiosk;
    ImageView imgGreenUsageAccess, imgGreenPermitDrawing, imgGreenDeviceAdmin, imgGreenSamsungKnox,
            imgGreenDownloadManager, imgGreenUnknownSource, imgGreenScreenCast, ivBack;
    /**
     * The status-bar accessibility row uses its own button and icon fields. Its button is also
     * registered as a click target and goes to the same case as its row.
     */
    ImageView btnStatusBarAccess;
    ImageView imgGreenStatusAccess;
    TextView btnCompleteSetup;
    ImageView btnAllowUsageAccess, btnPermitDrawing, btnActiveDeviceAdmin, btnEnableDownloadManager,
            btnEnableUnknownSource, btnEnableScreenCast;
    ImageView btnActiveSamsungKnox;
    /**
     * Row containers that onCreate shows or hides as a whole, based on manufacturer, signature
     * type or API level.
     */
    LinearLayout cvDeviceAdmin, cvSamsungKnox;
    /**
     * Points at AdminReceiver and is built in onCreate before any isAdminActive call.
     * refreshSetupState and onClick both depend on it being set.
     */
    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;
    /**
     * Set only when the manufacturer check in onCreate passes and stays 0 otherwise. The receiver
     * compares it against 22 to decide whether to chain the second activation.
     */
    int knoxApiLevel;
    /**
     * Created anew on each Knox row tap and dismissed by licenseReceiver when a licence broadcast
     * arrives.
     */
    ProgressDialog progressDialog = null;
    LinearLayout cvAllowUsageAccess, cvPermitDrawing, cvStatusAccess;
    /**
     * Fallback that getIntExtra returns for a missing error-code or result-type extra.
     */
    private int defaultErrorCode = -1;

    /**
     * Starts activation with the key from LicenseKeys. The result comes back as a LICENSE_STATUS
     * broadcast. Exceptions are printed and swallowed, so a failure at this point shows nothing on
     * screen.
     */
    private void activateEnterpriseLicense() {
        try {
            EnterpriseLicenseManager.getInstance(this).activateLicense(LicenseKeys.enterpriseKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern for the Knox licence. The result comes back as a KNOX_LICENSE_STATUS broadcast,
     * and an exception here leaves the progress dialog open until the user cancels it.
     */
    private void activateKnoxLicense() {
        try {
            KnoxEnterpriseLicenseManager.getInstance(this).activateLicense(LicenseKeys.knoxKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the explanation dialog for device admin. The caller makes it non-cancelable, so
     * pressing OK is the only way out, and that is what sets clickEnabled back to true.
     */
    private AlertDialog createDeviceAdminDialog() {
        layoutInflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialog = layoutInflater.inflate(R.layout.dialog_device_admin, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setView(alertDialog);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface param1, int param2) {
                clickEnabled = true;
                boolean active = devicePolicyManager.isAdminActive(adminComponent);
                // The system prompt is launched only if admin is not active yet. Request code 102
                // sends its result to the matching case in onActivityResult.
                if (!active) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    // Passed to the system's add-device-admin screen as the text shown to the
                    // user.
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Administrator description");
                    startActivityForResult(intent, 102);
                }
            }
        });


        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // The window is available only after create(), which is why the soft-input mode is set on
        // the built dialog and not on the builder.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * Looks up the resource through the given context, because the receiver passes its own
     * broadcast context.
     */
    private void showResourceToast(Context context, int messageResource) {
        Toast.makeText(context, context.getResources().getString(messageResource), Toast.LENGTH_SHORT)
                .show();
    }

    private void showStringToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Explains the status-bar accessibility service before the system settings open. Both buttons
     * set clickEnabled back to true, and setCanceledOnTouchOutside(false) stops a tap outside from
     * closing the dialog while the flag is still false.
     */
    public void showAccessibilityPermissionDialog() {

        layoutInflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View usageAccess = layoutInflater.inflate(R.layout.accessibility_permission_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setView(usageAccess);

        TextView txtMsg = usageAccess.findViewById(R.id.txtMsgAllowUsageAccessDialog);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface param1, int param2) {
                clickEnabled = true;
                // Request code 111 sends the result to the accessibility case in onActivityResult,
                // which checks GlobalActionBarService again.
                Intent in = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(in, 111);
            }
        });
        dialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface param1, int param2) {
                clickEnabled = true;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Recolours the complete-setup button by checking in order usage access, overlay permission
     * and device admin. It returns at the first failure among the first two, so later checks run
     * only when earlier ones pass. For example, with usage access granted but no overlay, the
     * colour is set and it returns before the admin check. The accessibility check recolours but
     * does not return.
     */
    public void refreshSetupState() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean adminPer = KioskUtil.hasUsageAccess(activityContext);
            boolean permitDrawing = HomeActivity.canDrawOverlays(activityContext);
            boolean statusAccessibility = KioskUtil.isAccessibilityServiceEnabled(activityContext, GlobalActionBarService.class);
            // The accessibility requirement applies only above Android 11 (R). That matches
            // onCreate, which shows the status-bar row only at that level.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {

                if (statusAccessibility == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnCompleteSetup.setTextColor(getResources().getColor(R.color.colorPrimary1));
                        }
                    });
                }
            }
            // runOnUiThread runs the Runnable at once when the caller is already on the UI thread,
            // as it is from onCreate and onActivityResult.
            if (adminPer == false) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnCompleteSetup.setTextColor(getResources().getColor(R.color.colorPrimary1));
                    }
                });
            }
            if (adminPer == false) {
                return;
            }
            if (permitDrawing == false) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnCompleteSetup.setTextColor(getResources().getColor(R.color.colorPrimary1));
                    }
                });
            }
            if (permitDrawing == false) {
                return;
            }
        }

        // Runs on every API level. Below Lollipop the block above is skipped, so device admin is
        // the only thing checked there.
        if (devicePolicyManager.isAdminActive(adminComponent) == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnCompleteSetup.setTextColor(getResources().getColor(R.color.colorPrimary1));
                }
            });
            btnCompleteSetup.setTextColor(getResources().getColor(R.color.gokiosk_red));
        }
    }

    /**
     * Each case matches a request code used at launch. Most cases ignore resultCode and query the
     * real permission state again, so the outcome depends on the setting itself and not on how the
     * user left the system screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Usage access (101). A grant hides the prompt, shows the check and refreshes the
            // button colour. A refusal shows only the error icon.
            case 101:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (KioskUtil.hasUsageAccess(activityContext)) {
                            txtMsgAllowUsageAccess.setVisibility(View.GONE);
                            imgGreenUsageAccess.setVisibility(View.VISIBLE);
                            btnAllowUsageAccess.setVisibility(View.GONE);
                            imgGreenUsageAccess.setImageResource(R.drawable.ic_check_icon);
                            refreshSetupState();
                        } else {
                            imgGreenUsageAccess.setVisibility(View.VISIBLE);
                            imgGreenUsageAccess.setImageResource(R.drawable.ic_error);
                        }
                    }
                });
                break;
            // Device admin (102), launched from the OK button of createDeviceAdminDialog.
            case 102:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (devicePolicyManager.isAdminActive(adminComponent)) {
                            txtMsgActiveDeviceAdmin.setVisibility(View.GONE);
                            imgGreenDeviceAdmin.setVisibility(View.VISIBLE);
                            btnActiveDeviceAdmin.setVisibility(View.GONE);
                            imgGreenDeviceAdmin.setImageResource(R.drawable.ic_check_icon);
                            refreshSetupState();
                        } else {
                            imgGreenDeviceAdmin.setVisibility(View.VISIBLE);
                            imgGreenDeviceAdmin.setImageResource(R.drawable.ic_error);
                        }
                    }
                });
                break;
            // Download manager (103). It passes only when the provider's enabled setting equals
            // COMPONENT_ENABLED_STATE_DEFAULT, the same test that onCreate and the click handler
            // use.
            case 103:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getApplicationContext().getPackageManager()
                                .getApplicationEnabledSetting("com.android.providers.downloads")
                                == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                            txtMsgEnableDownloadManager.setVisibility(View.GONE);
                            imgGreenDownloadManager.setVisibility(View.VISIBLE);
                            btnEnableDownloadManager.setVisibility(View.GONE);
                            imgGreenDownloadManager.setImageResource(R.drawable.ic_check_icon);
                            refreshSetupState();
                        } else {
                            imgGreenDownloadManager.setVisibility(View.VISIBLE);
                            imgGreenDownloadManager.setImageResource(R.drawable.ic_error);
                        }
                    }
                });
                break;
            case 104:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // From Android 8 on, unknown-source installs are a per-app permission.
                        // Before that they were a single global secure setting, which is read
                        // below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {                                                       // Android 8.0 (API level 26) and newer

                            boolean canInstall = getPackageManager().canRequestPackageInstalls();
                            if (canInstall) {
                                txtMsgEnableFromUnknownSource.setVisibility(View.GONE);
                                imgGreenUnknownSource.setVisibility(View.VISIBLE);
                                imgGreenUnknownSource.setImageResource(R.drawable.ic_check_icon);
                                btnEnableUnknownSource.setVisibility(View.GONE);
                                refreshSetupState();
                            } else {
                                imgGreenUnknownSource.setVisibility(View.VISIBLE);
                                imgGreenUnknownSource.setImageResource(R.drawable.ic_error);
                            }
                        } else {
                            try {
                                // If the setting is missing, getInt throws, the exception is
                                // printed and the icon is left as it was.
                                if (Settings.Secure.getInt(getContentResolver(), "install_non_market_apps") == 1) {
                                    txtMsgEnableFromUnknownSource.setVisibility(View.GONE);
                                    imgGreenUnknownSource.setVisibility(View.VISIBLE);
                                    imgGreenUnknownSource.setImageResource(R.drawable.ic_check_icon);
                                    btnEnableUnknownSource.setVisibility(View.GONE);
                                    refreshSetupState();
                                } else {
                                    imgGreenUnknownSource.setVisibility(View.VISIBLE);
                                    imgGreenUnknownSource.setImageResource(R.drawable.ic_error);
                                }
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            // Overlay permission (105). Unlike the other cases, this one refreshes the button
            // colour on both outcomes.
            case 105:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (HomeActivity.canDrawOverlays(activityContext)) {
                            txtMsgPermitDrawing.setVisibility(View.GONE);
                            imgGreenPermitDrawing.setVisibility(View.VISIBLE);
                            btnPermitDrawing.setVisibility(View.GONE);
                            imgGreenPermitDrawing.setImageResource(R.drawable.ic_check_icon);
                            refreshSetupState();
                        } else {
                            imgGreenPermitDrawing.setVisibility(View.VISIBLE);
                            imgGreenPermitDrawing.setImageResource(R.drawable.ic_error);
                            refreshSetupState();
                        }
                    }
                });
                break;
            // Screen capture (59706). This is the only case that relies on resultCode, because the
            // capture consent must be passed on as it came back.
            case 59706:
                if (resultCode == Activity.RESULT_OK) {
                    txtMsgEnableFromScreenCast.setVisibility(View.GONE);
                    imgGreenScreenCast.setVisibility(View.VISIBLE);
                    imgGreenScreenCast.setImageResource(R.drawable.ic_check_icon);
                    refreshSetupState();

                    // The consent result code and data Intent are handed to ScreenCastService as
                    // extras, since it needs both to start projection.
                    Intent intent1 = new Intent(getApplicationContext(), ScreenCastService.class);
                    intent1.putExtra("resultCode", resultCode);
                    intent1.putExtra("resultIntent", data);
                    startService(intent1);
                    btnEnableScreenCast.setVisibility(View.GONE);
                } else {

                    imgGreenScreenCast.setVisibility(View.VISIBLE);
                    imgGreenScreenCast.setImageResource(R.drawable.ic_error);
                }
                break;
            // Accessibility (111), from showAccessibilityPermissionDialog. refreshSetupState is
            // called here only when the service is still off.
            case 111:
                if (KioskUtil.isAccessibilityServiceEnabled(activityContext, GlobalActionBarService.class)) {
                    imgGreenStatusAccess.setVisibility(View.GONE);
                    imgGreenStatusAccess.setVisibility(View.VISIBLE);
                    btnStatusBarAccess.setVisibility(View.GONE);
                    imgGreenStatusAccess.setImageResource(R.drawable.ic_check_icon);
                } else {
                    imgGreenStatusAccess.setVisibility(View.VISIBLE);
                    imgGreenStatusAccess.setImageResource(R.drawable.ic_error);
                    refreshSetupState();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_allow_usage:
                // Cleared before launching. If the permission is already granted no screen opens,
                // so the flag stays false until the next onResume.
                if (clickEnabled) {
                    clickEnabled = false;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!KioskUtil.hasUsageAccess(activityContext)) {
                            Intent in = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            startActivityForResult(in, 101);
                        }
                    }
                }
                break;
            // The row and its separate button share this case, so either one opens the same
            // explanation dialog.
            case R.id.ll_allow_statusbar:
            case R.id.btnStatusBarAccess:
                if (clickEnabled) {
                    clickEnabled = false;
                    showAccessibilityPermissionDialog();
                }
                break;
            // Setting the dialog as non-cancelable keeps the back key from closing it, so OK
            // always runs and sets clickEnabled back to true.
            case R.id.ll_activate_device_admin:
                if (clickEnabled) {
                    clickEnabled = false;
                    AlertDialog dialog = createDeviceAdminDialog();
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;
            // Knox activation needs an active device admin first. Without one, an information
            // dialog appears instead. The spinner shown here is closed by licenseReceiver.
            case R.id.ll_samsung_knox:
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    progressDialog = new ProgressDialog(activityContext);
                    progressDialog.setMessage("Activating Samsung KNOX...");
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                    activateKnoxLicense();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.web_message_for_knox).setTitle("Samsung KNOX features")
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case R.id.ll_enable_download_manager:
                if (clickEnabled) {
                    clickEnabled = false;
                    PackageManager packageManager = getApplicationContext().getPackageManager();
                    // Settings are opened only when the provider is not in its default enabled
                    // state. When no activity handles the details screen, the general app list is
                    // used as a fallback, and both use request code 103.
                    if (packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
                            != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                        try {
                            Intent intend = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intend.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                            startActivityForResult(intend, 103);
                        } catch (ActivityNotFoundException e) {
                            Intent intentss = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivityForResult(intentss, 103);
                        }
                    }
                }
                break;
            case R.id.ll_install_from_unknown_source:

                if (clickEnabled) {
                    clickEnabled = false;
                    // Android 8 and up opens the per-app unknown-sources screen for this package.
                    // Older versions open the general security settings. Both report back with
                    // 104.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            boolean canInstall = getPackageManager().canRequestPackageInstalls();
                            if (!canInstall) {
                                Intent intentunknowsource = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                        Uri.parse("package:net.elrenor.enterprisedevicekiosklockdown"));
                                startActivityForResult(intentunknowsource, 104);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            int n = Settings.Secure.getInt(getContentResolver(), "install_non_market_apps");
                            boolean isallow = n == 1 ? true : false;
                            if (!isallow) {
                                Intent intentunknowsource = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                startActivityForResult(intentunknowsource, 104);
                            }

                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case R.id.ll_permit_drawer:
                if (clickEnabled) {
                    clickEnabled = false;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!HomeActivity.canDrawOverlays(activityContext)) {
                            // The package Uri opens the overlay screen straight at this app's
                            // entry, and request code 105 goes back to the overlay case.
                            Intent intentPermitDrawing = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intentPermitDrawing, 105);
                        }
                    }
                }
                break;
            case R.id.btnEnableScreenCast:
                // MediaProjectionManager exists from Lollipop on. The null check covers
                // getSystemService returning nothing, in which case the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaProjectionManager mediaProjectionManager =
                            (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    if (mediaProjectionManager != null) {
                        Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
                        startActivityForResult(permissionIntent, 59706);
                    }
                }
                break;
            // Checks in order usage access (returns), then overlay (flags its icon), then
            // accessibility above R (returns), then overlay (returns). Device admin only flags its
            // icon and shows a toast. For example, with everything granted except admin, the toast
            // appears and onboarding still starts.
            case R.id.btnCompleteSetup:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean adminPer = KioskUtil.hasUsageAccess(activityContext);
                    boolean permitDrawing = HomeActivity.canDrawOverlays(activityContext);
                    if (adminPer == false) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgGreenUsageAccess.setVisibility(View.VISIBLE);
                                imgGreenUsageAccess.setImageResource(R.drawable.ic_error);
                            }
                        });
                    }
                    if (adminPer == false) {
                        Toast.makeText(getApplicationContext(),
                                "Please enable Usage Access Permission to continue", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (permitDrawing == false) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imgGreenPermitDrawing.setVisibility(View.VISIBLE);
                                imgGreenPermitDrawing.setImageResource(R.drawable.ic_error);
                            }
                        });
                    }

                    boolean statusAccessibility = KioskUtil.isAccessibilityServiceEnabled(activityContext, GlobalActionBarService.class);
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {



                        if (statusAccessibility == false) {
                            Toast.makeText(getApplicationContext(),
                                    "Please enable StatusBar accessibility Permission ",
                                    Toast.LENGTH_LONG).show();
                            imgGreenStatusAccess.setVisibility(View.VISIBLE);
                            imgGreenStatusAccess.setImageResource(R.drawable.ic_error);
                            return;
                        }
                    }


                    if (permitDrawing == false) {
                        Toast.makeText(getApplicationContext(),
                                "Please enable Permit Drawing Over Other Apps Permission to continue",
                                Toast.LENGTH_LONG).show();

                        return;
                    }
                }
                if (devicePolicyManager.isAdminActive(adminComponent) == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgGreenDeviceAdmin.setVisibility(View.VISIBLE);
                            imgGreenDeviceAdmin.setImageResource(R.drawable.ic_error);
                        }
                    });
                    Toast.makeText(getApplicationContext(),
                            "Please enable Admin Permission to continue", Toast.LENGTH_LONG).show();
                }

                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity.
                startActivity(new Intent(this, OnboardActivity.class));
                finish();
                finishAffinity();

                break;

            case R.id.ivBack:
                finish();
                break;
        }
    }

    /**
     * The order matters here. activityContext must be set before the permission helpers run, and
     * devicePolicyManager and adminComponent must be set before either call to refreshSetupState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_info);

        activityContext = this;
        // The support action bar is hidden, and the toolbar from the layout acts as the tinted
        // header.
        getSupportActionBar().hide();
        toolbar = findViewById(R.id.toolbar);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        cvAllowUsageAccess = (LinearLayout) findViewById(R.id.CVAllowUsageAccess);
        cvStatusAccess = (LinearLayout) findViewById(R.id.CVStatusAccess);
        cvPermitDrawing = (LinearLayout) findViewById(R.id.CVPermitDrawing);
        cvDeviceAdmin = (LinearLayout) findViewById(R.id.cvDeviceAdmin);
        cvSamsungKnox = (LinearLayout) findViewById(R.id.cvSamsungKnox);

        LinearLayout cvDownloadManager = findViewById(R.id.cvDownloadManager);
        LinearLayout cvUnknownSources = findViewById(R.id.cvInstallUnknown);
        LinearLayout cvScreenCast = findViewById(R.id.cvScreenCast);

        txtMsgAllowUsageAccess = (TextView) findViewById(R.id.txtMsgAllowUsageAccess);
        txtMsgPermitDrawing = (TextView) findViewById(R.id.txtMsgPermitDrawing);
        txtMsgActiveDeviceAdmin = (TextView) findViewById(R.id.txtMsgActiveDeviceAdmin);
        txtMsgActiveSamsungKnox = (TextView) findViewById(R.id.txtMsgActiveSamsungKNOX);
        txtMsgEnableDownloadManager = (TextView) findViewById(R.id.txtMsgEnableDownloadManager);
        txtMsgEnableFromUnknownSource = (TextView) findViewById(R.id.txtMsgEnableFromUnknownSource);
        txtMsgEnableFromScreenCast = (TextView) findViewById(R.id.txtMsgEnableFromScreenCast);

        txtMsgSetUpGoKiosk = (TextView) findViewById(R.id.txtMsgSetUpGoKiosk);
        imgGreenUsageAccess = (ImageView) findViewById(R.id.imgGreenUsageAccess);
        imgGreenPermitDrawing = (ImageView) findViewById(R.id.imgGreenPermitDrawing);
        imgGreenDeviceAdmin = (ImageView) findViewById(R.id.imgGreenDeviceAdmin);
        imgGreenSamsungKnox = (ImageView) findViewById(R.id.imgGreenSamsungKNOX);
        imgGreenDownloadManager = (ImageView) findViewById(R.id.imgGreenDownloadManager);
        imgGreenUnknownSource = (ImageView) findViewById(R.id.imgGreenUnknownSource);
        imgGreenScreenCast = (ImageView) findViewById(R.id.imgGreenScreenCast);
        imgGreenStatusAccess = (ImageView) findViewById(R.id.imgGreenStatusAccess);
        btnStatusBarAccess = (ImageView) findViewById(R.id.btnStatusBarAccess);
        btnStatusBarAccess.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llAllowUsage = (LinearLayout) findViewById(R.id.ll_allow_usage);
        llAllowStatusBar = (LinearLayout) findViewById(R.id.ll_allow_statusbar);
        llPermitDrawer = (LinearLayout) findViewById(R.id.ll_permit_drawer);
        llActivateDeviceAdmin = (LinearLayout) findViewById(R.id.ll_activate_device_admin);
        llEnableDownloadManager = (LinearLayout) findViewById(R.id.ll_enable_download_manager);
        llInstallFromUnknownSource = (LinearLayout) findViewById(R.id.ll_install_from_unknown_source);
        LinearLayout ll_setupGokiosk = (LinearLayout) findViewById(R.id.ll_setupGokiosk);
        llSamsungKnox = (LinearLayout) findViewById(R.id.ll_samsung_knox);


        btnAllowUsageAccess = (ImageView) findViewById(R.id.btnAllowUsageAccess);
        btnPermitDrawing = (ImageView) findViewById(R.id.btnPermitDrawing);
        btnActiveDeviceAdmin = (ImageView) findViewById(R.id.btnActiveDeviceAdmin);
        btnActiveSamsungKnox = (ImageView) findViewById(R.id.btnActiveSamsungKNOX);
        btnEnableDownloadManager = (ImageView) findViewById(R.id.btnEnableDownloadManager);
        btnEnableUnknownSource = (ImageView) findViewById(R.id.btnEnableUnknownSource);
        btnEnableScreenCast = (ImageView) findViewById(R.id.btnEnableScreenCast);
        btnCompleteSetup = (TextView) findViewById(R.id.btnCompleteSetup);
        llAllowUsage.setOnClickListener(this);
        llAllowStatusBar.setOnClickListener(this);
        llPermitDrawer.setOnClickListener(this);
        llActivateDeviceAdmin.setOnClickListener(this);
        llEnableDownloadManager.setOnClickListener(this);
        llInstallFromUnknownSource.setOnClickListener(this);
        llSamsungKnox.setOnClickListener(this);
        btnEnableScreenCast.setOnClickListener(this);
        btnCompleteSetup.setOnClickListener(this);
        ivBack.setOnClickListener(this);


        // A stored value of 0 means no theme colour is set, which selects the fixed fallback in
        // the else branch. Either colour tints the complete button, the darkened status bar and
        // the toolbar background.
        int color = KioskUtil
                .getAppSettingInt(this, "strPrimaryColor", 0);

        if (color != 0) {
            btnCompleteSetup.setTextColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(KioskUtil.darkenColor(color));
            }

            Drawable icon =
                    AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg);
            if (icon != null) {
                // wrap returns a drawable that setTint works on for all API levels, and only after
                // that is the tinted copy set as the toolbar background.
                icon = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(icon, color);
                toolbar.setBackgroundDrawable(icon);
            }

        } else {

            // The fallback colour is applied in the same three places as a stored theme colour.
            btnCompleteSetup.setTextColor(Color.parseColor("#990D00"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow()
                        .setStatusBarColor(KioskUtil.darkenColor(Color.parseColor("#990D00")));
            }

            Drawable icon =
                    AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg);

            if (icon != null) {
                icon = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(icon, Color.parseColor("#990D00"));
                toolbar.setBackgroundDrawable(icon);
            }
        }

        // knoxApiLevel is read, and the Knox row shown, only on devices that pass this
        // manufacturer check. On any other device the row stays hidden and knoxApiLevel stays 0.
        if (Build.MANUFACTURER != null && !Build.MANUFACTURER.trim().isEmpty() &&
                Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            knoxApiLevel = EnterpriseDeviceManager.getAPILevel();

            cvSamsungKnox.setVisibility(View.VISIBLE);

            // If an earlier successful broadcast saved enableKnox, the row starts out as done
            // without activating again.
            if (KioskUtil.getAppSettingBoolean(this, "enableKnox", false)) {
                txtMsgActiveSamsungKnox.setVisibility(View.GONE);
                imgGreenSamsungKnox.setVisibility(View.VISIBLE);
                btnActiveSamsungKnox.setVisibility(View.GONE);
            }

        } else {
            cvSamsungKnox.setVisibility(View.GONE);

        }
        // Signature type 1 hides the device-admin row. Any other value shows it.
        int type = KioskUtil.getSignatureType(getApplicationContext());
        if (type == 1) {
            cvDeviceAdmin.setVisibility(View.GONE);
        } else {
            cvDeviceAdmin.setVisibility(View.VISIBLE);
        }

        // Html.fromHtml renders the bold tags and line breaks in this instruction text for the
        // TextView.
        String data = "Please be sure to choose <b>Always</b> button after you select <b>GoKiosk</b>." +
                "<br><br>Or if there is no <b>Always</b> button then<br><br>" +
                "check <b>&ldquo;Use by default for this action&ldquo;</b> checkbox and after that select <b>GoKiosk</b>.";
        txtMsgSetUpGoKiosk.setText(Html.fromHtml(data));
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AdminReceiver.class);

        // Rows that are already granted start out with their prompt and button hidden and only
        // their icon shown.
        boolean active = devicePolicyManager.isAdminActive(adminComponent);
        if (active) {
            txtMsgActiveDeviceAdmin.setVisibility(View.GONE);
            imgGreenDeviceAdmin.setVisibility(View.VISIBLE);
            btnActiveDeviceAdmin.setVisibility(View.GONE);
        }
        // Usage access and overlay rows are hidden entirely below Lollipop, which matches
        // refreshSetupState skipping those checks there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean adminPer = KioskUtil.hasUsageAccess(activityContext);
            boolean permitDrawing = HomeActivity.canDrawOverlays(activityContext);
            if (adminPer) {
                txtMsgAllowUsageAccess.setVisibility(View.GONE);
                imgGreenUsageAccess.setVisibility(View.VISIBLE);
                btnAllowUsageAccess.setVisibility(View.GONE);

            }
            if (permitDrawing) {
                txtMsgPermitDrawing.setVisibility(View.GONE);
                imgGreenPermitDrawing.setVisibility(View.VISIBLE);
                btnPermitDrawing.setVisibility(View.GONE);

            }
        } else {
            cvAllowUsageAccess.setVisibility(View.GONE);
            cvPermitDrawing.setVisibility(View.GONE);
        }
        // The accessibility row appears only above R. When the service is off, the button colour
        // is updated at once.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
            cvStatusAccess.setVisibility(View.VISIBLE);

            if (KioskUtil.isAccessibilityServiceEnabled(activityContext, GlobalActionBarService.class)) {
                imgGreenStatusAccess.setVisibility(View.GONE);
                imgGreenStatusAccess.setVisibility(View.VISIBLE);
                btnStatusBarAccess.setVisibility(View.GONE);
                imgGreenStatusAccess.setImageResource(R.drawable.ic_check_icon);
            } else {
                refreshSetupState();
            }

        } else {
            cvStatusAccess.setVisibility(View.GONE);
        }


        // Same DEFAULT-state test as the click handler and the 103 result case.
        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (packageManager.getApplicationEnabledSetting("com.android.providers.downloads") == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            txtMsgEnableDownloadManager.setVisibility(View.GONE);
            imgGreenDownloadManager.setVisibility(View.VISIBLE);
            btnEnableDownloadManager.setVisibility(View.GONE);
        }

        // Sets the unknown-source row's starting state with the same version split as the click
        // handler and the 104 result case.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {                                                       // Android 8.0 (API level 26) and newer

            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                txtMsgEnableFromUnknownSource.setVisibility(View.GONE);
                btnEnableUnknownSource.setVisibility(View.GONE);
                imgGreenUnknownSource.setVisibility(View.VISIBLE);
            }
        } else {
            try {
                int n = Settings.Secure.getInt(getContentResolver(), "install_non_market_apps");
                boolean isallow = n == 1 ? true : false;
                if (isallow) {
                    txtMsgEnableFromUnknownSource.setVisibility(View.GONE);
                    btnEnableUnknownSource.setVisibility(View.GONE);
                    imgGreenUnknownSource.setVisibility(View.VISIBLE);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

        }


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");

        // ContextCompat.registerReceiver takes the export flag that newer Android versions require
        // for receivers registered at runtime, so the licence broadcasts can reach this activity.
        androidx.core.content.ContextCompat.registerReceiver(this, licenseReceiver, filter, androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
        // Final colour pass once every row's starting state is set.
        refreshSetupState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        if (licenseReceiver != null) {
            unregisterReceiver(licenseReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from any system settings screen calls onResume, and this is how rows become
        // tappable again after a launch.
        clickEnabled = true;
    }

    /**
     * The public signature with a single View parameter is the one an XML onClick attribute needs.
     * It opens the policy page in whatever app handles VIEW for that Uri.
     */
    public void openPolicy(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://www.vendor.example/privacy-policy/"));
        startActivity(intent);
    }
}
