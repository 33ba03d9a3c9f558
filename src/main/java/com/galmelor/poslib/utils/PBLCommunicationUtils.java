package com.galmelor.poslib.utils;

import java.util.UUID;

/**
 * Keys under which objects are handed between screens, services and printers through
 * POSlibApp.addPassableObject: one kind of key per route, so the same bean passed on two routes
 * does not collide.
 */
public class PBLCommunicationUtils {

    public static String key(String route, Object id) {
        return route + "_" + id;
    }

    /**
     * A fresh key for an object passed once (e.g. a card confirmation).
     */
    public static String getObject() {
        return key("object", UUID.randomUUID());
    }

    public static String getScannedObject() {
        return key("scanned_object", UUID.randomUUID());
    }

    public static String getPassBetweenActivitiesKey(UUID id, String target) {
        return key("activity_" + target, id);
    }

    public static String getPassBetweenFragmentsKey(UUID id) {
        return key("fragment", id);
    }

    public static String getPassOrderItemKey(UUID id) {
        return key("order_item", id);
    }

    public static String getOrderHistoryToDetailsKey(UUID id) {
        return key("order_history_details", id);
    }

    public static String getPassMealSizeForRecommendations(UUID id) {
        return key("meal_size_recommendations", id);
    }

    /**
     * A fresh key on each call: the printer service takes each object once, and one print may pass
     * several objects named by the same id (an order and its refunded lines).
     */
    public static String getPassBeanToPrinterKey(UUID id) {
        return key("printer", id + "_" + UUID.randomUUID());
    }

    public static String getPassOrderItemToItemIngredients(UUID id) {
        return key("order_item_ingredients", id);
    }

    public static String getPassOrderActivity(UUID id) {
        return key("order_activity", id);
    }

    public static String getPassTransactionToAlert(UUID id) {
        return key("transaction_alert", id);
    }

    public static String getPassOrderToAlert(UUID id) {
        return key("order_alert", id);
    }

    public static String getPassOrderSync(UUID id) {
        return key("order_sync", id);
    }

    public static String getPassOrderItemToAutomaticDiscounts(UUID id) {
        return key("order_item_automatic_discounts", id);
    }

    public static String getPassAutomaticDiscounts(UUID id) {
        return key("automatic_discounts", id);
    }

    public static String getPassBeanOnInstanceSaveKey(UUID id) {
        return key("instance_save", id);
    }

    public static String getPassLoyaltyCard(UUID id) {
        return key("loyalty_card", id);
    }

    public static String getPassReservationKey(UUID id) {
        return key("reservation", id);
    }

    public static String getPassReservationFromSync(UUID id) {
        return key("reservation_sync", id);
    }
}
