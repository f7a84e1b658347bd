/*
 * Runs the shared XML encode and decode flow with an AvailableActionsHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.AvailableActionsHandler;

public class ChannelBinaryCodec extends ChannelCodecBase
{
    public ChannelBinaryCodec()
    {
        super(new AvailableActionsHandler());
    }
}
