/*
 * Defines string keys, each the prefix "ComponentKeys:" followed by either a model class's fully
 * qualified name or a fixed upper-case word. Every value is computed when the interface
 * initializes rather than written as a literal, so none of them is a compile-time constant and
 * callers read the current string at run time. All keys share the same prefix, so the suffix alone
 * tells them apart.
 */
package com.samsung.smartview.service.command;

import com.samsung.smartview.service.channel.model.AntennaMode;
import com.samsung.smartview.service.channel.model.AntennaState;
import com.samsung.smartview.service.channel.model.AvailableActions;
import com.samsung.smartview.service.channel.model.BannerInformation;
import com.samsung.smartview.service.channel.model.Channel;
import com.samsung.smartview.service.channel.model.ChannelList;
import com.samsung.smartview.service.channel.model.ChannelListType;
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

/**
 * Fields declared in an interface are implicitly public, static and final, so each key is a shared
 * constant reachable as ComponentKeys.NAME.
 */
public interface ComponentKeys {

    /**
     * getSimpleName() of this interface yields "ComponentKeys", so the prefix is "ComponentKeys:";
     * renaming the interface changes every key below.
     */
    static final String TAG_PREFIX = ComponentKeys.class.getSimpleName() + ":";
    
    /**
     * Example: with the imported AntennaState this evaluates to
     * "ComponentKeys:com.samsung.smartview.service.channel.model.AntennaState"; moving or renaming
     * a model class changes its key's string the same way.
     */
    static final String ANTENNA_STATE = TAG_PREFIX + AntennaState.class.getName();
    
    static final String AVAILABLE_ACTIONS = TAG_PREFIX + AvailableActions.class.getName();
    
    static final String BANNER_INFORMATION = TAG_PREFIX + BannerInformation.class.getName();
    
    static final String CHANNEL_LIST = TAG_PREFIX + ChannelList.class.getName();
    
    static final String CHANNEL_LIST_TYPE = TAG_PREFIX + ChannelListType.class.getName();
    
    static final String CHANNEL = TAG_PREFIX + Channel.class.getName();
        
    static final String CLONE_VIEW_INFO = TAG_PREFIX + CloneViewInfo.class.getName();
    
    static final String EXTERNAL_SOURCE = TAG_PREFIX + ExternalSource.class.getName();
    
    static final String MBR_IR_KEY_INFO = TAG_PREFIX + MbrIrKeyInfo.class.getName();
    
    static final String SOURCE_INFO = TAG_PREFIX + SourceInfo.class.getName();
    
    static final String EXT_SOURCE_VIEW_INFO = TAG_PREFIX + ExtSourceViewInfo.class.getName();
    
    static final String MBR_DEVICE_LIST = TAG_PREFIX + MbrDeviceList.class.getName();
    
    static final String DTV_INFORMATION = TAG_PREFIX + DTVInformation.class.getName();
    
    static final String SOURCE_LIST = TAG_PREFIX + SourceList.class.getName();
    
    static final String CHANNEL_TYPE = TAG_PREFIX + ChannelType.class.getName();
    
    static final String ANTENNA_MODE = TAG_PREFIX + AntennaMode.class.getName();
    
    static final String SECOND_TV_VIEW_INFO = TAG_PREFIX + SecondTvViewInfo.class.getName();
    
    static final String PROGRAM = TAG_PREFIX + Program.class.getName();

	static final String DETAIL_PROGRAM_INFORMATION = TAG_PREFIX + DetailProgramInformation.class.getName();

	/**
	 * This and the next two keys end in a fixed word rather than a class name, so they do not
	 * change when any model class is renamed or moved.
	 */
	static final String CHANNEL_ARRAY_LIST_ENTITY = TAG_PREFIX + "CHANNEL_ARRAY_LIST_ENTITY";
    
    static final String STOP_VIEW_URL_ENTITY = TAG_PREFIX + "STOP_VIEW_URL_ENTITY";
    
    static final String EXTRA_CURRENT_MOBILE_SOURCE = TAG_PREFIX + "EXTRA_CURRENT_MOBILE_SOURCE";

}
