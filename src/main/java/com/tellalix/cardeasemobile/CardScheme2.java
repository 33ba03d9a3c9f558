/*
 * Holds one card scheme of a merchant account: a name plus scheme and card type ids parsed from
 * XML attribute strings. As a Parcelable it writes scheme id, type id and name, and the Parcel
 * constructor reads them back in that same order. Under Java serialization the transient scheme
 * travels as an int written after the default fields.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

class CardScheme2 implements Parcelable, Serializable{

	private static final long serialVersionUID = 478421153328987839L;

	public String getName() {
		return name;
	}

	public CardSchemeID getCardScheme() {
		return cardScheme;
	}

	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as its
	 * integer id instead.
	 */
	public transient CardSchemeID cardScheme;
	
	public CardTypeID cardType;
	
	public String name;
	
	public CardScheme2 (String name, HashMap attribs)
	{
		this.name = name;
		// Both attributes must hold decimal text; a missing key or a non-numeric value makes
		// parseInt throw NumberFormatException.
		cardScheme = CardSchemeID.findById(Integer.parseInt((String)attribs.get("id")));
		cardType = CardTypeID.findById(Integer.parseInt((String)attribs.get("type")));
	}
	
	private CardScheme2(Parcel in)
	{
		cardScheme = CardSchemeID.findById(in.readInt());
		cardType = CardTypeID.findById(in.readInt());
		name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(cardScheme.getCardSchemeID());
		dest.writeInt(cardType.getCardTypeID());
		dest.writeString(name);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// An id that findById does not list left cardScheme null; -1 reads back as null.
		out.writeInt(cardScheme != null ? cardScheme.getCardSchemeID() : -1);
	}

	/**
	 * Must mirror writeObject: the default fields first, then the int written after them.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		cardScheme = CardSchemeID.findById(in.readInt());
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public CardScheme2 createFromParcel(Parcel in) { return new CardScheme2(in); }
		public CardScheme2[] newArray(int size){ return new CardScheme2[size]; }
	};

}
