package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.MbrIrKeyCodec;

import java.util.EnumSet;

/**
 * Claims only SEND_MBR_IR_KEY; every match returns the same MbrIrKeyCodec.
 */
public class MbrIrKeyHandler extends ActionHandler {

	public MbrIrKeyHandler() {
		super(EnumSet.of(RemoteCommand.SEND_MBR_IR_KEY), new MbrIrKeyCodec());
	}
}
