/*
 * Serializable description of a media stream's audio and video properties, set through chained
 * setters that return this. equals and hashCode cover every property except the creation timestamp
 * and handle null strings, so two instances built with the same values compare equal whenever they
 * were made. toString reports only a subset and labels itself SupportStream.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

public class StreamInfo implements Serializable {

	private static final long serialVersionUID = 3564440644750273229L;

	private String audioFormat;
	private int audioChannel;
	private int audioSamplingRate;
	private String container;
	private String videoFormat;
	private int xResolution;
	private int yResolution;

	/**
	 * Set at construction and not part of equality; getTimestamp returns a copy so the stored Date
	 * can't be changed.
	 */
	private final Date timestamp = new Date();

	public String getAudioFormat() {
		return audioFormat;
	}

	public StreamInfo setAudioFormat(String audioFormat) {
		this.audioFormat = audioFormat;
		return this;
	}

	public int getAudioChannel() {
		return audioChannel;
	}

	public StreamInfo setAudioChannel(int audioChannel) {
		this.audioChannel = audioChannel;
		return this;
	}

	public int getAudioSamplingRate() {
		return audioSamplingRate;
	}

	public StreamInfo setAudioSamplingRate(int audioSamplingRate) {
		this.audioSamplingRate = audioSamplingRate;
		return this;
	}

	public String getContainer() {
		return container;
	}

	public StreamInfo setContainer(String container) {
		this.container = container;
		return this;
	}

	public String getVideoFormat() {
		return videoFormat;
	}

	public StreamInfo setVideoFormat(String videoFormat) {
		this.videoFormat = videoFormat;
		return this;
	}

	public int getXResolution() {
		return xResolution;
	}

	public StreamInfo setXResolution(int xResolution) {
		this.xResolution = xResolution;
		return this;
	}

	public int getYResolution() {
		return yResolution;
	}

	public StreamInfo setYResolution(int yResolution) {
		this.yResolution = yResolution;
		return this;
	}

	public Date getTimestamp() {
		return new Date(timestamp.getTime());
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this != obj) {
			if (!(obj instanceof StreamInfo)) {
				result = false;
			} else {
				StreamInfo other = (StreamInfo) obj;
				// The int fields are checked first; each string test treats two nulls as equal and
				// a null against a non-null as different.
				if (audioChannel != other.audioChannel ||
						audioSamplingRate != other.audioSamplingRate ||
						xResolution != other.xResolution ||
						yResolution != other.yResolution ||
						((audioFormat != null) ? !audioFormat.equals(other.audioFormat) : other.audioFormat != null) ||
						((videoFormat != null) ? !videoFormat.equals(other.videoFormat) : other.videoFormat != null) ||
						((container != null) ? !container.equals(other.container) : other.container != null)) {

					result = false;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Folds the same seven fields equals uses with a multiplier of 31, counting null strings
		// as 0; e.g. all nulls and zeros give 0.
		return ((((((((audioFormat != null) ? audioFormat.hashCode() : 0) * 31 +
				((videoFormat != null) ? videoFormat.hashCode() : 0)) * 31 +
				((container != null) ? container.hashCode() : 0)) * 31 +
				audioSamplingRate) * 31 +
				audioChannel) * 31 +
				xResolution) * 31 +
				yResolution);
	}

	@Override
	public String toString() {
		// Channel count, sampling rate and container are left out of the text, so two unequal
		// objects can print the same.
		return "SupportStream{" +
				"audioFormat='" + audioFormat + '\'' +
				", videoFormat='" + videoFormat + '\'' +
				", xResolution=" + xResolution +
				", yResolution=" + yResolution +
				'}';
	}
}
