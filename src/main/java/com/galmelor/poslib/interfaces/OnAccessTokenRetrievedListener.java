package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Preferences;

/**
 * Told when anchoring the terminal starts and ends (null preferences on failure).
 */
public interface OnAccessTokenRetrievedListener {
    void accessTokenRetrievedStared();

    void onAccessTokenRetrieved(Preferences preferences, Location location);
}
