/*
 * A Wi-Fi connectivity observable that stops observing when released, so a registry can shut it
 * down.
 */
package com.samsung.smartview.app;

import android.content.Context;

import com.samsung.smartview.service.wifi.WifiConnectivityObservable;

public class ConnectionHandler extends WifiConnectivityObservable implements Releasable
{

	public ConnectionHandler(Context context)
	{
		super(context);
	}

	@Override
	public void release()
	{
		this.stop();
	}

}
