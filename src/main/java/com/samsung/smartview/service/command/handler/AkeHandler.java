package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.EnforceAkeCodec;

import java.util.EnumSet;

/**
 * Claims only ENFORCE_AKE; every match returns the same EnforceAkeCodec.
 */
public class AkeHandler extends ActionHandler {

	public AkeHandler() {
		super(EnumSet.of(RemoteCommand.ENFORCE_AKE), new EnforceAkeCodec());
	}
}
