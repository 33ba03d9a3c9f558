/*
 * Recalculates an order's prices, discounts, taxes, net total and payment fractions in place,
 * writing the results onto the Order, OrderItem, AppliedDiscount and OrderTaxTotalizer beans.
 * calculateOrder runs the steps in a fixed order, and each step reads fields that earlier steps
 * wrote. Item gross prices come first, then discount verification, item discounts, the loyalty
 * card discount and global discounts. The global discount is then spread across items, followed by
 * item totals, tax totalizers, tax total, net total and fractions. The two entry points are
 * synchronized on the class, so only one of them runs at a time. Every stored amount passes
 * through round, which delegates to PBLUtils.round.
 */
package com.galmelor.poslib.calc;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.exceptions.NegativeOrderItemValueException;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Calc {

    /**
     * For plain items, delegates to CalcHelper for the ingredient and pure gross prices. For sets
     * and mixed pizzas, computes each member first and stores the sums on the parent. For a set,
     * the single price is pure divided by quantity. For example, members of 4.00 and 6.00 with
     * quantity 2 give a pure price of 10.00 and a single price of 5.00.
     */
    public static void calcItemGrossPrices(Order order) {
        final List<OrderItem> allOrderItems = order.getOrderItems(order.isActive());

        for (OrderItem orderItem : allOrderItems) {
            if (orderItem.isSet()) {
                double setGrossIngredients = 0;
                double setGrossPure = 0;
                for (OrderItem setMember : orderItem.getSetMembers(order.isActive())) {
                    CalcHelper.calcEffectiveIngredientsPrice(setMember);
                    CalcHelper.calcGrossPricePure(setMember);
                    setGrossIngredients += setMember.getGrossPriceIngredients();
                    setGrossPure += setMember.getGrossPricePure();
                }
                orderItem.setGrossPriceIngredients(round(setGrossIngredients));
                orderItem.setGrossPricePure(round(setGrossPure));
                // A zero quantity stores a single price of 0 instead of dividing by zero.
                if (orderItem.getQuantity() == 0) {
                    orderItem.setGrossPriceSingle(0);
                } else {
                    orderItem.setGrossPriceSingle(round(orderItem.getGrossPricePure() / orderItem.getQuantity()));
                }
            } else if (orderItem.isMixedPizza()) {
                double setGrossIngredients = 0;
                double setGrossPure = 0;
                for (OrderItem setMember : orderItem.getSetMembers(order.isActive())) {
                    // Each pizza member copies the parent's single gross price before its own
                    // prices are computed, so the parent's single price must already be set. This
                    // branch never recomputes that price.
                    setMember.setGrossPriceSingle(round(orderItem.getGrossPriceSingle()));
                    CalcHelper.calcEffectiveIngredientsPrice(setMember);
                    CalcHelper.calcGrossPricePure(setMember);
                    setGrossIngredients += setMember.getGrossPriceIngredients();
                    setGrossPure += setMember.getGrossPricePure();
                }
                orderItem.setGrossPriceIngredients(round(setGrossIngredients));
                orderItem.setGrossPricePure(round(setGrossPure));
            } else {
                CalcHelper.calcEffectiveIngredientsPrice(orderItem);
                CalcHelper.calcGrossPricePure(orderItem);
            }
        }
    }

    /**
     * Handles only discounts not bound to an item. Whenever the running total plus the new
     * discount is positive, a non-deposit discount is trimmed so the total never exceeds the base
     * open price. For example, with an open price of 50, a running total of 40 and a new discount
     * of 20, the sum is 60, so the discount is cut by 10 to 10. A negative value below zero after
     * trimming becomes 0.
     */
    public static void calcGlobalDiscounts(Order order) {
        double discountGlobal = 0;
        for (AppliedDiscount appliedDiscount : order.getAllActiveDiscounts()) {
            if (appliedDiscount.getOrderItem() == null) {
                double discountTemp = CalcHelper.getGlobalDiscountValue(order, appliedDiscount);
                final double orderPriceWithNewDiscount = discountGlobal + discountTemp;
                if (orderPriceWithNewDiscount > 0) {
                    double openGlobalPrice = CalcHelper.getBaseOpenPrice(order, appliedDiscount.isDeposit());
                    if (orderPriceWithNewDiscount > openGlobalPrice && !appliedDiscount.isDeposit()) {
                        discountTemp -= round(orderPriceWithNewDiscount - openGlobalPrice);
                    }
                    if (discountTemp < 0) {
                        discountTemp = 0;
                    }
                }
                discountGlobal += discountTemp;
                appliedDiscount.setValue(round(discountTemp));
            }
        }
        // This must run after calcItemDiscounts, which sets the item discount, the decrease and
        // increase totals and the gross price read below.
        order.setDiscountGlobal(round(discountGlobal));
        order.setDiscountTotal(round(order.getDiscountGlobal() + order.getDiscountItem()));
        final double allDecreaseDiscounts = round(order.getDiscountDecreaseTotal() + order.getDiscountGlobal());
        // If decreases plus the global value are negative, the global value is added to the
        // increase total and the decrease total is left unchanged.
        if (allDecreaseDiscounts < 0) {
            order.setDiscountIncreaseTotal(round(order.getDiscountIncreaseTotal() + order.getDiscountGlobal()));
        } else {
            order.setDiscountDecreaseTotal(round(allDecreaseDiscounts));
        }
        order.setGrossPriceTotal(round(order.getGrossPrice() - order.getDiscountGlobal()));
    }

    /**
     * Rebuilds each item's discount and total gross price and the order's item-level totals.
     * Negative applied values are summed as increases (addDiscount) and the rest as decreases
     * (removeDiscount). Items go through one of three branches: service sets, custom sets in paid
     * or deposit orders, and all others.
     */
    public static void calcItemDiscounts(Order order) {
        double newGrossPrice = 0;
        double newDiscountTotal = 0;

        double addDiscount = 0;
        double removeDiscount = 0;

        for (OrderItem orderItem : order.getOrderItems(order.isActive())) {

            // A service set must have both a service member and a product member, because both are
            // dereferenced below.
            if (orderItem.getItemSetType() == ItemSet.Type.service) {
                OrderItem orderItemProduct = null, orderItemService = null;
                for (OrderItem setMember : orderItem.getSetMembers(order.isActive())) {
                    if (setMember.isService()) {
                        orderItemService = setMember;
                    } else {
                        orderItemProduct = setMember;
                    }
                }

                double localTotalDiscount = 0.0;
                for (AppliedDiscount appliedDiscount : orderItem.getActiveDiscounts()) {
                    CalcHelper.calcLocalDiscount(appliedDiscount, orderItem);
                    localTotalDiscount += appliedDiscount.getValue();
                    if (appliedDiscount.getValue() < 0) {
                        addDiscount += appliedDiscount.getValue();
                    } else {
                        removeDiscount += appliedDiscount.getValue();
                    }
                }

                if (localTotalDiscount != 0) {
                    // The set discount is split by the product's share of the set's pure price.
                    // For example, with a product of 8, a set of 10 and a discount of 2, r is 0.8,
                    // so the product total is 6.4 and the service member takes the remaining 0.4.
                    double r = round(orderItemProduct.getGrossPricePure() / orderItem.getGrossPricePure());
                    orderItemProduct.setGrossPriceTotal(round(orderItemProduct.getGrossPricePure() - round(r * localTotalDiscount)));
                    orderItemService.setGrossPriceTotal(round(orderItemService.getGrossPricePure() - round((1 - r) * localTotalDiscount)));
                } else {
                    orderItemProduct.setGrossPriceTotal(round(orderItemProduct.getGrossPricePure()));
                    orderItemService.setGrossPriceTotal(round(orderItemService.getGrossPricePure()));
                }

                orderItem.setDiscountTotal(round(localTotalDiscount));
                // The set total includes ingredients, while the member totals above use only the
                // pure price.
                orderItem.setGrossPriceTotal(round(orderItem.getGrossPricePure() + orderItem.getGrossPriceIngredients() - localTotalDiscount));
                newGrossPrice += orderItem.getGrossPriceTotal();
                newDiscountTotal += orderItem.getDiscountTotal();

            } else if (orderItem.isSet() &&
                    orderItem.getItemSetType() == ItemSet.Type.custom &&
                    (order.getStatus() == Status.paid || order.getStatus() == Status.deposit)) {
                // Discounts here are computed per member, and only the members' totals feed the
                // order sums, not the parent's.
                List<OrderItem> setMembers = orderItem.getSetMembers(order.isActive());
                double allCustomSetDiscount = 0;
                for (int i = 0; i < setMembers.size(); i++) {
                    final OrderItem setMember = setMembers.get(i);
                    final double singleMemberGrossPrice = setMember.getGrossPricePure() + setMember.getGrossPriceIngredients();
                    double singleMemberDiscount = 0.0;
                    for (AppliedDiscount appliedDiscount : setMember.getActiveDiscounts()) {
                        CalcHelper.calcLocalDiscount(appliedDiscount, setMember);
                        singleMemberDiscount += appliedDiscount.getValue();
                        allCustomSetDiscount += appliedDiscount.getValue();
                        // On the last member, the gap between the set's previously stored discount
                        // total and the running sum is added onto the discount being processed.
                        // This pulls the members' sum to the set total. If the last member has no
                        // active discounts, no gap is added.
                        if (i == setMembers.size() - 1) {
                            double lastDiff = orderItem.getDiscountTotal() - allCustomSetDiscount;
                            if (lastDiff != 0) {
                                singleMemberDiscount += lastDiff;
                                allCustomSetDiscount += lastDiff;
                                appliedDiscount.setValue(round(appliedDiscount.getValue() + lastDiff));
                            }
                        }
                        if (appliedDiscount.getValue() < 0) {
                            addDiscount += appliedDiscount.getValue();
                        } else {
                            removeDiscount += appliedDiscount.getValue();
                        }
                    }
                    // The discount is capped at the member's gross price, so its total is never
                    // negative.
                    if (singleMemberDiscount > singleMemberGrossPrice) {
                        singleMemberDiscount = singleMemberGrossPrice;
                    }
                    setMember.setDiscountTotal(round(singleMemberDiscount));
                    setMember.setGrossPriceTotal(round(singleMemberGrossPrice - singleMemberDiscount));
                    newGrossPrice += setMember.getGrossPriceTotal();
                    newDiscountTotal += setMember.getDiscountTotal();
                    CalcHelper.i(setMember);
                }
            } else {

                final double grossPrice = orderItem.getGrossPricePure() + orderItem.getGrossPriceIngredients();
                double localTotalDiscount = 0.0;
                for (AppliedDiscount appliedDiscount : orderItem.getActiveDiscounts()) {
                    CalcHelper.calcLocalDiscount(appliedDiscount, orderItem);
                    localTotalDiscount += appliedDiscount.getValue();
                    if (appliedDiscount.getValue() < 0) {
                        addDiscount += appliedDiscount.getValue();
                    } else {
                        removeDiscount += appliedDiscount.getValue();
                    }
                }
                // The cap is the same as for set members: an item's discount cannot exceed its
                // pure plus ingredients price.
                if (localTotalDiscount > grossPrice) {
                    localTotalDiscount = grossPrice;
                }
                orderItem.setDiscountTotal(round(localTotalDiscount));
                orderItem.setGrossPriceTotal(round(grossPrice - localTotalDiscount));
                newGrossPrice += orderItem.getGrossPriceTotal();
                newDiscountTotal += orderItem.getDiscountTotal();
                CalcHelper.i(orderItem);
            }
        }

        // These assignments overwrite the order's totals. calcGlobalDiscounts later recomputes the
        // discount total and adjusts the increase or decrease totals.
        order.setGrossPrice(round(newGrossPrice));
        order.setDiscountItem(round(newDiscountTotal));
        order.setDiscountTotal(round(removeDiscount));
        order.setDiscountIncreaseTotal(round(addDiscount));
        order.setDiscountDecreaseTotal(round(removeDiscount));
    }

    /**
     * Step order matters. Tax totalizers read the with-global-discount totals written by
     * distributeGlobalDiscount, and the net total reads the tax total.
     */
    public static synchronized void calculateOrder(Order order) throws NegativeOrderItemValueException {

        calcItemGrossPrices(order);
        verifyAmountDiscounts(order);
        verifyJoinedDiscounts(order);
        calcItemDiscounts(order);
        calcLoyaltyCardDiscount(order);
        calcGlobalDiscounts(order);
        distributeGlobalDiscount(order);
        calcItemTotals(order);
        calcTaxTotalizers(order);
        calcTaxTotal(order);
        calcNetPriceTotal(order);
        calcPaymentFractions(order);

        Order.updateOrderUpdatedAtDate(order);
    }

    /**
     * Recomputes only the taxes, using the with-global-discount totals already stored on the
     * items.
     */
    public static synchronized void calcOrderForRefund(Order order) {
        calcTaxTotalizers(order);
        calcTaxTotal(order);
    }

    /**
     * Runs only when the order has a client who holds a card.
     */
    public static void calcLoyaltyCardDiscount(Order order) {
        if (order.getOrderClient() != null && order.getOrderClient().getCard() != null) {
            PBLLoyaltyCardCalc.refreshDiscount(order);
        }
    }

    /**
     * The net total is the gross total minus the tax total. For example, 123.00 − 23.00 gives
     * 100.00. The tax total must therefore already be current.
     */
    public static void calcNetPriceTotal(final Order order) {
        order.setNetPriceTotal(round(order.getGrossPriceTotal() - order.getTaxTotal()));

        for (final OrderItem orderItem : order.getOrderItems(order.isActive())) {
            CalcHelper.d(orderItem);
        }
    }

    /**
     * Stores the shares of the gross total covered by fiscal payments and by non-loyalty payments.
     * For example, 30 of 120 gives 0.25.
     */
    public static void calcPaymentFractions(Order order) {
        if (order.getGrossPriceTotal() != 0) {
            order.setPrinterReceiptFraction(order.getFiscalPaymentValue() / order.getGrossPriceTotal());
            order.setNonLoyaltyCardFraction(order.getNonLoyaltyPaymentValue() / order.getGrossPriceTotal());
        } else {
            order.setPrinterReceiptFraction(0d);
            order.setNonLoyaltyCardFraction(0d);
        }
    }

    public static void calcItemTotals(final Order order) {
        for (final OrderItem orderItem : order.getOrderItems(order.isActive())) {
            // A set printed individually is processed member by member; any other item is
            // processed as a whole.
            if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
                for (OrderItem m : orderItem.getSetMembers(order.isActive())) {
                    CalcHelper.a(m, order);
                }
            } else {
                CalcHelper.a(orderItem, order);
            }
        }
        order.setGrossPriceTotal(round(order.getGrossPriceTotal()));
    }

    /**
     * Inactive totalizers are skipped. Each rate's tax is rounded before summing, so the order tax
     * equals the sum of the stored per-rate taxes.
     */
    public static void calcTaxTotal(final Order order) {
        double taxTotal = 0d;
        for (final OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
            if (!taxTotalizer.isActive()) {
                continue;
            }

            double totalTax = round(CalcHelper.tax(taxTotalizer.getTotalPrice(), taxTotalizer.getTaxRate()));
            taxTotalizer.setTotalTax(totalTax);
            taxTotal += totalTax;
        }
        order.setTaxTotal(round(taxTotal));
    }

    /**
     * First zeroes and deactivates every existing totalizer and keys it by its Tax, so rates no
     * longer present remain listed but inactive and calcTaxTotal ignores them. Item amounts are
     * then passed per tax. Any totalizer in the map that the order's list lacks is appended at the
     * end.
     */
    public static void calcTaxTotalizers(final Order order) {
        final Map<Tax, OrderTaxTotalizer> map = new HashMap<>();

        Date date = PBLDateUtils.getDate();
        for (OrderTaxTotalizer ottGlobalDiscount : order.getTaxTotalizers()) {
            ottGlobalDiscount.setTotalPrice(0.0);
            ottGlobalDiscount.setTotalTax(0.0);
            ottGlobalDiscount.setUpdatedAt(date);
            ottGlobalDiscount.setActive(false);
            map.put(ottGlobalDiscount.getTax(), ottGlobalDiscount);
        }

        // refundable deposit items are skipped unless all items are refundable deposit items
        final boolean allItemIsRefundableDeposit = ServiceChargeHelper.isAllItemIsRefundableDeposit(order);

        for (OrderItem orderItem : order.getOrderItems(order.isActive())) {
            // Set members' taxes are used when a set is printed individually. Items without a tax
            // are skipped.
            if (orderItem.isRefundableDeposit() && !allItemIsRefundableDeposit) {
                continue;
            }
            if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
                for (OrderItem setMember : orderItem.getSetMembers(order.isActive())) {
                    Tax tax = setMember.getTax();
                    if (tax != null) {
                        CalcHelper.b(map, tax, order, setMember.getGrossPriceTotalWithGlobalDiscount());
                    }
                }
            } else {
                Tax tax = orderItem.getTax();
                if (tax != null) {
                    CalcHelper.b(map, tax, order, orderItem.getGrossPriceTotalWithGlobalDiscount());
                }
            }
        }
        for (OrderTaxTotalizer tt : map.values()) {
            if (!order.getTaxTotalizers().contains(tt)) {
                order.getTaxTotalizers().add(tt);
            }
        }
    }

    /**
     * Splits the order's global discount across items. A positive value is split by each item's
     * open global price over the base open price. A negative value is split by the item's headroom
     * to its max global price over the order's headroom. Each share is rounded per unit and
     * multiplied back by quantity. The last item takes the remainder, so the shares add up to the
     * global value. For example, with a global value of 10 and open prices of 20 (quantity 2) and
     * 80, the first item gets 2.00 and the last gets 8.00.
     */
    public static void distributeGlobalDiscount(final Order order) {
        final double globalDiscountValue = order.getDiscountGlobal();

        // full item list
        final List<OrderItem> fullList = order.getOrderItems(order.isActive());

        if (fullList.isEmpty()) {
            return;
        }

        final boolean isDepositDiscountUsed = order.hasDepositDiscount();
        final boolean hasSkipOtherDiscountsGlobal = order.hasSkipOtherDiscountsGlobal();

        final Iterator<OrderItem> fullListIterator = fullList.iterator();

        // remove closed price items
        while (fullListIterator.hasNext() && !isDepositDiscountUsed) {
            final OrderItem orderItem = fullListIterator.next();

            if (orderItem.isClosedPrice(true, hasSkipOtherDiscountsGlobal)) {
                if (orderItem.isActive() && orderItem.isIncludeService() && orderItem.isSet()) {
                    orderItem.setGlobalDiscountPortion(0);
                    orderItem.setGrossPriceTotalWithGlobalDiscount(round(orderItem.getGrossPriceTotal()));
                    CalcHelper.h(orderItem);
                } else {
                    orderItem.setGrossPriceWithGlobalDiscount(round(orderItem.getGrossPrice()));
                    orderItem.setGrossPriceTotalWithGlobalDiscount(round(orderItem.getGrossPriceTotal()));
                }
                if (!orderItem.isSet()) {
                    fullListIterator.remove();
                }
            }
        }

        // If every item was closed-price and dropped, there is nothing left to distribute.
        if (fullList.isEmpty()) {
            return;
        }

        final double grossPriceBase = CalcHelper.getBaseOpenPrice(order, isDepositDiscountUsed);

        final double maxGlobalPriceDiff = CalcHelper.getMaxGlobalPrice(order) - order.getGrossPrice();

        double sum = 0.0d;

        final OrderItem orderItemLast = fullList.get(fullList.size() - 1);

        for (OrderItem orderItem : fullList) {

            final double discount;

            if (orderItem == orderItemLast) {
                // The remainder goes to the last item and absorbs the rounding drift of the
                // per-unit shares.
                discount = round(globalDiscountValue - sum);
            } else if (orderItem.getGrossPriceTotal() != 0 || order.getGrossPrice() != 0) {
                // distribute global discount by single item discount
                if (globalDiscountValue < 0) {
                    // add discount
                    final double currentPriceDiff = orderItem.getMaxGlobalPrice() - orderItem.getGrossPriceTotal();

                    if (maxGlobalPriceDiff > 0 && currentPriceDiff > 0) {
                        final double portion = (!isDepositDiscountUsed && orderItem.isClosedPrice(true, hasSkipOtherDiscountsGlobal) ? 0d : (currentPriceDiff / maxGlobalPriceDiff));
                        final double totalDiscountTotal = portion * globalDiscountValue;

                        discount = round(round(totalDiscountTotal / orderItem.getQuantity()) * orderItem.getQuantity());
                    } else {
                        discount = 0d;
                    }
                } else {
                    final double portion = (!isDepositDiscountUsed && orderItem.isClosedPrice(true, hasSkipOtherDiscountsGlobal) ? 0d : (orderItem.getOpenGlobalPrice(isDepositDiscountUsed) / grossPriceBase));
                    final double totalDiscountTotal = portion * globalDiscountValue;

                    discount = round(round(totalDiscountTotal / orderItem.getQuantity()) * orderItem.getQuantity());
                }
            } else {
                discount = 0d;
            }

            double itemDiscount = discount;

            // Active closed-price sets that include service receive no share unless a deposit
            // discount is used.
            if (orderItem.isActive() && orderItem.isIncludeService() && orderItem.isSet()) {
                if (!isDepositDiscountUsed && orderItem.isClosedPrice(true, hasSkipOtherDiscountsGlobal)) {
                    itemDiscount = 0;
                }
            }

            // A share above the item's open price is capped at its gross total, and the excess
            // moves back to the order. For example, a share of 12 on an item totalling 10 gives r
            // = 2, raising the order's gross total by 2 and lowering its global discount by 2.
            if (orderItem.getOpenGlobalPrice(isDepositDiscountUsed) < itemDiscount) {
                double r = round(itemDiscount - orderItem.getGrossPriceTotal());
                itemDiscount = orderItem.getGrossPriceTotal();
                order.setGrossPriceTotal(round(order.getGrossPriceTotal() + r));
                order.setDiscountGlobal(round(order.getDiscountGlobal() - r));
            }

            sum += itemDiscount;

            orderItem.setGlobalDiscountPortion(round(itemDiscount));
            orderItem.setGrossPriceTotalWithGlobalDiscount(round(orderItem.getGrossPriceTotal() - itemDiscount));

            CalcHelper.h(orderItem);
        }
    }

    public static double round(double value) {
        return PBLUtils.round(value);
    }

    /**
     * All amount discounts are deactivated first. Each item's single amount discount is then
     * reactivated only if it still qualifies. Items lacking an item or a meal size keep it
     * inactive.
     */
    public static void verifyAmountDiscounts(final Order order) {
        DiscountVerifier.deactivateAmountDiscounts(order);
        final List<OrderItem> allOrderItems = order.getOrderItems(order.isActive());

        for (OrderItem orderItem : allOrderItems) {
            AppliedDiscount appliedDiscount = orderItem.getOnlyAmountTypeDiscount();
            if (appliedDiscount == null) {
                continue;
            }
            if (orderItem.getItem() == null || orderItem.getMealSize() == null) {
                continue;
            }
            boolean isQuantityDiscountApplicable = DiscountVerifier.isQuantityDiscountApplicable(orderItem, order, appliedDiscount);
            appliedDiscount.setActive(isQuantityDiscountApplicable);
        }
    }

    /**
     * A joined discount stays active only if another active order item matches the discount's
     * second item, and its second meal size when one is set.
     */
    public static void verifyJoinedDiscounts(final Order order) {
        final List<OrderItem> allOrderItems = order.getOrderItems(order.isActive());
        for (final OrderItem orderItem : allOrderItems) {
            AppliedDiscount appliedDiscount = orderItem.getOnlyJoinedTypeDiscount();
            if (appliedDiscount == null) {
                continue;
            }
            if (orderItem.getItem() == null || appliedDiscount.getDiscount() == null) {
                continue;
            }
            // The discount is reloaded when its type is unset, before its second item and size are
            // read.
            if (appliedDiscount.getDiscount().getType() == null) {
                appliedDiscount.getDiscount().refresh();
            }
            UUID itemId = null;
            if (appliedDiscount.getDiscount().getSecondItem() != null) {
                itemId = appliedDiscount.getDiscount().getSecondItem().getId();
            }
            UUID mealSizeId = null;
            if (appliedDiscount.getDiscount().getSecondMealSize() != null) {
                mealSizeId = appliedDiscount.getDiscount().getSecondMealSize().getId();
            }
            final boolean isJoinedDiscountApplicable = DiscountVerifier.verifyJoinedDiscount(order, orderItem, itemId, mealSizeId);
            appliedDiscount.setActive(isJoinedDiscountApplicable);
        }
    }

    /**
     * Deactivates the order's active discounts and stamps their update time. At the first one that
     * is still active and flagged isFromRW, it returns, leaving that discount and the rest
     * untouched and showing no toast.
     */
    public static void removeGlobaLDiscount(final Order order, POSlibApp app) {
        for (final AppliedDiscount appliedDiscount : order.getActiveDiscounts()) {
            if (appliedDiscount.isActive() && appliedDiscount.isFromRW()) {
                return;
            }
            appliedDiscount.setActive(false);
            appliedDiscount.setUpdatedAt(PBLDateUtils.getDate());
        }

        app.showToast(app.getString(R.string.bistro_toast_all_items_closed_price), 2);
    }
}
