/*
 * Holds one network connection record (IP address, netmask, type, extra info and closing time) as
 * a row of network_infos. Each new instance gets a random UUID in its constructor, so callers
 * never set the id themselves. Saving, refreshing, updating and JSON export all delegate to
 * NetworkInfoTableWelroRia, and SQL errors from persist and update are logged and swallowed.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.db.Constants;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.NetworkInfoTableWelroRia;

@WelroRiaTable(tableName = "network_infos", superClass = "PushableAbstractBean")
public class NetworkInfo extends PushableAbstractBean implements Constants, WelroRiaInterface {

    /**
     * Apart from id, no field is set by this class; all stay null until a setter or refresh fills
     * them.
     */
    public Date connectionClosedAt;
    public String ipAddress;
    public String netmask;
    public String type;
    public String extraInfo;

    /**
     * Unlike the ModuleChanges no-arg constructor, this one assigns a fresh random id itself.
     */
    public NetworkInfo() {
        super();
        id = UUID.randomUUID();
    }

    public Date getConnectionClosedAt() {
        return connectionClosedAt;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return NetworkInfoTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    public String getNetmask() {
        return netmask;
    }

    @Override
    public JSONArray getPushableRelations() {
        // Returns null, so no related rows are supplied for pushing with a network record.
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return NetworkInfoTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    public String getType() {
        return type;
    }

    @Override
    public void persist() {
        try {
            NetworkInfoTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(NetworkInfo.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Applies the given date through setDataForPersist before saving; calling persist directly
     * skips that step.
     */
    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        persist();
    }

    @Override
    public void refresh() {
        NetworkInfoTableWelroRia.refresh(this);
    }

    public void setConnectionClosedAt(Date connectionClosedAt) {
        this.connectionClosedAt = connectionClosedAt;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            NetworkInfoTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(NetworkInfo.class.getSimpleName(), e.toString(), e);
        }
    }
}
