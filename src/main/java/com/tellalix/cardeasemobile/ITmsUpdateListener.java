package com.tellalix.cardeasemobile;

import java.util.Date;

/**
 * Result of an update of the terminal configuration from the TMS.
 */
public interface ITmsUpdateListener {
    void updateFailed(CardEaseMobileErrorCode cardEaseMobileErrorCode);

    void updateFinished(Date dateUpdated);
}
