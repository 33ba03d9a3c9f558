/*
 * Decides whether amount-type (quantity) and joined discounts apply to an order item and, for
 * amount discounts, sets the applied amount. Calc.verifyAmountDiscounts first calls
 * deactivateAmountDiscounts, then calls isQuantityDiscountApplicable per item and stores the
 * result through setActive. verifyPromos picks the check by discount type.
 */
package com.galmelor.poslib.calc;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.UUID;

public class DiscountVerifier {

    /**
     * Only items that have an item are touched, and null entries are skipped.
     */
    public static void deactivateAmountDiscounts(final Order order) {
        final List<OrderItem> allOrderItems = order.getOrderItems(order.isActive());
        for (OrderItem orderItem : allOrderItems) {

            for (final AppliedDiscount appliedDiscount : orderItem.getAppliedDiscountsToIterate()) {
                if (appliedDiscount == null) {
                    continue;
                }
                if (orderItem.getItem() == null) {
                    continue;
                }
                if (appliedDiscount.getDiscountType() != Discount.Type.amount) {
                    continue;
                }
                appliedDiscount.setActive(false);
            }
        }
    }


    /**
     * Returns true only for a non-null, nonzero quantity.
     */
    public static boolean hasQuantity(final Discount discount) {
        return discount.getQuantity() != null ? discount.getQuantity() != 0 : false;
    }

    /**
     * The discount covers every N units, where N is the discount's quantity. A percent base is
     * first turned into a fixed amount from the meal size price and written to both the applied
     * discount and the discount. For example, 10% of 12.00 gives 1.20. The current item must have
     * a meal size for this conversion.
     */
    public static boolean isQuantityDiscountApplicable(final OrderItem currentItem,
                                                       final Order order, final AppliedDiscount appliedDiscount) {

        if (appliedDiscount.getDiscount().getType() == null) {
            appliedDiscount.getDiscount().refresh();
        }

        int discountQuantity = appliedDiscount.getDiscount().getQuantity() != null ? appliedDiscount.getDiscount().getQuantity() :
                0;

        if (discountQuantity == 0) {
            return false;
        }

        final Discount discount = appliedDiscount.getDiscount();

        if (discount.getCalculationsBase() == Discount.CalcBase.percent) {
            double amount = PBLUtils.round(discount.getPercent()
                    * currentItem.getMealSize().getPrice()
                    / 100D);
            appliedDiscount.setAmount(amount);
            discount.setAmount(amount);
            appliedDiscount.setCalculationsBase(Discount.CalcBase.amount);
        } else if (discount.getCalculationsBase() == Discount.CalcBase.amount) {
            appliedDiscount.setAmount(discount.getAmount());
        }


        // With N = 1, the amount is multiplied by the whole units of the item. For example, 1.20 ×
        // 3 gives 3.60. A quantity below one unit, after int truncation, returns false.
        if (discountQuantity == 1) {
            if ((int) currentItem.getQuantity() > 0) {
                appliedDiscount.setAmount(discount.getAmount() * (int) currentItem.getQuantity());
                return true;
            }
            return false;
        }

        int totalQuantity = 0;
        int activeDiscountQuantity = 0;

        // for all order items
        for (OrderItem orderItem : order.getOrderItems(true)) {
            // Units are counted across all order items matching the discount's meal size or,
            // without one, its item. If the discount names neither, nothing is counted and the
            // later checks fail for a positive N.
            if (appliedDiscount.getDiscount().getMealSize() != null) {
                // specified meal size - apply only to those
                if (orderItem.getMealSize() != null) {
                    if (orderItem.getMealSize().equals(currentItem.getMealSize())) {
                        totalQuantity += ((int) orderItem.getQuantity());

                        AppliedDiscount itemAppliedDiscount = orderItem.getActiveDiscount();

                        // check if orderItem has applied discount
                        if (itemAppliedDiscount != null) {

                            // check if it is the same discount
                            if (appliedDiscount.getDiscount().equals(itemAppliedDiscount.getDiscount())) {
                                // if orderItem discounts has specified discount - decrease total quantity
                                // 1) for amount discount type, by the discount quantity
                                // 2) for other discount type by all quantity
                                if (itemAppliedDiscount.getDiscountType() == Discount.Type.amount) {
                                    // An item already holding this same discount reserves N units
                                    // when that discount is amount type, or all of its units
                                    // otherwise.
                                    activeDiscountQuantity += discountQuantity;
                                } else {
                                    totalQuantity -= ((int) orderItem.getQuantity());
                                }
                            }
                        }

                    }
                }

            } else {
                // meal size not specified - item must match

                if (appliedDiscount.getDiscount().getMealSize() == null) {
                    if (appliedDiscount.getDiscount().getItem() != null) {
                        if (orderItem.getItem() != null) {
                            if (orderItem.getItem().equals(currentItem.getItem())) {
                                totalQuantity += ((int) orderItem.getQuantity());

                                AppliedDiscount itemAppliedDiscount = orderItem.getActiveDiscount();

                                // check if orderItem has applied discount
                                if (itemAppliedDiscount != null) {
                                    // check if it is the same discount
                                    if (appliedDiscount.getDiscount().equals(itemAppliedDiscount.getDiscount())) {
                                        // if orderItem discounts has specified discount - decrease total quantity
                                        // 1) for amount discount type, by the discount quantity
                                        // 2) for other discount type by all quantity
                                        if (itemAppliedDiscount.getDiscountType() == Discount.Type.amount) {
                                            activeDiscountQuantity += discountQuantity;
                                        } else {
                                            totalQuantity -= ((int) orderItem.getQuantity());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // for all order items end

        // if discount orderItem has one of same discount - decrease total
        // quantity by its quantity
        totalQuantity -= activeDiscountQuantity;

        if (totalQuantity < discount.getQuantity()) {
            return false;
        }

        if (totalQuantity / discount.getQuantity() < 1) {
            return false;
        }

        // The number of times the discount applies is limited by both the current item and the
        // order. For example, with N = 3, 7 units on the current item and 9 in total, this is
        // min(2, 3) = 2, so the amount is doubled.
        final int minimalQuantity = Math.min((int) (currentItem.getQuantity() / discount.getQuantity()),
                totalQuantity / discount.getQuantity());

        // The current item has fewer than N units, yet the order has enough. In that case the
        // amount set above is kept if it is positive.
        if (minimalQuantity < 1) {
            if (totalQuantity >= discount.getQuantity()) {
                if (appliedDiscount.getAmount() > 0) {
                    // return without changing amount
                    return true;
                }
            }
            return false;
        }

        appliedDiscount.setAmount(discount.getAmount() * minimalQuantity);

        return true;
    }

    /**
     * Scans all order items except orderItem for an active one whose item id equals itemId. A null
     * mealSizeId matches any size, while a null itemId matches no item.
     */
    public static boolean verifyJoinedDiscount(Order order, OrderItem orderItem, UUID itemId, UUID mealSizeId) {
        for (OrderItem currentlyOrderedItem : order.getOrderItems(true)) {
            if (currentlyOrderedItem == orderItem) {
                continue;
            }
            if (currentlyOrderedItem.getItem() == null) {
                continue;
            }
            if (!currentlyOrderedItem.getItem().getId().equals(itemId)) {
                continue;
            }
            if (!currentlyOrderedItem.isActive()) {
                continue;
            }
            if (mealSizeId == null) {
                // all sizes
                return true;
            }
            if (currentlyOrderedItem.getMealSize() != null) {
                if (mealSizeId.equals(currentlyOrderedItem.getMealSize().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joined discounts need a matching second item and amount discounts need a nonzero quantity.
     * Any other type passes.
     */
    public static boolean verifyPromos(Order order, OrderItem orderItem, Discount.Type discountType, UUID itemId, UUID mealSizeId, Discount discount) {

        if (discountType == Discount.Type.joined) {
            return verifyJoinedDiscount(order, orderItem, itemId, mealSizeId);
        } else if (discountType == Discount.Type.amount) {
            return hasQuantity(discount);
        } else {
            // other discount types need no check
            return true;
        }
    }
}
