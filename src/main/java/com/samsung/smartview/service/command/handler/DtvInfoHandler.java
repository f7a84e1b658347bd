package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.DtvInfoCodec;

import java.util.EnumSet;

/**
 * Claims only GET_DTV_INFORMATION; every match returns the same DtvInfoCodec.
 */
public class DtvInfoHandler extends ActionHandler {

	public DtvInfoHandler() {
		super(EnumSet.of(RemoteCommand.GET_DTV_INFORMATION), new DtvInfoCodec());
	}
}
