package com.galmelor.poslib.helpers;

import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.MealSize;

/**
 * A size offered with an order line: the second size of a two-item promotion with its discount,
 * or a recommended size (no discount). Promotions sort by the discount's position, then by the
 * size's.
 */
public class PromoContainer implements Comparable<PromoContainer> {

    public final MealSize mealSize;

    public final Discount discount;

    public PromoContainer(MealSize mealSize, Discount discount) {
        this.mealSize = mealSize;
        this.discount = discount;
    }

    public MealSize getMealSize() {
        return mealSize;
    }

    public Discount getDiscount() {
        return discount;
    }

    @Override
    public int compareTo(PromoContainer other) {
        int byDiscount = Integer.compare(position(discount == null ? null : discount.getPosition()),
                position(other.discount == null ? null : other.discount.getPosition()));
        return byDiscount != 0 ? byDiscount : Integer.compare(position(mealSize.getPosition()), position(other.mealSize.getPosition()));
    }

    private static int position(Integer position) {
        return position == null ? Integer.MAX_VALUE : position;
    }
}
