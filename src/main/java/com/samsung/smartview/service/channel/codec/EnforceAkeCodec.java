/*
 * Runs the shared XML encode and decode flow with an EnforceAkeHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.EnforceAkeHandler;

public class EnforceAkeCodec extends ChannelCodecBase
{
    public EnforceAkeCodec()
    {
        super(new EnforceAkeHandler());
    }
}
