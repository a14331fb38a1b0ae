/*
 * Backs a checkable, searchable list of apps. Each row shows an icon, a label and a package name,
 * plus a checkbox whose state is written straight back into the row's AppDetails. The list given
 * to the constructor is both the shown list and, through the super call, the ArrayAdapter's own
 * storage. A snapshot of it is kept so that filter() can clear and refill the shown list by label
 * match. getView() recycles rows through a ViewHolder and gets each icon from the package manager,
 * preferring the named activity's icon and falling back to the application's.
 */
package net.elrenor.enterprisedevicekiosklockdown.adapter;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;

/*
 * A custom adapter to display app icon,name,and a checkbox in the list
 */

public class AppListAdapter extends ArrayAdapter<AppDetails> implements Filterable {

    private Context context = null;

    /**
     * The same list object the caller passed and the super class holds. filter() clears and
     * refills it in place, so the caller's list changes too.
     */
    private List<AppDetails> cdrList = null;

    /**
     * Unfiltered copy taken once at construction. It holds the same AppDetails objects, so
     * checkbox state set while a filter is active is kept when the filter is widened again.
     */
    private final ArrayList<AppDetails> allAppList;

    public AppListAdapter(Context context, int layoutResourceId, List<AppDetails> appsList) {
        super(context, layoutResourceId, appsList);
        this.context = context;
        this.cdrList = appsList;
        allAppList = new ArrayList<AppDetails>();
        allAppList.addAll(appsList);
    }

    /**
     * Case-insensitive substring match on the label in the default locale, e.g. "cam" keeps
     * "Camera". An empty string restores every app, and a null argument throws at toLowerCase.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        cdrList.clear();
        if (charText.length() == 0) {
            cdrList.addAll(allAppList);
        } else {
            for (AppDetails cdl : allAppList) {
                if (cdl.getAppLable().toLowerCase(Locale.getDefault()).contains(charText)) {
                    cdrList.add(cdl);
                }
            }
        }
        // Needed so the ListView redraws with the refilled list.
        notifyDataSetChanged();
    }

    @Override
    public AppDetails getItem(int position) {
        if (cdrList != null)
            return cdrList.get(position);
        else
            return null;
    }

    @Override
    public int getCount() {
        if (cdrList != null)
            return cdrList.size();
        else
            return 0;
    }

    /**
     * Ids are positions in the current filtered list, so they shift after each filter.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.app_list_checkbox, null);

            holder = new ViewHolder();
            holder.installList = convertView.findViewById(R.id.install_list);
            holder.checkBox = convertView.findViewById(R.id.cb_app);
            holder.appName = convertView.findViewById(R.id.app_name);
            holder.packageLabel = convertView.findViewById(R.id.app_paackage);
            holder.appIcon = convertView.findViewById(R.id.app_icon);

            // The recycled-row branch below reads back this plain holder tag.
            convertView.setTag(holder);

            convertView.setTag(R.id.cb_app, holder.checkBox);
            convertView.setTag(R.id.app_name, holder.appName);
            convertView.setTag(R.id.app_paackage, holder.packageLabel);
            convertView.setTag(R.id.app_icon, holder.appIcon);

        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }
        // The tag is set before setChecked because a listener still attached from the row's
        // earlier use reads it. That listener therefore writes to the current item, and only
        // writes the value that item already holds, instead of changing the item the row showed
        // before.
        holder.checkBox.setTag(position);

        if (cdrList.get(position).getCheckBox()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A new listener replaces the old one on each bind. It finds its item through the view's
        // tag rather than a captured position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                int getPosition = (Integer) buttonView.getTag();
                cdrList.get(getPosition).setCheckBox(isChecked);
            }
        });

        String activityName = cdrList.get(position).getComponentName();
        String packageName = cdrList.get(position).getPackageName();
        // Cleared first so a recycled row never keeps the previous app's icon when both lookups
        // below fail.
        holder.appIcon.setImageDrawable(null);
        try {
            // With an activity name, that exact component is resolved and its icon used.
            // resolveActivity returns null when the component cannot be found, which drops through
            // to the application icon.
            if (activityName != null && !activityName.trim().isEmpty()) {
                Intent i = new Intent();
                i.setComponent(new ComponentName(packageName, activityName));
                ResolveInfo ri = context.getPackageManager().resolveActivity(i, 0);
                if (ri != null) {
                    holder.appIcon.setImageDrawable(ri.activityInfo.loadIcon(context.getPackageManager()));
                } else {
                    try {
                        PackageManager packagemanager = context.getPackageManager();
                        ApplicationInfo applicationinformations = packagemanager.getApplicationInfo(cdrList.get(position).getPackageName(), 0);
                        holder.appIcon.setImageDrawable(applicationinformations.loadIcon(packagemanager));
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // getApplicationInfo throws NameNotFoundException for a package that is not
                // installed. It is caught here and the icon stays blank.
                try {
                    PackageManager packagemanager = context.getPackageManager();
                    ApplicationInfo applicationinformations = packagemanager.getApplicationInfo(cdrList.get(position).getPackageName(), 0);
                    holder.appIcon.setImageDrawable(applicationinformations.loadIcon(packagemanager));
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.appName.setText(cdrList.get(position).getAppLable());
        holder.packageLabel.setText(packageName);
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById.
     */
    private class ViewHolder {

        private LinearLayout installList;
        private CheckBox checkBox;
        private TextView appName;
        private TextView packageLabel;
        private ImageView appIcon;
    }

}
