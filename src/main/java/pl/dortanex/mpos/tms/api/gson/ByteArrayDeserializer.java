/*
 * Reads a byte array from a JSON string of hexadecimal digits, two digits per byte, so "0aff"
 * yields the bytes 0x0A and 0xFF.
 */
package pl.dortanex.mpos.tms.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class ByteArrayDeserializer implements JsonDeserializer<byte[]> {
    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {

        try {
            char[] characters = json.getAsJsonPrimitive().getAsString().toCharArray();
            // An odd number of digits or a non-hex character makes decodeHex throw
            // DecoderException, which is rethrown below as Gson's JsonParseException.
            return Hex.decodeHex(characters);
        } catch (DecoderException e) {
            throw new JsonParseException(e);
        }
    }
}
