package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.tasks.LoginResult;

/**
 * Told which location was picked from a login's result.
 */
public interface OnLocationSelectedListener {
    void onLocationSelected(Location location, LoginResult loginResult);
}
