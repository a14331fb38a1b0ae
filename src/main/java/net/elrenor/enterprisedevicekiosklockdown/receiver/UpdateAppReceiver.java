/*
 * On the UPDATE_APP broadcast, reads every row of the local apps table into package and component
 * pairs. It passes them to UpdateAppAfterAllowedRemoved.setAllowedInCloud with true, which sets
 * the allowed flag on each matching cloud entry.
 */
package net.elrenor.enterprisedevicekiosklockdown.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.PkgComponent;

/**
 * Sent after apps were added to the allowed list: marks every stored app as allowed in the
 * device's cloud app list.
 */
public class UpdateAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("net.elrenor.enterprisedevicekiosklockdown.UPDATE_APP")) {
            List<PkgComponent> allowedApps = new ArrayList<>();
            KioskDatabase dbHelper = new KioskDatabase(context);
            dbHelper.openDatabase();
            Cursor cursor = dbHelper.getApps();
            // On an empty table the cursor starts after the last row, so the loop does nothing and
            // the empty list matches no cloud entry.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column indexes are looked up by name, so the columns' order in the query does
                // not matter.
                allowedApps.add(new PkgComponent(cursor.getString(cursor.getColumnIndex("package_name")),
                        cursor.getString(cursor.getColumnIndex("component_name"))));
                cursor.moveToNext();
            }
            // Closed once every row is copied and before the cloud call, which uses only the
            // copied list.
            cursor.close();
            UpdateAppAfterAllowedRemoved.setAllowedInCloud(context, allowedApps, true);
        }
    }
}
