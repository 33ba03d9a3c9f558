/*
 * Four product kinds; getAllTypes returns a fresh array in declared order.
 */
package com.galmelor.poslib.utils.processing.beans;

public
enum OrderProcessingProductType {
    SET, SIMPLE, DELIVERY, MEMBER;

    public static OrderProcessingProductType[] getAllTypes() {
        return new OrderProcessingProductType[]{SET, SIMPLE, DELIVERY, MEMBER};
    }
}
