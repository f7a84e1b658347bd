package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.StartExtSourceViewActionCodec;

import java.util.EnumSet;

/**
 * Claims only START_EXT_SOURCE_VIEW; every match returns the same StartExtSourceViewActionCodec instance.
 */
public class ExtSourceViewHandler extends ActionHandler {

	public ExtSourceViewHandler() {
		super(EnumSet.of(RemoteCommand.START_EXT_SOURCE_VIEW), new StartExtSourceViewActionCodec());
	}
}
