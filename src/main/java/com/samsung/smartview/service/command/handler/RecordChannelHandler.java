package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.GetRecordChannelActionCodec;

import java.util.EnumSet;

/**
 * Claims only GET_RECORD_CHANNEL; every match returns the same GetRecordChannelActionCodec instance.
 */
public class RecordChannelHandler extends ActionHandler {

	public RecordChannelHandler() {
		super(EnumSet.of(RemoteCommand.GET_RECORD_CHANNEL), new GetRecordChannelActionCodec());
	}
}
