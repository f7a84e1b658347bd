/*
 * Runs the shared XML encode and decode flow with a SendMbrIrKeyCodec handler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.SendMbrIrKeyCodec;

public class SendMbrIrKeyActionCodec extends ChannelCodecBase
{
    public SendMbrIrKeyActionCodec()
    {
        super(new SendMbrIrKeyCodec());
    }
}
