/*
 * Runs the shared XML encode and decode flow with a CurrentExternalSourceHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.CurrentExternalSourceHandler;

public class CurrentExternalSourceCodec extends ChannelCodecBase
{
    public CurrentExternalSourceCodec()
    {
        super(new CurrentExternalSourceHandler());
    }
}
