/*
 * Describes how to view a second TV stream: a URL, a channel list type, a forced flag, a DRM type
 * starting as HDCP, a channel and an optional satellite id, all set through chained setters.
 * equals and hashCode use these six values and leave out the creation timestamp. toString omits
 * the satellite id, so unequal objects can print alike.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

/** Entity describing 2nd TV - view info */
public class SecondTvViewInfo implements Serializable {

	private static final long serialVersionUID = -154523986578239400L;

	/** URL for 2nd TV */
	private String secondTvUrl;

	/** Channel list type <pre>{@link ChannelListType}</pre> */
	private ChannelListType channelListType;

	/** Force flag(normal, forced, AD off) <pre>{@link ForcedFlag}</pre> */
	private ForcedFlag forcedFlag;

	/** DRM Type {@link DrmType} */
	private DrmType drmType = DrmType.HDCP;

	/**
	 * Channel
	 */
	private Channel channel;

	/** Satellite ID */
	private Integer satelliteId;

	/** Creation timestamp */
	private final Date timestamp = new Date();

	public String getSecondTvUrl() {
		return secondTvUrl;
	}

	public SecondTvViewInfo setSecondTvUrl(final String secondTvUrl) {
		this.secondTvUrl = secondTvUrl;
		return this;
	}

	public ForcedFlag getForcedFlag() {
		return forcedFlag;
	}

	public SecondTvViewInfo setForcedFlag(final ForcedFlag forcedFlag) {
		this.forcedFlag = forcedFlag;
		return this;
	}

	public DrmType getDrmType() {
		return drmType;
	}

	public SecondTvViewInfo setDrmType(final DrmType drmType) {
		this.drmType = drmType;
		return this;
	}

	public ChannelListType getChannelListType() {
		return channelListType;
	}

	public SecondTvViewInfo setChannelListType(final ChannelListType channelListType) {
		this.channelListType = channelListType;
		return this;
	}

	public Channel getChannel() {
		return channel;
	}

	public SecondTvViewInfo setChannel(final Channel channel) {
		this.channel = channel;
		return this;
	}

	/**
	 * A boxed Integer, so null stands for no satellite id; callers unboxing it to int must check
	 * for null first.
	 */
	public Integer getSatelliteId() {
		return satelliteId;
	}

	/**
	 * Accepts null to clear the id.
	 */
	public SecondTvViewInfo setSatelliteId(Integer satelliteId) {
		this.satelliteId = satelliteId;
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

		if (!(o instanceof SecondTvViewInfo)) {
			return false;
		}

		SecondTvViewInfo that = (SecondTvViewInfo) o;

		boolean equal = true;
		equal = equal && channelListType == that.channelListType;
		equal = equal && forcedFlag == that.forcedFlag;
		// Uses Integer.equals, so ids compare by value, not by reference, and two nulls match.
		equal = equal && (satelliteId != null ? satelliteId.equals(that.satelliteId) : that.satelliteId == null);
		equal = equal && (secondTvUrl != null ? secondTvUrl.equals(that.secondTvUrl) : that.secondTvUrl == null);
		equal = equal && drmType == that.drmType;
		// Channel equality is delegated to Channel.equals; the && chain skips this once any
		// earlier field differs.
		equal = equal && (channel != null ? channel.equals(that.channel) : that.channel == null);
		return equal;
	}

	@Override
	public int hashCode() {
		// Uses the same six fields as equals, with multiplier 31 and 0 for null, so equal objects
		// hash alike. For example, with only satellite id 5 set and DRM type set to null, the
		// result is 5*31^3 = 148955.
		int result = (channelListType != null ? channelListType.hashCode() : 0);
		result = 31 * result + (forcedFlag != null ? forcedFlag.hashCode() : 0);
		result = 31 * result + (satelliteId != null ? satelliteId.hashCode() : 0);
		result = 31 * result + (secondTvUrl != null ? secondTvUrl.hashCode() : 0);
		result = 31 * result + (drmType != null ? drmType.hashCode() : 0);
		result = 31 * result + (channel != null ? channel.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "SecondTvViewInfo{" + "channelListType=" + channelListType + ", forcedFlag=" + forcedFlag
				+ ",\n secondTvUrl='" + secondTvUrl + '\'' + ",\n drmType=" + drmType + ", channel=" + channel + '}';
	}
}
