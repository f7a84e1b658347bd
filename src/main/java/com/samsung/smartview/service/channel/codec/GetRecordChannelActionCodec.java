/*
 * Runs the shared XML encode and decode flow with a GetRecordChannelCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.GetRecordChannelCodec;

public class GetRecordChannelActionCodec extends ChannelCodecBase
{
    public GetRecordChannelActionCodec()
    {
        super(new GetRecordChannelCodec());
    }
}
