/*
 * Shows a screen that asks for each permission in UserSettingsActivity.permissions that is not yet
 * granted, then hands off to PermissionInfoActivity. onCreate may leave at once: when
 * KioskUtil.getSignatureType yields 1 and the app targets API 23 or higher on a device below it,
 * or on any path when nothing is missing. Otherwise it colors the accept button, status bar and
 * toolbar from the stored strPrimaryColor setting, also writing the shared static
 * KioskUtil.THEME_RES. Tapping accept calls requestMissingPermissions under request code 4, and
 * onRequestPermissionsResult moves on to PermissionInfoActivity whatever the user chose.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class RunTimePermissionInfoActivity extends AppCompatActivity {
    String logTag = "data";
    AppCompatButton acceptButton;
    /**
     * Set only on the signature-type-1 path in onCreate and read only there; otherwise it keeps
     * the int default of 0.
     */
    int targetSdkVersion;
    Toolbar toolbar;
    //    to stop on multiple click of accept button
    boolean clickEnabled = true;

    /**
     * Rebuilds the list of ungranted permissions at tap time instead of reusing the one from
     * onCreate, so anything granted in between is not asked for again. If the list comes out
     * empty, no request is sent and onRequestPermissionsResult is not called.
     */
    public void requestMissingPermissions() {
        Log.i(logTag, "inside check permission");
        List<String> reqPermissions = new ArrayList<>();
        for (String permission : UserSettingsActivity.permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                reqPermissions.add(permission);
            }
        }
        // check if all permissions are granted or not
        if (!reqPermissions.isEmpty()) {
            String[] permissionArray = reqPermissions.toArray(new String[reqPermissions.size()]);
            // Request code 4 must match the check in onRequestPermissionsResult, or the answer is
            // ignored there.
            androidx.core.app.ActivityCompat.requestPermissions(this, permissionArray, 4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runtime_permission);
        acceptButton = findViewById(R.id.btn_accept);
        toolbar = findViewById(R.id.runtime_toolbar);

        // The target-SDK check runs only when the signature type is 1; for any other value
        // onCreate goes straight to theming.
        if (KioskUtil.getSignatureType(this).intValue() == 1) {
            try {
                targetSdkVersion = getPackageManager()
                        .getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;//23+
            } catch (PackageManager.NameNotFoundException e) {
                // If the package info lookup fails, API 22 is assumed; since 22 is below M (23),
                // the redirect below then never fires.
                Log.i("PKG",e.getMessage());
                targetSdkVersion = Build.VERSION_CODES.LOLLIPOP_MR1;//22
            }

            //APP TARGET 6.0+ but device SDK below 6.0
            if (targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent intent = new Intent(getApplicationContext(), PermissionInfoActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        // The stored color chooses a theme and a matching button background as a pair. THEME_RES
        // is static, so the choice also reaches other screens that read it, such as
        // SearchViewActivity.onResume. A value of 0, the default when the setting is absent, takes
        // the else branch: it sets the first button shape and leaves THEME_RES as it was.
        int primaryColor = KioskUtil.getAppSettingInt(getApplicationContext(), "strPrimaryColor", 0);
        Drawable drawable;
        if (primaryColor != 0) {
            switch (primaryColor) {
                // Each case value is a color int, so a case matches only when the setting holds
                // exactly that value.
                case -6746880:
                    KioskUtil.THEME_RES = R.style.AppTheme;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_bg_1);
                    acceptButton.setBackground(drawable);
                    break;
                case -1762269:
                    KioskUtil.THEME_RES = R.style.AppTheme_Red;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_red_bg_2);// E51C23
                    acceptButton.setBackground(drawable);
                    break;
                case -1499549:
                    KioskUtil.THEME_RES = R.style.AppTheme_DarkPink;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_darkpink_bg_3);// E91E63
                    acceptButton.setBackground(drawable);
                    break;
                case -6543440:
                    KioskUtil.THEME_RES = R.style.AppTheme_Violet;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_violet_bg_4);// 9C27B0
                    acceptButton.setBackground(drawable);
                    break;
                case -10011977:
                    KioskUtil.THEME_RES = R.style.AppTheme_Indigo; // 673AB7
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_indigo_bg_5);
                    acceptButton.setBackground(drawable);
                    break;
                case -11110404:
                    KioskUtil.THEME_RES = R.style.AppTheme_Blue; // 5677FC
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_blue_bg_6);
                    acceptButton.setBackground(drawable);
                    break;
                case -16537100:
//                    03A9F4
                    KioskUtil.THEME_RES = R.style.AppTheme_SkyBlue;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_skyblue_bg_7);
                    acceptButton.setBackground(drawable);
                    break;
                case -16728876:
//00BCD4
                    KioskUtil.THEME_RES = R.style.AppTheme_Cyan;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_cyan_bg_8);
                    acceptButton.setBackground(drawable);
                    break;
                case -16738680:
//009688
                    KioskUtil.THEME_RES = R.style.AppTheme_Teal;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_teal_bg_9);
                    acceptButton.setBackground(drawable);
                    break;
                case -14312668:
//259B24
                    KioskUtil.THEME_RES = R.style.AppTheme_Green;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_green_bg_10);
                    acceptButton.setBackground(drawable);
                    break;
                case -7617718:
//8BC34A
                    KioskUtil.THEME_RES = R.style.AppTheme_LightGreen;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_light_green_bg_11);
                    acceptButton.setBackground(drawable);
                    break;
                case -5317:
//FFEB3B
                    KioskUtil.THEME_RES = R.style.AppTheme_Yellow;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_yellow_bg_12);
                    acceptButton.setBackground(drawable);
                    break;
                case -26624:
//   #FF9800
                    KioskUtil.THEME_RES = R.style.AppTheme_LightOrange;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_light_orange_13);
                    acceptButton.setBackground(drawable);
                    break;
                case -43230:
//      #FF5722
                    KioskUtil.THEME_RES = R.style.AppTheme_Orange;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_orange_bg_14);
                    acceptButton.setBackground(drawable);
                    break;
                case -8825528:
//      #795548
                    KioskUtil.THEME_RES = R.style.AppTheme_Brown;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_brown_bg_15);
                    acceptButton.setBackground(drawable);
                    break;
                case -6381922:
//      #9E9E9E
                    KioskUtil.THEME_RES = R.style.AppTheme_Gray;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_gray_bg_16);
                    acceptButton.setBackground(drawable);
                    break;
                case -10453621:
//      #607D8B
                    KioskUtil.THEME_RES = R.style.AppTheme_BlueGrey;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_blue_gray_bg_17);
                    acceptButton.setBackground(drawable);
                    break;
                case -144437:
//   #FDCBCB
                    KioskUtil.THEME_RES = R.style.AppTheme_LightPink;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_light_pink_bg_18);
                    acceptButton.setBackground(drawable);
                    break;
                case -16777216:
//  Black - #000000
                    KioskUtil.THEME_RES = R.style.AppTheme_Black;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_black_bg_19);
                    acceptButton.setBackground(drawable);
                    break;
                case -3285959:
//   #CDDC39
                    KioskUtil.THEME_RES = R.style.AppTheme_Lime;
                    drawable = getResources().getDrawable(R.drawable.button_shape_theme_lime_bg_20);
                    acceptButton.setBackground(drawable);
                    break;
                // A color outside this set falls back to the base theme and stores a
                // strPrimaryDarkColor setting. No drawable is set here, so the button keeps the
                // background from its layout.
                default:
                    KioskUtil.THEME_RES = R.style.AppTheme;
                    KioskUtil.applyAppSettingInt(getApplicationContext(), "strPrimaryDarkColor", -3840487);
                    break;
            }

        } else {
            drawable = getResources().getDrawable(R.drawable.button_shape_theme_bg_1);
            acceptButton.setBackground(drawable);
        }

        // Same check as requestMissingPermissions, done here to decide whether this screen is
        // needed at all.
        List<String> pendingPermissions = new ArrayList<>();// permissions not granted yet


        for (String permission : UserSettingsActivity.permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }
        // Nothing is left to grant, so the user is sent straight on. The theme switch runs first,
        // so THEME_RES is already updated when this activity exits.
        if (pendingPermissions.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), PermissionInfoActivity.class);
            startActivity(intent);
            finish();
            return;
        }


        // Reads the same setting again to tint the status bar and toolbar. A non-zero value is
        // used as the tint; 0 uses the fixed fallback color in the else branch.
        int primaryColor1 = KioskUtil.getAppSettingInt(this, "strPrimaryColor", 0);
        if (primaryColor1 != 0) {
            // Window.setStatusBarColor exists only from API 21, hence the version guard. The bar
            // gets the darker shade that KioskUtil.darkenColor computes from the primary color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(KioskUtil.darkenColor(primaryColor1));
            }
            Drawable actionbar_bg = androidx.appcompat.content.res.AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg);
            if (actionbar_bg != null) {
                // Wrapping lets DrawableCompat.setTint tint the drawable on API levels where
                // Drawable has no tint support of its own.
                actionbar_bg = androidx.core.graphics.drawable.DrawableCompat.wrap(actionbar_bg);
                androidx.core.graphics.drawable.DrawableCompat.setTint(actionbar_bg, primaryColor1);
                toolbar.setBackgroundDrawable(actionbar_bg);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(KioskUtil.darkenColor(Color.parseColor("#990D00")));
            }
            Drawable actionbar_bg = androidx.appcompat.content.res.AppCompatResources.getDrawable(getApplicationContext(), R.drawable.actionbar_bg);
            if (actionbar_bg != null) {
                actionbar_bg = androidx.core.graphics.drawable.DrawableCompat.wrap(actionbar_bg);
                androidx.core.graphics.drawable.DrawableCompat.setTint(actionbar_bg, Color.parseColor("#990D00"));
                toolbar.setBackgroundDrawable(actionbar_bg);
            }
        }
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap clears the flag before requesting, so later taps are ignored until
                // onResume sets it again.
                if (clickEnabled) {
                    clickEnabled = false;
                    requestMissingPermissions();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the answer to the request from requestMissingPermissions (code 4) is handled; other
        // request codes pass through untouched.
        if (requestCode == 4) {
            Log.i(logTag, "asked permission : " + permissions.length + ",granted permission:" + grantResults.length);
            // A length mismatch is only logged, and the flow below runs either way.
            if (grantResults.length != permissions.length) {
                Log.i(logTag, "no permission granted, ask again");
            }
            // Moves on whatever was granted, and finish() removes this screen from the back stack.
            Intent intent = new Intent(getApplicationContext(), PermissionInfoActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the accept button each time the activity returns to the foreground.
        clickEnabled = true;
    }

}
