/*
 * Holds a named category that meal sizes refer to, stored in the meal_size_types table. JSON
 * export, pushing, saving, reloading and updating are all passed to the generated
 * MealSizeTypeTableWelroRia helper, and SQL errors from saving or updating are logged rather than
 * thrown.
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
import org.welroria.generated.MealSizeTypeTableWelroRia;

@SuppressWarnings("unused")
@WelroRiaTable(superClass = "AbstractBean", tableName = "meal_size_types")
public class MealSizeType extends AbstractBean implements WelroRiaInterface {

    /**
     * Display name of the type. It is the only column declared here; the id is inherited from
     * AbstractBean.
     */
    public String name;

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return MealSizeTypeTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    public String getName() {
        return name;
    }
    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return MealSizeTypeTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public void persist() {
        try {
            MealSizeTypeTableWelroRia.persist(this);
        } catch (SQLException ex) {
            Log.e(MealSize.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void refresh() {
        MealSizeTypeTableWelroRia.refresh(this);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            MealSizeTypeTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException ex) {
            Log.e(MealSizeType.class.getSimpleName(), ex.toString(), ex);
        }
    }

    /**
     * Binds the bean to an existing row id; name stays null until it is set.
     */
    public MealSizeType(UUID id) {
        this.id = id;
    }

    public MealSizeType() {
    }
}
