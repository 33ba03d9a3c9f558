/*
 * Builds a GET that refreshes one cash report from the server URL stored in Preferences, not the
 * order-processing address. The constructor turns the report into parameters: business, report id
 * and type, terminal, a from/to time window, and the cashier for cashier and driver reports. A
 * single static OkHttpClient is created on the first getClient call and shared by all instances.
 */
package com.galmelor.poslib.sync.requests.reports;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroGetRequest;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CashReportRefreshRequest extends BistroGetRequest {
	
	public static OkHttpClient	cashReportRefreshClient;
	
	public CashReportRefreshRequest(POSlibApp app, CashReport cashReport) {
		super("api/cash_reports", app);
		
		this.addParam("private_token", Preferences.getPreferences().getAccessToken());
		this.addParam("version", app.getAppVersionNumber());
		this.addParam("time", JSONParser.formatISODate(new Date()));
		this.addParam("bussiness_id", app.getBusiness().getId().toString());
		this.addParam("from", JSONParser.formatISODate(cashReport.getStartsAt()));
		// The window ends at getEndsAt only when the report is finished and has an end date; an
		// open report, or a finished one with a null end, ends at PBLDateUtils.getDate() instead.
		this.addParam("to", JSONParser.formatISODate(cashReport.isFinished() && cashReport.getEndsAt() != null ? cashReport.getEndsAt() : PBLDateUtils.getDate()));
		this.addParam("type", cashReport.getType().name());
		this.addParam("id", cashReport.getId().toString());
		this.addParam("terminal_short_id", String.valueOf(cashReport.getTerminalId()));
		
		// Reports of any other type send no cashier_id parameter.
		if (cashReport.getType() == CashReport.CashReportType.cashier || cashReport.getType() == CashReport.CashReportType.driver) {
			this.addParam("cashier_id", cashReport.getCashier().getId().toString());
		}
	}
	
	@Override
	public String getAPIUrl() {
		return Preferences.getPreferences().getServerUrl();
	}
	
	@Override
	public OkHttpClient getClient() {
	
		if (cashReportRefreshClient == null) {
			cashReportRefreshClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS).readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}
		
		return cashReportRefreshClient;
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
