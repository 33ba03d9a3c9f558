package com.tellalix.cardeasemobile;

import android.content.Context;

import java.util.HashMap;

/** Asks the TMS for a config with the given parameters. */
class ConfigRequest extends ParameterRequest {

    public ConfigRequest(CardEaseMobileProperties properties, String revision, Context context,
            HashMap<String, String> parameters) {
        super(properties, revision, context, parameters);
    }

    @Override
    public String getRequestType() {
        return "Config";
    }
}
