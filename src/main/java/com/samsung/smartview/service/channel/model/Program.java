/*
 * Ties an antenna mode and a start time string to a Channel, built through chained setters.
 * Equality and hashing cover those three values and ignore the creation timestamp. The channel
 * part delegates to Channel.equals and Channel.hashCode, so Program comparisons follow whatever
 * those define.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a broadcasting program
 */
public class Program implements Serializable {

    private static final long serialVersionUID = 3477602227686655270L;

	/**
	 * Antenna mode of program/channel<br/>
	 */
	private AntennaMode antennaMode;

	/**
	 * Program start time<br/>
	 */
	private String startTime;

	/**
	 * Channel data associated with program
	 */
	private Channel channel;

	/** Timestamp */
	private final Date timestamp = new Date();

	public AntennaMode getAntennaMode() {
		return antennaMode;
	}

	public Program setAntennaMode(final AntennaMode antennaMode) {
		this.antennaMode = antennaMode;
		return this;
	}

	public String getStartTime() {
		return startTime;
	}

	/**
	 * Stored as given, with no parsing or format check, so equals compares start times as exact
	 * strings.
	 */
	public Program setStartTime(final String startTime) {
		this.startTime = startTime;
		return this;
	}

	public Channel getChannel() {
		return channel;
	}

	public Program setChannel(final Channel channel) {
		this.channel = channel;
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

		if (!(o instanceof Program)) {
			return false;
		}

		Program program = (Program) o;

		boolean equal = true;
		equal = equal && (antennaMode == program.antennaMode);
		equal = equal && (startTime != null ? startTime.equals(program.startTime) : program.startTime == null);
		equal = equal && (channel != null ? channel.equals(program.channel) : program.channel == null);
		return equal;
	}

	@Override
	public int hashCode() {
		// Antenna mode, start time and channel are folded in that order with multiplier 31, each
		// null adding 0; if all three are null, the result is 0.
		int result = (antennaMode != null ? antennaMode.hashCode() : 0);
		result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
		result = 31 * result + (channel != null ? channel.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "Program{" + "antennaMode=" + antennaMode + ", startTime='" + startTime + '\'' + ", channel=" + channel
				+ '}';
	}
}
