package net.elrenor.enterprisestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.service.DownloadAPKService;
import net.elrenor.enterprisestore.entities.EnterpriseStoreAppEntities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void storeApp(KioskDatabase db, String name, String pkg, String apk) {
        EnterpriseStoreAppEntities app = new EnterpriseStoreAppEntities();
        app.setAppName(name);
        app.setAppPackageName(pkg);
        app.setApkName(apk);
        app.setDownloadUrl("http://127.0.0.1:9/apps/");
        app.setVersionName("1.0");
        app.setJobId(7);
        db.insertEnterpriseApp(app);
    }

    @Test
    public void storeListsItsAppsAndATapStartsTheDownload() {
        KioskDatabase db = new KioskDatabase(context);
        db.openDatabase();
        storeApp(db, "Inventory", "com.example.inventory", "inventory.apk");
        storeApp(db, "Timesheet", "com.example.timesheet", "timesheet.apk");

        ActivityEnterpriseSplash splash = Robolectric.buildActivity(ActivityEnterpriseSplash.class).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityEnterpriseHome.class.getName(), home.getComponent().getClassName());

        ActivityEnterpriseHome store = Robolectric.buildActivity(ActivityEnterpriseHome.class, home).setup().get();
        ListView list = store.findViewById(R.id.listViewEnterpriseStoreApp);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Timesheet", ((TextView) row.findViewById(R.id.txtAppName)).getText().toString());

        HomeActivity.canStartDownload = true;
        row.findViewById(R.id.btnInstallUnInstallApp).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(download);
        assertEquals(DownloadAPKService.class.getName(), download.getComponent().getClassName());
        assertEquals("timesheet.apk", download.getStringExtra("apk_file_name"));
        assertEquals("7", download.getStringExtra("job_id"));
        assertEquals("com.example.timesheet", ActivityEnterpriseHome.pendingPackageName);
    }
}
