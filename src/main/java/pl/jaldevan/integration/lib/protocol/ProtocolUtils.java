package pl.jaldevan.integration.lib.protocol;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts {@code byte[]}, in/out, from readable {@code String} labels
 * such as {@code <ACK>} to the control characters, like 0x06.
 *
 * @see androidx.annotation.NonNull
 */
public final class ProtocolUtils {
	/**
	 * Converts readable string labels to the actual control characters.
	 * Every {@link LibProtocol.Character label} found (e.g. <code>{@literal <ACK>}</code>)
	 * is replaced with its character, the rest of the text is kept.
	 *
	 * @param readable readable string with labels to be replaced
	 * @return new object of {@code byte[]} set
	 */
	public static @NonNull byte[] convertFromReadable(@NonNull String readable) {
		if (readable.isEmpty()) {
			return new byte[0];
		}
		for (LibProtocol.Character t : LibProtocol.Character.values()) {
			readable = readable.replaceAll(t.label, t.code);
		}
		return readable.getBytes(Constants.charset);
	}

	/**
	 * Converts bytes to readable strings with labels.
	 * Every {@link LibProtocol.Character} control character is replaced with its label.
	 *
	 * @param bytes byte array to be converted
	 * @return human readable string, or "EMPTY" if no bytes are passed
	 */
	public static @NonNull String convertToReadable(@NonNull byte[] bytes) {
		if (bytes.length == 0) {
			return "EMPTY";
		}
		List<Byte> foundAll = new ArrayList<>();
		for (byte b : bytes) {
			foundAll.add(b);

			for (LibProtocol.Character special : LibProtocol.Character.values()) {
				if (special.value == b) {
					foundAll.remove(foundAll.size() - 1);
					byte[] bytesToWrite = special.label.getBytes();
					for (byte c : bytesToWrite) {
						foundAll.add(c);
					}
					break;
				}
			}
		}

		byte[] union = new byte[foundAll.size()];
		for (int i = 0; i < union.length; i++) {
			union[i] = foundAll.get(i);
		}

		return toString(union);
	}

	/**
	 * Converts bytes to a string using ISO-8859-2.
	 *
	 * @param b bytes to be converted
	 * @return string containing the bytes
	 */
	public static @NonNull String toString(byte... b) {
		return new String(b, Constants.charset);
	}
}
