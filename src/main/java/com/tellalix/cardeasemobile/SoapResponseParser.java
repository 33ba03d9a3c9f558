package com.tellalix.cardeasemobile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * Reads a SOAP 1.1 response envelope: the fault string of a fault, or else the text of the
 * result element (the first element inside the operation's response).
 */
class SoapResponseParser {

    private String soapError;
    private String responseValue;

    /** False when the text is no SOAP envelope. */
    public boolean parse(String text) {
        if (text == null) {
            return false;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(text));
            boolean envelope = false;
            int bodyDepth = -1;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Envelope")) {
                    envelope = true;
                } else if (name.equals("Body")) {
                    bodyDepth = parser.getDepth();
                } else if (name.equals("faultstring")) {
                    soapError = parser.nextText();
                } else if (bodyDepth > 0 && parser.getDepth() == bodyDepth + 2 && responseValue == null) {
                    responseValue = parser.nextText();
                }
            }
            if (envelope && responseValue == null && soapError == null) {
                responseValue = "";
            }
            return envelope;
        } catch (Exception e) {
            return false;
        }
    }

    /** The fault string, or null when the call succeeded. */
    public String getSoapError() {
        return soapError;
    }

    public String getResponseValue() {
        return responseValue;
    }
}
