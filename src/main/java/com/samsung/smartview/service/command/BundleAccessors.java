package com.samsung.smartview.service.command;

import android.os.Bundle;

import com.samsung.smartview.service.channel.model.AntennaMode;
import com.samsung.smartview.service.channel.model.AntennaState;
import com.samsung.smartview.service.channel.model.AvailableActions;
import com.samsung.smartview.service.channel.model.BannerInformation;
import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.ChannelType;
import com.samsung.smartview.service.channel.model.CloneViewInfo;
import com.samsung.smartview.service.channel.model.DTVInformation;
import com.samsung.smartview.service.channel.model.DetailProgramInformation;
import com.samsung.smartview.service.channel.model.ExtSourceViewInfo;
import com.samsung.smartview.service.channel.model.ExternalSource;
import com.samsung.smartview.service.channel.model.MbrDeviceList;
import com.samsung.smartview.service.channel.model.MbrIrKeyInfo;
import com.samsung.smartview.service.channel.model.Program;
import com.samsung.smartview.service.channel.model.SecondTvViewInfo;
import com.samsung.smartview.service.channel.model.SourceInfo;
import com.samsung.smartview.service.channel.model.SourceList;

import java.util.EnumSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides a handy way to read entities from the bundles and write objects into them
 */
public class BundleAccessors implements ComponentKeys {

    /**
     * Bundle.getSerializable returns null when the key is absent. A value of another type stored
     * under the key fails here with ClassCastException. Every getter below follows the same rule.
     */
    public static AntennaState getPayload(Bundle bundle) {
        return (AntennaState) bundle.getSerializable(EXTRA_PAYLOAD);
    }

    public static void setPayload(AntennaState antennaState, Bundle bundle) {
        bundle.putSerializable(EXTRA_PAYLOAD, antennaState);
    }

    public static AvailableActions getHeader(Bundle bundle) {
        return (AvailableActions) bundle.getSerializable(EXTRA_HEADER);
    }

    public static void setHeader(AvailableActions availableActions, Bundle bundle) {
        bundle.putSerializable(EXTRA_HEADER, availableActions);
    }

    public static CloneViewInfo getSession(Bundle bundle) {
        return (CloneViewInfo) bundle.getSerializable(EXTRA_SESSION);
    }

    public static void setSession(CloneViewInfo cloneViewInfo, Bundle bundle) {
        bundle.putSerializable(EXTRA_SESSION, cloneViewInfo);
    }

    public static BannerInformation getDevice(Bundle bundle) {
        return (BannerInformation) bundle.getSerializable(EXTRA_DEVICE);
    }

    public static void setDevice(BannerInformation bannerInformation, Bundle bundle) {
        bundle.putSerializable(EXTRA_DEVICE, bannerInformation);
    }

    public static ExternalSource getState(Bundle bundle) {
        return (ExternalSource) bundle.getSerializable(EXTRA_STATE);
    }

    public static void setState(ExternalSource externalSource, Bundle bundle) {
        bundle.putSerializable(EXTRA_STATE, externalSource);
    }

    public static MbrIrKeyInfo getMedia(Bundle bundle) {
        return (MbrIrKeyInfo) bundle.getSerializable(EXTRA_MEDIA);
    }

    public static void setMedia(MbrIrKeyInfo mbrIrKeyInfo, Bundle bundle) {
        bundle.putSerializable(EXTRA_MEDIA, mbrIrKeyInfo);
    }

    public static SourceInfo getOwner(Bundle bundle) {
        return (SourceInfo) bundle.getSerializable(EXTRA_OWNER);
    }

    public static void setOwner(SourceInfo sourceInfo, Bundle bundle) {
        bundle.putSerializable(EXTRA_OWNER, sourceInfo);
    }

    public static ExtSourceViewInfo getRemote(Bundle bundle) {
        return (ExtSourceViewInfo) bundle.getSerializable(EXTRA_REMOTE);
    }

    public static void setRemote(ExtSourceViewInfo extSourceViewInfo, Bundle bundle) {
        bundle.putSerializable(EXTRA_REMOTE, extSourceViewInfo);
    }

    /**
     * This reads STOP_VIEW_URL_ENTITY, not a version key, and this class has no matching setter.
     * Whatever stores the value must put a String under that key.
     */
    public static String getVersion(Bundle bundle) {
        return (String) bundle.getSerializable(STOP_VIEW_URL_ENTITY);
    }

    /**
     * ChannelList is stored under two keys: EXTRA_RESPONSE here and EXTRA_RESULT in getResult. A
     * list written with setResult is not visible through getResponse.
     */
    public static ChannelList getResponse(Bundle bundle) {
        return (ChannelList) bundle.getSerializable(EXTRA_RESPONSE);
    }

    public static void setResponse(ChannelList channelList, Bundle bundle) {
        bundle.putSerializable(EXTRA_RESPONSE, channelList);
    }

    public static Channel getFrame(Bundle bundle) {
        return (Channel) bundle.getSerializable(EXTRA_FRAME);
    }

    public static void setFrame(Channel channel, Bundle bundle) {
        bundle.putSerializable(EXTRA_FRAME, channel);
    }

    public static DTVInformation getNotice(Bundle bundle) {
        return (DTVInformation) bundle.getSerializable(EXTRA_NOTICE);
    }

    public static void setNotice(DTVInformation dtvInformation, Bundle bundle) {
        bundle.putSerializable(EXTRA_NOTICE, dtvInformation);
    }

    public static MbrDeviceList getVolume(Bundle bundle) {
        return (MbrDeviceList) bundle.getSerializable(EXTRA_VOLUME);
    }

    public static void setVolume(MbrDeviceList mbrDeviceList, Bundle bundle) {
        bundle.putSerializable(EXTRA_VOLUME, mbrDeviceList);
    }

    public static SourceList getAccount(Bundle bundle) {
        return (SourceList) bundle.getSerializable(EXTRA_ACCOUNT);
    }

    public static void setAccount(SourceList sourceList, Bundle bundle) {
        bundle.putSerializable(EXTRA_ACCOUNT, sourceList);
    }

    public static SecondTvViewInfo getZone(Bundle bundle) {
        return (SecondTvViewInfo) bundle.getSerializable(EXTRA_ZONE);
    }

    public static void setZone(SecondTvViewInfo secondTvViewInfo, Bundle bundle) {
        bundle.putSerializable(EXTRA_ZONE, secondTvViewInfo);
    }

    public static AntennaMode getBroadcast(Bundle bundle) {
        return (AntennaMode) bundle.getSerializable(EXTRA_BROADCAST);
    }

    public static void setBroadcast(AntennaMode antennaMode, Bundle bundle) {
        bundle.putSerializable(EXTRA_BROADCAST, antennaMode);
    }

    /**
     * The cast is unchecked. Only the EnumSet type is verified at runtime, not the ChannelType
     * element type. A set of another enum would fail later, when its elements are read.
     */
    public static EnumSet<ChannelType> getFlags(Bundle bundle) {
        return (EnumSet<ChannelType>) bundle.getSerializable(EXTRA_FLAGS);
    }

    public static void setFlags(EnumSet<ChannelType> channelTypes, Bundle bundle) {
        bundle.putSerializable(EXTRA_FLAGS, channelTypes);
    }

    public static ChannelList getResult(Bundle bundle) {
        return (ChannelList) bundle.getSerializable(EXTRA_RESULT);
    }

    public static void setResult(ChannelList channelList, Bundle bundle) {
        bundle.putSerializable(EXTRA_RESULT, channelList);
    }

    /**
     * There is no setter for EXTRA_TIMER here. Callers must store a Program under that key
     * themselves.
     */
    public static Program getTimer(Bundle bundle) {
        return (Program) bundle.getSerializable(EXTRA_TIMER);
    }

    public static DetailProgramInformation getOption(Bundle bundle) {
        return (DetailProgramInformation) bundle.getSerializable(EXTRA_OPTION);
    }

    public static void setOption(DetailProgramInformation programInformation, Bundle bundle) {
        bundle.putSerializable(EXTRA_OPTION, programInformation);
    }

    /**
     * The cast is unchecked, as with getFlags. The list's element type is not verified when it is
     * read back.
     */
    public static CopyOnWriteArrayList<Channel> getListeners(Bundle bundle) {
        return (CopyOnWriteArrayList<Channel>) bundle.getSerializable(CHANNEL_ARRAY_LIST_ENTITY);
    }

    public static void setListeners(CopyOnWriteArrayList<Channel> channels, Bundle bundle) {
        bundle.putSerializable(CHANNEL_ARRAY_LIST_ENTITY, channels);
    }
}
