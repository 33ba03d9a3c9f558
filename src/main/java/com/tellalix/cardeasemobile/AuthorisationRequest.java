package com.tellalix.cardeasemobile;

import com.tellalix.ExtendedProperty;
import com.tellalix.ICCTag;

import java.util.List;

/** What a PIN pad session sends for online authorisation: the card data and the amounts. */
class AuthorisationRequest {

    private final TransactionTypeEnum transactionType;
    private final String amount;
    private final CardEaseMobileAmountTypeEnum amountType;
    private final String tip;
    private final String userReference;
    private final String track2;
    private final String track;
    private final String authCode;
    private final PinPad.InterfaceType interfaceType;
    private final List<ICCTag> iccTags;
    private final List<ExtendedProperty> extendedProperties;
    private final boolean iccFailed;

    public AuthorisationRequest(TransactionTypeEnum transactionType, String amount, CardEaseMobileAmountTypeEnum amountType,
            String tip, String userReference, String track2, String track, String authCode, PinPad.InterfaceType interfaceType,
            List<ICCTag> iccTags, List<ExtendedProperty> extendedProperties, boolean iccFailed) {
        this.transactionType = transactionType;
        this.amount = amount;
        this.amountType = amountType;
        this.tip = tip;
        this.userReference = userReference;
        this.track2 = track2;
        this.track = track;
        this.authCode = authCode;
        this.interfaceType = interfaceType;
        this.iccTags = iccTags;
        this.extendedProperties = extendedProperties;
        this.iccFailed = iccFailed;
    }

    public TransactionTypeEnum getTransactionType() {
        return transactionType;
    }

    public String getAmount() {
        return amount;
    }

    public CardEaseMobileAmountTypeEnum getAmountType() {
        return amountType;
    }

    public String getTip() {
        return tip;
    }

    public String getUserReference() {
        return userReference;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack() {
        return track;
    }

    public String getAuthCode() {
        return authCode;
    }

    public PinPad.InterfaceType getInterfaceType() {
        return interfaceType;
    }

    public List<ICCTag> getIccTags() {
        return iccTags;
    }

    public List<ExtendedProperty> getExtendedProperties() {
        return extendedProperties;
    }

    public boolean hasIccFailed() {
        return iccFailed;
    }
}
