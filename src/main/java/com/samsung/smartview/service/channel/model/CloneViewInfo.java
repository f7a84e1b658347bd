/*
 * Holds the settings for a clone view session (forced flag, URL and DRM type), with chainable
 * setters that return this. The creation time is stamped once and kept out of equals and hashCode,
 * so two instances built with the same settings compare equal.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

public class CloneViewInfo implements Serializable {

    private static final long serialVersionUID = -154523986578239400L;

    private ForcedFlag forcedFlag;
    private String cloneVewUrl;
    private final Date timestamp = new Date();
    /**
     * Defaults to HDCP until setDrmType is called; a null set later is tolerated by hashCode.
     */
    private DrmType drmType = DrmType.HDCP;

    public String getCloneVewUrl() {
        return cloneVewUrl;
    }

    public CloneViewInfo setCloneVewUrl(String cloneVewUrl) {
        this.cloneVewUrl = cloneVewUrl;
        return this;
    }

    public ForcedFlag getForcedFlag() {
        return forcedFlag;
    }

    public CloneViewInfo setForcedFlag(ForcedFlag forcedFlag) {
        this.forcedFlag = forcedFlag;
        return this;
    }

    public DrmType getDrmType() {
        return drmType;
    }

    public CloneViewInfo setDrmType(DrmType drmType) {
        this.drmType = drmType;
        return this;
    }

    /**
     * Returns a copy, so callers cannot shift the stored creation time.
     */
    public Date getTimestamp() {
        return new Date(timestamp.getTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CloneViewInfo)) return false;

        CloneViewInfo that = (CloneViewInfo) o;

        if (drmType != that.drmType) return false;
        if (forcedFlag != that.forcedFlag) return false;
        // Treats two null URLs as equal and a null against a non-null URL as unequal, without
        // throwing.
        if((cloneVewUrl != null && !cloneVewUrl.equals(that.cloneVewUrl))
                || (that.cloneVewUrl != null && !that.cloneVewUrl.equals(cloneVewUrl)))
            return false;

        return true;
    }

    /**
     * Mixes the same three fields as equals with a multiplier of 31; a null field adds 0.
     */
    @Override
    public int hashCode() {
        int result = forcedFlag != null ? forcedFlag.hashCode() : 0;
        result = 31 * result + (cloneVewUrl != null ? cloneVewUrl.hashCode() : 0);
        result = 31 * result + (drmType != null ? drmType.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        return "CloneViewInfo{" +
                "forcedFlag=" + forcedFlag +
                ", cloneVewUrl='" + cloneVewUrl + '\'' +
                ", drmType=" + drmType +
                '}';
    }
}
