package com.samsung.smartview.app;

import android.content.Context;
import android.net.Uri;

import com.samsung.discovery.ServiceCallback;
import com.samsung.discovery.ServiceError;
import com.samsung.discovery.ServiceInfo;
import com.samsung.smartview.service.registry.DeviceSearcher;
import com.samsung.discovery.device.Device;
import com.samsung.discovery.device.DeviceError;
import com.samsung.discovery.device.ResultListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Device searcher that forwards each result to the base callback and to an optional extra
 * listener, and clears its registry on release.
 */
public class DeviceListService extends DeviceSearcher implements Releasable
{
    private ResultListener<List<Device>> listener;

    private ResultListener<List<Device>> baseCallback;

    public DeviceListService(Context context)
    {
        super(context);
        // Keep the base search callback and forward its results to the optional listener too.
        this.baseCallback = this.searchCallback;
        this.searchCallback = new ListenerForwarder();
        // A network that is already up when the app starts is searched at once.
        if (networkMonitor.isConnected())
        {
            search();
        }
    }

    public void setListener(ResultListener<List<Device>> listener)
    {
        this.listener = listener;
    }

    @Override
    public void release()
    {
        // The registry is emptied before the search is shut down.
        getRegistry().shutdown();
        shutdown();
    }

    /**
     * A TV found at this address (by the IP scan, or typed in) is resolved through the service
     * document on the discovery port, like a discovered one, and its result goes the same way.
     * Returns once that result is in, so that the caller can announce the TV; not on the main thread.
     */
    public void setIpAddress(String address)
    {
        final CountDownLatch resolved = new CountDownLatch(1);
        ServiceInfo.resolveService(Uri.parse("http://" + address + ":8001/api/v2/"), 2000,
            new ServiceCallback<ServiceInfo>()
            {
                @Override
                public void onSuccess(ServiceInfo service)
                {
                    Device.create(service, new ResultListener<Device>()
                    {
                        @Override
                        public void onResult(Device device)
                        {
                            searchCallback.onResult(Collections.singletonList(device));
                            resolved.countDown();
                        }

                        @Override
                        public void onError(DeviceError error)
                        {
                            searchCallback.onError(error);
                            resolved.countDown();
                        }
                    });
                }

                @Override
                public void onError(ServiceError error)
                {
                    searchCallback.onError(new DeviceError(error.getCode(), error.getMessage()));
                    resolved.countDown();
                }
            });
        try
        {
            resolved.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The IP scan ended without finding a TV.
     */
    public void markSearchFinished()
    {
        searchCallback.onResult(Collections.<Device>emptyList());
    }

    class ListenerForwarder implements ResultListener<List<Device>>
    {

        @Override
        public void onResult(List<Device> devices)
        {
            // The base callback always runs first. The extra listener runs only when it is set,
            // and it can be replaced at any time.
            baseCallback.onResult(devices);
            if (listener != null)
            {
                listener.onResult(devices);
            }
        }

        @Override
        public void onError(DeviceError error)
        {
            baseCallback.onError(error);
            if (listener != null)
            {
                listener.onError(error);
            }
        }
    }

}
