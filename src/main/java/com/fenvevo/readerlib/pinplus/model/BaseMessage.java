/*
 * Parses and validates one framed reader message. The constructor frames the input if needed,
 * checks STX, reads the payload length from the header and confirms that ETX sits right after the
 * payload and CRC. It then takes the sequence number and either the module and command IDs or, in
 * protected messages, a random server number, copies the payload and decodes a two-byte status
 * from payload bytes 2 and 3. It verifies the CRC16 last. The static check methods are also used
 * by PinPlusDeviceInfo, which validates frames without building a BaseMessage.
 */
package com.fenvevo.readerlib.pinplus.model;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.pinplus.util.Utils;
import com.fenvevo.readerlib.utils.CRC16;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class BaseMessage {

	public static final String DEFAULT_SEQUENCE_NUMBER = "FF";
	private static final int INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE_ERROR = 0xff25;
	private static final int COMMAND_ID_INVALID = 0;
	private static final int MODULE_ID_GENERAL_ERROR = 128;
	private static final int MODULE_ID_UNSOLICITED_MESSAGE = 129;
    public static final int ACK_STATUS = 0x0000;
	public static final int NACK_STATUS = 0xfff8; // this is the code for NAKBADMSG
	public static final int MAX_MSG_LENGTH = 2048;
	public final static int STX_LENGTH = 1;
	public static final int HEADER_LENGTH = 3;
	public static final byte STX = 0x02;

	public final static int CRC16_LENGTH = 2;

	public static final byte ETX = 0x03;

    public final static int ETX_LENGTH = 1;
	public final static int MAC_LENGTH = 4;
	public final static int COMMAND_ID_LENGTH = 1;
	public final static int MODULE_ID_LENGTH = 1;
	public final static int CRYPTO_HEADER_LENGTH = 1;
	public final static int SEQUENCE_NUMBER_LENGTH = 1;

	private int mLength;
	private int mSequenceNumber;
	private int mModuleId;
	private int mCommandId;
	private CRC16 mCRC16;
	private final byte[] mPayload;
	private final byte[] mBytes;
	private int mProtocolStatus; // Protocol Status: OK/Error
	private int mCommandStatus; // Command Status: OK/Error

	private int mRandomServerNumber = 0;

	private final boolean mIsProtectedMessage;

	public byte[] getBytes() {
		return mBytes;
	}

	/**
	 * Clears the top two bits of the first header byte in the caller's own array, then reads the
	 * two bytes as a big-endian length; e.g. 0xC1 0x10 becomes 0x01 0x10, giving 1*256+16 = 272.
	 */
	public static int calculateLengthForHeaderBytes(byte[] headerBytes) {
	    headerBytes[0] &= ~0x80;
        headerBytes[0] &= ~0x40;
	    return Utils.unsignedByte(headerBytes[0]) * 256 + Utils.unsignedByte(headerBytes[1]);
	}

	/**
	 * The CRC follows the payload: at 4 + length in plain frames (STX plus three header bytes) and
	 * at 9 + length in protected ones, which add MAC_LENGTH + CRYPTO_HEADER_LENGTH = 5 bytes. The
	 * two bytes are read big-endian; e.g. 0xAB 0xCD gives short -21555, masked to 0xABCD.
	 */
	public static boolean checkCRC(final long calculatedCRC16, byte[] bytes, int lengthFromHeader, boolean isProtected) {
		final int crcStart = isProtected ? 9 + lengthFromHeader : 4 + lengthFromHeader;

		byte[] crcBytes = new byte[2];
		System.arraycopy(bytes, crcStart, crcBytes, 0, 2);
        int crcReceived = ByteBuffer.wrap(crcBytes).getShort();

        crcReceived = crcReceived & 0xffff;   // Convert from signed short to unsigned short

		if (calculatedCRC16 != crcReceived) {
			Log.e("CRC Mismatch: Calculated" + Long.toHexString(calculatedCRC16) +
					" Received " + Integer.toHexString(crcReceived));
			return false;
		}
		else return true;
	}

	/**
	 * ETX is expected directly after the two CRC bytes, e.g. at index 10 for a plain payload of
	 * length 4; a frame too short to hold it throws instead of returning false, and bytes after
	 * ETX are not examined.
	 */
	public static boolean checkLengthAndETX(byte[] bytes, int lengthFromHeader, boolean isProtected) {
		final int etxPosition = (isProtected ? 9 + lengthFromHeader : 4 + lengthFromHeader) + CRC16_LENGTH;
        if(etxPosition >= bytes.length) {
            throw new PinPlusParseErrorException("Message Underrun. Expected ETX position: " + etxPosition + ", message length: " + bytes.length);
        }
		return bytes[etxPosition] == ETX;
	}

	public static boolean checkSTX(byte[] bytes) {
		return bytes[0] == STX;
	}

	public BaseMessage(byte[] bytes) {
		this(bytes, true);
	}

	/**
	 * Protection is detected on the raw input with the stxPresent flag, before Utils.addFrame is
	 * applied to unframed bytes.
	 */
	public BaseMessage(byte[] bytes, boolean stxPresent)  {
		if (bytes == null || bytes.length == 0) {
			throw new PinPlusParseErrorException("Empty message");
		}

		boolean isProtected = Utils.isProtected(bytes, stxPresent);
		mIsProtectedMessage = isProtected;

        // Protected frames carry five extra bytes between payload and CRC, and the CRC range below
        // still covers them.
        int encryptedOffset = isProtected ? MAC_LENGTH + CRYPTO_HEADER_LENGTH : 0;

		if (stxPresent) {
			mBytes = bytes;
		} else {
			mBytes = Utils.addFrame(bytes);
		}

		if (!checkSTX(mBytes)) {
			throw new PinPlusParseErrorException("No STX found.");
		}

		mLength = Utils.getPayloadLengthForFramedMessageFromHeader(mBytes);

		if (!checkLengthAndETX(mBytes, mLength, isProtected)) {
			throw new PinPlusParseErrorException("Length mismatch. Expected ETX at : " + STX_LENGTH + mLength + CRC16_LENGTH);
		}

		// Index 3, the last of the three header bytes, holds the sequence number.
		mSequenceNumber = Utils.unsignedByte(mBytes[STX_LENGTH + HEADER_LENGTH - SEQUENCE_NUMBER_LENGTH]);

		if (isProtected) {
			mRandomServerNumber = Utils.unsignedByte(mBytes[STX_LENGTH + HEADER_LENGTH]);
		} else {
			// Plain payloads begin with the module ID at index 4 and the command ID at index 5;
			// protected messages leave both at 0, so module-based predicates such as
			// isProtocolStatusResponse are false for them.
			mModuleId = Utils.unsignedByte(mBytes[STX_LENGTH + HEADER_LENGTH]);
			mCommandId = Utils.unsignedByte(mBytes[STX_LENGTH + HEADER_LENGTH + 1]);
		}

		// The copy always starts at index 4 and spans the header length, so for protected messages
		// it begins with the random server number byte.
		mPayload = new byte[mLength];
		System.arraycopy(mBytes, STX_LENGTH + HEADER_LENGTH, mPayload, 0, mLength);

		// Protocol status responses and other messages both read bytes 2 and 3 of the payload. The
		// protocol status branch rejects a payload shorter than 4 bytes as a parse error.
		if (isProtocolStatusResponse()) {
			// Reached only when the IDs parsed above are 0x80 and 0x01, so this block must stay
			// after them; e.g. payload 80 01 FF F8 gives status 0xFFF8, the NACK value.
			if (mPayload.length < 4) {
				throw new PinPlusParseErrorException("Protocol status response too short: " + mPayload.length);
			}
			// payload position 2 and 3 contain the error code
			mProtocolStatus = Integer.valueOf(Utils.unsignedByte(mPayload[2])) * 256
					+ Integer.valueOf(Utils.unsignedByte(mPayload[3]));
		} else if (mPayload.length > 3) {
			// Command status stays 0 when the payload has three bytes or fewer; e.g. payload 02 09
			// FF FB yields 0xFFFB.
			mCommandStatus = Integer.valueOf(Utils.unsignedByte(mPayload[2])) * 256
					+ Integer.valueOf(Utils.unsignedByte(mPayload[3]));
		}

		// The CRC runs from index 1, skipping STX, over header, payload and any protected extra
		// bytes, ending right before the stored CRC; checking it last means a too-short status
		// payload is reported before a CRC mismatch.
		mCRC16 = new CRC16();
		mCRC16.update(mBytes, 1, HEADER_LENGTH + mLength + encryptedOffset);

		if (!checkCRC(mCRC16.getValue(), mBytes, mLength, isProtected)) {
			throw new PinPlusParseErrorException("CRC16 mismatch");
		}
	}

	public CRC16 getCRC16() {
		return mCRC16;
	}

	public int getCommandId() {
		return mCommandId;
	}

	public int getLength() {
		return mLength;
	}

	/**
	 * Subtracts STX, ETX and the two CRC bytes from the full frame, so the result still counts the
	 * header and any protected extra bytes.
	 */
	public int getLengthWithoutFrame() {
		return mBytes.length - (STX_LENGTH + ETX_LENGTH + CRC16_LENGTH);
	}

	public int getModuleId() {
		return mModuleId;
	}

	public byte[] getPayload() {
		return mPayload;
	}

	public int getRandomServerNumber() {
		return mRandomServerNumber;
	}

	public int getSequenceNumber() {
		return mSequenceNumber;
	}

	public boolean isAck() {
		return isProtocolStatusResponse() && mProtocolStatus == ACK_STATUS;
	}

	public boolean isNack() {
		return isProtocolStatusResponse() && mProtocolStatus == NACK_STATUS;
	}

	/**
	 * The same module 0x80 and command 0x01 pair that ProtocolStatusResponse checks in the raw
	 * bytes.
	 */
	public boolean isProtocolStatusResponse() {
		return mModuleId == 0x80
				&& mCommandId == 0x01;
	}

	public boolean isLoadFileResponse() {
		return mModuleId == 2
				&& mCommandId == 9;
	}

	public boolean isUnsolicitedMessage() {
		// Module 129 counts as unsolicited only in plain messages.
		return !mIsProtectedMessage && mModuleId == MODULE_ID_UNSOLICITED_MESSAGE;
	}


	public boolean isProtectedMessage() {
        return mIsProtectedMessage;
	}

	/**
	 * Module 128 with command 0; protected messages never match because their IDs stay 0.
	 */
	public boolean isGeneralError() {
		return mCommandId == COMMAND_ID_INVALID && mModuleId == MODULE_ID_GENERAL_ERROR;
	}

	public boolean isInvalidSequenceNumberInProtectedMode() {
		return isGeneralError() && mCommandStatus == INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE_ERROR;
	}

	/**
	 * Only load-file responses (module 2, command 9) can be recoverable, and only with status
	 * 0xFFFB or 0xFF4D.
	 */
	public boolean isRecoverableError() {
        if (isLoadFileResponse()) {
            return (mCommandStatus == 0xfffb ||
                    mCommandStatus == 0xff4d);
        }
		return false;
	}

	/**
	 * Unlike isRecoverableError, this checks 0xFF4D for any module and command.
	 */
	public boolean isNotAllowedError() {
		return mCommandStatus == 0xff4d;
	}

	@Override
	public String toString() {
		return "BaseMessage{" +
				"mLength=" + mLength +
				", mSequenceNumber=" + mSequenceNumber +
				", mModuleId=" + mModuleId +
				", mCommandId=" + mCommandId +
				", mCRC16=" + mCRC16 +
				", mPayload=" + Arrays.toString(mPayload) +
				", mBytes=" + Arrays.toString(mBytes) +
				", mProtocolStatus=" + mProtocolStatus +
				", mCommandStatus=" + mCommandStatus +
				", mRandomServerNumber=" + mRandomServerNumber +
				", mIsProtectedMessage=" + mIsProtectedMessage +
				'}';
	}
}
