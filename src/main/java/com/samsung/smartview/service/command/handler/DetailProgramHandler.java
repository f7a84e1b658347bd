package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.DetailProgramCodec;

import java.util.EnumSet;

/**
 * Claims only GET_DETAIL_PROGRAM_INFORMATION; every match returns the same DetailProgramCodec
 * instance.
 */
public class DetailProgramHandler extends ActionHandler {

	public DetailProgramHandler() {
		super(EnumSet.of(RemoteCommand.GET_DETAIL_PROGRAM_INFORMATION), new DetailProgramCodec());
	}
}
