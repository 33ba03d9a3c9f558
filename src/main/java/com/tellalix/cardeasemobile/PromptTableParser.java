package com.tellalix.cardeasemobile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Reads the PIN pad prompt file the TMS sends: CSV rows "language,message code,line 1,line 2,...".
 * The result maps each language to its table of message code to display lines, as DisplayMessages
 * takes it; no file gives an empty map, so the built-in prompts are shown.
 */
final class PromptTableParser {

    private PromptTableParser() {
    }

    public static Hashtable parse(byte[] file) {
        Hashtable languages = new Hashtable();
        if (file == null) {
            return languages;
        }
        CsvReader reader = new CsvReader(new InputStreamReader(new ByteArrayInputStream(file), StandardCharsets.UTF_8));
        try {
            for (String[] row = reader.readNext(); row != null; row = reader.readNext()) {
                if (row.length < 3) {
                    continue;
                }
                Hashtable table = (Hashtable) languages.get(row[0]);
                if (table == null) {
                    table = new Hashtable();
                    languages.put(row[0], table);
                }
                String[] lines = new String[row.length - 2];
                System.arraycopy(row, 2, lines, 0, lines.length);
                table.put(row[1], lines);
            }
        } catch (IOException e) {
            // what was read so far is kept
        }
        return languages;
    }
}
