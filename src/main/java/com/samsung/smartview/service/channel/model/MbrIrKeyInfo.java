/*
 * Pairs an MBR device type and activity index with an IR key string, set through chained setters.
 * equals and hashCode use all three values and leave out the creation timestamp, which is exposed
 * only as a copy.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

public class MbrIrKeyInfo implements Serializable {

	private static final long serialVersionUID = -3113940817840255499L;

	/** Type of the MBR device. */
	private MbrDevice.MbrDeviceType mbrDeviceType;

	/**
	 * MBR internal index for a set of IR commands for particular MBR model<br/>
	 * Default value: 0
	 */
	private int activityIndex;

	/** Remote IR key for MBR */
	private String mbrIrKey;

	/** Timestamp */
	private final Date timestamp = new Date();

	public MbrDevice.MbrDeviceType getMbrDeviceType() {
		return mbrDeviceType;
	}

	public MbrIrKeyInfo setMbrDeviceType(final MbrDevice.MbrDeviceType mbrDeviceType) {
		this.mbrDeviceType = mbrDeviceType;
		return this;
	}

	public int getActivityIndex() {
		return activityIndex;
	}

	public MbrIrKeyInfo setActivityIndex(final int activityIndex) {
		this.activityIndex = activityIndex;
		return this;
	}

	public String getMbrIrKey() {
		return mbrIrKey;
	}

	public MbrIrKeyInfo setMbrIrKey(final String mbrIrKey) {
		this.mbrIrKey = mbrIrKey;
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

		if (!(o instanceof MbrIrKeyInfo)) {
			return false;
		}

		MbrIrKeyInfo mbrIrKeyInfo = (MbrIrKeyInfo) o;

		boolean equal = true;
		equal = equal && activityIndex == mbrIrKeyInfo.activityIndex;
		equal = equal && (mbrDeviceType == mbrIrKeyInfo.mbrDeviceType);
		// The key is compared null-safely: two null keys match, and a single null fails.
		equal = equal && !(mbrIrKey != null ? !mbrIrKey.equals(mbrIrKeyInfo.mbrIrKey) : mbrIrKeyInfo.mbrIrKey != null);
		return equal;
	}

	@Override
	public int hashCode() {
		// Device type and key feed the hash with multiplier 31, with nulls as 0, followed by the
		// activity index. For example, null type, null key and index 3 give 3.
		int result = (mbrDeviceType != null ? mbrDeviceType.hashCode() : 0);
		result = 31 * result + (mbrIrKey != null ? mbrIrKey.hashCode() : 0);
		result = 31 * result + activityIndex;
		return result;
	}

	@Override
	public String toString() {
		// Shows the type and key but not the activity index, so entries that differ only in index
		// print alike.
		return "MbrIrKeyInfo{" + "mbrDeviceType=" + mbrDeviceType + ", mbrIrKey='" + mbrIrKey + '\'' + '}';
	}
}
