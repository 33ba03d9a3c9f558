package com.tellalix.cardeasemobile;

import android.content.Context;

import com.tellalix.internal.XMLWriter;

import java.io.IOException;
import java.util.HashMap;

/** Reports to the TMS the configuration result it applied, with the given parameters. */
class StatusRequest extends ParameterRequest {

    public final ConfigResult configResult;

    public StatusRequest(CardEaseMobileProperties properties, String revision, Context context,
            ConfigResult configResult, HashMap<String, String> parameters) {
        super(properties, revision, context, parameters);
        this.configResult = configResult;
    }

    @Override
    public String getRequestType() {
        return "Status";
    }

    @Override
    public void writeBody(XMLWriter writer) throws IOException {
        super.writeBody(writer);
        if (configResult != null) {
            writeParameters(writer, "Result", configResult.values);
        }
    }
}
