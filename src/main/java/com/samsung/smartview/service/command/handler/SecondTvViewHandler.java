package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.StartSecondTvViewActionCodec;

import java.util.EnumSet;

/**
 * Claims only START_SECOND_TV_VIEW; every match returns the same StartSecondTvViewActionCodec instance.
 */
public class SecondTvViewHandler extends ActionHandler {

	public SecondTvViewHandler() {
		super(EnumSet.of(RemoteCommand.START_SECOND_TV_VIEW), new StartSecondTvViewActionCodec());
	}

}
