/*
 * Claims GET_CURRENT_ANTENNA_MODE and SET_ANTENNA_MODE in the handler chain; both get back the
 * same ChannelXmlCodec instance.
 */
package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.ChannelXmlCodec;

import java.util.EnumSet;

public class AntennaModeHandler extends ActionHandler {

	public AntennaModeHandler() {
		super(EnumSet.of(RemoteCommand.GET_CURRENT_ANTENNA_MODE, RemoteCommand.SET_ANTENNA_MODE),
				new ChannelXmlCodec());
	}
}
