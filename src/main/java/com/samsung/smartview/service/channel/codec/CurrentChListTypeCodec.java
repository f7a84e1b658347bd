/*
 * Runs the shared XML encode and decode flow with a CurrentChListTypeHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.CurrentChListTypeHandler;

public class CurrentChListTypeCodec extends ChannelCodecBase
{
    public CurrentChListTypeCodec()
    {
        super(new CurrentChListTypeHandler());
    }
}
