/*
 * Defines the Bundle keys that RemoteMessageFactory writes and RemoteControlPlugin reads, so both
 * sides must use these constants for arguments to match. Each key is "RemoteExtras:" followed by a
 * class name or a fixed entity name.
 */
package com.samsung.smartview.service.command.remote;

import com.samsung.smartview.service.input.EventType;
import com.samsung.smartview.service.input.Region;
import com.samsung.smartview.service.input.TouchAction;

public interface RemoteExtras {

	public static final String TAG_PREFIX = RemoteExtras.class.getSimpleName() + ":";
	public static final String TOUCH_EVENT_KEY = TAG_PREFIX + Region.class.getName();
	public static final String TOUCH_DEVICE_KEY = TAG_PREFIX + EventType.class.getName();
	/**
	 * Despite the class names used to build them, KEY_TYPE_KEY holds the TouchAction label,
	 * TOUCH_EVENT_KEY the Region string and TOUCH_DEVICE_KEY the EventType value.
	 */
	public static final String KEY_TYPE_KEY = TAG_PREFIX + TouchAction.class.getName();
	public static final String KEY_HOLD_KEY = TAG_PREFIX + "KEY_HOLD_ENTITY";
	public static final String KEY_CODE_KEY = TAG_PREFIX + "KEY_CODE_ENTITY";
	public static final String KEY_STRING_KEY = TAG_PREFIX + "KEY_STRING_ENTITY";
}
