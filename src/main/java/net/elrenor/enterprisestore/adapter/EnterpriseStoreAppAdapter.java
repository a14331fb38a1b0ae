/*
 * Renders a list of enterprise-store apps, one row per entry, with name, version, icon and an
 * action button whose label reflects the entry's install, update and download flags. getView
 * reuses or inflates a row and picks one of four button states from those flags. It then overrides
 * the state with "Downloading..." when the entry's package equals
 * ActivityEnterpriseHome.pendingPackageName. The button's click handler branches on the label it
 * currently shows: it launches the package installer, shows a toast, or queues
 * DownloadAPKJobService. State is shared with other screens through static fields on HomeActivity
 * and ActivityEnterpriseHome, which this class reads and writes.
 */
package net.elrenor.enterprisestore.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.elrenor.enterprisedevicekiosklockdown.HomeActivity;
import net.elrenor.enterprisedevicekiosklockdown.R;
import net.elrenor.enterprisedevicekiosklockdown.service.DownloadAPKJobService;
import net.elrenor.enterprisestore.ActivityEnterpriseHome;
import net.elrenor.enterprisestore.entities.EnterpriseStoreAppEntities;

public class EnterpriseStoreAppAdapter extends ArrayAdapter {

    List<EnterpriseStoreAppEntities> items;
    int layoutResId;
    /**
     * Static, so every adapter instance shares it; each construction overwrites it with that
     * caller's application context.
     */
    public static Context context;
    private PackageManager packageManager;
    public EnterpriseStoreAppAdapter(Context mcontext, int layoutResourceId, List data) {

        super(mcontext, layoutResourceId, data);

        // The application context is stored, not the caller's context, which is why the install
        // intent below must add FLAG_ACTIVITY_NEW_TASK.
        this.context = mcontext.getApplicationContext();
        this.items = data;
        this.layoutResId = layoutResourceId;

        // Used only for installed apps, to show the label and icon the device reports for the
        // package.
        packageManager = context.getPackageManager();

    }

    @Override
    public int getCount() {
        // Reads the same list that was handed to super, so additions to that list are counted here
        // too.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int n) {
        return 0;
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException from List.get.
     */
    public EnterpriseStoreAppEntities getEntry(int i) {
        return items.get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh holder is built on each call; for a recycled row it is replaced by the one
        // stored in the row's tag.
        ViewHolder holder = new ViewHolder();
        Log.d("EnterpriseStoreApp","called : " + position);
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the ListView attaches the returned row itself.
            convertView = inflater.inflate(layoutResId, null);

            holder.appName = (TextView) convertView.findViewById(R.id.txtAppName);
            holder.appVersion = (TextView) convertView.findViewById(R.id.txtAppVersion);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.imgAppIcon);
            holder.actionButton = (Button) convertView.findViewById(R.id.btnInstallUnInstallApp);

            // Keeping the holder in the tag lets recycled rows skip the four findViewById lookups.
            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // Button state: installed, update available, downloaded (ready to install) or not yet downloaded
        if(items.get(position).getIsAppInstalled() == 1){

            // Installed takes precedence over every other flag: an entry with installed=1 and
            // update=1 still shows Installed.
            holder.actionButton.setText("Installed");
            holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.md_light_green_500));

            try {
                // If the package is missing, the name and icon fall back to the entry's name and
                // the bundled enterprise_app icon; any other exception is only printed.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(items.get(position).getAppPackageName(), 0);

                holder.appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
                holder.appName.setText(applicationInfo.loadLabel(packageManager));

            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.appName.setText(items.get(position).getAppName());
                holder.appIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.enterprise_app));
            }catch (Exception e) {
                e.printStackTrace();
            }
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.actionButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.green_install_app_button));
            }
            else {
                holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.green_install_app_button));
            }
            
        }
        else if(items.get(position).getIsUpdateAvailable() == 1 && items.get(position).getIsAppDownloaded() != 1)
        {

            // Reached only when the app is not installed, an update is flagged and the APK is not
            // downloaded; with update=1 and downloaded=1 the entry falls to the Install branch
            // instead.
            holder.actionButton.setText("Update");
            holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.md_orange_500));

            try{
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(items.get(position).getAppPackageName(), 0);

                holder.appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
                holder.appName.setText(applicationInfo.loadLabel(packageManager));

            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                holder.appName.setText(items.get(position).getAppName());
                holder.appIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.enterprise_app));
            }catch (Exception e) {
                e.printStackTrace();
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.actionButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.orange_rounded_button));
            }
            else {
                holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.orange_rounded_button));
            }
        }
        else if(items.get(position).getIsAppDownloaded() == 1){

            // A downloaded but uninstalled APK has no package info on the device, so the name and
            // icon come from the entry and bundled resources.
            holder.actionButton.setText("Install");
            holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

            holder.appName.setText(items.get(position).getAppName());

            holder.appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.enterprise_app));

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.actionButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.red_rounded_button));
            }
            else {
                holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.red_rounded_button));
            }
        }
        else{
            // Remaining case: not installed, not downloaded, and either no update flag or the
            // downloaded check already failed above.
            holder.actionButton.setText("Download");
            holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.md_light_blue_500));

            holder.appName.setText(items.get(position).getAppName());

            holder.appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.enterprise_app));

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.actionButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.blue_rounded_button));
            }
            else {
                holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_rounded_button));
            }
        }

        // Runs after the four-state choice so it replaces that label and background;
        // pendingPackageName must be non-null here or equals throws.
        if(ActivityEnterpriseHome.pendingPackageName.equals(items.get(position).getAppPackageName())){
            holder.actionButton.setText("Downloading...");
            holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.enterprise_theme));

            int currentapiVersion = Build.VERSION.SDK_INT;
            holder.appName.setText(items.get(position).getAppName());

            holder.appIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.enterprise_app));

            // 16 is JELLY_BEAN, the same cut-off as the other background branches.
            if(currentapiVersion < 16) {
                holder.actionButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.darkblue_rounded_buttom));
            }
            else {
                holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.darkblue_rounded_buttom));
            }

        }

        // The version is set in every state, including Downloading.
        holder.appVersion.setText(items.get(position).getVersionName());

        // A new listener is attached on each getView call and captures this position, so a
        // recycled button acts on its current entry.
        View.OnClickListener ll = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button fab = (Button) v;
                // The branch depends on the exact label text set above; "Update", "Download" and
                // "Downloading..." all fall through to the download branch.
                String buttonText = fab.getText().toString();

                // Cleared on every click, so it keeps a package name only while an install is
                // being launched.
                HomeActivity.installingPackageName = "";
                if(buttonText.equals("Install")) {
                    try {
                        // Recorded before the installer starts; the catch below clears it again if
                        // launching fails.
                        HomeActivity.installingPackageName = items.get(position).getAppPackageName();
                        File apkFile = new File(items.get(position).getApkPath());
                        if (apkFile.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.parse("file://" + apkFile), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "File not found.", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        HomeActivity.installingPackageName = "";
                        Toast.makeText(context, "Unable to start installation.", Toast.LENGTH_LONG).show();
                    }
                }
               else if(buttonText.equals("Installed")){
                    Toast.makeText(context, "App is already installed", Toast.LENGTH_LONG).show();
                }
               else{
                   // The flag is set to false before queuing, so a second tap shows the toast;
                   // this class never sets it back to true.
                   if(HomeActivity.canStartDownload) {
                       Intent downloadAppService = new Intent(context, DownloadAPKJobService.class);

                       HomeActivity.canStartDownload = false;
                       // These static fields describe the active download; pendingPackageName
                       // drives the Downloading... override on the next getView.
                       ActivityEnterpriseHome.pendingApkName = items.get(position).getApkName();
                       ActivityEnterpriseHome.downloadingAppId = items.get(position).getWebId();
                       ActivityEnterpriseHome.pendingPackageName = items.get(position).getAppPackageName();
                       downloadAppService.putExtra("apk_file_name", items.get(position).getApkName());
                       // The job id is sent as a String, not an int extra.
                       downloadAppService.putExtra("job_id", String.valueOf(items.get(position).getJobId()));
                       downloadAppService.putExtra("apk_download_url", items.get(position).getDownloadUrl());
                       // Hands the intent to the service's static enqueue, using the stored
                       // application context.
                       DownloadAPKJobService.enqueue(context, downloadAppService);
                   }else{
                       Toast.makeText(context, "Another Downloading is in progress...", Toast.LENGTH_LONG).show();
                   }
                }

            }
        };
        holder.actionButton.setOnClickListener(ll);
        return convertView;

    }

    /**
     * Caches the four row views; being static, it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView appName;
        TextView appVersion;
        ImageView appIcon;
        Button actionButton;
    }
}
