package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.StopRecordCodec;

import java.util.EnumSet;

/**
 * Claims only STOP_RECORD; every match returns the same StopRecordCodec instance.
 */
public class StopRecordHandler extends ActionHandler {

	public StopRecordHandler() {
		super(EnumSet.of(RemoteCommand.STOP_RECORD), new StopRecordCodec());
	}
}
