/*
 * Converts a POSTransaction from the tms API, together with the user and merchant it belongs to,
 * into the app's MPOSTransaction model. The public method first rejects every type other than SALE
 * and PREAUTH. It then copies fields one to one onto a new MPOSTransactionBase. Status and entry
 * mode are translated through two private switch helpers. Manual-entry fields are copied only when
 * ManualInfo is present, and the class keeps no state, so calls need no particular order.
 */
package pl.dortanex.mpos.model.mappers;

import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.MPOSTransactionBase;
import pl.dortanex.mpos.model.MobileMerchant;
import pl.dortanex.mpos.model.MobileUser;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.tms.api.EntryMode;
import pl.dortanex.mpos.tms.api.ManualInfo;
import pl.dortanex.mpos.tms.api.POSTransaction;
import pl.dortanex.mpos.tms.api.POSTransactionStatus;
import pl.dortanex.mpos.tms.api.TransactionType;

public class POSTransactionToModelMapper
{
    public static MPOSTransaction toMPOSTransaction(POSTransaction transaction,
                                                    MobileUser user, MobileMerchant merchant)
    {
        // The check runs before anything is built, so an unsupported type yields no partial
        // object; a null transaction fails here with NullPointerException on its first getter.
        checkIfTransactionTypeSupported(transaction.getTransactionType());

        MPOSTransactionBase mposTransactionBase = new MPOSTransactionBase();
        mposTransactionBase.setTransactionType(transaction.getTransactionType());
        mposTransactionBase.setLocalId(transaction.getDeviceTransactionId());
        mposTransactionBase.setHostTransactionId(transaction.getHostTransactionId());
        mposTransactionBase.setHostReceiptId(transaction.getReceiptTransactionId());
        mposTransactionBase.setDescription(transaction.getDescription());
        mposTransactionBase.setAmount(transaction.getAmount());
        mposTransactionBase.setTerminalSerialNumber(transaction.getTerminalSerialNumber());
        mposTransactionBase.setMaskedPAN(transaction.getPanMasked());
        mposTransactionBase.setCurrency(transaction.getCurrency());
        mposTransactionBase.setCardScheme(transaction.getCardScheme());
        mposTransactionBase.setCardType(transaction.getCardType());
        mposTransactionBase.setAuthorizationCode(transaction.getAuthorizationCode());
        mposTransactionBase.setHostTransactionTime(transaction.getTransactionTime());
        mposTransactionBase.setEmvApplicationLabel(transaction.getApplicationLabel());
        mposTransactionBase.setCardholderIdMethod(transaction.getCardholderIdMethod());
        // Status is mapped, not copied: for example REVERSED becomes ABORTED, and a null status
        // stays null.
        mposTransactionBase.setUserVisibleStatus(getPaymentUserStatusFromPOSTransactionStatus(transaction.getStatus()));
        // Both contactless variants collapse to CONTACTLESS, KEY_ENTERED becomes MANUAL, and any
        // other mode becomes INVALID.
        mposTransactionBase.setCardEntryMode(mapEntryModeToCardEntryMode(transaction.getEntryMode()));
        mposTransactionBase.setAuthorizationMode(transaction.getAuthorizationMode());

        // Without ManualInfo, manualMode and cvv2AbsenceReason keep whatever MPOSTransactionBase
        // starts them with.
        ManualInfo manualInfo = transaction.getManualInfo();
        if(manualInfo != null) {
            mposTransactionBase.setManualMode(manualInfo.getManualEntryMode());
            mposTransactionBase.setCvv2AbsenceReason(manualInfo.getCvv2AbsenceReason());
        }

        mposTransactionBase.setDccStatus(transaction.getDccStatus());
        mposTransactionBase.setDccInfo(transaction.getDccInfo());

        mposTransactionBase.setPreauthorizationInfo(transaction.getPreauthorizationInfo());
        mposTransactionBase.setVoidTime(transaction.getVoidTime());

        // User and merchant are stored as given, with no null check.
        mposTransactionBase.setUser(user);
        mposTransactionBase.setMerchant(merchant);

        return mposTransactionBase;
    }

    private static void checkIfTransactionTypeSupported(TransactionType transactionType) throws IllegalArgumentException {
        // A null type matches neither comparison, so it is rejected too, with the message
        // "TransactionType null is not supported".
        boolean transactionTypeSupported = (transactionType == TransactionType.PREAUTH)||
                (transactionType == TransactionType.SALE);
        if(!transactionTypeSupported)
            throw new IllegalArgumentException("TransactionType " + transactionType + " is not supported");
    }

    private static PaymentUserStatus getPaymentUserStatusFromPOSTransactionStatus(POSTransactionStatus transactionStatus)
    {
        // Switching on a null enum throws NullPointerException, so null is handled first and
        // passed through as null.
        if (transactionStatus == null)
            return null;
        switch (transactionStatus) {
            case ACCEPTED:
                return PaymentUserStatus.ACCEPTED;
            case DECLINED:
                return PaymentUserStatus.DECLINED;
            case PREAUTHORIZED:
                return PaymentUserStatus.PREAUTHORIZED;
            case PREAUTHORIZATION_COMPLETED:
                return PaymentUserStatus.PREAUTHORIZATION_COMPLETED;
            case VOIDED:
                return PaymentUserStatus.VOIDED;
            case REVERSED:
                // REVERSED maps explicitly to ABORTED, and the return after the switch gives
                // ABORTED for any constant not listed.
                return PaymentUserStatus.ABORTED;
        }
        return PaymentUserStatus.ABORTED;
    }

    private static CardEntryMode mapEntryModeToCardEntryMode(EntryMode entryMode)
    {
        // Guarded for the same reason as the status mapping: a switch on null would throw.
        if(entryMode == null)
            return null;
        switch(entryMode) {
            case CONTACTLESS_ICC:
            case CONTACTLESS_MSD:
                return CardEntryMode.CONTACTLESS;
            case ICC:
                return CardEntryMode.ICC;
            case MAGSTRIPE:
                return CardEntryMode.MAGSTRIPE;
            case MAGSTRIPE_FALLBACK:
                return CardEntryMode.FALLBACK;
            case KEY_ENTERED:
                return CardEntryMode.MANUAL;
        }
        // Reached for any EntryMode not matched above; isValidCard returns false for INVALID.
        return CardEntryMode.INVALID;
    }
}
