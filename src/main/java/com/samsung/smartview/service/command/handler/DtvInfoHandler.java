package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.DtvInformationCodec;

import java.util.EnumSet;

/**
 * Claims only GET_DTV_INFORMATION; every match returns the same DtvInformationCodec.
 */
public class DtvInfoHandler extends ActionHandler {

	public DtvInfoHandler() {
		super(EnumSet.of(RemoteCommand.GET_DTV_INFORMATION), new DtvInformationCodec());
	}
}
