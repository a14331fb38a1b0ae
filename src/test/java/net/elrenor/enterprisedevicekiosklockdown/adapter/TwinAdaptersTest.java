/*
 * Exercises the row click handlers of the allowed-apps adapter and of the website adapter. Each
 * test builds the adapter by hand over a real host activity and renders one row into a throwaway
 * FrameLayout. It then taps the row's delete button, presses the positive button of the dialog
 * from latestDialog, idles the main looper, and checks the database, the broadcasts sent or the
 * activity started.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.AllowedApplicationListActivity;
import net.elrenor.enterprisedevicekiosklockdown.ManageWebsitesActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.UpgradeToProActivity;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.KioskAppDetail;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The adapters built from another version: their row handlers. */
@RunWith(RobolectricTestRunner.class)
public class TwinAdaptersTest {

    /**
     * Application used both to open the database and as the source of recorded broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper first so that a dialog shown from posted work exists; the cast
     * requires the latest dialog to be an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void allowedAppRowDeleteAsksThenRemovesTheAppAndAnnouncesIt() {
        // The app is stored first, so that the zero count at the end shows a real removal.
        KioskDatabase db = new KioskDatabase(app);
        db.openDatabase();
        KioskAppDetail notesRow = new KioskAppDetail();
        notesRow.setPackageName("com.example.notes");
        notesRow.setAppLable("Notes");
        notesRow.setComponentName("com.example.notes.Main");
        db.insertApp(notesRow);
        Activity host = Robolectric.buildActivity(AllowedApplicationListActivity.class).setup().get();

        // The ResolveInfo mirrors the stored row's package and activity name, so the rendered row
        // stands for the same app.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Main";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        List<ResolveInfo> apps = new ArrayList<>(Collections.singletonList(notes));
        // The same layout id is passed for both layout parameters.
        AllowedApplicationAdapter adapter = new AllowedApplicationAdapter(host, R.layout.app_list, apps, R.layout.app_list);
        View row = adapter.getView(0, null, new FrameLayout(host));
        row.findViewById(R.id.delete_website).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db.getAppCursor("com.example.notes", false).getCount());
        // get(0) requires that the removal broadcast is the first one recorded in this test; its
        // PACKAGE extra names the removed app.
        Intent removed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("net.elrenor.enterprisedevicekiosklockdown.UPDATE_APP_ALLOWED_REMOVE", removed.getAction());
        assertEquals("com.example.notes", removed.getStringExtra("PACKAGE"));
    }

    @Test
    public void websiteRowDeleteOnTheFreeTierOffersTheUpgradeAndKeepsTheWebsite() {
        // No purchase is made, so the host is on the free tier and delete should offer the
        // upgrade.
        Activity host = Robolectric.buildActivity(ManageWebsitesActivity.class).setup().get();
        WebsiteNames site = new WebsiteNames();
        site.setWebsiteName("example.com");
        site.setWebsiteDisplay("Example");
        ManageWebsiteAdapter adapter = new ManageWebsiteAdapter(host, R.layout.app_list_websites,
                new ArrayList<>(Collections.singletonList(site)));
        View row = adapter.getView(0, null, new FrameLayout(host));
        row.findViewById(R.id.delete_website).performClick();
        AlertDialog upgrade = latestDialog();
        assertTrue(upgrade.isShowing());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UpgradeToProActivity.class.getName(), started.getComponent().getClassName());
        // The positive button both starts the upgrade screen and finishes the host, while the
        // adapter keeps its one website.
        assertTrue(host.isFinishing());
        assertFalse(adapter.isEmpty());
    }
}
