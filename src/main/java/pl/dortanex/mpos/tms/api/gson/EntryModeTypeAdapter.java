/*
 * Converts EntryMode to and from JSON: it always writes the constant's name, but reads either a
 * numeric code, mapped through POSEntryMode, or a constant name.
 */
package pl.dortanex.mpos.tms.api.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import pl.dortanex.mpos.tms.api.EntryMode;

class EntryModeTypeAdapter extends TypeAdapter<EntryMode> {
    @Override
    public void write(JsonWriter out, EntryMode value) throws IOException {
        // A null value is written as a JSON null.
        if (value != null) {
            out.value(value.name());
        } else {
            out.nullValue();
        }
    }

    @Override
    public EntryMode read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // When the token is a non-numeric string, nextInt throws NumberFormatException without
            // consuming it, so the catch can still read it as a name; a number with no mapping
            // throws IllegalArgumentException instead, and so does an unknown name in valueOf.
            return POSEntryMode.mapToEntryMode(in.nextInt());
        } catch (NumberFormatException ignored) {
            return EntryMode.valueOf(in.nextString());
        }
    }
}
