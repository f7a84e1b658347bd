/*
 * Runs the shared XML encode and decode flow with a StopViewCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.StopViewCodec;

public class StopViewActionCodec extends ChannelCodecBase
{
    public StopViewActionCodec()
    {
        super(new StopViewCodec());
    }
}
