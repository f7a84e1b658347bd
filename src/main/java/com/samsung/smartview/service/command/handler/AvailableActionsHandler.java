/*
 * Claims only GET_AVAILABLE_ACTIONS in the handler chain; every match returns the same
 * ChannelBinaryCodec instance.
 */
package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.ChannelBinaryCodec;

import java.util.EnumSet;

public class AvailableActionsHandler extends ActionHandler {

	public AvailableActionsHandler() {
		super(EnumSet.of(RemoteCommand.GET_AVAILABLE_ACTIONS), new ChannelBinaryCodec());
	}
}
