/*
 * Lets the user replace the kiosk password after proving they know the current one. onCreate opens
 * the KioskDatabase into the static passwordStore, wires the three password fields and their
 * show/hide icons to onClick, and tints the submit button. A submit is checked in a fixed order:
 * length first, then the current password, then the new and confirm values. Only when all three
 * pass does applyNewPassword write the value, optionally report it through HomeActivity, and the
 * screen close. Icon taps only switch a field between masked and plain text.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import net.elrenor.enterprisedevicekiosklockdown.customview.ThemeHelper;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

public class Change_Password extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; applyNewPassword reads the is_subscribe setting through
     * it.
     */
    Context activity;
    /**
     * Static, and replaced by a freshly opened instance on each onCreate, so all reads and writes
     * below use the database opened by the latest instance of this screen.
     */
    protected static KioskDatabase passwordStore;
    EditText newPassword,confirmPassword, currentPassword;
    ActionBar actionBar;
    ThemeHelper themeHelper;
    ImageView iv_new_showPassword, iv_Confirm_showPassword, iv_current_showPassword;
    AppCompatButton changePassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(KioskUtil.THEME_RES);
        setContentView(R.layout.activity_change_password);
        activity = this;
        actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        themeHelper = new ThemeHelper(this);
        themeHelper.applyTheme(getWindow(),actionBar);
        setTitle(R.string.pref_password_title);
        // Opened here before any click can arrive, since getStoredPassword and applyNewPassword
        // use the store without opening it themselves.
        passwordStore = new KioskDatabase(getApplicationContext());
        passwordStore.openDatabase();

        iv_Confirm_showPassword = (ImageView) findViewById(R.id.iv_Confirm_showPassword);
        iv_new_showPassword = (ImageView) findViewById(R.id.iv_new_showPassword);
        iv_current_showPassword = (ImageView) findViewById(R.id.iv_current_showPassword);
        confirmPassword = (EditText) findViewById(R.id.edit_Confirm_Password);
        newPassword = (EditText) findViewById(R.id.edit_New_Password);
        currentPassword = (EditText) findViewById(R.id.edit_Current_Password);
        changePassword = (AppCompatButton) findViewById(R.id.change_password);
        changePassword.setOnClickListener(this);
        iv_Confirm_showPassword.setOnClickListener(this);
        iv_new_showPassword.setOnClickListener(this);
        iv_current_showPassword.setOnClickListener(this);
        // 0 is the default when strPrimaryColor was never saved and means no custom color. Any
        // other stored color int tints the button instead of the fixed fallback used in the else
        // branch.
        int primaryColor = KioskUtil.getAppSettingInt(getApplicationContext(), "strPrimaryColor", 0);
        Log.i("color","=="+ primaryColor);
        if (primaryColor != 0){
            Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(background, primaryColor);
            changePassword.setBackgroundDrawable(background);
        } else{
            // Same button drawable as above, tinted with a fixed fallback color.
            Drawable background = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));
            DrawableCompat.setTint(background, Color.parseColor("#990D00"));
            changePassword.setBackgroundDrawable(background);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar Up arrow is handled, by acting like Back; every item, handled or not,
        // reports true.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;


        }
        return true;
    }



    /**
     * Re-reads the stored password and updates only if oldPassword equals it. It returns true only
     * when updatePassword reports more than zero rows, which is also the only path that shows the
     * success toast. With is_subscribe equal to 1, the new password is first passed to
     * HomeActivity.sendPasswordUpdate; any other value skips that.
     */
    private boolean applyNewPassword(String oldPassword, String newPassword) {
        String userPassword = getStoredPassword();
        if (userPassword.equals(oldPassword)) {
            long row = passwordStore.updatePassword(newPassword);
            if (row > 0) {
                int mdmFlag = KioskUtil.getAppSettingInt(activity,"is_subscribe",0);
                if(mdmFlag==1) {
                    HomeActivity.sendPasswordUpdate(getApplicationContext(), newPassword);
                }
                Toast.makeText(getApplicationContext(), R.string.password_change_sucess, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }


    /**
     * Reads from passwordStore on every call with nothing cached, so a value written by
     * applyNewPassword is seen at once.
     */
    private String getStoredPassword() {
        String password =  passwordStore.getPassword();
        return password;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_password:
                String current = currentPassword.getText().toString();
                String orginal_newPassword = newPassword.getText().toString();
                String orignal_Confirm = confirmPassword.getText().toString();

                // Checked before anything else: either field longer than 15 characters gives the
                // length error. For example, a 16-character new password is rejected even if the
                // current one is wrong. Empty fields pass here and are caught below.
                if(orginal_newPassword.length()<=15 && orignal_Confirm.length()<=15) {
                    if (getStoredPassword().equals(current)) {
                        // Entered when the pair can't be used, meaning either is empty or they
                        // differ. Inside, emptiness wins over mismatch: a filled new field with an
                        // empty confirm shows the invalid-password toast, not the mismatch one.
                        if (TextUtils.isEmpty(orginal_newPassword) || TextUtils.isEmpty(orignal_Confirm) || !orginal_newPassword.equals(orignal_Confirm)) {
                            if (!TextUtils.isEmpty(orginal_newPassword) && !TextUtils.isEmpty(orignal_Confirm)) {

                                if (!orginal_newPassword.equals(orignal_Confirm)) {
                                    Toast.makeText(getApplicationContext(), R.string.error_password_dotmatch, Toast.LENGTH_LONG).show();

                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.error_invalid_newpassword, Toast.LENGTH_LONG).show();

                            }
                        } else {
                            // Both values are non-empty and equal here, and applyNewPassword
                            // compares the current password once more before writing. The screen
                            // closes after the call whatever it returns, so its toast is the only
                            // success feedback.
                            applyNewPassword(current, orginal_newPassword);
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.password_donot_match, Toast.LENGTH_LONG).show();

                    }
                }else{
                    Toast.makeText(getApplicationContext(), R.string.password_lenght_error, Toast.LENGTH_LONG).show();

                }
                break;
            // The icon's selected state records whether the field shows plain text, with selected
            // meaning visible. Each tap flips the state, the icon and the transformation together,
            // so they stay in step.
            case R.id.iv_current_showPassword:
                if (iv_current_showPassword.isSelected()) {
                    iv_current_showPassword.setSelected(false);
                    iv_current_showPassword.setImageResource(R.drawable.ic_visibility_off);
                    currentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_current_showPassword.setSelected(true);
                    iv_current_showPassword.setImageResource(R.drawable.ic_visibility);
                    currentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor at the end of the text after the transformation changes, so
                // typing continues after the last character.
                currentPassword.setSelection(currentPassword.getText().length());

                break;
            // Same toggle as above, for the new-password field.
            case R.id.iv_new_showPassword:
                if (iv_new_showPassword.isSelected()) {
                    iv_new_showPassword.setSelected(false);
                    iv_new_showPassword.setImageResource(R.drawable.ic_visibility_off);
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_new_showPassword.setSelected(true);
                    iv_new_showPassword.setImageResource(R.drawable.ic_visibility);
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                newPassword.setSelection(newPassword.getText().length());
                break;
            case R.id.iv_Confirm_showPassword:
                if (iv_Confirm_showPassword.isSelected()) {
                    iv_Confirm_showPassword.setSelected(false);
                    iv_Confirm_showPassword.setImageResource(R.drawable.ic_visibility_off);
                    confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    iv_Confirm_showPassword.setSelected(true);
                    iv_Confirm_showPassword.setImageResource(R.drawable.ic_visibility);
                    confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                confirmPassword.setSelection(confirmPassword.getText().length());
                break;


        }
    }
}
