/*
 * Describes one broadcast channel: identifying numbers, display strings, favourite orderings, a
 * set of ChannelInfo flags and a creation timestamp. Instances are filled through setters that
 * return this for chaining. Only type, majorChannel, minorChannel, ptc and programNumber take part
 * in equals and hashCode, so two channels that differ only in name, favourites or flags are equal.
 * Fields marked with Gson's @Expose are the ones written and read when Gson is configured to
 * require that annotation.
 */
package com.samsung.smartview.service.channel.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;
import java.util.EnumSet;

public class Channel implements Serializable {

    private static final long serialVersionUID = -2579110987234381567L;

    /**
     * Creation time of this instance; it is final, excluded from equality, and handed out only as
     * a copy.
     */
    @Expose private final Date timestamp;
    @Expose private ChannelType type;
    @Expose private String displayChannelNumber;
    @Expose private String displayChannelName;
    @Expose private String astraHdPlusBouquetInfo;
    /**
     * Boxed Integers let an unset value stay null rather than 0, and equality tells null and 0
     * apart.
     */
    @Expose private Integer majorChannel;
    @Expose private Integer minorChannel;
    @Expose private Integer channelNameLength;
    @Expose private Integer programNumber;
    @Expose private Integer ptc;
    @Expose private Integer tsId;
    @Expose private Integer satelliteId;
    @Expose private Integer predefinedChannelNumber;
    /**
     * One ordering slot per favourite list, numbered 1 to 5, each null until set.
     */
    @Expose private Integer favorite1order;
    @Expose private Integer favorite2order;
    @Expose private Integer favorite3order;
    @Expose private Integer favorite4order;
    @Expose private Integer favorite5order;
    /**
     * Never null after construction, since the constructor starts it empty and setChannelInfo
     * stores a copy.
     */
    @Expose private EnumSet<ChannelInfo> channelInformation;

    /**
     * Starts with no ChannelInfo flags, so a new instance returns an empty set rather than null.
     */
    public Channel() {
        this.timestamp = new Date();
        this.channelInformation = EnumSet.noneOf(ChannelInfo.class);
    }

    public ChannelType getType() {
        return type;
    }

    public Channel setType(ChannelType type) {
        this.type = type;
        return this;
    }

    public Integer getMajorChannel() {
        return majorChannel;
    }

    public Channel setMajorChannel(Integer majorChannel) {
        this.majorChannel = majorChannel;
        return this;
    }

    public Integer getMinorChannel() {
        return minorChannel;
    }

    public Channel setMinorChannel(Integer minorChannel) {
        this.minorChannel = minorChannel;
        return this;
    }

    public Integer getPtc() {
        return ptc;
    }

    public Channel setPtc(Integer ptc) {
        this.ptc = ptc;
        return this;
    }

    public Integer getProgramNumber() {
        return programNumber;
    }

    public Channel setProgramNumber(Integer programNumber) {
        this.programNumber = programNumber;
        return this;
    }

    public Integer getSatelliteId() {
        return satelliteId;
    }

    public Channel setSatelliteId(Integer satelliteId) {
        this.satelliteId = satelliteId;
        return this;
    }

    /**
     * Returns the stored set itself, so changes made by the caller alter this channel's flags.
     */
    public EnumSet<ChannelInfo> getChannelInformation() {
        return channelInformation;
    }

    /**
     * Stores a copy; EnumSet.copyOf accepts an empty EnumSet but throws on null, which leaves the
     * previous flags in place.
     */
    public Channel setChannelInfo(EnumSet<ChannelInfo> channelInformation) {
        this.channelInformation = EnumSet.copyOf(channelInformation);
        return this;
    }

    public String getDisplayChannelName() {
        return displayChannelName;
    }

    public Channel setDisplayChannelName(String displayChannelName) {
        this.displayChannelName = displayChannelName;
        return this;
    }

    public String getDisplayChannelNumber() {
        return displayChannelNumber;
    }

    public Channel setDisplayChannelNumber(String displayChannelNumber) {
        this.displayChannelNumber = displayChannelNumber;
        return this;
    }

    public Integer getPredefinedChannelNumber() {
        return predefinedChannelNumber;
    }

    public Channel setPredefinedChannelNumber(Integer predefinedChannelNumber) {
        this.predefinedChannelNumber = predefinedChannelNumber;
        return this;
    }

    public Integer getChannelNameLength() {
        return channelNameLength;
    }

    public Channel setChannelNameLength(Integer channelNameLength) {
        this.channelNameLength = channelNameLength;
        return this;
    }

    public Integer getTsId() {
        return tsId;
    }

    public Channel setTsId(Integer tsId) {
        this.tsId = tsId;
        return this;
    }

    public String getAstraHdPlusBouquetInfo() {
        return astraHdPlusBouquetInfo;
    }

    public Channel setAstraHdPlusBouquetInfo(String astraHdPlusBouquetInfo) {
        this.astraHdPlusBouquetInfo = astraHdPlusBouquetInfo;
        return this;
    }

    public Integer getFavorite1order() {
        return favorite1order;
    }

    public Channel setFavorite1order(Integer favorite1order) {
        this.favorite1order = favorite1order;
        return this;
    }

    public Integer getFavorite2order() {
        return favorite2order;
    }

    public Channel setFavorite2order(Integer favorite2order) {
        this.favorite2order = favorite2order;
        return this;
    }

    public Integer getFavorite3order() {
        return favorite3order;
    }

    public Channel setFavorite3order(Integer favorite3order) {
        this.favorite3order = favorite3order;
        return this;
    }

    public Integer getFavorite4order() {
        return favorite4order;
    }

    public Channel setFavorite4order(Integer favorite4order) {
        this.favorite4order = favorite4order;
        return this;
    }

    public Integer getFavorite5order() {
        return favorite5order;
    }

    public Channel setFavorite5order(Integer favorite5order) {
        this.favorite5order = favorite5order;
        return this;
    }

    /**
     * A copy is returned so the stored time cannot be changed through it.
     */
    public Date getTimestamp() {
        return new Date(timestamp.getTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }

        Channel channel = (Channel) o;

        // Each of the four Integer fields counts as matching when both are null or both are equal;
        // type is compared by reference.
        if (majorChannel != null ? !majorChannel.equals(channel.majorChannel) : channel.majorChannel != null) {
            return false;
        }
        if (minorChannel != null ? !minorChannel.equals(channel.minorChannel) : channel.minorChannel != null) {
            return false;
        }
        if (ptc != null ? !ptc.equals(channel.ptc) : channel.ptc != null) {
            return false;
        }
        if (programNumber != null ? !programNumber.equals(channel.programNumber) : channel.programNumber != null) {
            return false;
        }
        if (type != channel.type) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same five fields as equals in a fixed order as 31 * result + hash, with null
        // counting as 0. Example: programNumber 5 and everything else null gives 5, then 155, 4805
        // and finally 148955.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (programNumber != null ? programNumber.hashCode() : 0);
        result = 31 * result + (majorChannel != null ? majorChannel.hashCode() : 0);
        result = 31 * result + (minorChannel != null ? minorChannel.hashCode() : 0);
        result = 31 * result + (ptc != null ? ptc.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the equality fields plus the two display strings, split over three lines by
        // the embedded line breaks.
        return "Channel{" +
                "majorChannel=" + majorChannel +
                ", minorChannel=" + minorChannel +",\n" +
                " programNumber=" + programNumber+
                ", ptc=" + ptc +",\n" +
                " type=" + type +
                ", displayChannelNumber='" + displayChannelNumber + '\'' +
                ", displayChannelName='" + displayChannelName + '\'' +
                '}';
    }
}
