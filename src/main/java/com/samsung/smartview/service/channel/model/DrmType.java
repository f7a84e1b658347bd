/*
 * Maps the three DRM labels carried as strings to enum constants, with an exact, case-sensitive
 * lookup by one label and a filter over an array of labels.
 */
package com.samsung.smartview.service.channel.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DrmType {

						HDCP("HDCP"),
						REMOTE("Remote"),
						PRIVATE("Private");

	/**
	 * Filled once in the static block, so fromValue returns null for any label other than the
	 * three.
	 */
	public static final Map<String, DrmType> MAP_BY_VALUE = new HashMap<String, DrmType>();

	static {
		for (final DrmType type : DrmType.values()) {
			MAP_BY_VALUE.put(type.value, type);
		}
	}

	private final String value;

	DrmType(final String value) {

		this.value = value;
	}

	public static DrmType fromValue(final String value) {

		return MAP_BY_VALUE.get(value);
	}

	public String getName() {
		return this.value;
	}

	/**
	 * Keeps each constant whose label occurs anywhere in modes; unknown labels and repeats drop
	 * out, e.g. {"Remote","Bogus","Remote"} gives {REMOTE}.
	 */
	public static EnumSet<DrmType> getFromArray(String[] modes) {
		final EnumSet<DrmType> result = EnumSet.noneOf(DrmType.class);

		for (DrmType drmType : DrmType.values()) {
			for (String mode : modes) {
				if (drmType.getName().equals(mode)) {
					result.add(drmType);
				}
			}
		}
		return result;
	}

	@Override
	public String toString() {

		return "DrmType{" + this.value + "}";
	}
}
