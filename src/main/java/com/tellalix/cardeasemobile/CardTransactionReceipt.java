/*
 * Builds the text of a card, cash or cheque payment receipt on top of AbstractReceiptData.
 * createValues supplies label texts under short keys, the same keys that are later looked up in
 * valueLabels, with wording that depends on entry mode and on a declined result.
 * populateReceiptData lets the base class fill receiptFields and then reshapes that map by key: it
 * sets the transaction source, adds ATC, AC and extra reference fields, and takes out date, total,
 * gratuity and CVM to put them back in a new order. getPreformattedReceiptText then moves the
 * legend to the end, after refund and trailer text.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

class CardTransactionReceipt extends AbstractReceiptData
{
	public static String profileIdPrimary = "6D87C6A7-28C7-DB11-8109-0014222200E5";
	public static String profileIdFallback = "6D87C6A7-28C7-DB11-8109-0014222200E5";
   public static String deviceIdPrimary = "F7E8FB11-FDCD-4681-A6FF-91117562692E";
   public static String deviceIdFallback = "F7E8FB11-FDCD-4681-A6FF-91117562692E";

	private static final long serialVersionUID = -4545836299018218885L;

	/**
	 * These four texts serve both as keys into the label map and, in createValues, as their own
	 * values; the receipt code looks them up by the same keys.
	 */
	public final String contactlessSwipeText = "CONTACTLESS\nSWIPE";
	public final String blankLine = "\n\n";
	public final String noRefundsText = "\nNo Refunds\nStore Credit Only\n";
	public final String thankYouText = "\nThank You\nPlease Come Again\n";

	@Override
	public HashMap createValues()
	{
		HashMap res = super.createValues();

		// Cash and cheque get their own sale and refund wording; every other entry mode is treated
		// as a card.
		if (transaction.getEntryMode() == EntryMode.CASH || transaction.getEntryMode() == EntryMode.CHEQUE)
		{
			if (transaction.getEntryMode() == EntryMode.CASH)
			{
				res.put("SALE", "CASH SALE");
				res.put("REFUND", "CASH REFUND");
			}
			else if (transaction.getEntryMode() == EntryMode.CHEQUE)
			{
				res.put("SALE", "CHEQUE SALE");
				res.put("REFUND", "CHEQUE REFUND");
			}
		}
		else
		{
			res.put("SALE", "CARD SALE");
			res.put("REFUND", "CARD REFUND");
		}
		res.put("ICC", "CONTACT\nCHIP READ");
		res.put("SWIPE", "CONTACT\nSWIPE");
		res.put("FSWIPE", "CONTACT\nFALLBACK SWIPE");
		res.put("CONTACTLESS", "CONTACTLESS\nCHIP READ");
		res.put("VISA CONTACTLESS", "CONTACTLESS\nCHIP READ");
		res.put(contactlessSwipeText, contactlessSwipeText);

		// A declined receipt never prints PIN VERIFIED, even when the PIN was checked; both
		// verification keys give the no-signature text.
		if (transaction.getResult() == TransactionResultEnum.Declined)
		{
			res.put("NO CARDHOLDER VERIFICATION", "NO SIGNATURE REQUIRED");
			res.put("PIN VERIFIED", "NO SIGNATURE REQUIRED");
		}
		else
		{
			res.put("NO CARDHOLDER VERIFICATION", "NO SIGNATURE REQUIRED");
			res.put("PIN VERIFIED", "PIN VERIFIED\nNO SIGNATURE REQUIRED");
		}
		res.put("PIN & SIGNATURE VERIFIED", "SIGNATURE");
		res.put("AGREEMENT", "I AGREE TO PAY ABOVE TOTAL AMOUNT ACCORDING TO CARD ISSUER AGREEMENT (MERCHANT AGREEMENT IF CREDIT VOUCHER)");

		res.put(blankLine, "\n\n");

		// DECLINED is only set for a declined result: a cancelled one is put down to the card, any
		// other to the issuer.
		if (transaction.getResult() == TransactionResultEnum.Declined)
		{
			if (transaction.isCancelled())
				res.put("DECLINED", "DECLINED BY CARD");
			else
				res.put("DECLINED", "DECLINED BY ISSUER");
		}

		// supplementary text fields
		res.put(noRefundsText, noRefundsText);
		res.put(thankYouText, thankYouText);

		return res;
	}
	@Override
	public String getPreformattedReceiptText(IReceiptTextManager textManager, boolean isCvmObscured)
	{
		// The legend is cut out of the base text here and appended again at the very end, so the
		// refund and trailer lines come before it.
		String receipt = super.getPreformattedReceiptText(textManager, isCvmObscured).replace(getReceiptLegend(textManager, isCvmObscured), "");
		
		// Without cardholder verification the signature line is dropped
		if (IsNoCvmTransaction())
		{
			// The signature line is matched together with its trailing newline so that removing it
			// leaves no empty line behind.
			String sigLine = String.format("%s\n", getPreformattedSignatureLine(textManager, isCvmObscured));
            receipt = receipt.replace(sigLine, "");
		}

		// A non-empty refund policy from the text manager replaces the default No Refunds label; a
		// null manager, a null policy or an empty one falls back to the label followed by a blank
		// line.
		if (textManager != null && textManager.getRefundPolicy() != null && textManager.getRefundPolicy().length() > 0)
		{
			receipt += textManager.getRefundPolicy() + "\n";
		}
		else
		{
			receipt += (String) valueLabels.get(noRefundsText) + "\n\n";
		}

		// The trailer follows the same rule: the manager's lines when present and non-empty,
		// otherwise the Thank You label.
		if (textManager != null && textManager.getTrailerLines() != null && textManager.getTrailerLines().length() > 0)
			receipt += textManager.getTrailerLines() + "\n";
		else
			receipt += (String) valueLabels.get(thankYouText) + "\n\n";

		receipt += getReceiptLegend(textManager, isCvmObscured);

		return receipt;
	}

	@Override
	public ArrayList buildKnownValues()
	{
		// Adds this receipt's label texts to the base list; a key missing from valueLabels adds a
		// null entry, since HashMap.get returns null.
		ArrayList res = super.buildKnownValues();

		res.add(valueLabels.get("ICC"));
		res.add(valueLabels.get("FSWIPE"));
		res.add(valueLabels.get("SALE"));
		res.add(valueLabels.get("NO CARDHOLDER VERIFICATION"));
		res.add(valueLabels.get("PIN VERIFIED"));
		res.add(valueLabels.get("PIN & SIGNATURE VERIFIED"));
		res.add(valueLabels.get("SWIPE"));
		res.add(valueLabels.get("CONTACTLESS"));
		res.add(valueLabels.get("VISA CONTACTLESS"));
		res.add(valueLabels.get(contactlessSwipeText));
		res.add(valueLabels.get(blankLine));
		res.add(valueLabels.get("Please sign below"));
		res.add(valueLabels.get("AGREEMENT"));
		res.add(valueLabels.get("DECLINED"));
		res.add(valueLabels.get("REFUND"));

		return res;
	}

	@Override
	public ArrayList createEmvTagIds()
	{
		// Adds the two tag ids that populateReceiptData reads from emvTags for the ATC and AC
		// fields.
		ArrayList res = super.createEmvTagIds();

		res.add("0X9F36");
		res.add("0X9F26");

		return res;
	}

	@Override
	public void populateReceiptData(Transaction2 transaction)
	{
		// The base class fills receiptFields first; everything below edits that map by field key,
		// so it must run after this call.
		super.populateReceiptData(transaction);

		removeField("cem.receipt.authmode");
		removeField("cem.receipt.merchantnumber");

		ReceiptField field = null;

		// Picks the transaction source label from the entry mode; a mode not listed here leaves
		// value null, and the source field from the base class is kept.
		String value = null;
		if (transaction.getEntryMode() == EntryMode.ICC)
			value = (String) valueLabels.get("ICC");
		else if (transaction.getEntryMode() == EntryMode.MAG)
			value = (String) valueLabels.get("SWIPE");
		else if (transaction.getEntryMode() == EntryMode.CONTACTLESS)
		{
			// A contactless read whose 9F39 tag reports another entry mode is labelled as a
			// contactless swipe.
			if (hasNonContactlessPosEntry())
				value = (String) valueLabels.get(contactlessSwipeText);
			else
				value = (String) valueLabels.get("CONTACTLESS");
		}
		else if (transaction.getEntryMode() == EntryMode.CONTACTLESS_VISA)
			value = (String) valueLabels.get("VISA CONTACTLESS");
		else if (transaction.getEntryMode() == EntryMode.CASH)
			value = (String) valueLabels.get("CASH");
		else if (transaction.getEntryMode() == EntryMode.CHEQUE)
			value = (String) valueLabels.get("CHEQUE");

		if (value != null)
		{
			field = new ReceiptField(null, value, ReceiptFieldInclusion.Mandatory);
			receiptFields.put("cem.receipt.transactionsource", field);
		}

		// ATC and AC go only on chip and contactless receipts, each placed after the ARC field;
		// their values are upper-cased with Locale.US so the text does not depend on the device
		// locale.
		if (transaction.getEntryMode() == EntryMode.ICC || transaction.getEntryMode() == EntryMode.CONTACTLESS || transaction.getEntryMode() == EntryMode.CONTACTLESS_VISA)
		{
			ICCTag atcTag = (ICCTag) emvTags.get("0X9F36");
			if ((atcTag != null))
			{
				insertFieldAfter("cem.receipt.atc", new ReceiptField("ATC", atcTag.getValue().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory), "cem.receipt.arc");
			}

			ICCTag acTag = (ICCTag) emvTags.get("0X9F26");
			if ((acTag != null))
			{
				insertFieldAfter("cem.receipt.ac", new ReceiptField("AC", acTag.getValue().toUpperCase(Locale.US), ReceiptFieldInclusion.Mandatory), "cem.receipt.arc");
			}
		}

		// Each extra reference present in additionalData becomes a mandatory field anchored after
		// the auth code.
		if (additionalData != null)
		{
			if (additionalData.containsKey("ItemNumber"))
			{
				field = new ReceiptField("Item No", (String) additionalData.get("ItemNumber"), ReceiptFieldInclusion.Mandatory);
				insertFieldAfter("cem.receipt.ac.itemnum", field, "cem.receipt.authcode");
			}

			if (additionalData.containsKey("BatchNumber"))
			{
				field = new ReceiptField("Batch No", (String) additionalData.get("BatchNumber"), ReceiptFieldInclusion.Mandatory);
				insertFieldAfter("cem.receipt.ac.batchnum", field, "cem.receipt.authcode");
			}

			if (additionalData.containsKey("TransReference"))
			{
				field = new ReceiptField("TRN REF", (String) additionalData.get("TransReference"), ReceiptFieldInclusion.Mandatory);
				insertFieldAfter("cem.receipt.ac.transaction.ref", field, "cem.receipt.authcode");
			}

			if (additionalData.containsKey("ValidationCode"))
			{
				field = new ReceiptField("VAL CODE", (String) additionalData.get("ValidationCode"), ReceiptFieldInclusion.Mandatory);
				insertFieldAfter("cem.receipt.validation.code", field, "cem.receipt.authcode");
			}
		}

		// The scheme name comes from the acquirer's scheme whose id CardSchemeID.findByCardNumber
		// derives from the long reference; no match means no scheme line.
		CardScheme2 cardScheme = transaction.getAcquirer().findCardScheme(CardSchemeID.findByCardNumber(transaction.getLongReference()));
		if (cardScheme != null)
		{
			field = new ReceiptField(null, cardScheme.getName(), ReceiptFieldInclusion.Mandatory);
			insertFieldAfter("cem.receipt.card.scheme", field, "cem.receipt.nameandaddress");
		}

		// The description field is also the anchor for the total, gratuity and agreement inserted
		// below, so it must be added before them.
		field = new ReceiptField("DESCRIPTION", (String) valueLabels.get(blankLine), ReceiptFieldInclusion.Mandatory);
		insertFieldAfter("cem.receipt.description", field, "cem.receipt.cereference");
		// An offline magnetic-stripe transaction overwrites the source set above with the fallback
		// swipe label.
		if (transaction.getEntryMode() == EntryMode.MAG && transaction.isOffline())
		{
			field = new ReceiptField(null, (String) valueLabels.get("FSWIPE"), ReceiptFieldInclusion.Mandatory);
			receiptFields.put("cem.receipt.transactionsource", field);
		}

		// Terminal id, date/time, total, CVM and gratuity are taken out here and later put back at
		// new places; each one is read before removal so it can be re-inserted, and fields the
		// base never set stay null and are skipped.
		removeField("cem.receipt.terminalid");
		ReceiptField theDateTimeField = (ReceiptField) receiptFields.get("cem.receipt.datetime");
		removeField("cem.receipt.datetime");

		ReceiptField theTotalField = (ReceiptField) receiptFields.get("cem.receipt.transcationtotal");
		removeField("cem.receipt.transcationtotal");

		ReceiptField theCvmField = (ReceiptField) receiptFields.get("cem.receipt.cvm");
		removeField("cem.receipt.cvm");

		ReceiptField theGratuityField = (ReceiptField) receiptFields.get("cem.receipt.gratuity");
		removeField("cem.receipt.gratuity");

		if (transaction.getAuthorisationNote() != null)
		{
			// Keeps the last three characters behind five asterisks: an 8-character note
			// "ABCDEFGH" gives "*****FGH"; with three characters or fewer the range is empty, so
			// "AB" becomes "*****AB".
			StringBuffer tidValue = new StringBuffer(transaction.getAuthorisationNote());
			// mask all but the last three characters of the tid value
			tidValue.replace(0, Math.max(0, transaction.getAuthorisationNote().length() - 3), "*****");
			field = new ReceiptField("TID", tidValue.toString(), ReceiptFieldInclusion.Mandatory);
			insertFieldAfter("cem.receipt.terminalid", field, "cem.receipt.nameandaddress");
		}

     	// Date and time go to position 0, the top of the receipt.
     	if (theDateTimeField != null)
     		insertField("cem.receipt.datetime", theDateTimeField, 0);



		if (theTotalField != null)
			insertFieldAfter("cem.receipt.transcationtotal", theTotalField, "cem.receipt.description");
		if (theGratuityField != null)
			insertFieldAfter("cem.receipt.gratuity", theGratuityField, "cem.receipt.description");

		// The agreement text follows the description when the PIN was verified and the total
		// otherwise; the CVM field then follows the agreement.
		if (theCvmField != null)
		{
			String insertField = "cem.receipt.description";
			if (!transaction.isPinVerified())
				insertField = "cem.receipt.transcationtotal";

			field = new ReceiptField(null, (String) valueLabels.get("AGREEMENT"), ReceiptFieldInclusion.Mandatory);
			insertFieldAfter("cem.receipt.agreement", field, insertField);

			insertFieldAfter("cem.receipt.cvm", theCvmField, "cem.receipt.agreement");
		}

		// For a cancelled and declined transaction, the field of each allowed tag found on the
		// transaction is removed, keyed by its id without the lowercase 0x prefix (for example
		// "0x9f26" gives "9F26"), the three TAC fields go too, and addEmvTagFields then rebuilds
		// the EMV section.
		if (transaction.isCancelled() && transaction.getResult() == TransactionResultEnum.Declined)
		{
			Iterator iterator = transaction.getTags().iterator();
			while (iterator.hasNext())
			{
				ICCTag tag = (ICCTag) iterator.next();
				if (allowedTags.contains(tag.getID().toUpperCase(Locale.US)))
					removeField(tag.getID().replace("0x", "").toUpperCase(Locale.US));
			}

			removeField("cem.receipt.tac.default");
			removeField("cem.receipt.tac.denial");
			removeField("cem.receipt.tac.online");

			addEmvTagFields();
		}
	}

	@Override
	public ArrayList getAllowedTags()
	{
		// Ids are upper-case with a 0X prefix, the form that populateReceiptData compares against
		// after upper-casing a tag id.
		ArrayList res = new ArrayList();

		res.add("0X5F2A");
		res.add("0X82");
		res.add("0X84");
		res.add("0X9A");
		res.add("0X9C");
		res.add("0X9F1A");
		res.add("0X9F1E");
		res.add("0X9F02");
		res.add("0X9F03");
		res.add("0X9F09");
		res.add("0X9F10");
		res.add("0X9F26");
		res.add("0X9F27");
		res.add("0X9F33");
		res.add("0X9F34");
		res.add("0X9F35");
		res.add("0X9F36");
		res.add("0X9F37");
		res.add("0X95");

		return res;
	}

	// True when a POS entry mode tag (9F39) carries a value other than 7
	public final boolean hasNonContactlessPosEntry()
	{
		Vector tags = transaction.getTags();
		boolean res = false;
		for (int i = 0; i < tags.size(); i++)
		{
			ICCTag tag = (ICCTag) tags.elementAt(i);
			// Only the first 9F39 tag with a value other than 7 decides: its value is parsed as
			// decimal, so "07" counts as 7 and gives false, while "05" gives true; a non-numeric
			// value throws NumberFormatException.
			if (tag.getID().equalsIgnoreCase("0x9f39") && (Long.parseLong(tag.getValue()) != 7))
			{
				res = true;
				break;
			}
		}
		return res;
	}

	public CardTransactionReceipt(Transaction2 t)
	{
		super(t);
		// Every receipt built from a transaction starts with the signature turned off.
		includeSignature = false;
	}

	private CardTransactionReceipt(Parcel s)
	{
		super(s);
	}

	public static final Parcelable.Creator CREATOR3 = new Parcelable.Creator()
	{
		public CardTransactionReceipt createFromParcel(Parcel s)
		{
			return new CardTransactionReceipt(s);
		}

		public CardTransactionReceipt[] newArray(int size)
		{
			return new CardTransactionReceipt[size];
		}
	};

	/**
	 * Android looks up the field named CREATOR; it points to CREATOR3, so both give the same
	 * creator.
	 */
	public static final Parcelable.Creator CREATOR = CREATOR3;

};
