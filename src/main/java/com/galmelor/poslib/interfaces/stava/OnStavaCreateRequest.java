package com.galmelor.poslib.interfaces.stava;

import com.galmelor.poslib.enums.StavaAddressResponseCode;
import com.galmelor.poslib.enums.StavaResponseCode;

import java.util.List;

/**
 * Result of sending an order to Stava.
 */
public interface OnStavaCreateRequest {
    void onStavaCreated();

    void onStavaCreateError(String error);

    void onStavaResponseCode(StavaResponseCode responseCode);

    void onStavaResponseCodes(List<StavaAddressResponseCode> responseCodes);
}
