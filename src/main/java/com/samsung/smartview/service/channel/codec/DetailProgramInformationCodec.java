/*
 * Runs the shared XML encode and decode flow with a DetailProgramInformationHandler.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.service.response.parser.DetailProgramInformationHandler;

public class DetailProgramInformationCodec extends ChannelCodecBase
{
    public DetailProgramInformationCodec()
    {
        super(new DetailProgramInformationHandler());
    }
}
