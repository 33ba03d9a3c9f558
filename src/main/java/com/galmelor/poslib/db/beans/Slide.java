/*
 * Models one slide of a Presentation: its position, content and a timeout. JSON conversion,
 * insert, update and reload are delegated to the generated SlideTableWelroRia helper. Neither
 * constructor draws a random UUID; pass a UUID to the second one to target an existing row before
 * calling refresh.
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
import org.welroria.generated.SlideTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "slides")
public class Slide extends AbstractBean {

    /**
     * Pins the Java serialization version, so serialized slides stay readable for as long as the
     * field set stays compatible.
     */
    private static final long serialVersionUID = -8027318810511088464L;
    public int position;
    public String content;
    public Presentation presentation;
    public int timeout;

    public Slide() {
    }

    public Slide(UUID id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return SlideTableWelroRia.getJSONObject(this, inferface);
    }

    public int getPosition() {
        return position;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return SlideTableWelroRia.getPushableRow(this, inferface);
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public void persist() {
        try {
            // SQL errors are logged and not rethrown, so a failed insert is only visible in the
            // log.
            SlideTableWelroRia.persist(this);
        } catch (SQLException ex) {
            Log.e(Slide.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void refresh() {
        SlideTableWelroRia.refresh(this);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            // As with persist, a failed update is logged and the caller gets no signal; which
            // columns change is decided by the builder passed in.
            SlideTableWelroRia.update(builder, this);
        } catch (SQLException ex) {
            Log.e(Slide.class.getSimpleName(), ex.toString(), ex);
        }
    }
}
