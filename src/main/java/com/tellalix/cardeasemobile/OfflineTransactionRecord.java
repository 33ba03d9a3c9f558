/*
 * Holds one stored offline transaction (amount, references, type, state, error codes, auth type
 * and scope) as plain fields with getters. Records are ordered by their date-time string through
 * compareTo, and their error codes travel to and from a comma-separated text form through
 * errorCodesAsString and setErrorCodesFromString. id, key and errorCodes are not set by the
 * constructor and must be filled in afterwards by the setters.
 */
package com.tellalix.cardeasemobile;

import java.util.ArrayList;
import java.util.List;

class OfflineTransactionRecord implements Comparable {

    public String getDateAndTime() {
        return dateAndTime;
    }

    public enum AuthType{
        EMPTY,
        OFFLINE,
        VOICE_REFERRAL,
        DEFERRED_AUTH,
    }

    public enum Scope {
        PUBLIC,
        PRIVATE
    }

	public String dateAndTime;
	public String amount;
    public int attempts;

    public String reference;
    public String token;
    public CEMInternalOfflineRequestType type;
    public String userReference;
    public List errorCodes;
    public OfflineRequest.CEMOfflineRequestState state;
    public AuthType authType;

    public String statusText;
    public String key;
    public Scope scope;
    public String additionalData;

    public int id;

    /**
     * Leaves id at 0, and key and errorCodes at null, until setId, setKey and setErrorCodes or
     * setErrorCodesFromString are called.
     */
    public OfflineTransactionRecord(String dateTime, String amount, String reference, String userReference, String token, int attempts,
                                    CEMInternalOfflineRequestType type, OfflineRequest.CEMOfflineRequestState state, String statusText, AuthType authType, Scope scope, String additionalData) {
        this.dateAndTime = dateTime;
		this.amount = amount;
        this.reference = reference;
        this.userReference = userReference;
		this.token = token;
        this.attempts = attempts;
        this.type = type;
        this.state = state;
        this.statusText = statusText;
        this.authType = authType;
        this.scope = scope;
        this.additionalData = additionalData;
	}

    /**
     * Orders by plain string comparison, so "2024-01-09" sorts before "2024-01-10" only because
     * both strings have the same fixed-width layout with the most significant part first; a null
     * dateAndTime on either side throws.
     */
    public int compareDateTime(OfflineTransactionRecord otr) {
        return dateAndTime.compareTo(otr.dateAndTime);
    }

    @Override
    public int compareTo(Object other) {
        return compareDateTime((OfflineTransactionRecord)other);
    }

    public int getId() { return id; }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) { this.key = key; }

    public int getAttempts() {
        return attempts;
    }

    public Scope getScope() {
        return scope;
    }

    /**
     * Null or empty input gives an empty list rather than null. Because split drops trailing empty
     * strings, "5,7," parses to the codes 5 and 7, and any entry that is not an integer makes
     * parseInt throw.
     */
    public void setErrorCodesFromString(String errorCodes) {
        if (errorCodes == null || errorCodes.length() == 0)
            this.errorCodes = new ArrayList();
        else {
            String[] codes = errorCodes.split(",");
            ArrayList errList = new ArrayList();
            for (String c : codes) {
                if (errorCodes.length() > 0) {
                    int code = Integer.parseInt(c);
                    errList.add(new CardEaseMobileErrorCode(code));
                }
            }
            this.errorCodes = errList;
        }
    }

    public String getKey() {
        return key;
    }

    public String getAmount() {
		return amount;
	}

    public String getReference() {
        return reference;
    }

    public String getUserReference() {
        return userReference;
    }

	public String getToken() {
		return token;
	}

    public CEMInternalOfflineRequestType getType() {
        return type;
    }

    public OfflineRequest.CEMOfflineRequestState getState() {
        return state;
    }

    public String getStatusText() {
        return statusText;
    }

    public List getErrorCodes() {
        return errorCodes;
    }

    /**
     * Writes a trailing comma, for example codes 5 and 7 become "5,7,", which
     * setErrorCodesFromString reads back as the same two codes; no codes gives "".
     */
    public String errorCodesAsString() {
        String errors = "";
        if (errorCodes == null || errorCodes.size() == 0)
            return errors;

        for (Object ec : errorCodes) {
            errors += ((CardEaseMobileErrorCode)ec).getCode() + ",";
        }

        return errors;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setErrorCodes(List errorCodes) {
        this.errorCodes = errorCodes;
    }
}
