/*
 * Builds a GET request to api/invoice_number that carries the access token, app version and
 * current time, and can mark the invoice as an advance invoice or tie it to an existing invoice
 * id. Every instance shares one OkHttpClient, created on first use with a 10 s connect and 20 s
 * read timeout.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class InvoiceNumberRequest extends BistroGetRequest implements Constants {

	/**
	 * Static, so the client built by the first getClient call is reused by every later instance.
	 */
	public static OkHttpClient invoiceNumberClient;

	public InvoiceNumberRequest(String accessToken, POSlibApp app, UUID id, boolean advance) {
		super("api/invoice_number", app);
		addParam("private_token", accessToken);
		addParam("version", app.getAppVersionNumber());
		addParam("time", JSONParser.formatISODate(new Date()));
		// When advance is false the type parameter is left out entirely; no default type is sent.
		if(advance)
			addParam("type", Invoice.Type.advance.toString());

		// A null id omits invoice_id, so the request carries no invoice reference.
		if(id != null)
			addParam("invoice_id", id.toString());


	}

	@Override
	public int getTimeout() {
		return 10000;
	}

	@Override
	public int getReadTimeout() {
		return 20000;
	}

	@Override
	public String getAPIUrl() {
		return PBLPreferencesUtils.getURLServer("https://api.service.example");
	}

	@Override
	public OkHttpClient getClient() {
		if (invoiceNumberClient == null) {
			invoiceNumberClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return invoiceNumberClient;
	}
}
