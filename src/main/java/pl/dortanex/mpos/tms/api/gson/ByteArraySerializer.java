/*
 * Writes a byte array as a JSON string of lowercase hex digits, the inverse of the deserializer,
 * so the bytes 0x0A and 0xFF become "0aff".
 */
package pl.dortanex.mpos.tms.api.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.apache.commons.codec.binary.Hex;

public class ByteArraySerializer implements JsonSerializer<byte[]> {
    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(new String(Hex.encodeHex(src)));
    }
}
