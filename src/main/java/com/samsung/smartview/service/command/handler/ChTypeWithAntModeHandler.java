/*
 * Adds a one-command link to the ActionHandler chain; messages for any other command fall through
 * to the next handler set on it.
 */
package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.ChannelTypeWithAntennaModeCodec;

import java.util.EnumSet;

/**
 * Claims only GET_CH_TYPE_WITH_ANT_MODE; every match returns the same ChannelTypeWithAntennaModeCodec
 * instance.
 */
public class ChTypeWithAntModeHandler extends ActionHandler {

	public ChTypeWithAntModeHandler() {
		super(EnumSet.of(RemoteCommand.GET_CH_TYPE_WITH_ANT_MODE), new ChannelTypeWithAntennaModeCodec());
	}
}
