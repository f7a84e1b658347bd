package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.AkeCodec;

import java.util.EnumSet;

/**
 * Claims only ENFORCE_AKE; every match returns the same AkeCodec.
 */
public class AkeHandler extends ActionHandler {

	public AkeHandler() {
		super(EnumSet.of(RemoteCommand.ENFORCE_AKE), new AkeCodec());
	}
}
