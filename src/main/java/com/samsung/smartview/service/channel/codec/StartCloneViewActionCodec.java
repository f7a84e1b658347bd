/*
 * Runs the shared XML encode and decode flow with a StartCloneViewCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.StartCloneViewCodec;

public class StartCloneViewActionCodec extends ChannelCodecBase
{
    public StartCloneViewActionCodec()
    {
        super(new StartCloneViewCodec());
    }
}
