/*
 * Backs a checkbox list of AppDetails, showing each app's label, package and icon. The constructor
 * keeps a copy of the full list in allApps. filterApps rebuilds the live list apps in place from
 * that copy by case-insensitive label match, and getCount, getItem and getView all read apps.
 * Ticking a checkbox writes the state into the matching AppDetails, so choices survive scrolling
 * and refiltering.
 */
package net.elrenor.enterprisedevicekiosklockdown;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;

public class InstalledApplicationAdapter extends ArrayAdapter implements Filterable {


    private Context context;
    /**
     * This is the list object given to the constructor; filterApps clears and refills it in place.
     */
    List<AppDetails> apps;
    /**
     * Taken once at construction, so items added to apps later by other code never appear after
     * filtering.
     */
    private final ArrayList<AppDetails> allApps;


    @Override
    public Object getItem(int position) {

        return getAppDetails(position);

    }

    public InstalledApplicationAdapter(Context context, int resource, List<AppDetails> apps, int selectedPageNumber) {

        super(context, resource, apps);
        this.context = context;
        this.apps = apps;
        this.allApps = new ArrayList<AppDetails>();
        this.allApps.addAll(apps);

    }


    @Override
    public int getCount() {

        // A null list gives an empty view rather than an exception.
        return (this.apps != null ? this.apps.size() : 0);

    }


    public AppDetails getAppDetails(int postion) {

        return (this.apps != null ? this.apps.get(postion) : null);

    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: the holder is created on the first inflation and read back from the
        // tag afterwards.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.app_list_checkbox, null);
            holder = new ViewHolder(this);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_app);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name);
            holder.appPackage = (TextView) convertView.findViewById(R.id.app_paackage);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            convertView.setTag(holder);
            convertView.setTag(R.id.cb_app, holder.checkBox);
            convertView.setTag(R.id.app_name, holder.appName);
            convertView.setTag(R.id.app_paackage, holder.appPackage);
            convertView.setTag(R.id.app_icon, holder.appIcon);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }
        // The tag must be set before setChecked below. The listener from the row's previous
        // binding is still attached, and it writes to whatever position the tag holds. With the
        // new position already in place, it only rewrites this row's own value instead of the old
        // row's.
        holder.checkBox.setTag(position);
        if (apps.get(position).getCheckBox()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int getPosition = (Integer) compoundButton.getTag();
                apps.get(getPosition).setCheckBox(b);
            }
        });


        String activityName = apps.get(position).getComponentName();
        String packageName = apps.get(position).getPackageName();
        // A named component uses that activity's icon; otherwise the app icon is used. If
        // resolveActivity returns null, the exception is caught here and the icon is cleared.
        try {
            // The outer catch also handles the exception getApplicationInfo throws for a package
            // that is not installed, which leaves the icon empty.
            if (activityName != null && !activityName.trim().isEmpty()) {
                Intent launcher = new Intent();
                launcher.setComponent(new ComponentName(packageName, activityName));
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(launcher, 0);

                holder.appIcon.setImageDrawable(resolveInfo.activityInfo.loadIcon(context.getPackageManager()));


            } else {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(apps.get(position).getPackageName(), 0);
                try {
                    holder.appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            holder.appIcon.setImageDrawable(null);
            e.printStackTrace();
        }


        holder.appName.setText(apps.get(position).getAppLable());
        holder.appPackage.setText(packageName);
        return convertView;
    }

    public void filterApps(String filterText) {

        // Both the query and the labels are lowercased with the default locale. Example: "cam"
        // matches "Camera". An empty query restores every app from allApps.
        filterText = filterText.toLowerCase(Locale.getDefault());
        apps.clear();
        if (filterText.length() == 0) {
            apps.addAll(allApps);
        } else {
            for (AppDetails appDetails : allApps) {
                if (appDetails.getAppLable().toLowerCase(Locale.getDefault()).contains(filterText)) {
                    apps.add(appDetails);
                }
            }
        }
        // Redraws the list from the rebuilt apps.
        notifyDataSetChanged();
    }
}
