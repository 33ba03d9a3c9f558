package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common transaction outcome data. Subclasses append their own fields after this class's parcel
 * data.
 */
public class TransactionResult implements Parcelable
{
	public Currency
			transactionCurrency;

	public TransactionResultEnum resultType;
	public String cardEaseRef;
	public String amountText;
	public String dateTimeText;
	public String dateTimeUtcText;
	public String acquirerResponseCode;
	public CardSchemeIdEnum cardSchemeId;
	public ReceiptData receiptData;

	public TransactionResult(
			TransactionResultEnum resultType,
			String cardEaseRef,
			String amount,
			String transactionDateTime,
			String transactionDateTimeUTC,
			ReceiptData receiptData,
			Currency transactionCurrency
		)
	{
		this.resultType = resultType;
		this.cardEaseRef = cardEaseRef;
		this.amountText = amount;
		this.dateTimeText = transactionDateTime;
		this.dateTimeUtcText = transactionDateTimeUTC;
		this.receiptData = receiptData;
		this.transactionCurrency = transactionCurrency;
	}

	/** 
	 * Amount of transaction
	 * @return 	string containing amount of transaction
	 */
	public String amount()
	{
		return amountText;
	}

	/**
	 * CardEase reference for transaction
	 * @return 	cardease reference from transaction
	 */
	public String cardEaseReference()
	{
		return cardEaseRef;
	}

	/**
	 * Date and time that the transaction was completed
	 * @return 	datetime transaction was completed
	 */
	public String dateTime()
	{
		return dateTimeText;
	}

	/**
	 * Date and time UTC that the transaction was completed
	 * @return 	datetime transaction was completed in UTC
	 */
	public String dateTimeUTC()
	{
		return dateTimeUtcText;
	}
	public String getAcquirerResponseCode()
	{
		return acquirerResponseCode;
	}

	/**
	 * The Card Scheme Id of the transaction
	 * @return 	the card scheme id
	 */
	public CardSchemeIdEnum getCardSchemeId()
	{
		return cardSchemeId;
	}

	/**
	 * Retrieve the receipt data from a CardEase Mobile transaction
	 * @return 	Receipt data
	 */
	public ReceiptData getReceiptData()
	{
		return receiptData;
	}

	/**
	 * Transaction currency
	 * @return 	transaction currency object
	 */
	public Currency getTransactionCurrency()
	{
		return transactionCurrency;
	}

	/**
	 * Returns the type of result from the transaction
	 * @return 	transaction result enum
	 */
	public TransactionResultEnum transactionResult()
	{
		return resultType;
	}

	/**
	 * acquirerResponseCode and cardSchemeId are set only through setters after construction.
	 */
	public void setCardSchemeId(CardSchemeIdEnum cardSchemeId)
	{
		this.cardSchemeId = cardSchemeId;
	}

	public void setAcquirerResponseCode(String acquirerResponseCode)
	{
		this.acquirerResponseCode = acquirerResponseCode;
	}

	/*************************************** Parcelable Properties ********************************************/

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		// Write order must match the read order in the Parcel constructor exactly.
		// acquirerResponseCode and cardSchemeId are parcelled after the receipt data.
		destination.writeSerializable(resultType);
		destination.writeSerializable(transactionCurrency);
		destination.writeString(cardEaseRef);
		destination.writeString(amountText);
		destination.writeString(dateTimeText);
		destination.writeString(dateTimeUtcText);
		destination.writeParcelable(receiptData, flags);
		destination.writeString(acquirerResponseCode);
		destination.writeSerializable(cardSchemeId);
	}

	public TransactionResult(Parcel source)
	{
		// Enums and Currency are read back through Java serialization, so each must stay
		// Serializable.
		resultType = (TransactionResultEnum)source.readSerializable();
		transactionCurrency = (Currency)source.readSerializable();
		cardEaseRef = source.readString();
		amountText = source.readString();
		dateTimeText = source.readString();
		dateTimeUtcText = source.readString();
		// The ReceiptData class loader is needed to rebuild the nested Parcelable.
		receiptData = source.readParcelable(ReceiptData.class.getClassLoader());
		acquirerResponseCode = source.readString();
		cardSchemeId = (CardSchemeIdEnum)source.readSerializable();
	}

	public static final Parcelable.Creator<TransactionResult> CREATOR = new Parcelable.Creator<TransactionResult>()
	{
		@Override
		public TransactionResult createFromParcel(Parcel in)
		{
			return new TransactionResult(in);
		}

		@Override
		public TransactionResult[] newArray(int size)
		{
			return new TransactionResult[size];
		}
	};
}
