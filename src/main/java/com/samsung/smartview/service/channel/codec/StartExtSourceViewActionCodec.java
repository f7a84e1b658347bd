/*
 * Runs the shared XML encode and decode flow with a StartExtSourceViewCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.StartExtSourceViewCodec;

public class StartExtSourceViewActionCodec extends ChannelCodecBase
{
    public StartExtSourceViewActionCodec()
    {
        super(new StartExtSourceViewCodec());
    }

}
