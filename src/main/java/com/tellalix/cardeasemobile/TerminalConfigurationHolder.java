package com.tellalix.cardeasemobile;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The terminal configuration the TMS sends: EMV tag values per card application. The text holds
 * one entry a line, "AID TAG VALUE" separated by blanks (the tag as "0x9f33" or "9F33"); lines
 * starting with # are comments.
 */
class TerminalConfigurationHolder {

    private final ArrayList<String[]> entries = new ArrayList<String[]>();

    private TerminalConfigurationHolder() {
    }

    /** Null when the text holds no entry or a line that is not three fields. */
    public static TerminalConfigurationHolder parse(String text) {
        TerminalConfigurationHolder holder = new TerminalConfigurationHolder();
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            String[] fields = line.split("\\s+");
            if (fields.length != 3) {
                return null;
            }
            holder.entries.add(new String[] { fields[0].toUpperCase(Locale.US), normaliseTag(fields[1]), fields[2] });
        }
        return holder.entries.isEmpty() ? null : holder;
    }

    private static String normaliseTag(String tag) {
        String t = tag.toLowerCase(Locale.US);
        return t.startsWith("0x") ? t.substring(2) : t;
    }

    /**
     * The value of the tag for the card application; with exactMatch false an entry whose AID
     * starts the card's AID (a partial AID) matches too. Null when none does.
     */
    public String getTagValue(String aid, String tag, boolean exactMatch) {
        if (aid == null) {
            return null;
        }
        String cardAid = aid.toUpperCase(Locale.US);
        String wanted = normaliseTag(tag);
        for (String[] entry : entries) {
            boolean aidMatches = exactMatch ? cardAid.equals(entry[0]) : cardAid.startsWith(entry[0]);
            if (aidMatches && wanted.equals(entry[1])) {
                return entry[2];
            }
        }
        return null;
    }
}
