/*
 * Builds the authorized POST to api/cash_reports/find_or_create for a report of a given type, user
 * and start time. Both start threads read status, data.id and data.starts_at from its response
 * object. The overrides supply the server URL from preferences and a shared OkHttp client with 10
 * s connect and 20 s read timeouts.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import com.galmelor.poslib.db.beans.CashReport.CashReportType;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.velterix.galmelor.GalmelorApplication;

public class CashReportStartRequest extends BistroPostAuthorizedRequest {

    public static OkHttpClient CLIENT;

    public CashReportStartRequest(GalmelorApplication application, CashReportType type, User user, long startTime) {
        super("api/cash_reports/find_or_create", Preferences.getPreferences().getAccessToken(), application);
        // startTime is epoch milliseconds, wrapped in a Date and sent in ISO form.
        addParam("starts_at", JSONParser.formatISODate(new Date(startTime)));
        addParam("cashier_name", PBLUtils.getUserFullName(user));
        addParam("cashier_id", user.getId().toString());
        addParam("type", type.name());
    }

    @Override
    public String getAPIUrl() {
        return Preferences.getPreferences().getServerUrl();
    }

    @Override
    public OkHttpClient getClient() {
        // Built lazily on first use and held in a static field, so every later instance reuses
        // this one client.
        if (CLIENT == null)
            CLIENT = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        return CLIENT;
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }

}
