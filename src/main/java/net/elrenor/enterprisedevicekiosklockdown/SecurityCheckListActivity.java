/*
 * Hosts GoKioskPermissionSetting.PermissionFragment in the content area under an action bar
 * coloured by the "color_code" setting. The screen stays on unless the "screen_timeout" setting is
 * true. The Up button behaves like Back.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/**
 * The static fields other than settingsHelper are overwritten by each onCreate and hold the latest instance's values;
 * settingsHelper is opened once and reused.
 */
public class SecurityCheckListActivity extends androidx.appcompat.app.AppCompatActivity {


    protected static KioskDatabase settingsHelper;
    static Context context;
    static SharedPreferences prefs;
    static LayoutInflater layoutInflater;
    static AlertDialog dialog;
    static String logTag = SecurityCheckListActivity.class.getSimpleName();
    androidx.appcompat.app.ActionBar actionBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is assigned before anything else in onCreate, so it is in place before the fragment
        // is created at the end.
        GoKioskPermissionSetting.appContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        String colorCode = KioskUtil.getAppSettingString(getApplicationContext(), "color_code", "#990D00");
        actionBar = getSupportActionBar();
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        // Both branches end up with the same effect: the stored colour, or the default "#990D00".
        // Example: "#00FF00" gives a green bar. A value Color.parseColor cannot read throws
        // IllegalArgumentException.
        if (!colorCode.equals("#990D00")) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorCode)));
            actionBar.setDisplayShowTitleEnabled(true);
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#990D00")));
            actionBar.setDisplayShowTitleEnabled(true);
        }

        setTitle(R.string.activity_title_securityCheckList);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same flag is added again under the same condition; adding it twice keeps the screen
        // on just as once does.
        if (!KioskUtil.getAppSettingBoolean(getApplicationContext(), "screen_timeout", false)) {
            Log.i(logTag, "Screen Timeout");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        // The database is static, so only the first instance to reach here opens it, and later
        // instances reuse that connection.
        if (settingsHelper == null) {
            settingsHelper = new KioskDatabase(getApplicationContext());
            settingsHelper.openDatabase();
        }
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = this;
        // No layout is set, so the fragment replaces the window's content view and fills it.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GoKioskPermissionSetting.PermissionFragment()).commit();


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;

        }
        // Every menu item counts as handled, including ones that fall to the default case.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
