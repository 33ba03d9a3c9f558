/*
 * Persisted bank account in the bank_accounts table, with a name, number, source, two default
 * flags and a link to InvoiceSettings. JSON output, saving, refreshing and updating all go to the
 * generated BankAccountTableWelroRia helper. persist and update log any SQLException and return
 * normally, so failed writes are silent to callers. refresh does not catch exceptions.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.BankAccountTableWelroRia;

@WelroRiaTable(tableName = "bank_accounts", superClass = "AbstractBean")
public class BankAccount extends AbstractBean implements WelroRiaInterface {

	public String name;

	public String number;

	public String source;

	/**
	 * useAsDefault and defaultAccount are separate columns with separate setters. Setting one does
	 * not change the other.
	 */
	public boolean useAsDefault;

	public boolean defaultAccount;

	/**
	 * Reference to the related invoice settings. The getter returns whatever was set or loaded and
	 * may be null.
	 */
	public InvoiceSettings invoiceSetting;

	/**
	 * The body does nothing; only the annotation, which names the "number" column, carries
	 * information for the WelroRia tooling.
	 */
	@WelroRiaLazyMethod(values = { "number" })
	public void getBankAccountNumber() {
	}

	public InvoiceSettings getInvoiceSetting() {
		return invoiceSetting;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
		return BankAccountTableWelroRia.getJSONObject(this, inferface);
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
		return BankAccountTableWelroRia.getPushableRow(this, inferface);
	}

	public String getSource() {
		return source;
	}

	public boolean isDefaultAccount() {
		return defaultAccount;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

	/**
	 * A SQLException is logged under the class's simple name and swallowed.
	 */
	@Override
	public void persist() {
		try {
			BankAccountTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(BankAccount.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Delegates directly, so any exception the helper throws reaches the caller.
	 */
	@Override
	public void refresh() {
		BankAccountTableWelroRia.refresh(this);
	}

	public void setDefaultAccount(boolean defaultAccount) {
		this.defaultAccount = defaultAccount;
	}

	public void setInvoiceSetting(InvoiceSettings invoiceSetting) {
		this.invoiceSetting = invoiceSetting;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}

	/**
	 * Applies the builder through the generated helper. SQL errors are logged, not rethrown, as in
	 * persist.
	 */
	@Override
	public void update(WelroRiaUpdateBuilder builder) {
		try {
			BankAccountTableWelroRia.update(builder, this);
		} catch (SQLException e) {
			Log.e(BankAccount.class.getSimpleName(), e.toString(), e);
		}
	}

}
