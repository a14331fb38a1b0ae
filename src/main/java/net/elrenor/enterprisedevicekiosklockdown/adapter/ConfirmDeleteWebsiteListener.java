/*
 * Runs when Delete is chosen in the website confirmation dialog. It looks up the website row by
 * its domain, deletes that row and the link settings keyed by its _id, then reloads the website
 * list.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.content.DialogInterface;
import android.database.Cursor;

import net.elrenor.enterprisedevicekiosklockdown.ManageWebsitesActivity;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;

class ConfirmDeleteWebsiteListener implements DialogInterface.OnClickListener {

    final int position;
    final ManageWebsiteAdapter adapter;

    ConfirmDeleteWebsiteListener(ManageWebsiteAdapter manageWebsiteAdapter, int pos) {
        adapter = manageWebsiteAdapter;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Cursor cursor = ManageWebsiteAdapter.databaseHelper.getWebsiteNamesByLink(((WebsiteNames) adapter.websites.get(position)).getWebsiteName());
        // With no matching row nothing is deleted, but the cursor is still closed and the list is
        // still reloaded.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            // The _id is read before the row is deleted because the link-setting delete needs it.
            int id = cursor.getInt(cursor.getColumnIndex("_id"));


            // Deletes the row by domain and its link settings by that row's _id.
            ManageWebsiteAdapter.databaseHelper.deleteWebsiteByLink(((WebsiteNames) adapter.websites.get(position)).getWebsiteName());
            ManageWebsiteAdapter.databaseHelper.deleteWebsiteLinkSetting(id);
        }

        cursor.close();

        ManageWebsitesActivity.loadWebsitesAsync();
    }
}
