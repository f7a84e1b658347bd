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
     * The presenter may be null; every callback below checks it before forwarding.
     */
    protected final CompanionActivity activity;
    protected final U presenter;
    protected NetworkStateMonitor serviceConnector;

    /**
     * The monitor gets the application context, not the activity, and this delegate as its
     * callback.
     */
    protected ActivityDelegate(CompanionActivity activity, U presenter) {
        this.activity = activity;
        this.presenter = presenter;
        this.serviceConnector = new NetworkStateMonitor(activity.getApplicationContext(), this);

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
        if (presenter != null) {
            presenter.onRestart();
        }
    }

    @Override
    public void onStart() {
        logger.entering(logTag, "onStart");
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        logger.entering(logTag, "onResume");
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onStop() {
        logger.entering(logTag, "onStop");
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.entering(logTag, "onActivityResult");
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logger.entering(logTag, "onConfigurationChanged");
        if (presenter != null) {
            presenter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.entering(logTag, "onRestoreInstanceState");
        if (presenter != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.entering(logTag, "onSaveInstanceState");
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    /**
     * Without a presenter this returns false, so the back press is reported as not handled.
     */
    @Override
    public boolean onBackPressed() {
        logger.entering(logTag, "onBackPressed");
        boolean result = false;
        if (presenter != null) {
            result = presenter.onBackPressed();
        }
        return result;
    }

    /**
     * The presenter is torn down before the monitor is shut down. The monitor reference is cleared
     * afterwards, so this must run at most once; a second call fails on the null reference.
     */
    @Override
    public void onDestroy() {
        logger.entering(logTag, "onDestroy");
        if (presenter != null) {
            presenter.onDestroy();
        }
        serviceConnector.shutdown();
        serviceConnector = null;
    }

    public void exit() {
        logger.entering(logTag, "exit");
        if (activity != null) {
            activity.finishAffinity();
        }
    }

    /**
     * Passes action bar setup to the presenter, if there is one.
     */
    @Override
    public void onCreateCompanionActionBar(CompanionActionBar actionBar) {
        logger.entering(logTag, "onCreateCompanionActionBar");
        if (presenter != null) {
            this.presenter.onCreateCompanionActionBar(actionBar);
        }
    }

}
