package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.SetMainTvSourceActionCodec;

import java.util.EnumSet;

/**
 * Claims only SET_MAIN_TV_SOURCE; every match returns the same SetMainTvSourceActionCodec instance.
 */
public class MainTvSourceHandler extends ActionHandler {

	public MainTvSourceHandler() {
		super(EnumSet.of(RemoteCommand.SET_MAIN_TV_SOURCE), new SetMainTvSourceActionCodec());
	}
}
