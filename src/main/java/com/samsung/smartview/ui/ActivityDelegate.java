package com.samsung.smartview.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.service.wifi.NetworkStateMonitor;
import com.samsung.smartview.ui.components.action.CompanionActionBar;

import java.util.logging.Logger;

/**
 * Activity life-cycle is managed by delegate.
 */
public abstract class ActivityDelegate<U extends BaseScreen> implements LifecycleCallbacks {

    private final static String logTag = ActivityDelegate.class.getSimpleName();
    private final Logger logger = Logger.getLogger(ActivityDelegate.class.getName());

    /**
     * The screen may be null; every callback below checks it before forwarding.
     */
    protected final CompanionActivity activity;
    protected final U screen;
    protected NetworkStateMonitor networkMonitor;

    /**
     * The monitor gets the application context, not the activity, and this delegate as its
     * callback.
     */
    protected ActivityDelegate(CompanionActivity activity, U screen) {
        this.activity = activity;
        this.screen = screen;
        this.networkMonitor = new NetworkStateMonitor(activity.getApplicationContext(), this);

    }

    /**
     * Network state changes are ignored here; subclasses override this to react to them.
     */
    @Override
    public void onStateChanged(boolean isActive) {
    }

    @Override
    public void onRestart() {
        logger.entering(logTag, "onRestart");
        if (screen != null) {
            screen.onRestart();
        }
    }

    @Override
    public void onStart() {
        logger.entering(logTag, "onStart");
        if (screen != null) {
            screen.onStart();
        }
    }

    @Override
    public void onResume() {
        logger.entering(logTag, "onResume");
        if (screen != null) {
            screen.onResume();
        }
    }

    @Override
    public void onStop() {
        logger.entering(logTag, "onStop");
        if (screen != null) {
            screen.onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.entering(logTag, "onActivityResult");
        if (screen != null) {
            screen.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.entering(logTag, "onConfigurationChanged");
        if (screen != null) {
            screen.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.entering(logTag, "onRestoreInstanceState");
        if (screen != null) {
            screen.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.entering(logTag, "onSaveInstanceState");
        if (screen != null) {
            screen.onSaveInstanceState(outState);
        }
    }

    /**
     * Without a screen this returns false, so the back press is reported as not handled.
     */
    @Override
    public boolean onBackPressed() {
        logger.entering(logTag, "onBackPressed");
        boolean result = false;
        if (screen != null) {
            result = screen.onBackPressed();
        }
        return result;
    }

    /**
     * The screen is torn down before the monitor is shut down. The monitor reference is cleared
     * afterwards, so this must run at most once; a second call fails on the null reference.
     */
    @Override
    public void onDestroy() {
        logger.entering(logTag, "onDestroy");
        if (screen != null) {
            screen.onDestroy();
        }
        networkMonitor.shutdown();
        networkMonitor = null;
    }

    public void exit() {
        logger.entering(logTag, "exit");
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    /**
     * Passes action bar setup to the screen, if there is one.
     */
    @Override
    public void onCreateCompanionActionBar(CompanionActionBar actionBar) {
        logger.entering(logTag, "onCreateCompanionActionBar");
        if (screen != null) {
            this.screen.onCreateCompanionActionBar(actionBar);
        }
    }

}
