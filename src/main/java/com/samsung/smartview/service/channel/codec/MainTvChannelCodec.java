/*
 * Runs the shared XML encode and decode flow with a MainTvChannelHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.MainTvChannelHandler;

public class MainTvChannelCodec extends ChannelCodecBase
{
    public MainTvChannelCodec()
    {
        super(new MainTvChannelHandler());
    }
}
