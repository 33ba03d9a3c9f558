/*
 * Holds one immutable line of a non-fiscal printout with its text, typeface, alignment and font
 * size, and turns it into a JSON object. The short constructor gives normal typeface, normal
 * alignment and normal size, and printouts collect these lines and serialize them one by one.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.text.Layout;

import org.json.JSONObject;

public class ObdeRaNonFiscalLine {

    public enum Typeface {
        NORMAL, BOLD, ITALIC, BOLD_ITALIC
    }

    public enum FontSize {
        NORMAL, BIG, ULTRA
    }

    public final String text;
    public final Typeface typeface;
    public final Layout.Alignment alignment;
    public final FontSize fontSize;

    /**
     * The text is stored as given, so a null text stays null here and no check is made.
     */
    public ObdeRaNonFiscalLine(String lines, Typeface typeface, Layout.Alignment alignment, FontSize fontSize) {
        this.text = lines;
        this.typeface = typeface;
        this.alignment = alignment;
        this.fontSize = fontSize;
    }

    public ObdeRaNonFiscalLine(String lines) {
        this.text = lines;
        this.typeface = Typeface.NORMAL;
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.fontSize = FontSize.NORMAL;
    }

    /**
     * Alignment and font size are written by enum name, for example ALIGN_CENTER and BIG, under
     * fixed keys that the printer reads.
     */
    public JSONObject getJsonObject() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("text", text);
        jsonObject.put("alignment", alignment.name());
        jsonObject.put("typeface", typeface);
        jsonObject.put("fontSize", fontSize.name());
        return jsonObject;
    }
}
