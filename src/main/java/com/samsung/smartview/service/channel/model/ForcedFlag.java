/*
 * Maps the labels Normal, Forced and ADOff to constants. fromValue is an exact, case-sensitive
 * lookup in a map filled once when the enum loads, and it returns null for any other label.
 */
package com.samsung.smartview.service.channel.model;

import java.util.HashMap;
import java.util.Map;

public enum ForcedFlag {

	NORMAL("Normal"),
	FORCED("Forced"),
	AD_OFF("ADOff");

	public static final Map<String, ForcedFlag> MAP_BY_VALUE = new HashMap<String, ForcedFlag>();

	static {
		for (final ForcedFlag mode : ForcedFlag.values()) {
			MAP_BY_VALUE.put(mode.value, mode);
		}
	}

	private final String value;

	ForcedFlag(final String value) {

		this.value = value;
	}

	public static ForcedFlag fromValue(final String value) {

		return MAP_BY_VALUE.get(value);
	}

	public String getName() {
		return this.value;
	}

	@Override
	public String toString() {

		return "ForcedFlag{" + this.value + "}";
	}
}
