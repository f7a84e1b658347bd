package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.GetSourceListActionCodec;

import java.util.EnumSet;

/**
 * Claims only GET_SOURCE_LIST; every match returns the same GetSourceListActionCodec instance.
 */
public class SourceListHandler extends ActionHandler {

	public SourceListHandler() {
		super(EnumSet.of(RemoteCommand.GET_SOURCE_LIST), new GetSourceListActionCodec());
	}
}
