package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.SendMbrIrKeyActionCodec;

import java.util.EnumSet;

/**
 * Claims only SEND_MBR_IR_KEY; every match returns the same SendMbrIrKeyActionCodec.
 */
public class MbrIrKeyHandler extends ActionHandler {

	public MbrIrKeyHandler() {
		super(EnumSet.of(RemoteCommand.SEND_MBR_IR_KEY), new SendMbrIrKeyActionCodec());
	}
}
