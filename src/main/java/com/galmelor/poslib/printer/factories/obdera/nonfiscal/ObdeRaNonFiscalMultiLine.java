/*
 * Extends a line with a right-hand text so a label and its value print on one row. Its JSON
 * carries only the left text, right text and typeface.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;

import com.galmelor.poslib.utils.PBLStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ObdeRaNonFiscalMultiLine extends ObdeRaNonFiscalLine {
	
	public final String rightText; 
	
	public ObdeRaNonFiscalMultiLine(String text, String rightText) {
		super(text);
		this.rightText = rightText;
	}

	public ObdeRaNonFiscalMultiLine(String text, String rightText, Typeface typeface) {
		super(text, typeface, Layout.Alignment.ALIGN_CENTER, FontSize.NORMAL);
		this.rightText = rightText;
	}

	@Override
	public JSONArray toJsonArray() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		String leftTruncated = text;
		// The label is cut to its first 40 characters.
		if (text.length() > 40) leftTruncated = text.substring(0, 40);
		
		// A right text longer than 40 characters is split into parts. Each part is emitted with
		// the same label, so the label repeats on every row.
		if (rightText.length() > 40) {
			for (String textPart : PBLStringUtils.splitStringByNumbers(rightText, 40)) {
				JSONObject jsonLine = new JSONObject();
				jsonLine.put("leftText", leftTruncated);
				jsonLine.put("rightText", textPart);
				jsonLine.put("typeface", typeface);
				jsonArray.put(jsonLine);
			}
		} else {
			JSONObject jsonLine = new JSONObject();
			jsonLine.put("leftText", leftTruncated);
			jsonLine.put("rightText", rightText);
			jsonLine.put("typeface", typeface);
			jsonArray.put(jsonLine);
		}
		
		return jsonArray;
	}
	
}
