package com.samsung.smartview.app;

import android.content.Context;

import com.samsung.smartview.service.registry.DeviceSearcher;
import com.samsung.tv.discovery.Device;
import com.samsung.tv.discovery.DeviceError;
import com.samsung.tv.discovery.ResultListener;

import java.util.List;

/**
 * Device searcher that forwards each result to the base callback and to an optional extra
 * listener, and clears its registry on release.
 */
public class DeviceListService extends DeviceSearcher implements Releasable
{
    private ResultListener<List<Device>> listener;

    private ResultListener<List<Device>> devices;

    public DeviceListService(Context context)
    {
        super(context);
        // Keep the base search callback and forward its results to the optional listener too.
        this.devices = this.searchCallback;
        this.searchCallback = new ListenerForwarder();
    }

    public void setListener(ResultListener<List<Device>> listener)
    {
        this.listener = listener;
    }

    @Override
    public void release()
    {
        // The registry is emptied before the search is shut down.
        getDeviceRegistry().clear();
        shutdown();
    }

    class ListenerForwarder implements ResultListener<List<Device>>
    {

        @Override
        public void onResult(List<Device> devices)
        {
            // The base callback always runs first. The extra listener runs only when it is set,
            // and it can be replaced at any time.
            DeviceListService.this.devices.onResult(devices);
            if (listener != null)
            {
                listener.onResult(devices);
            }
        }

        @Override
        public void onError(DeviceError error)
        {
            devices.onError(error);
            if (listener != null)
            {
                listener.onError(error);
            }
        }
    }

}
