/*
 * Describes an MBR device: its source, activity index, brand name, device type and model number,
 * set through chained setters. equals and hashCode compare model number, source, brand and type
 * but leave out the activity index and timestamp, so two entries that differ only in activity
 * index count as the same device. MbrDeviceList depends on this when it drops duplicates. The
 * nested type enum resolves constant names back to constants.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MbrDevice implements Serializable {

	private static final long serialVersionUID = 8093716174060589784L;

	private SourceInfo source;
	private int activityIndex;
	private String brandName;
	private MbrDeviceType deviceType;
	private int modelNumber;

	private final Date timestamp = new Date();

	public int getActivityIndex() {
		return activityIndex;
	}

	public MbrDevice setActivityIndex(final int activityIndex) {
		this.activityIndex = activityIndex;
		return this;
	}

	public String getBrandName() {
		return brandName;
	}

	public MbrDevice setBrandName(final String brandName) {
		this.brandName = brandName;
		return this;
	}

	public MbrDeviceType getMbrDeviceType() {
		return deviceType;
	}

	public MbrDevice setMbrDeviceType(final MbrDeviceType deviceType) {
		this.deviceType = deviceType;
		return this;
	}

	public int getModelNumber() {
		return modelNumber;
	}

	public MbrDevice setModelNumber(final int modelNumber) {
		this.modelNumber = modelNumber;
		return this;
	}

	public SourceInfo getSource() {
		return source;
	}

	public MbrDevice setSource(final SourceInfo source) {
		this.source = source;
		return this;
	}

	public Date getTimestamp() {
		return new Date(timestamp.getTime());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof MbrDevice)) {
			return false;
		}

		MbrDevice mbrDevice = (MbrDevice) o;

		boolean equal = true;
		equal = equal && modelNumber == mbrDevice.modelNumber;
		// Source equality is delegated to SourceInfo.equals, with two null sources counting as
		// equal.
		equal = equal && (source != null ? source.equals(mbrDevice.source) : mbrDevice.source == null);
		equal = equal && (brandName != null ? brandName.equals(mbrDevice.brandName) : mbrDevice.brandName == null);
		equal = equal && (deviceType == mbrDevice.deviceType);
		return equal;
	}

	@Override
	public int hashCode() {
		// Type, brand and source are hashed with multiplier 31, with nulls as 0, and then the
		// model number; the activity index stays out, matching equals.
		int result = deviceType != null ? deviceType.hashCode() : 0;
		result = 31 * result + (brandName != null ? brandName.hashCode() : 0);
		result = 31 * result + (source != null ? source.hashCode() : 0);
		result = 31 * result + modelNumber;
		return result;
	}

	@Override
	public String toString() {
		// Prints type, brand and source only; the activity index and model number do not appear.
		return "MBRDevice{" + "deviceType=" + deviceType + ", brandName='" + brandName + '\'' + ", source=" + source
				+ '}';
	}

	/**
	 * Represents device type<br/>
	 */
	public enum MbrDeviceType {

		/** Set top box type device */
		STB,

		/** Bluray type device */
		BD,

		/** Hometheater type device */
		HTS;

		/**
		 * Keyed by each constant's toString, which is its plain name here, so fromValue("BD")
		 * returns BD and "bd" returns null.
		 */
		public static final Map<String, MbrDeviceType> MAP_BY_VALUE = new HashMap<String, MbrDeviceType>();

		static {
			for (final MbrDeviceType type : MbrDeviceType.values()) {
				MAP_BY_VALUE.put(type.toString(), type);
			}
		}

		public static MbrDeviceType fromValue(final String value) {
			return MAP_BY_VALUE.get(value);
		}
	}
}
