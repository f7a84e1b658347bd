/*
 * Claims only GET_MBR_DEVICE_LIST in the handler chain; every match returns the same
 * MbrDeviceListCodec instance.
 */
package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.MbrDeviceListCodec;

import java.util.EnumSet;

public class MbrDeviceListHandler extends ActionHandler {

	public MbrDeviceListHandler() {
		super(EnumSet.of(RemoteCommand.GET_MBR_DEVICE_LIST), new MbrDeviceListCodec());
	}
}
