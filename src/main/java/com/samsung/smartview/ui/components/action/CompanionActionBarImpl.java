/*
 * Implements the action bar type by keeping the activity given at construction and a map from
 * Integer keys to objects. The map starts empty, and no shown code reads it or writes to it.
 */
package com.samsung.smartview.ui.components.action;

import com.samsung.smartview.app.CompanionActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class CompanionActionBarImpl implements CompanionActionBar {

    private final Logger logger = Logger.getLogger(CompanionActionBarImpl.class.getName());
    private final CompanionActivity activity;
    private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

    public CompanionActionBarImpl(CompanionActivity activity) {
        this.activity = activity;
    }
}
