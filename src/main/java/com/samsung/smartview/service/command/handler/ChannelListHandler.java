/*
 * Claims only GET_CHANNEL_LIST in the handler chain; every match returns the same ChannelTextCodec
 * instance.
 */
package com.samsung.smartview.service.command.handler;

import com.samsung.smartview.service.command.RemoteCommand;
import com.samsung.smartview.service.channel.codec.ChannelTextCodec;

import java.util.EnumSet;

public class ChannelListHandler extends ActionHandler {

    public ChannelListHandler() {
        super(EnumSet.of(RemoteCommand.GET_CHANNEL_LIST), new ChannelTextCodec());
    }
}
