package com.tellalix.cardeasemobile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Turns the XML the history service returns into records: each element under the root is a
 * record, and each element under a record a field with its text.
 */
final class SoapResponseDeserializer {

    private SoapResponseDeserializer() {
    }

    static List<LinkedHashMap<String, String>> records(String xml) throws IOException {
        List<LinkedHashMap<String, String>> records = new ArrayList<LinkedHashMap<String, String>>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            LinkedHashMap<String, String> record = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    record = new LinkedHashMap<String, String>();
                    records.add(record);
                } else if (event == XmlPullParser.START_TAG && parser.getDepth() == 3 && record != null) {
                    String name = parser.getName();
                    record.put(name, parser.nextText());
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return records;
    }

    public static List<SOAPTransaction> deserializeTransactions(String xml) throws IOException {
        List<SOAPTransaction> result = new ArrayList<SOAPTransaction>();
        for (LinkedHashMap<String, String> fields : records(xml)) {
            result.add(new SOAPTransaction(fields));
        }
        return result;
    }

    public static List<SOAPTransactionStatistic> deserializeTransactionStatistics(String xml) throws IOException {
        List<SOAPTransactionStatistic> result = new ArrayList<SOAPTransactionStatistic>();
        for (LinkedHashMap<String, String> fields : records(xml)) {
            result.add(new SOAPTransactionStatistic(fields));
        }
        return result;
    }

    /** The first record, or null when there is none. */
    public static SOAPExtendedTransaction deserializeExtendedTransaction(String xml) throws IOException {
        List<LinkedHashMap<String, String>> records = records(xml);
        return records.isEmpty() ? null : new SOAPExtendedTransaction(records.get(0));
    }
}
