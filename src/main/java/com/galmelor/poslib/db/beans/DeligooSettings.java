/*
 * Settings bean for the deligoo_settings table whose only own field is exceptions. Conversion,
 * saving, updating and reloading are delegated to the generated DeligooSettingsTableWelroRia
 * helper, with SQL errors logged rather than thrown.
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
import org.welroria.generated.DeligooSettingsTableWelroRia;

@WelroRiaTable(tableName = "deligoo_settings",superClass = "AbstractBean")
public class DeligooSettings extends AbstractBean implements WelroRiaInterface {

    /**
     * Kept as one String; any structure inside it is left to the code that reads it.
     */
    public String exceptions;

    public DeligooSettings() {
        super();
    }

    /**
     * Sets the id after super(), so the given value wins over any id the superclass set.
     */
    public DeligooSettings(UUID id) {
        super();
        this.id = id;
    }

    public String getExceptions() {
        return exceptions;
    }

    public void setExceptions(String exceptions) {
        this.exceptions = exceptions;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return DeligooSettingsTableWelroRia.getPushableRow(this, dateInferface);
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return DeligooSettingsTableWelroRia.getJSONObject(this, dateInferface);
    }

    /**
     * Errors from the helper are logged under the class name and swallowed, so a failed save is
     * silent to the caller.
     */
    @Override
    public void persist() {
        try {
            DeligooSettingsTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(DeligooSettings.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            DeligooSettingsTableWelroRia.update(builder,this);
        } catch (SQLException e) {
            Log.e(DeligooSettings.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        DeligooSettingsTableWelroRia.refresh(this);
    }
}
