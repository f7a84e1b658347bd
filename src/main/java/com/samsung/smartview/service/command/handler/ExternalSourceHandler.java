package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.ExternalSourceCodec;

import java.util.EnumSet;

/**
 * Claims only GET_CURRENT_EXTERNAL_SOURCE; every match returns the same ExternalSourceCodec
 * instance.
 */
public class ExternalSourceHandler extends ActionHandler {

	public ExternalSourceHandler() {
		super(EnumSet.of(RemoteCommand.GET_CURRENT_EXTERNAL_SOURCE), new ExternalSourceCodec());
	}
}
