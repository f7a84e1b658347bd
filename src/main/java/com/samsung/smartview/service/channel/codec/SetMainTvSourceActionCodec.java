/*
 * Runs the shared XML encode and decode flow with a SetMainTvSourceCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.SetMainTvSourceCodec;

public class SetMainTvSourceActionCodec extends ChannelCodecBase
{
    public SetMainTvSourceActionCodec()
    {
        super(new SetMainTvSourceCodec());
    }
}
