package com.galmelor.poslib.interfaces.deligoo;

import com.galmelor.poslib.enums.DeligooResponseCode;

/**
 * Result of returning a Deligoo delivery.
 */
public interface OnDeligooReturnRequest {
    void onDeligooReturned();

    void onDeligooReturnError(String error);

    void onDeligooReturnResponseCode(DeligooResponseCode responseCode);
}
