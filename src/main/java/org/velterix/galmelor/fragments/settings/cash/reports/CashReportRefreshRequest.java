/*
 * Builds a GET request for one cash report's data over the time window it covers. The constructor
 * adds the access token, app version, current time, business id, report id, type and terminal,
 * plus a from/to range. The overrides below give BistroGetRequest the server URL from preferences
 * and a shared OkHttp client.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroGetRequest;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.velterix.galmelor.GalmelorApplication;

public class CashReportRefreshRequest extends BistroGetRequest {

    public static OkHttpClient CLIENT;

    public CashReportRefreshRequest(GalmelorApplication application, CashReport report) {
        super("api/cash_reports", application);
        addParam("private_token", Preferences.getPreferences().getAccessToken());
        addParam("version", application.getApp().getAppVersionNumber());
        addParam("time", JSONParser.formatISODate(new Date()));
        addParam("bussiness_id", application.getBusiness().getId().toString());
        addParam("from", JSONParser.formatISODate(report.getStartsAt()));
        // The window ends at the report's end only when it is finished and has an end date; an
        // open report, or a finished one without an end, is read up to the current date.
        addParam("to", JSONParser.formatISODate(report.isFinished() && report.getEndsAt() != null ? report.getEndsAt() : PBLDateUtils.getDate()));
        addParam("type", report.getType().name());
        addParam("id", report.getId().toString());
        addParam("terminal_short_id", String.valueOf(report.getTerminalId()));
        // Only cashier and driver reports send cashier_id; shift and tablet reports go without it.
        if (report.getType() == CashReport.CashReportType.cashier || report.getType() == CashReport.CashReportType.driver)
            addParam("cashier_id", report.getCashier().getId().toString());
    }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getServerUrl();
    }

    @Override
    public OkHttpClient getClient() {
        // Built lazily on first use and kept in a static field, so every later instance of this
        // request shares one client.
        if (CLIENT == null)
            CLIENT = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        return CLIENT;
    }

    @Override
    public int getTimeout() {
        // Connect timeout in milliseconds (10 s); the read timeout below is 20 s.
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }

}
