/*
 * Runs the shared XML encode and decode flow with a DtvInformationHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.DtvInformationHandler;

public class DtvInformationCodec extends ChannelCodecBase
{
    public DtvInformationCodec()
    {
        super(new DtvInformationHandler());
    }
}
