/*
 * Drives the app's first-run flow in one Robolectric test. Each screen is built from the intent
 * the previous one started, and that start request is popped from the application shadow and
 * checked against the expected activity class. Before the click that moves the flow on, the state
 * the next screen checks is set on the shadows: granted permissions, the usage-stats app-op,
 * overlay permission, enabled accessibility services and the active device admin. All helpers
 * share the main looper, whose clock only moves when advanced by hand, and each started screen is
 * drawn to a PNG once it has a size.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import net.elrenor.enterprisedevicekiosklockdown.receiver.AdminReceiver;
import net.elrenor.enterprisedevicekiosklockdown.service.GlobalActionBarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app the way a user does: the manifest's MAIN/LAUNCHER activity through the package
 * manager's launch intent. It walks splash -> runtime permissions -> setup checklist -> onboarding
 * and writes a PNG of each screen into <build folder>/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchAppTest {
    /**
     * Installing packages, reading started intents and changing settings all go through this one
     * application instance, so every shadow call below changes the state the activities see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsTheSetupFlow() throws Exception {
        // Registers a package with this name in the shadow package manager, so code that looks it
        // up during the flow finds it installed.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);

        // Resolves the manifest's launcher entry the way a home screen would; the result is null
        // when no activity declares MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);

        Activity splash = start(launch);
        assertEquals(SplashActivity.class, splash.getClass());
        // The splash screen must already have queued its start request; nextStarted consumes it,
        // so later reads see only newer starts.
        Intent next = nextStarted(RunTimePermissionInfoActivity.class);

        Activity permissions = start(next);
        permissions.findViewById(R.id.btn_accept).performClick();
        // Accepting starts the system permission request, and that intent is popped here so the
        // next read sees the screen started after the result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(UserSettingsActivity.permissions);
        // The result is delivered directly because no real dialog answers it; 0 is
        // PackageManager.PERMISSION_GRANTED, one entry per permission granted just above.
        permissions.onRequestPermissionsResult(4, UserSettingsActivity.permissions, new int[]{0, 0, 0, 0});
        next = nextStarted(PermissionInfoActivity.class);

        Activity checklist = start(next);
        // These four settings are put in place before the click, so the checklist moves on to
        // onboarding.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // The enabled-services value is the flattened component name of the app's accessibility
        // service, the form Settings.Secure stores.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, GlobalActionBarService.class).flattenToString());
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        checklist.findViewById(R.id.btnCompleteSetup).performClick();
        next = nextStarted(OnboardActivity.class);

        Activity onboard = start(next);
        // Runs work the onboarding screen posts with delays of up to one second before the button
        // is pressed.
        idle(Duration.ofSeconds(1));
        onboard.findViewById(R.id.buttonSetDefaultHome).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        // Advances the paused looper by three seconds, so the countdown dialog has progressed when
        // it is drawn.
        idle(Duration.ofSeconds(3));
        screenshot(countdown.getWindow().getDecorView(), "OnboardActivity-countdown");
    }

    private Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so a screen is built as the activity its
        // predecessor actually asked for.
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, which gives the
        // decor view a size before the screenshot.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Duration.ZERO runs only the tasks already due and does not move the clock.
        idle(Duration.ZERO);
        screenshot(activity.getWindow().getDecorView(), cls.getSimpleName());
        return activity;
    }

    private Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void screenshot(View root, String name) throws Exception {
        // A view with no width or height cannot back a bitmap; with the configured w360dp-h640dp
        // at xhdpi (2x density), the screen is 720 by 1280 pixels.
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files go to the directory named by the buildDir system property, or to target when it is
        // unset, in a screenshots subfolder named after the screen.
        File png = new File(System.getProperty("buildDir", "target"), "screenshots/" + name + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect; compress returns false
            // if encoding fails, and the assertion then fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
