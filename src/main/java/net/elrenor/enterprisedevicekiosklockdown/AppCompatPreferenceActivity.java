/*
 * Routes the preference screen's content views, menu inflater, title and lifecycle events through
 * a single AppCompatDelegate, so that AppCompat handles them under a plain PreferenceActivity. The
 * delegate is created on first use and kept for the activity's life. Every override hands its call
 * to the delegate, either instead of the framework method or right after the framework method
 * runs.
 */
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

    /**
     * Stays null until getDelegate first runs; the members below read it only through getDelegate,
     * so it is never used uninitialised.
     */
    private androidx.appcompat.app.AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate's view factory and onCreate run before super.onCreate, so the delegate is
        // set up before the framework creates or inflates any views.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }




    @Override
    public void setContentView(int layoutResID) {
        // Does not call super; the delegate places the layout inside its own content container
        // instead.
        getDelegate().setContentView(layoutResID);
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
        getDelegate().setContentView(view, params);
    }


    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {

        getDelegate().addContentView(view, params);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Forwards the new title to the delegate so that its app bar shows the same text as the
        // framework title.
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
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        // Goes only to the delegate, so the menu is rebuilt through AppCompat rather than the
        // framework path.
        getDelegate().invalidateOptionsMenu();
    }




    private androidx.appcompat.app.AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // Passing null means the delegate gets no callback; the same instance is returned on
            // every later call.
            delegate = androidx.appcompat.app.AppCompatDelegate.create(this, null);
        }

        return delegate;
    }

}
