/*
 * Gives a framework PreferenceActivity the AppCompat support action bar, menu inflater and widget
 * inflation by routing its content-view calls and lifecycle callbacks to one AppCompatDelegate.
 * The delegate is created on first use and reused for the activity's lifetime, so every override
 * talks to the same instance. The view factory is installed before the superclass creates
 * anything, while post-create, post-resume, configuration, stop and destroy callbacks reach the
 * delegate after the superclass has handled them. Subclasses set their layout and read the action
 * bar through these overrides.
 */
package com.calnotix.astraea.usercenter.views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppCompatDelegatePreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // installViewFactory has to run before super.onCreate, so that any view inflated from then
        // on goes through the delegate's AppCompat widget inflation.
        this.getDelegate().installViewFactory();
        this.getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return this.getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return this.getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes final int layoutResID) {
        this.getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(final View view) {
        this.getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams viewGroupParams) {
        this.getDelegate().setContentView(view, viewGroupParams);
    }

    @Override
    public void addContentView(final View view, final ViewGroup.LayoutParams contentViewGroupParams) {
        this.getDelegate().addContentView(view, contentViewGroupParams);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);
        // Copies the framework title into the delegate so the support action bar shows the same
        // text as the window title.
        this.getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.getDelegate().onConfigurationChanged(configuration);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getDelegate().onDestroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        this.getDelegate().invalidateOptionsMenu();
    }

    /**
     * Creates the delegate on the first call, whichever override reaches it first, with this
     * activity as host and no AppCompatCallback.
     */
    private AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }
        return this.delegate;
    }
}
