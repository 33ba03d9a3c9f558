/*
 * Stores EMV tag values by tag number in a form that can be serialized. Each int tag becomes an
 * uppercase hex string key, and each byte array becomes a string through ByteArrayUtil. set and
 * get convert in both directions. The nested iterator converts back as it goes, parsing each hex
 * key into an Integer and each stored string into bytes. Entries from the iterator reject
 * setValue, but remove on the iterator deletes the tag from the map.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.tms.api.gson.ByteArrayUtil;

public class EMVTags implements Serializable, Iterable<Entry<Integer, byte[]>> {

    private static final long serialVersionUID = 216412606031809679L;

    private static final Logger log = LoggerFactory.getLogger(EMVTags.class);

    /**
     * Iteration follows HashMap order, not tag order.
     */
    private HashMap<String, String> tags = new HashMap<String, String>();

    public void set(int tag, byte[] data) {
        String key = makeKey(tag);
        // Only the length and an MD5 digest of the data are logged. A null data array throws
        // NullPointerException at data.length, before anything is stored.
        log.debug(String.format("EMVTags: set '%s' to %d bytes: '%s'", key, data.length,
                new String(Hex.encodeHex(DigestUtils.md5(data)))));
        tags.put(key, ByteArrayUtil.getStringFromBytes(data));
    }

    /**
     * For an absent tag the map returns null, and that null is passed straight to
     * ByteArrayUtil.getBytesFromString.
     */
    public byte[] get(int tag) {
        return ByteArrayUtil.getBytesFromString(tags.get(makeKey(tag)));
    }

    private String makeKey(int tag) {
        // Gives at least two uppercase hex digits, for example 0x5A becomes "5A" and 0x9F02
        // becomes "9F02". getKey reverses this with Integer.parseInt(key, 16).
        return String.format("%02X", tag);
    }

    @Override
    public Iterator<Entry<Integer, byte[]>> iterator() {
        return new TagIterator();
    }

    public class TagIterator implements Iterator<Entry<Integer, byte[]>> {

        /**
         * Each iterator takes the live entry set, so calling set on a new tag while iterating
         * makes next throw ConcurrentModificationException.
         */
        private Iterator<Entry<String, String>> iter = tags.entrySet().iterator();

        public boolean hasNext() {
            return iter.hasNext();
        }

        public Entry<Integer, byte[]> next() {
            final Entry<String, String> entry = iter.next();
            // A new view over the current entry; every getValue call decodes the stored string
            // again.
            return new Entry<Integer, byte[]>() {

                public byte[] setValue(byte[] value) {
                    throw new RuntimeException("Read-only attribute");
                }

                public byte[] getValue() {
                    return ByteArrayUtil.getBytesFromString(entry.getValue());
                }

                public Integer getKey() {
                    return Integer.parseInt(entry.getKey(), 16);
                }
            };
        }

        /**
         * Delegates to the entry-set iterator, so the tag is removed from this EMVTags itself.
         */
        public void remove() {
            iter.remove();
        }
    };

}
