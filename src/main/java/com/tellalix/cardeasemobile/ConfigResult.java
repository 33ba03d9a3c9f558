package com.tellalix.cardeasemobile;

import java.util.HashMap;

/** The values of a configuration or profile answer, reported back with a status request. */
class ConfigResult {

    public final HashMap<String, String> values;

    public ConfigResult(HashMap<String, String> values) {
        this.values = values;
    }
}
