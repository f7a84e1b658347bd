/*
 * Holds string constants: the canonical names of two sender holder classes, and the default device
 * type, which is the enum name "TV".
 */
package com.garlelin.rcsamsung2015.constants;

import com.garlelin.rcsamsung2015.sender.LogTagHolder;
import com.garlelin.rcsamsung2015.sender.MacAddressHolder;

public class RemoteConstants {
	public static final String SENDER_CLASS = MacAddressHolder.class.getCanonicalName();
	public static final String SENDER_HELPER_CLASS = LogTagHolder.class.getCanonicalName();
	public static final String DEFAULT_DEVICE_TYPE = RemoteConstants.DeviceType.TV.toString();

	public enum DeviceType {
		TV,
		STB,
		AVPlayer,
		DVDPlayer,
	}
}
