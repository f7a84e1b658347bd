/*
 * Serializable snapshot of the available input sources plus which one is current, built by chained
 * setters and addSource. The list keeps one entry per SourceInfo equality (id plus type), and
 * equals and hashCode compare current id, current type and the list in order, ignoring the
 * timestamp.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SourceList implements Serializable {

	private static final long serialVersionUID = -7133274805704228577L;

	private int currentSourceId;
	private SourceType currentSourceType;
	private final List<SourceInfo> sourceList = new ArrayList<>();

	private final Date timestamp = new Date();

	public List<SourceInfo> getSourceList() {
		// Returns the live list, so changes made through it skip the duplicate check in addSource.
		return sourceList;
	}

	public SourceList addSource(SourceInfo source) {
		// contains uses SourceInfo.equals, so a second source with the same id and type is dropped
		// silently and the first one kept; the scan is linear in list size.
		if (!sourceList.contains(source)) {
			sourceList.add(source);
		}
		return this;
	}

	public SourceType getCurrentSourceType() {
		return currentSourceType;
	}

	public SourceList setCurrentSourceType(SourceType currentSourceType) {
		this.currentSourceType = currentSourceType;
		return this;
	}

	public int getCurrentSourceId() {
		return currentSourceId;
	}

	public SourceList setCurrentSourceId(int id) {
		currentSourceId = id;
		return this;
	}

	public Date getTimestamp() {
		return new Date(timestamp.getTime());
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (!(obj instanceof SourceList) ||
					currentSourceId != ((SourceList)obj).currentSourceId ||
					currentSourceType != ((SourceList)obj).currentSourceType ||
					!sourceList.equals(((SourceList)obj).sourceList)) {

				result = false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return ((sourceList.hashCode() * 31 +
				((currentSourceType != null) ? currentSourceType.hashCode() : 0)) * 31 +
				currentSourceId);
	}

	@Override
	public String toString() {
		return "SourceList{" +
				"id=" + currentSourceId +
				", currentSourceType=" + currentSourceType +
				", sourceList=" + sourceList +
				'}';
	}
}
