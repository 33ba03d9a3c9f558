/*
 * Keeps a Stava id and an exceptions string as one settings row. JSON conversion, storage and
 * reload are done by the generated StavaSettingsTableWelroRia helper. The exceptions value is
 * stored exactly as given; this class never parses it.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.StavaSettingsTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "stava_settings")
public class StavaSettings extends AbstractBean implements WelroRiaInterface {

    public String stavaId;
    public String exceptions;

    public StavaSettings() {
    }

    /**
     * Use this constructor with a known id, then call refresh, to load an existing row; the
     * no-argument constructor leaves the id to the superclass.
     */
    public StavaSettings(UUID id) {
        this.id = id;
    }

    /**
     * @return the stavaId
     */
    public String getStavaId() {
        return stavaId;
    }

    /**
     * @param stavaId the stavaId to set
     */
    public void setStavaId(String stavaId) {
        this.stavaId = stavaId;
    }

    /**
     * @return the exceptions
     */
    public String getExceptions() {
        return exceptions;
    }

    /**
     * @param exceptions the exceptions to set
     */
    public void setExceptions(String exceptions) {
        this.exceptions = exceptions;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return StavaSettingsTableWelroRia.getJSONObject(this, inferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return StavaSettingsTableWelroRia.getPushableRow(this, inferface);
    }

    @Override
    public void persist() {
        try {
            // A failing insert is logged under the class name and not rethrown, so the caller
            // continues as if it succeeded.
            StavaSettingsTableWelroRia.persist(this);
        } catch (SQLException ex) {
            Log.e(StavaSettings.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            // Update failures are likewise only logged, so callers get no signal that the stored
            // row is unchanged.
            StavaSettingsTableWelroRia.update(builder, this);
        } catch (SQLException ex) {
            Log.e(StavaSettings.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void refresh() {
        // Reload is delegated without a try block; whatever the generated helper does on a missing
        // row is passed straight to the caller.
        StavaSettingsTableWelroRia.refresh(this);
    }
}
