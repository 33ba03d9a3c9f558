package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.Layout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A non-fiscal printout for the /printNonFiscal endpoint: its id and an ordered list of lines,
 * serialized as {"id":..., "lines":[...]}. Each line object comes from
 * ObdeRaNonFiscalLine.toJsonArray (long texts become several lines); a barcode or QR code is a
 * line object of its own.
 */
class ObdeRaNonFiscalPrintout {

	public final UUID id;
	public final List<ObdeRaNonFiscalLine> lines = new ArrayList<>();
	/** Barcode and QR code entries, keyed by their place in lines. */
	private final List<Object[]> codes = new ArrayList<>();

	public ObdeRaNonFiscalPrintout(UUID id) {
		this.id = id;
	}

	public void addLine(String text) {
		lines.add(new ObdeRaNonFiscalLine(text));
	}

	public void addLine(ObdeRaNonFiscalLine line) {
		lines.add(line);
	}

	public void addText(String text) {
		addLine(text);
	}

	public void addMultiLine(ObdeRaNonFiscalMultiLine line) {
		lines.add(line);
	}

	public void addStyledLine(String text, ObdeRaNonFiscalLine.Typeface typeface, Layout.Alignment alignment,
							  ObdeRaNonFiscalLine.FontSize fontSize) {
		lines.add(new ObdeRaNonFiscalLine(text, typeface, alignment, fontSize));
	}

	public void addStyledText(String text, ObdeRaNonFiscalLine.Typeface typeface, Layout.Alignment alignment,
							  ObdeRaNonFiscalLine.FontSize fontSize) {
		addStyledLine(text, typeface, alignment, fontSize);
	}

	public void addFormattedLine(String text, ObdeRaNonFiscalLine.Typeface typeface, Layout.Alignment alignment,
								 ObdeRaNonFiscalLine.FontSize fontSize) {
		addStyledLine(text, typeface, alignment, fontSize);
	}

	public void addFormattedText(String text, ObdeRaNonFiscalLine.Typeface typeface, Layout.Alignment alignment,
								 ObdeRaNonFiscalLine.FontSize fontSize) {
		addStyledLine(text, typeface, alignment, fontSize);
	}

	public void addBarcode(String barcode) {
		codes.add(new Object[]{lines.size(), "barcode", barcode, null});
	}

	public void addQrCode(String content, String text) {
		codes.add(new Object[]{lines.size(), "qrCode", content, text});
	}

	public JSONObject build() throws JSONException {
		JSONArray jsonLines = new JSONArray();
		int code = 0;
		for (int i = 0; i <= lines.size(); i++) {
			for (; code < codes.size() && (int) codes.get(code)[0] == i; code++) {
				JSONObject jsonCode = new JSONObject();
				jsonCode.put((String) codes.get(code)[1], codes.get(code)[2]);
				if (codes.get(code)[3] != null) {
					jsonCode.put("text", codes.get(code)[3]);
				}
				jsonLines.put(jsonCode);
			}
			if (i < lines.size()) {
				JSONArray lineArray = lines.get(i).toJsonArray();
				for (int j = 0; j < lineArray.length(); j++) {
					jsonLines.put(lineArray.get(j));
				}
			}
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id.toString());
		jsonObject.put("lines", jsonLines);
		return jsonObject;
	}

	public JSONObject toJson() throws JSONException {
		return build();
	}
}
