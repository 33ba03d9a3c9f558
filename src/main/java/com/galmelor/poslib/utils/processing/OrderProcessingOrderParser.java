/*
 * Converts an order-processing JSON order into OrderProcessingOrder beans.
 * parseOrderProcessingOrder reads the order's own fields, an optional promotion and client, then
 * routes each product by its productType to the simple, set or delivery parser; set products hold
 * member items, and simple and member items hold addons. Promotions are read from flat keys on the
 * same object as the item or order. Each item parser wraps its body so checked exceptions, mostly
 * JSONException from missing required keys, propagate through sneakyThrow undeclared.
 */
package com.galmelor.poslib.utils.processing;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingAddon;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingOrder;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingOrderItem;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingOrderItemDelivery;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingOrderItemMember;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingOrderItemSet;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingProductType;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingPromotion;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProcessingOrderParser {

    /**
     * Requires id, name, quantity and price; getString, getDouble and UUID.fromString throw on a
     * missing key or bad value, while the three optional keys are read only when present.
     */
    public static OrderProcessingAddon parseAddon(JSONObject addonJson) {
        try {
            OrderProcessingAddon item = new OrderProcessingAddon();
            item.setId(UUID.fromString(addonJson.getString("id")));
            item.setName(addonJson.getString("name"));
            item.setQuantity(addonJson.getDouble("quantity"));
            item.setPrice(addonJson.getDouble("price"));
            // optional
            if (addonJson.has("addonSku"))
                item.setSku(addonJson.getString("addonSku"));
            if (addonJson.has("addonId"))
                item.setIngredientId(UUID.fromString(addonJson.getString("addonId")));
            if (addonJson.has("addonGroupId"))
                item.setIngredientGroupId(UUID.fromString(addonJson.getString("addonGroupId")));
            return item;
        } catch (Exception e) {
            // sneakyThrow always throws, so this throw is never reached at run time; it only lets
            // the compiler accept the missing return.
            throw sneakyThrow(e);
        }
    }

    /**
     * Unlike the delivery and set parsers, a simple item requires variationName, so its absence
     * fails the whole order.
     */
    public static OrderProcessingOrderItem parseOrderItem(JSONObject itemJson) {
        try {
            OrderProcessingOrderItem item = new OrderProcessingOrderItem();
            item.setId(UUID.fromString(itemJson.getString("id")));
            item.setName(itemJson.getString("name"));
            item.setQuantity(itemJson.getDouble("quantity"));
            item.setPrice(itemJson.getDouble("price"));
            item.setVariationName(itemJson.getString("variationName"));
            // optional
            if (itemJson.has("variationSku"))
                item.setVariationSku(itemJson.getString("variationSku"));
            if (itemJson.has("variationId"))
                item.setVariationId(UUID.fromString(itemJson.getString("variationId")));
            // A promotion needs both promotionType and promotionValue on the item itself; with
            // only one of them the item gets none.
            if (itemJson.has("promotionType") && itemJson.has("promotionValue"))
                item.setPromotion(parsePromotion(itemJson));
            // Addons are appended to the bean's own list in input order; an empty array adds
            // nothing.
            if (itemJson.has("addons")) {
                JSONArray addons = itemJson.getJSONArray("addons");
                for (int i = 0; i < addons.length(); i++) {
                    JSONObject a = addons.getJSONObject(i);
                    OrderProcessingAddon addon = parseAddon(a);
                    item.getAddons().add(addon);
                }
            }
            return item;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Delivery items read the same id, name, quantity, price and variation fields as simple items,
     * but no variationName and no addons.
     */
    public static OrderProcessingOrderItemDelivery parseDeliveryItem(JSONObject itemJson) {
        try {
            OrderProcessingOrderItemDelivery item = new OrderProcessingOrderItemDelivery();
            item.setId(UUID.fromString(itemJson.getString("id")));
            item.setName(itemJson.getString("name"));
            item.setQuantity(itemJson.getDouble("quantity"));
            item.setPrice(itemJson.getDouble("price"));
            // optional
            if (itemJson.has("variationSku"))
                item.setVariationSku(itemJson.getString("variationSku"));
            if (itemJson.has("variationId"))
                item.setVariationId(UUID.fromString(itemJson.getString("variationId")));
            if (itemJson.has("promotionType") && itemJson.has("promotionValue"))
                item.setPromotion(parsePromotion(itemJson));
            return item;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Members have no quantity but require groupId; they carry addons like simple items and never
     * a promotion.
     */
    public static OrderProcessingOrderItemMember parseMemberItem(JSONObject itemJson) {
        try {
            OrderProcessingOrderItemMember item = new OrderProcessingOrderItemMember();
            item.setId(UUID.fromString(itemJson.getString("id")));
            item.setName(itemJson.getString("name"));
            item.setGroupId(UUID.fromString(itemJson.getString("groupId")));
            item.setPrice(itemJson.getDouble("price"));
            // optional
            if (itemJson.has("variationSku"))
                item.setVariationSku(itemJson.getString("variationSku"));
            if (itemJson.has("variationId"))
                item.setVariationId(UUID.fromString(itemJson.getString("variationId")));
            if (itemJson.has("addons")) {
                JSONArray addons = itemJson.getJSONArray("addons");
                for (int i = 0; i < addons.length(); i++) {
                    JSONObject a = addons.getJSONObject(i);
                    OrderProcessingAddon addon = parseAddon(a);
                    item.getAddons().add(addon);
                }
            }
            return item;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A set holds its member products, each parsed with parseMemberItem, so a set's members may in
     * turn carry addons.
     */
    public static OrderProcessingOrderItemSet parseSetItem(JSONObject itemJson) {
        try {
            OrderProcessingOrderItemSet item = new OrderProcessingOrderItemSet();
            item.setId(UUID.fromString(itemJson.getString("id")));
            item.setName(itemJson.getString("name"));
            item.setQuantity(itemJson.getDouble("quantity"));
            item.setPrice(itemJson.getDouble("price"));
            // optional
            if (itemJson.has("setId"))
                item.setSetId(UUID.fromString(itemJson.getString("setId")));
            if (itemJson.has("setSku"))
                item.setSetSku(itemJson.getString("setSku"));
            if (itemJson.has("promotionType") && itemJson.has("promotionValue"))
                item.setPromotion(parsePromotion(itemJson));
            if (itemJson.has("setProducts")) {
                JSONArray setProducts = itemJson.getJSONArray("setProducts");
                for (int i = 0; i < setProducts.length(); i++) {
                    JSONObject a = setProducts.getJSONObject(i);
                    OrderProcessingOrderItemMember member = parseMemberItem(a);
                    item.getSetProducts().add(member);
                }
            }
            return item;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * promotionType must equal a Discount.CalcBase constant name exactly, case included, or
     * valueOf throws IllegalArgumentException; promotionValue is required and the other promotion
     * fields are optional.
     */
    public static OrderProcessingPromotion parsePromotion(JSONObject itemProcessingOrder) {
        try {
            OrderProcessingPromotion promotion = new OrderProcessingPromotion();
            promotion.setPromotionType(Discount.CalcBase.valueOf(itemProcessingOrder.getString("promotionType")));
            promotion.setPromotionValue(itemProcessingOrder.getDouble("promotionValue"));
            if (itemProcessingOrder.has("promotionName"))
                promotion.setPromotionName(itemProcessingOrder.getString("promotionName"));
            if (itemProcessingOrder.has("promotionId"))
                promotion.setPromotionId(UUID.fromString(itemProcessingOrder.getString("promotionId")));
            // The raw JSONArray is handed to the bean; its elements are not checked here.
            if (itemProcessingOrder.has("voucherCodes"))
                promotion.setVoucherCodes(itemProcessingOrder.getJSONArray("voucherCodes"));
            if (itemProcessingOrder.has("beforePromotionPrice"))
                promotion.setBeforePromotionPrice(itemProcessingOrder.getDouble("beforePromotionPrice"));
            return promotion;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Declares throws Exception because the client parser does, so checked exceptions from the
     * order's own fields surface here directly.
     */
    public static OrderProcessingOrder parseOrderProcessingOrder(JSONObject itemProcessingOrder, POSlibApp poSlibApp) throws Exception {
        OrderProcessingOrder order = new OrderProcessingOrder();
        order.setId(UUID.fromString(itemProcessingOrder.getString("id")));
        order.setOrderType(itemProcessingOrder.getString("orderType"));
        order.setPrice(itemProcessingOrder.getDouble("price"));
        // optional
        if (itemProcessingOrder.has("promotionType") && itemProcessingOrder.has("promotionValue"))
            order.setPromotion(parsePromotion(itemProcessingOrder));
        // The client parser looks up the stored client by id and uses poSlibApp for a new client's
        // location.
        if (itemProcessingOrder.has("client"))
            order.setClient(OrderProcessingClientParser.parseOrderProcessingClient(itemProcessingOrder.getJSONObject("client"), poSlibApp));
        // products is required; an order without it throws JSONException.
        JSONArray products = itemProcessingOrder.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject itemJson = products.getJSONObject(i);
            // Products without productType, or with a value other than SIMPLE, SET or DELIVERY,
            // are skipped silently rather than rejected.
            if (itemJson.has("productType")) {
                String productType = itemJson.getString("productType");
                // Matching uses the enum constant names, so the input strings are case-sensitive.
                if (OrderProcessingProductType.SIMPLE.name().equals(productType)) {
                    OrderProcessingOrderItem item = parseOrderItem(itemJson);
                    order.getProducts().add(item);
                } else if (OrderProcessingProductType.SET.name().equals(productType)) {
                    OrderProcessingOrderItemSet item = parseSetItem(itemJson);
                    order.getProducts().add(item);
                } else if (OrderProcessingProductType.DELIVERY.name().equals(productType)) {
                    OrderProcessingOrderItemDelivery item = parseDeliveryItem(itemJson);
                    order.getProducts().add(item);
                }
            }
        }
        // Products keep their input order in one list mixing simple, set and delivery beans.
        return order;
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at run time, so the original exception passes through
        // whatever T the caller infers; the RuntimeException return type only lets callers write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }

}
