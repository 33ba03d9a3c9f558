/*
 * Turns a hex string into bytes with Commons Codec, after removing spaces.
 */
package pl.dortanex.mpos.payment.utils;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util {
	private static final Logger LOG = LoggerFactory.getLogger(Util.class);

	public static byte[] decode(String hex) {
		// Logs the length and content before the spaces are stripped; a null argument fails here
		// with NullPointerException.
		LOG.debug("decode ({}): {}", hex.length(), hex);
		hex = hex.replace(" ", "");
		try {
			return Hex.decodeHex(hex.toCharArray());
		} catch (DecoderException e) {
			// An odd length or a non-hex character becomes an unchecked RuntimeException that
			// wraps the DecoderException.
			throw new RuntimeException(e);
		}
	}

}
