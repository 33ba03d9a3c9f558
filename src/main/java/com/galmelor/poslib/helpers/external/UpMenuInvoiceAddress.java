/*
 * Holds the parts of an invoice address as plain strings, keyed by a UUID that acts as its
 * identity for equals, hashCode and storage. All storage and JSON work is handed to the generated
 * UpMenuInvoiceAddressTableWelroRia helper, which is passed this object. A SQLException in persist
 * or update is logged, not thrown. refresh has no catch, so anything it throws reaches the caller.
 */
package com.galmelor.poslib.helpers.external;

import android.util.Log;

import com.galmelor.poslib.db.beans.Cart;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UpMenuInvoiceAddressTableWelroRia;

/**
 * Entity mapped to table "upmenu_invoice_address".
 *
 */
@WelroRiaTable(tableName = "upmenu_invoice_address")
public class UpMenuInvoiceAddress implements WelroRiaInterface {

	public String street;
	public String apartmentNumber;
	public String city;
	public String country;
	public String postalCode;
	public String streetNumber;
	/**
	 * Identity of the row. equals and hashCode read only this field, so changing it after the
	 * object is put in a hash-based collection leaves it in the wrong bucket.
	 */
	public UUID uuid;

	/**
	 * Gives each new address a random id at once, so it can be persisted or compared before any id
	 * is set.
	 */
	public UpMenuInvoiceAddress() {
		uuid = UUID.randomUUID();
	}

	public UpMenuInvoiceAddress(UUID uuid) {
		UUID.randomUUID();
		// Uses the caller's id as is, with no check, so a null id makes hashCode return 0.
		this.uuid = uuid;
	}

	@Override
	public boolean equals(Object object) {
		// Compares by uuid alone: two addresses with the same street and city but different ids
		// are unequal.
		return object instanceof UpMenuInvoiceAddress
				&& uuid.equals(((UpMenuInvoiceAddress) object).getId());

	}

	/**
	 * @return the apartmentNumber
	 */
	public String getApartmentNumber() {
		return apartmentNumber;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface db) throws JSONException{
		return UpMenuInvoiceAddressTableWelroRia.getJSONObject(this, db);
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return postalCode;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface db) throws JSONException{
		return UpMenuInvoiceAddressTableWelroRia.getPushableRow(this, db);
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * @return the streetNumber
	 */
	public String getStreetNumber() {
		return streetNumber;
	}

	@Override
	public int hashCode() {
		return ((uuid != null) ? uuid.hashCode() : 0);
	}

	@Override
	public void persist() {
		try {
			UpMenuInvoiceAddressTableWelroRia.persist(this);
		} catch (SQLException ex) {
			Log.e(Cart.class.getName(), ex.toString(), ex);
		}
	}

	@Override
	public void refresh() {
		UpMenuInvoiceAddressTableWelroRia.refresh(this);
	}

	/**
	 * @param apartmentNumber
	 *            the apartmentNumber to set
	 */
	public void setApartmentNumber(String apartmentNumber) {
		this.apartmentNumber = apartmentNumber;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param uuid
	 *            the id to set
	 */
	public void setId(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * @param postalCode
	 *            the postalCode to set
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * @param street
	 *            the street to set
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * @param streetNumber
	 *            the streetNumber to set
	 */
	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	@Override
	public void update(WelroRiaUpdateBuilder builder) {
		try {
			UpMenuInvoiceAddressTableWelroRia.update(builder, this);
		} catch (SQLException e) {
			Log.e(UpMenuInvoiceAddress.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void setId(Object id) {
		// The cast throws ClassCastException for any id that is not a UUID.
		this.uuid = (UUID) id;
		
	}

	@Override
	public Object getId() {
		return this.uuid;
	}
}
