/*
 * Maps rows of the taxes table to Tax objects and back. The static getTaxes reads rows directly
 * through an SQLiteQueryBuilder on the WelroRia database and fills each Tax through its setters.
 * persist, refresh, update and the two JSON methods hand the instance to the generated
 * TaxTableWelroRia class. Write failures from persist and update are logged, not thrown, so
 * callers cannot tell them from success.
 */
package com.galmelor.poslib.db.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.TaxTableWelroRia;

/**
 * Bean for rows of the "taxes" table; reads and writes go through the generated TaxTableWelroRia
 * helper.
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "taxes")
public class Tax extends AbstractBean implements WelroRiaInterface {
    public enum TaxStatus {
        active,
        inactive,
        free;

        /**
         * Returns a new array on each call, holding the three constants in declaration order.
         */
        public static TaxStatus[] getAll() {
            return new TaxStatus[]{active, inactive, free};
        }
    }
    public String name;
    public TaxStatus status;
    public double rate;
    public String code;

    public Tax() {}
    public Tax(UUID id) {
        this.id = id;
    }

    /**
     * Returns the matching rows as Tax objects. Any exception, including an unknown status text
     * rejected by valueOf, is logged and ends the read. The list then holds only the rows
     * converted before it, and it is empty if the query itself failed.
     */
    static public List<Tax> getTaxes(String selection, String orderBy, int limit, int offset) {
        Cursor c = null;

        List<Tax> taxes = new ArrayList<>();
        try {
            SQLiteQueryBuilder builder1 = new SQLiteQueryBuilder();
            builder1.setTables("taxes");
            builder1.appendWhere(selection);
            // The leading DISTINCT makes SQL drop duplicate whole rows, and the column order fixes
            // the cursor indexes 0 to 4 read below. The limit text is offset then count, so limit
            // 10 and offset 20 give "20,10": skip 20, return 10. A limit of 0, or an offset below
            // 0, drops the clause and returns every match.
            c = builder1.query(
                    WelroRiaDatabaseHelper.getDB(),
                    new String[]{"DISTINCT code", " id", "name", "rate", "status"},
                    null,
                    null,
                    null,
                    null,
                    orderBy,
                    limit > 0 && offset > -1 ? String.valueOf(offset) + "," + String.valueOf(limit) : null
            );
            while (c.moveToNext()) {
                Tax anObj = new Tax();
                anObj.setCode(c.getString(0));
                // A NULL id stays null instead of reaching UUID.fromString.
                anObj.setId(c.getString(1) != null ? UUID.fromString(c.getString(1)) : null);
                anObj.setName(c.getString(2));
                // A NULL rate is read as 0.
                anObj.setRate(c.isNull(3) ? 0 : c.getDouble(3));
                anObj.setStatus(c.getString(4) != null ? TaxStatus.valueOf(c.getString(4)) : null);
                taxes.add(anObj);
            }
        } catch (Exception ex) {
            android.util.Log.e("TableWelroRia", ex.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return taxes;
    }

    public String getName() {
        return name;
    }

    public TaxStatus getStatus() {
        return status;
    }

    public double getRate() {
        return rate;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(TaxStatus status) {
        this.status = status;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void persist() {
        try {
            TaxTableWelroRia.persist(this);
        } catch (SQLException e) {
            android.util.Log.e(Tax.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        TaxTableWelroRia.refresh(this);
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            TaxTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            android.util.Log.e(Tax.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return TaxTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return TaxTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }
}
