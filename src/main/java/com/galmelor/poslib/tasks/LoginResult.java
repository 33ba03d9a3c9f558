/*
 * Carries the outcome of a login attempt: the credentials used, the locations found, any
 * exception, and the success and wrong-time flags; the setters return this so calls can be
 * chained.
 */
package com.galmelor.poslib.tasks;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.utils.UserCredentials;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collections;
import java.util.LinkedList;

public class LoginResult implements Serializable {

    private static final long serialVersionUID = 1L;
    public final UserCredentials credentials;
    /**
     * Filled through addLocation in insertion order; it is only sorted alphabetically once
     * getLocations is called.
     */
    public final LinkedList<Location> locations = new LinkedList<>();
    public Exception exception;
    public boolean wrongTime;
    public boolean successful;

    public LoginResult(UserCredentials credentials) {
        this.credentials = credentials;
    }

    public void addLocation(Location l) {
        locations.add(l);
    }

    public UserCredentials getCredentials() {
        return credentials;
    }

    public Exception getException() {
        return exception;
    }

    public LoginResult setException(Exception exception) {
        this.exception = exception;
        return this;
    }


    /**
     * Sorts the stored list in place by name with the default-locale Collator on every call, and
     * returns that same list rather than a copy.
     */
    public LinkedList<Location> getLocations() {
        Collections.sort(locations, (lhs, rhs) -> Collator.getInstance().compare(lhs.getName(), rhs.getName()));
        return locations;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public LoginResult setSuccessful(boolean successful) {
        this.successful = successful;
        return this;
    }

    public boolean isWrongTime() {
        return wrongTime;
    }

    public LoginResult setWrongTime(boolean wrongTime) {
        this.wrongTime = wrongTime;
        return this;
    }
}
