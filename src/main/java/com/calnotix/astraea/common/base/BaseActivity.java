package com.calnotix.astraea.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calnotix.astraea.R;
import com.calnotix.astraea.eventlog.EventLogger;

/**
 * Base of every screen: reports resume and pause to the analytics agent and hides the shared
 * toolbar for screens that ask for it.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by subclasses once their content is in place.
     */
    protected boolean initialized;

    /**
     * Screens whose horizontal drags belong to their own content return false.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        final View toolbar = findViewById(R.id.common_toolbar);
        if (toolbar != null && !shouldShowToolbar()) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.trackPause(this);
    }
}
