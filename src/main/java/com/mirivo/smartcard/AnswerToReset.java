package com.mirivo.smartcard;

/**
 * Byte 0 holds the protocol code and the rest are ATR bytes, so the array always has at least one
 * byte.
 */
public final class AnswerToReset {

	public byte[] mATR;

	public static final int PROTOCOL_T0 = 0;
	public static final int PROTOCOL_T1 = 1;

	/**
	 * Create data class object from source array.
	 */
	public AnswerToReset(byte[] atr) {
		if (atr == null) {
			throw new NullPointerException("The atr is null");
		}

		if (atr.length < 1) {
			throw new IllegalArgumentException("The atr.length is less than 1");
		}

		mATR = new byte[atr.length];
		System.arraycopy(atr, 0, mATR, 0, mATR.length);
	}

	/**
	 * Returns the protocol type (T=0 or T=1).
	 */
	public int getProtocol() {
		return ((int) mATR[0]) & 0xff;
	}

	/**
	 * Return the ATR data.
	 */
	public byte[] getData() {
		// Drops the protocol byte, so a one-byte source gives an empty array.
		byte[] data = new byte[mATR.length - 1];
		System.arraycopy(mATR, 1, data, 0, data.length);
		return data;
	}

	/**
	 * Returns the ATR bytes, starting with TS
	 */
	public byte[] getBytes() {
		byte[] copyATR = new byte[mATR.length];
		System.arraycopy(mATR, 0, copyATR, 0, copyATR.length);
		return copyATR;
	}

	/**
	 * Returns string representation of the ATR object.
	 */
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("Protocol=" + getProtocol());
		if (mATR.length > 1) {
			str.append(",ATR=");
			for(int i=1; i < mATR.length; i++) {
				// Adding 0x100 pads to two hex digits: 0x0A gives 10A, cut to 0A.
				str.append(Integer.toHexString((int)(mATR[i] & 0xff) + 0x100).toUpperCase().substring(1));
			}
		}
		return str.toString();
	}

}
