package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @aidl class
 * 输出参数
 *
 */
public class FinalData implements Parcelable {
	/** 持卡人应用的AID */
	public byte[] AID;
	/** 持卡人应用的Kernel ID */
	public byte kernelID;
	/** PID */
	public byte[] PID;
	
	/**
	 * @return the {@link #AID}
	 */
	public byte[] getAID() {
		return AID;
	}
	/**
	 * @return the {@link #kernelID}
	 */
	public byte getKernelID() {
		return kernelID;
	}
	/**
	 * @return the {@link #PID}
	 */
	public byte[] getPID() {
		return PID;
	}
	/**
	 * @param aID the {@link #AID} to set
	 */
	public void setAID(byte[] aID) {
		AID = aID;
	}
	/**
	 * @param kernelID the {@link #kernelID} to set
	 */
	public void setKernelID(byte kernelID) {
		this.kernelID = kernelID;
	}
	/**
	 * @param pID the {@link #PID} to set
	 */
	public void setPID(byte[] pID) {
		PID = pID;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel pl, int flags) {
		// kernelID sits between the two arrays, and the reader must keep this byte-array, byte,
		// byte-array order.
		pl.writeByteArray(AID);
		pl.writeByte(kernelID);
		pl.writeByteArray(PID);
	}
	public static final Parcelable.Creator<FinalData> CREATOR = new Parcelable.Creator<FinalData>() {

		@Override
		public FinalData createFromParcel(Parcel source) {
			FinalData data = new FinalData();
			// AID and PID may come back null when null arrays were written.
			data.setAID(source.createByteArray());
			// kernelID is a signed byte, so values of 128 and above arrive negative.
			data.setKernelID(source.readByte());
			data.setPID(source.createByteArray());
			return data;
		}

		@Override
		public FinalData[] newArray(int size) {
			return new FinalData[size];
		}
		
	};
}
