/*
 * Holds one sampled position (longitude, latitude and velocity) tagged with a terminal short id
 * and a User. JSON conversion, insert, update and reload are handed to the generated
 * RouteNodeTableWelroRia helper. The no-argument constructor draws a fresh random UUID, while the
 * UUID constructor reuses a known id, for example to refresh an existing row. persistWithTime
 * stamps the bean through the inherited setDataForPersist before writing. persist and update log
 * SQL failures instead of throwing them.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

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
import org.welroria.generated.RouteNodeTableWelroRia;

/**
 * Persisted to the route_nodes table through the generated RouteNodeTableWelroRia helper; the
 * annotation's superClass must match the Java superclass.
 */
@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "route_nodes")
public class RouteNode extends PushableAbstractBean implements WelroRiaInterface {

    public double longitude;
    public double latitude;
    public double velocity;
    public String terminalShortId;
    public User user;

    public RouteNode() {
        // Each new node gets its own random id, so nodes built on the device have distinct keys
        // before anything is stored.
        id = UUID.randomUUID();
    }

    public RouteNode(UUID id) {
        this.id = id;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return RouteNodeTableWelroRia.getJSONObject(this, inferface);
    }

    @Override
    public JSONArray getPushableRelations() {
        // Returns null, not an empty array, so code that walks the result must check for null
        // first.
        return null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return RouteNodeTableWelroRia.getPushableRow(this, inferface);
    }

    public String getTerminalShortId() {
        return terminalShortId;
    }

    public User getUser() {
        return user;
    }

    public double getVelocity() {
        return velocity;
    }

    @Override
    public void persist() {
        try {
            // An SQLException is logged under the class name and swallowed, so the caller sees a
            // normal return whether or not the row was written.
            RouteNodeTableWelroRia.persist(this);
        } catch (SQLException ex) {
            Log.e(RouteNode.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void persistWithTime(Date date) {
        // The persist data is set before persist runs, because persist writes whatever the bean
        // holds at that moment.
        setDataForPersist(date);
        this.persist();
    }

    @Override
    public void refresh() {
        RouteNodeTableWelroRia.refresh(this);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTerminalShortId(String terminalShortId) {
        this.terminalShortId = terminalShortId;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            RouteNodeTableWelroRia.update(builder, this);
        } catch (SQLException ex) {
            Log.e(RouteNode.class.getSimpleName(), ex.toString(), ex);
        }
    }
}
