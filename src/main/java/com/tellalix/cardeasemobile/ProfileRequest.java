package com.tellalix.cardeasemobile;

import android.content.Context;

import java.util.HashMap;

/** Asks the TMS for a profile with the given parameters. */
class ProfileRequest extends ParameterRequest {

    public ProfileRequest(CardEaseMobileProperties properties, String revision, Context context,
            HashMap<String, String> parameters) {
        super(properties, revision, context, parameters);
    }

    @Override
    public String getRequestType() {
        return "Profile";
    }
}
