/*
 * Holds an integer id and a label built from a string-keyed map, and passes them through Android
 * parcels or Java serialization. writeToParcel and the private Parcel constructor must keep the
 * same order: id, then label.
 */
package com.tellalix.cardeasemobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

class ItemRecord implements Parcelable, Serializable {
	public static final Parcelable.Creator<ItemRecord>	CREATOR				= new Parcelable.Creator<ItemRecord>() {
																				public ItemRecord createFromParcel(
																						Parcel getAcquirerRequest) {
																					return new ItemRecord(getAcquirerRequest);
																				}

																				public ItemRecord[] newArray(int size) {
																					return new ItemRecord[size];
																				}
																			};
	private static final long							serialVersionUID	= -6310915141883442938L;
	public int											id;
	public String										label;

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.label);
	}

	/**
	 * The map's "id" must be a String of decimal digits. "42" gives 42, while "4x" or a missing
	 * key throws NumberFormatException, and a non-String value throws ClassCastException.
	 */
	public ItemRecord(String label, HashMap spMap) {
		this.label = label;
		this.id = Integer.parseInt((String) spMap.get("id"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private ItemRecord(Parcel in) {
		this.id = in.readInt();
		this.label = in.readString();
	}
}
