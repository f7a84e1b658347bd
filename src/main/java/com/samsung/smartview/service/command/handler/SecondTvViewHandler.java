package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.SecondTvViewCodec;

import java.util.EnumSet;

/**
 * Claims only START_SECOND_TV_VIEW; every match returns the same SecondTvViewCodec instance.
 */
public class SecondTvViewHandler extends ActionHandler {

	public SecondTvViewHandler() {
		super(EnumSet.of(RemoteCommand.START_SECOND_TV_VIEW), new SecondTvViewCodec());
	}

}
