/*
 * Persisted record in the android_versions table that pairs an application number and type with a
 * version string and a download URL. Serialisation, saving, refreshing and updating all go to the
 * generated AndroidVersionTableWelroRia helper. persist and update catch SQLException, log it and
 * return normally, so a caller cannot tell that a write failed. refresh has no such catch.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.AndroidVersionTableWelroRia;

@WelroRiaTable(tableName = "android_versions", superClass = "AbstractBean")
public class AndroidVersion extends AbstractBean implements WelroRiaInterface {

	public int applicationNumber;

	public String applicationType;

	public String downloadUrl;

	public String version;

	public int getApplicationNumber() {
		return applicationNumber;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * The generated helper builds the JSON, using the date interface passed in to format dates.
	 */
	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
		return AndroidVersionTableWelroRia.getJSONObject(this, inferface);
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
		return AndroidVersionTableWelroRia.getPushableRow(this, inferface);
	}

	public String getVersion() {
		return version;
	}

	/**
	 * On a SQLException the error is only logged under the class's simple name, and the object
	 * stays as it was in memory.
	 */
	@Override
	public void persist() {
		try {
			AndroidVersionTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(AndroidVersion.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void refresh() {
		AndroidVersionTableWelroRia.refresh(this);
	}

	public void setApplicationNumber(int applicationNumber) {
		this.applicationNumber = applicationNumber;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Applies the builder through the generated helper. SQL failures are logged and not rethrown,
	 * the same as in persist.
	 */
	@Override
	public void update(WelroRiaUpdateBuilder builder) {
		try {
			AndroidVersionTableWelroRia.update(builder, this);
		} catch (SQLException e) {
			Log.e(AndroidVersion.class.getSimpleName(), e.toString(), e);
		}
	}

}
