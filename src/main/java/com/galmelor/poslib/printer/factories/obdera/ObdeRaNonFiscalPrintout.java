/*
 * Collects non-fiscal lines in the order they are added and serializes them as one JSON object
 * with a "lines" array. Callers add lines with default or explicit styling and then call
 * getJsonObject to get the request body.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.text.Layout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObdeRaNonFiscalPrintout {

    /**
     * The list keeps insertion order, which is the order the lines appear on paper.
     */
    public final List<ObdeRaNonFiscalLine> lines;

    public ObdeRaNonFiscalPrintout() {
        lines = new ArrayList<>();
    }

    public void addLines(String line) {
        lines.add(new ObdeRaNonFiscalLine(line));
    }

    public void addLines(String line, ObdeRaNonFiscalLine.Typeface typeface,
                  Layout.Alignment alignment, ObdeRaNonFiscalLine.FontSize fontSize) {
        lines.add(new ObdeRaNonFiscalLine(line, typeface, alignment, fontSize));
    }

    /**
     * Each line is serialized in list order; an empty printout yields an empty "lines" array, and
     * any failure from a line propagates to the caller.
     */
    public JSONObject getJsonObject() throws Exception {
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        for (ObdeRaNonFiscalLine line : lines) {
            jsonArray.put(line.getJsonObject());
        }

        jsonObject.put("lines", jsonArray);
        return jsonObject;
    }
}
