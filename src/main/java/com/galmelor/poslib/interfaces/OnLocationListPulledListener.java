package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.tasks.LoginResult;

/**
 * Gets the result of a login, with the locations the account may choose from.
 */
public interface OnLocationListPulledListener {
    void loginTaskStarted();

    void onLocationListPulled(LoginResult loginResult);
}
