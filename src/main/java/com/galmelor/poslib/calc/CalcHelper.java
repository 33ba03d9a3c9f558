package com.galmelor.poslib.calc;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * The money rules of one order line and of the order, used step by step by Calc. Gross prices
 * include VAT; a tax rate is a percentage (23 means 23 %). Every amount is rounded to the cent.
 */
public class CalcHelper {

    public static double round(double value) {
        return Calc.round(value);
    }

    /**
     * The VAT inside a gross amount: gross * rate / (100 + rate).
     */
    public static double tax(double gross, double rate) {
        return gross * rate / (100d + rate);
    }

    public static double net(double gross, double rate) {
        return gross - tax(gross, rate);
    }

    // ---------------------------------------------------------------- one line

    /**
     * Pure price of the line: unit price times quantity, ingredients left out.
     */
    public static void calcGrossPricePure(OrderItem orderItem) {
        orderItem.setGrossPricePure(round(orderItem.getGrossPriceSingle() * orderItem.getQuantity()));
    }

    /**
     * Price of the ingredients that change the price: each active, not returned ingredient that
     * is not already included costs its unit price times its count, for every unit of the line.
     */
    public static void calcEffectiveIngredientsPrice(OrderItem orderItem) {
        double ingredients = 0;
        for (OrderItemIngredient ingredient : orderItem.getOrderItemIngredients()) {
            if (!Boolean.TRUE.equals(ingredient.isActive()) || ingredient.isReturned()
                    || !ingredient.isChangesPrice() || ingredient.isIncluded()) {
                continue;
            }
            double total = round(ingredient.getGrossPriceSingle() * ingredient.getIngredientQuantity() * orderItem.getQuantity());
            ingredient.setGrossPriceTotal(total);
            ingredient.setGrossPrice(orderItem.getQuantity() != 0 ? round(total / orderItem.getQuantity()) : 0);
            ingredients += total;
        }
        orderItem.setGrossPriceIngredients(round(ingredients));
    }

    /**
     * The value of a discount on one line; negative for an increase. A percent is taken of the
     * line's price with ingredients, an amount counts per unit, a target sets the unit price.
     */
    public static void calcLocalDiscount(AppliedDiscount appliedDiscount, OrderItem orderItem) {
        double base = orderItem.getGrossPricePure() + orderItem.getGrossPriceIngredients();
        appliedDiscount.setValue(round(discountValue(appliedDiscount.getCalculationsBase(), appliedDiscount.getPercent(),
                appliedDiscount.getAmount(), appliedDiscount.isIncrease(), base, orderItem.getQuantity())));
    }

    /**
     * Unit price after the line's own discounts.
     */
    public static void i(OrderItem orderItem) {
        orderItem.setGrossPrice(orderItem.getQuantity() != 0 ? round(orderItem.getGrossPriceTotal() / orderItem.getQuantity()) : 0);
    }

    /**
     * Unit price after the order's discount has been shared out.
     */
    public static void h(OrderItem orderItem) {
        orderItem.setGrossPriceWithGlobalDiscount(orderItem.getQuantity() != 0
                ? round(orderItem.getGrossPriceTotalWithGlobalDiscount() / orderItem.getQuantity()) : 0);
    }

    /**
     * VAT of the line, before and after the order's discount.
     */
    public static void a(OrderItem orderItem, Order order) {
        double rate = orderItem.getTaxRate();
        orderItem.setTaxTotal(round(tax(orderItem.getGrossPriceTotal(), rate)));
        orderItem.setTaxTotalWithGlobalDiscount(round(tax(orderItem.getGrossPriceTotalWithGlobalDiscount(), rate)));
    }

    /**
     * Net prices of the line: gross less its VAT.
     */
    public static void d(OrderItem orderItem) {
        orderItem.setNetPriceTotal(round(orderItem.getGrossPriceTotal() - orderItem.getTaxTotal()));
        orderItem.setNetPriceTotalWithGlobalDiscount(round(orderItem.getGrossPriceTotalWithGlobalDiscount()
                - orderItem.getTaxTotalWithGlobalDiscount()));
        orderItem.setNetPriceWithGlobalDiscount(orderItem.getQuantity() != 0
                ? round(orderItem.getNetPriceTotalWithGlobalDiscount() / orderItem.getQuantity()) : 0);
    }

    // ---------------------------------------------------------------- the order

    /**
     * What the order's discounts may still take: the open part of every line (all of it for a
     * deposit discount).
     */
    public static double getBaseOpenPrice(Order order, boolean deposit) {
        boolean skipOther = order.hasSkipOtherDiscountsGlobal();
        double base = 0;
        for (OrderItem orderItem : order.getOrderItems(order.isActive())) {
            if (deposit || !orderItem.isClosedPrice(true, skipOther)) {
                base += orderItem.getOpenGlobalPrice(deposit);
            }
        }
        return round(base);
    }

    public static double getBaseOpenPriceWithDeposit(Order order) {
        return getBaseOpenPrice(order, true);
    }

    /**
     * The highest total the lines allow (their maximum prices).
     */
    public static double getMaxGlobalPrice(Order order) {
        double max = 0;
        for (OrderItem orderItem : order.getOrderItems(order.isActive())) {
            max += orderItem.getMaxGlobalPrice();
        }
        return round(max);
    }

    public static double getGlobalDiscountValue(Order order, AppliedDiscount appliedDiscount) {
        return round(discountValue(appliedDiscount.getCalculationsBase(), appliedDiscount.getPercent(),
                appliedDiscount.getAmount(), appliedDiscount.isIncrease(), getBaseOpenPrice(order, appliedDiscount.isDeposit()), 1));
    }

    public static double getGlobalDiscountValue(Order order, Discount discount) {
        Discount.CalcBase base = discount.getCalculationsBase();
        boolean increase = base == Discount.CalcBase.amount_increase || base == Discount.CalcBase.percent_increase;
        return round(discountValue(base, discount.getPercent(), discount.getAmount(), increase, getBaseOpenPrice(order, false), 1));
    }

    /**
     * True when no line of the order is open to an order discount.
     */
    public static boolean checkIfAllOrderItemsAreClosedPrice(Order order) {
        boolean skipOther = order.hasSkipOtherDiscountsGlobal();
        for (OrderItem orderItem : order.getOrderItems(order.isActive())) {
            if (!orderItem.isClosedPrice(true, skipOther)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the line may be removed, or its quantity brought down to the given one, without
     * leaving an order discount larger than the open value that stays (60 off an order of 100
     * forbids removing a line of 50).
     */
    public static boolean canOrderItemBeDeleted(Order order, OrderItem orderItem) {
        return canOrderItemBeDeleted(order, orderItem, 0);
    }

    public static boolean canOrderItemBeDeleted(Order order, OrderItem orderItem, double quantity) {
        boolean skipOther = order.hasSkipOtherDiscountsGlobal();
        for (AppliedDiscount discount : order.getAppliedDiscounts()) {
            if (!discount.isActive() || discount.getOrderItem() != null) {
                continue;
            }
            boolean deposit = discount.isDeposit();
            double base = getBaseOpenPrice(order, deposit);
            if (deposit || !orderItem.isClosedPrice(true, skipOther)) {
                double open = orderItem.getOpenGlobalPrice(deposit);
                base -= orderItem.getQuantity() != 0 ? open * (orderItem.getQuantity() - quantity) / orderItem.getQuantity() : open;
            }
            base = round(base);
            if (round(discountValue(discount.getCalculationsBase(), discount.getPercent(), discount.getAmount(),
                    discount.isIncrease(), base, 1)) > base) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives each active line that has no discount yet the automatic loyalty card discount the
     * cashier may grant for it (the order's card decides which), as the order screen does when
     * a line is added.
     */
    public static void checkAutomaticLoyaltyDiscounts(Order order, POSlibApp app, User cashier) {
        if (order.getOrderClient() == null || order.getOrderClient().getCard() == null) {
            return;
        }
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.getActiveDiscount() != null) {
                continue;
            }
            Discount discount = PBLUtils.getAutomaticDiscountWithLoyaltyCard(
                    PBLDbUtils.getCashierAvailableAutomaticDiscounts(app, order, orderItem, cashier));
            if (discount != null) {
                orderItem.addAppliedDiscount(PromoDiscountVerifier.createAppliedDiscount(discount, order, orderItem, cashier));
            }
        }
    }

    /**
     * Adds a gross amount to the totalizer of its tax, making the totalizer when the order has
     * none for that tax yet. Totalizers are matched by the tax's id.
     */
    public static void b(Map<Tax, OrderTaxTotalizer> map, Tax tax, Order order, double gross) {
        OrderTaxTotalizer totalizer = null;
        for (Map.Entry<Tax, OrderTaxTotalizer> entry : map.entrySet()) {
            if (entry.getKey() == tax || (entry.getKey() != null && entry.getKey().getId() != null
                    && entry.getKey().getId().equals(tax.getId()))) {
                totalizer = entry.getValue();
                break;
            }
        }
        if (totalizer == null) {
            Date now = PBLDateUtils.getDate();
            totalizer = new OrderTaxTotalizer();
            totalizer.setId(UUID.randomUUID());
            totalizer.setTax(tax);
            totalizer.setOrder(order);
            totalizer.setStatus(order.getStatus());
            totalizer.setTotalPrice(0.0);
            totalizer.setTotalTax(0.0);
            totalizer.setCreatedAt(now);
            totalizer.setUpdatedAt(now);
            map.put(tax, totalizer);
        }
        totalizer.setTaxName(tax.getName());
        totalizer.setTaxCode(tax.getCode());
        totalizer.setTaxRate(tax.getRate());
        totalizer.setTotalPrice(round(totalizer.getTotalPrice() + gross));
        totalizer.setActive(true);
    }

    /**
     * percent / percent_increase: that share of the base; amount / amount_increase: the amount
     * per unit; target: what brings the unit price down to the amount. An increase is negative.
     */
    static double discountValue(Discount.CalcBase calcBase, Double percent, Double amount, boolean increase,
                                double base, double quantity) {
        double value;
        if (calcBase == Discount.CalcBase.target) {
            value = Math.max(base - (amount != null ? amount : 0) * quantity, 0);
        } else if (calcBase == Discount.CalcBase.amount || calcBase == Discount.CalcBase.amount_increase
                || (calcBase == null && percent == null)) {
            value = (amount != null ? amount : 0) * quantity;
        } else {
            value = base * (percent != null ? percent : 0) / 100d;
        }
        boolean isIncrease = increase || calcBase == Discount.CalcBase.amount_increase
                || calcBase == Discount.CalcBase.percent_increase;
        return isIncrease ? -Math.abs(value) : value;
    }
}
