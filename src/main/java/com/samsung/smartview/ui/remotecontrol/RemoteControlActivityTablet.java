/*
 * Connects the keypad remote screen and its presenter to CompanionActivity's creation hooks, then
 * passes touch events on to that presenter. createUiState always yields a KeypadRemoteUi, and
 * createController always yields a RemoteControlPresenter built on the given screen, so the casts
 * to RemoteControlPresenter below hold.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.app.CompanionActivity;
import com.samsung.smartview.ui.BaseScreen;
import com.samsung.smartview.ui.LifecycleCallbacks;
import com.garlelin.tvistedremotecontrolsamsung2015.R;

import java.util.logging.Logger;

public class RemoteControlActivityTablet extends CompanionActivity {

    /**
     * Taken from the runtime class, so a subclass logs under its own name while the logger keeps
     * this class's name.
     */
    private final String className = this.getClass().getSimpleName();
    private final Logger logger = Logger.getLogger(RemoteControlActivityTablet.class.getName());

    @Override
    protected BaseScreen createUiState(Bundle savedState) {
        return instantiateUi(savedState);
    }

    @Override
    protected LifecycleCallbacks createController(Bundle savedInstanceState, BaseScreen screen) {
        return instantiateController(savedInstanceState, screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter's init runs only after super.onCreate has returned and gets the same saved
        // state.
        super.onCreate(savedInstanceState);
        ((RemoteControlPresenter) controller).init(savedInstanceState);
    }


    protected <U extends BaseScreen> RemoteControlPresenter instantiateController(Bundle savedInstanceState, U screen) {
        logger.entering(className, "instantiateController");
        // A screen that is not a RemoteControlView would throw ClassCastException here.
        return new RemoteControlPresenter(this, (RemoteControlView) screen);
    }

    protected RemoteControlView instantiateUi(Bundle savedInstanceState) {
        logger.entering(className, "instantiateUi");
        return new KeypadRemoteUi(this, R.layout.activity_remote_control_keypad, savedInstanceState);
    }

    @Override
    public void onSingleTouch(View v) {
        super.onSingleTouch(v);
        // The base class handles each touch first, and the presenter is told only when a
        // controller exists.
        if (controller != null) {
            ((RemoteControlPresenter)controller).onSingleTouch(v);
        }
    }

    @Override
    public void onHoldTouch(View v) {
        super.onHoldTouch(v);
        if (controller != null) {
            ((RemoteControlPresenter)controller).onHoldTouch(v);
        }
    }
}
