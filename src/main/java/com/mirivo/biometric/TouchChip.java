package com.mirivo.biometric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>This class implements various intelligent application interface to control
 * the unique touch chip.</p>
 */
public abstract class TouchChip {

	/**
	 * The image format identifier for ANSI
	 */
	public static final int IMAGE_FORMAT_ANSI = 0;

	/**
	 * The image format identifier for ISO
	 */
	public static final int IMAGE_FORMAT_ISO = 1;

	/**
	 * The image compression identifier for none
	 */
	public static final int IMAGE_COMPRESSION_NONE = 0;

	/**
	 * The image size identifier for small image
	 */
	public static final int IMAGE_SIZE_SMALL = 0;

	/**
	 * The image size identifier for large image
	 */
	public static final int IMAGE_SIZE_LARGE = 1;

	/**
	 * The template format identifier for ANSI
	 */
	public static final int TEMPLATE_FORMAT_ANSI = 1;

	/**
	 * The template format identifier for ISO FMR
	 */
	public static final int TEMPLATE_FORMAT_ISO_FMR = 2;

	/**
	 * The template format identifier for ISO FMC normal size
	 */
	public static final int TEMPLATE_FORMAT_ISO_FMC_N = 3;

	/**
	 * The template format identifier for ISO FMC compact size
	 */
	public static final int TEMPLATE_FORMAT_ISO_FMC_C = 4;

	/**
	 * The template format identifier for native format
	 */
	public static final int TEMPLATE_FORMAT_NATIVE = 0;

	/**
	 * Sends one command frame and returns the raw reply. Every command below passes that reply to
	 * parseResponse, so the reply must begin with a decimal status.
	 */
	public abstract byte[] transmit(byte[] command) throws IOException;

	/**
	 * Parse the value from the response.
	 *
	 * @param response to converts to integer
	 * @return the converted value
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public final byte[] parseResponse(byte response[]) throws TouchChipException, IOException {
		// Reply layout: bytes before the first digit are skipped, then decimal digits form the
		// status, then one separator byte, then the payload. For example, "0,7" gives status 0 and
		// payload "7". A reply with no digits counts as status 0 with an empty payload.
		int currentIndex, result = 0;
		for (currentIndex = 0; currentIndex < response.length; currentIndex++) {
			if ((response[currentIndex] & 0xFF) >= '0' && (response[currentIndex] & 0xFF) <= '9') {
				break;
			}
		}

		for (; currentIndex < response.length; currentIndex++) {
			if ((response[currentIndex] & 0xFF) < '0' || (response[currentIndex] & 0xFF) > '9') {
				// The byte that ends the number is a separator, so it is skipped and never becomes
				// part of the payload.
				currentIndex++;
				break;
			}
			result = result * 10 + (response[currentIndex] & 0xFF) - '0';
		}

		if (result != 0) {
			// The device reports positive numbers, and negating them matches the table in
			// TouchChipException. For example, status 1043 becomes -1043, "Requested slot was not
			// found".
			throw new TouchChipException(-result);
		}

		// If the digits or the separator reach the end of the reply, currentIndex equals
		// response.length and the payload is empty.
		byte[] data = new byte[response.length - currentIndex];
		System.arraycopy(response, currentIndex, data, 0, data.length);
		return data;
	}

	/**
	 * Parse the string from the response.
	 *
	 * @param response to converts to string
	 * @return the result string.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public final String parseResponseAsString(byte response[]) throws TouchChipException, IOException {
		byte[] data = parseResponse(response);
		// Decodes with the platform default charset.
		return new String(data);
	}

	/**
	 * Adds identity to internal memory.
	 *
	 * @param identity identity to add
	 * @return the slot of the added identity.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public int enrolIdentity(byte identity[]) throws TouchChipException, IOException {
		// The length goes out as a single byte, and this check runs before anything is sent. A
		// null identity throws NullPointerException.
		if (identity.length > 100) {
			throw new IllegalArgumentException("The parameter 'identity' contains too much data");
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xA1);
		outputStream.write(identity.length);
		outputStream.write(identity);
		// The payload is the slot in decimal text. An empty or non-numeric payload makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(parseResponseAsString(transmit(outputStream.toByteArray())));
	}

	/**
	 * Adds identity to internal memory.
	 *
	 * @param identity identity to add
	 * @return the slot of the added identity.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public int enrolIdentity(String identity) throws TouchChipException, IOException {
		// Encodes with the default charset, so the 100-byte limit applies to encoded bytes.
		// Multi-byte characters therefore reduce how many characters fit.
		return enrolIdentity(identity.getBytes());
	}

	/**
	 * Deletes identity from internal memory.
	 *
	 * @param slot the slot of the identity to delete.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public void deleteIdentity(int slot) throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xA2);
		// write(int) keeps only the low 8 bits, so slot 256 is sent as 0.
		outputStream.write(slot);
		parseResponse(transmit(outputStream.toByteArray()));
	}

	/**
	 * Finds matches of the current identity in the internal memory.
	 *
	 * @return the slot and the identity of the match.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public Identity checkIdentity() throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xA3);
		// Identity splits the payload into a leading decimal slot and the identity bytes that
		// follow it.
		byte[] response = parseResponse(transmit(outputStream.toByteArray()));
		return new Identity(response);
	}

	/**
	 * Gets slots of the all identities stored in internal memory.
	 *
	 * @return array of slots.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public int[] listSlots() throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xA4);
		String response = parseResponseAsString(transmit(outputStream.toByteArray()));
		// The payload is a comma-separated list of decimal slots. An empty payload splits into one
		// empty string, which Integer.parseInt rejects.
		String[] slotAsStrings = response.split(",");
		int[] slots = new int[slotAsStrings.length];

		for (int i = 0; i < slotAsStrings.length; i++) {
			slots[i] = Integer.parseInt(slotAsStrings[i]);
		}

		return slots;
	}

	/**
	 * Gets the received image from the sensor pad as an {@link AnsiIso} object.
	 *
	 * @param slot the slot to identify the identity as and the identity.
	 * @param format format of the image to obtain
	 * @param size the size of the returned image
	 * @param receiver optional listener notified about the download progress
	 * @return the received image as an AnsiIso object.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public AnsiIso getIdentity(int slot, int format, int size, ImageReceiver receiver) throws TouchChipException, IOException {
		// This works in two phases: 0xA6 prepares the image and returns its size, then 0xA7 reads
		// it back in pieces. The receiver first gets (size, 0, empty array) before any data
		// arrives.
		int dataSize = getIdentity(slot, format, size);
		byte data[] = new byte[dataSize];

		if (receiver != null) {
			receiver.onDataReceived(dataSize, 0, new byte[0]);
		}

		for (int i = 0; i < dataSize;) {
			// At most 2044 bytes are requested per call, so 5000 bytes take requests of 2044, 2044
			// and 912. i advances by the length actually received.
			byte fragment[] = getImageData(i, Math.min(dataSize - i, 2044));
			System.arraycopy(fragment, 0, data, i, fragment.length);
			i += fragment.length;

			if (receiver != null) {
				// currentOffset here is the count of bytes received so far, which is the end of
				// this fragment, not its start.
				receiver.onDataReceived(dataSize, i, fragment);
			}
		}

		// Any format other than IMAGE_FORMAT_ISO is read with the ANSI layout.
		return new AnsiIso(data, format == IMAGE_FORMAT_ISO);
	}

	/**
	 * Gets the received fingerprint from the sensor pad.
	 * 
	 * @param slot the slot to identify the identity as and the identity.
	 * @param format format of the image to obtain
	 * @param size the size of the returned image
	 * @return the size of the image in bytes.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public final int getIdentity(int slot, int format, int size) throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xA6);
		outputStream.write(slot);
		outputStream.write(format);
		outputStream.write(size);
		byte[] response = parseResponse(transmit(outputStream.toByteArray()));
		// The first 4 payload bytes hold the size, big-endian; for example, 00 00 75 30 gives
		// 30000. A payload shorter than 4 bytes throws ArrayIndexOutOfBoundsException.
		return (response[0] & 0xFF) << 24 | (response[1] & 0xFF) << 16 | (response[2] & 0xFF) << 8 | (response[3] & 0xFF) << 0;
	}

	/**
	 * Gets the fragment of fingerprint form the internal memory.
	 *
	 * @param offset of the fingerprint fragment
	 * @param length the length of the image fragment
	 * @return the received fragment.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public final byte[] getImageData(int offset, int length) throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xA7);
		// Each write keeps only the low 8 bits, so these four writes send the offset and length
		// big-endian.
		outputStream.write(offset >> 24);
		outputStream.write(offset >> 16);
		outputStream.write(offset >> 8);
		outputStream.write(offset >> 0);
		outputStream.write(length >> 24);
		outputStream.write(length >> 16);
		outputStream.write(length >> 8);
		outputStream.write(length >> 0);
		return parseResponse(transmit(outputStream.toByteArray()));
	}

	/**
	 * Wipes up all identities from internal memory.
	 *
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public void wipeIdentity() throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xA8);
		parseResponse(transmit(outputStream.toByteArray()));
	}

	/**
	 * Gets the library information as a human readable string.
	 *
	 * @return string containing the library information
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public String getLibraryInformation() throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xA9);
		byte[] response = parseResponse(transmit(outputStream.toByteArray()));
		return new String(response);
	}

	/**
	 * Gets the fingerprint template from the internal memory into native format.
	 *
	 * @param slot the position from which to retrieve the template
	 * @return the template.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public byte[] getTemplate(int slot) throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xAA);
		outputStream.write(slot);
		return parseResponse(transmit(outputStream.toByteArray()));
	}

	/**
	 * Gets the fingerprint template from the internal memory.
	 *
	 * @param slot the position from which to retrieve the template
	 * @param format the format of the template: 0x01 for ANSI or 0x00 for
	 * native
	 * @return the template bytes.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public byte[] getTemplate(int slot, int format) throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Unlike 0xA6, this command sends format before slot.
		outputStream.write(0xAB);
		outputStream.write(format);
		outputStream.write(slot);
		return parseResponse(transmit(outputStream.toByteArray()));
	}

	/**
	 * Adds the specified template into the internal memory of the touch chip.
	 *
	 * @param slot the slot to add the template to
	 * @param template the template bytes in native format
	 * @return identifier of the newly added identity.
	 * @throws TouchChipException if touch chip processor has failed.
	 * @throws IOException if I/O error has occurred.
	 */
	public int setTemplate(int slot, byte[] template) throws TouchChipException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputStream.write(0xAC);
		outputStream.write(slot);
		// The 4-byte big-endian length comes before the template bytes. The slot is sent as a
		// single byte.
		outputStream.write(template.length >> 24);
		outputStream.write(template.length >> 16);
		outputStream.write(template.length >> 8);
		outputStream.write(template.length >> 0);
		outputStream.write(template);
		return Integer.parseInt(parseResponseAsString(transmit(outputStream.toByteArray())));
	}

	/**
	 * Abstract receiver of images.
	 */
	public interface ImageReceiver {

		/**
		 * Receive received data
		 *
		 * @param totalLength the total length of the received data
		 * @param currentOffset the offset of the received data
		 * @param data the portion of the data
		 */
		void onDataReceived(int totalLength, int currentOffset, byte[] data);
	}

	/**
	 * Holds identity.
	 */
	public static class Identity {

		public int mSlot;
		public byte[] mIdentity;

		/**
		 * Constructs generic identity holder.
		 *
		 * @param response the response from touch chip.
		 */
		public Identity(byte[] response) {
			// Reads decimal digits into mSlot, which starts at 0, then skips the first non-digit
			// as the separator. For example, "12,abc" gives slot 12 and identity "abc". If the
			// first byte is not a digit, the slot is 0 and that byte is dropped.
			int currentOffset;

			for (currentOffset = 0; currentOffset < response.length; currentOffset++) {
				if ((response[currentOffset] & 0xFF) >= '0' && (response[currentOffset] & 0xFF) <= '9') {
					mSlot = mSlot * 10 + (response[currentOffset] & 0xFF) - '0';
				} else {
					currentOffset++;
					break;
				}
			}

			mIdentity = new byte[response.length - currentOffset];
			System.arraycopy(response, currentOffset, mIdentity, 0, mIdentity.length);
		}

		/**
		 * Gets the slot of the identity.
		 *
		 * @return the slot of the identity.
		 */
		public int getSlot() {
			return mSlot;
		}

		/**
		 * Gets generic identity in its binary form.
		 *
		 * @return the identity.
		 */
		public byte[] getIdentity() {
			return mIdentity;
		}

		/**
		 * The identity as string.
		 *
		 * @return the identity as string.
		 */
		public String getIdentityAsString() {
			// Decodes with the platform default charset.
			return new String(mIdentity);
		}

		/**
		 * Converts to human readable string.
		 *
		 * @return human readable string presentation of the object.
		 */
		@Override
		public String toString() {
			return "Identity [slot=" + getSlot() + ",identity=" + getIdentityAsString() + "]";
		}
	}
}
