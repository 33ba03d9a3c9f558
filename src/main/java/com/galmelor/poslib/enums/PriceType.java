/*
 * Price kinds open, closed, discount_with_card, order_only and item_only, with getAll returning a
 * new array in declaration order.
 */
package com.galmelor.poslib.enums;

public enum PriceType {
    open,
    closed,
    discount_with_card,
    order_only,
    item_only;

    static public PriceType[] getAll() {
        return new PriceType[]{
                open,
                closed,
                discount_with_card,
                order_only,
                item_only,
        };
    }
}
