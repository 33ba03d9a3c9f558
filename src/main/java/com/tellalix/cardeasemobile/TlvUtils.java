/*
 * Encodes and decodes BER-TLV data for ICC tags. Parsing works on lists of Integer byte values:
 * parseTlvEntries reads a tag with parseTag, then a length with parseLength, then that many value
 * bytes, repeating through a range. parseIccTagsMap turns each entry into an ICCTag with an
 * upper-case 0x-prefixed id and lower-case hex value, and can also fill a map. encodeTag goes the
 * other way, building tag, length and value bytes through hexToBytes and encodeLength.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.ICCTag;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

abstract class TlvUtils {
	/**
	 * Upper and lower case digits both work, e.g. '4' (0x34) and 'a' (0x61) give 4 and 10, so
	 * 0x4A; any non-hex character makes the whole result 0.
	 */
	public static byte hexPairToByte(byte value1, byte value2) {
		byte result = 0, digit1 = 0, digit2 = 0;

		if (0x30 <= value1 && value1 <= 0x39)
			digit1 = (byte) (value1 - 0x30);
		else if (0x40 < value1 && value1 < 0x47)
			digit1 = (byte) (value1 - 0x37);
		else if (0x60 < value1 && value1 < 0x67)
			digit1 = (byte) (value1 - 0x57);
		else
			return 0;

		if (0x30 <= value2 && value2 <= 0x39)
			digit2 = (byte) (value2 - 0x30);
		else if (0x40 < value2 && value2 < 0x47)
			digit2 = (byte) (value2 - 0x37);
		else if (0x60 < value2 && value2 < 0x67)
			digit2 = (byte) (value2 - 0x57);
		else
			return 0;

		result |= (byte) (digit1 << 4);
		result |= digit2;

		return result;
	}

	/**
	 * Each element must be an integral number such as Integer for the %02x format.
	 */
	public static String bytesToHex(ArrayList bytes, int len) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < len; ++i)
			buffer.append(String.format("%02x", bytes.get(i)));

		return buffer.toString();
	}

	/**
	 * 0..127 is one byte; 128..255 gets 0x81 then one byte; larger gets 0x82 then two bytes
	 * big-endian, e.g. 300 gives 82 01 2C. Bits above sixteen are dropped.
	 */
	public static byte[] encodeLength(int len) {
		TlvBuffer buffer = new TlvBuffer();

		if (len > 0x7F) {
			if (len > 0xFF)
				buffer.writeByte((byte) 0x82);
			else
				buffer.writeByte((byte) 0x81);
		}

		if (len > 0xFF)
			buffer.writeByte((byte) ((len & 0xFF00) >> 8));

		buffer.writeByte((byte) (len & 0xFF));
		return buffer.toByteArray();
	}

	public static byte[] encodeTag(ICCTag tag) {
		// substring(2) strips the 0x prefix that parseIccTagsMap adds, so ids need a two-character
		// prefix.
		byte[] idBytes = hexToBytes(tag.getID().substring(2));
		byte[] valueBytes = hexToBytes(tag.getValue());
		byte[] lengthBytes = encodeLength(valueBytes.length);

		TlvBuffer buffer = new TlvBuffer();

		buffer.writeBytes(idBytes, 0, idBytes.length);
		buffer.writeBytes(lengthBytes, 0, lengthBytes.length);
		buffer.writeBytes(valueBytes, 0, valueBytes.length);

		return buffer.toByteArray();
	}

	public static byte[] hexToBytes(String in) {
		// Odd length is rejected, while bad digit pairs quietly become 0 through hexPairToByte.
		if (in.length() % 2 != 0)
			throw new IllegalArgumentException(
					"Hex value is not properly formatted");

		TlvBuffer buffer = new TlvBuffer();
		byte[] inBytes = in.getBytes();

		for (int i = 0; i < inBytes.length; i += 2)
			buffer.writeByte(hexPairToByte(inBytes[i], inBytes[i + 1]));

		return buffer.toByteArray();
	}

	/**
	 * Returns the length and the size of the length field, e.g. 81 C8 gives 200 over 2 bytes and
	 * 82 01 2C gives 300 over 3. The reported size counts the declared bytes even when the buffer
	 * ends early.
	 */
	public static TlvLength parseLength(ArrayList buffer, int from) {
		int length = 0;
		int i = from;

		if ((((Integer) buffer.get(from)).intValue() & 0x80) == 0x80) {
			// long form: the low 7 bits give the number of length bytes that follow
			int len = ((Integer) buffer.get(from)).intValue() & 0x7f;

			for (from = i + 1; len > 0 && from < buffer.size(); from++, len--)
				length = (length << 8) + ((Integer) buffer.get(from));

			return new TlvLength(length,
					(((Integer) buffer.get(i)).intValue() & 0x7f) + 1);
		} else {
			return new TlvLength((Integer) buffer.get(from), 1);
		}
	}

	public static ArrayList parseIccTags(ArrayList buffer, int from, int to) {
		return parseIccTagsMap(buffer, from, to, null);
	}

	public static ArrayList parseIccTagsMap(ArrayList buffer, int from, int to,
			Hashtable map) {
		ArrayList out = new ArrayList();

		Iterator it = parseTlvEntries(buffer, from, to).iterator();

		while (it.hasNext()) {
			TlvEntry entry = (TlvEntry) it.next();

			String tagString = String.format("0x%s", entry.getTag()
					.toUpperCase(Locale.US));
			String valueString = bytesToHex(entry.getValue(), entry.getValue().size());

			out.add(new ICCTag(tagString, valueString));

			if (map != null)
				map.put(entry.getTag(), entry.getValue());
		}

		return out;
	}

	public static ArrayList parseTlvEntries(ArrayList buffer, int from, int end) {
		ArrayList out = new ArrayList();

		// An end past the data is clamped rather than rejected.
		int limit = Math.min(end, buffer.size());

		while (from < limit) {
			// Copies of the remaining range let parseTag and parseLength index from 0.
			TlvTag tlvTag = parseTag(new ArrayList(buffer.subList(from,
					limit)));
			from += tlvTag.getLength();

			if (from >= limit)
				break;

			TlvLength tlvLength = parseLength(new ArrayList(buffer.subList(
					from, limit)), 0);
			from += tlvLength.getLength();

			int valueLength = tlvLength.getValue();

			// Parsing stops at the first length field or value that overruns the limit, keeping
			// entries already read.
			if (from > limit || valueLength < 0 || valueLength > limit - from)
				break;

			ArrayList value = new ArrayList(buffer.subList(from, valueLength
					+ from));
			from += tlvLength.getValue();

			// Entries with an empty value are consumed but not returned.
			if (tlvTag.getValue().length() > 0 && value.size() > 0)
				out.add(new TlvEntry(tlvTag.getValue(), value));
		}

		return out;
	}

	public static TlvTag parseTag(ArrayList buffer) {
		int tag = ((Integer) buffer.get(0)).intValue();
		// Five low bits all set mark a multi-byte tag, e.g. 9F 26 gives 9f26 with length 2, while
		// 5A stays one byte.
		int tag0 = tag & 0x1F;
		int len = 1;

		// multi-byte tag: subsequent bytes follow while bit 8 is set
		if (tag0 == 0x1F) {
			int i;

			for (i = 1; i < buffer.size()
					&& (((Integer) buffer.get(i)).intValue() & 0x80) == 0x80; ++i)
				;

			// Capped so a truncated tag never counts bytes past the buffer.
			len += Math.min(i, buffer.size() - 1);
		}

		return new TlvTag(bytesToHex(buffer, len), len);
	}

	/**
	 * Keys are lower-case tag hex and values the raw Integer lists.
	 */
	public static Hashtable parseTagMap(ArrayList buffer, int from, int to) {
		Hashtable map = new Hashtable();
		parseIccTagsMap(buffer, from, to, map);
		return map;
	}

	/**
	 * The length is how many encoded bytes the part took, which parseTlvEntries adds to advance.
	 */
	public static abstract class TlvPart {
		public Object value;
		public int length;

		public TlvPart(Object value, int length) {
			this.value = value;
			this.length = length;
		}

		public int getLength() {
			return this.length;
		}
	}

	public static class TlvEntry {
		public String tag;
		public ArrayList value;

		public TlvEntry(String tag, ArrayList value) {
			this.tag = tag;
			this.value = value;
		}

		public String getTag() {
			return this.tag;
		}

		public ArrayList getValue() {
			return this.value;
		}

		public byte[] toByteArray() {
			byte[] arr = new byte[this.value.size()];

			for (int i = 0, l = arr.length; i < l; ++i)
				arr[i] = ((Integer) this.value.get(i)).byteValue();

			return arr;
		}

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();

			for (Object i : this.value)
				buffer.append(String.format("%02x", (Integer) i));

			return this.tag + ": " + buffer.toString();
		}
	}

	public static class TlvLength extends TlvPart {
		public TlvLength(int value, int length) {
			super(value, length);
		}

		public int getValue() {
			return (Integer) super.value;
		}
	}

	public static class TlvTag extends TlvPart {
		public TlvTag(String value, int length) {
			super(value, length);
		}

		public String getValue() {
			return (String) super.value;
		}
	}
}
