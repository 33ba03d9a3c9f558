package com.galmelor.poslib.interfaces;

/**
 * Told when the measured offset between the device clock and the server clock changes.
 */
public interface OnOffsetTimeChangedListener {
    void refreshTime();
}
