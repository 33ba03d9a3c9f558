package pl.dortanex.mpos.payment.model;

import lombok.NonNull;
import lombok.Value;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import pl.dortanex.mpos.payment.utils.Util;

/**
 * RID together with a key INDEX (RIDI), both held as hex strings.
 */
@Value
public class Ridi {

	@NonNull
	private final String rid;

	private final String index;

	/**
	 * Splits a RIDI string into RID and INDEX; the last two characters are the INDEX.
	 * 
	 * @param ridAndIndex
	 *            - RID and INDEX concatenated with no delimiters
	 * @return The RIDI
	 * 
	 */
	public static Ridi of(String ridAndIndex) {
		// Requires at least two characters, otherwise the computed length is negative. Whitespace
		// is trimmed from the RID part only, never from the index.
		return of(StringUtils.left(ridAndIndex, ridAndIndex.length() - 2).trim(), StringUtils.right(ridAndIndex, 2));
	}

	/**
	 * Validate RID and INDEX and represent them as one RIDI.
	 * 
	 * @param rid
	 *            - RID
	 * @param index
	 *            - INDEX
	 * @return The RIDI
	 * @throws NumberFormatException
	 * 		Thrown if RID or INDEX are not hex
	 */
	public static Ridi of(String rid, String index) {
		// Throws NumberFormatException for non-hex input. Because the check parses into a long, a
		// RID or index of more than 16 hex digits, or one that is empty, is rejected as well.
		assertHex(rid);
		assertHex(index);
		return new Ridi(rid, index);
	}

	/**
	 * Converts {@link #rid} from {@link String} to a byte array.
	 * 
	 * @return The rid.
	 * 
	 */
	public byte[] getRidAsByteArray() {
		return Util.decode(rid);
	}

	/**
	 * Converts {@link #index} from {@link String} to a byte array.
	 * 
	 * @return The index
	 * 
	 */
	public byte[] getIndexAsByteArray() {
		return Util.decode(index);
	}

	/**
	 * Makes a copy of RID and INDEX, concatenates them to a single RIDI.
	 * 
	 * @return A copy of RID and INDEX.
	 * @throws CloneNotSupportedException
	 */
	public byte[] getRidAndIndexAsByteArray() throws CloneNotSupportedException {
		// Bytes of the RID come first, followed by the bytes of the index.
		return ArrayUtils.addAll(this.getRidAsByteArray(), this.getIndexAsByteArray());
	}

	/**
	 * {@link #getRidAndIndexAsByteArray()} converter to {@link String}
	 * 
	 * @see #getRidAndIndexAsByteArray()
	 * @return RIDI
	 * @throws CloneNotSupportedException
	 */
	public String getRidAndIndexAsString() throws CloneNotSupportedException {
		// The output is upper-case hex, whatever case the input used.
		return String.valueOf(Hex.encodeHex(this.getRidAndIndexAsByteArray())).toUpperCase();
	}

	private static void assertHex(String hex) {
		// Whitespace is ignored during the check only; the stored strings keep any inner
		// whitespace.
		Long.parseLong(StringUtils.deleteWhitespace(hex), 16);
	}

}
