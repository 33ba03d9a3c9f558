package com.tellalix.cardeasemobile;

/** The TMS answer to a profile request. */
class ProfileResponse extends PropertyResponse {

    public ConfigResult getResult() {
        return new ConfigResult(properties);
    }
}
