package com.samsung.smartview.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.samsung.smartview.ui.BaseScreen;
import com.samsung.smartview.ui.LifecycleCallbacks;
import com.samsung.smartview.ui.components.action.CompanionActionBar;
import com.samsung.smartview.ui.components.action.CompanionActionBarImpl;

import java.util.logging.Logger;

/**
 * <p>Base class of all screens, called {@code Activities} on Android.
 * <p>It dispatches the lifecycle events of the Activity to the
 * {@link LifecycleCallbacks} methods of the controller.</p>
 * 
 * @param <C> the controller type, must be a subtype of LifecycleCallbacks interface
 */
public abstract class CompanionActivity<C extends LifecycleCallbacks> extends Activity
{
    /**
     * The controller is set only in onCreate. Every callback checks for null before forwarding to
     * it.
     */
    protected C controller;
    private ServiceRegistry systemServiceProvider;
    /**
     * The tag is the runtime subclass's simple name, so log entries name the concrete screen.
     */
    private final String tag = getClass().getSimpleName();
    private final Logger logger = Logger.getLogger(CompanionActivity.class.getName());

    private boolean destroyed;
    private CompanionActionBar uiComponent;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        logger.entering(tag, "onCreate");
        // super.onCreate runs first. createUiState is called before createController, which
        // receives the screen it returned.
        super.onCreate(savedInstanceState);

        // create the screen and controller instances.
        this.controller = createController(savedInstanceState, createUiState(savedInstanceState));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getSystemService(String name)
    {
        Object result = null;
        if (systemServiceProvider != null)
        {
            result = systemServiceProvider.get(name);
        }
        // The registry answers first. A name it returns null for falls back to the platform
        // service. Without a registry, the platform always answers.
        return result == null ? super.getSystemService(name) : result;
    }

    public CompanionApplication getCompanionApplication()
    {
        return (CompanionApplication) getApplication();
    }

    /**
     * The argument goes only to the controller. Nothing happens if the controller is not set yet.
     */
    public void attachUiComponent(CompanionActionBar uiComponent)
    {
        if (controller != null)
        {
            controller.onCreateCompanionActionBar(uiComponent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDestroyed()
    {
        // Reports this class's own flag, which is set only after super.onDestroy returns. It is
        // still false while the controller's onDestroy runs.
        return destroyed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // This runs after onCreate, so the controller already exists when the action bar is
        // attached.
        uiComponent = new CompanionActionBarImpl(this);
        attachUiComponent(uiComponent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        logger.entering(tag, "onRestart");
        if (controller != null)
        {
        	controller.onRestart();	
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        logger.entering(tag, "onSaveInstanceState");
        if (controller != null)
        {
            // The controller writes its state before super saves the view state into the same
            // bundle.
            controller.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        logger.entering(tag, "onRestoreInstanceState");
        // The views are restored by super first, then the controller reads its state.
        super.onRestoreInstanceState(savedInstanceState);

        if (controller != null)
        {
            controller.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * <p>Called when an {@link Activity} started from this one returns its result; forwards it
     * to the controller.</p>
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        logger.entering(tag, "onActivityResult", "requestCode = " + requestCode + "; resultCode = " + resultCode);
        if (controller != null)
        {
            // The controller sees the result before the default handling in super.
            controller.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume()
    {
        logger.entering(tag, "onResume");
        // On start and resume, super runs first and then the controller. On stop and destroy, the
        // order is reversed.
        super.onResume();
        if (controller != null)
        {
            controller.onResume();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart()
    {
        logger.entering(tag, "onStart");
        super.onStart();
        if (controller != null)
        {
            controller.onStart();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop()
    {
        logger.entering(tag, "onStop");
        if (controller != null)
        {
            controller.onStop();
        }
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish()
    {
        logger.entering(tag, "finish");
        super.finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        logger.entering(tag, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        if (controller != null)
        {
            controller.onConfigurationChanged(newConfig);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed()
    {
        logger.entering(tag, "onBackPressed");
        if (controller != null)
        {
            // true means the controller handled the back press. false falls through to the default
            // handling, which finishes the screen.
            if (!controller.onBackPressed())
            {
                // just let the super call finish.
                super.onBackPressed();
            }
        }
        else
        {
            // just let the super call finish.
            super.onBackPressed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy()
    {
        logger.entering(tag, "onDestroy");
        if (controller != null)
        {
            controller.onDestroy();
        }
        super.onDestroy();
        // Set only after super.onDestroy, so isDestroyed stays false throughout teardown.
        destroyed = true;

        // Destroying any screen asks the application to exit. exitApplication decides whether the
        // process really ends.
        getCompanionApplication().exitApplication();
    }

    /**
     * <p>Single touch event handler</p>
     * 
     * @param view
     */
    public void onSingleTouch(final View view)
    {
        // The base version only logs. Subclasses override it to react.
        logger.entering(tag, "onSingleTouch");
    }

    /**
     * <p>Hold touch event handler</p>
     * 
     * @param view
     */
    public void onHoldTouch(final View view)
    {
        logger.entering(tag, "onHoldTouch");
    }

    /**
     * <p>Creates the controller for the view represented by this class.</p>
     * 
     * @param savedInstanceState
     * @param companionScreen the view model to use when creating a controller
     * @return the view controller
     */
    protected abstract <U extends BaseScreen> C createController(Bundle savedInstanceState, U companionScreen);

    /**
     * <p>Method to create the device screen. Deriving classes must override and create their
     * associated screen instances there.</p>
     * 
     * @param savedInstanceState
     */
    protected abstract <U extends BaseScreen> U createUiState(Bundle savedInstanceState);
}
