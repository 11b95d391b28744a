/*
 * Callback for a tab that is selected again while it is already current.
 */
package com.galdaria.webapp.fragment;

public interface OnTabReselectListener {
    void onTabReselect();
}
