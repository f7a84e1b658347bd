/*
 * Maps the labels BD_DVD, WiseLink, RecordedContent and BAD_REQUEST to constants; the last belongs
 * to INPUT_PARAM, so fromValue("BAD_REQUEST") returns INPUT_PARAM. Any other label, including a
 * constant name such as "WISE_LINK", returns null.
 */
package com.samsung.smartview.service.channel.model;

import java.util.HashMap;
import java.util.Map;

public enum OtherMode {

	BD_DVD("BD_DVD"),
	WISE_LINK("WiseLink"),
	RECORDED_CONTENT("RecordedContent"),
	INPUT_PARAM("BAD_REQUEST");

	private static final Map<String, OtherMode> OTHER_MODE_MAP_BY_VALUE = new HashMap<String, OtherMode>();

	static {
		for (OtherMode otherMode : OtherMode.values()) {
			OTHER_MODE_MAP_BY_VALUE.put(otherMode.value(), otherMode);
		}
	}

	private final String value;

	private OtherMode(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}

	public static OtherMode fromValue(final String otherMode) {
		return OTHER_MODE_MAP_BY_VALUE.get(otherMode);
	}

	@Override
	public String toString() {
		return "OtherMode{" + this.value + "}";
	}
}
