/*
 * Holds one business record (country, currency, timezone offset, owning user, name, mode and a
 * pizza-price flag) and passes every storage and serialization call to the generated
 * BusinessTableWelroRia helper. The getters and setters only read and write the public fields, so
 * code may also set those fields directly. persist and update catch SQLException and log it, so
 * callers get no error back. refresh has no try block, so anything it throws reaches the caller.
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
import org.welroria.generated.BusinessTableWelroRia;

/**
 * Persisted to the "businesses" table. Serialization, persisting, refreshing and updating are all
 * handed to the generated BusinessTableWelroRia.
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "businesses")
public class Business extends AbstractBean implements WelroRiaInterface {

    public String country;

    public String currency;

    public Double timezone;

    public User user;

    public String name;

    public String mode;

    /**
     * Boxed Boolean, so it can be null; callers that unbox the result of isAveragePizzaPrice into
     * a boolean get a NullPointerException when it was never set.
     */
    public Boolean averagePizzaPrice;

    public Business() {
    }

    public Business(UUID id) {
        // Only the inherited id is set; every other field stays null until it is set or loaded by
        // refresh.
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return BusinessTableWelroRia.getJSONObject(this, dateInferface);
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return BusinessTableWelroRia.getPushableRow(this, dateInferface);
    }

    public Double getTimezone() {
        return timezone;
    }

    public User getUser() {
        return user;
    }

    public Boolean isAveragePizzaPrice() {
        return averagePizzaPrice;
    }

    @Override
    public void persist() {
        try {
            // A failed write is only logged under the tag "Business". The caller cannot tell
            // whether the row was stored.
            BusinessTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Business.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        BusinessTableWelroRia.refresh(this);
    }

    public void setAveragePizzaPrice(Boolean averagePizzaPrice) {
        this.averagePizzaPrice = averagePizzaPrice;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimezone(Double timezone) {
        this.timezone = timezone;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            // The builder's changes are applied to this row. As in persist, a SQLException is
            // logged and not rethrown.
            BusinessTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            Log.e(Business.class.getSimpleName(), e.toString(), e);
        }
    }

}
