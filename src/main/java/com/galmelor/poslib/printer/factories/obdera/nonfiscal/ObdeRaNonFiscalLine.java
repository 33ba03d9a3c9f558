/*
 * Holds one styled line of a non-fiscal printout and turns it into JSON objects carrying text,
 * alignment, typeface and font size. Text longer than 100 characters is split with
 * PBLStringUtils.splitStringByNumbers. Each part becomes its own object with the same style.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;

import com.galmelor.poslib.utils.PBLStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ObdeRaNonFiscalLine {

	public final String text;
	public final Typeface typeface;
	public final FontSize fontSize;
	public final Layout.Alignment alignment;

	public enum Typeface {
		NORMAL, BOLD, ITALIC, BOLD_ITALIC;

		/**
		 * Returns a new array on each call, listing all four typefaces.
		 */
		public static Typeface[] getAllValues() {
			return new Typeface[] { NORMAL, BOLD, ITALIC, BOLD_ITALIC };
		}
	}

	public enum FontSize {
		NORMAL, BIG, ULTRA;

		public static FontSize[] getAllValues() {
			return new FontSize[] { NORMAL, BIG, ULTRA };
		}
	}

	public ObdeRaNonFiscalLine(String text, Typeface typeface, Layout.Alignment alignment, FontSize fontSize) {
		super();
		this.text = text;
		this.typeface = typeface;
		this.alignment = alignment;
		this.fontSize = fontSize;
	}

	/**
	 * Plain lines default to the normal typeface, normal alignment and normal font size.
	 */
	public ObdeRaNonFiscalLine(String text) {
		super();
		this.text = text;
		this.typeface = Typeface.NORMAL;
		this.alignment = Layout.Alignment.ALIGN_NORMAL;
		this.fontSize = FontSize.NORMAL;
	}

	public JSONArray toJsonArray() throws JSONException {
		JSONArray jsonArray = new JSONArray();

		// Text of exactly 100 characters stays in one object; only longer text is split.
		if (text.length() > 100) {
			for (String textPart : PBLStringUtils.splitStringByNumbers(text, 100)) {
				JSONObject jsonLine = new JSONObject();
				jsonLine.put("text", textPart);
				jsonLine.put("alignment", alignment.name());
				jsonLine.put("typeface", typeface);
				jsonLine.put("fontSize", fontSize.name());
				jsonArray.put(jsonLine);
			}
		} else {
			JSONObject jsonLine = new JSONObject();
			jsonLine.put("text", text);
			jsonLine.put("alignment", alignment.name());
			jsonLine.put("typeface", typeface);
			jsonLine.put("fontSize", fontSize.name());
			jsonArray.put(jsonLine);
		}

		return jsonArray;
	}

}
