/*
 * Shows a navigation keypad, keypad_nav by default, and wires its buttons through the shared
 * bindButtons.
 */
package com.garlelin.rcsamsung2015.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlelin.tvistedremotecontrolsamsung2015.R;

public class NavigationRemoteFragment extends RemoteKeypadFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw=null;


        // A layout set before the view is created is kept; only a value of zero or less falls back
        // to keypad_nav.
        if(layoutResId<=0){
            layoutResId= R.layout.keypad_nav;
        }
        vw=inflater.inflate(layoutResId, container, false);

        bindButtons(vw);
        return vw;
    }


}
