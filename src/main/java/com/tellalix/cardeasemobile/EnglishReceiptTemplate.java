/*
 * Adapts the base receipt builder to English wording. createValues maps internal keys to English
 * display text and buildKnownValues records those display strings, which the signature line and
 * field population then look up. populateReceiptData runs the base population first, then replaces
 * or inserts fields keyed by receipt identifiers, placing each new field after an existing one.
 * Both creator fields refer to the same object, which rebuilds the template from a parcel through
 * the base class.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

class EnglishReceiptTemplate extends AbstractReceiptData
{
	private static final long serialVersionUID = -3882330160986365417L;

	@Override
	public HashMap<String, String> createValues()
	{
		// Starts from the base map, so put replaces any base entry with the same key and leaves
		// the others; for example "SALE" is shown as "PURCHASE".
		HashMap<String, String> tempLabels = super.createValues();
		tempLabels.put("PIN VERIFIED", "VERIFIED BY PIN");
		tempLabels.put("PIN & SIGNATURE VERIFIED", "VERIFIED BY PIN AND SIGNATURE");
		tempLabels.put("ICC", "CHIP READ");
		tempLabels.put("SWIPE", "SWIPED");
		tempLabels.put("FSWIPE", "FSWIPE");
		tempLabels.put("NO CARDHOLDER VERIFICATION", "NO CVM");
		tempLabels.put("SALE", "PURCHASE");
		tempLabels.put("AGREEMENT", "I AGREE TO PAY ABOVE TOTAL AMOUNT ACCORDING TO CARD ISSUER AGREEMENT (MERCHANT AGREEMENT IF CREDIT VOUCHER)");
		tempLabels.put("Please sign below", "CARDHOLDER SIGNATURE");
		return tempLabels;
	}

	@Override
	public String getPreformattedSignatureLine(IReceiptTextManager receiptTextManager, boolean isDifferentLine)
	{
		String signatureLine;
		
		// Prefers the template's own label when that display string is among knownLabels,
		// otherwise asks the text manager, and falls back to the template label if that yields
		// null; the chosen text is upper-cased with the default locale under five newlines and a
		// dotted line.
		if (knownLabels.contains(valueLabels.get("Please sign below"))) signatureLine = valueLabels.get("Please sign below");
		else if (receiptTextManager != null) signatureLine = receiptTextManager.getPleaseSignBelowText();
		else signatureLine = null;
		if (signatureLine == null) signatureLine = valueLabels.get("Please sign below");
		
		return String.format("\n\n\n\n\n.............................\n%s", signatureLine.toUpperCase(Locale.getDefault()));
	}
	

	@Override
	public ArrayList<String> buildKnownValues()
	{
		// Adds the display values rather than the keys, so the list holds strings such as "CHIP
		// READ" and "CARDHOLDER SIGNATURE".
		ArrayList<String> tempLabels = super.buildKnownValues();
		
		tempLabels.add(valueLabels.get("PIN VERIFIED"));
		tempLabels.add(valueLabels.get("PIN & SIGNATURE VERIFIED"));
		tempLabels.add(valueLabels.get("ICC"));
		tempLabels.add(valueLabels.get("SWIPE"));
		tempLabels.add(valueLabels.get("FSWIPE"));
		tempLabels.add(valueLabels.get("NO CARDHOLDER VERIFICATION"));
		tempLabels.add(valueLabels.get("SALE"));
		tempLabels.add(valueLabels.get("Please sign below"));
		tempLabels.add(valueLabels.get("AGREEMENT"));
		
		return tempLabels;
	}

	@Override
	public void populateMid(Transaction2 transaction)
	{
		StringBuffer mid;
		
		// Add the merchant number only when one is set
		if ((transaction.getMerchantId() != null) && (!transaction.getMerchantId().isEmpty()))
		{
			mid = new StringBuffer(transaction.getMerchantId());

			ReceiptField midField = new ReceiptField("Merchant", mid.toString(), ReceiptFieldInclusion.Mandatory);
			receiptFields.put("cem.receipt.merchantnumber", midField);
			// The key is appended to recommendedOrder only together with the field, so a
			// transaction without a merchant id leaves both untouched.
			recommendedOrder.add("cem.receipt.merchantnumber");
		}
	}

	@Override
	public void populateReceiptData(Transaction2 transaction)
	{
		// Base fields are filled first, since the steps below replace the transaction source entry
		// and anchor new fields on keys the base is expected to have set.
		super.populateReceiptData(transaction);
		
		if ((transaction.getEntryMode() == EntryMode.MAG) && (transaction.isFallback()))
		{
			// A swiped fallback reuses the same key, so this put replaces the base transaction
			// source value with the "FSWIPE" label.
			receiptFields.put("cem.receipt.transactionsource", new ReceiptField(null, valueLabels.get("FSWIPE"), ReceiptFieldInclusion.Mandatory));
		}

		if (IsNoCvmTransaction() || transaction.isAgreementRequired())
		{
			// Declined transactions get no agreement text even when no CVM was used or an
			// agreement is required; otherwise it goes right after the date and time field.
			if (transaction.getTransactionResult() != TransactionResultEnum.Declined)
			{
				insertFieldAfter(
						"cem.receipt.agreement",
						new ReceiptField(null, valueLabels.get("AGREEMENT"), ReceiptFieldInclusion.Mandatory),
						"cem.receipt.datetime");
			}
		}

		// If this transaction returned tags for TSN but not TSI, then we have to display the TSI so we will say N/A
		if ((transaction.getEntryMode() == EntryMode.CONTACTLESS) || (transaction.getEntryMode() == EntryMode.CONTACTLESS_VISA))
		{
			if (emvTags.get("0X9B") == null)
			{
				String afterField;

				// Picks where the N/A TSI line goes: after the IAD field when tag 0X9F10 is
				// present, else after the TVR field when 0X95 is present, else after the auth mode
				// field.
				if (emvTags.get("0X9F10") != null)
					afterField = "cem.receipt.iad";
				else if (emvTags.get("0X95") != null)
					afterField = "cem.receipt.tvr";
				else
					afterField = "cem.receipt.authmode";

				insertFieldAfter("cem.receipt.tsn", new ReceiptField("TSI","N/A", ReceiptFieldInclusion.Mandatory), afterField);
			}
		}
	}

	@Override
	public ArrayList<String> getAllowedTags()
	{
		// Builds a new list on each call holding 21 tag names.
		ArrayList<String> allowedTags = new ArrayList<String>();

		allowedTags.add("0X50");
		allowedTags.add("0X5F2A");
		allowedTags.add("0X5F34");
		allowedTags.add("0X82");
		allowedTags.add("0X95");
		allowedTags.add("0X9A");
		allowedTags.add("0X9C");
		allowedTags.add("0X9F21");
		allowedTags.add("0X9F02");
		allowedTags.add("0X9F03");
		allowedTags.add("0X9F07");
		allowedTags.add("0X9F0D");
		allowedTags.add("0X9F0E");
		allowedTags.add("0X9F0F");
		allowedTags.add("0X9F12");
		allowedTags.add("0X9F1A");
		allowedTags.add("0X9F26");
		allowedTags.add("0X9F27");
		allowedTags.add("0X9F34");
		allowedTags.add("0X9F36");
		allowedTags.add("0X9F37");

		return allowedTags;
	}

	public EnglishReceiptTemplate(Transaction2 transaction)
	{
		super(transaction);
	}
	
	@SuppressWarnings("unused")
	public static String firstAppGuid = "6687C6A7-28C7-DB11-8109-0014222200E5";
	@SuppressWarnings("unused")
	public static String secondAppGuid = "6687C6A7-28C7-DB11-8109-0014222200E5";
	@SuppressWarnings("unused")
	public static String thirdAppGuid = "1AF484AB-C489-4989-B3E2-593813EAC63E";
	@SuppressWarnings("unused")
	public static String fourthAppGuid = "1AF484AB-C489-4989-B3E2-593813EAC63E";

	/*************************************** Parcelable Properties ********************************************/

	private EnglishReceiptTemplate(Parcel source)
	{
		super(source);
	}
	
	/**
	 * Also published under the standard name CREATOR below, so the Parcelable machinery finds it.
	 */
	public static final Parcelable.Creator<EnglishReceiptTemplate> CREATOR2 = new Parcelable.Creator<EnglishReceiptTemplate>()
	{
		@Override
		public EnglishReceiptTemplate createFromParcel(Parcel source)
		{
			return new EnglishReceiptTemplate(source);
		}

		@Override
		public EnglishReceiptTemplate[] newArray(int size)
		{
			return new EnglishReceiptTemplate[size];
		}
	};

	public static final Parcelable.Creator<EnglishReceiptTemplate> CREATOR = CREATOR2;
}
