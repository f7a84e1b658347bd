/*
 * Claims only GET_CURRENT_CH_LIST_TYPE; every match returns the same CurrentChListTypeCodec
 * instance, and other commands pass on down the chain.
 */
package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.CurrentChListTypeCodec;

import java.util.EnumSet;

public class CurrentChListTypeHandler extends ActionHandler {

	public CurrentChListTypeHandler() {
		super(EnumSet.of(RemoteCommand.GET_CURRENT_CH_LIST_TYPE), new CurrentChListTypeCodec());
	}

}
