package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.CurrentExternalSourceCodec;

import java.util.EnumSet;

/**
 * Claims only GET_CURRENT_EXTERNAL_SOURCE; every match returns the same CurrentExternalSourceCodec
 * instance.
 */
public class ExternalSourceHandler extends ActionHandler {

	public ExternalSourceHandler() {
		super(EnumSet.of(RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE), new CurrentExternalSourceCodec());
	}
}
