/*
 * Represents a refund reason from the "refund_reasons" table, with a name, a code and linked
 * RefundSettings. It also supplies the active reason names as string arrays for selection lists.
 * Table work goes through the generated RefundReasonTableWelroRia helper. persist logs and
 * swallows any Exception, while update logs and swallows only SQLException.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.RefundReasonTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "refund_reasons")
public class RefundReason extends AbstractBean {
    private static final long serialVersionUID = -3338544937990040196L;
    public String name;
    public String code;
    /**
     * Holds the settings object itself; no method in this class reads it.
     */
    public RefundSettings refundSettings;

    public RefundReason(UUID id){
        this.id = id;
    }

    public RefundReason(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public RefundSettings getRefundSettings() {
        return refundSettings;
    }

    public void setRefundSettings(RefundSettings refundSettings) {
        this.refundSettings = refundSettings;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return RefundReasonTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return RefundReasonTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public void persist() {
        try {
            RefundReasonTableWelroRia.persist(this);
        }catch (Exception e){
            Log.e(RefundSettings.class.getName(), e.toString(), e);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            RefundReasonTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(RefundReason.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        RefundReasonTableWelroRia.refresh(this);
    }

    /**
     * Loads active reasons ordered by created_at and returns an array one longer than that list,
     * with index 0 reserved. That slot holds the localized select-reason prompt when withEmpty is
     * true and an empty string otherwise. Example: three active reasons A, B and C with withEmpty
     * true give [prompt, A, B, C], so a selected index i maps to list entry i-1, and no active
     * reasons give a one-element array.
     */
    public static String[] getRefundReasons(POSlibApp app, boolean withEmpty) {
        List<RefundReason> brandsnameList = RefundReasonTableWelroRia.get("active=1", "created_at");
        String[] brandsnames = new String[brandsnameList.size()+1];
        if(withEmpty)
            brandsnames[0] = app.getString(R.string.tm_refund_select_reason);
        else
            brandsnames[0] = "";
        for(int i = 1; i < brandsnames.length; i++){
            brandsnames[i] = brandsnameList.get(i-1).getName();
        }

        return brandsnames;
    }

    /**
     * Runs the same query and ordering as getRefundReasons but without the leading entry, so index
     * i maps straight to the i-th active reason; with no active reasons the result is an empty
     * array.
     */
    public static String[] getRefundReasonsWithoutEmpty() {
        List<RefundReason> brandsnameList = RefundReasonTableWelroRia.get("active=1", "created_at");
        String[] brandsnames = new String[brandsnameList.size()];

        for(int i = 0; i < brandsnames.length; i++){
            brandsnames[i] = brandsnameList.get(i).getName();
        }

        return brandsnames;
    }
}
