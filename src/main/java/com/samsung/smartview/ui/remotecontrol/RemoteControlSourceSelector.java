/*
 * Describes choosing among input sources: adding or clearing entries, finding a source's position,
 * selecting by position and listening for user selection.
 */
package com.samsung.smartview.ui.remotecontrol;

import android.widget.AdapterView;

import com.samsung.smartview.service.channel.model.CompoundSource;

public interface RemoteControlSourceSelector {

    int findSourcePosition(CompoundSource current);

    void selectSource(int position);

    void setOnSourceSelectedListener(AdapterView.OnItemSelectedListener listener);

    void addSource(CompoundSource currentSource);

    void removeAllSources();
}
