/*
 * Runs the shared XML encode and decode flow with a ChannelTypeWithAntennaModeHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.ChannelTypeWithAntennaModeHandler;

public class ChannelTypeWithAntennaModeCodec extends ChannelCodecBase
{
    public ChannelTypeWithAntennaModeCodec()
    {
        super(new ChannelTypeWithAntennaModeHandler());
    }
}
