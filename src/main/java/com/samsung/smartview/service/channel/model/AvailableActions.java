/*
 * Holds the set of remote commands currently allowed, plus the time the holder was created. The
 * set changes in place through add and remove, while equality and hashing look only at the set, so
 * two holders made at different times with the same commands are equal.
 */
package com.samsung.smartview.service.channel.model;

import com.samsung.smartview.service.command.RemoteCommand;

import java.io.Serializable;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public class AvailableActions implements Serializable {

    private static final long serialVersionUID = 8201204216412630558L;

    private final Set<RemoteCommand> availableActionsSet;
    private final Date timestamp;

    public AvailableActions() {
        this.availableActionsSet = EnumSet.noneOf(RemoteCommand.class);
        this.timestamp = new Date();
    }

    /**
     * Copies the argument, so later changes to the caller's set do not reach this one;
     * EnumSet.copyOf accepts an empty EnumSet but throws on null.
     */
    public AvailableActions(EnumSet<RemoteCommand> availableActions) {
        this.availableActionsSet = EnumSet.copyOf(availableActions);
        this.timestamp = new Date();
    }

    /**
     * Returns false if the command was already present; removeOperation likewise returns false if
     * it was absent.
     */
    public boolean addOperation(RemoteCommand remoteCommand) {
        return availableActionsSet.add(remoteCommand);
    }

    public boolean removeOperation(RemoteCommand remoteCommand) {
        return availableActionsSet.remove(remoteCommand);
    }

    public boolean contains(RemoteCommand remoteCommand) {
        return availableActionsSet.contains(remoteCommand);
    }

    /**
     * Returns a copy so callers cannot move the stored creation time.
     */
    public Date getTimestamp() {
        return new Date(timestamp.getTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AvailableActions)) {
            return false;
        }

        AvailableActions that = (AvailableActions) o;

        if (availableActionsSet != null ? !availableActionsSet.equals(that.availableActionsSet) : that.availableActionsSet != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return availableActionsSet != null ? availableActionsSet.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AvailableActions{" +
                "availableActionsSet=" + availableActionsSet +
                '}';
    }
}
