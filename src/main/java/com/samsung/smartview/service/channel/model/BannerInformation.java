/*
 * Groups what is known for the current banner: program details, channel, source, list type, two
 * modes and an aux status, with a creation timestamp. Fields are filled through chained setters
 * that return this, and any of them may stay null. Equality covers the seven content fields but
 * not the timestamp, and hashCode combines the same seven so that equal objects hash alike.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

public class BannerInformation implements Serializable {

    private static final long serialVersionUID = 1600733923404005903L;

    private DetailProgramInformation programInformation;
    private ChannelListType channelListType;
    private CurrentMode currentMode;
    private OtherMode otherMode;
    private AuxInfo auxInfo;
    private Channel channel;
    private SourceInfo source;
    /**
     * Set once when the object is built; it is left out of equals and hashCode.
     */
    private final Date timestamp = new Date();

    public ChannelListType getChannelListType() {
        return channelListType;
    }

    /**
     * Setters return this so calls can be chained, for example new
     * BannerInformation().setChannel(c).setAuxInfo(AuxInfo.AUX_INFO_OK).
     */
    public BannerInformation setChannelListType(ChannelListType channelListType) {
        this.channelListType = channelListType;
        return this;
    }

    public CurrentMode getCurrentMode() {
        return currentMode;
    }

    public BannerInformation setCurrentMode(CurrentMode currentMode) {
        this.currentMode = currentMode;
        return this;
    }

    public OtherMode getOtherMode() {
        return otherMode;
    }

    public BannerInformation setOtherMode(OtherMode otherMode) {
        this.otherMode = otherMode;
        return this;
    }

    public AuxInfo getAuxInfo() {
        return auxInfo;
    }

    public BannerInformation setAuxInfo(AuxInfo auxInfo) {
        this.auxInfo = auxInfo;
        return this;
    }

    public Channel getChannel() {
        return channel;
    }

    public BannerInformation setChannel(Channel channel) {
        this.channel = channel;
        return this;
    }

    public DetailProgramInformation getProgramInformation() {
        return programInformation;
    }

    public BannerInformation setProgramInformation(DetailProgramInformation programInformation) {
        this.programInformation = programInformation;
        return this;
    }

    public SourceInfo getSource() {
        return source;
    }

    public BannerInformation setSource(SourceInfo source) {
        this.source = source;
        return this;
    }

    /**
     * Returns a copy so the stored time cannot be changed through the result.
     */
    public Date getTimestamp() {
        return new Date(timestamp.getTime());
    }

    @Override
    public boolean equals(Object  o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof  BannerInformation)) {

            return false;
        }

        BannerInformation that = ( BannerInformation) o;

        // Object fields count as matching when both are null or both are equal; auxInfo,
        // currentMode and otherMode below are compared by reference, which also matches two nulls.
        if (channel != null ? !channel.equals(that.channel) : that.channel != null) {
            return false;
        }
        if (channelListType != null ? !channelListType.equals(that.channelListType) : that.channelListType != null) {
            return false;
        }
        if (auxInfo != that.auxInfo) {
            return false;
        }
        if (currentMode != that.currentMode) {
            return false;
        }
        if (otherMode != that.otherMode) {
            return false;
        }
        if (programInformation != null ? !programInformation.equals(that.programInformation) : that.programInformation != null) {
            return false;
        }
        if (source != null ? !source.equals(that.source) : that.source != null) {

            return false;
        }

        return true;
    }

    @Override
    public int hashCode(){
        int resualt;
        // programInformation is multiplied by 31 first and channelListType is added without a
        // multiplier, then each later field folds in as result * 31 + hash, with null giving 0.
        // Example: with only channelListType set, the result is its hash times 31 to the fifth
        // power.
        resualt = (programInformation != null ? programInformation.hashCode() : 0) * 31;
        resualt = (channelListType != null ? channelListType.hashCode() : 0) + resualt;
        resualt = resualt * 31 + (currentMode != null ? currentMode.hashCode() : 0);
        resualt = resualt * 31 + (otherMode != null ? otherMode.hashCode() : 0);
        resualt = resualt * 31 + (auxInfo != null ? auxInfo.hashCode() : 0);
        resualt = resualt * 31 + (channel != null ? channel.hashCode() : 0);
        resualt = resualt * 31 + (source != null ? source.hashCode() : 0);

        return resualt;
    }

    @Override
    public String toString(){
        // The embedded line break before source splits the printed form over two lines.
        return "BannerInformation{" +
                "programInformation=" + programInformation +
                ", channelListType=" + channelListType +
                ", currentMode=" + currentMode +
                ", otherMode=" + otherMode +
                ", auxInfo=" + auxInfo +
                ", channel=" + channel + ",\n"+
                " source=" + source +
                '}';
    }
}
