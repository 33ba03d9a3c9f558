/*
 * Extends the base transaction result with card and authorisation details such as masked PAN, auth
 * code, state, type, card hash and card reference. Values come either from the public constructor
 * or from a parcel. writeToParcel writes the base fields first and then this class's own fields,
 * and the private parcel constructor reads them back in that same order through CREATOR.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

public class StandaloneTransactionResult extends TransactionResult implements Parcelable
{
	public String maskedPan;
	public String authCode;
	public String amountAuthorisedOnlineValue;
	public TransactionStateEnum state;
	public TransactionTypeEnum transactionType;
	public CardHash cardHash;
	public String cardReference;
	
	/**
	 * Amount, reference, dates, receipt data and currency go to the base class; the remaining
	 * arguments are stored here without checks, so any of them may be null.
	 */
	public StandaloneTransactionResult(
			TransactionResultEnum resultType,
			TransactionStateEnum state,
			String authCode,
			TransactionTypeEnum transactionType,
			String cardEaseRef,
			String maskedPan,
			String amount,
			String amountAuthorisedOnlineValue,
			String transactionDateTime,
			String transactionDateTimeUTC,
			ReceiptData receiptData,
			CardHash cardHash,
			String cardReference,
			Currency transactionCurrency
			)
	{
		super(
				resultType,
				cardEaseRef,
				amount,
				transactionDateTime,
				transactionDateTimeUTC,
				receiptData,
				transactionCurrency
			);
		
		this.state = state;
		this.transactionType = transactionType;
		this.maskedPan = maskedPan;
		this.authCode = authCode;
		this.amountAuthorisedOnlineValue = amountAuthorisedOnlineValue;
		this.cardHash = cardHash;
		this.cardReference = cardReference;
	}
	
	/** 
	 * @return 	Masked PAN from transaction
	 */
	public String maskPan()
	{
		return maskedPan;
	}
	
	/**
	 * Authorisation code for transaction
	 * @return 	authorisation code
	 */
	public String authCode()
	{
		return authCode;
	}
	
	/**
	 * Get amount authorised online
	 * @return 	String containing amount authorised online
	 */
	public String amountAuthorisedOnline()
	{
		return amountAuthorisedOnlineValue;
	}
	
	/** 
	 * State of the transaction
	 * @return 	transaction state enum
	 */
	public TransactionStateEnum state()
	{
		return state;
	}
	
	/** 
	 * Transaction type value
	 * @return 	transaction type enum
	 */
	public TransactionTypeEnum transactionType()
	{
		return transactionType;
	}

	/**
	 * Card hash. See {@link CardHash}.
	 */
	public CardHash getCardHash()
	{
		return cardHash;
	}

	/**
	 * Card reference of the transaction.
	 */
	public String getCardReference()
	{
		return cardReference;
	}

	/*************************************** Parcelable Properties ********************************************/

	@Override
	public void writeToParcel(Parcel destination, int flags)
	{
		// The base fields must be written first because the parcel constructor calls super(source)
		// before reading the fields below.
		super.writeToParcel(destination, flags);
		destination.writeSerializable(state);
		// amountAuthorisedOnlineValue is written to the parcel, so it is kept after unparcelling.
		destination.writeString(amountAuthorisedOnlineValue);
		destination.writeString(authCode);
		// Enums go through writeSerializable and are cast back on read, so they must keep their
		// position in the sequence just like the strings.
		destination.writeSerializable(transactionType);
		destination.writeString(maskedPan);
		destination.writeParcelable(cardHash, flags);
		destination.writeString(cardReference);
	}
	
	private StandaloneTransactionResult(Parcel source)
	{
		super(source);
		state = (TransactionStateEnum)source.readSerializable();
		amountAuthorisedOnlineValue = source.readString();
		authCode = source.readString();
		transactionType = (TransactionTypeEnum)source.readSerializable();
		maskedPan = source.readString();
		// Reading with CardHash's class loader lets the parcel resolve the CardHash class when
		// rebuilding it.
		cardHash = source.readParcelable(CardHash.class.getClassLoader());
		cardReference = source.readString();
	}
	
	/**
	 * Android looks up this public static field by reflection to rebuild instances; it delegates
	 * to the private parcel constructor.
	 */
	public static final Parcelable.Creator<StandaloneTransactionResult> CREATOR = new Parcelable.Creator<StandaloneTransactionResult>()
	{
		@Override
		public StandaloneTransactionResult createFromParcel(Parcel in)
		{
			return new StandaloneTransactionResult(in);
		}
		
		@Override
		public StandaloneTransactionResult[] newArray(int size)
		{
			return new StandaloneTransactionResult[size];
		}
	};
}
