/*
 * Collects diagnostic context into one JSON object on its own thread and sends it as a string
 * through LogsRequest. The context covers server and device clocks, a given date and URL, a
 * response array, location id, level, source, app version and terminal id. The reply is only
 * logged at debug level, and any failure is logged and swallowed, so the caller gets no result.
 */
package com.galmelor.poslib.tasks;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.LogLevel;
import com.galmelor.poslib.sync.requests.LogsRequest;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogsTask extends Thread {

    public final POSlibApp app;
    public final JSONArray upmenuResponse;
    public final Date date;
    public final String url;
    public final LogLevel level;
    public final PushableAbstractBean.Source source;
    /**
     * Z writes a numeric zone offset such as +0100. Each task owns its formatter, since
     * SimpleDateFormat keeps mutable state.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

    public LogsTask(POSlibApp app, JSONArray upmenuResponse, Date date, String url, LogLevel level, PushableAbstractBean.Source source) {
        this.app = app;
        this.upmenuResponse = upmenuResponse;
        this.date = date;
        this.url = url;
        this.level = level;
        this.source = source;
    }

    @Override
    public void run() {
        // Thread.run only calls a Runnable target, and none was given, so this call does nothing.
        super.run();
        String LOG_TAG = LogsTask.class.getName();
        try {
            JSONObject response = new JSONObject();
            response.put("server_time", dateFormat.format(PBLDateUtils.getDate()));
            response.put("device_time", dateFormat.format(Calendar.getInstance().getTime()));
            response.put("upmenu_response", upmenuResponse);
            response.put("current_date", dateFormat.format(date));
            response.put("url", url);
            // id_number is added only when both the current location and its id number are
            // non-null; otherwise the key is left out.
            if (app.getCurrentLocation() != null && app.getCurrentLocation().getIdNumber() != null) {
                response.put("id_number", app.getCurrentLocation().getIdNumber());
            }
            response.put("level", level.name());
            response.put("source", source.name());
            response.put("version", app.getAppVersionNumber());
            response.put("terminal_short_id", app.getTerminalShortId());
            JSONObject responseO = new LogsRequest(app, response.toString(), level, source).getResponseObject();
            Log.d(LOG_TAG, "LogTask response: " + responseO);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }
}
