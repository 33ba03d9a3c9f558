/*
 * Builds a four-line canonical string and signs it with HMAC-SHA1, returning the Base64 text of
 * the digest.
 */
package pl.dortanex.mpos.tms.api;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class Signature {

    private static final String ALGORITHM = "HmacSHA1";

    /**
     * Lines are method, contentMd5 (empty if null), date and path. Date is the second argument but
     * the third line. Example: GET, D, /p, null and a=1 give GET, an empty line, D, then /p?a=1.
     */
    public static String canonicalString(String method, String date, String path, String contentMd5, String query) {
        return String.format("%s\n%s\n%s\n%s",
                method,
                contentMd5 == null ? "" : contentMd5,
                date,
                query != null ? String.format("%s?%s", path, query) : path
        );
    }

    /**
     * Key and data bytes use the platform default charset. Any failure, such as a null key or
     * data, is rethrown as SignatureException.
     */
    public static String signString(String data, String key) throws SignatureException {
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), ALGORITHM);
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(spec);
            return new String(Base64.encodeBase64(mac.doFinal(data.getBytes())));
        } catch (Exception e) {
            throw new SignatureException(e);
        }
    }
}
