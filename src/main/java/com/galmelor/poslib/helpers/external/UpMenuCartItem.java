package com.galmelor.poslib.helpers.external;

import android.util.Log;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.UpMenuCartItemTableWelroRia;

/**
 * Entity mapped to table "upmenu_cart_item".
 *
 */
@WelroRiaTable(tableName = "upmenu_cart_item")
public class UpMenuCartItem implements WelroRiaInterface {

	/**
	 * The uuid is this item's identity. equals, hashCode and getId all use only it, so two items
	 * with the same uuid are equal even if their price, name or addons differ.
	 */
	public UUID uuid;
	public double price;
	public double quantity;
	public String productName;
	public String code;
	public Double oldPrice;
	public Double defaultQuantity;
	public String promotionName;
	public String comment;
	public List addons;

	@Override
	public boolean equals(Object object) {
		// Compares this uuid with the other object's getId(). Equality never looks at price,
		// quantity or addons.
		return object == this || (object instanceof UpMenuCartItem && uuid != null
				&& uuid.equals(((UpMenuCartItem) object).getId()));

	}

	/**
	 * @return the addons
	 */
	public List<UpMenuCartItem> getAddons() {
		return addons;
	}

	/**
	 * @return sum of quantity times price over all addons, rounded.
	 */
	public double getAddonsPrice() {
		// Starts at 0, so an empty addon list gives a price of 0. The addons list must not be
		// null, or the loop throws a NullPointerException.
		double addonsPrice = 0;
		for (UpMenuCartItem addon : (List<UpMenuCartItem>) addons) {
			// Each addon adds quantity times price. For example, addons of 2 x 3.50 and 1 x 1.25
			// add up to 8.25.
			addonsPrice += (addon.getQuantity() * addon.getPrice());
		}
		// Rounding is applied once to the total, not to each addon.
		return PBLUtils.round(addonsPrice);
	}

	public String getCode() {
		return code;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * @return the defaultQuantity
	 */
	public Double getDefaultQuantity() {
		return defaultQuantity;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface db) throws JSONException{
		return UpMenuCartItemTableWelroRia.getJSONObject(this, db);
	}

	/**
	 * @return the oldPrice
	 */
	public Double getOldPrice() {
		return oldPrice;
	}

	/**
	 * @return the price
	 */
	public Double getPrice() {
		return price;
	}

	/**
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * @return the promotionName
	 */
	public String getPromotionName() {
		return promotionName;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface db) throws JSONException{
		return UpMenuCartItemTableWelroRia.getPushableRow(this, db);
	}

	/**
	 * @return the quantity
	 */
	public Double getQuantity() {
		return quantity;
	}

	@Override
	public int hashCode() {
		// A null uuid hashes to 0. Only the uuid feeds the hash, which keeps it in line with
		// equals.
		return ((uuid != null) ? uuid.hashCode() : 0);
	}

	@Override
	public void persist() {
		// A SQLException is logged and swallowed, so the caller is not told that the save failed.
		try {
			UpMenuCartItemTableWelroRia.persist(this);
		} catch (SQLException ex) {
			Log.e(Cart.class.getName(), ex.toString(), ex);
		}
	}

	@Override
	public void refresh() {
		// Unlike persist and update, this call catches nothing.
		UpMenuCartItemTableWelroRia.refresh(this);
	}

	/**
	 * @param addons
	 *            the addons to set
	 */
	public void setAddons(List<UpMenuCartItem> addons) {
		this.addons = addons;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @param defaultQuantity
	 *            the defaultQuantity to set
	 */
	public void setDefaultQuantity(Double defaultQuantity) {
		this.defaultQuantity = defaultQuantity;
	}

	/**
	 * @param uuid
	 *            the id to set
	 */
	public void setId(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * @param oldPrice
	 *            the oldPrice to set
	 */
	public void setOldPrice(Double oldPrice) {
		this.oldPrice = oldPrice;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * @param productName
	 *            the productName to set
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * @param promotionName
	 *            the promotionName to set
	 */
	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}

	/**
	 * @param quantity
	 *            the quantity to set
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	@Override
	public void update(WelroRiaUpdateBuilder builder) {
		// A SQLException is logged and swallowed, so the caller cannot tell whether the update was
		// applied.
		try {
			UpMenuCartItemTableWelroRia.update(builder, this);
		} catch (SQLException e) {
			Log.e(UpMenuCartItem.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void setId(Object id) {
		// The cast needs a UUID. Any other type throws a ClassCastException.
		this.uuid = (UUID) id;
		
	}

	@Override
	public UUID getId() {
		return this.uuid;
	}
}
