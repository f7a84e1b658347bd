/*
 * Runs the shared XML encode and decode flow with a GetSourceListCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.GetSourceListCodec;

public class GetSourceListActionCodec extends ChannelCodecBase
{
    public GetSourceListActionCodec()
    {
        super(new GetSourceListCodec());
    }
}
