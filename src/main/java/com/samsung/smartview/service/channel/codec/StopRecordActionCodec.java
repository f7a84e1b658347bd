/*
 * Runs the shared XML encode and decode flow with a StopRecordCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.StopRecordCodec;

public class StopRecordActionCodec extends ChannelCodecBase
{
    public StopRecordActionCodec()
    {
        super(new StopRecordCodec());
    }
}
