package com.galmelor.poslib.helpers;

/**
 * A message to show the user (string resource and toast length), posted on the event bus.
 */
public class InfoEvent {

    public int stringId;

    public int toastType;

    public InfoEvent(int stringId, int toastType) {
        this.stringId = stringId;
        this.toastType = toastType;
    }

}
