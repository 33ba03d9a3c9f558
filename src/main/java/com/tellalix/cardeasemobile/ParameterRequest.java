package com.tellalix.cardeasemobile;

import android.content.Context;

import com.tellalix.internal.XMLWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A TMS request whose body is a list of named parameters. */
abstract class ParameterRequest extends TmsRequest {

    public final HashMap<String, String> parameters;

    public ParameterRequest(CardEaseMobileProperties properties, String revision, Context context,
            HashMap<String, String> parameters) {
        super(properties, revision, context);
        this.parameters = parameters;
    }

    public static void writeParameters(XMLWriter writer, String element, Map<String, String> values) throws IOException {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            writer.writeStartElement(element);
            writer.writeAttributeString("name", entry.getKey());
            writer.writeString(entry.getValue() == null ? "" : entry.getValue());
            writer.writeEndElement();
        }
    }

    @Override
    public void writeBody(XMLWriter writer) throws IOException {
        writeParameters(writer, "Parameter", parameters);
    }
}
