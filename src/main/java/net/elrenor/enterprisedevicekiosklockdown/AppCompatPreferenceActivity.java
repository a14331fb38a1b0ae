package net.elrenor.enterprisedevicekiosklockdown;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link android.preference.PreferenceActivity} which implements and proxies the necessary calls
 * to be used with the AppCompat support library.
 * <p/>
 * This technique can be used with an {@link android.app.Activity} class, not just
 * {@link android.preference.PreferenceActivity}.
 */


public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    private android.support.v7.app.AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().h();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }




    @Override
    public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    /**
     * Support library version of {@link android.app.Activity#setContentView(View)}.
     */

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    /**
     * Support library version of {@link android.app.Activity#setContentView(View, android.view.ViewGroup.LayoutParams)}.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }


    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {

        getDelegate().b(view, params);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().f();
    }




    private android.support.v7.app.AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = android.support.v7.app.AppCompatDelegate.create(this, null);
        }

        return delegate;
    }

}
