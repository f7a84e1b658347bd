/*
 * Records which external source is current, the activity index used with it, and an id, through
 * plain void setters rather than chained ones. Equality and hashing take those three values and
 * ignore the creation timestamp.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

public class ExternalSource implements Serializable {

	private static final long serialVersionUID = 6048882666434037200L;

	private SourceType currentExternalSource;
	private int currentMbrActivityIndex;
	private int id;

	/**
	 * Fixed at construction; getTimestamp returns a fresh copy on each call.
	 */
	private final Date timestamp = new Date();

	public SourceType getCurrentExternalSource() {
		return this.currentExternalSource;
	}

	public void setCurrentExternalSource(final SourceType currentExternalSource) {
		this.currentExternalSource = currentExternalSource;
	}

	public int getCurrentMbrActivityIndex() {
		return this.currentMbrActivityIndex;
	}

	public void setCurrentMbrActivityIndex(final int currentMBRActivityIndex) {
		this.currentMbrActivityIndex = currentMBRActivityIndex;
	}

	public int getId() {
		return this.id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public Date getTimestamp() {
		return new Date(this.timestamp.getTime());
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof ExternalSource)) {
			return false;
		}

		final ExternalSource that = (ExternalSource) o;

		boolean equal = true;
		equal = equal && this.currentMbrActivityIndex == that.currentMbrActivityIndex;
		equal = equal && this.id == that.id;
		equal = equal && this.currentExternalSource == that.currentExternalSource;

		return equal;
	}

	@Override
	public int hashCode() {
		// A null source seeds 0, and the index and id are then folded in with multiplier 31.
		// Example: null source, index 2, id 7 gives 0*31+2 = 2, then 2*31+7 = 69.
		int result = this.currentExternalSource != null ? this.currentExternalSource.hashCode() : 0;
		result = 31 * result + this.currentMbrActivityIndex;
		result = 31 * result + this.id;
		return result;
	}

	@Override
	public String toString() {
		return "ExternalSource{" + "id=" + this.id + ", currentExternalSource=" + this.currentExternalSource + ", currentMbrActivityIndex=" + this.currentMbrActivityIndex + '}';
	}
}
