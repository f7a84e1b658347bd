/*
 * Describes how to view an external input source: an id, a forced flag, a view URL, the source
 * type and a DRM type that starts as HDCP. Setters return this so calls can be chained. equals and
 * hashCode cover all five of those values but not the creation timestamp, and the timestamp getter
 * returns a copy.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

/** Entity describing external source - view info */
public class ExtSourceViewInfo implements Serializable {

	private static final long serialVersionUID = 3996425490639716283L;

	/** Identifier */
	private int id;

	/** Force flag(normal, forced, AD off) */
	private ForcedFlag forcedFlag;

	/** URL of the external source view */
	private String extSourceViewUrl;

	/** Source type */
	private SourceType sourceType;

	/** DRM Type */
	private DrmType drmType = DrmType.HDCP;

	/** Creation timestamp */
	private final Date timestamp = new Date();

	public ForcedFlag getForcedFlag() {
		return forcedFlag;
	}

	public ExtSourceViewInfo setForcedFlag(final ForcedFlag forcedFlag) {
		this.forcedFlag = forcedFlag;
		return this;
	}

	public DrmType getDrmType() {
		return drmType;
	}

	/**
	 * Accepts null, which replaces the HDCP default; equals and hashCode both handle a null DRM
	 * type.
	 */
	public ExtSourceViewInfo setDrmType(final DrmType drmType) {
		this.drmType = drmType;
		return this;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public ExtSourceViewInfo setSourceType(final SourceType sourceType) {
		this.sourceType = sourceType;
		return this;
	}

	public int getId() {
		return id;
	}

	public ExtSourceViewInfo setId(final int id) {
		this.id = id;
		return this;
	}

	public String getExtSourceViewUrl() {
		return extSourceViewUrl;
	}

	public ExtSourceViewInfo setExtSourceViewUrl(final String extSourceViewUrl) {
		this.extSourceViewUrl = extSourceViewUrl;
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

		if (!(o instanceof ExtSourceViewInfo)) {
			return false;
		}

		ExtSourceViewInfo that = (ExtSourceViewInfo) o;

		boolean equal = true;
		equal = equal && id == that.id;
		// The URL is compared null-safely: two null URLs match, and a null against a non-null
		// never does.
		equal = equal && !(extSourceViewUrl != null ?
				!extSourceViewUrl.equals(that.extSourceViewUrl) :
				that.extSourceViewUrl != null);
		equal = equal && sourceType == that.sourceType;
		equal = equal && forcedFlag == that.forcedFlag;
		equal = equal && drmType == that.drmType;
		return equal;
	}

	@Override
	public int hashCode() {
		// Starts from the URL and folds in source type, forced flag, DRM type and id with
		// multiplier 31, counting null fields as 0. The order differs from equals, but both use
		// the same five fields, so equal objects hash alike.
		int result = extSourceViewUrl != null ? extSourceViewUrl.hashCode() : 0;
		result = 31 * result + (sourceType != null ? sourceType.hashCode() : 0);
		result = 31 * result + (forcedFlag != null ? forcedFlag.hashCode() : 0);
		result = 31 * result + (drmType != null ? drmType.hashCode() : 0);
		result = 31 * result + id;
		return result;
	}

	@Override
	public String toString() {
		return "ExtSourceViewInfo{" + "id=" + id + ", forcedFlag=" + forcedFlag + ",\n extSourceViewUrl='"
				+ extSourceViewUrl + '\'' + ",\n sourceType=" + sourceType + ", drmType=" + drmType + '}';
	}
}
