/*
 * Runs the shared XML encode and decode flow with a StartSecondTvViewCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.StartSecondTvViewCodec;

public class StartSecondTvViewActionCodec extends ChannelCodecBase
{
    public StartSecondTvViewActionCodec()
    {
        super(new StartSecondTvViewCodec());
    }

}
