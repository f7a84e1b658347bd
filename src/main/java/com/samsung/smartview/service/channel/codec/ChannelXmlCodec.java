/*
 * Runs the shared XML encode and decode flow with an AntennaModeHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.AntennaModeHandler;

public class ChannelXmlCodec extends ChannelCodecBase
{
    public ChannelXmlCodec()
    {
        super(new AntennaModeHandler());
    }
}
