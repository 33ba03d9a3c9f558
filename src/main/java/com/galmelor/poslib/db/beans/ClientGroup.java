/*
 * Holds one row of the client_groups table: a name and a default-group flag, and clients point at
 * a group through their clientGroup field. JSON conversion, persist, refresh and update are all
 * delegated to ClientGroupTableWelroRia. persist and update catch SQLException and only log it.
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
import org.welroria.generated.ClientGroupTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "client_groups")
public class ClientGroup extends AbstractBean implements WelroRiaInterface {

    public String name;

    /**
     * This flag is read through isDefaultGroup, and nothing in this class keeps it unique across
     * groups.
     */
    public boolean defaultGroup;

    public ClientGroup(UUID id) {
        this.id = id;
    }

    public ClientGroup() {

    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return ClientGroupTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return ClientGroupTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefaultGroup() {
        return defaultGroup;
    }

    public void setDefaultGroup(boolean defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

    /**
     * A failed write is only logged under this class's simple name, so the caller is not told.
     */
    @Override
    public void persist() {
        try {
            ClientGroupTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(ClientGroup.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        ClientGroupTableWelroRia.refresh(this);
    }

    /**
     * As with persist, a SQLException from the update is logged and swallowed.
     */
    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            ClientGroupTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(ClientGroup.class.getSimpleName(), e.toString(), e);
        }
    }
}
