/*
 * Lists saved websites, each row showing a display name and a link, with edit and delete icons.
 * Both icons read the "upgrade_status" app setting at tap time. Only "1" lets them act; any other
 * value, or none (read as "0"), opens an upgrade prompt instead. Edit starts AddWebsiteActivity
 * for a result with the row's fields. Delete shows a confirmation whose OK removes the website and
 * its link setting through the shared static database, then asks ManageWebsitesActivity to reload.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.AddWebsiteActivity;
import net.elrenor.enterprisedevicekiosklockdown.ManageWebsitesActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.UpgradeToProActivity;
import net.elrenor.enterprisedevicekiosklockdown.database.KioskDatabase;
import net.elrenor.enterprisedevicekiosklockdown.pojo.WebsiteNames;
import net.elrenor.enterprisedevicekiosklockdown.util.KioskUtil;

/*
Custom adapte to popuate the list of the website on pro version of the project.
 */

public class WebsiteListAdapter extends ArrayAdapter<WebsiteNames> {

    public static String TAG = "ManageWebsiteAdapater";
    /**
     * Static and replaced by each new adapter, which closes the one before, so all instances share
     * the database opened last.
     */
    protected static KioskDatabase dbHelper;
    /**
     * Static so the button listeners built inside buildDeleteDialog can dismiss it. They close
     * whichever dialog was stored last, which getView sets just before showing it.
     */
    private static AlertDialog deleteDialog;
    /**
     * One flag for the whole adapter. The first permitted edit tap clears it, after which edit
     * taps on any row do nothing until something sets it true again.
     */
    boolean canEdit = true;
    private List<WebsiteNames> websites = null;
    /**
     * Starts with one false entry per website, sized to the list at construction.
     */
    private ArrayList<Boolean> editedFlags = new ArrayList<Boolean>();
    private Activity activity;

    public WebsiteListAdapter(Activity a, int layoutResourceId, List<WebsiteNames> websites) {
        super(a, layoutResourceId, websites);
        activity = a;

        this.websites = websites;
        a.getPackageManager();

        for (int i = 0; i < websites.size(); i++) {
            editedFlags.add(false);
        }

        if (dbHelper != null)
            dbHelper.close();
        dbHelper = new KioskDatabase(a);
        // Opened here because the delete confirmation queries and deletes through this helper
        // without opening it itself.
        dbHelper.openDatabase();
    }

    /**
     * Upgrade starts UpgradeToProActivity and finishes the current activity; Cancel only
     * dismisses.
     */
    private void showUpgradeDialog(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Upgrade Now!!");
        alert.setMessage(message);

        alert.setPositiveButton("Upgrade Now",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(activity, UpgradeToProActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }

    @Override
    public WebsiteNames getItem(int position) {
        if (websites != null)
            return websites.get(position);
        else
            return null;
    }

    // Call when user clicks on Edit button
    void openEditWebsite(int position) {
        // Any failure to start the activity, including a missing one, is shown as a long toast
        // with the exception message rather than thrown.
        try {
            Intent i = new Intent(activity, AddWebsiteActivity.class);
            // These extra keys must match what AddWebsiteActivity reads. The result comes back to
            // the host activity with request code 2.
            i.putExtra("www.elrenor.net", websites.get(position).getWebsiteName());
            i.putExtra("websitename", websites.get(position).getWebsiteDisplay());
            i.putExtra("subdomain", websites.get(position).getSubdomain());
            i.putExtra("startup", websites.get(position).getStartup());
            Log.e(TAG, websites.get(position).getId() + "get ID");
            activity.startActivityForResult(i, 2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getCount() {
        if (websites != null)
            return websites.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call and does not reuse convertView, so each row's listeners
        // are bound to its own position.
        View view = mInflater.inflate(R.layout.app_list_websites, null);

        WebsiteNames _cache = websites.get(position);
        // A null entry yields a blank inflated row with no text and no listeners.
        if (_cache != null) {
            TextView txtWebsiteName = view.findViewById(R.id.txtWebsiteName);
            TextView txtWebsite = view.findViewById(R.id.txtWebsite);
            ImageView editImg = view.findViewById(R.id.edit_website);
            ImageView deleteImg = view.findViewById(R.id.delete_website);

            txtWebsiteName.setText(_cache.getWebsiteDisplay());
            txtWebsite.setText(_cache.getWebsiteName());

            editImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, so a change to the upgrade setting applies without
                    // rebuilding the adapter. The default "0" counts as the free version.
                    if (KioskUtil.getAppSettingString(activity, "upgrade_status", "0").equals("1")) {
                        if (canEdit) {
                            canEdit = false;
                            openEditWebsite(position);
                        }
                    } else {
                        String message = "In free version you can not customize website.\n\nTo remove this limitation and to enable other Pro features, kindly Upgrade.";
                        showUpgradeDialog(message);
                    }
                }
            });

            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (KioskUtil.getAppSettingString(activity, "upgrade_status", "0").toString().equals("1")) {
                        // Stored in the static field before show so this dialog's buttons dismiss
                        // this instance. Tapping outside does not cancel it.
                        deleteDialog = buildDeleteDialog(activity, position);
                        deleteDialog.setCanceledOnTouchOutside(false);
                        deleteDialog.show();
                    } else {
                        String message = "In free version you can not remove website.\n\nTo remove this limitation and to enable other Pro features, kindly Upgrade.";
                        showUpgradeDialog(message);
                    }
                }
            });
        }
        return view;
    }

    //dialog box for confirming the deletion of a link

    public AlertDialog buildDeleteDialog(Activity activity, int position) {
        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View deleteLayout = mInflater.inflate(R.layout.dialog_delete, null);
        AppCompatButton okBtn = deleteLayout.findViewById(R.id.ok_btn);
        AppCompatButton cancelBtn = deleteLayout.findViewById(R.id.cancel_action);
        ImageView closeBtn = deleteLayout.findViewById(R.id.iv_cancle);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.MyDialogStyle1);
        builder.setView(deleteLayout);
        AlertDialog dialog = builder.create();

        // Requests the soft keyboard whenever this dialog's window takes input focus; getWindow is
        // non-null once create has run.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteDialog.dismiss();
            }
        });
        Log.i("color", "==" + KioskUtil.getAppSettingInt(WebsiteListAdapter.this.activity, "strPrimaryColor", 0));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The link is used to find the row id. The website is then deleted by link and its
                // setting by that id, both before the list reloads. With no matching row nothing
                // is deleted, but the cursor is still closed and the list still reloaded.
                Cursor _cache = dbHelper.getWebsiteNamesByLink(websites.get(position).getWebsiteName());
                if (_cache.getCount() > 0) {
                    _cache.moveToFirst();
                    int id = _cache.getInt(_cache.getColumnIndex("_id"));
                    dbHelper.deleteWebsiteByLink(websites.get(position).getWebsiteName());
                    dbHelper.deleteWebsiteLinkSetting(id);
                }
                _cache.close();
                // This adapter's own list is not changed here, so the static reload on
                // ManageWebsitesActivity is what drops the deleted row from view.
                ManageWebsitesActivity.loadWebsitesAsync();
                deleteDialog.dismiss();
            }
        });
        return dialog;
    }
}
