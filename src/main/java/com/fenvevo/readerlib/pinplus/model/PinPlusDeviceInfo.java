/*
 * Decodes a plain device-information response into reader attributes. The constructor accepts
 * framed or unframed bytes, rejects inputs under eleven bytes and protected messages, and
 * validates length and ETX through BaseMessage.checkLengthAndETX. It then strips the frame, parses
 * the remaining bytes as TLV objects and stores each known tag's value in its own field. Fields
 * whose tag is absent stay null. getCardReaderDeviceInfo combines several of them with
 * caller-supplied reader parameters into a CardReaderDeviceInfo.
 */
package com.fenvevo.readerlib.pinplus.model;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderResponse;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.util.PinPlusUtils;
import com.fenvevo.readerlib.pinplus.util.Utils;
import com.fenvevo.readerlib.utils.tlv.Parser;
import com.fenvevo.readerlib.utils.tlv.TlvObj;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class PinPlusDeviceInfo {

    /**
     * Compared against the byte count before any framing is added, so unframed input must meet the
     * same minimum.
     */
    private static final int MIN_MESSAGE_LENGTH = 9 + 2;

    /**
     * Matched against TlvObj.getTagAsInteger in the constructor's switch; tags outside C1 to CE
     * are ignored.
     */
    private static final int C1_TAG = 0xc1;
    private static final int C2_TAG = 0xc2;
    private static final int C3_TAG = 0xc3;
    private static final int C4_TAG = 0xc4;
    private static final int C5_TAG = 0xc5;
    private static final int C6_TAG = 0xc6;
    private static final int C7_TAG = 0xc7;
    private static final int C8_TAG = 0xc8;
    private static final int C9_TAG = 0xc9;
    private static final int CA_TAG = 0xca;
    private static final int CB_TAG = 0xcb;
    private static final int CC_TAG = 0xcc;
    private static final int CD_TAG = 0xcd;
    private static final int CE_TAG = 0xce;

    /**
     * Each array holds a raw TLV value; it stays null when the response lacks the tag, and a
     * repeated tag keeps its last value.
     */
    private byte[] mSvppSoftwareVersion;
    private byte[] mBaseFirmwareVersion;
    private byte[] mEmvl1KernelVersion;
    private byte[] mEmvl2KernelVersion;
    private byte[] mEmvCfg;
    private byte[] mAtmelSerialNumber;
    private String mPartNumber;
    private byte[] mTerminalSerialNumber;
    private byte[] mDisplayTextVersion;
    private byte[] mTrxState;
    private byte[] mMaxPayloadSize;
    private byte[] mLinkModuleState;
    private byte[] mBatteryState;
    private byte[] mAutomaticPowerOffTimeout;

    private final ReaderResponse mReaderResponse;

    public PinPlusDeviceInfo(ReaderResponse response) throws PinPlusParseErrorException {
        mReaderResponse = response;

        final byte[] bytes = response.getBytes();
        if (bytes.length < MIN_MESSAGE_LENGTH) {
            throw new PinPlusParseErrorException("Message too short to have meaningful information", bytes);
        }

        final byte[] messageWithFrame;

        // Framing is added only when the first byte isn't STX, so the later fixed offsets can
        // assume index 0 is STX.
        if (bytes[0] != BaseMessage.STX) {
            messageWithFrame = Utils.addFrame(bytes);
        } else {
            messageWithFrame = bytes;
        }

        // Asked with stxPresent true because messageWithFrame is framed by this point.
        if (Utils.isProtected(messageWithFrame, true)) {
            throw new PinPlusParseErrorException("Cannot parse protected message", messageWithFrame);
        }

        final int payloadLengthFromHeader = Utils.getPayloadLengthForFramedMessageFromHeader(messageWithFrame);

        // Only the ETX position is validated here; a frame too short for it makes
        // checkLengthAndETX throw PinPlusParseErrorException itself.
        if (!BaseMessage.checkLengthAndETX(messageWithFrame, payloadLengthFromHeader, false)) {
            throw new PinPlusParseErrorException("Length mismatch. Expected ETX at : 1" + payloadLengthFromHeader + "2", messageWithFrame);
        }

        // E.g. a 20-byte framed message: stripHeader drops indexes 0 to 7, leaving 12 bytes, and
        // stripPostfix drops the last three, leaving 9 bytes of TLV data; the end is taken from
        // the array length, not the header length.
        final byte[] messageWithoutHeader = stripHeader(messageWithFrame);
        final byte[] data = stripPostfix(messageWithoutHeader);

        // A frame with nothing between header and postfix skips TLV parsing, leaving every field
        // null.
        if (data.length != 0) {
            final List<TlvObj> tlvs = Parser.parse(data);
            for (TlvObj tlv : tlvs) {
                switch (tlv.getTagAsInteger()) {
                    case C1_TAG:
                        mSvppSoftwareVersion = tlv.getValueBytes();
                        break;
                    case C2_TAG:
                        mEmvl1KernelVersion = tlv.getValueBytes();
                        break;
                    case C3_TAG:
                        mEmvl2KernelVersion = tlv.getValueBytes();
                        break;
                    case C4_TAG:
                        mEmvCfg = tlv.getValueBytes();
                        break;
                    case C5_TAG:
                        mAtmelSerialNumber = tlv.getValueBytes();
                        break;
                    case C6_TAG:
                        try {
                            // The part number is the only value decoded to text; if UTF-8 were
                            // unavailable the error is logged and mPartNumber stays null.
                            mPartNumber = new String(tlv.getValueBytes(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            Log.e("Charset UTF-8 not supported");
                        }
                        break;
                    case C7_TAG:
                        mTerminalSerialNumber = tlv.getValueBytes();
                        break;
                    case C8_TAG:
                        mDisplayTextVersion = tlv.getValueBytes();
                        break;
                    case C9_TAG:
                        mTrxState = tlv.getValueBytes();
                        break;
                    case CA_TAG:
                        mMaxPayloadSize = tlv.getValueBytes();
                        break;
                    case CB_TAG:
                        mLinkModuleState = tlv.getValueBytes();
                        break;
                    case CC_TAG:
                        mBatteryState = tlv.getValueBytes();
                        break;
                    case CD_TAG:
                        mAutomaticPowerOffTimeout = tlv.getValueBytes();
                        break;
                    case CE_TAG:
                        mBaseFirmwareVersion = tlv.getValueBytes();
                        break;
                }
            }
        }
    }

    /**
     * True when the first link-module state byte is 0. Requires the CB tag: without it
     * mLinkModuleState is null and this throws NullPointerException, and an empty value throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean isBornDevice() {
        return mLinkModuleState[0] == 0;
    }

    /**
     * For PINPLUS_AIR the name is "air" and the second version integer comes from the base
     * firmware version (CE tag); other reader types get "pin+" and null. Battery is -1 when CC was
     * absent, and serial number and SVPP version are converted by PinPlusUtils.
     */
    public CardReaderDeviceInfo getCardReaderDeviceInfo(ReaderParameters parameters) throws PinPlusParseErrorException {

        final String readerName = parameters.getReaderType() == ReaderType.PINPLUS_AIR ? "air" : "pin+";
        // for Air the base firmware version is used
        final Integer pospp_version = parameters.getReaderType() == ReaderType.PINPLUS_AIR ? PinPlusUtils.getFirmwareVersionInteger(mBaseFirmwareVersion) : null;

        return new CardReaderDeviceInfo(CardReaderDevice.DeviceId.ID_PINPLUS,
                getBatteryStatePercent(),
                PinPlusUtils.getSerialNumberAsString(mTerminalSerialNumber),
                PinPlusUtils.getFirmwareVersionAsString(mSvppSoftwareVersion),
                PinPlusUtils.getFirmwareVersionInteger(mSvppSoftwareVersion),
                pospp_version,
                readerName,
                parameters.getReaderType(),
                parameters.getConnectionMode());
    }

    public byte[] getSvppSoftwareVersion() {
        return mSvppSoftwareVersion;
    }

    public byte[] getEmvl1KernelVersion() {
        return mEmvl1KernelVersion;
    }

    public byte[] getEmvl2KernelVersion() {
        return mEmvl2KernelVersion;
    }

    public byte[] getEmvCfg() {
        return mEmvCfg;
    }

    public byte[] getAtmelSerialNumber() {
        return mAtmelSerialNumber;
    }

    public String getPartNumber() {
        return mPartNumber;
    }

    public byte[] getTerminalSerialNumber() {
        return mTerminalSerialNumber;
    }

    public byte[] getDisplayTextVersion() {
        return mDisplayTextVersion;
    }

    public byte[] getTrxState() {
        return mTrxState;
    }

    public byte[] getMaxPayloadSize() {
        return mMaxPayloadSize;
    }

    // returns the battery state in percent (or -1, if the battery state is unknown)
    public int getBatteryStatePercent() {
        if (mBatteryState != null && mBatteryState.length > 0) {
            // The first byte is used as a signed Java byte, so 0x64 yields 100.
            return (int) mBatteryState[0];
        }

        return -1;
    }

    public byte[] getLinkModuleState() {
        return mLinkModuleState;
    }

    public byte[] getAutomaticPowerOffTimeout() {
        return mAutomaticPowerOffTimeout;
    }

    private static byte[] stripHeader(byte[] bytes) {
        // Strip STX, header and the four bytes before the TLV data
        return Arrays.copyOfRange(bytes, BaseMessage.STX_LENGTH + BaseMessage.HEADER_LENGTH + BaseMessage.MAC_LENGTH, bytes.length);
    }

    /**
     * Removes ETX and the two CRC bytes from the end; since input is at least 11 bytes and
     * stripHeader removes 8, at least 3 remain and the range never goes negative.
     */
    private static byte[] stripPostfix(byte[] bytes) {
        return Arrays.copyOfRange(bytes, 0, bytes.length - BaseMessage.ETX_LENGTH - BaseMessage.CRC16_LENGTH);
    }

    public ReaderResponse getReaderResponse() {
        return mReaderResponse;
    }

    @Override
    public String toString() {
        // Both version fields are shown as integers via PinPlusUtils; the other arrays print as
        // byte lists.
        return "PinPlusDeviceInfo{" +
                "mSvppSoftwareVersion=" + PinPlusUtils.getFirmwareVersionInteger(mSvppSoftwareVersion) +
                ", mBaseFirmwareVersion=" + PinPlusUtils.getFirmwareVersionInteger(mBaseFirmwareVersion) +
                ", mEmvl1KernelVersion=" + Arrays.toString(mEmvl1KernelVersion) +
                ", mEmvl2KernelVersion=" + Arrays.toString(mEmvl2KernelVersion) +
                ", mEmvCfg=" + Arrays.toString(mEmvCfg) +
                ", mAtmelSerialNumber=" + Arrays.toString(mAtmelSerialNumber) +
                ", mPartNumber='" + mPartNumber + '\'' +
                ", mTerminalSerialNumber=" + Arrays.toString(mTerminalSerialNumber) +
                ", mDisplayTextVersion=" + Arrays.toString(mDisplayTextVersion) +
                ", mTrxState=" + Arrays.toString(mTrxState) +
                ", mMaxPayloadSize=" + Arrays.toString(mMaxPayloadSize) +
                ", mLinkModuleState=" + Arrays.toString(mLinkModuleState) +
                ", mBatteryState=" + Arrays.toString(mBatteryState) +
                ", mAutomaticPowerOffTimeout=" + Arrays.toString(mAutomaticPowerOffTimeout) +
                ", mReaderResponse=" + mReaderResponse +
                '}';
    }
}
