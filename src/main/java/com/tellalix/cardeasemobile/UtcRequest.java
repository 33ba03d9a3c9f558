package com.tellalix.cardeasemobile;

import android.content.Context;

import com.tellalix.internal.XMLWriter;

/** Asks the TMS for the terminal's status: the header alone. */
class UtcRequest extends TmsRequest {

    public UtcRequest(CardEaseMobileProperties properties, String revision, Context context) {
        super(properties, revision, context);
    }

    @Override
    public String getRequestType() {
        return "Utc";
    }

    @Override
    public void writeBody(XMLWriter writer) {
    }
}
