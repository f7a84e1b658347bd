package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.BannerInformationCodec;

import java.util.EnumSet;

/**
 * Claims only GET_BANNER_INFORMATION; every match returns the same BannerInformationCodec instance.
 */
public class BannerInfoHandler extends ActionHandler {

	public BannerInfoHandler() {
		super(EnumSet.of(RemoteCommand.GET_BANNER_INFORMATION), new BannerInformationCodec());
	}
}
