package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.ChannelInformationCodec;

import java.util.EnumSet;

/**
 * Claims only GET_CHANNEL_INFORMATION; every match returns the same ChannelInformationCodec instance.
 */
public class ChannelInfoHandler extends ActionHandler {

	public ChannelInfoHandler() {
		super(EnumSet.of(RemoteCommand.GET_CHANNEL_INFORMATION), new ChannelInformationCodec());
	}
}
