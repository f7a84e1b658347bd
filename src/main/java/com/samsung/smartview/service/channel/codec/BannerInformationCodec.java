/*
 * Connects the shared XML request and response flow to a BannerInformationHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.BannerInformationHandler;

public class BannerInformationCodec extends ChannelCodecBase
{
    public BannerInformationCodec()
    {
        super(new BannerInformationHandler());
    }
}
