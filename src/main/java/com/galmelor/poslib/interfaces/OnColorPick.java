package com.galmelor.poslib.interfaces;

/**
 * Gets the colour picked for a setting, with the key of the setting it was picked for.
 */
public interface OnColorPick {
    void onColorPicked(String key, int color);
}
