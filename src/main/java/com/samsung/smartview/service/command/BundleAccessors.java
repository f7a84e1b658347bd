/*
 * Static helpers that store channel-model objects in an Android Bundle and fetch them back, each
 * pair using one key constant inherited from ComponentKeys. Getters call getSerializable and cast
 * to the expected type. Setters call putSerializable with the same key, so a value written by a
 * setter is read back only through its paired getter. A missing key yields null. A value of
 * another type under a key makes the getter's cast throw ClassCastException. No state is held
 * here; the Bundle passed in is the only storage.
 */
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
     * Returns null when ANTENNA_STATE is absent, because getSerializable yields null for a missing
     * key and casting null is allowed.
     */
    public static AntennaState getAntennaState(Bundle bundle) {
        return (AntennaState) bundle.getSerializable(ANTENNA_STATE);
    }

    /**
     * Setters take the value first and the Bundle second, the reverse of the getters' single
     * argument. Passing null makes getAntennaState return null later, the same as an absent key.
     */
    public static void setAntennaState(AntennaState antennaState, Bundle bundle) {
        bundle.putSerializable(ANTENNA_STATE, antennaState);
    }

    public static AvailableActions getAvailableActions(Bundle bundle) {
        return (AvailableActions) bundle.getSerializable(AVAILABLE_ACTIONS);
    }

    /**
     * A Bundle holds one value per key, so this replaces any AvailableActions stored earlier in
     * the same Bundle.
     */
    public static void setAvailableActions(AvailableActions availableActions, Bundle bundle) {
        bundle.putSerializable(AVAILABLE_ACTIONS, availableActions);
    }

    public static CloneViewInfo getCloneViewInfo(Bundle bundle) {
        return (CloneViewInfo) bundle.getSerializable(CLONE_VIEW_INFO);
    }

    /**
     * Like every setter here, this writes only CLONE_VIEW_INFO and leaves other keys in the Bundle
     * untouched.
     */
    public static void setCloneViewInfo(CloneViewInfo cloneViewInfo, Bundle bundle) {
        bundle.putSerializable(CLONE_VIEW_INFO, cloneViewInfo);
    }

    public static BannerInformation getBannerInformation(Bundle bundle) {
        return (BannerInformation) bundle.getSerializable(BANNER_INFORMATION);
    }

    public static void setBannerInformation(BannerInformation bannerInformation, Bundle bundle) {
        bundle.putSerializable(BANNER_INFORMATION, bannerInformation);
    }

    public static ExternalSource getExternalSource(Bundle bundle) {
        return (ExternalSource) bundle.getSerializable(EXTERNAL_SOURCE);
    }

    public static void setExternalSource(ExternalSource externalSource, Bundle bundle) {
        bundle.putSerializable(EXTERNAL_SOURCE, externalSource);
    }

    public static MbrIrKeyInfo getMbrIrKeyInfo(Bundle bundle) {
        return (MbrIrKeyInfo) bundle.getSerializable(MBR_IR_KEY_INFO);
    }

    public static void setMbrIrKeyInfo(MbrIrKeyInfo mbrIrKeyInfo, Bundle bundle) {
        bundle.putSerializable(MBR_IR_KEY_INFO, mbrIrKeyInfo);
    }

    public static SourceInfo getSourceInfo(Bundle bundle) {
        return (SourceInfo) bundle.getSerializable(SOURCE_INFO);
    }

    public static void setSourceInfo(SourceInfo sourceInfo, Bundle bundle) {
        bundle.putSerializable(SOURCE_INFO, sourceInfo);
    }

    public static ExtSourceViewInfo getExtSourceViewInfo(Bundle bundle) {
        return (ExtSourceViewInfo) bundle.getSerializable(EXT_SOURCE_VIEW_INFO);
    }

    public static void setExtSourceViewInfo(ExtSourceViewInfo extSourceViewInfo, Bundle bundle) {
        bundle.putSerializable(EXT_SOURCE_VIEW_INFO, extSourceViewInfo);
    }

    /**
     * This class has no matching setter for STOP_VIEW_URL_ENTITY. Whatever stores the value must
     * put a String under that key.
     */
    public static String getStopViewUrl(Bundle bundle) {
        // If nothing was stored under the key the result is null. A non-String value there throws
        // ClassCastException at this cast.
        return (String) bundle.getSerializable(STOP_VIEW_URL_ENTITY);
    }

    /**
     * ChannelList is stored under two keys: CHANNEL_LIST here and CHANNEL_LIST_TYPE in
     * getCurrentChListType. A list written with setCurrentChListType is not visible through
     * getChannelList.
     */
    public static ChannelList getChannelList(Bundle bundle) {
        // The two slots are independent, so one Bundle can hold different ChannelList objects
        // under CHANNEL_LIST and CHANNEL_LIST_TYPE at the same time.
        return (ChannelList) bundle.getSerializable(CHANNEL_LIST);
    }

    public static void setChannelList(ChannelList channelList, Bundle bundle) {
        bundle.putSerializable(CHANNEL_LIST, channelList);
    }

    public static Channel getChannel(Bundle bundle) {
        return (Channel) bundle.getSerializable(CHANNEL);
    }

    public static void setChannel(Channel channel, Bundle bundle) {
        bundle.putSerializable(CHANNEL, channel);
    }

    public static DTVInformation getDtvInformation(Bundle bundle) {
        return (DTVInformation) bundle.getSerializable(DTV_INFORMATION);
    }

    public static void setDtvInformation(DTVInformation dtvInformation, Bundle bundle) {
        bundle.putSerializable(DTV_INFORMATION, dtvInformation);
    }

    public static MbrDeviceList getMbrDeviceList(Bundle bundle) {
        return (MbrDeviceList) bundle.getSerializable(MBR_DEVICE_LIST);
    }

    public static void setMbrDeviceList(MbrDeviceList mbrDeviceList, Bundle bundle) {
        bundle.putSerializable(MBR_DEVICE_LIST, mbrDeviceList);
    }

    public static SourceList getSourceList(Bundle bundle) {
        return (SourceList) bundle.getSerializable(SOURCE_LIST);
    }

    public static void setSourceList(SourceList sourceList, Bundle bundle) {
        bundle.putSerializable(SOURCE_LIST, sourceList);
    }

    public static SecondTvViewInfo getSecondTvViewInfo(Bundle bundle) {
        return (SecondTvViewInfo) bundle.getSerializable(SECOND_TV_VIEW_INFO);
    }

    public static void setSecondTvViewInfo(SecondTvViewInfo secondTvViewInfo, Bundle bundle) {
        bundle.putSerializable(SECOND_TV_VIEW_INFO, secondTvViewInfo);
    }

    public static AntennaMode getAntennaMode(Bundle bundle) {
        return (AntennaMode) bundle.getSerializable(ANTENNA_MODE);
    }

    public static void setAntennaMode(AntennaMode antennaMode, Bundle bundle) {
        bundle.putSerializable(ANTENNA_MODE, antennaMode);
    }

    /**
     * Because of erasure the cast checks only that the object is an EnumSet. A set of another enum
     * type passes here and fails later, when an element is used as a ChannelType.
     */
    public static EnumSet<ChannelType> getChannelTypes(Bundle bundle) {
        return (EnumSet<ChannelType>) bundle.getSerializable(CHANNEL_TYPE);
    }

    public static void setChannelTypes(EnumSet<ChannelType> channelTypes, Bundle bundle) {
        // EnumSet is Serializable, so the set is stored as it is. An empty set is read back as an
        // empty set rather than the null of a missing key.
        bundle.putSerializable(CHANNEL_TYPE, channelTypes);
    }

    public static ChannelList getCurrentChListType(Bundle bundle) {
        // Reads CHANNEL_LIST_TYPE, which holds a ChannelList, not a type value;
        // setCurrentChListType is the matching writer.
        return (ChannelList) bundle.getSerializable(CHANNEL_LIST_TYPE);
    }

    public static void setCurrentChListType(ChannelList channelList, Bundle bundle) {
        bundle.putSerializable(CHANNEL_LIST_TYPE, channelList);
    }

    /**
     * There is no setter for PROGRAM here. Callers must store a Program under that key
     * themselves.
     */
    public static Program getProgram(Bundle bundle) {
        // As with the other getters, a missing PROGRAM key returns null rather than throwing.
        return (Program) bundle.getSerializable(PROGRAM);
    }

    public static DetailProgramInformation getDetailProgramInformation(Bundle bundle) {
        return (DetailProgramInformation) bundle.getSerializable(DETAIL_PROGRAM_INFORMATION);
    }

    public static void setDetailProgramInformation(DetailProgramInformation programInformation, Bundle bundle) {
        // The parameter name differs from the type, but the key and the getter's cast both use
        // DetailProgramInformation.
        bundle.putSerializable(DETAIL_PROGRAM_INFORMATION, programInformation);
    }

    /**
     * The cast is unchecked, as with getChannelTypes. The list's element type is not verified when
     * it is read back.
     */
    public static CopyOnWriteArrayList<Channel> getChannelArrayList(Bundle bundle) {
        return (CopyOnWriteArrayList<Channel>) bundle.getSerializable(CHANNEL_ARRAY_LIST_ENTITY);
    }

    public static void setChannelArrayList(CopyOnWriteArrayList<Channel> channels, Bundle bundle) {
        // The list is handed to putSerializable directly. When the Bundle is serialized, every
        // Channel element must be serializable as well, which holds because Channel is also stored
        // alone by setChannel.
        bundle.putSerializable(CHANNEL_ARRAY_LIST_ENTITY, channels);
    }
}
