package com.galmelor.poslib.calc;

/**
 * A loyalty card discount: the amount taken off and the card value it uses up.
 */
public class LoyaltyCardDiscountContainer {

    public double discountValue;

    public double discountAmount;

    public LoyaltyCardDiscountContainer(double discountValue, double discountAmount) {
        this.discountValue = discountValue;
        this.discountAmount = discountAmount;
    }

    public double getDiscountValue() {
        return discountValue;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }
}
