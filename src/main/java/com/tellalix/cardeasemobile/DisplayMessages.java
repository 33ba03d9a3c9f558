/*
 * Resolves message codes to arrays of display lines for the chosen language, falling back in three
 * stages: the current language table, then the "en" table in languageTables, then the built-in
 * DisplayMessageLines defaults. setLanguage picks currentMessages. getMessageWithParams looks a
 * code up and fills <$name$> placeholders with parameter values. getCodeTable returns the first
 * line of the "Code_table" entry from whichever table holds the code. The constructor fills
 * defaultMessages before it calls setLanguage, because setLanguage may point currentMessages at
 * that table.
 */
package com.tellalix.cardeasemobile;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DisplayMessages {
	/**
	 * Maps a language code to a Hashtable of message code to String[]. It must hold an "en" table
	 * whenever a code can be missing from currentMessages, because both lookups call get on that
	 * entry without a null check.
	 */
	public Hashtable		languageTables;
	/**
	 * Table of the active language; once setLanguage returns it is never null, because its last
	 * fallback is defaultMessages.
	 */
	public Hashtable		currentMessages;
	/**
	 * Last-resort table, filled only in the constructor and keyed by the same message codes
	 * callers pass in.
	 */
	public Hashtable		defaultMessages;

	public DisplayMessages(Hashtable messageLanguages, String initialLanguage) {
		this.languageTables = messageLanguages;
		this.defaultMessages = new Hashtable();

		this.defaultMessages.put("CONTACTLESS_START", DisplayMessageLines.contactlessStart);
		this.defaultMessages.put("PLEASE_INSERT_OR_SWIPE_CARD", DisplayMessageLines.insertOrSwipeCard);
		this.defaultMessages.put("PLEASE_INSERT_OR_SWIPE_CARD_CNTL", DisplayMessageLines.insertOrSwipeCardCntl);
		this.defaultMessages.put("PLEASE_INSERT_CARD", DisplayMessageLines.insertCard);
		this.defaultMessages.put("PLEASE_INSERT_CARD_CNTL", DisplayMessageLines.insertCardCntl);
		this.defaultMessages.put("PLEASE_SWIPE_CARD", DisplayMessageLines.swipeCard);
		this.defaultMessages.put("PLEASE_SWIPE_CARD_CNTL", DisplayMessageLines.swipeCardCntl);
		this.defaultMessages.put("ENTER_GRATUITY", DisplayMessageLines.enterGratuity);
		this.defaultMessages.put("PROCESSING_TRANSACTION", DisplayMessageLines.processingTransaction);
		this.defaultMessages.put("PLEASE_REMOVE_CARD", DisplayMessageLines.removeCard);
		this.defaultMessages.put("PLEASE_REMOVE_CARD_ONE_LINE", DisplayMessageLines.removeCardOneLine);
		this.defaultMessages.put("PLEASE_REMOVE_AND_SWIPE_CARD", DisplayMessageLines.removeAndSwipeCard);
		this.defaultMessages.put("CHECKING_SECURITY_CONFIGURATION", DisplayMessageLines.checkingSecurityConfiguration);
		this.defaultMessages.put("UPDATING_SECURITY_CONFIGURATION", DisplayMessageLines.updatingSecurityConfiguration);
		this.defaultMessages.put("UPDATING", DisplayMessageLines.updating);
		this.defaultMessages.put("UPDATE_COMPLETE", DisplayMessageLines.updateComplete);
		this.defaultMessages.put("TRANSACTION_APPROVED", DisplayMessageLines.transactionApproved);
		this.defaultMessages.put("TRANSACTION_APPROVED_SPENDING_AMOUNT", DisplayMessageLines.transactionApprovedSpendingAmount);
		this.defaultMessages.put("TRANSACTION_DECLINED", DisplayMessageLines.transactionDeclined);
		this.defaultMessages.put("TRANSACTION_DECLINED_SPENDING_AMOUNT", DisplayMessageLines.transactionDeclinedSpendingAmount);
		this.defaultMessages.put("TRANSACTION_TERMINATED", DisplayMessageLines.transactionTerminated);
		this.defaultMessages.put("PARTIAL_APPROVAL_AMOUNT", DisplayMessageLines.partialApprovalAmount);
		this.defaultMessages.put("PARTIAL_APPROVAL_AMOUNT_CARD", DisplayMessageLines.partialApprovalAmountCard);
		this.defaultMessages.put("PARTIAL_APPROVAL_AMOUNT_OFFLINE_AMOUNT", DisplayMessageLines.partialApprovalAmountOfflineAmount);
		this.defaultMessages.put("PARTIAL_APPROVAL_AMOUNT_CARD_OFFLINE_AMOUNT", DisplayMessageLines.partialApprovalAmountCardOfflineAmount);
		this.defaultMessages.put("TRANSACTION_APPROVED_PLEASE_REMOVE_YOUR_CARD", DisplayMessageLines.transactionApprovedRemoveCard);
		this.defaultMessages.put("TRANSACTION_APPROVED_PLEASE_REMOVE_YOUR_CARD_SPENDING_AMOUNT", DisplayMessageLines.transactionApprovedRemoveCardSpendingAmount);
		this.defaultMessages.put("CNTL_TRY_AGAIN_EMVSWIPE", DisplayMessageLines.cntlTryAgainEmvSwipe);
		this.defaultMessages.put("CNTL_TRY_AGAIN_EMV", DisplayMessageLines.cntlTryAgainEmv);
		this.defaultMessages.put("CNTL_TRY_AGAIN_SWIPE", DisplayMessageLines.cntlTryAgainSwipe);
		this.defaultMessages.put("CTL_TRY_AGAIN", DisplayMessageLines.tryAgain);
		this.defaultMessages.put("CHECKING_CONFIGURATION", DisplayMessageLines.checkingConfiguration);
		this.defaultMessages.put("PLEASE_CONFIRM_AMOUNT2", DisplayMessageLines.confirmAmount);
		this.defaultMessages.put("PRESS_C_TO_CANCEL", DisplayMessageLines.pressCToCancel);
		// getCodeTable reads this entry whenever it falls back to the defaults, so it must stay
		// present with at least one line.
		this.defaultMessages.put("Code_table", DisplayMessageLines.codeTable);

		// A null language is treated as "en"; setLanguage then applies its own fallbacks.
		if (initialLanguage != null) {
			this.setLanguage(initialLanguage);
		} else {
			this.setLanguage("en");
		}
	}

	/**
	 * Returns the stored array itself rather than a copy, so a caller that changes its elements
	 * changes the table.
	 */
	public String[] getMessageLines(String msgCode) {
		return this.getMessageWithParams(msgCode, null);
	}

	/**
	 * A code that none of the three tables holds gives null when params is null or empty, and a
	 * NullPointerException at the clone otherwise.
	 */
	public String[] getMessageWithParams(String msgCode, HashMap params) {
		String[] message = (String[]) this.currentMessages.get(msgCode);

		if (message == null) {
			message = (String[]) ((Hashtable) this.languageTables.get("en")).get(msgCode);
		}

		if (message == null) {
			message = (String[]) this.defaultMessages.get(msgCode);
		}

		if (params != null && !params.isEmpty()) {
			// Works on a copy so the substitution never overwrites the shared table entry; a
			// shallow clone is enough because Strings are immutable.
			String[] messageParams = message.clone();
			for (Object key : params.keySet()) {
				// For the key "amount" the placeholder is "<$amount$>". A line "<$AMOUNT$>" also
				// matches, and with the value "12.50" it becomes "12.50".
				String paramKey = "<$" + key + "$>";
				for (int outterIndex = 0; outterIndex < messageParams.length; outterIndex++) {
					String messageLine = messageParams[outterIndex];
					// Both the match and the replacement are case-insensitive. Each
					// parameter value must be a CharSequence.
					if (messageLine.toUpperCase().contains(paramKey.toUpperCase())) {
						// Pattern.quote makes the "$" in the placeholder literal, and
						// quoteReplacement stops a value such as "$5" from being read as a group
						// reference. A null parameter value throws NullPointerException at
						// toString.
						messageParams[outterIndex] = messageLine.replaceAll("(?iu)" + Pattern.quote(paramKey),
								Matcher.quoteReplacement(((CharSequence) params.get(key)).toString()));
					}
				}
			}

			return messageParams;
		} else {
			return message;
		}
	}

	public String getCodeTable(String msgCode) {
		String[] codeTable;
		if (this.currentMessages.containsKey(msgCode)) {
			codeTable = (String[]) this.currentMessages.get("Code_table");
			return codeTable[0];
		} else if (((Hashtable) this.languageTables.get("en")).containsKey(msgCode)) {
			codeTable = (String[]) ((Hashtable) this.languageTables.get("en")).get("Code_table");
			return codeTable[0];
		} else {
			codeTable = (String[]) this.defaultMessages.get("Code_table");
			return codeTable[0];
		}
	}

	/**
	 * An unknown language falls back to "en" and then to the defaults; for example, with only "en"
	 * loaded, setLanguage("fr") selects the "en" table.
	 */
	public void setLanguage(String language) {
		this.currentMessages = (Hashtable) this.languageTables.get(language);

		if (this.currentMessages == null) {
			this.currentMessages = (Hashtable) this.languageTables.get("en");
		}

		if (this.currentMessages == null) {
			this.currentMessages = this.defaultMessages;
		}
	}

	/**
	 * Built-in English lines, each array from one to four lines long, where an empty string is a
	 * blank line. The <$amount$> and <$offlineamount$> placeholders are filled only through
	 * getMessageWithParams. The fields are final, but their array elements can still be changed.
	 */
	public static abstract class DisplayMessageLines {
		static public final String[]	contactlessStart						= { "Press OK For", "Contactless", "", "Press C to cancel" };
		static public final String[]	insertOrSwipeCard						= { "Please Insert or", "Swipe Card", "", "Press C to cancel" };
		static public final String[]	insertOrSwipeCardCntl					= { "Insert or Swipe Card", "or Press OK", "for Contactless", "Press C to cancel" };
		static public final String[]	insertCard								= { "", "Please Insert Card", "", "Press C to cancel" };
		static public final String[]	insertCardCntl							= { "Please Insert Card", "or Press OK", "for Contactless", "Press C to cancel" };
		static public final String[]	swipeCard								= { "", "Please Swipe Card", "", "Press C to cancel" };
		static public final String[]	swipeCardCntl							= { "Please Swipe Card", "or Press OK", "for Contactless", "Press C to cancel" };
		static public final String[]	enterGratuity							= { "", "Add Gratuity?", "", "Press C to cancel" };
		static public final String[]	processingTransaction					= { "Processing", "Transaction", "", "Please wait..." };
		static public final String[]	removeCard								= { "", "Please Remove Card", "", "Press C to cancel" };
		static public final String[]	removeCardOneLine						= { "Please Remove Card" };
		static public final String[]	removeAndSwipeCard						= { "Please Remove and", "Swipe Card", "", "Press C to cancel" };
		static public final String[]	checkingSecurityConfiguration			= { "", "Checking Security", "Configuration..." };
		static public final String[]	updatingSecurityConfiguration			= { "", "Updating Security", "Configuration..." };
		static public final String[]	updating								= { "", "Updating...", "" };
		static public final String[]	updateComplete							= { "", "Updating Complete" };
		static public final String[]	transactionApproved						= { "", "Transaction", "Approved" };
		static public final String[]	transactionApprovedSpendingAmount		= { "Transaction", "Approved", "", "Balance: <$offlineamount$>" };
		static public final String[]	transactionDeclined						= { "", "Transaction", "Declined" };
		static public final String[]	transactionDeclinedSpendingAmount		= { "Transaction", "Declined", "", "Balance: <$offlineamount$>" };
		static public final String[]	transactionTerminated					= { "", "Transaction", "Terminated" };
		static public final String[]	partialApprovalAmount					= { "", "Partial Approval", "<$amount$>" };
		static public final String[]	partialApprovalAmountCard				= { "Partial Approval", "<$amount$>", "", "Please Remove Card" };
		static public final String[]	partialApprovalAmountOfflineAmount		= { "Partial Approval", "<$amount$>", "Balance: <$offlineamount$>" };
		static public final String[]	partialApprovalAmountCardOfflineAmount	= { "Partial Approval", "<$amount$>", "Balance: <$offlineamount$>", "Please Remove Card" };
		static public final String[]	transactionApprovedRemoveCard			= { "Transaction", "Approved", "", "Please Remove Card" };
		static public final String[]	transactionApprovedRemoveCardSpendingAmount	= { "Transaction", "Approved", "Balance: <$offlineamount$>", "Please Remove Card" };
		static public final String[]	cntlTryAgainEmvSwipe					= { "Insert or Swipe Card", "or Press OK", "to Try Again", "Press C to cancel" };
		static public final String[]	cntlTryAgainSwipe						= { "Please Swipe Card", "or Press OK ", "to Try Again", "Press C to cancel" };
		static public final String[]	cntlTryAgainEmv							= { "Please Insert Card", "or Press OK", "to Try Again", "Press C to cancel" };
		static public final String[]	tryAgain								= { "Press OK", "to Try Again", "", "Press C to cancel" };
		static public final String[]	checkingConfiguration					= { "", "Checking", "Configuration" };
		static public final String[]	confirmAmount							= { "Please confirm amount", "<$amount$>", "", "Press C to cancel" };
		static public final String[]	pressCToCancel							= { "Press C to cancel" };
		static public final String[]	codeTable								= { "00" };
	}
}
