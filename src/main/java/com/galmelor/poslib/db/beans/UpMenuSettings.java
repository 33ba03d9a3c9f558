/*
 * Stores the apiKey of the upmenu_settings table and passes every database and JSON operation to
 * the generated UpMenuSettingsTableWelroRia class. The no-argument constructor does not assign an
 * id, while the UUID one does. SQLExceptions from persist and update are logged rather than
 * thrown.
 */
package com.galmelor.poslib.db.beans;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UpMenuSettingsTableWelroRia;

/**
 * Bean for the single-field "upmenu_settings" table. Unlike the other beans here, it does not
 * declare WelroRiaInterface itself.
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "upmenu_settings")
public class UpMenuSettings extends AbstractBean {

    public String apiKey;

    public UpMenuSettings() {
    }

    public UpMenuSettings(UUID id) {
        this.id = id;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Any SQLException is logged with its stack trace and swallowed, so callers get no sign of a
     * failed write.
     */
    @Override
    public void persist() {
        try {
            UpMenuSettingsTableWelroRia.persist(this);
        } catch (SQLException e) {
            android.util.Log.e(UpMenuSettings.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * There is no catch here, so unchecked exceptions from the generated refresh propagate.
     */
    @Override
    public void refresh() {
        UpMenuSettingsTableWelroRia.refresh(this);
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            UpMenuSettingsTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            android.util.Log.e(UpMenuSettings.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return UpMenuSettingsTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return UpMenuSettingsTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }
}
