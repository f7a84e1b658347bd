/*
 * Keeps one process-wide ChannelMap behind a static instance. getInstance creates a manager on
 * first use from the application context; any later call of the public constructor replaces the
 * stored instance, and with it the map getInstance hands out.
 */
package com.garlelin.rcsamsung2015.channels;

import android.content.Context;

import com.garlelin.rcsamsung2015.AppHelper;

/**
 * Manages lists of Channels
 */
public class ChannelManager  {
    private static ChannelManager instance;
    protected Context context = null;
    protected ChannelMap channelMap = null;
    protected long lastUpdate = 0;

    public ChannelManager(Context context) {
        instance = this;
        this.context = context;
        this.channelMap = new ChannelMap();
    }

    public static ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager(AppHelper.appContext);
        }

        return instance;
    }

    public ChannelMap getChannelMap() {
        return this.channelMap;
    }
}
