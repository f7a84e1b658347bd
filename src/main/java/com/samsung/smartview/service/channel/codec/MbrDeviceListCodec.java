/*
 * Runs the shared XML encode and decode flow with an MbrDeviceListHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.MbrDeviceListHandler;

public class MbrDeviceListCodec extends ChannelCodecBase
{
    public MbrDeviceListCodec()
    {
        super(new MbrDeviceListHandler());
    }
}
