/*
 * Adds an invoice number lookup to the library's network utilities.
 */
package org.velterix.galmelor.utils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.InvoiceNumberRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.util.UUID;

import org.json.JSONObject;

public class PBNetworkUtils extends PBLNetworkUtils {

	/**
	 * Returns the response's result with every backslash removed when status is true, otherwise
	 * null; for example FV\/7 becomes FV/7.
	 */
	public static String getInvoiceNumber(POSlibApp poslibApp, UUID orderId, boolean store) throws Exception {
		String privateToken = Preferences.getPreferences().getPrivateToken();
		JSONObject responseObj = new InvoiceNumberRequest(privateToken, poslibApp, orderId, store).getResponseObject();
		if (responseObj.optBoolean("status", false)) {
			return responseObj.getString("result").replaceAll("\\\\", "");
		}
		return null;
	}

}
