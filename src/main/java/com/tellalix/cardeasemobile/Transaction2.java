/*
 * Holds one payment transaction: amounts as strings with a currency, the type, entry mode, result
 * and state, references, card ICC tags, PIN block, signature and progress flags. Accessors format
 * amounts with the currency exponent, mask references, look up tag values and resolve the merchant
 * account from the current configuration. The object travels between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order. It is also Serializable, where the transient location is left out.
 */
package com.tellalix.cardeasemobile;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalix.ICCTag;

import java.io.Serializable;
import java.util.Vector;

 class Transaction2 implements Parcelable, Serializable {

	/**
	 * amount and cashbackAmount are final and are set only by the two constructors.
	 */
	public final String amount;
	public String reference;
	public TransactionTypeEnum transactionType;
	public EntryMode paymentMethod;
	public TransactionResultEnum result;
	public TransactionStateEnum state;
	public final String cashbackAmount;
	public long timestamp;
	public String merchantId;
	public String authorisationCode;
	/**
	 * A raw Vector whose elements findTagValue casts to ICCTag, so it should hold only ICCTag
	 * instances.
	 */
	public Vector tags;
	public boolean cardRead;
	public boolean pinVerified;

	public boolean completed;

	public String receiptReference;

	public String fallbackReference;

	public String originalReference;


	public String pinBlock;
	public String authorisationNote;
	/**
	 * Transient, so Java serialization drops it, but writeToParcel still carries it.
	 */
	public transient Location location;

	public String merchantName;
	public boolean cancelled;
	public Signature signature;
	public String description;
	public String tipAmount;
	public String statusMessage;
	public String displayText;
	public String resultText;
	public Currency currency;
	public String receiptNumber;
	public boolean offline;
	public boolean voided;
	
	public TransactionStateEnum getState() {
		return state;
	}
	
	public String getMerchantId() {
		return merchantId;
	}

	public String getAuthorisationCode() {
		return authorisationCode;
	}
	
	public void setAuthorisationNote(String aAuthorisationNote) {
		authorisationNote = aAuthorisationNote;
		return;
	}

	public String getAuthorisationNote() {
		return authorisationNote;
	}

	public void setMerchantId(String aMerchantId) {
		merchantId = aMerchantId;
		return;
	}

	public void setAuthorisationCode(String aAuthorisationCode) {
		authorisationCode = aAuthorisationCode;
		return;
	}

	public void markCardRead() {
		cardRead = true;
		return;
	}

	public boolean isCardRead() {
		return cardRead;
	}

	public void markPinVerified() {
		pinVerified = true;
		return;
	}

	public boolean isPinVerified() {
		return pinVerified;
	}

	public void markCompleted() {
		completed = true;
		return;
	}

	public boolean isCompleted() {
		return completed;
	}
	
	public TransactionTypeEnum getTransactionType() {
		return transactionType;
	}

	public TransactionResultEnum getResult() {
		return result;
	}

	public String getReference() {
		return reference;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getAmountDisplay() {
		// Formats the timestamp field, which carries the gratuity (the receipts' Gratuity line),
		// with the currency exponent; getFormattedAmount adds it to amount for the total.
		return CardDataUtils.formatAmount(currency.getExponent(), timestamp);
	}
	
	public String getFormattedAmount() {
		return CardDataUtils.addAmount(amount, currency.getExponent(), timestamp);
	}

	/**
	 * Passes 6 as the count of unmasked digits, where getShortReference passes 0.
	 */
	public String getLongReference() {
		return formatReference(6);
	}

	public String getShortReference() {
		return formatReference(0);
	}
	
	// Uses the receipt reference, falling back to the fallback reference, and masks it.
	public final String formatReference(int numberOfDigitsUnmasked) {
		// When both references are null, maskDigits receives null.
		String formattedReference = null;

		if (receiptReference != null) {
			formattedReference = receiptReference;
		} else if (fallbackReference != null) {
			formattedReference = fallbackReference;
		}

		return CardDataUtils.maskDigits(formattedReference, numberOfDigitsUnmasked);
	}

	/**
	 * @return the tipAmount
	 */
	public String getTipAmount() {
		return tipAmount;
	}
	
	public String getFormattedTipAmount() {
		// currency must be set, since its exponent is read here; the same holds for every amount
		// formatter in this class.
		return CardDataUtils.addAmount(tipAmount, currency.getExponent(), 0l);
	}
	
	public String getFormattedCashback() {
		return CardDataUtils.addAmount(cashbackAmount, currency.getExponent(), 0l);
	}

    /**
     * The configuration is fetched afresh on each call. CASH maps to Cash, CHEQUE to Cheque, and
     * every other entry mode, null included, to Card. The lookup also uses the merchant id, the
     * long reference and the currency.
     */
    public MerchantAccount getAcquirer()
    {
        CardEaseMobileProperties config = CardEaseMobileProperties.fetch();

        PaymentMethod pm = PaymentMethod.Card;

        if (paymentMethod == EntryMode.CASH)
            pm = PaymentMethod.Cash;

        if (paymentMethod == EntryMode.CHEQUE)
            pm = PaymentMethod.Cheque;

        MerchantAccount acquirer = config.getMerchantAccounts()
                .findMerchantAccount(merchantId, getLongReference(), pm, currency);

        return acquirer;
    }

    /**
     * Null when no merchant account matches or the matched account has no merchant.
     */
    public String getIssuerName()
    {
        String name = null;
        MerchantAccount acquirer = getAcquirer();

        if (acquirer != null && acquirer.getMerchant() != null)
        {
            name = acquirer.getMerchant().getName();
        }

        return name;
    }

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the resultText
	 */
	public String getResultText() {
		return resultText;
	}

	/**
	 * @param aResultText the resultText to set
	 */
	public void setResultText(String aResultText) {
		this.resultText = aResultText;
	}

	/**
	 * @param aFallbackReference the fallbackReference to set
	 */
	public void setFallbackReference(String aFallbackReference) {
		this.fallbackReference = aFallbackReference;
	}

	public void setReceiptReferenceFromString(String aReceiptReference) {
		this.fallbackReference = aReceiptReference;
	}
	
	/**
	 * @param aOriginalReference the originalReference to set
	 */
	public void setOriginalReference(String aOriginalReference) {
		this.originalReference = aOriginalReference;
	}

	/**
	 * @return the originalReference
	 */
	public String getOriginalReference() {
		return originalReference;
	}

	/**
	 * @param isVoided the voided to set
	 */
	public void setVoided(boolean isVoided) {
		this.voided = isVoided;
	}

	/**
	 * @return the voided
	 */
	public boolean isVoided() {
		return voided;
	}

	/**
	 * @param isCancelled the cancelled to set
	 */
	public void setCancelled(boolean isCancelled) {
		this.cancelled = isCancelled;
	}

	/**
	 * @return the cancelled
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @param isOffline the offline to set
	 */
	public void setOffline(boolean isOffline) {
		this.offline = isOffline;
	}

	/**
	 * @return the offline
	 */
	public boolean isOffline() {
		return offline;
	}

	/**
	 * @param aStatusMessage the statusMessage to set
	 */
	public void setStatusMessage(String aStatusMessage) {
		this.statusMessage = aStatusMessage;
	}

	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}
	
	/**
	 * @param aDisplayText the displayText to set
	 */
	public void setDisplayText(String aDisplayText) {
		this.displayText = aDisplayText;
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * @param aTipAmount the tipAmount to set
	 */
	public void setTipAmount(String aTipAmount) {
		this.tipAmount = aTipAmount;
	}

    /**
     * @return the location
     */
    public Location getLocation() {
            return location;
    }

    /**
     * @return the merchantName
     */
    public String getMerchantName() {
            return merchantName;
    }

	/**
	 * @return the displayText
	 */
	public String getDisplayText() {
		return displayText;
	}

	/**
	 * @return the receiptNumber
	 */
	public String getReceiptNumber() {
		return receiptNumber;
	}
	
	/**
	 * @return the currency
	 */
	public Currency getCurrency() {
		return currency;
	}
	
	public void setPaymentMethod(EntryMode paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	
	public EntryMode getPaymentMethod() {
		return paymentMethod;
	}

	public String getPinBlock() {
		return pinBlock;
	}

	/**
	 * Returns the same field as getPaymentMethod, just as getTransactionResult returns the same
	 * field as getResult.
	 */
	public EntryMode getEntryMode() {
		return paymentMethod;
	}

	public TransactionResultEnum getTransactionResult() {
		return result;
	}

	/** The value of the card's ICC tag with this id (such as "0x4f"), or null. */
	public final String findTagValue(String id) {
		if (tags != null) {
			for (Object tag : tags) {
				if (id.equalsIgnoreCase(((ICCTag) tag).getID())) {
					return ((ICCTag) tag).getValue();
				}
			}
		}
		return null;
	}

	/** The card application identifier (ICC tag 4F). */
	public String getApplicationId() {
		return findTagValue("0x4f");
	}

	/** The application preferred name (ICC tag 9F12, hex encoded text). */
	public String getAppPreferredName() {
		String hex = findTagValue("0x9f12");
		return hex == null ? null : CardEaseMobileUtils.hexToString(hex);
	}

	/** A magnetic stripe read after the chip failed: POS entry mode (ICC tag 9F39) 80. */
	public boolean isFallback() {
		return "80".equals(findTagValue("0x9f39"));
	}

	/** The cardholder agreement is printed when the PIN did not verify the cardholder. */
	public boolean isAgreementRequired() {
		return !pinVerified;
	}
	
	public void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}
	
	/**
	 * @param cardTags the card tags
	 */
	public void addTags(Vector cardTags) {
		// Appends without removing duplicates, so findTagValue keeps returning the earlier value
		// for a repeated ID. tags must be non-null; the public constructor starts it empty.
		tags.addAll(cardTags);
	}
	
	/**
	 * @param aICCTags the tag to add
	 */
	public void addTag(ICCTag aICCTags) {
		tags.addElement(aICCTags);
	}
	
	public Vector getTags() {
		return tags;
	}

	public void setReceiptReference(String aReceiptReference) {
		this.receiptReference = aReceiptReference;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Every field is written, in the exact order the Parcel constructor reads them back. A new
		// field must go at the same position in both.
		dest.writeString(amount);
		dest.writeString(cashbackAmount);
		dest.writeString(reference);
		dest.writeSerializable(transactionType);
		dest.writeSerializable(paymentMethod);
		dest.writeSerializable(result);
		dest.writeSerializable(state);
		dest.writeLong(timestamp);
		dest.writeString(merchantId);
		dest.writeString(authorisationCode);
		dest.writeSerializable(tags);

		// The five flags travel as one array in this order. The reader allocates an array of the
		// same length and unpacks it by index.
		dest.writeBooleanArray(
			new boolean[] {
				cardRead,
				pinVerified,
				completed,
				cancelled,
				offline
			}
		);

		dest.writeString(receiptReference);
		dest.writeString(fallbackReference);
		dest.writeString(originalReference);
		dest.writeString(pinBlock);

		dest.writeString(authorisationNote);
		dest.writeParcelable(location, flags);
		dest.writeString(merchantName);
		dest.writeSerializable(signature);
		dest.writeString(description);
		dest.writeString(tipAmount);
		dest.writeString(statusMessage);
		dest.writeString(displayText);
		dest.writeString(resultText);
		// receiptNumber and voided are written after the currency.
		dest.writeSerializable(currency);
		dest.writeString(receiptNumber);
		// voided travels as the int 1 or 0 and is read back as true when nonzero.
		dest.writeInt(voided ? 1 : 0);
	}

    /**
     * Creates a new transaction record.
     */

	public Transaction2(String amount, long timestamp, Currency currency, String description, String merchantName,
				 String receiptReference, String authorisationCode, String reference, Location location,
				 TransactionResultEnum result, TransactionStateEnum state, EntryMode entryMode,
				 TransactionTypeEnum transactionType, String cashback) {
        // Fields not passed in, such as merchantId, pinBlock, signature and tipAmount, start as
        // null, and every flag starts false.
        this.amount = amount;
		this.currency = currency;
		this.result = result;
		this.state = state;
		this.paymentMethod = entryMode;
		this.transactionType = transactionType;
        // Starts with an empty tag list so addTag and addTags can append straight away.
        tags = new Vector();

		this.description = description;
		this.merchantName = merchantName;
		this.receiptReference = receiptReference;
		this.authorisationCode = authorisationCode;
		this.reference = reference;
		this.location = location;
		this.timestamp = timestamp;
		this.cashbackAmount = cashback;
    }

	private Transaction2(Parcel source) {
		amount=source.readString();
		cashbackAmount = source.readString();
		reference = source.readString();
		transactionType = (TransactionTypeEnum) source.readSerializable();
		paymentMethod = (EntryMode) source.readSerializable();
		result = (TransactionResultEnum) source.readSerializable();
		state = (TransactionStateEnum) source.readSerializable();
		timestamp = source.readLong();
		merchantId = source.readString();
		authorisationCode= source.readString();
		tags = (Vector) source.readSerializable();

		// The length must match the array written by writeToParcel.
		boolean[] booleans = new boolean[5];

		source.readBooleanArray(booleans);

		cardRead = booleans[0];
		pinVerified = booleans[1];
		completed = booleans[2];
		cancelled = booleans[3];
		offline = booleans[4];

		receiptReference = source.readString();
		fallbackReference = source.readString();
		originalReference = source.readString();
		pinBlock = source.readString();

		authorisationNote = source.readString();
		// Location's class loader is supplied so the parcelled Location can be recreated.
		location = source.readParcelable(Location.class.getClassLoader());
		merchantName = source.readString();
		signature = (Signature) source.readSerializable();
		description = source.readString();
		tipAmount = source.readString();
		statusMessage = source.readString();
		displayText = source.readString();
		resultText = source.readString();
		currency = (Currency) source.readSerializable();
		receiptNumber = source.readString();
		voided = source.readInt() != 0;
	}
	
	/**
	 * Android looks up this field by name to rebuild instances from a parcel.
	 */
	public final static Parcelable.Creator<Transaction2> CREATOR = new Parcelable.Creator<Transaction2>() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		public Transaction2 createFromParcel(Parcel source) {
			return new Transaction2(source);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		public Transaction2[] newArray(int size) {
			return new Transaction2[size];
		}
	};

	/**
	 * Changing this value stops previously serialized instances from being deserialized.
	 */
	private static final long serialVersionUID = -2410800851723200770L;
}
