/*
 * Carries the outcome of a card transaction. A new instance reports serverUnavailable with an
 * empty error list. populate then copies references, times, card data and extended properties from
 * a host Response, maps its ResultCode onto a ProcessingState, converts the online-approved amount
 * to minor units and maps the provider error code. Setters and addError let callers adjust the
 * result afterwards.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.Response;
import com.tellalix.ResultCode;

import java.io.Serializable;
import java.util.ArrayList;

class TransactionResult2 implements Serializable
{

    private static final long serialVersionUID = -2067421144549654335L;

    public ProcessingState status;
    public String cardEaseReference;
    public String localDateTime;
    public String utc;
    public String amount;
    public String cardReference;
    public String cardHash;
    public String cardSchemeId;
    public ArrayList errors;
    public ArrayList extendedProperties;
    public Currency currency;
    public ErrorType paymentProviderError;

    /**
     * Defaults cover the case where no response ever arrives: the status says the server was
     * unavailable, and errors is ready for addError.
     */
    public TransactionResult2()
    {
        status = ProcessingState.serverUnavailable;
        errors = new ArrayList();
    }

    public void populate(Response response, Currency currency)
    {
        cardEaseReference = response.getCardEaseReference();
        localDateTime = response.getLocalDateTime();
        utc = response.getUTC();
        setStatusFromResultCode(response.getResultCode());
        // A copy, so later changes to the response's list do not reach this object; a null list
        // throws NullPointerException.
        extendedProperties = new ArrayList(response.getExtendedProperties());
        cardHash = response.getCardHash();
        cardReference = response.getCardReference();
        String amt = response.getAmountOnlineApproved();
        cardSchemeId = response.getCardSchemeId();

        // With no approved amount or no currency, amount keeps its previous value; a non-numeric
        // string throws NumberFormatException.
        if (amt != null && currency != null)
        {
            // Amounts are converted to minor units: "12.34" with exponent 2 gives 1234. The int
            // value is rounded, so binary error such as 1233.9999 does not lose a unit.
            double total = Double.parseDouble(amt) * Math.pow(10.0, currency.getExponent());
            // Math.round returns a long, which the cast narrows to int, so only results up to
            // Integer.MAX_VALUE minor units come through unchanged.
            amount = "" + (int)Math.round(total);
        }

        // Both a null code and one that fromCode does not recognise end up as None.
        paymentProviderError = response.getPaymentProviderErrorCode() == null ? ErrorType.None : ErrorType.fromCode(response.getPaymentProviderErrorCode());

        this.currency = currency;
    }

    public final void setStatusFromResultCode(ResultCode resultCode)
    {
        // Empty maps to serverUnavailable and VoiceReferralRequired to rejected; any other code
        // leaves status unchanged, and a null code throws NullPointerException at the switch.
        switch (resultCode)
        {
            case Empty:
                status = ProcessingState.serverUnavailable;
                break;
            case Approved:
                status = ProcessingState.approved;
                break;
            case Declined:
                // The callers read voided as a host decline and declined as a partial approval.
                status = ProcessingState.voided;
                break;
            case VoiceReferralRequired:
                status = ProcessingState.rejected;
                break;
            case PartialApproval:
                status = ProcessingState.declined;
                break;
            default:
                break;
        }
    }

    public void addError(CardEaseMobileErrorCode.TransactionErrorCode err)
    {
        errors.add(err);
    }

    public void setStatus(ProcessingState newStat)
    {
        status = newStat;
    }

    public void setCardEaseReference(String reference)
    {
        cardEaseReference = reference;
    }

    public void setLocalDateTime(String date)
    {
        localDateTime = date;
    }

    public ProcessingState getStatus()
    {
        return status;
    }

    public String getCardEaseReference()
    {
        return cardEaseReference;
    }

    public String getLocalDateTime()
    {
        return localDateTime;
    }

    public String getUtc()
    {
        return utc;
    }

    public String getAmount()
    {
        return amount;
    }


    /**
     * Returns the live list, so changes made by the caller alter this result.
     */
    public ArrayList<CardEaseMobileErrorCode.TransactionErrorCode> getErrors()
    {
        return errors;
    }

    public ArrayList getExtendedProperties()
    {
        return extendedProperties;
    }

    public String getCardReference()
    {
        return cardReference;
    }

    public void setCardReference(String cardReference)
    {
        this.cardReference = cardReference;
    }

    public String getCardHash()
    {
        return cardHash;
    }

    public String getCardSchemeId()
    {
        return cardSchemeId;
    }

    public Currency getCurrency()
    {
        return currency;
    }
}
