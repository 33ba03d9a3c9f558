/*
 * A receipt line of label, value and inclusion setting that can travel inside an Android Parcel.
 * writeToParcel and the private Parcel constructor must keep the same field order, value then
 * label then inclusion, or the fields come back swapped.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

public class ReceiptField implements Parcelable
{
	public String label;
	public String value;
	public ReceiptFieldInclusion inclusion;
	
	public ReceiptFieldInclusion getInclusion()
	{
		return inclusion;
	}

	public String getLabel()
	{
		return label;
	}

	public String getValue()
	{
		return value;
	}

	/**************** PARCELABLE METHODS *****************/

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// writeValue records each value's type, so a null value or label survives the round trip.
		dest.writeValue(value);
		dest.writeValue(label);
		// The inclusion setting goes through Java serialization and is read back with
		// readSerializable.
		dest.writeSerializable(inclusion);
	}

	/**
	 * Android looks up this CREATOR field by name to rebuild instances, which it does through the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<ReceiptField> CREATOR = new Parcelable.Creator<ReceiptField>()
	{
		public ReceiptField createFromParcel(Parcel in)
		{
			return new ReceiptField(in);
		}

		public ReceiptField[] newArray(int size)
		{
			return new ReceiptField[size];
		}
	};

	public ReceiptField(String label, String value, ReceiptFieldInclusion inclusion)
	{
		this.label = label;
		this.value = value;
		this.inclusion = inclusion;
	}

	private ReceiptField(Parcel in)
	{
		// Reads in exactly the order writeToParcel writes.
		value = (String) in.readValue(String.class.getClassLoader());
		label = (String) in.readValue(String.class.getClassLoader());
		inclusion = (ReceiptFieldInclusion) in.readSerializable();
	}
}
