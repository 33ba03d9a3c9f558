package com.galmelor.poslib.calc;

import static org.junit.Assert.assertEquals;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;

/**
 * An order of two lines run through Calc.calculateOrder: line discounts, an order discount shared
 * out by the lines' open prices, and VAT summed per tax rate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class CalcOrderTotalsTest {

    static final double CENT = 0.0001;

    Order order;

    @Before
    public void setUp() {
        BistroDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        order = new Order(UUID.randomUUID());
        order.setActive(true);
        order.setAppliedDiscounts(new ArrayList<>());
    }

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    static Tax tax(double rate) {
        Tax tax = new Tax(UUID.randomUUID());
        tax.setRate(rate);
        return tax;
    }

    OrderItem line(double unitPrice, double quantity, Tax tax) {
        OrderItem item = new OrderItem(UUID.randomUUID());
        item.setOrder(order);
        item.setActive(true);
        item.setQuantity(quantity);
        item.setGrossPriceSingle(unitPrice);
        item.setTax(tax);
        item.setTaxRate(tax.getRate());
        return item;
    }

    AppliedDiscount discount(OrderItem item, Discount.CalcBase base, double percentOrAmount) {
        AppliedDiscount discount = new AppliedDiscount(UUID.randomUUID());
        discount.setOrder(order);
        discount.setOrderItem(item);
        discount.setCalculationsBase(base);
        if (base == Discount.CalcBase.percent || base == Discount.CalcBase.percent_increase) {
            discount.setPercent(percentOrAmount);
        } else {
            discount.setAmount(percentOrAmount);
        }
        discount.setSkipOtherDiscount(false);
        discount.setSkipClosedPriceItems(false);
        discount.setActive(true);
        if (item != null) {
            item.getAppliedDiscounts().add(discount);
        } else {
            order.setAppliedDiscounts(Collections.singletonList(discount));
        }
        return discount;
    }

    @Test
    public void lineAndOrderDiscountsAndVatOnTwoLines() {
        Tax vat23 = tax(23);
        OrderItem pizza = line(10.00, 2, vat23);
        OrderItem soup = line(7.50, 1, vat23);
        order.setOrderItems(new ArrayList<>(Arrays.asList(pizza, soup)));
        AppliedDiscount tenPercent = discount(pizza, Discount.CalcBase.percent, 10);
        AppliedDiscount fiveTen = discount(null, Discount.CalcBase.amount, 5.10);

        Calc.calculateOrder(order);

        // pizza 2 x 10.00 = 20.00 less 10 % = 18.00; soup 7.50; before the order discount 25.50
        assertEquals(2.00, tenPercent.getValue(), CENT);
        assertEquals(18.00, pizza.getGrossPriceTotal(), CENT);
        assertEquals(25.50, order.getGrossPrice(), CENT);
        assertEquals(5.10, fiveTen.getValue(), CENT);
        assertEquals(20.40, order.getGrossPriceTotal(), CENT);
        // 5.10 shared by open price: pizza 18/25.5 of it = 3.60, the last line takes the rest
        assertEquals(3.60, pizza.getGlobalDiscountPortion(), CENT);
        assertEquals(1.50, soup.getGlobalDiscountPortion(), CENT);
        assertEquals(14.40, pizza.getGrossPriceTotalWithGlobalDiscount(), CENT);
        // VAT inside 20.40 at 23 %: 20.40 * 23 / 123 = 3.81
        assertEquals(3.81, order.getTaxTotal(), CENT);
        assertEquals(16.59, order.getNetPriceTotal(), CENT);
        assertEquals(7.10, order.getDiscountTotal(), CENT);
    }

    @Test
    public void vatIsSummedPerRateAndAnIncreaseRaisesTheTotal() {
        Tax vat23 = tax(23);
        Tax vat8 = tax(8);
        OrderItem beer = line(12.30, 1, vat23);
        OrderItem salad = line(10.80, 1, vat8);
        order.setOrderItems(new ArrayList<>(Arrays.asList(beer, salad)));
        AppliedDiscount service = discount(salad, Discount.CalcBase.percent_increase, 10);

        Calc.calculateOrder(order);

        assertEquals(-1.08, service.getValue(), CENT);
        assertEquals(11.88, salad.getGrossPriceTotal(), CENT);
        assertEquals(24.18, order.getGrossPriceTotal(), CENT);
        double vat23Total = 0;
        double vat8Total = 0;
        int active = 0;
        for (OrderTaxTotalizer totalizer : order.getTaxTotalizers()) {
            if (!Boolean.TRUE.equals(totalizer.isActive())) {
                continue;
            }
            active++;
            if (totalizer.getTaxRate() == 23) {
                vat23Total = totalizer.getTotalTax();
                assertEquals(12.30, totalizer.getTotalPrice(), CENT);
            } else {
                vat8Total = totalizer.getTotalTax();
                assertEquals(11.88, totalizer.getTotalPrice(), CENT);
            }
        }
        assertEquals(2, active);
        assertEquals(2.30, vat23Total, CENT);
        assertEquals(0.88, vat8Total, CENT);
        assertEquals(3.18, order.getTaxTotal(), CENT);
        assertEquals(21.00, order.getNetPriceTotal(), CENT);
    }

    @Test
    public void paidCustomSetLastMemberWithTwoDiscountsTakesTheCentGapOnce() {
        Tax vat23 = tax(23);
        OrderItem set = line(20.00, 1, vat23);
        set.setItemSetType(ItemSet.Type.custom);
        OrderItem burger = line(10.00, 1, vat23);
        OrderItem fries = line(10.00, 1, vat23);
        for (OrderItem member : Arrays.asList(burger, fries)) {
            member.setOrderItemParent(set);
        }
        set.setSetMembers(new ArrayList<>(Arrays.asList(burger, fries)));
        order.setOrderItems(new ArrayList<>(Arrays.asList(set, burger, fries)));
        order.setStatus(Status.paid);
        set.setDiscountTotal(2.01);
        discount(burger, Discount.CalcBase.amount, 1.00);
        discount(fries, Discount.CalcBase.amount, 0.50);
        discount(fries, Discount.CalcBase.amount, 0.50);

        Calc.calculateOrder(order);

        // the set's 2.01 less the members' 2.00 leaves one cent, added to the last member once
        assertEquals(1.01, fries.getDiscountTotal(), CENT);
        assertEquals(2.01, order.getDiscountItem(), CENT);
        assertEquals(17.99, order.getGrossPriceTotal(), CENT);
    }

    @Test
    public void aCancelledPaymentLeavesItsAmountToPay() {
        order.setOrderItems(new ArrayList<>(Arrays.asList(line(10.00, 2, tax(23)))));
        Calc.calculateOrder(order);
        Payment card = new Payment(UUID.randomUUID());
        card.setSubtotalAmount(20.00);
        card.setActive(false);
        Payment cash = new Payment(UUID.randomUUID());
        cash.setSubtotalAmount(5.00);
        cash.setActive(true);
        order.getPayments().addAll(Arrays.asList(card, cash));

        assertEquals(15.00, order.getLeftToPayValue(), CENT);
    }

    @Test
    public void directCardPointsWithNoMinimumSet() {
        LoyaltyCardType direct = new LoyaltyCardType(UUID.randomUUID());
        direct.setCardType("direct");
        direct.setPointsThreshold(10.0);
        direct.setCreatedAt(new Date());
        direct.setUpdatedAt(direct.getCreatedAt());
        direct.setActive(true);
        direct.persist();

        assertEquals(2.5, LoyaltyCardType.getDirectValue(25.00), CENT);
    }
}
