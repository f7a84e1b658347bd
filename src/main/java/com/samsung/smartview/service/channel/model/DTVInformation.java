/*
 * Collects the capabilities a TV reports: on/off feature flags, a target location, a supported
 * version, stream info, channel info and lock support levels, and sets of DRM types, antenna modes
 * and edit-number modes. Each setter returns this, so a caller can fill an instance in one chain.
 * Each getter hands back the stored value, which is null for any object field never set. The two
 * nested enums turn strings such as "Yes" or "DTV_ONLY" into constants through their own lookup
 * maps. equals and hashCode cover every field except the creation timestamp.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DTVInformation implements Serializable {

    private static final long serialVersionUID = -8819509599017368070L;

    /**
     * Every flag stays false until its setter is called, so an unset capability reads as
     * unsupported.
     */
    private boolean isSupportGetAvailableActions;
    private boolean isSupportPredefinedChannel;
    private boolean isSupportRegionalVariant;
    private boolean isSupportChannelDelete;    
    private boolean isSupportGUICloneView;
    private boolean isSupportBluetooth;
    private boolean isSupportChSort;
    private boolean isSupportPVR;
    private boolean isSupportDTV;    
    private String targetLocation;
    /**
     * Zero until set, as is numberOfRecord.
     */
    private int supportTVVersion;
    private StreamInfo supportStream;
    /**
     * Null until setSupportChannelInfo runs; equals treats two nulls as equal.
     */
    private SupportChannelInfo supportChannelInfo;
    private SupportChannelLock supportChannelLock;
    /**
     * The set passed to setSupportDRMType is stored as is, not copied, so later changes the caller
     * makes to it show through this object.
     */
    private EnumSet<DrmType> supportedDRMTypes;
    private EnumSet<AntennaMode> supportedAntModes;
    /**
     * Unlike the two EnumSet fields, this set is copied into a new HashSet on assignment.
     */
    private Set<EditNumMode> supportedEditNumModes;
    private int numberOfRecord;

    private final Date timestamp = new Date();

    /**
     * Returns the internal set itself, so changes made through the result alter this object and
     * its hash code.
     */
    public Set<EditNumMode> getSupportedEditNumModes() {
        return supportedEditNumModes;
    }

    /**
     * A null argument makes the HashSet constructor throw NullPointerException. An empty set is
     * stored as an empty set, not null.
     */
    public DTVInformation setSupportEditNumMode(Set<EditNumMode> supportedEditNumModes) {
        this.supportedEditNumModes = new HashSet<EditNumMode>(supportedEditNumModes);
        return this;
    }

    /**
     * Levels of channel lock support, each tied to a fixed string.
     */
    public enum SupportChannelLock {
        YES("Yes"),
        NO("No"),
        TIME("Time");

        /**
         * Filled by the static block below once the constants exist. Keys are case-sensitive, so
         * "Yes" maps to YES but "yes" finds nothing.
         */
        public static final Map<String, SupportChannelLock> MAP_BY_VALUE = new HashMap<String, SupportChannelLock>();

        private final String value;

        static {
            // The map is filled here rather than in the constructor, since an enum constructor
            // cannot reach the enum's non-constant static fields.
            for (SupportChannelLock type : values()) {
                MAP_BY_VALUE.put(type.value, type);
            }
        }

        SupportChannelLock(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        /**
         * Returns null for any string that is not one of the three values, including null.
         */
        public static SupportChannelLock fromValue(String value) {
            return MAP_BY_VALUE.get(value);
        }

        @Override
        public String toString() {
            return "SupportChannelLock{" + value + "}";
        }
    }
    
    /**
     * Levels of channel info support; DTV_ONLY uses its constant name as its string.
     */
    public enum SupportChannelInfo {
        YES("Yes"),
        NO("No"),
        DTV_ONLY("DTV_ONLY");
        
        public static final Map<String, SupportChannelInfo> MAP_BY_VALUE = new HashMap<String, SupportChannelInfo>();

        private final String value;

        static {
            for (SupportChannelInfo type : values()) {
                MAP_BY_VALUE.put(type.value, type);
            }
        }

        SupportChannelInfo(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        /**
         * Uses the same lookup as SupportChannelLock.fromValue: "DTV_ONLY" gives DTV_ONLY, and
         * anything not listed gives null.
         */
        public static SupportChannelInfo fromValue(String value) {
            return MAP_BY_VALUE.get(value);
        }

        @Override
        public String toString() {
            return "SupportChannelInfo{" + value + "}";
        }
    }

    /**
     * Returns the same field as isSupportChannelLock.
     */
    public SupportChannelLock getSupportChannelLock() {
        return supportChannelLock;
    }

    /**
     * Returns the same field as isSupportChannelInfo.
     */
    public SupportChannelInfo getSupportChannelInfo() {
        return supportChannelInfo;
    }

    public boolean isSupportPredefinedChannel() {
        return isSupportPredefinedChannel;
    }

    public DTVInformation setSupportPredefinedChannel(boolean isSupportPredefinedChannel) {
        this.isSupportPredefinedChannel = isSupportPredefinedChannel;
        return this;
    }

    public String getTargetLocation() {
        return targetLocation;
    }

    /**
     * Stored as given, with no check for null or format.
     */
    public DTVInformation setTargetLocation(String targetLocation) {
        this.targetLocation = targetLocation;
        return this;
    }

    public int getSupportTVVersion() {
        return supportTVVersion;
    }

    public DTVInformation setSupportTVVersion(int supportTVVersion) {
        this.supportTVVersion = supportTVVersion;
        return this;
    }

    public StreamInfo getSupportStream() {
        return supportStream;
    }

    /**
     * Kept by reference, and this object's equals and hashCode call StreamInfo's own, so they
     * follow whatever that object holds.
     */
    public DTVInformation setSupportStream(StreamInfo supportStream) {
        this.supportStream = supportStream;
        return this;
    }

    public EnumSet<DrmType> getSupportedDRMTypes() {
        return supportedDRMTypes;
    }

    /**
     * Keeps a reference to the caller's set, so pass a fresh set if the caller will keep changing
     * its own.
     */
    public DTVInformation setSupportDRMType(EnumSet<DrmType> supportDRMTypes) {
        this.supportedDRMTypes = supportDRMTypes;
        return this;
    }

    public EnumSet<AntennaMode> getSupportedAntModes() {
        return this.supportedAntModes;
    }

    /**
     * Stores the caller's set by reference, as setSupportDRMType does.
     */
    public DTVInformation setSupportAntMode(EnumSet<AntennaMode> supportedAntModes) {
        this.supportedAntModes = supportedAntModes;
        return this;
    }

    public int getNumberOfRecord() {
        return numberOfRecord;
    }

    /**
     * Any int is accepted, including negatives. The value takes part in equals and hashCode but
     * not in toString.
     */
    public DTVInformation setNumberOfRecord(int numOfRec) {
        this.numberOfRecord = numOfRec;
        return this;
    }

    public boolean isSupportRegionalVariant() {
        return isSupportRegionalVariant;
    }

    public DTVInformation setSupportRegionalVariant(boolean isSupportRegionalVariant) {
        this.isSupportRegionalVariant = isSupportRegionalVariant;
        return this;
    }

    public boolean isSupportPVR() {
        return isSupportPVR;
    }

    public DTVInformation setSupportPVR(boolean isSupportPVR) {
        this.isSupportPVR = isSupportPVR;
        return this;
    }

    public boolean isSupportGUICloneView() {
        return isSupportGUICloneView;
    }

    public DTVInformation setSupportGUICloneView(boolean isSupportGUICloneView) {
        this.isSupportGUICloneView = isSupportGUICloneView;
        return this;
    }

    public boolean isSupportGetAvailableActions() {
        return isSupportGetAvailableActions;
    }

    public DTVInformation setSupportGetAvailableActions(boolean isSupportGetAvailableActions) {
        this.isSupportGetAvailableActions = isSupportGetAvailableActions;
        return this;
    }

    public boolean isSupportDTV() {
        return isSupportDTV;
    }

    public DTVInformation setSupportDTV(boolean isSupportDTV) {
        this.isSupportDTV = isSupportDTV;
        return this;
    }

    public boolean isSupportChSort() {
        return isSupportChSort;
    }

    public DTVInformation setSupportChSort(boolean isSupportChSort) {
        this.isSupportChSort = isSupportChSort;
        return this;
    }

    /**
     * Despite the "is" prefix, this returns the three-level enum, not a boolean; it reads the same
     * field as getSupportChannelLock.
     */
    public SupportChannelLock isSupportChannelLock() {
        return this.supportChannelLock;
    }

    public DTVInformation setSupportChannelLock(SupportChannelLock supportChannelLock) {
        this.supportChannelLock = supportChannelLock;
        return this;
    }

    /**
     * Returns the enum, not a boolean, from the same field that getSupportChannelInfo reads.
     */
    public SupportChannelInfo isSupportChannelInfo() {
        return this.supportChannelInfo;
    }

    public DTVInformation setSupportChannelInfo(SupportChannelInfo supportChannelInfo) {
        this.supportChannelInfo = supportChannelInfo;
        return this;
    }

    public boolean isSupportChannelDelete() {
        return isSupportChannelDelete;
    }

    public DTVInformation setSupportChannelDelete(boolean isSupportChannelDelete) {
        this.isSupportChannelDelete = isSupportChannelDelete;
        return this;
    }

    public boolean isSupportBluetooth() {
        return isSupportBluetooth;
    }
    /**
     * @param isSupportBluetooth - Indicates whether the device supports Bluetooth connections
     * @return instance of current DTVInformation object
     */
    public DTVInformation setSupportBluetooth(boolean isSupportBluetooth) {
        this.isSupportBluetooth = isSupportBluetooth;
        return this;
    }


    /**
     * Gives a copy of the creation time, so callers cannot change the stored one.
     */
    public Date getTimestamp() {
        return new Date(timestamp.getTime());
    }

    /**
     * The flags, numbers and enum fields are compared directly, with enums compared by identity
     * since each constant is a single instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DTVInformation)) return false;

        DTVInformation that = (DTVInformation) o;

        if (isSupportBluetooth != that.isSupportBluetooth) return false;
        if (isSupportChSort != that.isSupportChSort) return false;
        if (isSupportChannelDelete != that.isSupportChannelDelete) return false;
        if (isSupportDTV != that.isSupportDTV) return false;
        if (isSupportGUICloneView != that.isSupportGUICloneView) return false;
        if (isSupportGetAvailableActions != that.isSupportGetAvailableActions) return false;
        if (isSupportPVR != that.isSupportPVR) return false;
        if (isSupportPredefinedChannel != that.isSupportPredefinedChannel) return false;
        if (isSupportRegionalVariant != that.isSupportRegionalVariant) return false;
        if (numberOfRecord != that.numberOfRecord) return false;

        if (supportChannelInfo != that.supportChannelInfo) return false;
        if (supportChannelLock != that.supportChannelLock) return false;
        if (supportTVVersion != that.supportTVVersion) return false;

        // Each object field goes through the same null-tolerant test: both null counts as equal,
        // one null as unequal, and otherwise equals decides. Sets compare by their elements, so a
        // HashSet and another Set with the same modes are equal.
        if((supportStream != null && !supportStream.equals(that.supportStream))
                || (that.supportStream != null && !that.supportStream.equals(supportStream)))
            return false;

        if((targetLocation != null && !targetLocation.equals(that.targetLocation))
                || (that.targetLocation != null && !that.targetLocation.equals(targetLocation)))
            return false;
        if((supportedDRMTypes != null && !supportedDRMTypes.equals(that.supportedDRMTypes))
                || (that.supportedDRMTypes != null && !that.supportedDRMTypes.equals(supportedDRMTypes)))
            return false;
        if((supportedAntModes != null && !supportedAntModes.equals(that.supportedAntModes))
                || (that.supportedAntModes != null && !that.supportedAntModes.equals(supportedAntModes)))
            return false;
        if((supportedEditNumModes != null && !supportedEditNumModes.equals(that.supportedEditNumModes))
                || (that.supportedEditNumModes != null && !that.supportedEditNumModes.equals(supportedEditNumModes)))
            return false;

        return true;
    }

    /**
     * Combines the same fields as equals with a multiplier of 31, using 0 for null and 1 or 0 for
     * each flag. A fresh instance with only isSupportDTV set hashes to 1, and one with only
     * isSupportPVR set hashes to 31, because PVR is mixed in one step before DTV.
     */
    @Override
    public int hashCode() {
        int result = (supportedEditNumModes != null ? supportedEditNumModes.hashCode() : 0);
        result = 31 * result + (supportedAntModes != null ? supportedAntModes.hashCode() : 0);
        result = 31 * result + (supportedDRMTypes != null ? supportedDRMTypes.hashCode() : 0);
        result = 31 * result + (supportChannelLock != null ? supportChannelLock.hashCode() : 0);
        result = 31 * result + (supportChannelInfo != null ? supportChannelInfo.hashCode() : 0);
        result = 31 * result + (supportStream != null ? supportStream.hashCode() : 0);
        result = 31 * result + (targetLocation != null ? targetLocation.hashCode() : 0);
        result = 31 * result + supportTVVersion;
        result = 31 * result + numberOfRecord;
        result = 31 * result + (isSupportGetAvailableActions ? 1 : 0);
        result = 31 * result + (isSupportPredefinedChannel ? 1 : 0);
        result = 31 * result + (isSupportRegionalVariant ? 1 : 0);
        result = 31 * result + (isSupportChannelDelete ? 1 : 0);
        result = 31 * result + (isSupportGUICloneView ? 1 : 0);
        result = 31 * result + (isSupportBluetooth ? 1 : 0);
        result = 31 * result + (isSupportChSort ? 1 : 0);
        result = 31 * result + (isSupportPVR ? 1 : 0);
        result = 31 * result + (isSupportDTV ? 1 : 0);

        return result;
    }

    /**
     * Breaks the text over four lines with embedded newlines and leaves out numberOfRecord and the
     * timestamp.
     */
    @Override
    public String toString() {
        return "DTVInformation{" +
                "isSupportGetAvailableActions=" + isSupportGetAvailableActions +
                ", isSupportPredefinedChannel=" + isSupportPredefinedChannel +
                ", isSupportRegionalVariant=" + isSupportRegionalVariant +
                ", isSupportChannelDelete=" + isSupportChannelDelete + ",\n" +
                " isSupportGUICloneView=" + isSupportGUICloneView +
                ", isSupportBluetooth=" + isSupportBluetooth +
                ", isSupportChSort=" + isSupportChSort +
                ", isSupportPVR=" + isSupportPVR + ",\n" +
                " isSupportDTV=" + isSupportDTV +
                ", targetLocation='" + targetLocation + '\'' +
                ", supportTVVersion=" + supportTVVersion +
                ", supportStream=" + supportStream + ",\n" +
                " supportChannelInfo=" + supportChannelInfo +
                ", supportChannelLock=" + supportChannelLock +
                ", supportedDRMTypes=" + supportedDRMTypes +
                ", supportedAntModes=" + supportedAntModes +
                ", supportedEditNumModes=" + supportedEditNumModes + '}';
    }
}
