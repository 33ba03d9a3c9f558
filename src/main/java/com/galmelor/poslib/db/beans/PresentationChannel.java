/*
 * Describes one channel of the "presentation_channels" table by its name and number. JSON
 * building, persisting, updating and refreshing go to the generated
 * PresentationChannelTableWelroRia helper. Write failures in persist and update are caught as
 * SQLException and logged, never rethrown, while refresh does not catch anything.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.PresentationChannelTableWelroRia;

/**
 * Свойства:
 * id - уникальный id
 * name - название канала
 * number - номер канал. Канал по умолчанию - 1
 */

@WelroRiaTable(superClass = "AbstractBean", tableName = "presentation_channels")
public class PresentationChannel extends AbstractBean {
    private static final long serialVersionUID = -3584585610164597390L;
    public String name;
    /**
     * Boxed so that a missing value can stay null; the getter, not the field, applies the default
     * channel.
     */
    public Integer number;

    public PresentationChannel(UUID id) {
        this.id = id;
    }

    /**
     * Leaves id, name and number null; getNumber still reports 1 for such an instance.
     */
    public PresentationChannel(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unboxes to int and falls back to 1 when the field is null. For example, a row stored without
     * a number, or one after setNumber(null), reads as channel 1 while the field itself stays
     * null.
     */
    public int getNumber() {
        return number != null ? number : 1;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return PresentationChannelTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return PresentationChannelTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public void persist() {
        try {
            PresentationChannelTableWelroRia.persist(this);
        }catch (SQLException e){
            Log.e(PresentationChannel.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            PresentationChannelTableWelroRia.update(welroRiaUpdateBuilder, this);
        }catch (SQLException e){
            Log.e(PresentationChannel.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        PresentationChannelTableWelroRia.refresh(this);
    }
}
