package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.AvailableActionsHandler;

/**
 * Channel codec that delegates building and parsing to AvailableActionsHandler.
 */
public class AvailableActionsCodec extends ChannelCodecBase
{
    public AvailableActionsCodec()
    {
        super(new AvailableActionsHandler());
    }
}
