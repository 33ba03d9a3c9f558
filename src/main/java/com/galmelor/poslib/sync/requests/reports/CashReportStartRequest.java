/*
 * Builds an authorized POST to the find_or_create path of the Preferences server URL, describing a
 * cash report to start: its start time, type, and the cashier's id and full name. The start time
 * arrives as a long and is passed through JSONParser.formatISODate. A lazily created static
 * OkHttpClient with a 10000 ms connect and 20000 ms read timeout is shared by every instance.
 */
package com.galmelor.poslib.sync.requests.reports;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CashReportStartRequest extends BistroPostAuthorizedRequest {
	
	public static OkHttpClient	cashReportStartClient;
	
	/**
	 * startDate is in milliseconds since the epoch, as java.util.Date expects; cashier must be
	 * non-null because its id is read.
	 */
	public CashReportStartRequest(POSlibApp app, CashReport.CashReportType cashReportType, User cashier, long startDate) {
		super("api/cash_reports/find_or_create", Preferences.getPreferences().getAccessToken(), app);
		
		this.addParam("starts_at", JSONParser.formatISODate(new Date(startDate)));
		this.addParam("cashier_name", PBLUtils.getUserFullName(cashier));
		this.addParam("cashier_id", cashier.getId().toString());
		this.addParam("type", cashReportType.name());
		
	}
	
	@Override
	public String getAPIUrl() {
		return Preferences.getPreferences().getServerUrl();
	}
	
	@Override
	public OkHttpClient getClient() {
		if (cashReportStartClient == null) {
			cashReportStartClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS).build();
		}
		
		return cashReportStartClient;
	}
	
	@Override
	public int getReadTimeout() {
		return 20000;
	}
	
	@Override
	public int getTimeout() {
		return 10000;
	}
	
}
