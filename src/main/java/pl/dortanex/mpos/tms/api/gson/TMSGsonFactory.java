/*
 * Builds a Gson instance with hex encoding for byte arrays in both directions, the EntryMode
 * adapter and a fixed date pattern; each call returns a new instance.
 */
package pl.dortanex.mpos.tms.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import pl.dortanex.mpos.tms.api.EntryMode;

@Deprecated
public class TMSGsonFactory {
    public static Gson newGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(byte[].class, new ByteArrayDeserializer());
        builder.registerTypeAdapter(byte[].class, new ByteArraySerializer());

        builder.registerTypeAdapter(EntryMode.class, new EntryModeTypeAdapter());
        // The pattern uses a 12-hour hour field with an AM/PM marker, so both are needed to tell
        // morning from afternoon.
        builder.setDateFormat("MMM dd, yyyy hh:mm:ss a");
        return builder.create();
    }
}
