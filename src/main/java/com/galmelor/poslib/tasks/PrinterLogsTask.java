/*
 * Sends one printer exception to the log service from its own thread, as JSON with server and
 * device times, the location's id number when known, an error level, the source and the app
 * version. The response and any failure are only written to the local log.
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
import java.util.Locale;

import org.json.JSONObject;

public class PrinterLogsTask extends Thread {
    public final POSlibApp app;
    public final LogLevel level;
    public final PushableAbstractBean.Source source;
    public final String printerException;
    /**
     * ISO-style timestamp with milliseconds and a numeric zone offset, used for both time fields.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

    public PrinterLogsTask(POSlibApp app, String printerException, PushableAbstractBean.Source source) {
        this.app = app;
        this.level = LogLevel.error;
        this.source = source;
        this.printerException = printerException;
    }

    @Override
    public void run() {
        super.run();

        try {
            JSONObject body = new JSONObject();

            // server_time comes from PBLDateUtils, while device_time comes from the device clock.
            body.put("server_time", dateFormat.format(PBLDateUtils.getDate()));
            body.put("device_time", dateFormat.format(Calendar.getInstance().getTime()));
            body.put("printer_exception", printerException);
            if (app.getCurrentLocation() != null && app.getCurrentLocation().getIdNumber() != null) {
                body.put("id_number", app.getCurrentLocation().getIdNumber());
            }
            body.put("level", level.name());
            body.put("source", source.name());
            body.put("version", app.getAppVersionNumber());

            JSONObject response = new LogsRequest(app, body.toString(), level, source).getResponseObject();
            Log.d(PrinterLogsTask.class.getName(), "LogTask response: " + response);
        } catch (Exception e) {
            Log.e(PrinterLogsTask.class.getName(), e.toString(), e);
        }
    }
}
