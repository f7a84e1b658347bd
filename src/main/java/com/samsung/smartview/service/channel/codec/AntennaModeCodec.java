package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.AntennaModeHandler;

/**
 * Channel codec that delegates building and parsing to AntennaModeHandler.
 */
public class AntennaModeCodec extends ChannelCodecBase
{
    public AntennaModeCodec()
    {
        super(new AntennaModeHandler());
    }
}
