/*
 * Serializable description of one input source, filled in through setters that each return this so
 * calls can be chained. Identity rests on id and source type only: equals and hashCode ignore the
 * name, flags, edit name type and creation timestamp, which is what lets SourceList reject a
 * second entry with the same id and type.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

public class SourceInfo implements Serializable {

	private static final long serialVersionUID = -7027822523404474294L;

	private SourceType sourceType;
	private int id;
	private String deviceName;
	private boolean isEditable;
	private SourceNameType editNameType;
	private boolean isConnected;
	private boolean isSupportView;

	/**
	 * Set when the object is built and never changed; getTimestamp hands out a copy.
	 */
	private final Date timestamp = new Date();

	public SourceType getSourceType() {
		return sourceType;
	}

	public SourceInfo setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
		return this;
	}

	public int getId() {
		return id;
	}

	public SourceInfo setId(int id) {
		this.id = id;
		return this;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public SourceInfo setEditable(boolean editable) {
		isEditable = editable;
		return this;
	}

	public SourceNameType getEditNameType() {
		return editNameType;
	}

	public SourceInfo setEditNameType(SourceNameType editNameType) {
		this.editNameType = editNameType;
		return this;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public SourceInfo setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		return this;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public SourceInfo setConnected(boolean connected) {
		isConnected = connected;
		return this;
	}

	public boolean isSupportView() {
		return isSupportView;
	}

	public SourceInfo setSupportView(boolean supportView) {
		isSupportView = supportView;
		return this;
	}

	public Date getTimestamp() {
		return new Date(timestamp.getTime());
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			// Entries differing only in deviceName or flags still count as equal when id and
			// sourceType match.
			if ((!(obj instanceof SourceInfo)) ||
					id != ((SourceInfo)obj).id ||
					sourceType != ((SourceInfo)obj).sourceType) {

				result = false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// A null type contributes 0, e.g. a null type with id 5 hashes to 5, matching the two
		// fields equals uses.
		return ((sourceType != null) ? sourceType.hashCode() : 0) * 31 + id;
	}

	@Override
	public String toString() {
		return "Source{" +
				"id=" + id +
				", sourceType=" + sourceType +
				", deviceName='" + deviceName + '\'' +
				'}';
	}
}
