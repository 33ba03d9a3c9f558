/*
 * Records one disabled module by its ModuleType in the disabled_modules table. Writes, reloads,
 * updates and JSON conversion go to DisabledModuleTableWelroRia, and SQL errors from persist and
 * update are logged rather than thrown.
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
import org.welroria.generated.DisabledModuleTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "disabled_modules")
public class DisabledModule extends PushableAbstractBean implements WelroRiaInterface {

	public enum ModuleType {
		tables, serving_order, kitchen, open_orders, booking, delivery_settlement, ingredients, production, stock_orders, beer_counter, loyalty_cards, deposits, tips, communicator, global_menu, global_ingredients, global_stock, presentations, cfd, emenu, stock, invoices, vanseller, welrilin, car, pagers, multiple_guests, refundable_deposits, direct_bistro, posdriver, kekemeke, vouchers, global_vouchers, ai_image_generations;

		/**
		 * Returns a new array each call, with the same 34 constants in declaration order; a
		 * constant added to the enum must also be added here or it is missing from this list.
		 */
		public static ModuleType[] allValues() {
			return new ModuleType[] { tables, serving_order, kitchen, open_orders, booking, delivery_settlement,
					ingredients, production, stock_orders, beer_counter, loyalty_cards, deposits, tips, communicator,
					global_menu, global_ingredients, global_stock, presentations, cfd, emenu, stock, invoices,
					vanseller, welrilin, car, pagers, multiple_guests, refundable_deposits, direct_bistro, posdriver,
					kekemeke, vouchers, global_vouchers, ai_image_generations };
		}
	}

	/**
	 * The module this row refers to; null until set.
	 */
	public ModuleType name;

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface useUTC) throws JSONException {
		return DisabledModuleTableWelroRia.getJSONObject(this, useUTC);
	}

	/**
	 * @return the name
	 */
	public ModuleType getName() {
		return name;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface useUTC) throws JSONException {
		return DisabledModuleTableWelroRia.getPushableRow(this, useUTC);
	}

	@Override
	public void persist() {
		try {
			// A failed write is logged under this class name and not rethrown.
			DisabledModuleTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(DisabledModule.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void persistWithTime(Date serverTime) {
		// The server time is applied before persist so the written row carries it.
		this.setDataForPersist(serverTime);
		persist();
	}

	@Override
	public void refresh() {
		DisabledModuleTableWelroRia.refresh(this);
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(ModuleType name) {
		this.name = name;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			// Update failures are logged only, leaving the caller unaware.
			DisabledModuleTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(DisabledModule.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// Null here means no related rows are pushed with this one.
		return null;
	}

}
