/*
 * Sets up process-wide state for the app: a static block routes java.util.logging output to the
 * Android log before any instance exists. onCreate then initializes the device context, creates
 * the service registry and hooks garbage collection into every activity's save and destroy
 * callbacks. It also requests music audio focus and resets the installation checkbox preference.
 * getSystemService consults the registry before the platform. exitApplication, which
 * CompanionActivity.onDestroy calls, tears down and ends the process, but only when both running
 * and exiting are true.
 */
package com.samsung.smartview.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;

import com.samsung.smartview.device.ContextInitializer;
import com.samsung.smartview.device.DeviceInfo;
import com.samsung.smartview.device.Devices;
import com.samsung.smartview.logging.CompanionLogHandler;
import com.samsung.smartview.logging.LogHandlers;
import com.samsung.smartview.preferences.CompanionPreferences;
import com.samsung.smartview.service.event.SessionState;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * <p>The companion Android application. Sets up logging, the system service registry and the
 * audio focus.</p>
 * 
 */
public class CompanionApplication extends Application
{
    private final static String tag = CompanionApplication.class.getSimpleName();
    /**
     * Runs once when the class is loaded, before onCreate, so records logged during startup
     * already reach the Android log through CompanionLogHandler.
     */
    static
    {
        final CompanionLogHandler handler = new CompanionLogHandler();
        LogHandlers.setHandlers(handler);

        // turn off logging of the anonymous logger.
        final Logger rootLogger = Logger.getAnonymousLogger();
        rootLogger.setLevel(Level.OFF);
    }

    /**
     * Null until onCreate assigns it, so lookups before then fall through to the platform
     * services; cleared in exitApplication.
     */
    ServiceRegistry systemServiceProvider;
    private final Logger logger = Logger.getLogger(CompanionApplication.class.getName());
    /**
     * Gate for exitApplication: compareAndSet(true, false) lets at most one caller through each
     * time the flag is set to true.
     */
    final AtomicBoolean exiting = new AtomicBoolean(false);
    private AudioManager audioManager;
    private volatile boolean running;
    private boolean focusHeld;
    private volatile SessionState sessionState = new SessionState();
    private final AudioFocusListener audioFocusListener = new AudioFocusListener();
    private final HomeShareReceiver homeShareReceiver = new HomeShareReceiver();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate()
    {
        logger.entering(tag, "onCreate");
        super.onCreate();
        ContextInitializer.initialize(this);

        // Created before the audio manager lookup below, so that lookup already goes through the
        // registry and reaches the platform only if the registry returns null.
        this.systemServiceProvider = new LocalServiceRegistry();
        logDeviceInfo();
        registerActivityCallbacks();

        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Asks for long-term focus on the music stream; later focus changes are delivered to
        // audioFocusListener.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
        
        // Resets the stored installation checkbox flag to false on every process start; commit
        // writes it before onCreate continues.
        new CompanionPreferences(this).setInstallationCheckBoxState(false);

        // remove all handlers attached to the global java logger.
        java.util.logging.Logger global = java.util.logging.Logger.getLogger("global");
        Handler[] handlers = global.getHandlers();
        for (Handler handler : handlers)
            global.removeHandler(handler);

        // reset the java log manager. After this, the root java logger has
        // no handlers at all.
        LogManager.getLogManager().reset();
    }

    void exitApplication()
    {
        // Both conditions must hold; the atomic swap also resets exiting, so a second call, such
        // as from another activity's onDestroy, does nothing until exiting is set again.
        if (running && exiting.compareAndSet(true, false))
        {
            logger.entering(tag, "onApplicationExit");
            unregisterReceiver(homeShareReceiver);

            stopService(new Intent(getApplicationContext(), HAPSService.class));
            DeviceInfo device = Devices.getDevice();
            if (device.isViewSupported() && device.isTrustZoneSupported())
            {
            }
            // The registry is cleared just before System.exit(0) ends the whole process.
            systemServiceProvider.clear();
            System.exit(0);
        }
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
            // Same lookup order as CompanionActivity.getSystemService: the registry entry first,
            // and the platform service when the registry has none or does not exist yet.
            result = systemServiceProvider.get(name);
        }
        return result == null ? super.getSystemService(name) : result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reinitialized so the device context reflects the new configuration.
        ContextInitializer.initialize(this);
        logger.info("configuration changed...");
    }

    private void logDeviceInfo()
    {
        logger.info("MANUFACTURER:" + android.os.Build.MANUFACTURER);
        logger.info("DEVICE:" + android.os.Build.DEVICE);
        logger.info("MODEL:" + android.os.Build.MODEL);
        logger.info("PRODUCT:" + android.os.Build.PRODUCT);
    }

    private void registerActivityCallbacks()
    {
        // Registered once per process; the callbacks then fire for every activity of this
        // application.
        registerActivityLifecycleCallbacks(new ActivityGcCallbacks());
    }

    /**
     * Class implementing the {@code Application.ActivityLifecycleCallbacks} interface to 
     * invoke the system garbage collector each time an activity completes the onSaveInstanceState(Bundle) 
     * and onDestroy() callback(s). 
     */
    private class ActivityGcCallbacks implements Application.ActivityLifecycleCallbacks
    {
        public ActivityGcCallbacks()
        {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // nothing to do.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityStarted(Activity activity)
        {
            // nothing to do.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityResumed(Activity activity)
        {
            // nothing to do.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityPaused(Activity activity)
        {
            // nothing to do.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityStopped(Activity activity)
        {
            // nothing to do.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
            // System.gc only requests a collection; the runtime may defer or ignore it.
            System.gc();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onActivityDestroyed(Activity activity)
        {
            System.gc();
        }
    }

    class HomeShareReceiver extends BroadcastReceiver
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Constant-first equals gives false instead of throwing when the intent has no action.
            if ("INTENT_ACTION_HOME_FROM_MEDIA_SHARE".equals(intent.getAction()))
            {
            }
        }
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // Only a permanent loss triggers a new request; transient losses and ducking are
            // ignored, and nothing happens unless focusHeld is true.
            if (focusHeld && focusChange == AudioManager.AUDIOFOCUS_LOSS)
            {
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }
}
