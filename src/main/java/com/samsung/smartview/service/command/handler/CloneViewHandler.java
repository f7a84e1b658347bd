package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.StartCloneViewActionCodec;

import java.util.EnumSet;

/**
 * Claims only START_CLONE_VIEW; every match returns the same StartCloneViewActionCodec instance.
 */
public class CloneViewHandler extends ActionHandler {

	public CloneViewHandler() {
		super(EnumSet.of(RemoteCommand.START_CLONE_VIEW), new StartCloneViewActionCodec());
	}

}
