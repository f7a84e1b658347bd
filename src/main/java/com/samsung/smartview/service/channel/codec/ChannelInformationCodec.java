/*
 * Runs the shared XML encode and decode flow with a ChannelInformationHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.ChannelInformationHandler;

public class ChannelInformationCodec extends ChannelCodecBase
{
    public ChannelInformationCodec()
    {
        super(new ChannelInformationHandler());
    }
}
