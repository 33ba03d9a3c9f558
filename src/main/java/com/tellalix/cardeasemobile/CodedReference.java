/*
 * Holds one coded reference as three strings (an id, a label and a code) and lets it travel
 * between Android components as a Parcelable or be written with Java serialisation. The parcel
 * write and the parcel constructor must keep the same field order.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

class CodedReference implements Parcelable, Serializable
{
	private static final long	serialVersionUID	= -4999084117480016263L;
	
	public String id;
	public String label;
	public String code;
	
	/**
	 * Takes the label directly and reads id and code from the map under the keys "id" and "code";
	 * an absent key leaves that field null.
	 */
	public CodedReference(String label, HashMap<String, String> refDetails)
	{
		this.label = label;
		id = refDetails.get("id");
		code = refDetails.get("code");
	}
	
	public String getId()
	{
		return id;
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
		destination.writeString(id);
		destination.writeString(label);
		destination.writeString(code);
	}
	
    public CodedReference(Parcel source)
	{
		id = source.readString();
		label = source.readString();
		code = source.readString();
	}
	
	/**
	 * This creator is public static final, so the Parcelable machinery
	 * can find it through reflection.
	 */
	public static final Parcelable.Creator<CodedReference> CREATOR = new Parcelable.Creator<CodedReference>() 
	{
		@Override
	    public CodedReference createFromParcel(Parcel in) 
		{
	        return new CodedReference(in);
	    }
	
		@Override
	    public CodedReference[] newArray(int size)
		{
	        return new CodedReference[size];
	    }
	};
}
