/*
 * Represents a shelf whose name and order live in its JSON, while its products are tracked only as
 * a list of ids. loadProducts turns a JSON array into kcProduct objects, registers each with
 * ProductsModel and records its id, and addProduct and removeProduct edit that id list directly.
 * toJson emits only id, name and order, so the product ids are not part of its output.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class kcShelf extends kcEntity {

	/**
	 * Product ids in insertion order; addProduct does not check for duplicates.
	 */
	protected List<Integer> mProductIds;

	public kcShelf() {

		this(new JSONObject());
	}

	public kcShelf(JSONObject jo) {

		mProductIds = new ArrayList<Integer>();
		fromJson(jo);
	}

	public final void addProduct(kcProduct product) {

		if (product == null)
			return;

		mProductIds.add(product.getId());

		product.getId();
		getId();
	}

	final public String getName() {

		return jsonUtil.getString(mJson, "name", "");
	}

	final public int getOrder() {

		return jsonUtil.getInt(mJson, "order");
	}

	final public List<Integer> getProductIds() {

		Objects.toString(mProductIds);

		// Callers receive the internal list itself, so changes they make to it change the shelf.
		return mProductIds;
	}

	public final void loadProducts(JSONArray products) {

		// Previous ids are discarded even when products is null, which leaves an empty list.
		mProductIds = new ArrayList<Integer>();

		if (products == null)
			return;

		for (int i = 0; i < products.length(); i++) {
			JSONObject jo = (JSONObject) jsonUtil.getObjectFrom(products, i);
			if (jo != null) {

				final kcProduct p = new kcProduct(jo);

				// Each product is registered with the shared ProductsModel before its id is
				// recorded.
				ProductsModel.Instance().addEntity(p);

				int productId = p.getId();

				p.getId();
				getId();

				mProductIds.add(productId);
			}
		}
	}

    final public boolean removeProduct(final kcProduct product) {

        // indexOf boxes the id and finds its first occurrence; remove then works by position, so
        // only that one entry is taken out.
        int index = mProductIds.indexOf(product.getId());

        boolean hasProduct = index >= 0;

        if (hasProduct) {
            mProductIds.remove(index);

            product.getId();
            getId();
        } else {
            product.getId();
        }
        return hasProduct;
    }

	final public void setName(String name) {

		jsonUtil.setString(mJson, "name", name);
	}

	final public void setOrder(int order) {

		jsonUtil.setInt(mJson, "order", order);
	}

	@Override
	final public JSONObject toJson(JSONObject jo) {

		jsonUtil.setInt(jo, "id", getId());
		jsonUtil.setString(jo, "name", getName());
		jsonUtil.setInt(jo, "order", getOrder());

		return jo;
	}
	
	@Override
	final public String toString() {

		return getName();
	}
}
