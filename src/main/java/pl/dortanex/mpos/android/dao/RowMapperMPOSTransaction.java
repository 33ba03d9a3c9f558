/*
 * Maps a transaction to and from a transaction_history row. Reading expects a cursor from the
 * query that getTransactionSelectSyntaxWithCurrenciesAndPreauthorizationInfo builds, because the
 * nested currency, DCC and preauthorization mappers all read their aliased or joined columns from
 * the same row. Enum fields are stored as constant names, and nullable fields are skipped when
 * null on both write and read. The user and merchant given at construction are attached to every
 * transaction this mapper reads.
 */
package pl.dortanex.mpos.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.MPOSTransactionBase;
import pl.dortanex.mpos.model.MobileMerchant;
import pl.dortanex.mpos.model.MobileUser;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.DeclineAbortReason;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;
import pl.dortanex.mpos.tms.api.Cvv2AbsenceReason;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.ManualEntryMode;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.TransactionType;

public class RowMapperMPOSTransaction implements RowMapper<MPOSTransaction> {
	
	/**
	 * Used only when the DCC status is DCC_ACCEPTED, on both write and read.
	 */
	private final RowMapperDCCInfo rowMapperDccInfo = new RowMapperDCCInfo();
	private final RowMapperPOSCurrency rowMapperMerchantCurrency = new RowMapperPOSCurrency("merchantCurrency");
	private final RowMapperPreauthorizationInfo rowMapperPreauthorizationInfo = new RowMapperPreauthorizationInfo();
	
	/**
	 * With the no-argument constructor these stay null, so transactions read by that instance
	 * carry no user or merchant.
	 */
	private MobileUser user;
	private MobileMerchant merchant;

	public RowMapperMPOSTransaction() {
	}
	
	public RowMapperMPOSTransaction(MobileUser user, MobileMerchant merchant) {
		this.user = user;
		this.merchant = merchant;
	}

	@Override
	public MPOSTransaction createObjectFromCursor(Cursor c) {
		MPOSTransactionBase trx = new MPOSTransactionBase();
		trx.setLocalId(c.getString(c.getColumnIndex("transactionId")));
        trx.setAmount(c.getInt(c.getColumnIndex("amount")));
        trx.setMaskedPAN(c.getString(c.getColumnIndex("PAN")));
        trx.setAuthorizationCode(c.getString(c.getColumnIndex("authorizationCode")));
        trx.setHostTransactionId(c.getString(c.getColumnIndex("hostTransactionId")));
        trx.setHostReceiptId(c.getString(c.getColumnIndex("receiptTransactionId")));
        trx.setDescription(c.getString(c.getColumnIndex("description")));

        // A stored 0 counts as no time, so the date stays unset instead of becoming the epoch.
        long n = c.getLong(c.getColumnIndex("startedAt"));
        if (n != 0L) trx.setStartedAt(new Date(n));
        n = c.getLong(c.getColumnIndex("hostTransactionTime"));
        if (n != 0L) trx.setHostTransactionTime(new Date(n));

        trx.setEmvAID(c.getString(c.getColumnIndex("AID")));
        trx.setEmvApplicationLabel(c.getString(c.getColumnIndex("ApplicationLabel")));

        POSCurrency merchantCurrency = rowMapperMerchantCurrency.createObjectFromCursor(c);
        trx.setCurrency(merchantCurrency);

        String serialNumberString = c.getString(c.getColumnIndex("terminal_serial_number"));
        if (serialNumberString != null) {
            trx.setTerminalSerialNumber(serialNumberString);
        }

        // Each enum column follows the same rule: NULL leaves the field unset, and any other value
        // must be an existing constant name or valueOf throws.
        String userVisibleStatusString = c.getString(c.getColumnIndex("userVisibleStatus"));
        if (userVisibleStatusString != null) {
            PaymentUserStatus userVisibleStatus = PaymentUserStatus.valueOf(userVisibleStatusString);
            trx.setUserVisibleStatus(userVisibleStatus);
        }

        String cardholderIdMethodString = c.getString(c.getColumnIndex("CardholderIDMethod"));
        if (cardholderIdMethodString != null) {
            trx.setCardholderIdMethod(CardholderIdMethod.valueOf(cardholderIdMethodString));
        }

        String declineAbortReasonString = c.getString(c.getColumnIndex("declineAbortReason"));
        if (declineAbortReasonString != null) {
            trx.setDeclineAbortReason(DeclineAbortReason.valueOf(declineAbortReasonString));
        }

        String cardScheme = c.getString(c.getColumnIndex("CardScheme"));
        if (cardScheme != null) trx.setCardScheme(cardScheme);

        String cardType = c.getString(c.getColumnIndex("CardType"));
        if (cardType != null) trx.setCardType(cardType);

        // Written as 1 or 0, and any positive value reads back as true.
        trx.setCardholderSignatureRequired(c.getInt(c.getColumnIndex("IsSignatureRequired"))>0);
        String cvmSignatureResultString = c.getString(c.getColumnIndex("cvm_signature_result"));
        if (cvmSignatureResultString != null) {
            trx.setCardholderSignatureVerificationResult(
                    CardholderVerificationResult.valueOf(cvmSignatureResultString));
        }

        String authorizationModeString = c.getString(c.getColumnIndex("authorizationMode"));
        if (authorizationModeString!=null) {
            AuthorizationMode authorizationMode = AuthorizationMode.valueOf(authorizationModeString);
            trx.setAuthorizationMode(authorizationMode);
        }

        String cardEntryModeString = c.getString(c.getColumnIndex("entryMode"));
        if (cardEntryModeString!=null) {
        	CardEntryMode cardEntryMode = CardEntryMode.valueOf(cardEntryModeString);
        	trx.setCardEntryMode(cardEntryMode);
        }

        String manulModeString = c.getString(c.getColumnIndex("manualMode"));
        if (manulModeString != null) {
            trx.setManualMode(ManualEntryMode.valueOf(manulModeString));
        }

        String cvv2AbsenceString = c.getString(c.getColumnIndex("cvv2AbsenceReason"));
        if (cvv2AbsenceString != null) {
            trx.setCvv2AbsenceReason(Cvv2AbsenceReason.valueOf(cvv2AbsenceString));
        }

        String txTypeString = c.getString(c.getColumnIndex("transactionType"));
        if (txTypeString != null) {
            trx.setTransactionType(TransactionType.valueOf(txTypeString));
        }

        // The local default only drives the DCC check below, because setDccStatus runs only when
        // the column is not NULL.
        DCCStatus dccStatus = DCCStatus.DCC_NOT_OFFERED;
        final int dccStatusColumnIndex = c.getColumnIndex("dccStatus");
        if (!c.isNull(dccStatusColumnIndex)) {
            String dccStatusString = c.getString(dccStatusColumnIndex);
            dccStatus = DCCStatus.valueOf(dccStatusString);
            trx.setDccStatus(dccStatus);
        }
        // For example, a row with dccStatus DCC_ACCEPTED also gets its rate, margin, card amount
        // and card currency filled in, and any other status leaves dccInfo unset.
        if (dccStatus == DCCStatus.DCC_ACCEPTED) {
            trx.setDccInfo(rowMapperDccInfo.createObjectFromCursor(c));
        }
        // This column is tested for SQL NULL rather than for 0, unlike startedAt and
        // hostTransactionTime.
        int voidTimeColIndex = c.getColumnIndex("voidTime");
        if (!c.isNull(voidTimeColIndex)) {
            long voidTimeMillis = c.getLong(voidTimeColIndex);
            Date voidTime = new Date(voidTimeMillis);
            trx.setVoidTime(voidTime);
        }
        // This must follow the transactionType parsing. A preauthorization whose left join found
        // no preauthorization row gets info derived from the transaction itself.
        if (TransactionType.PREAUTH == trx.getTransactionType()) {
        	if (rowMapperPreauthorizationInfo.isPreauthorizationInfoInRow(c)) {
        		trx.setPreauthorizationInfo(rowMapperPreauthorizationInfo.createObjectFromCursor(c));
        	} else {
		    	trx.setPreauthorizationInfo(rowMapperPreauthorizationInfo.createValidPreauthorizationInfo(trx));
        	}
        }
		trx.setUser(user);
		trx.setMerchant(merchant);
		return trx;
	}

	@Override
	public ContentValues createContentValuesFromObject(MPOSTransaction tx) {
		// Only MPOSTransactionBase is accepted, and any other implementation raises
		// ClassCastException here.
		MPOSTransactionBase trx = (MPOSTransactionBase) tx;
		ContentValues cv = new ContentValues();
		cv.put("transactionId", trx.getLocalId());
		cv.put("amount", trx.getAmount());
		cv.put("PAN", trx.getMaskedPAN());
		cv.put("authorizationCode", trx.getAuthorizationCode());
		cv.put("description", trx.getDescription());
		cv.put("hostTransactionId", trx.getHostTransactionId());
		cv.put("receiptTransactionId", trx.getHostReceiptId());
		// currencyCode is the key that the select joins to merchantCurrency, and a null currency
		// throws here.
		cv.put("currencyCode", trx.getCurrency().getCode());
        cv.put("AID", trx.getEmvAID());
        cv.put("ApplicationLabel", trx.getEmvApplicationLabel());

		String cardScheme = trx.getCardScheme();
		if(cardScheme!=null) {
			cv.put("CardScheme", cardScheme);
		}

		String cardType = trx.getCardType();
		if(cardType!=null) {
			cv.put("CardType", cardType);
		}
		cv.put("terminal_serial_number", trx.getTerminalSerialNumber());

		// Times are stored as epoch milliseconds and omitted when null.
		if (trx.getStartedAt() != null) {
            cv.put("startedAt", trx.getStartedAt().getTime());
        }
		if (trx.getHostTransactionTime() != null) {
            cv.put("hostTransactionTime", trx.getHostTransactionTime().getTime());
        }
		PaymentUserStatus userVisibleStatus = trx.getUserVisibleStatus();
        if (userVisibleStatus != null) {
            cv.put("userVisibleStatus",	userVisibleStatus.name());
        }
		CardholderIdMethod cardholderIdMethod = trx.getCardholderIdMethod();
		if (cardholderIdMethod != null) {
            cv.put("CardholderIDMethod", cardholderIdMethod.name());
        }
		DeclineAbortReason declineAbortReason = trx.getDeclineAbortReason();
		if (declineAbortReason != null) {
            cv.put("declineAbortReason", declineAbortReason.name());
        }

		cv.put("IsSignatureRequired", trx.isCardholderSignatureRequired() ? 1 : 0);
		if (trx.getCardholderSignatureVerificationResult() != null) {
            cv.put("cvm_signature_result", trx.getCardholderSignatureVerificationResult().name());
        }

		// The transaction must have a user, or this line throws.
		cv.put("user_login", trx.getUser().getUserLogin());

		if (trx.getAuthorizationMode() != null) {
            cv.put("authorizationMode", trx.getAuthorizationMode().name());
        }
		if (trx.getCardEntryMode() != null) {
            cv.put("entryMode", trx.getCardEntryMode().name());
        }
		if (trx.getManualMode() != null) {
            cv.put("manualMode", trx.getManualMode().name());
        }
		if (trx.getCvv2AbsenceReason() != null) {
            cv.put("cvv2AbsenceReason", trx.getCvv2AbsenceReason().name());
        }
		if (trx.getTransactionType() != null) {
            cv.put("transactionType", trx.getTransactionType().name());
        }
		if (trx.getDccStatus() != null) {
            cv.put("dccStatus", trx.getDccStatus().name());
        }
		// DCC columns are written only for accepted DCC, which matches the read side.
		if (trx.getDccStatus() == DCCStatus.DCC_ACCEPTED) {
            cv.putAll(rowMapperDccInfo.createContentValuesFromObject(trx.getDccInfo()));
        }
		if (trx.getVoidTime() != null) {
            cv.put("voidTime", trx.getVoidTime().getTime());
        }
		return cv;
	}
	
	/**
	 * Builds the full transaction select. The merchant currency is an inner join, so rows whose
	 * currencyCode has no currency are dropped, while the card currency and preauthorization info
	 * are left joins. where is required and is appended as given.
	 */
	public static String getTransactionSelectSyntaxWithCurrenciesAndPreauthorizationInfo(String where, String orderby) {
		String templateNoWhere = 
				"SELECT transaction_history.*, "
				+ RowMapperPOSCurrency.getAllColumnsWithPrefixAndAsSyntax("merchantCurrency")
				+ ", "
				+RowMapperPOSCurrency.getAllColumnsWithPrefixAndAsSyntax("cardCurrency")
				+ ","
				+ " transactionPreauthInfo.* "
				+ "FROM transaction_history "
				+  "JOIN currency merchantCurrency ON (currencyCode = merchantCurrency.code) "
				+  "LEFT JOIN currency cardCurrency ON (dccInfoCardCurrency = cardCurrency.code) "
				+ "LEFT JOIN transactionPreauthInfo ON (transactionFkId = transactionId) "
				+ "WHERE "
				+ where;
		
		// For example, orderby "startedAt DESC" appends " ORDER BY startedAt DESC", and a null
		// orderby adds nothing.
		String query =  orderby != null ? 
				templateNoWhere + " ORDER BY " + orderby : templateNoWhere;
		return query;
	}

}
