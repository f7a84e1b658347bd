/*
 * Claims GET_CURRENT_MAIN_TV_CHANNEL and SET_MAIN_TV_CHANNEL; both get back one shared
 * MainTvChannelCodec, so getting and setting use the same codec.
 */
package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.MainTvChannelCodec;

import java.util.EnumSet;

public class MainTvChannelHandler extends ActionHandler {

	public MainTvChannelHandler() {
		super(EnumSet.of(RemoteCommand.GET_CURRENT_MAIN_TV_CHANNEL, RemoteCommand.SET_MAIN_TV_CHANNEL),
				new MainTvChannelCodec());
	}
}
