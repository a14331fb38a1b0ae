/*
 * Robolectric tests for the Samsung Knox settings screen and the Settings row that leads to it.
 * They check that the row appears only when the build reports a Samsung manufacturer. They also
 * check that enabling Knox first requests device-admin rights and that the licence step then
 * fails. Two more cases cover a value written to Firebase reaching the checkboxes and the screen
 * staying open when started with "ActiveApp". knoxScreen builds the activity and idles the looper
 * so its fragment is attached before rows are looked up.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.google.firebase.database.FirebaseDatabase;

import net.elrenor.enterprisedevicekiosklockdown.pojo.SamsungKNOX;
import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KnoxTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragment knoxScreen(Intent intent) {
        Activity activity = Robolectric.buildActivity(ActivitySamsungKnoxSettings.class, intent).setup().get();
        idle();
        // The preference fragment lives in the content container and is present only after the
        // idle above.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private CheckBoxPreference row(PreferenceFragment screen, int keyRes) {
        // Throws ClassCastException if the key's preference is not a checkbox row.
        return (CheckBoxPreference) screen.findPreference(app.getString(keyRes));
    }

    @Test
    public void knoxRowIsOfferedOnlyOnSamsungDevices() {
        String key = app.getString(R.string.pref_key_samsung_knox_settings);
        PreferenceFragment settings = (PreferenceFragment) Robolectric.buildActivity(UserSettingsActivity.class)
                .setup().get().getFragmentManager().findFragmentById(android.R.id.content);
        // With the default build manufacturer, Settings must not offer the Knox row.
        assertNull(settings.findPreference(key));

        // The manufacturer is set before a new activity is built, because the first activity has
        // already built its rows.
        ShadowBuild.setManufacturer("samsung");
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        idle();
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        assertEquals(ActivitySamsungKnoxSettings.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enableKnoxAsksForDeviceAdminThenTheLicenceIsRefused() {
        Intent intent = new Intent(app, ActivitySamsungKnoxSettings.class);
        PreferenceFragment screen = knoxScreen(intent);
        CheckBoxPreference enable = row(screen, R.string.pref_key_enable_knox);
        // Dependent rows stay disabled while Knox is off.
        assertFalse(row(screen, R.string.pref_key_disable_safe_mode).isEnabled());

        enable.performClick(screen.getPreferenceScreen());
        idle();
        // A tap does not check the box; it opens the device-admin dialog instead.
        assertFalse(enable.isChecked());
        AlertDialog adminDialog = ShadowAlertDialog.getLatestAlertDialog();
        adminDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());

        // Marking the admin receiver active before delivering RESULT_OK lets the screen go on to
        // licence activation, which fails with err_license_null_params.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        shadowOf(screen.getActivity()).receiveResult(asked, Activity.RESULT_OK, null);
        idle();

        assertEquals(app.getString(R.string.err_license_null_params), ShadowToast.getTextOfLatestToast());
        assertFalse(enable.isChecked());
        assertFalse(KioskUtil.getAppSettingBoolean(app, "enableKnox", false));
        // After the failure, all four dependent rows must still be disabled.
        for (int key : new int[]{R.string.pref_key_disable_safe_mode, R.string.pref_key_disable_usb,
                R.string.pref_key_disable_factory_reset, R.string.pref_key_disable_app_install}) {
            assertFalse(app.getString(key), row(screen, key).isEnabled());
        }
        assertEquals(app.getString(R.string.pref_summary_samsung_KNOX_enabled),
                row(screen, R.string.pref_key_disable_usb).getSummary().toString());
    }

    @Test
    public void aSamsungKnoxValueSetInTheDatabaseReachesTheScreen() {
        ShadowBuild.setManufacturer("samsung");
        // The code and the token form the database path ACT-1/device-1/samsung_knox that the
        // screen listens to.
        KioskUtil.putAppSettingString(app, "activation_code", "ACT-1");
        KioskUtil.putAppSettingString(app, "device_token", "device-1");
        PreferenceFragment screen = knoxScreen(new Intent(app, ActivitySamsungKnoxSettings.class));
        assertFalse(row(screen, R.string.pref_key_disable_safe_mode).isChecked());

        SamsungKNOX console = new SamsungKNOX(app);
        console.setDisableSafeMode(true);
        console.setDisableStatusBar(true);
        // Writes the object with two flags set; idling lets the screen's listener callback update
        // the rows.
        FirebaseDatabase.getInstance().getReference("ACT-1").child("device-1").child("samsung_knox").setValue(console);
        idle();

        assertTrue(row(screen, R.string.pref_key_disable_safe_mode).isChecked());
        assertTrue(row(screen, R.string.pref_key_disable_status_bar).isChecked());
        // A flag that was left unset must stay unchecked.
        assertFalse(row(screen, R.string.pref_key_disable_usb).isChecked());
    }

    @Test
    public void theScreenOpenedAfterActivationStaysOpen() {
        Intent intent = new Intent(app, ActivitySamsungKnoxSettings.class);
        // With "ActiveApp" set, the screen must not finish and must still offer the enable row.
        intent.putExtra("ActiveApp", true);
        PreferenceFragment screen = knoxScreen(intent);
        assertFalse(screen.getActivity().isFinishing());
        assertNotNull(row(screen, R.string.pref_key_enable_knox));
    }
}
