/*
 * Converts between primitive numbers, big-endian byte arrays, hex strings and packed bit flags.
 */
package pl.dortanex.miura.sdk.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public final class Utils {

	public static byte[] longToBytes(long value) {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.putLong(value);
		return bb.array();
	}

	public static long bytesToLong(byte[] bytes) {
		ByteBuffer bb = ByteBuffer.allocate(8);

		// An array longer than 8 bytes makes put throw BufferOverflowException. A shorter array
		// leaves fewer than 8 bytes after flip, so getLong throws BufferUnderflowException.
		bb.put(bytes);
		((Buffer) bb).flip();
		return bb.getLong();
	}

	public static byte[] intToBytes(int value) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(value);
		return bb.array();
	}

	public static short bytesToShort(byte[] bytes) {
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		// Reads the first two bytes as big-endian and ignores any later bytes.
		return bb.getShort();
	}

	public static byte createFlag(Boolean... bytes) {
		if (bytes.length > 8) {
			throw new IllegalArgumentException("Can create byte flag from at most 8 bytes");
		}

		int flag = 0;
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i]) {
				// Element i sets bit i, so (true, false, true) gives 0b101, which is 5.
				flag |= 1 << i;
			}
		}
		
		return (byte) flag;
	}

	public static String encodeHexString(byte[] bytes) {
		return new String(Hex.encodeHex(bytes));
	}

	public static byte[] decodeHexString(String hex) throws DecoderException {
		return Hex.decodeHex(hex.toCharArray());
	}

	public static int unsignedByteToInt(byte value) {
		return value & 0xFF;
	}

}
