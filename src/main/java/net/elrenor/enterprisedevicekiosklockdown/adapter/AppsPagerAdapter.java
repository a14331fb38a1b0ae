package net.elrenor.enterprisedevicekiosklockdown.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.elrenor.enterprisedevicekiosklockdown.fragment.AllowedAppsFragment;
import net.elrenor.enterprisedevicekiosklockdown.fragment.HiddenAppsFragment;
import net.elrenor.enterprisedevicekiosklockdown.pojo.AppDetails;

/*
Provides the layout for tab view in the installed and system apps sections
 */

public class AppsPagerAdapter extends FragmentPagerAdapter {

    /**
     * This array sets the tab order and the page count, so every index needs a matching branch in
     * getItem().
     */
    private final String[] pageTitles = new String[]{"Installed Apps", "System Apps"};
    ArrayList<AppDetails> installedApps,systemApps;

    public AppsPagerAdapter(FragmentManager fm, ArrayList<AppDetails> installedApps, ArrayList<AppDetails> systemApps) {
        super(fm);
        this.installedApps = installedApps;
        this.systemApps = systemApps;
    }

    // number of pages
    @Override
    public int getCount() {
        return pageTitles.length;
    }

    // title of the page at a position
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // create a Fragment to be placed in a position
        if (position == 0) {
            return AllowedAppsFragment.newInstance(position, installedApps);
        } else if (position == 1) {
            return HiddenAppsFragment.newInstance(position, systemApps);
        }
        // Reached only for a position outside the two titles.
        return null;
    }

}
