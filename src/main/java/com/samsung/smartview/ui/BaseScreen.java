/*
 * Builds the screen inside the given activity by setting its layout, looking up the optional
 * progress view and restoring saved state, in that order. Subclasses override the empty lifecycle
 * hooks that ActivityDelegate forwards to them. Only the progress view's visibility is written to
 * saved state.
 */
package com.samsung.smartview.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.R;
import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.components.action.CompanionActionBar;

import java.util.logging.Logger;

public abstract class BaseScreen {

    private static final String progressVisibilityKey = BaseScreen.class.getName() + ".progress_visibility";

    private final Logger logger = Logger.getLogger(BaseScreen.class.getName());

    protected CompanionActivity activity;
    protected View progressView;

    protected BaseScreen(CompanionActivity activity, int layoutId, Bundle savedInstance) {
        this.activity = activity;
        // The layout must be set before the lookup below, because findView searches the activity's
        // current content view. The restore call also runs from this constructor, so a subclass
        // override of it runs before the subclass's own fields are initialized.
        setLayout(layoutId);
        progressView = findView(R.id.rc_progress);
        onRestoreInstanceState(savedInstance);
    }

    protected void setLayout(int layoutId) {
        activity.setContentView(layoutId);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The caller's target type decides T, so a wrong type only fails as a ClassCastException
        // where the result is assigned; an id that is not in the layout gives null.
        return (T) activity.findViewById(id);
    }

    protected void onRestart() {
    }

    protected void onStart() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onResume() {
    }

    protected void onStop() {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected boolean onBackPressed() {
        // False tells the caller that the screen did not handle the back press.
        return false;
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || progressView == null) {
            return;
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        if (progressView != null) {
            // The visibility is stored as an int under a key built from this class's name.
            outState.putInt(progressVisibilityKey, progressView.getVisibility());
        }
    }

    protected void onDestroy() {
        // After this, setLayout and findView fail on the null activity, so no hook may use them
        // once the screen is destroyed.
        activity = null;
    }

    public void onCreateCompanionActionBar(CompanionActionBar actionBar) {
    }

}
