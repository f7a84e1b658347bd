package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.StopViewActionCodec;

import java.util.EnumSet;

/**
 * Claims only STOP_VIEW; every match returns the same StopViewActionCodec.
 */
public class StopViewHandler extends ActionHandler {

	public StopViewHandler() {
		super(EnumSet.of(RemoteCommand.STOP_VIEW), new StopViewActionCodec());
	}

}
