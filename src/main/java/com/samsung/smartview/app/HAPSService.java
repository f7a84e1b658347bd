package com.samsung.smartview.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.smartview.device.ContextInitializer;
import com.samsung.smartview.device.DeviceInfo;
import com.samsung.smartview.device.Devices;

import java.util.logging.Logger;

/**
 * <p>Service that ends the application process when its task is removed from the recent tasks list.</p>
 * 
 */
public class HAPSService extends Service
{
    private final Logger logger = Logger.getLogger(HAPSService.class.getName());

    @Override
    public void onCreate()
    {
        super.onCreate();
        logger.info("State monitoring is started...");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        logger.info("State monitoring is stopped...");
    }

    /**
     * <p>If task is removed from recents list, destroy the task.</p>
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Called when the task is removed from the recent tasks list while this service is
        // running.
        logger.info("Intent:" + rootIntent);
        // Stop the service
        stopSelf();
        // stopSelf only asks for the service to stop. The System.exit below ends the process
        // anyway, so onDestroy may not run.
        ContextInitializer.initialize(this);

        DeviceInfo device = Devices.getDevice();
        if (device.isViewSupported() && device.isTrustZoneSupported())
        {
        }
        System.exit(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported. The service is controlled only through start and stop intents.
        return null;
    }
}
