package com.tellalix.cardeasemobile;

/** The TMS answer to a configuration request. */
class ConfigResponse extends PropertyResponse {

    public ConfigResult getResult() {
        return new ConfigResult(properties);
    }
}
