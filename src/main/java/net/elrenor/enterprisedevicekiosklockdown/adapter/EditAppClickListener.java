/*
 * Edit button handler for one app row; it hands the row position captured at bind time to the
 * static AllowedApplicationListActivity.editAllowedApp.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.view.View;

import net.elrenor.enterprisedevicekiosklockdown.AllowedApplicationListActivity;

class EditAppClickListener implements View.OnClickListener {

    final int position;
    final AllowedApplicationAdapter adapter;

    EditAppClickListener(AllowedApplicationAdapter allowedApplicationAdapter, int pos) {
        adapter = allowedApplicationAdapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {

        AllowedApplicationListActivity.editAllowedApp(position);
    }
}
