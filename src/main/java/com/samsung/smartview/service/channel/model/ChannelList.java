/*
 * Holds one channel list of a given type and satellite, with a stored channel count and a creation
 * timestamp. The channels live in a CopyOnWriteArrayList that is copied when set or when the whole
 * object is copied, while the getter hands out the stored list itself. Equality and hashing cover
 * type, count, satellite id and channels, but not the timestamp.
 */
package com.samsung.smartview.service.channel.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelList implements Serializable {

    private static final long serialVersionUID = -3255018443804718047L;

    @Expose
    private final Date timestamp = new Date();
    @Expose private ChannelListType chListType;
    @Expose private int channelCount;
    @Expose private int satelliteId;
    /**
     * Null after the no-argument constructor until setChannels is called; the setter and a copy
     * made from a non-null source never leave it null.
     */
    @Expose private CopyOnWriteArrayList<Channel> channels;

    public ChannelList() {
    }

    /**
     * Makes a new list holding the same Channel references, so the Channel objects themselves are
     * shared. A null argument leaves every field at its default, including a null channels list.
     */
    public ChannelList(ChannelList channelList) {
        if (channelList != null) {
            this.chListType = channelList.getChListType();
            // The count is copied as stored, not derived from the list size.
            this.channelCount = channelList.getChannelCount();
            this.satelliteId = channelList.getSatelliteId();

            CopyOnWriteArrayList<Channel> chanellsFromList = channelList.getChannels();
            this.channels = chanellsFromList == null ? new CopyOnWriteArrayList<Channel>() : new CopyOnWriteArrayList<Channel>(chanellsFromList);
        }
    }

    public int getChannelCount() {
        return channelCount;
    }

    public ChannelList setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        return this;
    }

    /**
     * Returns the live list, so additions by the caller change this object; iterating it stays
     * valid while it is being changed.
     */
    public CopyOnWriteArrayList<Channel> getChannels() {
        return channels;
    }

    public ChannelList setChannels(CopyOnWriteArrayList<Channel> channels) {
        this.channels = channels == null ? new CopyOnWriteArrayList<Channel>() : new CopyOnWriteArrayList<Channel>(channels);
        return this;
    }

    public int getSatelliteId() {
        return satelliteId;
    }

    public ChannelList setSatelliteId(int satelliteId) {
        this.satelliteId = satelliteId;
        return this;
    }

    public ChannelListType getChListType() {
        return chListType;
    }

    public ChannelList setChListType(ChannelListType chListType) {
        this.chListType = chListType;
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
        if (!(o instanceof ChannelList)) {
            return false;
        }

        ChannelList that = (ChannelList) o;

        if (channelCount != that.channelCount) {
            return false;
        }
        if (satelliteId != that.satelliteId) {
            return false;
        }
        if (chListType != that.chListType) {
            return false;
        }
        if (channels != null ? !channels.equals(that.channels) : that.channels != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = chListType != null ? chListType.hashCode() : 0;
        result = 31 * result + (channels != null ? channels.hashCode() : 0);
        result = 31 * result + channelCount;
        result = 31 * result + satelliteId;
        return result;
    }

    @Override
    public String toString() {
        return "ChannelList{" +
                "chListType=" + chListType +
                ", satelliteId=" + satelliteId +
                ", channels=" + channels +
                '}';
    }
}
