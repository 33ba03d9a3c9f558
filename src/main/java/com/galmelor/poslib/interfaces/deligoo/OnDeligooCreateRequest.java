package com.galmelor.poslib.interfaces.deligoo;

import com.galmelor.poslib.enums.DeligooAddressResponseCode;
import com.galmelor.poslib.enums.DeligooResponseCode;
import java.util.List;

/**
 * Result of creating a Deligoo delivery.
 */
public interface OnDeligooCreateRequest {
    void onDeligooCreated();

    void onDeligooCreateError(String error);

    void onDeligooResponseCode(DeligooResponseCode responseCode);

    void onDeligooAddressResponseCodes(List<DeligooAddressResponseCode> responseCodes);
}
