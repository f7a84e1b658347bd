/*
 * Has no members; it is the type handed to screens for action bar setup.
 */
package com.samsung.smartview.ui.components.action;

public interface CompanionActionBar {
}
