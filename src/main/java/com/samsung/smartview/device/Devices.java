/*
 * Gives lazy, thread-safe access to one shared DeviceInfo through a holder class.
 */
package com.samsung.smartview.device;

import android.content.Context;

import java.util.logging.Logger;

/**
 * Access to the information of the current device.
 */
public final class Devices {

	private final static Logger logger = Logger.getLogger(Devices.class.getName());

	private Devices() {
		throw new AssertionError("You can't create instance of this class.");
	}

	
	/* package */volatile static Context context;
	
	public static DeviceInfo getDevice() {
		logger.entering(Devices.class.getSimpleName(), "getDevice");
		return DeviceHolder.instance;
	}

	private final static class DeviceHolder {
		
		
		/**
		 * Built on the first getDevice call from Devices.context at that moment; a null context
		 * then makes DeviceInfo's constructor throw, and later context changes are ignored.
		 */
		private final static DeviceInfo instance = new DeviceInfo(context);

	}

}
