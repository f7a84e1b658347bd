/*
 * Lists the activity lifecycle events that a delegate receives. Because it extends
 * NetworkStateCallback, each implementer also takes network state changes, which lets
 * ActivityDelegate register itself with its NetworkStateMonitor.
 */
package com.samsung.smartview.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.samsung.smartview.service.wifi.NetworkStateCallback;
import com.samsung.smartview.ui.components.action.CompanionActionBar;

public interface LifecycleCallbacks extends NetworkStateCallback {
    void onRestart();

    void onStart();

    void onResume();

    void onStop();

    void onActivityResult(final int requestCode, final int resultCode, final Intent data);

    void onConfigurationChanged(Configuration config);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    boolean onBackPressed();

    void onDestroy();

    void onCreateCompanionActionBar(CompanionActionBar actionBar);
}
