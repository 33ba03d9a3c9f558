/*
 * Links a Presentation to a PresentationChannel at an integer position, stored as a row of the
 * "presentation_channels_presentations" table. The bean holds the two related objects directly
 * rather than their ids. Like the other beans, it forwards JSON, persist, update and refresh work
 * to its generated helper class. It logs rather than throws SQLException on persist and update.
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
import org.welroria.generated.PresentationChannelPresentationTableWelroRia;

/**
 * Свойства:
 * id - уникальный id
 * channel - ссылка на канал в котором была присвоена презентация
 * presentation - ссылка на презентацию
 * position - номер презентации в канале.
 */

@WelroRiaTable(superClass = "AbstractBean", tableName = "presentation_channels_presentations")
public class PresentationChannelPresentation extends AbstractBean {
    private static final long serialVersionUID = -4725692770348344044L;
    /**
     * Holds the whole channel object; it is null until setChannel or a direct assignment, and no
     * method in this class reads it.
     */
    public PresentationChannel channel;
    public Presentation presentation;
    /**
     * Primitive int, so an unset position reads as 0 rather than null; setPosition stores any int,
     * including negative values, as given.
     */
    public int position;

    /**
     * Sets only the inherited id; channel and presentation stay null and position stays 0.
     */
    public PresentationChannelPresentation(UUID id) {
        this.id = id;
    }

    public PresentationChannelPresentation(){}

    public PresentationChannel getChannel() {
        return channel;
    }

    public void setChannel(PresentationChannel channel) {
        this.channel = channel;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return PresentationChannelPresentationTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return PresentationChannelPresentationTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public void persist() {
        try {
            PresentationChannelPresentationTableWelroRia.persist(this);
        }catch (SQLException e){
            Log.e(PresentationChannelPresentation.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            PresentationChannelPresentationTableWelroRia.update(welroRiaUpdateBuilder, this);
        }catch (SQLException e){
            Log.e(PresentationChannelPresentation.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Unlike persist and update, no exception is caught here, so failures reach the caller.
     */
    @Override
    public void refresh() {
        PresentationChannelPresentationTableWelroRia.refresh(this);
    }
}
