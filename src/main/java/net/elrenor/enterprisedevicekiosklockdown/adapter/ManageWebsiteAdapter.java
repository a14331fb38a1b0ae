/*
 * Supplies list rows for managed websites, each showing a display name and domain from a
 * WebsiteNames, plus edit and delete buttons. Both buttons pass an upgrade check in their
 * listeners. On success, edit opens AddWebsiteActivity prefilled with the website's fields, and
 * delete opens a confirmation whose Delete choice runs ConfirmDeleteWebsiteListener. On failure,
 * either button shows the upgrade dialog built here. The static database helper is opened by the
 * constructor and used by ConfirmDeleteWebsiteListener, so an adapter must exist before a delete
 * is confirmed.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.AddWebsiteActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;

public class ManageWebsiteAdapter extends ArrayAdapter {

    public static String LOG_TAG = "ManageWebsiteAdapater";
    List<WebsiteNames> websites = null;
    Activity activity;
    private PackageManager packageManager;
    private ArrayList<Boolean> checkedStates = new ArrayList<>();
    /**
     * This field is static and shared with ConfirmDeleteWebsiteListener. Each new adapter closes
     * it and replaces it with a freshly opened helper.
     */
    protected static KioskDatabase databaseHelper;

    @Override
    public Object getItem(int i) {
        return getWebsite(i);
    }

    public ManageWebsiteAdapter(Activity context, int textViewResourceId, List<WebsiteNames> mApps) {
        super(context, textViewResourceId, mApps);
        this.activity = context;
        this.websites = mApps;
        packageManager = context.getPackageManager();
        for (int i = 0; i < mApps.size(); i++)
            checkedStates.add(false);

        // Replacing the static helper closes the earlier adapter's connection, and every adapter
        // then shares the newly opened one.
        if (databaseHelper != null)
            databaseHelper.close();
        databaseHelper = new KioskDatabase(context);
        databaseHelper.openDatabase();

    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not called for any position then.
        return (websites != null) ? websites.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns null only when the list itself is null; an out-of-range index still throws from
     * List.get.
     */
    public WebsiteNames getWebsite(int i) {
        return (this.websites != null) ? this.websites.get(i) : null;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        // Always inflates a fresh row; convertView is not reused
        View view = ((LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_list_websites, null);
        // New edit and delete listeners are created on each bind, each capturing this row's
        // position.
        WebsiteNames website = websites.get(position);
        if (website != null) {

            TextView websiteName = (TextView) view.findViewById(R.id.txtWebsiteName);
            TextView webDomain = (TextView) view.findViewById(R.id.txtWebsite);
            websiteName.setText(website.getWebsiteDisplay());
            webDomain.setText(website.getWebsiteName());


            ImageView edit_website = (ImageView) view.findViewById(R.id.edit_website);
            ImageView delete_website = (ImageView) view.findViewById(R.id.delete_website);

            edit_website.setOnClickListener(new EditWebsiteClickListener(this, position));

            delete_website.setOnClickListener(new DeleteWebsiteClickListener(ManageWebsiteAdapter.this, position));


        }
        return view;
    }

    /**
     * Packs the website's domain, display name, subdomain and startup values as extras and starts
     * AddWebsiteActivity with request code 2, so the hosting activity's onActivityResult receives
     * the result under that code. Any exception during setup, including an out-of-range position,
     * is shown as a long toast instead of propagating.
     */
    void editWebsite(int position) {
        try {


            Intent intent = new Intent(activity, AddWebsiteActivity.class);
            intent.putExtra("www.elrenor.net", websites.get(position).getWebsiteName());
            intent.putExtra("websitename", websites.get(position).getWebsiteDisplay());
            intent.putExtra("subdomain", websites.get(position).getSubdomain());
            intent.putExtra("startup", websites.get(position).getStartup());
            Log.e(LOG_TAG, websites.get(position).getId() + "get ID");
            if (intent != null) {
                activity.startActivityForResult(intent, 2);

            } else {
                Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a two-button dialog. Upgrade Now goes to UpgradeNowListener, which opens the upgrade
     * screen and finishes this activity. Cancel goes to UpgradeCancelListener, which only
     * dismisses.
     */
    void showUpgradeDialog(String messages) {


        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setTitle("Upgrade Now!!");
        builder1.setMessage(messages);
        builder1.setPositiveButton("Upgrade Now",new UpgradeNowListener(ManageWebsiteAdapter.this));
        builder1.setNegativeButton("Cancel",new UpgradeCancelListener(ManageWebsiteAdapter.this));
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


    /**
     * The position is fixed when the dialog is built and handed to ConfirmDeleteWebsiteListener,
     * which reads the website at that index only when Delete is pressed.
     */
    final void confirmDelete(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Delete Website");
        builder.setMessage("Are you sure you want to delete this website?");
        builder.setPositiveButton("Delete", new ConfirmDeleteWebsiteListener(ManageWebsiteAdapter.this, position));
        builder.setNegativeButton("Cancel", new DeleteWebsiteCancelListener(ManageWebsiteAdapter.this));
        AlertDialog alert = builder.create();
        alert.show();

    }


}
