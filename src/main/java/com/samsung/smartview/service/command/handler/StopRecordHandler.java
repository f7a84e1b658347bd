package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.StopRecordActionCodec;

import java.util.EnumSet;

/**
 * Claims only STOP_RECORD; every match returns the same StopRecordActionCodec instance.
 */
public class StopRecordHandler extends ActionHandler {

	public StopRecordHandler() {
		super(EnumSet.of(RemoteCommand.STOP_RECORD), new StopRecordActionCodec());
	}
}
