/*
 * Converts payment records between rows of the transaction_history table and PaymentData objects,
 * in both directions. Reading builds a MutablePaymentData field by field, turning stored enum
 * names back into constants and epoch milliseconds back into Dates, and hands the merchant
 * currency, the DCC details and the transaction advance state to the three helper mappers held in
 * fields. Writing mirrors this but leaves out most columns whose value is null, so an insert
 * leaves them at the column default and an update leaves them unchanged.
 * getTransactionSelectSyntaxWithCurrencies builds the joined query whose prefixed currency columns
 * the reading side reads alongside the payment columns.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import pl.dortanex.mpos.payment.model.CancelReason;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.DeclineAbortReason;
import pl.dortanex.mpos.payment.model.MutablePaymentData;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;
import pl.dortanex.mpos.tms.api.Cvv2AbsenceReason;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.ManualEntryMode;
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.TransactionType;

public class RowMapperPaymentData implements RowMapper<PaymentData> {
    /**
     * The advance-state mapper is used on both sides, because its previousState, stateTransition
     * and lastState columns live in the same row as the payment.
     */
    private RowMapperTransactionAdvanceState rowMapperTransactionAdvanceState = new RowMapperTransactionAdvanceState();
    private RowMapperDCCInfo rowMapperDccInfo = new RowMapperDCCInfo();
    /**
     * MERCHANT_CURRENCY_PREFIX can be used here although it is declared below, because it is a
     * compile-time constant that Java inlines.
     */
    private RowMapperPOSCurrency rowMapperMerchantCurrency = new RowMapperPOSCurrency(MERCHANT_CURRENCY_PREFIX);

    /**
     * Both strings equal the currency table aliases written literally into
     * getTransactionSelectSyntaxWithCurrencies, so renaming one side means renaming the other.
     */
    public static final String MERCHANT_CURRENCY_PREFIX = "merchantCurrency";
    public static final String CARD_CURRENCY_PREFIX = "cardCurrency";

    @Override
    public PaymentData createObjectFromCursor(Cursor cursor) {
        MutablePaymentData result = new MutablePaymentData();
        result.setLocalId(cursor.getString(cursor.getColumnIndex("transactionId")));
        result.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
        result.setPAN(cursor.getString(cursor.getColumnIndex("PAN")));
        result.setAuthorizationCode(cursor.getString(cursor.getColumnIndex("authorizationCode")));
        result.setHostTransactionId(cursor.getString(cursor.getColumnIndex("hostTransactionId")));
        result.setReceiptTransactionId(cursor.getString(cursor.getColumnIndex("receiptTransactionId")));
        result.setDescription(cursor.getString(cursor.getColumnIndex("description")));

        // The NULL check keeps an absent start time apart from a real time; values are epoch
        // milliseconds as written by getTime().
        int startedAtColumn = cursor.getColumnIndex("startedAt");
        if (!cursor.isNull(startedAtColumn)) {
            result.setStartedAt(new Date(cursor.getLong(startedAtColumn)));
        }

        int completedAtColumn = cursor.getColumnIndex("completedAt");
        if (!cursor.isNull(completedAtColumn)) {
            result.setCompletedAt(new Date(cursor.getLong(completedAtColumn)));
        }

        result.setEmvAID(cursor.getString(cursor.getColumnIndex("AID")));
        result.setEmvApplicationLabel(cursor.getString(cursor.getColumnIndex("ApplicationLabel")));
        result.setUserLogin(cursor.getString(cursor.getColumnIndex("user_login")));
        result.setCurrency(rowMapperMerchantCurrency.createObjectFromCursor(cursor));

        // Here absence is detected by zero instead of a NULL check, so a stored 0 leaves
        // hostTransactionTime unset rather than producing an epoch Date.
        final long hostTransactionTime = cursor.getLong(cursor.getColumnIndex("hostTransactionTime"));
        if (hostTransactionTime != 0) {
            result.setHostTransactionTime(new Date(hostTransactionTime));
        }

        final String terminalSerialNumber = cursor.getString(cursor.getColumnIndex("terminal_serial_number"));
        if (terminalSerialNumber != null) {
            result.setTerminalSerialNumber(terminalSerialNumber);
        }

        final String userStatus = cursor.getString(cursor.getColumnIndex("userVisibleStatus"));
        if (userStatus != null) {
            result.setUserVisibleStatus(PaymentUserStatus.valueOf(userStatus));
        }

        final String cardholderIdMethod = cursor.getString(cursor.getColumnIndex("CardholderIDMethod"));
        if (cardholderIdMethod != null) {
            result.setCardholderIdMethod(CardholderIdMethod.valueOf(cardholderIdMethod));
        }

        final String responseCodeAuth = cursor.getString(cursor.getColumnIndex("hostAuthorizationStatus"));
        if (responseCodeAuth != null) {
            result.setHostResponseCodeAuthorization(POSResponseCode.valueOf(responseCodeAuth));
        }

        final String responseCodeConfirmation = cursor.getString(cursor.getColumnIndex("hostConfirmationStatus"));
        if (responseCodeConfirmation != null) {
            result.setHostResponseCodeConfirmation(POSResponseCode.valueOf(responseCodeConfirmation));
        }

        final String responseCodeCancellation = cursor.getString(cursor.getColumnIndex("hostCancellationStatus"));
        if (responseCodeCancellation != null) {
            result.setHostResponseCodeCancellation(POSResponseCode.valueOf(responseCodeCancellation));
        }

        final String declineAbortReason = cursor.getString(cursor.getColumnIndex("declineAbortReason"));
        if (declineAbortReason != null) {
            result.setDeclineAbortReason(DeclineAbortReason.valueOf(declineAbortReason));
        }

        final String cancelReason = cursor.getString(cursor.getColumnIndex("cancelReason"));
        if (cancelReason != null) {
            result.setCancelReason(CancelReason.valueOf(cancelReason));
        }
        String cardScheme = cursor.getString(cursor.getColumnIndex("CardScheme"));
        if (cardScheme != null) {
            result.setCardScheme(cardScheme);
        }

        String cardType = cursor.getString(cursor.getColumnIndex("CardType"));
        if (cardType != null) {
            result.setCardType(cardType);
        }

        // Any positive integer reads as true; the writer only ever stores 1 or 0.
        result.setCardholderSignatureRequired(
                cursor.getInt(cursor.getColumnIndex("IsSignatureRequired")) > 0);
        final String cvmSignatureResult = cursor.getString(cursor.getColumnIndex("cvm_signature_result"));
        if (cvmSignatureResult != null ) {
            result.setCardholderSignatureVerificationResult(CardholderVerificationResult.valueOf(cvmSignatureResult));
        }

        final String authorizationMode = cursor.getString(cursor.getColumnIndex("authorizationMode"));
        if (authorizationMode != null) {
            result.setAuthorizationMode(AuthorizationMode.valueOf(authorizationMode));
        }

        final String entryMode = cursor.getString(cursor.getColumnIndex("entryMode"));
        if (entryMode != null) {
            result.setCardEntryMode(CardEntryMode.valueOf(entryMode));
        }

        final String manualMode = cursor.getString(cursor.getColumnIndex("manualMode"));
        if (manualMode != null) {
            result.setManualMode(ManualEntryMode.valueOf(manualMode));
        }

        final String cvv2Absence = cursor.getString(cursor.getColumnIndex("cvv2AbsenceReason"));
        if (cvv2Absence != null) {
            result.setCvv2AbsenceReason(Cvv2AbsenceReason.valueOf(cvv2Absence));
        }

        final String transactionType = cursor.getString(cursor.getColumnIndex("transactionType"));
        if (transactionType != null) {
            result.setTransactionType(TransactionType.valueOf(transactionType));
        }
        // A row with a NULL dccStatus is read as a null status.
        final String dccStatusName = cursor.getString(cursor.getColumnIndex("dccStatus"));
        final DCCStatus dccStatus = dccStatusName != null ? DCCStatus.valueOf(dccStatusName) : null;
        result.setDccStatus(dccStatus);
        // DCC details are read only for DCC_ACCEPTED; for any other status, including null, the
        // DCC info stays unset even if the row has DCC columns filled.
        if (dccStatus == DCCStatus.DCC_ACCEPTED) {
            result.setDccInfo(rowMapperDccInfo.createObjectFromCursor(cursor));
        }

        // Always built, even when all three state columns are NULL, which gives an advance state
        // holding null strings.
        result.setTransactionState(rowMapperTransactionAdvanceState.createObjectFromCursor(cursor));

        return result;
    }

    @Override
    public ContentValues createContentValuesFromObject(PaymentData objectToInsert) {
        ContentValues result = new ContentValues();
        result.put("transactionId", objectToInsert.getLocalId());
        // The int amount is boxed as a Long for ContentValues.
        result.put("amount", Long.valueOf(objectToInsert.getAmount()));
        result.put("PAN", objectToInsert.getPAN());
        result.put("authorizationCode", objectToInsert.getAuthorizationCode());
        result.put("description", objectToInsert.getDescription());
        result.put("hostTransactionId", objectToInsert.getHostTransactionId());
        result.put("receiptTransactionId", objectToInsert.getReceiptTransactionId());
        result.put("currencyCode", objectToInsert.getCurrency().getCode());
        result.put("AID", objectToInsert.getEmvAID());
        result.put("ApplicationLabel", objectToInsert.getEmvApplicationLabel());

        String cardScheme = objectToInsert.getCardScheme();
        if (cardScheme != null) {
            result.put("CardScheme", cardScheme);
        }
        String cardType = objectToInsert.getCardType();
        if (cardType != null) {
            result.put("CardType", cardType);
        }

        // Unlike CardScheme and CardType, this value is put even when null, so an update with a
        // null serial number writes NULL into the column.
        result.put("terminal_serial_number", objectToInsert.getTerminalSerialNumber());
        // Null times are skipped rather than stored as NULL, so an update never clears an earlier
        // time.
        if (objectToInsert.getStartedAt() != null) {
            result.put("startedAt", objectToInsert.getStartedAt().getTime());
        }
        if (objectToInsert.getCompletedAt() != null) {
            result.put("completedAt", objectToInsert.getCompletedAt().getTime());
        }
        if (objectToInsert.getHostTransactionTime() != null) {
            result.put("hostTransactionTime", objectToInsert.getHostTransactionTime().getTime());
        }

        final PaymentUserStatus userStatus = objectToInsert.getUserVisibleStatus();
        if (userStatus != null) {
            result.put("userVisibleStatus", userStatus.name());
        }

        final CardholderIdMethod cardholderIdMethod = objectToInsert.getCardholderIdMethod();
        if (cardholderIdMethod != null) {
            result.put("CardholderIDMethod", cardholderIdMethod.name());
        }

        final POSResponseCode responseCodeAuth = objectToInsert.getHostResponseCodeAuthorization();
        if (responseCodeAuth != null) {
            result.put("hostAuthorizationStatus", responseCodeAuth.name());
        }
        final POSResponseCode responseCodeCancellation = objectToInsert.getHostResponseCodeCancellation();
        if (responseCodeCancellation != null) {
            result.put("hostCancellationStatus", responseCodeCancellation.name());
        }
        final POSResponseCode responseCodeConfirmation = objectToInsert.getHostResponseCodeConfirmation();
        if (responseCodeConfirmation != null) {
            result.put("hostConfirmationStatus", responseCodeConfirmation.name());
        }

        final CancelReason cancelReason = objectToInsert.getCancelReason();
        if (cancelReason != null) {
            result.put("cancelReason", cancelReason.name());
        }

        final DeclineAbortReason declineAbortReason = objectToInsert.getDeclineAbortReason();
        if (declineAbortReason != null) {
            result.put("declineAbortReason", declineAbortReason.name());
        }

        // Stored as 1 or 0; the reader treats any positive value as true.
        result.put("IsSignatureRequired", objectToInsert.isCardholderSignatureRequired() ? 1 : 0);
        if (objectToInsert.getCardholderSignatureVerificationResult() != null) {
            result.put("cvm_signature_result", objectToInsert.getCardholderSignatureVerificationResult().name());
        }
        // Merges previousState, stateTransition and lastState into this same row.
        if (objectToInsert.getTransactionState() != null) {
            result.putAll(rowMapperTransactionAdvanceState.createContentValuesFromObject(objectToInsert.getTransactionState()));
        }
        result.put("user_login", objectToInsert.getUserLogin());


        if (objectToInsert.getAuthorizationMode() != null) {
            result.put("authorizationMode", objectToInsert.getAuthorizationMode().name());
        }

        if (objectToInsert.getCardEntryMode() != null) {
            result.put("entryMode", objectToInsert.getCardEntryMode().name());
        }

        if (objectToInsert.getManualMode() != null) {
            result.put("manualMode", objectToInsert.getManualMode().name());
        }

        if (objectToInsert.getCvv2AbsenceReason() != null) {
            result.put("cvv2AbsenceReason", objectToInsert.getCvv2AbsenceReason().name());
        }

        if (objectToInsert.getTransactionType() != null) {
            result.put("transactionType", objectToInsert.getTransactionType().name());
        }

        if (objectToInsert.getDccStatus() != null) {
            result.put("dccStatus", objectToInsert.getDccStatus().name());
        }

        // DCC columns are written only for DCC_ACCEPTED, matching the reading side, so DCC details
        // of payments in other states are not stored.
        if(objectToInsert.getDccStatus() == DCCStatus.DCC_ACCEPTED){
            result.putAll(rowMapperDccInfo.createContentValuesFromObject(objectToInsert.getDccInfo()));
        }

        return result;
    }

    /**
     * Selects every transaction_history column plus two prefixed copies of the currency columns.
     * The merchant currency uses an inner JOIN on currencyCode, so a payment whose code has no
     * currency row drops out of the result; the card currency uses a LEFT JOIN on
     * dccInfoCardCurrency, so non-DCC payments stay with NULL card-currency columns.
     * whereCondition is appended verbatim after WHERE. For example, "transactionId = ?" with a
     * null orderBy ends the query with WHERE transactionId = ? and no ORDER BY.
     */
    public static String getTransactionSelectSyntaxWithCurrencies(String whereCondition, String orderBy) {
        String transactionHistoryField = "*";
        String merchantCurrrency = "merchantCurrency";
        String cardCurrency = "cardCurrency";
        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append("transaction_history").append(".").append(transactionHistoryField).append(", ")
                .append(RowMapperPOSCurrency.getAllColumnsWithPrefixAndAsSyntax(merchantCurrrency)).append(", ")
                .append(RowMapperPOSCurrency.getAllColumnsWithPrefixAndAsSyntax(cardCurrency))
                .append(" FROM " + "transaction_history")
                .append(" JOIN currency merchantCurrency ON (currencyCode = merchantCurrency.code)")
                .append(" LEFT JOIN currency cardCurrency ON (dccInfoCardCurrency = cardCurrency.code)")
                .append(" WHERE ").append(whereCondition);

        // A null orderBy leaves out the clause and keeps the database's order.
        if (orderBy != null) {
            query.append(" ORDER BY ").append(orderBy);
        }
        return query.toString();
    }
}
