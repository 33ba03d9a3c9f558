package com.brirara.apiservice.aidl.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @aidl class
 * 持卡人验证方式类
 *
 */
public class CVMMethod implements Parcelable {
	/** CVM<br>
	 *    default value 0
	 */
	public byte CVM;
	/** PIN试错次数<br>
	 *    default value 0
	 * */
	public byte PINTimes;
	/** 证书类型<br>
	 *  default value 0
	 */
	public byte certType;
	/** 证书码 */
	public byte[] certNo;

	/**
	 * @return the {@link #CVM}
	 */
	public byte getCVM() {
		return CVM;
	}

	/**
	 * @return the {@link #certNo}
	 */
	public byte[] getCertNo() {
		return certNo;
	}

	/**
	 * @return the {@link #certType}
	 */
	public byte getCertType() {
		return certType;
	}

	/**
	 * @return the {@link #PINTimes}
	 */
	public byte getPINTimes() {
		return PINTimes;
	}

	/**
	 * @param cvm
	 *            the {@link #CVM} to set
	 */
	public void setCVM(byte cvm) {
		// Assigned directly because the parameter differs from the field only in case.
		CVM = cvm;
	}

	/**
	 * @param certNo
	 *            the {@link #certNo} to set
	 */
	public void setCertNo(byte[] certNo) {
		this.certNo = certNo;
	}

	/**
	 * @param certType
	 *            the {@link #certType} to set
	 */
	public void setCertType(byte certType) {
		this.certType = certType;
	}

	/**
	 * @param pINTimes
	 *            the {@link #PINTimes} to set
	 */
	public void setPINTimes(byte pINTimes) {
		PINTimes = pINTimes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The three single bytes precede the array, and createFromParcel reads them back in the
		// same order.
		dest.writeByte(CVM);
		dest.writeByte(PINTimes);
		dest.writeByte(certType);
		dest.writeByteArray(certNo);
	}

	public static final Parcelable.Creator<CVMMethod> CREATOR = new Parcelable.Creator<CVMMethod>() {

		@Override
		public CVMMethod createFromParcel(Parcel source) {
			CVMMethod cvmMethod = new CVMMethod();
			cvmMethod.setCVM(source.readByte());
			cvmMethod.setPINTimes(source.readByte());
			cvmMethod.setCertType(source.readByte());
			// certNo may come back null if a null array was written.
			cvmMethod.setCertNo(source.createByteArray());
			return cvmMethod;
		}

		@Override
		public CVMMethod[] newArray(int size) {
			return new CVMMethod[size];
		}

	};

}
