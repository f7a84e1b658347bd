package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.MainTvSourceCodec;

import java.util.EnumSet;

/**
 * Claims only SET_MAIN_TV_SOURCE; every match returns the same MainTvSourceCodec instance.
 */
public class MainTvSourceHandler extends ActionHandler {

	public MainTvSourceHandler() {
		super(EnumSet.of(RemoteCommand.SET_MAIN_TV_SOURCE), new MainTvSourceCodec());
	}
}
