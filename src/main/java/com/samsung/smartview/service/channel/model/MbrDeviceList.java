/*
 * Collects MbrDevice entries in insertion order, skipping any entry equal to one already held, and
 * compares lists by contents and order.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MbrDeviceList implements Serializable {

	private static final long serialVersionUID = 3734740634540575061L;

	private final List<MbrDevice> mbrDeviceList = new ArrayList<MbrDevice>();
	private final Date timestamp = new Date();

	/**
	 * Returns the live backing list, so items added through it skip the duplicate check in
	 * addMbrDevice.
	 */
	public List<MbrDevice> getMbrDeviceList() {
		return mbrDeviceList;
	}

	public MbrDeviceList addMbrDevice(final MbrDevice mbrDevice) {
		// A linear scan using MbrDevice.equals, so a device that differs only in activity index is
		// not added.
		if (!this.mbrDeviceList.contains(mbrDevice)) {
			this.mbrDeviceList.add(mbrDevice);
		}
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

		if (!(o instanceof MbrDeviceList)) {
			return false;
		}

		MbrDeviceList that = (MbrDeviceList) o;

		return mbrDeviceList.equals(that.mbrDeviceList);
	}

	@Override
	public int hashCode() {
		return mbrDeviceList.hashCode();
	}

	@Override
	public String toString() {
		return "MBRDeviceList{" + "mbrDeviceList=" + mbrDeviceList + '}';
	}
}
