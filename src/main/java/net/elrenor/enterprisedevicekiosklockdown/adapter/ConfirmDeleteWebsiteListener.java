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
        // Looks up the stored row by domain to get its _id.
        Cursor cursor = ManageWebsiteAdapter.databaseHelper.getWebsite(((WebsiteNames) adapter.websites.get(position)).getWebsiteName());
        // With no matching row nothing is deleted, but the list still refreshes below.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));


            // Deletes once by domain and once by the first matching row's _id.
            ManageWebsiteAdapter.databaseHelper.deleteWebsite(((WebsiteNames) adapter.websites.get(position)).getWebsiteName());
            ManageWebsiteAdapter.databaseHelper.deleteById(id);
        }

        ManageWebsitesActivity.refreshList();
    }
}
