package com.tellalix.cardeasemobile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A TMS answer made of Property elements, each a name attribute and a text value, as the
 * configuration download is.
 */
abstract class PropertyResponse extends ResponseReader {

    public final HashMap<String, String> properties = new HashMap<String, String>();

    @Override
    public void read(InputStream in) throws IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("Property")) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.nextText();
                    if (name != null) {
                        properties.put(name, value);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    /** The value, or "" when the response does not hold it. */
    public String get(String name) {
        String value = properties.get(name);
        return value == null ? "" : value;
    }
}
