/*
 * Holds a channel numbering edit mode with the min and max bounds of its number range, built
 * through chained setters that return this. Equality and hashing use the mode and the two bounds
 * only, so instances made at different times compare equal; the creation timestamp is left out.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

/** Represents numeric mode for channel in a channel list */
public class EditNumMode implements Serializable {

    private static final long serialVersionUID = -8387318286842498600L;

    /**
     * Current edit number mode<br/>
     */
    private NumMode numMode;

    /**
     * Minimum value of current range of edit number
     */
    private int minValue;
    /**
     * Maximum value of current range of edit number
     */
    private int maxValue;

    /**
     * Set at construction and never changed; getTimestamp hands out a copy, so changing the
     * returned Date leaves this field as it was.
     */
    private final Date timestamp = new Date();

    public NumMode getNumMode() {
        return this.numMode;
    }

    public EditNumMode setNumMode(final NumMode numMode) {
        this.numMode = numMode;
        return this;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public EditNumMode setMinValue(final int minValue) {
        this.minValue = minValue;
        return this;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public EditNumMode setMaxValue(final int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

	public Date getTimestamp() {
		return new Date(this.timestamp.getTime());
	}

    @Override
    public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

        if (!(obj instanceof EditNumMode)) {
            return false;
        }

        final EditNumMode entity = (EditNumMode) obj;

		boolean equal = true;
		equal = equal && this.numMode == entity.numMode;
		equal = equal && this.minValue == entity.minValue;
		equal = equal && this.maxValue == entity.maxValue;
		return equal;
    }

    @Override
    public int hashCode() {
		// A null mode seeds 17; otherwise the mode hash plus 629 (37 times 17) seeds it, then each
		// bound is folded in with multiplier 37. Example: null mode, min 1, max 5 gives
		// (17*37+1)*37+5 = 23315.
		int result = this.numMode != null ? this.numMode.hashCode() + 629 : 17;
		result = 37 * result + this.minValue;
		result = 37 * result + this.maxValue;
		return result;
    }

    @Override
    public String toString() {

		return "EditNumMode{" + "numMode=" + this.numMode + ", minValue=" + this.minValue + ", maxValue=" + this.maxValue
				+ "}";
    }

	public enum NumMode {
		DIGITAL_SWAP,
		DIGITAL_INSERT,
		ANALOG_INSERT,
		COPY_CHANNEL
	}
}
