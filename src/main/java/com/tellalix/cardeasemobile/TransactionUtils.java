/*
 * Static helpers for offline transactions. They convert between "dd/MM/yyyy HH:mm:ss" display
 * strings and "yyyy-MM-dd-HH-mm-ss" strings, decide from periods in seconds whether a stored
 * record has expired or is due for retry, check the queue's count and amount limits, and build
 * authorisation codes ending in a Luhn check digit. Every date is parsed and formatted in UTC with
 * the US locale, so results do not depend on the device's zone.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TransactionErrorCode;
import com.tellalix.cardeasemobile.OfflineTransactionRecord.AuthType;
import com.tellalix.cardeasemobile.OfflineTransactionRecord.Scope;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

abstract class TransactionUtils {
	public static final TimeZone	UTC	= TimeZone.getTimeZone("UTC");
	public static final Locale		US	= Locale.US;

	/**
	 * Adds the minute-and-second value of dateTime to the last four digits of amount, and keeps
	 * four digits by padding or cutting. With minutes 07, seconds 45 and amount "12345": 745 +
	 * 2345 = 3090, the check digit of "3090" is 8, and the result is "30908". For a PAN starting
	 * with 34 or 37 only the last digit and the check digit are kept, giving "08". A non-numeric
	 * or empty amount throws NumberFormatException.
	 */
	public static String buildAuthCode(String dateTime, String amount, String pan) {
		String modifiedAuthCode = "";

		String minutesSeconds = formatMinutesSeconds(dateTime);

		String amountLess4 = "";
		if (amount.length() > 4) {
			amountLess4 = amount.substring(amount.length() - 4);
		} else {
			amountLess4 = amount;
		}

		int authCode = Integer.parseInt(minutesSeconds) + Integer.parseInt(amountLess4);
		modifiedAuthCode = "" + authCode;
		if (modifiedAuthCode.length() < 4) {
			while (modifiedAuthCode.length() < 4) {
				modifiedAuthCode = "0" + modifiedAuthCode;
			}
		} else if (modifiedAuthCode.length() > 4) {
			modifiedAuthCode = modifiedAuthCode.substring(modifiedAuthCode.length() - 4);
		}

		String checkdigit = luhnCheckDigit(modifiedAuthCode);
		if (pan != null && pan.length() > 0 && (pan.startsWith("34") || pan.startsWith("37"))) {
			modifiedAuthCode = modifiedAuthCode.substring(modifiedAuthCode.length() - 1) + checkdigit;
		} else {
			modifiedAuthCode += checkdigit;
		}

		return modifiedAuthCode;
	}

	// Builds a date string in "dd/MM/yyyy HH:mm:ss" format based on the given date
	public static String formatDateTime(Date date) {
		Calendar calendar = Calendar.getInstance(TransactionUtils.UTC, TransactionUtils.US);
		calendar.setTime(date);

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", TransactionUtils.US);
		sdf.setTimeZone(TransactionUtils.UTC);
		return sdf.format(calendar.getTime());
	}

	// Builds a date object from "dd/MM/yyyy HH:mm:ss" date string
	public static Date parseDateTime(String dateString) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", TransactionUtils.US);
			sdf.setTimeZone(TransactionUtils.UTC);
			return sdf.parse(dateString);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Date string must be in \"yyyy-MM-dd-HH-mm-ss\" format, could not parse: " + dateString, e);
		}
	}

	/**
	 * The age in seconds, truncated, is measured from the record's dateAndTime to now, against the
	 * deferred-auth request period for DEFERRED_AUTH or the offline storage limit otherwise. The
	 * test is strict: with a limit of 86400, an age of 86400 is not expired but 86401 is.
	 */
	public static boolean isExpired(OfflineTransactionRecord record) {
		String dateAndTime = record.getDateAndTime();
		if (dateAndTime == null) {
			throw new IllegalArgumentException("dateAndTime should not be null");
		}
		Date recordDateTime = TransactionUtils.parseIsoDate(dateAndTime);
		Date now = new Date();

		long offlineStorageLimit = 0;
		if (record.getAuthType() == AuthType.DEFERRED_AUTH) {
			offlineStorageLimit = CardEaseMobileProperties.fetch().getDeferredAuthRequestPeriod();
		} else {
			offlineStorageLimit = CardEaseMobileProperties.fetch().getOfflineStorageLimit();
		}

		long diff = (now.getTime() - recordDateTime.getTime()) / 1000;

		return diff > offlineStorageLimit;
	}

	/**
	 * Matches on getCode() rather than identity; a null result or an empty error list gives false.
	 */
	public static boolean hasVoidedError(TransactionResult2 result) {
		if (result != null && result.getErrors().size() > 0) {
			for (TransactionErrorCode error : result.getErrors()) {
				if (error.getCode() == CardEaseMobileErrorCode.TransactionErrorCode.TransactionAlreadyVoided.getCode()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * key must parse as a long, or NumberFormatException is thrown; for example, "29" with period
	 * 30 gives true.
	 */
	public static boolean isLessThan(String key, int period) {
		long diff = Long.parseLong(key);

		return diff < period;
	}

	// Builds a date string in "yyyy-MM-dd-HH-mm-ss" format based on the given date
	public static String formatIsoDate(Date date) {
		Calendar calendar = Calendar.getInstance(TransactionUtils.UTC, TransactionUtils.US);
		calendar.setTime(date);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", TransactionUtils.US);
		sdf.setTimeZone(TransactionUtils.UTC);
		return sdf.format(calendar.getTime());
	}

	// builds a date object from "yyyy-MM-dd-HH-mm-ss" date string
	public static Date parseIsoDate(String dateString) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", TransactionUtils.US);
			sdf.setTimeZone(TransactionUtils.UTC);
			return sdf.parse(dateString);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Date string must be in \"dd/MM/yyyy HH:mm:ss\" format, could not parse: " + dateString, e);
		}
	}

	// Returns true if the record was never attempted or its retry period has passed
	public static boolean isStale(OfflineTransactionRecord record) {
		String key = record.getKey();

		if (key != null && key.length() != 0) {
			Date recordDate = TransactionUtils.parseIsoDate(key);
			Date now = new Date();

			long retryPeriod = 0;
			if (record.getAuthType() == AuthType.DEFERRED_AUTH) {
				retryPeriod = CardEaseMobileProperties.fetch().getDeferredAuthDeclineRetryPeriod();
			} else {
				retryPeriod = CardEaseMobileProperties.fetch().getOfflineRequestRetryPeriod();
			}

			long diff = (now.getTime() - recordDate.getTime()) / 1000;

			return diff > retryPeriod;
		}

		return true;
	}

	/**
	 * Both formats use UTC, so only the layout changes and the instant stays the same.
	 */
	public static String displayToIso(String date) {
		Date dt = TransactionUtils.parseDateTime(date);
		return TransactionUtils.formatIsoDate(dt);
	}

	public static String isoToDisplay(String date) {
		Date dt = TransactionUtils.parseIsoDate(date);
		return TransactionUtils.formatDateTime(dt);
	}

	/**
	 * A limit of -1 disables that check. With a count limit of 10, 9 pending public records pass
	 * and 10 fail. With an amount limit of 5000 and a pending total of 4000, "1000" passes and
	 * "1001" fails. The count is checked first, so a malformed amount throws NumberFormatException
	 * only when the count check passes.
	 */
	public static boolean withinLimits(String amount) throws StorageException {
		CardEaseMobileProperties props = CardEaseMobileProperties.fetch();
		OfflineStorage storage = OfflineStorage.getInstance();

		int requestsQueueLimit = props.getOfflineStoredRequestsLimit();
		int currentCount = storage.getPendingCount(Scope.PUBLIC);

		if (requestsQueueLimit != -1 && (requestsQueueLimit - currentCount < 1)) {
			return false;
		}

		int maxAmount = props.getOfflineAmountLimit();
		int currentTotal = storage.getPendingTotal(Scope.PUBLIC);

		long longAmount = Long.parseLong(amount);

		if (maxAmount != -1) {
			if ((maxAmount - currentTotal) < longAmount) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Doubling starts at the rightmost digit because the result will be appended after it, and the
	 * digits of each doubled value are summed (9 doubled is 18, which counts as 1 + 8). For "3090"
	 * the sum is 12 and the next multiple of ten is 20, giving "8". An empty string gives "0".
	 */
	public static String luhnCheckDigit(String number) {
		int[] digits = toDigits(number);

		int s = 0;

		int parity = digits.length - 1;

		for (int i = parity; i >= 0; i -= 2) {

			int[] next = toDigits(((2 * digits[i]) + ""));

			for (int j = 0; j < next.length; j++) {
				s = next[j] + s;
			}

			if ((i - 1) >= 0) {
				s += digits[i - 1];
			}
		}

		if (s % 10 == 0) {
			return "0";
		} else {
			int l = ((s / 10) * 10) + 10;
			return "" + (l - s);
		}
	}

	/**
	 * Any character that is not a digit makes Integer.parseInt throw NumberFormatException.
	 */
	public static int[] toDigits(String number) {
		int[] myarray = new int[number.length()];

		for (int i = 0; i < number.length(); i++) {
			myarray[i] = Integer.parseInt(("" + number.charAt(i)));
		}

		return myarray;
	}

	/**
	 * Keeps only the minute and second of the parsed time, so the time part 14-07-45 gives "0745"
	 * and the hour is dropped.
	 */
	public static String formatMinutesSeconds(String dateTime) {
		Date date = TransactionUtils.parseIsoDate(dateTime);
		Calendar calendar = Calendar.getInstance(TransactionUtils.UTC, TransactionUtils.US);
		calendar.setTime(date);

		SimpleDateFormat sdf = new SimpleDateFormat("mmss", TransactionUtils.US);
		sdf.setTimeZone(TransactionUtils.UTC);
		return sdf.format(calendar.getTime());
	}
}
