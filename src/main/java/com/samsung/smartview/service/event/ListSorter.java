/*
 * Turns the TV's source list and an optional MbrDeviceList into a sorted list of CompoundSource
 * entries. Disconnected sources are dropped, each remaining source is paired with the devices
 * attached to it, and SourceComparator orders the result.
 */
package com.samsung.smartview.service.event;

import com.samsung.smartview.service.channel.model.CompoundSource;
import com.samsung.smartview.service.channel.model.MbrDevice;
import com.samsung.smartview.service.channel.model.MbrDeviceList;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceList;
import com.samsung.smartview.service.channel.model.SourceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ListSorter {

	public static List<CompoundSource> buildSourceList(SourceList sources, MbrDeviceList devices) {
		List<CompoundSource> copy;
		// A null SourceList yields one blank CompoundSource, while a list with no connected source
		// yields an empty list.
		if (sources != null) {
			// Filtering works on a copy, so the SourceList's own list is left unchanged.
			List<SourceInfo> connected = new ArrayList<SourceInfo>(sources.getSourceList());
			for (Iterator<SourceInfo> iter = connected.iterator(); iter.hasNext();) {
				if (!iter.next().isConnected()) {
					iter.remove();
				}
			}
			if (devices == null) {
				copy = toSourceList(connected);
			} else {
				List<MbrDevice> mbrDevices = new ArrayList<MbrDevice>(devices.getMbrDeviceList());
				copy = mergeDevices(connected, mbrDevices);
			}
		} else {
			copy = new ArrayList<CompoundSource>();
			CompoundSource empty = new CompoundSource();
			copy.add(empty);
		}
		return copy;
	}

	private static List<CompoundSource> toSourceList(List<SourceInfo> sources) {
		List<CompoundSource> copy = new ArrayList<CompoundSource>();
		for (SourceInfo source : sources) {
			CompoundSource item = new CompoundSource();
			item.setSourceType(source.getSourceType());
			item.setId(source.getId());
			copy.add(item);
		}
		sortSources(copy);
		return copy;
	}

	private static List<CompoundSource> mergeDevices(List<SourceInfo> sources, List<MbrDevice> devices) {
		List<CompoundSource> copy = new ArrayList<CompoundSource>();
		for (SourceInfo source : sources) {
			boolean merged = false;
			for (MbrDevice device : devices) {
				// A source matched by several devices yields one entry per device, an unmatched
				// source still gets a plain entry, and devices matching no connected source are
				// left out.
				if ((source.equals(device.getSource()))) {
					CompoundSource item = new CompoundSource();
					item.setSourceType(source.getSourceType());
					item.setId(source.getId());
					item.setDeviceType(device.getMbrDeviceType());
					item.setBrandName(device.getBrandName());
					item.setActivityIndex(device.getActivityIndex());
					copy.add(item);
					merged = true;
				}
			}
			if (!merged) {
				CompoundSource item = new CompoundSource();
				item.setSourceType(source.getSourceType());
				item.setId(source.getId());
				copy.add(item);
			}
		}
		sortSources(copy);
		return copy;
	}

	private static void sortSources(List<CompoundSource> sources) {
		// Collections.sort is stable, so entries that compare equal keep the order in which they
		// were built.
		Collections.sort(sources, new SourceComparator());
	}

	static class SourceComparator implements Comparator<CompoundSource> {

		@Override
		public int compare(final CompoundSource lhs, final CompoundSource rhs) {
			int result = -1;
			if (lhs.getSourceType() == SourceType.TV) {
				result = rhs.getSourceType() == SourceType.TV ? 0 : -1;
			} else if (rhs.getSourceType() == SourceType.TV) {
				result = 1;
			} else {
				if (lhs.getDeviceType() != null && rhs.getDeviceType() == null) {
					result = -1;
				} else if (lhs.getDeviceType() == null && rhs.getDeviceType() != null) {
					result = 1;
				} else if (lhs.getSourceType().ordinal() > rhs.getSourceType().ordinal()) {
					result = 1;
				} else if (lhs.getSourceType().ordinal() >= rhs.getSourceType().ordinal()) {
					result = 0;
				}
			}
			return result;
		}
	}

}
