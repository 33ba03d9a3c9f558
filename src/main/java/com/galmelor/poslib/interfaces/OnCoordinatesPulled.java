package com.galmelor.poslib.interfaces;

/**
 * Gets the coordinates found for an address.
 */
public interface OnCoordinatesPulled {
    void onCoordinatesPulled(double latitude, double longitude);

    void onCoordinatesError(String error);

    void onCoordinatesNotFound();
}
