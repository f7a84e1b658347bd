/*
 * Describes an input source either as a plain source type and id or, when a device type is set, as
 * an MBR device with a brand name and activity index. isMbr decides which form applies, and
 * toUserString builds its label from that choice; toString delegates to it. Equality and hashing
 * cover the five descriptive fields and leave out the creation timestamp.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

public class CompoundSource implements Serializable {

    private static final long serialVersionUID = 6880765285625457026L;

    // Standard source attributes
    private SourceType sourceType;
    private int id;

    // MBR Specific attributes
    private MbrDevice.MbrDeviceType deviceType;
    private String brandName;
    private int activityIndex;
    /**
     * Stamped when the object is built. The copy constructor does not carry it over, so a copy
     * gets its own, later time.
     */
    private final Date timestamp = new Date();

    /**
     * Starts as source TV with id 0 and no device type, so a new instance is not MBR.
     */
    public CompoundSource() {
        this.sourceType = SourceType.TV;
        this.id = 0;
    }

    /**
     * Copies the five descriptive fields from a non-null source, so the copy is equal to it under
     * equals.
     */
    public CompoundSource(CompoundSource srcCompSrc) {
        this.sourceType = srcCompSrc.getSourceType();
        this.id = srcCompSrc.getId();
        this.deviceType = srcCompSrc.getDeviceType();
        this.brandName = srcCompSrc.getBrandName();
        this.activityIndex = srcCompSrc.getActivityIndex();
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MbrDevice.MbrDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(MbrDevice.MbrDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getActivityIndex() {
        return activityIndex;
    }

    public void setActivityIndex(int activityIndex) {
        this.activityIndex = activityIndex;
    }

    public Date getTimestamp() {
        return new Date(timestamp.getTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompoundSource))
            return false;

        CompoundSource that = (CompoundSource) o;

        if (activityIndex != that.activityIndex) return false;
        if (id != that.id) return false;
        if (sourceType != that.sourceType) return false;
        if (deviceType != that.deviceType) return false;
        if((brandName != null && !brandName.equals(that.brandName))
                || (that.brandName != null && !that.brandName.equals(brandName)))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = sourceType != null ? sourceType.hashCode() : 0;
        result = 31 * result + id;
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (brandName != null ? brandName.hashCode() : 0);
        result = 31 * result + activityIndex;
        return result;
    }

    @Override
    public String toString() {
        return toUserString();
    }

    /**
     * An MBR source reads as the device type and brand joined by a slash, with a missing brand
     * printed as null. Any other source reads as the source type text, which throws if sourceType
     * was set to null.
     */
    public String toUserString() {
        String brief;
        if (isMbr()) {
            brief = deviceType + "/" + brandName;
        } else {
            brief = sourceType.toString();
        }

        return brief;
    }

    /**
     * Only a non-null device type marks the source as MBR; brandName and activityIndex play no
     * part.
     */
    public boolean isMbr() {
        //Check for MBR
        if (deviceType != null) {
            return true;
        }
        return false;
    }
}
