/*
 * Posts one log entry to api/logs with its message, level and source, authenticated by the access
 * token read from Preferences.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.LogLevel;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class LogsRequest extends BistroPostAuthorizedRequest {

	public static OkHttpClient logsClient;

	public LogsRequest(POSlibApp context, String message, LogLevel level, PushableAbstractBean.Source source) {
		super("api/logs", Preferences.getPreferences().getAccessToken(), context);
		addParam("message", message);
		// Level and source are sent by their enum constant names through name(), so renaming a
		// constant changes the text the server receives.
		addParam("level", level.name());
		addParam("source", source.name());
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
	public OkHttpClient getClient() {
		// Built once on the first call and then shared by every LogsRequest through the static
		// field.
		if (logsClient == null) {
			logsClient = new OkHttpClient.Builder()
					.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
					.readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
					.build();
		}

		return logsClient;
	}
}
