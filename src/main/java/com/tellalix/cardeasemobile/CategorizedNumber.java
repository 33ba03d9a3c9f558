/*
 * Holds one numbered entry made from a label plus a string-keyed map, and carries its six string
 * fields through Android parcels or Java serialization. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order: id, label, ref, number, alternativeNumber,
 * categoryCode.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

class CategorizedNumber implements Parcelable, Serializable {
	private static final long	serialVersionUID	= 6054055857125023801L;
	public String				id;
	public String				label;
	public String				ref;
	public String				number;
	public String				alternativeNumber;
	public String				categoryCode;

	/** The merchant's name: the text of the element. */
	public String getName() {
		return this.label;
	}

	public String getNumber() {
		return this.number;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Keep this write order identical to the reads in the Parcel constructor, or every field
		// after a mismatch shifts into the wrong member.
		out.writeString(this.id);
		out.writeString(this.label);
		out.writeString(this.ref);
		out.writeString(this.number);
		out.writeString(this.alternativeNumber);
		out.writeString(this.categoryCode);
	}

	/**
	 * A key missing from spMap leaves its field null, and a value under any of the five keys that
	 * is not a String throws ClassCastException.
	 */
	public CategorizedNumber(String label, HashMap spMap) {
		this.label = label;
		this.id = (String) spMap.get("id");
		this.ref = (String) spMap.get("ref");
		this.number = (String) spMap.get("number");
		this.alternativeNumber = (String) spMap.get("alternative-number");
		this.categoryCode = (String) spMap.get("category-code");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static field by the name CREATOR to rebuild instances;
	 * createFromParcel hands the parcel to the private constructor.
	 */
	public static final Parcelable.Creator<CategorizedNumber>		CREATOR	= new Parcelable.Creator<CategorizedNumber>() {
	    public CategorizedNumber createFromParcel(Parcel getAcquirerRequest) {
	        return new CategorizedNumber(getAcquirerRequest);
	    }

	    public CategorizedNumber[] newArray(int size) {
	        return new CategorizedNumber[size];
	    }
	};

	private CategorizedNumber(Parcel in) {
		this.id = in.readString();
		this.label = in.readString();
		this.ref = in.readString();
		this.number = in.readString();
		this.alternativeNumber = in.readString();
		this.categoryCode = in.readString();
	}
}
