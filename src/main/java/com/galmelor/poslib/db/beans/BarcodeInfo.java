/*
 * Pushable record in the barcode_infos table that links a barcode to a kekemeke card id, a points
 * count and a used flag. JSON output and all persistence calls go to the generated
 * BarcodeInfoTableWelroRia helper. persistWithTime prepares the shared persist data and then
 * saves, and SQL errors on save or update are logged and not thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.BarcodeInfoTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "barcode_infos")
public class BarcodeInfo extends PushableAbstractBean implements WelroRiaInterface {

	public String barcode;

	public String kekemekeCardId;

	/**
	 * A primitive int, so an unset points value reads as 0. Likewise, used starts as false.
	 */
	public int points;

	public boolean used;

	public String getBarcode() {
		return barcode;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
		return BarcodeInfoTableWelroRia.getJSONObject(this, inferface);
	}

	public String getKekemekeCardId() {
		return kekemekeCardId;
	}

	public int getPoints() {
		return points;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
		return BarcodeInfoTableWelroRia.getPushableRow(this, inferface);
	}

	/**
	 * Returns null, not an empty array, despite the declared checked exceptions, so callers must
	 * check for null.
	 */
	@Override
	public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		return null;
	}

	public boolean isUsed() {
		return used;
	}

	/**
	 * On a SQLException the error is only logged, and the caller continues as if the save
	 * succeeded.
	 */
	@Override
	public void persist() {
		try {
			BarcodeInfoTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(BarcodeInfo.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * setDataForPersist(date) must run before persist so that the saved row carries the prepared
	 * data.
	 */
	@Override
	public void persistWithTime(Date date) {
		setDataForPersist(date);
		persist();
	}

	@Override
	public void refresh() {
		BarcodeInfoTableWelroRia.refresh(this);
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setKekemekeCardId(String kekemekeCardId) {
		this.kekemekeCardId = kekemekeCardId;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	/**
	 * Applies the builder through the generated helper and logs, without rethrowing, any
	 * SQLException.
	 */
	@Override
	public void update(WelroRiaUpdateBuilder builder) {
		try {
			BarcodeInfoTableWelroRia.update(builder, this);
		} catch (SQLException e) {
			Log.e(BarcodeInfo.class.getSimpleName(), e.toString(), e);
		}
	}

}
