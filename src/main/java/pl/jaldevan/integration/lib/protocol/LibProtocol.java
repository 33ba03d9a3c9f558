package pl.jaldevan.integration.lib.protocol;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import pl.jaldevan.integration.lib.other.Consumer;

/**
 * Framing of the messages exchanged with a POS: <code>STX</code>, token, type and values
 * separated by <code>FS</code>, then <code>ETX</code> and the xor-sum.
 *
 * @see androidx.annotation.NonNull
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LibProtocol {
	public static final byte[] ACK = new byte[]{Character.ACKNOWLEDGE.value};
	public static final byte[] NAK = new byte[]{Character.NEGATIVE.value};

	/**
	 * The control character definitions: the character itself, its readable label
	 * and its {@code byte} value.
	 */
	public enum Character {
		START_OF_TEXT("\u0002", "<STX>", (byte) 2),
		END_OF_TEXT("\u0003", "<ETX>", (byte) 3),
		DATA_SEPARATOR("\u001c", "<FS>", (byte) 28),
		ACKNOWLEDGE("\u0006", "<ACK>", (byte) 6),
		NEGATIVE("\u0015", "<NAK>", (byte) 21);

		public final String code;
		public final String label;
		public final byte value;

		Character(String code, String label, byte value) {
			this.code = code;
			this.label = label;
			this.value = value;
		}
	}

	/**
	 * Passes each byte of {@code bytes} that follows the first {@code afterStart}
	 * to the callback, until {@code untilEnd} is met.
	 *
	 * @param afterStart character after which the bytes are passed
	 * @param untilEnd character which stops the iteration
	 */
	public static void forEachBetween(byte[] bytes, Character afterStart, Character untilEnd, Consumer<Byte> callback) {
		boolean started = false;
		boolean ended = false;
		int i = 0;
		do {
			byte b = bytes[i];
			if (!started && b == afterStart.value) {
				started = true;
			} else if (b == untilEnd.value) {
				ended = true;
			} else if (started) {
				callback.accept(b);
			}
			i++;
		} while (!ended);
	}

	/**
	 * Builds POS-readable message from the passed parameters.
	 * Null values are written as empty strings.
	 *
	 * @param token token the POS reads
	 * @param type of communication
	 * @param values set of values
	 * @return formatted message with data set composed from values
	 */
	public static String buildMessage(HexString token, String type, Object[] values) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(token);
		stringBuilder.append(Character.DATA_SEPARATOR.code);
		stringBuilder.append(type);
		stringBuilder.append(Character.DATA_SEPARATOR.code);

		for (Object v : values) {
			stringBuilder.append(v != null ? String.valueOf(v) : "");
			stringBuilder.append(Character.DATA_SEPARATOR.code);
		}
		return stringBuilder.toString();
	}

	public static void checkLength(byte[] bytes) {
		if (bytes.length < 9) {
			throw sneakyThrow(new ProtocolException("received data does not contain actual data"));
		}
	}

	public static void validateHeader(HexString token, String type) {
		if (token.toString().length() > 6) {
			throw sneakyThrow(new ProtocolException("token exceeds the maximum length"));
		}
		if (type.isEmpty()) {
			throw sneakyThrow(new ProtocolException("type cannot be empty"));
		}
		if (type.length() > 2) {
			throw sneakyThrow(new ProtocolException("type exceeds the maximum length"));
		}
	}

	/**
	 * Calculates the <b>xor</b>-sum of the passed bytes.
	 *
	 * @param bytes payload without <code>STX</code>
	 * @return xor-sum of the payload's bytes, or -1 if fewer than 2 bytes are passed
	 */
	public static int checksum(byte[] bytes) {
		if (bytes.length < 2) {
			return -1;
		}
		int xorSum = bytes[0] ^ bytes[1];
		for (int i = 2; i < bytes.length; i++) {
			xorSum ^= bytes[i];
		}
		return xorSum;
	}

	/**
	 * Gets the values from sent data, i.e. everything after the token and the type.
	 *
	 * @param bytes received data
	 * @return data used as values
	 * @throws ProtocolException throws if message did not meet format requirements
	 */
	public static @NonNull String[] getData(@NonNull byte[] bytes) throws ProtocolException {
		checkLength(bytes);
		StringBuilder withoutHeaderBuilder = new StringBuilder();
		forEachBetween(bytes, Character.DATA_SEPARATOR, Character.END_OF_TEXT, (Byte b) -> {
			if (b == Character.DATA_SEPARATOR.value) {
				withoutHeaderBuilder.append(Character.DATA_SEPARATOR.code);
			} else {
				withoutHeaderBuilder.append(ProtocolUtils.toString(b.byteValue()));
			}
		});
		String withoutHeader = withoutHeaderBuilder.toString();
		if (withoutHeader.isEmpty()) {
			throw new ProtocolException("failed to parse actual data");
		}
		String withoutToken = withoutHeader.substring(withoutHeader.indexOf(Character.DATA_SEPARATOR.code) + 1);
		if (withoutToken.isEmpty()) {
			throw new ProtocolException("failed to parse actual data");
		}
		return withoutToken.split(Character.DATA_SEPARATOR.code);
	}

	/**
	 * Retrieves entity's token from sent data.
	 *
	 * @param bytes received data
	 * @return token
	 * @throws ProtocolException throws if token is missing
	 */
	public static @NonNull HexString getToken(@NonNull byte[] bytes) throws ProtocolException {
		checkLength(bytes);
		StringBuilder stringBuilder = new StringBuilder();
		forEachBetween(bytes, Character.START_OF_TEXT, Character.DATA_SEPARATOR, (Byte b) -> stringBuilder.append(ProtocolUtils.toString(b.byteValue())));

		String token = stringBuilder.toString();
		if (!HexString.isHexValid(token)) {
			throw new ProtocolException("failed to parse token");
		}
		return HexString.create(token);
	}

	/**
	 * Gets the type of given communication, the field between the token and the values.
	 *
	 * @param bytes received data
	 * @return type of communication
	 * @throws ProtocolException throws if type is missing
	 */
	public static @NonNull String getType(@NonNull byte[] bytes) throws ProtocolException {
		checkLength(bytes);
		StringBuilder stringBuilder = new StringBuilder();
		forEachBetween(bytes, Character.DATA_SEPARATOR, Character.DATA_SEPARATOR, (Byte b) -> stringBuilder.append(ProtocolUtils.toString(b.byteValue())));

		String type = stringBuilder.toString();
		if (type.isEmpty()) {
			throw new ProtocolException("failed to parse type");
		}
		return type;
	}

	/**
	 * Checks if the acknowledging character is there before actual data.
	 *
	 * @param bytes received data
	 * @return true if ACK character
	 */
	public static boolean hasAcknowledge(@NonNull byte[] bytes) {
		return bytes.length > 9 && bytes[0] == Character.ACKNOWLEDGE.value;
	}

	/**
	 * Checks if the content is acknowledging character <i>only</i>.
	 *
	 * @param bytes received data
	 * @return true if content is only acknowledge
	 */
	public static boolean isJustAcknowledge(@NonNull byte[] bytes) {
		return bytes.length == 1 && bytes[0] == Character.ACKNOWLEDGE.value;
	}

	/**
	 * Checks if the content is negative character <i>only</i>.
	 *
	 * @param bytes received data
	 * @return true if content is only negative
	 */
	public static boolean isJustNegative(@NonNull byte[] bytes) {
		return bytes.length == 1 && bytes[0] == Character.NEGATIVE.value;
	}

	/**
	 * The main function for creating byte array data to pass to IoT POS.
	 * Creates a POS-readable message using the {@link #buildMessage(HexString, String, Object[]) buildMessage}
	 * method.
	 *
	 * @param token token to pass to
	 * @param type type of communication
	 * @param values set of values
	 * @return bytes array to pass
	 */
	public static @NonNull byte[] toSend(@NonNull HexString token, @NonNull String type, @NonNull Object... values) throws ProtocolException {
		validateHeader(token, type);
		String message = LibProtocol.buildMessage(token, type, values) + Character.END_OF_TEXT.code;
		int xorSum = LibProtocol.checksum(message.getBytes(Constants.charset));
		if (xorSum == -1) {
			throw new ProtocolException("cannot calculate xor sum");
		}
		message = Character.START_OF_TEXT.code + message + (char) xorSum;
		return message.getBytes(Constants.charset);
	}

	// rethrows the given exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
