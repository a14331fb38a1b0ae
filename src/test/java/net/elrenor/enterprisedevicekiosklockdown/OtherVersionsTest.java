/*
 * Robolectric checks that two screens start under the test runner. The security checklist is built
 * with AdminReceiver active and the downloads provider package installed. The launch-to-test
 * screen is built with nothing extra installed.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens from other versions that come into the build. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    /**
     * The Robolectric application, whose shadowed services both tests configure before building an
     * activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void securityChecklistShowsTheDeviceAdminRowTickedWhenActive() {
        // The admin is made active before the activity is built, so the checklist sees it when it
        // is created. The assertions expect that row ticked and not editable.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        Activity screen = Robolectric.buildActivity(SecurityCheckListActivity.class).setup().get();
        // Idling the paused main looper runs the pending fragment transaction, so findFragmentById
        // on android.R.id.content can return the checklist fragment.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment checklist = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        CheckBoxPreference admin = (CheckBoxPreference) checklist.findPreference(app.getString(R.string.pref_active_device_admin));
        assertTrue(admin.isChecked());
        assertFalse(admin.isEnabled());
        assertEquals(app.getString(R.string.activity_title_securityCheckList), screen.getTitle().toString());
    }

    @Test
    public void launchToTestScreenOpensWithNoneOfItsAppsInstalled() {
        // This only asserts that setup does not make the activity finish itself when none of the
        // apps it offers are installed.
        Activity screen = Robolectric.buildActivity(LaunchToTestActivity.class).setup().get();
        assertFalse(screen.isFinishing());
    }
}
