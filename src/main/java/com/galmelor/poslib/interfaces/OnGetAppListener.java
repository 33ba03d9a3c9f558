package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.POSlibApp;

/**
 * Anything that can hand out the application: the application itself, services, activities.
 */
public interface OnGetAppListener {
    POSlibApp getApp();
}
