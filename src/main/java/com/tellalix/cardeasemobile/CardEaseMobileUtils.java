package com.tellalix.cardeasemobile;

import android.hardware.usb.UsbDevice;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TransactionErrorCode;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class CardEaseMobileUtils
{
	/**
	 * Returns seconds. A trailing s, m, h or d sets the unit, and any other last character is read
	 * as part of a plain seconds number: "90" gives 90, "2h" gives 7200.
	 */
	public static int parseDuration(String duration) throws DurationFormatException
	{
		int value = 0;

		try
		{
			// At least two characters are required, so a bare single digit such as "5" is
			// rejected.
			if (duration.length() < 2)
				throw new DurationFormatException();

			char units = duration.toLowerCase(Locale.US).charAt(duration.length() - 1);

			if (units == 'm' || units == 'h' || units == 'd' || units == 's')
				value = Integer.parseInt(duration.substring(0, duration.length() - 1));
			else
				value = Integer.parseInt(duration.substring(0, duration.length()));

			switch (units)
			{
				case 'm':
					// Int multiplication is unchecked, so "24856d" exceeds the int range and
					// wraps.
					value *= 60;
					break;
				case 'h':
					value *= 3600;
					break;
				case 'd':
					value *= 86400;
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// Any failure, including null or non-numeric text, surfaces as
			// DurationFormatException.
			throw new DurationFormatException(e);
		}

		return value;
	}

	public static boolean isAlphanumeric(String string)
	{
		for (int i = 0; i < string.length(); ++i)
		{
			if (!Character.isLetterOrDigit(string.charAt(i)))
				return false;
		}

		return true;
	}

	/**
	 * Each char is cut to its low byte before conversion. For example, ('4','F') gives 0x4F = 79.
	 */
	public static int hexPairToByte(char firstNibble, char secondNibble)
	{
		return combineNibbles(toUnsignedInt((byte) firstNibble), toUnsignedInt((byte) secondNibble));
	}

	/**
	 * Accepts either raw nibble values 0-16 or ASCII hex characters, such as (3,10) or ('3','A'),
	 * both giving 0x3A. Returns 1 when a character cannot be converted.
	 */
	public static int combineNibbles(int firstNibble, int secondNibble)
	{
		//If the values have come in as characters then we need to convert to actual hex values.
		if (firstNibble > 16 || secondNibble > 16)
		{
			// Subtracting 0x30 from '0'-'9', 0x37 from 'A'-'F' and 0x57 from 'a'-'f' maps each to
			// 0-15.
			if (firstNibble > '/' && firstNibble < ':')
				firstNibble -= 0x30;
			else if (firstNibble > '@' && firstNibble < 'G')
				firstNibble -= 0x37;
			else if (firstNibble > '`' && firstNibble < 'g')
				firstNibble -= 0x57;

			if (secondNibble > '/' && secondNibble < ':')
				secondNibble -= 0x30;
			else if (secondNibble > '@' && secondNibble < 'G')
				secondNibble -= 0x37;
			else if (secondNibble > '`' && secondNibble < 'g')
				secondNibble -= 0x57;
		}

		if (firstNibble > 16 || secondNibble > 16)
			return 1;

		return (firstNibble << 4) | secondNibble;
	}

	/**
	 * Multiplies by 10^exponent and truncates toward zero. For example, ("12.34", 2) gives 1234.
	 */
	public static int scaleToMinorUnits(String value, int exponent)
	{
		double rawValue = Double.parseDouble(value);
		return BigDecimal.valueOf(rawValue).movePointRight(exponent).intValue();
	}

	/**
	 * The first currency whose char code matches, ignoring case, wins. Null or empty arguments
	 * return null.
	 */
	public static Currency findCurrencyByCode(String code, ArrayList currencyList)
	{
		if (code == null || code.length() <= 0 || currencyList == null || currencyList.size() <= 0)
			return null;

		for (Iterator iter = currencyList.iterator(); iter.hasNext();)
		{
			Currency currency = (Currency) iter.next();
			if (currency.getCharCode().equalsIgnoreCase(code))
				return currency;
		}

		return null;
	}

	/**
	 * Never truncates. A string already at or over length comes back unchanged.
	 */
	public static String padLeft(String string, char paddingChar, int length)
	{
		StringBuffer result = new StringBuffer(string);

		while (result.length() < length)
			result.insert(0, paddingChar);

		return result.toString();
	}

	/**
	 * Each byte is sign-extended into a char, so bytes 0x80-0xFF become U+FF80-U+FFFF.
	 */
	public static String bytesToString(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; ++i)
			sb.append((char) bytes[i]);
		return sb.toString();
	}

	/**
	 * Check the length of a transaction reference. An exception is thrown if
	 * the reference is over 50 characters in length.
	 * @param reference The reference to check.
	 * @param tranType The transaction type.
	 */
	public static void checkReferenceLength(String reference, String tranType)
	{
		if (reference.length() > 50)
			throw new IllegalArgumentException("CardEaseMobile::" + tranType + " reference must be a maximum of 50 characters.");
	}

	/**
	 * The amount is a whole number of minor units in decimal text. Zero and negative amounts pass
	 * unless mustBePositive is set.
	 */
	public static void validateAmount(String amount, boolean mustBePositive) throws TransactionException
	{
		CardEaseMobileProperties cardEaseMobileProperties = CardEaseMobileProperties.fetch();
		long ll;

		if (amount == null)
			throw new TransactionException(TransactionErrorCode.AmountMissing);

		if (amount.length() == 0)
			throw new TransactionException(TransactionErrorCode.AmountMissing);

		try
		{
			ll = Long.parseLong(amount);
		}
		catch (NumberFormatException e)
		{
			throw new TransactionException(TransactionErrorCode.AmountInvalid);
		}

		// The configured minimum applies only when a positive amount is required, and it is
		// checked before the upper limits.
		if (mustBePositive && (ll <= 0 || ll < cardEaseMobileProperties.getMinimumAmountMinorUnits()))
			throw new TransactionException(TransactionErrorCode.AmountTooSmall);

		// This is a fixed ceiling regardless of configuration. For example, 9999999 is 99,999.99
		// at two decimal places.
		if (ll > 9999999)
			throw new TransactionException(TransactionErrorCode.AmountInvalid);

		// -1 means no maximum amount is configured.
		if (cardEaseMobileProperties.getMaximumAmountMinorUnits() != -1 &&
			ll > cardEaseMobileProperties.getMaximumAmountMinorUnits())
			throw new TransactionException(TransactionErrorCode.AmountTooLarge);
	}

	/**
	 * A track 2 holds the card number, a separator ('=' or 'D') and the expiry; the number must
	 * pass the Luhn check.
	 */
	public static boolean isTrack2Valid(String track2)
	{
		if (track2 == null)
			return false;
		int separatorIndex = track2.toUpperCase(Locale.US).indexOf('D');
		if (track2.indexOf('=') >= 0)
			separatorIndex = track2.indexOf('=');
		if (separatorIndex <= 0)
			return false;
		String pan = track2.substring(0, separatorIndex);
		return isDigitsOnly(pan) && passesLuhnCheck(pan);
	}

	public static boolean isUsbMiuraDevice(UsbDevice device)
	{
		return DeviceNameMatcher.isMiuraDevice(device);
	}

	/**
	 * Applies the positive-amount rules and turns any failure into false instead of an exception.
	 */
	public static boolean isValidAmount(String amount)
	{
		try
		{
			validatePositiveAmount(amount);
			return true;
		}
		catch (IllegalArgumentException | TransactionException e)
		{
			return false;
		}
	}

	public static boolean isValidEmailAddress(String address)
	{
		if (address == null)
			return false;

		// Check total length.
		if (address.length() == 0)
			return false;

		// Check only ASCII characters.
		if (Pattern.compile("[\\x00-\\x1F\\x7F-\\xFF]").matcher(address).find())
			return false;

		// Check email format.
		if (!address.matches("^[^@]{1,64}@[^@]{1,255}$"))
			return false;

		// The format check ensures exactly one '@' with text on both sides, so the split yields
		// two parts.
		String[] emailParts = address.split("@");

		// Each dot-separated local atom must be unquoted allowed characters or a quoted string.
		String[] quotedParts = emailParts[0].split("\\.");
		for (String part : quotedParts)
		{
			if (!part.matches("^(([A-Za-z0-9!#$%&'*+\\/=?^_`{|}~-]+)|(\"[^\"]+\"))$"))
				return false;
		}

		// Check domain format.
		if (!emailParts[1].matches("^(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)){3}$") &&
			!emailParts[1].matches("^\\[(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)){3}\\]$"))
		{
			// A domain that is not a dotted IPv4 address, bare or bracketed, needs at least two
			// labels of 1-63 characters that neither start nor end with '-'.
			String[] domainParts = emailParts[1].split("\\.");
			if (domainParts.length < 2)
				return false;

			for (String part : domainParts)
			{
				if (!part.matches("^(([A-Za-z0-9][A-Za-z0-9-]{0,61}[A-Za-z0-9])|([A-Za-z0-9]))$"))
					return false;
			}
		}

		return true;
	}

	/**
	 * Requires 8-255 characters and at least three of these classes: upper case, lower case,
	 * symbol and digit. Null throws.
	 */
	public static boolean isValidPassword(String password)
	{
		if (password.length() < 8)
			return false;

		if (password.length() > 255)
			return false;

		int i = 0;

		if (Pattern.compile("[A-Z]").matcher(password).find())
			i++;

		if (Pattern.compile("[a-z]").matcher(password).find())
			i++;

		if (Pattern.compile("[-!$£%^&*()_+| ~=`{}:\";\'<>?,./\\¬#]").matcher(password).find())
			i++;

		if (Pattern.compile("[0-9]").matcher(password).find())
			i++;

		// At least three of the four character classes are required.
		if (i < 3)
			return false;

		return true;
	}

	public static boolean isValidPhoneNumber(String number)
	{
		if (number == null)
			return false;
		
		if (number.length() == 0)
			return false;
		
		// Accepts digits with one optional leading '+', and no spaces or separators.
		if (!number.matches("^\\+?\\d+$"))
			return false;
		
		return true;
	}

	public static boolean isValidReference(String reference)
	{
		// A null reference is optional and valid. Otherwise it may have at most 50 characters.
		if (reference == null)
			return true;

		try
		{
			checkReferenceLength(reference, "");
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Exactly eight ASCII digits. Null throws.
	 */
	public static boolean isValidTerminalID(String terminalID)
	{
		if (terminalID.length() != 8)
			return false;

		if (!isDigitsOnly(terminalID))
			return false;

		return true;
	}

	public static boolean isValidTransactionKey(String transactionKey)
	{
		if (transactionKey.length() < 1 || transactionKey.length() > 20)
			return false;

		// An all-digit key passes if it is 16 digits long or passes Luhn. Any other key must be
		// printable ASCII.
		if (isDigitsOnly(transactionKey))
		{
			if (transactionKey.length() == 16 || CardEaseMobileUtils.passesLuhnCheck(transactionKey))
				return true;
			else
				return false;
		}
		else if (CardEaseMobileUtils.isPrintableAscii(transactionKey))
			return true;
		else
			return false;
	}

	/**
	 * Expects an even length, because an odd length throws ArrayIndexOutOfBoundsException on the
	 * last pair. Characters are not validated. For example, "0A1f" gives {0x0A, 0x1F}.
	 */
	public static byte[] hexToBytes(String hexString)
	{
		final int len = hexString.length();
		final byte[] data = new byte[len / 2];
		final char[] chars = hexString.toCharArray();

		for (int i = 0, j = 0; i < len; i += 2, ++j)
			data[j] = (byte) hexPairToByte(chars[i], chars[i + 1]);

		return data;
	}

	public static String hexToString(String hexString)
	{
		return bytesToString(hexToBytes(hexString));
	}

	/**
	 * Check an operator PIN. An exception will be thrown if the operator PIN is
	 * invalid.
	 *
	 * @param operatorPin The operator PIN.
	 * @param tranType The transaction type.
	 */
	public static void checkOperatorPin(String operatorPin, String tranType)
	{
		// Requires exactly four ASCII digits. Each failure has its own message naming tranType.
		if (operatorPin == null)
			throw new IllegalArgumentException("CardEaseMobile::" + tranType + " operator PIN cannot be null.");
		else if (operatorPin.length() == 0)
			throw new IllegalArgumentException("CardEaseMobile::" + tranType + " operator PIN cannot be empty.");
		else if (operatorPin.length() != 4)
			throw new IllegalArgumentException("CardEaseMobile::" + tranType + " operator PIN must be 4 characters long.");
		else if (!isDigitsOnly(operatorPin))
			throw new IllegalArgumentException("CardEaseMobile::" + tranType + " operator PIN contains illegal characters");
	}

	public static void validatePositiveAmount(String amount) throws TransactionException
	{
		validateAmount(amount, true);
	}

	/**
	 * Verify an operator PIN.
	 *
	 * @param actualPin The operator PIN from the terminal.
	 * @param enteredPin The operator PIN entered by the user.
	 * @throws TransactionException If the operator PINs do not match.
	 */
	public static void verifyOperatorPin(String actualPin, String enteredPin) throws TransactionException
	{
		// actualPin must be non-null. A null enteredPin simply fails to match.
		if (actualPin.equals(enteredPin))
			return;

		try
		{
			// Every mismatch waits three seconds before the error, which slows repeated guessing.
			TimeUnit.SECONDS.sleep(3);
		}
		catch (InterruptedException e)
		{
			// Ignore.
		}

		throw new TransactionException(TransactionErrorCode.OperatorPinIncorrect);
	}

	/**
	 * Check the expiry and start dates of a card.
	 *
	 * @param expiry The expiry date.
	 * @param startDate The date on which the card is valid from (optional).
	 * @throws TransactionException If the card has expired or is not yet valid.
	 */
	public static void checkCardExpiry(String expiry, String startDate) throws TransactionException
	{
		Date expiryDate = parseExpiryDate(expiry);
		if (expiryDate == null)
			throw new TransactionException(TransactionErrorCode.ExpiryDateInvalid);

		Date today = Calendar.getInstance(Locale.getDefault()).getTime();

		Calendar cal = Calendar.getInstance();

		cal.setTime(expiryDate);
		// A YYMM expiry runs to the last day of its month: "2512" parses to 1 Dec 2025 and becomes
		// the final second of 31 Dec 2025.
		if (expiry.length() == 4)
		{
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.SECOND, -1);
		}
		else
		{
			// A YYMMDD expiry lasts until the final second of that day.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.SECOND, -1);
		}

		// An expiry more than 50 years past the current year is also treated as expired.
		if (today.compareTo(cal.getTime()) > 0 || cal.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR) > 50)
			throw new TransactionException(TransactionErrorCode.ExpiredCard);

		// The start date is optional. When given, it must parse and must not be in the future.
		if (startDate != null)
		{
			Date validFrom = parseExpiryDate(startDate);
			if (validFrom == null)
				throw new TransactionException(TransactionErrorCode.StartDateInvalid);

			if (today.compareTo(validFrom) < 0)
				throw new TransactionException(TransactionErrorCode.PreValidCard);
		}
	}

	/**
	 * Null counts as printable. Only space through '~' (0x20-0x7E) is accepted.
	 */
	public static boolean isPrintableAscii(String string)
	{
		if (string == null)
			return true;

		final int len = string.length();

		for (int i = 0; i < len; ++i)
		{
			final char ch = string.charAt(i);
			if (ch < 0x20 || ch > 0x7E)
				return false;
		}

		return true;
	}

	public static boolean isLowercaseLetters(String string)
	{
		if (string == null)
			return true;

		final int length = string.length();

		for (int i = 0; i < length; ++i)
		{
			final char ch = string.charAt(i);
			if (ch < 'a' || ch > 'z')
				return false;
		}

		return true;
	}

	/**
	 * Null and empty both return true, so callers needing a value must check length first.
	 */
	public static boolean isDigitsOnly(String string)
	{
		if (string == null)
			return true;

		final int length = string.length();

		for (int i = 0; i < length; ++i)
		{
			final char ch = string.charAt(i);
			if (ch < '0' || ch > '9')
				return false;
		}

		return true;
	}

	public static boolean isNumeric(String string)
	{
		if (string == null)
			return true;

		final int length = string.length();

		for (int i = 0; i < length; ++i)
		{
			final char ch = string.charAt(i);
			// Any number of '.' is allowed, so "1..2" passes.
			if ((ch < '0' || ch > '9') && (ch != '.'))
				return false;
		}

		return true;
	}

	/**
	 * Doubles every second digit from the right and takes 9 off results over 9. For example,
	 * "79927398713" sums to 70 and passes. An empty string passes, while a non-digit or null
	 * fails.
	 */
	public static boolean passesLuhnCheck(String panDigits)
	{
		try
		{
			int i = panDigits.length() - 1;
			int sum = 0;
			boolean multiplier = false;

			while (i >= 0)
			{
				int a = Integer.parseInt(panDigits.substring(i, i + 1)) * ((multiplier) ? 2 : 1);
				multiplier = !multiplier;

				if (a > 9)
					a -= 9;

				sum += a;
				--i;
			}

			if (sum % 10 == 0)
				return true;
		}
		catch (Exception e)
		{
			// ignore
		}

		return false;
	}

	public static int toUnsignedInt(byte a)
	{
		// Masks off sign extension, so (byte)0xF0 gives 240, not -16.
		return a & 0xFF;
	}

	public static boolean isHexString(String string)
	{
		// Null counts as hex. Otherwise the length must be even and only upper-case A-F is
		// allowed.
		if (string == null)
			return true;

		if (string.length()%2 != 0)
			return false;

		final int length = string.length();

		for (int i = 0; i < length; ++i)
		{
			final char ch = string.charAt(i);
			if ((ch < '0' || ch > '9') && (ch < 'A' || ch > 'F'))
				return false;
		}

		return true;
	}

	public static String trimTrailingF(String s)
	{
		int end = s.length();
		Pattern p = Pattern.compile("[fF]");
		// Strips trailing 'f'/'F' but always keeps the first four characters: "1234FF" gives
		// "1234", and "12FF" is unchanged.
		while (end > 4 && p.matcher(s.subSequence(end - 1, end)).matches())
			end--;

		return s.substring(0, end);
	}

	/**
	 * Check an authCode of an approved voice referral. An exception will be
	 * thrown if the authCode is invalid.
	 * @param authCode The authCode for the approved voice referral.
	 */
	public static void checkVoiceReferralAuthCode(String authCode)
	{
		if (authCode == null)
			throw new IllegalArgumentException("CardEaseMobile::voiceReferral approved voice referral authCode cannot be null.");
		else if (authCode.length() == 0)
			throw new IllegalArgumentException("CardEaseMobile::voiceReferral approved voice referral authCode cannot be empty.");
		else if (authCode.length() > 6)
			throw new IllegalArgumentException("CardEaseMobile::voiceReferral approved voice referral authCode cannot be longer than 6 characters.");
		else if (!isAlphanumeric(authCode))
			throw new IllegalArgumentException("CardEaseMobile::voiceReferral approved voice referral authCode contains illegal characters");
	}

	/**
	 * Parse the expiry date of the card.
	 * @param sExpiry The expiry date of the card.
	 * @return The parsed date, or null if it cannot be parsed.
	 */
	public static Date parseExpiryDate(String sExpiry)
	{
		// Two-digit years fall in the hundred years starting around 2000, so "2512" is December
		// 2025. The format is lenient, so month 13 rolls into the next year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.set(2000, calendar.get(Calendar.MONTH), 0, 0, 0, 0);

		if (sExpiry.length() == 4)
			dateFormat.applyPattern("yyMM");
		dateFormat.set2DigitYearStart(calendar.getTime());
		Date date = null;
		try
		{
			date = dateFormat.parse(sExpiry);
		}
		catch (ParseException e)
		{
			date = null;
		}

		return date;
	}

	/**
	 * Give a track2, return the expiry string as YY MM.
	 * Returns null if no separator is found.
	 *
	 * @param track2 track2 string
	 * @return The four characters following the separator, or null.
	 */
	public static String extractExpiryDigits(String track2)
	{
		// Find separator
		int separatorIndex = track2.indexOf("=");
		// Falls back to 'D', in either case, when no '=' is present.
		if (separatorIndex == -1)
			separatorIndex = track2.toUpperCase().indexOf("D");

		if (separatorIndex == -1)
			return null;

		// Extract expiry
		return track2.substring(separatorIndex + 1, separatorIndex + 1 + 4);
	}

        /**
         * Checks the character following the four expiry digits after the '='
         * separator; returns false when it is '2' or '6'.
         */
        public static boolean isCardTypeAllowed(String pan) {
          int digitsAfterSeparator = 4;

          if (pan.length() > 0) {
            int separatorIndex = pan.indexOf('=');

            if (separatorIndex != -1) {
              // The service code follows the four expiry digits, and a leading 2 or 6 marks a chip
              // card. Only '=' is recognised here. A missing separator or a string too short
              // allows the card.
              int serviceCodeIndex = separatorIndex + 1 + digitsAfterSeparator;

              if (serviceCodeIndex < pan.length()) {
                char biin = pan.charAt(serviceCodeIndex);

                if (biin == '6' || biin == '2') {
                  return false;
                }
              }
            }
          }

          return true;
        }
}
