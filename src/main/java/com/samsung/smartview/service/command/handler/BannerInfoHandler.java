package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.emp.impl.plugin.secondtv.codec.BannerInfoCodec;

import java.util.EnumSet;

/**
 * Claims only GET_BANNER_INFORMATION; every match returns the same BannerInfoCodec instance.
 */
public class BannerInfoHandler extends ActionHandler {

	public BannerInfoHandler() {
		super(EnumSet.of(RemoteCommand.GET_BANNER_INFORMATION), new BannerInfoCodec());
	}
}
