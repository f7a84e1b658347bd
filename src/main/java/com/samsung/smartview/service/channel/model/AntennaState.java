/*
 * Serializable value holding an antenna mode plus the moment the object was created; equality and
 * hash depend only on the mode, so two states taken at different times compare equal when their
 * modes match.
 */
package com.samsung.smartview.service.channel.model;

import java.io.Serializable;
import java.util.Date;

public class AntennaState implements Serializable {

    private static final long serialVersionUID = 8201204216412630558L;

    private AntennaMode mode;

    private final Date timestamp = new Date();

    public AntennaState() {
    	super();
    }

    public AntennaState(AntennaMode mode) {
        this.mode = mode;
    }

    public AntennaState(int mode) {
        this.mode = AntennaMode.valueOf(mode);
    }

    public AntennaState(String mode) {
        this.mode = AntennaMode.valueOf(mode);
    }

    public AntennaMode getMode() {
        return mode;
    }

    public void setMode(AntennaMode mode) {
        this.mode = mode;
    }

    public Date getTimestamp() {
        // Returns a copy so callers cannot change the stored creation time through the returned
        // Date.
        return new Date(this.timestamp.getTime());
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this != obj) {
            if (!(obj instanceof AntennaState)) {
                result = false;
            } else if (this.mode != ((AntennaState) obj).mode) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return (this.mode != null) ? this.mode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Antenna{" +
                "mode=" + this.mode +
                '}';
    }
}
