/*
 * Holds one row of the "presentations" table: a name plus an in-memory list of slides. Every JSON
 * and storage operation goes to the generated PresentationTableWelroRia helper. persist and update
 * catch SQLException and only log it, so a caller gets no signal that a write failed. refresh lets
 * whatever the helper throws reach the caller.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.PresentationTableWelroRia;

/**
 * Свойства:
 * id - уникальный id
 * name - название презентации
 */

@WelroRiaTable(superClass = "AbstractBean", tableName = "presentations")
public class Presentation extends AbstractBean {
    private static final long serialVersionUID = 1590849553428748160L;
    public String name;
    /**
     * A plain in-memory list that this class never fills, so it stays null until setSlides or a
     * direct assignment gives it a value.
     */
    public List<Slide> slides;

    /**
     * Sets only the inherited id; name and slides stay null until they are set.
     */
    public Presentation(UUID id) {
        this.id = id;
    }

    public Presentation(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Slide> getSlides() {
        return slides;
    }

    public void setSlides(List<Slide> slides) {
        this.slides = slides;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return PresentationTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return PresentationTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public void persist() {
        try {
            PresentationTableWelroRia.persist(this);
        }catch (SQLException e){
            Log.e(Presentation.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            PresentationTableWelroRia.update(welroRiaUpdateBuilder, this);
        }catch (SQLException e){
            Log.e(Presentation.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        PresentationTableWelroRia.refresh(this);
    }
}
