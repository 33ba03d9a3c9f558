/*
 * Static helpers for a PIN pad link: they validate incoming frames with a CRC16, map device status
 * and error codes to library enums, and assemble Transaction2 records from an authorisation result
 * and card tags. They also build prompt and result display commands through DisplayMessages and
 * PinPadCommands, render device info maps as readable text, and compare device-reported
 * configuration versions with locally stored file entries. Device data arrives as ArrayList of
 * Integer, one element per byte, so most methods cast elements and truncate them to bytes.
 * validateFrame relies on crc16FromList, and the change checks chain mapFirstSegmentKeys and
 * mapFirstSegmentToKey into getChangedKeys, which renders versions with listToVersionString. Every
 * method is static and the class holds no fields.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.PinPadRequest.DisplayMessage;

import android.location.Location;
import android.util.Log;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Static class containing utilities and helper routines used by the Bluepad50 PIN pad library.
 *
 */
abstract class Bluepad50Helper {

    /**
     * Implementation of the CRC16/CCITT-FALSE algorithm on a byte sequence
     *
     * @param data   the byte data for the CRC calculation
     * @return the 16-bit unsigned integer result of the calculation
     */
    public static int crc16(final byte[] data) {
    	// The register starts at 0, and each byte is fed in most significant bit first. The
    	// polynomial 0x1021 is XORed in when bit 15 of the register differs from the incoming bit.
    	int d, i, x, crc = 0;

    	for (d = 0; d < data.length; d++) {
    		for (i = 0; i < 8; i++) {
    			// x is 1 when bit 15 of the register and bit (7 - i) of the current byte differ.
    			// Sign extension of a negative byte does no harm because & 1 keeps only the wanted
    			// bit.
    			x = ((((crc >> 15) & 1) ^ ((data[d] >> (7-i)) & 1)) == 1) ? 1 : 0;
    			crc <<= 1;
    			if (x == 1) {
    				crc ^= 0x1021;
    			}
    		}
    	}

    	// Inside the loop the int grows past bit 16, but only bit 15 is ever read, so masking here
    	// gives the value a 16-bit register would hold. An empty array returns 0.
    	crc &= 0xffff;

    	return crc;
    }

    /**
     * Implementation of the CRC16/CCITT-FALSE algorithm on a list of integers that represent bytes
     *
     * @param list   the list of bytes for the CRC calculation
     * @param len  the number of bytes to calculate
     * @return the 16-bit unsigned integer result of the calculation
     */
    public static int crc16FromList(final ArrayList list, final int len) {
    	// Uses the same bit loop as crc16 but reads only the first len elements. A len larger than
    	// the list size throws IndexOutOfBoundsException, and a non-Integer element throws
    	// ClassCastException.
    	int d, i, x, crc = 0;
    	byte b;

    	for (d = 0; d < len; d++) {
    		int value = ((Integer) list.get(d)).intValue();
    		// The cast keeps the low eight bits, so a stored 255 and a stored -1 both feed the
    		// byte 0xFF.
    		b = (byte) value;
    		for (i = 0; i < 8; i++) {
    			x = ((((crc >> 15) & 1) ^ ((b >> (7-i)) & 1)) == 1) ? 1 : 0;
    			crc <<= 1;
    			if (x == 1) {
    				crc ^= 0x1021;
    			}
    		}
    	}

    	// Drops the bits shifted above bit 15. A len of 0 returns 0.
    	crc &= 0xffff;

    	return crc;
    }

    /**
     * Decode the hex byte held in the second comma-separated field of a string
     *
     * @param data   the data to parse
     * @return the extracted byte, or 0 when there is no second field
     */
	public static byte parseHexByte(final String data) {
		// String.split drops trailing empty fields, so "A," yields one field and returns 0. For
		// "A,1F", "1F" goes to TlvUtils.hexToBytes and the first byte of the result is returned;
		// any fields after the second are ignored.
		final String fields[] = data.split(",");
		if (fields.length > 1) {
			return TlvUtils.hexToBytes(fields[1])[0];
		}

		return 0;
	}

    /**
     * Map the terminal status to an enumeration value
     *
     * @param data   the terminal status data; the first element is the status to map
     * @return the enumeration value corresponding to the terminal status; may be null if this is not a process update status
     */
	public static ProcessUpdate mapProcessUpdate(final ArrayList data) {
		ProcessUpdate value = null;

		// Only the first element is read. An empty list throws IndexOutOfBoundsException, and a
		// non-Integer element throws ClassCastException.
		int status = ((Integer) data.get(0)).intValue();
		// Statuses 0 to 4 map to ProcessUpdate values. Statuses 5 and 6 get their own log message,
		// but like any other status they return null, so callers must handle a null result.
		switch (status) {
			case 0:
				Log.d("Bluepad50PinPad", "Application Selection Started");
				value = ProcessUpdate.ApplicationSelectionStarted;
				break;
			case 1:
				Log.d("Bluepad50PinPad", "PIN Entry Started");
				value = ProcessUpdate.PinEntryStarted;
				break;
			case 2:
				Log.d("Bluepad50PinPad", "PIN Entry Incorrect");
				value = ProcessUpdate.PinEntryIncorrect;
				break;
			case 3:
				Log.d("Bluepad50PinPad", "Last PIN Try");
				value = ProcessUpdate.LastPinEntry;
				break;
			case 4:
				Log.d("Bluepad50PinPad", "PIN Entry Completed");
				value = ProcessUpdate.PinEntryCompleted;
				break;
			case 5:
				Log.d("Bluepad50PinPad", "Terminal Turning Off");
				value = null;
				break;
			case 6:
				Log.d("Bluepad50PinPad", "Terminal Restarting");
				value = null;
				break;
			default:
				Log.d("Bluepad50PinPad", "Default: unmapped terminal status");
				value = null;
				break;
		}

		return value;
	}

    /**
     * Map the error code to an enumeration value
     *
     * @param errorCode   the error code to map
     * @return the enumeration value corresponding to the error code
     */
	public static CardEaseMobileErrorCode toErrorCode(final Integer errorCode) {
		CardEaseMobileErrorCode value = null;

		// A null errorCode throws NullPointerException on unboxing. Every branch, the default
		// included, assigns a constant and calls getCode on it. Codes with no case of their own,
		// such as 0x0D and 0x2A, fall to Unmapped.
		switch (errorCode.intValue()) {
			case 0x01:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.General;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " General Error");
				break;
			case 0x02:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidCommandOrMode;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Command or Mode");
				break;
			case 0x03:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidParameter;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Parameter Error");
				break;
			case 0x04:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidAddress;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Address Error");
				break;
			case 0x05:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidValue;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Value Error");
				break;
			case 0x06:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidLength;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Length Error");
				break;
			case 0x07:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.UnauthorisedCommandOrMode;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Unauthorised Command or Mode");
				break;
			case 0x08:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.DataMissing;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Data Missing Error");
				break;
			case 0x09:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.TimeOut;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Time Out Error");
				break;
			case 0x0A:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidKeyID;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Key ID");
				break;
			case 0x0B:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidKeyAttribute;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Key Attribute");
				break;
			case 0x0C:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidDevice;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Device");
				break;
			case 0x0E:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.PinLimit;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Pin Limit");
				break;
			case 0x0F:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.FlashError;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Internal Flash Error");
				break;
			case 0x10:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.HardwareError;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Hardware Error");
				break;
			case 0x11:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidChecksum;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid CRC");
				break;
			case 0x12:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.ActionCancelled;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Action Cancelled");
				break;
			case 0x13:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidSignature;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Signature");
				break;
			case 0x14:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidHeader;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Header Data");
				break;
			case 0x15:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidPassword;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Password");
				break;
			case 0x16:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidKeyFormat;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Key Format");
				break;
			case 0x17:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.SCRHardwareError;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " SCR Hardware Error");
				break;
			case 0x18:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.HALHardwareError;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " HAL Hardware Error");
				break;
			case 0x19:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidKeyData;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Key Data");
				break;
			case 0x1A:
	            value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidPinData;
	            Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Pin data in the internal buffer (the length of the PIN data is not between 4 and 12 digits)");
	            break;
			case 0x1B:
	            value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidReminderData;
	            Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " The Reminder data are not provided during the process of import of the EMV ICC or ISSUER Keys");
	            break;
    		case 0x1C:
   	            value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InitError;
   	            Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " No Init error 1c");
   	            break;
    		case 0x1D:
   	            value = CardEaseMobileErrorCode.Bluepad50ErrorCode.LimitError;
   	            Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Limit error 1d");
   	            break;
			case 0x1E:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidCommandSequence;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Invalid Command Sequence");
				break;
			case 0x1F:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.ActionNotPermitted;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " The action is not permitted");
				break;
			case 0x20:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.TMKNotLoaded;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " TMK is no loaded. The action cannot be executed");
				break;
			case 0x21:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.InvalidKEK;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Wrong KEK format");
				break;
			case 0x22:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.DuplicatedKey;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Duplicated key");
				break;
			case 0x23:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.GeneralKeyboardError;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " General Keyboard Error");
				break;
			case 0x24:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.KeyboardNotCalibrated;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " The keyboard is not calibrated (for capacitive keyboard models only)");
				break;
			case 0x25:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.KeyboardBugDetected;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Keyboard bug detected");
				break;
			case 0x26:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.DeviceBusy;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " The device is busy, try again");
				break;
			case 0x27:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.TamperedModeActive;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " The device is in a security tampered mode");
				break;
			case 0x28:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.EncryptedHeaderError;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Error in encrypted head");
				break;
			case 0x29:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.AcceptedButtonPressed;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " The button \"OK\" was pressed");
				break;
			case 0x2B:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.PINPadOutOfMemory;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " pinpad out of memeory");
				break;
			// Codes from 0xC0 upward log with the EMV prefix. Most map to TransactionErrorCode,
			// but 0xC3 and 0xCB to 0xCF map to numbered Bluepad50ErrorCode constants.
			case 0xC0:
				value = CardEaseMobileErrorCode.TransactionErrorCode.GeneralEMVError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " General EMV Error");
				break;
			case 0xC1:
				value = CardEaseMobileErrorCode.TransactionErrorCode.PinPadUserCancelled;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " Cancel button pressed");
				break;
			case 0xC2:
				value = CardEaseMobileErrorCode.TransactionErrorCode.CardBlockedError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " Card Blocked");
				break;
			case 0xC3:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16999;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " ICC error, MSR fallback");
				break;
			case 0xC4:
				value = CardEaseMobileErrorCode.TransactionErrorCode.NoSmartcardInSlotError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " No card in slot");
				break;
			case 0xC5:
				value = CardEaseMobileErrorCode.TransactionErrorCode.TimeOutError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " Action timed out");
				break;
			case 0xC6:
				value = CardEaseMobileErrorCode.TransactionErrorCode.TransactionAbortedError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " Transaction Aborted");
				break;
			case 0xC7:
				value = CardEaseMobileErrorCode.TransactionErrorCode.ConfigurationError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " Configuration error");
				break;
			case 0xC8:
				value = CardEaseMobileErrorCode.TransactionErrorCode.InvalidApplicationError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " Invalid Application Error");
				break;
			case 0xC9:
				value = CardEaseMobileErrorCode.TransactionErrorCode.PINError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " PIN error");
				break;
			case 0xCA:
				value = CardEaseMobileErrorCode.TransactionErrorCode.InvalidDataInCommandError;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + " Invalid data in command");
				break;
			case 0xCB:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16996;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Contactless try another card");
		        break;
	        case 0xCC:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16998;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + "Contactless try again");
		        break;
	        case 0xCD:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16997;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + "Contactless try another interface");
		        break;
	        case 0xCE:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16995;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + "Contactless interrupted by card swipped");
		        break;
	        case 0xCF:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16994;
				Log.d("Bluepad50PinPad", "EMV error: " + value.getCode() + "Contactless interrupted by card inserted");
		        break;
			// The raw code is added to the log only in this branch, since every unknown code
			// shares the Unmapped constant.
			default:
				value = CardEaseMobileErrorCode.Bluepad50ErrorCode.Unmapped;
				Log.d("Bluepad50PinPad", "Error: " + value.getCode() + " Unmapped Error Occurred: " + errorCode);
				break;
		}

		return value;
	}

	/**
	 * Builds a Transaction2 from an optional authorisation result and card data. The entry mode
	 * comes from the iccTransaction and contactless flags, and for chip or contactless the ICC
	 * tags are filtered and copied. r may be null: the reference getters then return null and the
	 * voided flag is not set. For chip or contactless, tags must be a non-null list of ICCTag, and
	 * ceProps is used on every path. When save is set, storage exceptions are caught so the
	 * transaction is still returned.
	 */
	public static Transaction2 createTransaction(
			final AuthorisationResult r, final String receiptReference, final long amount, final Currency currency,
			final Date date, final Location loc, final TransactionResultEnum resultCode,
			final TransactionStateEnum state, final TransactionTypeEnum type, final boolean pinVerified,
			final boolean iccTransaction, final CardEaseMobileProperties ceProps,
			final ArrayList tags, final String merchantId, final String note, final boolean save,
			final boolean contactless, final boolean collected) {
		// The get*Ref helpers pass r's auth code, card reference, card scheme and amount into the
		// constructor, each null when r is null.
		final Transaction2 transaction = new Transaction2(
				receiptReference, amount, currency, getPrimaryRef(r), getTertiaryRef(r), merchantId,
				getQuaternaryRef(r), CardDataUtils.formatLocalDateTime(r, date), loc, resultCode, state, null, type,
				getSecondaryRef(r));

		if (r != null) {
			// Only a rejected status passes true here; any other status passes false.
			transaction.setVoided(r.getStatus() == ProcessingState.rejected);
		}
		if (pinVerified) {
			transaction.markPinVerified();
		}
		// Magnetic stripe path: no tags are copied, and the authorisation note comes from the
		// account lookup on note.
		if (!iccTransaction && !contactless) {
			transaction.setPaymentMethod(EntryMode.MAG);
			transaction.setAuthorisationNote(ceProps.getTerminalIdForAccount(note));
		} else {
			// contactless takes priority over iccTransaction when both are set. A contactless
			// transaction is marked completed only when collected is set.
			if (contactless) {
				transaction.setPaymentMethod(EntryMode.CONTACTLESS);
				if (collected) {
					transaction.markCompleted();
				}
			} else {
				transaction.setPaymentMethod(EntryMode.ICC);
			}

			// The values of tags 0x9f11, 0x9f12 and 0x50 are held until the loop ends, because the
			// choice of authorisation code needs all three.
			String step = null;
			String chargeCode = null;
			String appLabel = null;
		    // Tag IDs are compared ignoring case. Each tag that reaches the end of the loop body
		    // is copied to the transaction; the card-number tag and the skipped IDs leave early
		    // through continue.
		    for (final ICCTag tag : (ArrayList<ICCTag>) tags) {
				if (tag.getID().equalsIgnoreCase("0x50")) {
					appLabel = tag.getValue();
				} else if (tag.getID().equalsIgnoreCase("0x9f12")) {
					chargeCode = tag.getValue();
				} else if (tag.getID().equalsIgnoreCase("0x9f11")) {
					step = tag.getValue();
				} else if (tag.getID().equalsIgnoreCase("0x9f06")) {
					final String aid = tag.getValue();
					transaction.setAuthorisationNote(ceProps.getTerminalIdForAcquirer(aid));
					// The prefix only switches the entry mode when contactless is set. In that
					// case the merchant ID is cut to its first 14 characters, so a shorter AID
					// would throw StringIndexOutOfBoundsException.
					if (tag.getValue().toUpperCase(Locale.getDefault()).startsWith("A000000003") && contactless) {
						transaction.setPaymentMethod(EntryMode.CONTACTLESS_VISA);
						transaction.setMerchantId(aid.toUpperCase(Locale.US).substring(0, 14));
					} else {
						transaction.setMerchantId(aid.toUpperCase(Locale.US));
					}
				} else if (tag.getID().equalsIgnoreCase("0xc6")) {
					// Only the last four digits of the card number are kept as a tag
					final String pan = CardEaseMobileUtils.trimTrailingF(new String(TlvUtils.hexToBytes(tag.getValue())));
					// The full decoded value sets the receipt reference before only its last four
					// characters are stored. A value shorter than four characters makes the
					// substring throw.
					transaction.setReceiptReferenceFromString(pan);
					final int panLen = pan.length();
					transaction.addTag(new ICCTag("0x5a", tag.getType(), pan.substring(panLen - 4, panLen)));
					// Skips the copy at the end of the body, so the original tag is not stored
					// next to the shortened one.
					continue;
				} else if (tag.getID().equalsIgnoreCase("0x5f34")) {
					transaction.setOriginalReference(tag.getValue());
				} else if (tag.getID().equalsIgnoreCase("0x9f34")) {
					// Only a 3-byte value is read, and its middle byte is ignored. For example,
					// bytes 0x41, 0x03, 0x02 give method 0x41 & 0x3f = 0x01 and condition 0x02, so
					// a non-contactless transaction is marked card read.
					final byte[] cvm = TlvUtils.hexToBytes(tag.getValue());
					if (cvm.length == 3) {
						final byte method = (byte) (cvm[0] & 0x3f);
						final byte condition = cvm[2];
						if (!contactless && (((((method == 0x01) || (method == 0x04)) && (condition == 0x02)) || ((((method == 0x03) || (method == 0x05)) && (condition != 0x01)))))) {
							transaction.markCardRead();
						}
						// Method 0x02 marks the card read only when r exists and is approved, and
						// this holds for contactless too.
						if (method == 0x02 && r != null && r.getStatus() == ProcessingState.approved) {
							transaction.markCardRead();
						}
					}
				} else if (tag.getID().equalsIgnoreCase("EncryptedCardDetails")
						|| tag.getID().equalsIgnoreCase("0xc6")
						|| tag.getID().equalsIgnoreCase("0x5f20")) {
					// Tags with these IDs are never copied to the transaction.
					continue;
				}

				transaction.addTag(tag);
			}

			// The authorisation code comes from tag 0x9f12 when tag 0x9f11 is "01" and 0x9f12 is
			// non-empty; otherwise it comes from tag 0x50 if present. Either value is hex-decoded
			// and turned into a String with the platform default charset.
			if (step != null && step.equalsIgnoreCase("01") && chargeCode != null && chargeCode.length() > 0) {
				final byte[] decode = TlvUtils.hexToBytes(chargeCode);
				transaction.setAuthorisationCode(new String(decode));
			} else if (appLabel != null && appLabel.length() > 0) {
				final byte[] decode = TlvUtils.hexToBytes(appLabel);
				transaction.setAuthorisationCode(new String(decode));
			}
			if (contactless) {
				// Reads the caller's original tags list, not the filtered tags held on the
				// transaction.
				transaction.setTipAmount(CardDataUtils.getVisaAppData(tags));
			}
		}

		// Details are saved first, and tags are saved only for chip or contactless. Each
		// StorageException is caught separately, so one failed save does not stop the other.
		if (save) {
			try {
				ceProps.saveLastTransactionDetails(transaction);
			} catch (StorageException ex) {
			}
			if (iccTransaction || contactless) {
				try {
					ceProps.saveLastTransactionIccTags(transaction.getTags());
				} catch (StorageException ex) {
				}
			}
		}

		return transaction;
	}

    /**
     * Construct a prompt for the required action to commence a payment transaction,
     * based on the possible data input configuration and whether or not the transaction
     * is being retried after a previous attempt failed.
     *
     * @return the prompt containing lines of text, or null when no prompt applies
     */
	public static DisplayMessage buildPromptDisplay(final DisplayMessages ui, final CardEaseMobileProperties ceProps, final boolean retry, final boolean force) {
		// retry with force picks the try-again messages, retry alone picks the _CNTL messages, and
		// anything else picks the plain ones; force without retry counts as a first attempt.
		// Within each set the order of checks is both input bits, then bit 1, then bit 2.
		DisplayMessage action = null;
		String msgId = null;

		if (retry && force) {
			if (ceProps.hasCardDataInputBit1() && ceProps.hasCardDataInputBit2()) {
				msgId = "CNTL_TRY_AGAIN_EMVSWIPE";
			} else if (ceProps.hasCardDataInputBit1()) {
				msgId = "CNTL_TRY_AGAIN_EMV";
			} else if (ceProps.hasCardDataInputBit2()) {
				msgId = "CNTL_TRY_AGAIN_SWIPE";
			} else {
				// With neither input bit set, a retry still falls back to a contactless message,
				// while a first attempt has no fallback and returns null.
				msgId = "CTL_TRY_AGAIN";
			}
		} else if (retry) {
			// For example, retry true, force false and only bit 1 set give
			// PLEASE_INSERT_CARD_CNTL.
			if (ceProps.hasCardDataInputBit1() && ceProps.hasCardDataInputBit2()) {
				msgId = "PLEASE_INSERT_OR_SWIPE_CARD_CNTL";
			} else if (ceProps.hasCardDataInputBit1()) {
				msgId = "PLEASE_INSERT_CARD_CNTL";
			} else if (ceProps.hasCardDataInputBit2()) {
				msgId = "PLEASE_SWIPE_CARD_CNTL";
			} else {
				msgId = "CONTACTLESS_START";
			}
		} else {
			if (ceProps.hasCardDataInputBit1() && ceProps.hasCardDataInputBit2()) {
				msgId = "PLEASE_INSERT_OR_SWIPE_CARD";
			} else if (ceProps.hasCardDataInputBit1()) {
				msgId = "PLEASE_INSERT_CARD";
			} else if (ceProps.hasCardDataInputBit2()) {
				msgId = "PLEASE_SWIPE_CARD";
			}
		}

		// A null msgId means no display command is built.
		if (msgId != null) {
			action = PinPadCommands.displayTextCommand(ui.getMessageLines(msgId), ui.getCodeTable(msgId));
		}

		return action;
	}

	/**
	 * Picks a result message ID from approval, card ejection and offline spending, fills the
	 * tokens, and builds a display command with that message's code table. An approved transaction
	 * whose r is declined is shown as a partial approval with the authorised amount. When approved
	 * is false, a declined message is always chosen.
	 */
	public static DisplayMessage buildResultDisplay(final boolean approved, final boolean ejected,
			final DisplayMessages ui, final AuthorisationResult r, final String offlineSpending, final Currency currency) {
		final HashMap<String, String> tokens = new HashMap<String, String>();

		// The offlineamount token and the spending-amount message variants depend on the same null
		// check, so a message that expects the token always gets it.
		if (offlineSpending != null) {
			tokens.put("offlineamount", offlineSpending);
		}
		String msgId = null;
		if (approved) {
			if (r == null || r.getStatus() != ProcessingState.declined) {
				if (ejected && offlineSpending != null) {
					msgId = "TRANSACTION_APPROVED_PLEASE_REMOVE_YOUR_CARD_SPENDING_AMOUNT";
				} else if (ejected) {
					msgId = "TRANSACTION_APPROVED_PLEASE_REMOVE_YOUR_CARD";
				} else if (offlineSpending != null) {
					msgId = "TRANSACTION_APPROVED_SPENDING_AMOUNT";
				} else {
					msgId = "TRANSACTION_APPROVED";
				}
			} else {
				// currency must be non-null on this path. The amount token is the currency's char
				// code followed by r's amount as formatted by CardDataUtils.addAmount with the
				// currency exponent.
				tokens.put("amount", currency.getCharCode() + CardDataUtils.addAmount(r.getAmount(), currency.getExponent(), 0L));
				if (ejected && offlineSpending != null) {
					msgId = "PARTIAL_APPROVAL_AMOUNT_CARD_OFFLINE_AMOUNT";
				} else if (ejected) {
					msgId = "PARTIAL_APPROVAL_AMOUNT_CARD";
				} else if (offlineSpending != null) {
					msgId = "PARTIAL_APPROVAL_AMOUNT_OFFLINE_AMOUNT";
				} else {
					msgId = "PARTIAL_APPROVAL_AMOUNT";
				}
			}
		} else {
			if (offlineSpending != null) {
				msgId = "TRANSACTION_DECLINED_SPENDING_AMOUNT";
			} else {
				msgId = "TRANSACTION_DECLINED";
			}
		}

		return PinPadCommands.displayTextCommand(ui.getMessageWithParams(msgId, tokens), ui.getCodeTable(msgId));
	}

	/**
	 * Null-safe accessors on the authorisation result: primary gives the auth code, secondary the
	 * amount, tertiary the card reference and quaternary the card scheme. Each returns null when r
	 * is null.
	 */
	public static String getPrimaryRef(final AuthorisationResult r) {
		if (r != null) {
			return r.getAuthCode();
		}
		return null;
	}

	public static String getSecondaryRef(final AuthorisationResult r) {
		if (r != null) {
			return r.getAmount();
		}
		return null;
	}

	public static String getTertiaryRef(final AuthorisationResult r) {
		if (r != null) {
			return r.getCardReference();
		}
		return null;
	}

	public static String getQuaternaryRef(final AuthorisationResult r) {
		if (r != null) {
			return r.getCardScheme();
		}
		return null;
	}

	/**
	 * Each element is an Integer truncated to its low byte, and the bytes are decoded with the
	 * platform default charset. An empty list gives an empty string.
	 */
	public static String listToString(final ArrayList list) {
		final byte buffer[] = new byte[list.size()];
		int index = 0;
		final Iterator iLoop = list.iterator();
	    while (iLoop.hasNext()) {
	    	final Integer num = (Integer) iLoop.next();
	    	buffer[index++] = (byte) num.intValue();
	    }

	    return new String(buffer);
    }

    /**
     * Renders a map from device info identifiers to byte lists, one entry at a time in Hashtable
     * enumeration order. Each entry is a newline, four spaces and then [name: value]. For example,
     * key c1 with [1, 2, 3] appends [Firmware Version: 1.2.3].
     */
    public static String describeVersions(final Hashtable map) {
    	final StringBuffer desc = new StringBuffer();
    	final Enumeration keys = map.keys();
    	while (keys.hasMoreElements()) {
    		String key = (String) keys.nextElement();
    		final ArrayList datum = (ArrayList) map.get(key);
    		// The default text is the list's own toString, such as [1, 2]. It is kept for cb, cd
    		// and any unknown key, and unknown keys also keep their raw name.
    		String asciiVal = datum.toString();

    		// Known identifiers get a readable name and a decoded value
    		if (key.equalsIgnoreCase("c1")) {
    			asciiVal = listToVersionString(datum);
    			key = "Firmware Version";
    		} else if (key.equalsIgnoreCase("c2")) {
				asciiVal = listToVersionString(datum);
    			key = "Payment Application Version";
    		} else if (key.equalsIgnoreCase("c3")) {
				asciiVal = listToVersionString(datum);
    			key = "Terminal Configuration Version";
    		} else if (key.equalsIgnoreCase("c4")) {
				asciiVal = listToVersionString(datum);
    			key = "Application Configuration Version";
    		} else if (key.equalsIgnoreCase("c5")) {
				asciiVal = listToVersionString(datum);
    			key = "CAPK Configuration Version";
    		} else if (key.equalsIgnoreCase("c6")) {
				asciiVal = listToVersionString(datum);
    			key = "Tag Lists Configuration Version";
    		} else if (key.equalsIgnoreCase("c7")) {
				asciiVal = listToVersionString(datum);
    			key = "Prompts Configuration Version";
    		} else if (key.equalsIgnoreCase("cf")) {
				asciiVal = listToVersionString(datum);
    			key = "Logo Version";
    		} else if (key.equalsIgnoreCase("c8")) {
    			asciiVal = listToAsciiString(datum);
    			key = "Terminal/Application Name";
    		} else if (key.equalsIgnoreCase("c9")) {
    			asciiVal = listToDecimalString(datum);
    			key = "Terminal Serial Number";
    		} else if (key.equalsIgnoreCase("ca")) {
				asciiVal = listToDecimalString(datum);
    			key = "Battery Capacity (in %)";
    		} else if (key.equalsIgnoreCase("cb")) {
    			key = "KEK KCV";
    		} else if (key.equalsIgnoreCase("cc")) {
    			asciiVal = listToAsciiString(datum);
    			key = "LanguageCode";
    		} else if (key.equalsIgnoreCase("cd")) {
    			key = "CPU Serial Number";
    		} else if (key.equalsIgnoreCase("ce")) {
    			// Only the first element decides: 1 gives Live and any other value gives Test. An
    			// empty list throws IndexOutOfBoundsException.
    			int val = ((Integer) datum.get(0)).intValue();
    			if (val == 1) {
    				asciiVal = "Live";
    			} else {
    				asciiVal = "Test";
    			}
    			key = "Environment";
    		}

    		desc.append("\n    [" + key + ": " + asciiVal + "]");
    	}

    	return desc.toString();
    }

    /**
     * Each element becomes at least two lowercase hex digits, and the joined digits are read as
     * one base-16 int. For example, [0x01, 0x02] gives "0102", which is 258. An empty list, or a
     * value above Integer.MAX_VALUE such as four bytes starting at 0x80, throws
     * NumberFormatException.
     */
    public static String listToDecimalString(final ArrayList data) {
    	String hex = "";

    	for (final Iterator i = data.iterator(); i.hasNext();) {
    		final Integer byteFromList = (Integer)i.next();
    		hex += String.format("%02x", byteFromList);
    	}

    	final int value = Integer.parseInt(hex, 16);
    	return "" + value;
    }

    /**
     * Each element becomes the char with the same code, so [0x45, 0x4E] gives "EN".
     */
    public static String listToAsciiString(final ArrayList data) {
    	String val = "";
    	for (final Iterator i = data.iterator(); i.hasNext();) {
    		final Integer byteFromList = (Integer)i.next();
    		final char ch = (char) byteFromList.intValue();
    		val += ch;
    	}

    	return val;
    }

    /**
     * Joins the elements with dots, and the substring drops the trailing dot, so [2, 1, 0] gives
     * "2.1.0". An empty list makes the end index -1 and throws StringIndexOutOfBoundsException.
     */
    public static String listToVersionString(final ArrayList data) {
    	final StringBuffer buff = new StringBuffer();
    	final Iterator i = data.iterator();
    	while (i.hasNext()) {
    		buff.append(i.next());
    		buff.append(".");
    	}

    	return buff.toString().substring(0, buff.length() - 1);
    }

    /**
     * Checks that the buffer starts with one complete frame. Byte 0 must be 0x01 and byte 1 must
     * be 0x00 or 0x80; bytes 2 and 3 are not checked; bytes 4 and 5 hold the payload length, high
     * byte first; the last two bytes hold the CRC of everything before them. Returns the frame
     * length, which is payload plus 8, or -1 when the frame is short, malformed, incomplete or
     * fails the CRC. Bytes past the frame end are not examined.
     */
    public static int validateFrame(final ArrayList data) {
		final int frameEnd;

        int dataLen = 0;
    	final int start = 0;
    	int pos = start;
    	int frameLen = data.size();
        // Eight bytes is the size of a frame with an empty payload: six header bytes plus two CRC
        // bytes.
        if (frameLen < 8) {
        	return -1;
        }

        int byteVal = 0x00;

        // Check STX
        byteVal = (Integer)data.get(pos++);
        if (byteVal != 0x01) {
        	return -1;
        }

        // Check Control byte
        byteVal = (Integer)data.get(pos++);
        if (byteVal != 0x00 && byteVal != 0x80) {
                return -1;
        }

        pos++; // ProOps
        pos++; // ReqRespID

        // Determine max frame length based on data length
        byteVal = (Integer)data.get(pos++);
        // For example, bytes 0x00, 0x03 give dataLen 3, so frameEnd is 11. The CRC then sits at
        // indexes 9 and 10 and is computed over indexes 0 to 8.
        dataLen = (byteVal & 0xff) << 8;
        byteVal = (Integer)data.get(pos++);
        dataLen += (byteVal & 0xff);

		frameEnd = start + dataLen + 8;

        // If the final byte as indicated by the data length is greater than
        // the input stream size, return -1 to indicate incomplete frame
        if (frameEnd > frameLen) {
			return -1;
		}

        // Validate checksum
		final byte calcCRC1 = (byte)(crc16FromList(data, frameEnd - 2) >> 8 & 0xff);
		final int crcPos = start + dataLen + 6;
		final int listCRC = (Integer)data.get(crcPos);
		final byte baseCRC1 = (byte)listCRC;
		int listCRC2 = (Integer)data.get(crcPos + 1);
		final byte calcCRC2 = (byte)(crc16FromList(data, frameEnd - 2) & 0xff);
		final byte baseCRC2 = (byte)listCRC2;

		if (baseCRC1 == calcCRC1 && baseCRC2 == calcCRC2) {
		}
		else {
			return -1;
		}

		return frameEnd;
	}

    /**
     * Compares device-reported versions with the locally stored Configuration entries, and with
     * the ConfigurationContactless entries only when the device reports contactless enabled. The
     * result maps each category to the full stored keys whose versions differ. Categories with no
     * differences are left out, so an empty map means nothing changed.
     */
    public static HashMap getChangedConfigurations(final Hashtable remote,
														final CardEaseMobileProperties ceProps) {
    	final HashMap<CardEaseMobileProperties.FileCategory, ArrayList<String>> result = new HashMap<CardEaseMobileProperties.FileCategory, ArrayList<String>>();
    	ArrayList changes = null;

    	// Get list of configuration entries to check
		final CardEaseMobileProperties.FileCategory configId = CardEaseMobileProperties.FileCategory.Configuration;
    	final HashMap<String, String> configCheck = ceProps.getFileEntries(configId);
    	// Stored keys are comma-separated, with the device identifier as the first segment. One
    	// map pairs each identifier with its expected version and the other pairs it with its full
    	// key, so changes are reported by full key. For example, stored key c3,x with value 1.2 is
    	// compared with the device's c3 list [1, 2], which renders as 1.2, so it is not reported.
    	final HashMap<String, String> configExpected = mapFirstSegmentKeys(configCheck);
    	final HashMap<String, String> configIds = mapFirstSegmentToKey(configCheck.keySet());

    	changes = getChangedKeys(remote, configExpected, configIds);

    	if (changes.size() > 0) {
    		result.put(configId, changes);
    	}

    	if (isContactlessEnabled(remote)) {
			final CardEaseMobileProperties.FileCategory contactlessId = CardEaseMobileProperties.FileCategory.ConfigurationContactless;
    		final HashMap<String, String> contactlessCheck = ceProps.getFileEntries(contactlessId);
    		final HashMap<String, String> contactlessExpected = mapFirstSegmentKeys(contactlessCheck);
    		final HashMap<String, String> cleConfigIds = mapFirstSegmentToKey(contactlessCheck.keySet());

    		changes = getChangedKeys(remote, contactlessExpected, cleConfigIds);

    		if (changes.size() > 0) {
    			result.put(contactlessId, changes);
    		}
    	}

    	return result;
    }

    /**
     * Runs the same comparison as getChangedConfigurations for the Software category and returns
     * the changed full keys directly, possibly an empty list.
     */
    public static ArrayList getChangedSoftwareKeys(final Hashtable remote,
													  final CardEaseMobileProperties ceProps) {
    	// Get list of software identifiers to check
    	final HashMap<String, String> softwareCheck = ceProps.getFileEntries(CardEaseMobileProperties.FileCategory.Software);
		final HashMap<String, String> softwareExpected = mapFirstSegmentKeys(softwareCheck);
		final HashMap<String, String> softwareIds = mapFirstSegmentToKey(softwareCheck.keySet());

		return getChangedKeys(remote, softwareExpected, softwareIds);
	}

    /**
     * For each expected identifier, renders the device's list as a dotted version and compares it
     * ignoring case; on a mismatch the full key from mapping is added. The device map must hold a
     * non-empty list for every expected identifier, or listToVersionString throws.
     */
    public static ArrayList getChangedKeys(final Hashtable remote,
											  final HashMap<String, String> expected,
											  final HashMap<String, String> mapping) {
		final ArrayList<String> changes = new ArrayList<String>();

		for (final String scope : expected.keySet()) {
	    	final ArrayList<Integer> remoteListVal = (ArrayList) remote.get(scope);
	    	final String remoteVer = listToVersionString(remoteListVal);
	    	final String expectedVer = expected.get(scope);

			if (!remoteVer.equalsIgnoreCase(expectedVer)) {
				changes.add(mapping.get(scope));
			}
		}

		return changes;
	}

    /**
     * The presence check runs first, so a missing d2 returns false instead of throwing. A d2 that
     * is present but empty still throws.
     */
    public static boolean isContactlessEnabled(final Hashtable remote) {
    	// If config id d2 pos 0 is 1, contactless is enabled
    	return remote.containsKey("d2") && ((Integer) ((ArrayList) remote.get("d2")).get(0)).intValue() == 1;
	}

    /**
     * Maps the first comma-separated segment of each key to that key's value, skipping null keys.
     * A key made only of commas splits to an empty array and is stored under null. Keys that share
     * a first segment overwrite one another, and HashMap iteration order decides which one
     * remains.
     */
    public static HashMap<String, String> mapFirstSegmentKeys(final HashMap<String, String> configCheck) {
    	final HashMap<String, String> firstSegmentMapping = new HashMap<String, String>();

    	for (final String key : configCheck.keySet()) {
    		if (key == null) {
    			continue;
    		}
    		final String[] idSegments = key.split(",");
    		final String baseId = (idSegments.length > 0) ? idSegments[0] : null;

    		firstSegmentMapping.put(baseId, configCheck.get(key));
    	}

    	return firstSegmentMapping;
	}

    /**
     * Uses the same first-segment rule as mapFirstSegmentKeys but maps each segment to its full
     * key. The two must agree so that getChangedKeys finds a full key for every identifier it
     * compares.
     */
    public static HashMap<String, String> mapFirstSegmentToKey(final Set<String> keySet) {
    	final HashMap<String, String> idMapping = new HashMap<String, String>();

    	for (final String key : keySet) {
    		if (key == null) {
    			continue;
    		}
    		final String[] idSegments = key.split(",");
    		final String baseId = (idSegments.length > 0) ? idSegments[0] : null;

    		idMapping.put(baseId, key);
    	}

    	return idMapping;
	}

    /**
     * Word-wraps message into at most four lines of at most 21 characters each. Words longer than
     * 21 characters are cut into 21-character pieces, and text that would need a fifth line is
     * dropped. When the result has two lines or fewer, an empty line is put first. For example,
     * "APPROVED THANK YOU" fits on one 18-character line, so the result is an empty line followed
     * by that line.
     */
    public static String[] splitReceiptLines(final String message) {
    	final ArrayList<String> lines = new ArrayList<String>();
    	StringBuilder line = new StringBuilder();
    	// Runs of spaces produce empty words, which have length 0 and are skipped by the while
    	// loop.
    	final String words[] = message.split(" ");
    	int wordLen = 0;
    	int maxLines = 4;
    	int lineCount = 0;

    wordLoop:
    	for (final String word : words) {
    		StringBuilder wordBuff = new StringBuilder(word);
        	wordLen = word.length();

        	while (wordLen > 0) {
        		// This is checked before each placement, so once four lines are stored the rest of
        		// the message is dropped.
        		if (lineCount == maxLines) {
    				break wordLoop;
    			}

        		if (line.length() > 0) {
        			// The 1 counts the joining space. When the word does not fit, the current line
        			// is stored and the word starts a fresh line.
        			if ((line.length() + 1 + wordLen) <= 21) {
        				line.append(" ").append(wordBuff);
        				wordLen = 0;
        				continue;
        			} else {
    		    		lines.add(line.toString());
    		    		lineCount ++;
    		    		line = new StringBuilder();
        			}
        		}

    			// For example, a 25-character word fills a line with its first 21 characters, and
    			// the remaining 4 go to the next line on the following pass.
    			if (wordLen > 21) {
        			line.append(wordBuff.substring(0, 21));
    				wordBuff.delete(0, 21);
    				wordLen = wordBuff.length();
    			} else {
    				line.append(wordBuff);
    				wordLen = 0;
    			}
    		}
    	}

    	// Add last line (if not already 4 lines)
    	if (lineCount < maxLines) {
    		// An empty message leaves line empty, so nothing is added here and the step below
    		// returns a single empty line.
    		if (line.length() > 0) {
    			lines.add(line.toString());
    		}
    	}

    	// Prepend a blank line when there are two lines or fewer
    	final int diff = 4 - lines.size();
    	if (diff >= 2) {
        	lines.add(0, "");
    	}

    	final String sizeList[] = new String[lines.size()];
    	return (String[]) lines.toArray(sizeList);
    }

    public static void noOpList(final java.util.ArrayList data,
			final boolean status){
	}

    public static void noOpBytes(final byte[] data,
    		final boolean status) {
    }
}
