/*
 * Turns an order bean into a nested JSON object with camelCase keys. parserOrder writes the
 * order-level fields and any global discount, then sends each item to one of two builders. A set
 * item goes to parserOrderItemSet, with its members passed through parserOrderItemMember into a
 * setProducts array; any other item goes to parserOrderItem. Addons for plain items and set
 * members come from parserOrderItemIngredient. parseAppliedDiscount adds discount fields to
 * whichever object it is handed instead of returning a new one, and parseOrderClient builds a
 * separate client object that parserOrder does not call.
 */
package com.galmelor.poslib.utils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.sync.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBLOrderProcessingUtils implements Constants, Contract{

	/**
	 * Maps the order target to a type string: takeaway and takeout share TAKEAWAY, and every
	 * target not listed falls through to SIMPLE. Switching on a null target throws
	 * NullPointerException.
	 */
	public static String toOrderTypeName(Target target) {
		switch (target) {
		case takeaway:
		case takeout: return "TAKEAWAY";
		case delivery: return "DELIVERY";
		case preorder: return "PREORDER";
		default: return "SIMPLE";
		}
	}

	/**
	 * Writes the discount fields straight into the caller's object, so they sit flat beside the
	 * order or item fields. A discount from order processing gets a voucherCodes array, which is
	 * empty when it has no code, and no promotionId; any other discount gets promotionId instead.
	 * Callers pass getGrossPrice() as grossPriceTotal, so beforePromotionPrice holds that price,
	 * not getGrossPriceTotal().
	 */
	public static void parseAppliedDiscount(JSONObject jsonObject, com.galmelor.poslib.db.beans.AppliedDiscount appliedDiscount, Double grossPriceTotal) throws JSONException{
		jsonObject.put("promotionName", appliedDiscount.getName());
		jsonObject.put("promotionType", appliedDiscount.getCalculationsBase());
		jsonObject.put("promotionValue", appliedDiscount.getValue());
		if (appliedDiscount.isFromOrderProcessing()) {
			JSONArray voucherCodes = new JSONArray();
			if (appliedDiscount.getVoucherCode() != null) {
				voucherCodes.put(appliedDiscount.getVoucherCode());
			}
			jsonObject.put("voucherCodes", voucherCodes);
		} else {
			jsonObject.put("promotionId", appliedDiscount.getId().toString());
		}
		jsonObject.put("beforePromotionPrice", grossPriceTotal);
	}


	/**
	 * getName() lands in firstName and getNip() in taxNumber. In org.json, putting a null value
	 * removes the key, so a missing email or phone is left out rather than written as null.
	 */
	public static JSONObject parseOrderClient(com.galmelor.poslib.db.beans.OrderClient orderClient) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("clientId", orderClient.getId().toString());
		jsonObject.put("firstName", orderClient.getName());
		jsonObject.put("email", orderClient.getEmail());
		jsonObject.put("phone", orderClient.getPhone());
		jsonObject.put("taxNumber", orderClient.getNip());
		return jsonObject;
	}
	public static JSONObject parserOrder(com.galmelor.poslib.db.beans.Order order, POSlibApp mPOSlibApp) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", order.getId().toString());
		jsonObject.put("dateTime", JSONParser.getParser().parse(order.getCreatedAt()));
		jsonObject.put("posId", order.getTerminalShortId());
		// locationId comes from the running app's current location, not from the order bean.
		jsonObject.put("locationId", mPOSlibApp.getLocationId());
		jsonObject.put("orderType", toOrderTypeName(order.getTarget()));
		jsonObject.put("price", order.getGrossPriceTotal());

		if (order.getActiveGlobalDiscount() != null) {
			parseAppliedDiscount(jsonObject, order.getActiveGlobalDiscount(), order.getGrossPrice());
		}
		JSONArray items = new JSONArray();
		for (com.galmelor.poslib.db.beans.OrderItem orderItem : order.getOrderItems()) {
			// A set item gets its set fields and then a setProducts array built from
			// getSetMembers(); its members are not also added to products as separate entries.
			if (orderItem.isSet()) {
				JSONObject jsonOrderItem = parserOrderItemSet(orderItem);
				JSONArray setMembers = new JSONArray();
				for (com.galmelor.poslib.db.beans.OrderItem itemSetMember : orderItem.getSetMembers()) {
					setMembers.put(parserOrderItemMember(itemSetMember));
				}
				jsonOrderItem.put("setProducts", setMembers);
				items.put(jsonOrderItem);
			} else {
				items.put(parserOrderItem(orderItem));
			}
		}
		jsonObject.put("products", items);
		return jsonObject;
	}

	/**
	 * Plain product entry with productType SIMPLE. Only active ingredients become addons, and the
	 * item's own discount, if it has one, is merged into the same object last.
	 */
	public static JSONObject parserOrderItem(com.galmelor.poslib.db.beans.OrderItem item) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", item.getId().toString());
		jsonObject.put("variationId", item.getMealSize().getId());
		jsonObject.put("quantity", item.getQuantity());
		jsonObject.put("variationSku", item.getMealSize().getSku());
		jsonObject.put("name", item.getItemName());
		jsonObject.put("variationName", item.getItemSizeName());
		jsonObject.put("price", item.getGrossPriceTotal());
		jsonObject.put("productType", "SIMPLE");

		JSONArray ingredients = new JSONArray();
		for (com.galmelor.poslib.db.beans.OrderItemIngredient orderItemIngredient : item.getActiveOrderItemIngredients()) {
			ingredients.put(parserOrderItemIngredient(orderItemIngredient));
		}
		jsonObject.put("addons", ingredients);

		if (item.getActiveDiscount() != null) {
			parseAppliedDiscount(jsonObject, item.getActiveDiscount(), item.getGrossPrice());
		}
		return jsonObject;
	}

	public static JSONObject parserOrderItemIngredient(com.galmelor.poslib.db.beans.OrderItemIngredient orderItemIngredient) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", orderItemIngredient.getId().toString());
		jsonObject.put("name", orderItemIngredient.getIngredientName());
		jsonObject.put("price", orderItemIngredient.getGrossPrice());
		jsonObject.put("quantity", orderItemIngredient.getQuantity());
		jsonObject.put("addonSku", orderItemIngredient.getIngredient().getSku());
		jsonObject.put("addonId", orderItemIngredient.getIngredient().getId().toString());
		// addonGroupId is written only when the addon has an ingredient group; ungrouped addons
		// carry no such key.
		if (orderItemIngredient.getIngredientsGroup() != null) {
			jsonObject.put("addonGroupId", orderItemIngredient.getIngredientsGroup().getId().toString());
		}
		return jsonObject;
	}

	/**
	 * Set member entries carry groupId from the member's set group, but unlike set and plain
	 * entries they have no quantity, productType or discount fields.
	 */
	public static JSONObject parserOrderItemMember(com.galmelor.poslib.db.beans.OrderItem setOrderItem) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", setOrderItem.getId().toString());
		jsonObject.put("groupId", setOrderItem.getItemSetGroup().getId().toString());
		jsonObject.put("variationId", setOrderItem.getMealSize().getId());
		jsonObject.put("variationSku", setOrderItem.getMealSize().getSku());
		jsonObject.put("name", setOrderItem.getItemName());
		jsonObject.put("variationName", setOrderItem.getItemSizeName());
		jsonObject.put("price", setOrderItem.getGrossPriceTotal());
		JSONArray ingredients = new JSONArray();
		for (com.galmelor.poslib.db.beans.OrderItemIngredient orderItemIngredient : setOrderItem.getActiveOrderItemIngredients()) {
			ingredients.put(parserOrderItemIngredient(orderItemIngredient));
		}
		jsonObject.put("addons", ingredients);
		return jsonObject;
	}

	/**
	 * The set entry itself has no addons array; addons appear only under each member.
	 */
	public static JSONObject parserOrderItemSet(com.galmelor.poslib.db.beans.OrderItem orderItem) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", orderItem.getId().toString());
		jsonObject.put("variationId", orderItem.getMealSize().getId());
		jsonObject.put("variationSku", orderItem.getMealSize().getSku());
		jsonObject.put("quantity", orderItem.getQuantity());
		jsonObject.put("name", orderItem.getItemName());
		jsonObject.put("variationName", orderItem.getItemSizeName());
		jsonObject.put("price", orderItem.getGrossPriceTotal());
		jsonObject.put("setId", orderItem.getItemSet().getId().toString());
		jsonObject.put("productType", "SET");
		if (orderItem.getActiveDiscount() != null) {
			parseAppliedDiscount(jsonObject, orderItem.getActiveDiscount(), orderItem.getGrossPrice());
		}
		return jsonObject;
	}

}
