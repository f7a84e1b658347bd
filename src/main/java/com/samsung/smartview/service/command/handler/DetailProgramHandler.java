package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.DetailProgramInformationCodec;

import java.util.EnumSet;

/**
 * Claims only GET_DETAIL_PROGRAM_INFORMATION; every match returns the same DetailProgramInformationCodec
 * instance.
 */
public class DetailProgramHandler extends ActionHandler {

	public DetailProgramHandler() {
		super(EnumSet.of(RemoteCommand.GET_DETAIL_PROGRAM_INFORMATION), new DetailProgramInformationCodec());
	}
}
