package com.fenvevo.readerlib.pinplus.util;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.model.CommandWithTimeout;
import com.fenvevo.readerlib.pinplus.model.BaseMessage;
import com.fenvevo.readerlib.pinplus.model.CardStatus;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;
import com.fenvevo.readerlib.utils.CRC16;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilities
 */
public class Utils {
    // Disable instantiation
    private Utils() {
    }

    /**
     * Adds a frame to the provided commandParams byte array
     */
    public static byte[] addFrame(byte[] commandParams) {
        // A sequence number of -1 leaves the byte at index 3 as given.
        final byte[] command = getFramedCommand(commandParams, -1);
        return command;
    }

    public static boolean cardDetected(final byte[] compressedResponse, final boolean commandWasFramed) {
        final CardStatus cardStatus = getCardStatus(compressedResponse, commandWasFramed);
        // Builds a framed copy only when the response has no frame; the CardStatus reads the
        // framed layout.
        return cardStatus.isChipCardAvailable();
    }

    public static boolean cardMute(final byte[] compressedResponse, final boolean commandWasFramed) {
        final CardStatus cardStatus = getCardStatus(compressedResponse, commandWasFramed);
        return cardStatus.isCardMute();
    }

    public static boolean cardStatusOk(final byte[] compressedResponse, final boolean commandWasFramed) {
        final CardStatus cardStatus = getCardStatus(compressedResponse, commandWasFramed);
        return cardStatus.isResponseStatusOk();

    }

    /**
     * Concatenates an array of byte arrays.
     *
     * @param bytes array of byte arrays
     * @return single byte array
     */
    public static byte[] concatByteArrays(byte[]... bytes) {

        // compute total bytesLength
        int length = 0;
        for (final byte[] bytesInner : bytes) {
            // A null element throws NullPointerException. Zero arrays give an empty result.
            length += bytesInner.length;
        }

        final byte[] result = new byte[length];
        int offset = 0;
        for (final byte[] bytesInner : bytes) {
            final int innerLength = bytesInner.length;
            for (int j = 0; j < innerLength; j++) {
                result[offset] = bytesInner[j];
                offset++;
            }
        }
        return result;
    }

    /**
     * Appends the given bytes to a byte array.
     */
    public static byte[] concatBytes(byte[] bytes, byte... appendix) {
        return concatByteArrays(bytes, appendix);
    }

    /**
     * Convert an int to a byte array with two bytes (block bytesLength).
     */
    public static byte[] getBlockLengthBytes(int length) {
        // Big-endian two-byte length. Only the low 16 bits are kept; e.g. 300 gives {0x01, 0x2C}.
        return new byte[]{
                (byte) (length >> 8), (byte) length
        };
    }

    public static int getBrokenMessageTimeoutMS(byte[] previousResponse) {
        // default timeout value, not known at the moment
        int timeoutMessageLength = 2048;
        if (previousResponse != null) {
            try {
                // The remaining bytes are the declared payload length minus what was already
                // received. On a parse failure the 2048 default stays.
                timeoutMessageLength = getPayloadLengthForFramedMessageFromHeader(previousResponse) - previousResponse.length;
            } catch (Exception e) {
                Log.e("Could not determine message length", e);
            }
        }
        // add up the frame and header bytes
        timeoutMessageLength += 12;
        // some safety margin and cut off
        if (timeoutMessageLength < 0) {
            // A negative estimate means the data is inconsistent, so the maximum is assumed. The
            // result is at most 20480 ms.
            timeoutMessageLength = 2048;
        } else {
            timeoutMessageLength = Math.min(timeoutMessageLength, 2048);
        }
        // Ten ms per expected byte; e.g. 100 remaining bytes give (100 + 12) * 10 = 1120 ms.
        final int totalTimeoutMS = 10 * timeoutMessageLength;
        return totalTimeoutMS;
    }

    private static CardStatus getCardStatus(final byte[] compressedResponse, final boolean commandWasFramed) {
        byte[] compressedResponseInner = compressedResponse;
        if (!commandWasFramed) {
            compressedResponseInner = addFrame(compressedResponse);
        }
        final CardStatus cardStatus = new CardStatus(compressedResponseInner);
        return cardStatus;
    }

    /**
     * Returns the sum of length of the message headers, the header length and the protocol header length
     */
    public static int getExpectedCommandHeaderPlusProtocolHeaderLength(final byte[] commandNoFrame) {
        int expectedHeaderLength = 4;
        if (commandNoFrame.length < 2) {
            // too few bytes to distinguish status and data
            return -1;
        } else if ((commandNoFrame[0] & 0x80) == 0x80) {
            // Setting the top bit of byte 0 adds one header byte, the same flag isProtected
            // checks.
            expectedHeaderLength = 5;
        }
        return expectedHeaderLength;
    }

    public static byte[] getFramedCommand(final byte[] commandNoFrame, final int sequenceNumber) {
        int headerLength = 0;
        if (isProtected(commandNoFrame, false)) {
            headerLength = 1;

        }

        // extra length for protected messages
        int messageLength = 0;
        if (headerLength != 0) {
            messageLength = 4;
        }

        // The frame adds four bytes: STX, a two-byte CRC and ETX. The payload is copied after STX.
        final byte[] command = new byte[commandNoFrame.length + 4];
        // STX start byte
        command[0] = 2;
        System.arraycopy(commandNoFrame, 0, command, 1, commandNoFrame.length);
        // payload length from the header
        final int commandLength = getPayloadLengthForFramedMessageFromHeader(command);

        if (headerLength == 0 && sequenceNumber >= 0) {
            // update sequence info
            command[3] = newSequenceNumber(sequenceNumber);
        }

        // end address
        final int checksumSection = headerLength + 3 + commandLength + messageLength;
        // calculate checksum
        final CRC16 checksumer = new CRC16();
        // The CRC covers the bytes from index 1 through checksumSection. The CRC is placed right
        // after them and ETX after the CRC. These indexes must fit inside the array, which is
        // sized only from the command length.
        checksumer.update(command, 1, checksumSection);
        // add checksum to the result command arrays
        final byte[] checksumBytes = checksumer.toByteArray();
        // complete framed command
        System.arraycopy(checksumBytes, 0, command, checksumSection + 1, checksumBytes.length);
        // set ETX end byte at the end
        command[checksumSection + 3] = 3;
        return command;
    }

    public static int getPayloadLengthForFramedMessageFromHeader(byte[] framedPacket) throws PinPlusParseErrorException {
        // we change a copy to make sure we don't mess around with the framedPacket
        byte[] buff = new byte[2];
        if (framedPacket.length < (1 + buff.length)) {
            throw new PinPlusParseErrorException("Message too short. Does not contain two bytes for length. bytes.length: " + framedPacket.length);
        }

        // Copies bytes 1 and 2, the two bytes after STX.
        System.arraycopy(framedPacket, 1, buff, 0, buff.length);
        // determine length, information is in following bytes
        return BaseMessage.calculateLengthForHeaderBytes(buff);
    }

    public static byte[] intToBytes(int value) {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
        b.putInt(value);
        return b.array();
    }

    public static boolean isCommandStatusTimeout(final byte[] compressedResponse, final boolean commandWasFramed) {
        byte[] compressedResponseInner = compressedResponse;
        if (!commandWasFramed) {
            compressedResponseInner = addFrame(compressedResponse);
        }
        // Indexes assume the framed layout with STX at index 0. Status 0xFF with error 0xFE means
        // a timeout. A response that is too short throws ArrayIndexOutOfBoundsException.
        final int status = unsignedByte(compressedResponseInner[6]);
        final int errorCode = unsignedByte(compressedResponseInner[7]);
        return status == 0xff && errorCode == 0xfe;
    }

    public static boolean isProtected(byte[] commandNoFrame, boolean containsStxHeader) {
        // The flag byte sits at index 1 when STX is present and at index 0 otherwise.
        if (commandNoFrame.length < (containsStxHeader ? 1 : 0) + 1) {
            // too few bytes to distinguish encrypted
            return false;
        }
        return (commandNoFrame[containsStxHeader ? 1 : 0] & 0x80) != 0;
    }

    public static List<CommandWithTimeout> merge(List<String> commands, List<Integer> timeoutsMS) {
        final List<CommandWithTimeout> commandWithTimeouts = new ArrayList<CommandWithTimeout>();
        // Both lists are paired by index. If timeoutsMS is shorter, this throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < commands.size(); i++) {
            final String command = commands.get(i);
            final Integer commandTimeoutMS = timeoutsMS.get(i);
            commandWithTimeouts.add(new CommandWithTimeout(command, commandTimeoutMS));
        }
        return commandWithTimeouts;
    }

    public static byte newSequenceNumber(int proposedSequenceNumber) {
        // Keeps only the low 8 bits; e.g. 257 gives 1.
        return (byte) proposedSequenceNumber;
    }

    public static byte[] removeFrame(byte[] compressedResponse) {
        // Strips the leading STX and the last three bytes (CRC and ETX). The input must have at
        // least four bytes.
        final int arrayLength = compressedResponse.length - 4;
        final byte[] responseNoFrame = new byte[arrayLength];
        System.arraycopy(compressedResponse, 1, responseNoFrame, 0, responseNoFrame.length);
        return responseNoFrame;
    }

    public static boolean responseSuccessful(final byte[] compressedResponse) {
        // The bytes are compared signed, but only zero counts as success, so the sign makes no
        // difference. The offsets are one less than in isCommandStatusTimeout.
        final int status = compressedResponse[5];
        final int errorCode = compressedResponse[6];
        return status == 0 && errorCode == 0;
    }

    /**
     * Copies the given bytes into a new byte array.
     */
    public static byte[] concatBytes(byte... bytes) {
        return concatByteArrays(bytes, new byte[0]);
    }

    /**
     * Converts a byte to a (unsigned) int.
     * <p/>
     * For example in Java, {@code (byte) 0xFF} is a negative value. Here it is 255.
     */
    public static int unsignedByte(byte b) {
        return ((int) b) & 0xFF;
    }
}
