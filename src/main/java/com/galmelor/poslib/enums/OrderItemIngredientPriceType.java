/*
 * Three ways an ingredient added to an order item is priced: free, paid or included; all() lists
 * them in that order.
 */
package com.galmelor.poslib.enums;

public enum OrderItemIngredientPriceType {
    free,
    paid,
    included;

    public static OrderItemIngredientPriceType[] all() {
        return new OrderItemIngredientPriceType[]{free, paid, included};
    }
}
