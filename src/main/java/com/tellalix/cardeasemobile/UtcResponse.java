package com.tellalix.cardeasemobile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The TMS status answer: whether an update is required, the terminal state and the server time. */
class UtcResponse extends PropertyResponse {

    public String getApplicationUpdateRequired() {
        return get("ApplicationState");
    }

    public String getTerminalState() {
        return get("TerminalState");
    }

    public String getConfigUpdateRequired() {
        return get("ConfigUpdateRequired");
    }

    /** The Utc property (yyyyMMddHHmmss, UTC), or null. */
    public Date getTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(get("Utc"));
        } catch (ParseException e) {
            return null;
        }
    }
}
