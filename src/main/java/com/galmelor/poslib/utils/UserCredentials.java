package com.galmelor.poslib.utils;

import java.io.Serializable;

/**
 * What a user signed in with and what the back-end gave back for the terminal to anchor with.
 */
public class UserCredentials implements Serializable {

    public String email;

    public String password;

    public String grantKey;

    public String userId;

    public String clientId;

    public String clientSecret;

    private static final long serialVersionUID = 1L;

    public UserCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public String getGrantKey() {
        return grantKey;
    }

    public void setGrantKey(String grantKey) {
        this.grantKey = grantKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
