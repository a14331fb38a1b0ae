/*
 * Runs when Delete is chosen in the app confirmation dialog. It removes the app's database row by
 * package and activity name, then broadcasts the removal with both names as extras so a receiver
 * can update the allowed set. Finally it reloads the list through AllowedApplicationListActivity.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import net.elrenor.enterprisedevicekiosklockdown.AllowedApplicationListActivity;

class ConfirmDeleteAppListener implements DialogInterface.OnClickListener {

    final int position;
    final AllowedApplicationAdapter adapter;

    ConfirmDeleteAppListener(AllowedApplicationAdapter allowedApplicationAdapter, int pos) {
        adapter = allowedApplicationAdapter;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //remove from database


        AllowedApplicationAdapter.databaseHelper.deleteApp(((ResolveInfo) adapter.apps.get(position)).activityInfo.packageName,((ResolveInfo) adapter.apps.get(position)).activityInfo.name);
        // The broadcast goes out only when both names are non-null, while the database delete
        // above has already run regardless.
        final String packageName = ((ResolveInfo) adapter.apps.get(position)).activityInfo.packageName;
        String component = ((ResolveInfo) adapter.apps.get(position)).activityInfo.name;
        if (packageName != null && component != null) {

            Intent config = new Intent();
            config.setAction("net.elrenor.enterprisedevicekiosklockdown.UPDATE_APP_ALLOWED_REMOVE");
            config.putExtra("PACKAGE", packageName);
            config.putExtra("COMPONENT", component);
            adapter.activity.sendBroadcast(config);
        }

        //Refresh the activity
        AllowedApplicationListActivity.loadApps();
    }
}
