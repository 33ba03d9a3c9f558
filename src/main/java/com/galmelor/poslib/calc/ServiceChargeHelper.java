/*
 * Rewrites an order's item list around service charges, loyalty payments and refundable deposits.
 * When isServiceChargeEligible holds, splitServiceChargeItems turns each item that includes
 * service into a service set: a normal item plus a service-charge item taxed with findServiceTax.
 * Otherwise collapseServiceSets folds such sets back into one item. At payment,
 * processOrderOnPayment compensates items if the preference allows, moves refundable-deposit items
 * to a new order, turns loyalty points discounts into loyalty payments, and then replaces service
 * sets and mixed pizzas with different taxes by their members. The Order and its items are changed
 * in place, and item lists are rebuilt by copying them, clearing them and re-adding each item
 * through order.addOrderItem.
 */
package com.galmelor.poslib.calc;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.BarcodeInfo;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentSettings;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.welroria.generated.TaxTableWelroRia;

/**
 * Static helpers only; every method works on the Order and OrderItem objects it is given and keeps
 * no state of its own.
 */
public class ServiceChargeHelper {
    public static final String TAG = "ServiceChargeHelper";

    /**
     * Builds one loyalty-card Payment for the given amount and adds it to the order's payment
     * list, so each call adds another payment. The caller's id, which
     * applyLoyaltyCardPointsPayments passes as the transaction id, becomes the payment id rather
     * than the id that createPaymentSettings generates.
     */
    public static Payment createLoyaltyPayment(UUID id,  Order order, LoyaltyCard card, double amount, POSlibApp posLibApp,  PaymentMethod paymentMethod) {
        // The settings carry the rounded amount, the payment method and a zero tip; the payment's
        // method, type, currency factor and depletion type are all read from that method.
        PaymentSettings settings = createPaymentSettings(order, amount, paymentMethod);


        Date paymentDate = PBLDateUtils.getDate();

        Payment payment = new Payment();
        payment.setCreatedAt(paymentDate);
        payment.setId(id);
        payment.setPaymentType(settings.getPaymentMethod().getType());
        payment.setCurrencyFactor(settings.getPaymentMethod().getCurrencyFactor());
        payment.setReceiptType(PaymentType.loyalty_card);
        payment.setMethod(settings.getPaymentMethod());
        payment.setMethodName(settings.getPaymentMethod().getName());
        payment.setDepletionType(settings.getPaymentMethod().getDepletionType());
        payment.setOrder(order);
        payment.setCashier(order.getCashier());
        payment.setTerminalShortId(posLibApp.getTerminalShortId());
        // Amount and change are rounded half up to two decimals before being stored as doubles.
        payment.setAmount(settings.getAmount().setScale(2, RoundingMode.HALF_UP).doubleValue());
        payment.setChange(settings.getChange().setScale(2, RoundingMode.HALF_UP).doubleValue());
        payment.setStatus(settings.isDeposit() ? Status.deposit : Status.paid);
        payment.setTipAmount(settings.getTip());
        // The subtotal is amount minus change at DECIMAL64 precision, then rounded, so an amount
        // of 12.50 with zero change gives a subtotal of 12.50.
        payment.setSubtotalAmount(settings.getAmount().subtract(settings.getChange(), MathContext.DECIMAL64).setScale(2, RoundingMode.HALF_UP).doubleValue());

        payment.setLoyaltyCard(card);

        // The payment is linked to the order in both directions: setOrder above and this add to
        // the order's list.
        order.getPayments().add(payment);

        return payment;
    }


    /**
     * Wraps the order, the rounded amount and the method in new PaymentSettings with a fresh
     * random id, trial off and a zero tip.
     */
    public static PaymentSettings createPaymentSettings(Order order, double amount, PaymentMethod paymentMethod) {
        // The amount is rounded half up to two decimals, for example 9.995 becomes 10.00.
        BigDecimal bigDecAmount = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);

        PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), order, false, bigDecAmount, BigDecimal.ZERO, paymentMethod);

        // The setters chain, so setTip is called on the same settings object that setTrial
        // returned.
        paymentSettings
                .setTrial(false)
                .setTip(new BigDecimal(0.0));

        return paymentSettings;
    }

    /**
     * Returns the first active tax row whose rate is 8.00, found through a query string;
     * splitServiceCharge assigns it to every service-charge item it creates.
     */
    public static Tax findServiceTax() {
        return TaxTableWelroRia.getFirst("active=1 AND rate=8.00", null);
    }



    /**
     * Dissolves a set into standalone entries: each active member loses its parent and set type
     * and becomes an entry, the set's single discount is spread over the members, and the set is
     * deactivated. The returned list holds the members followed by the now-inactive set, and the
     * caller re-adds all of them to the order.
     */
    public static List ungroupActiveSetMembers(OrderItem set) {
        Date now = PBLDateUtils.getDate();
        List<OrderItem> activeSetMembers = set.getActiveSetMembers();
        for (OrderItem setMember : set.getActiveSetMembers()) {
            setMember.setOrderItemParent(null);
            setMember.setItemSetType(null);
            setMember.setEntry(true);

            setMember.setUpdatedAt(now);
            setMember.setSynced(false);
        }

        // Runs while the set still lists its members, because the propagation reads
        // getActiveSetMembers of the set; the member list is cleared only on the next step.
        propagateAppliedDiscountToSetMembers(set.getOrder(), set);

        set.getSetMembers().clear();

        set.setActive(false);
        set.setTransformed(true);
        set.setItemSetType(null);
        set.setUpdatedAt(now);
        set.setSynced(false);

        // The inactive set is returned too, so it stays in the order's item list as a transformed
        // entry.
        activeSetMembers.add(set);

        return activeSetMembers;
    }


    /**
     * Turns a service set into separate items. It requires exactly two active members and throws
     * otherwise; the first member is treated as the normal item and the second as the service
     * item. This matches the order in which splitServiceCharge adds them. The set's discounts are
     * split between the two by gross price.
     */
    public static List splitServiceSet(OrderItem orderItemServiceSet) throws Exception {
        final List<OrderItem> setMembers = orderItemServiceSet.getActiveSetMembers();
        if (setMembers.size() != 2) {
            // The message reports the size of all set members, which can differ from the active
            // count checked above.
            throw new Exception("service set size should be " + 2 + ", is " + orderItemServiceSet.getSetMembers().size());
        }

        OrderItem orderItemNormal = PBLUtils.getObjectFromCollection(setMembers, 0);
        OrderItem orderItemService = PBLUtils.getObjectFromCollection(setMembers, 1);

        orderItemNormal.setOrderItemParent(null);
        orderItemService.setOrderItemParent(null);
        orderItemService.setTransformed(true);

        // The normal item keeps a link to its service item after both leave the set.
        orderItemNormal.setOrderItemService(orderItemService);

        orderItemService.setMealSize(null);
        orderItemService.setService(true);

        orderItemNormal.setItemSetType(null);
        orderItemService.setItemSetType(null);

        List<AppliedDiscount> serviceChargeDiscounts = orderItemServiceSet.getActiveDiscounts();
        // Each set discount moves to the service item, and a new copy is attached to the normal
        // item; the amounts are then divided by the normal item's share of the set's pure gross
        // price.
        for (AppliedDiscount serviceChargeDiscount : serviceChargeDiscounts) {
            serviceChargeDiscount.setOrderItem(orderItemService);
            orderItemService.addAppliedDiscount(serviceChargeDiscount);

            AppliedDiscount normalItemDiscount = new AppliedDiscount(serviceChargeDiscount, orderItemNormal, serviceChargeDiscount.getOrder(), serviceChargeDiscount.getAuthorizedByUser());
            orderItemNormal.addAppliedDiscount(normalItemDiscount);

            // Normal share is discount amount times the rounded price ratio. With a set of 10.00,
            // a normal item of 8.00 and a discount of 2.00, the ratio is 0.8 and the normal share
            // is 1.60.
            double normalDiscountAmount = PBLUtils.round(serviceChargeDiscount.getAmount() * PBLUtils.round(orderItemNormal.getGrossPricePure() / orderItemServiceSet.getGrossPricePure()));
            // The service share is the new copy's amount as constructed minus the normal share; if
            // that amount is the original 2.00, the service item keeps 0.40.
            double serviceChargeDiscountAmount = PBLUtils.round(normalItemDiscount.getAmount() - normalDiscountAmount);

            serviceChargeDiscount.setAmount(serviceChargeDiscountAmount);
            normalItemDiscount.setAmount(normalDiscountAmount);
            normalItemDiscount.setOrder(serviceChargeDiscount.getOrder());
            normalItemDiscount.setCalculationsBase(serviceChargeDiscount.getCalculationsBase());
            normalItemDiscount.setStatus(serviceChargeDiscount.getStatus());
            normalItemDiscount.setSynced(false);
            normalItemDiscount.setLoyaltyCard(serviceChargeDiscount.getLoyaltyCard());
            serviceChargeDiscount.setSynced(false);
        }
        // After the move the discounts are held only by the two members, not by the set.
        orderItemServiceSet.getAppliedDiscounts().clear();

        orderItemServiceSet.getSetMembers().clear();
        // The set is kept but deactivated and marked transformed, and it is returned so the caller
        // re-adds it.
        orderItemServiceSet.setActive(false);
        orderItemServiceSet.setTransformed(true);

        Date now = PBLDateUtils.getDate();

        orderItemNormal.setUpdatedAt(now);
        orderItemService.setUpdatedAt(now);
        orderItemServiceSet.setUpdatedAt(now);

        orderItemNormal.setSynced(false);
        orderItemService.setSynced(false);
        orderItemServiceSet.setSynced(false);

        // The result order is normal item, service item, then inactive set, and
        // processOrderOnPayment adds them to the order in that order.
        List split = new ArrayList(3);
        split.add(orderItemNormal);
        split.add(orderItemService);
        split.add(orderItemServiceSet);

        return split;
    }


    /**
     * Reverses a service split inside the set itself. Each member's ingredients and note move to
     * the set, and the member is deactivated. The set's type is cleared, and the set is marked
     * printed if any member had already been sent to the kitchen. The members stay in the set's
     * member list.
     */
    public static void collapseServiceSet(POSlibApp posLibApp, Order order, OrderItem orderItemServiceSet) {
        boolean previouslyPrinted = false;
        for (OrderItem setMember : orderItemServiceSet.getSetMembers()) {
            for (OrderItemIngredient orderItemIngredient : setMember.getOrderItemIngredients()) {
                // Each ingredient is re-parented before being added, so its owner reference
                // matches the list that holds it.
                orderItemIngredient.setOrderItem(orderItemServiceSet);
                orderItemServiceSet.getOrderItemIngredients().add(orderItemIngredient);
            }
            if (order.getOrderItemNote(setMember) != null) {
                order.moveOrderItemNoteToNewParent(setMember, orderItemServiceSet);
            }
            // The member's list is emptied after the move, so each ingredient belongs to one item
            // only.
            setMember.getOrderItemIngredients().clear();
            setMember.setActive(false);
            setMember.setTransformed(true);
            // One printed member is enough to mark the whole collapsed item as printed below.
            if (setMember.isKitchenNotified(null, null)) {
                previouslyPrinted = true;
            }
        }

        // Clearing the type stops collapseServiceSets and processOrderOnPayment from treating this
        // item as a service set again.
        orderItemServiceSet.propagateItemSetType(null);

        if (previouslyPrinted) {
            orderItemServiceSet.setKitchenNotified(ReceiptStatus.printed, posLibApp, order.getUser(), PBLDateUtils.getDate());
        }
    }


    /**
     * Converts one item into a service set in place. Two copies of it become members: a normal
     * item priced at the single gross price minus the service price, and a service-charge item
     * priced at the service price. For example, 12.00 with a service price of 1.50 gives a normal
     * item of 10.50 and a service item of 1.50. The original item is returned as the set parent.
     */
    public static OrderItem splitServiceCharge(POSlibApp posLibApp, Order order, OrderItem orderItem) {
        OrderItem normalOrderItem = new OrderItem(orderItem, false);
        OrderItem serviceChargeItem = new OrderItem(orderItem, false);

        double servicePrice = orderItem.getSingleServicePrice();
        double normalItemPrice = PBLUtils.round(orderItem.getGrossPriceSingle() - servicePrice);
        normalOrderItem.setGrossPriceSingle(normalItemPrice);
        normalOrderItem.setGrossPrice(normalItemPrice);
        normalOrderItem.setGrossPricePure(normalItemPrice);

        normalOrderItem.setOrderItemParent(orderItem);
        normalOrderItem.setOrderItemService(serviceChargeItem);
        normalOrderItem.setOrder(order);

        // All ingredients move to the normal item; the service-charge item has none.
        for (OrderItemIngredient orderItemIngredient : orderItem.getOrderItemIngredients()) {
            orderItemIngredient.setOrderItem(normalOrderItem);
            normalOrderItem.getOrderItemIngredients().add(orderItemIngredient);
        }
        orderItem.getOrderItemIngredients().clear();
        // Old members are dropped, so after the two adds below the set has exactly the two members
        // that splitServiceSet expects.
        orderItem.getSetMembers().clear();

        Tax tax = findServiceTax();
        // If the tax has no code, refresh() is called on it before its name, code and rate are
        // copied onto the service item.
        if (tax.getCode() == null) {
            tax.refresh();
        }

        serviceChargeItem.setTax(tax);
        serviceChargeItem.setTaxName(tax.getName());
        serviceChargeItem.setTaxCode(tax.getCode());
        serviceChargeItem.setTaxRate(tax.getRate());

        // The caller only passes items with a meal size, and the service item takes its name from
        // that meal size's service name.
        serviceChargeItem.setItemName(orderItem.getMealSize().getServiceName());

        serviceChargeItem.setService(true);

        serviceChargeItem.setWeighable(false);
        serviceChargeItem.setLateWeighted(false);
        serviceChargeItem.setGrossPriceSingle(servicePrice);
        serviceChargeItem.setGrossPriceTotal(servicePrice);
        serviceChargeItem.setGrossPrice(servicePrice);
        serviceChargeItem.setGrossPricePure(servicePrice);
        // The service item is not weighed, has no place, and its global-discount price equals its
        // plain service price.
        serviceChargeItem.setPlace(PlaceType.none);

        serviceChargeItem.setGrossPriceWithGlobalDiscount(servicePrice);

        serviceChargeItem.setOrderItemParent(orderItem);
        serviceChargeItem.setOrder(order);

        // The item's note goes to the normal member, since the parent now only groups the two.
        if (order.getOrderItemNote(orderItem) != null) {
            order.moveOrderItemNoteToNewParent(orderItem, normalOrderItem);
        }

        // The normal member is added first and the service member second; splitServiceSet reads
        // them back by these positions.
        orderItem.addSetMember(normalOrderItem);
        orderItem.addSetMember(serviceChargeItem);

        // Tags the item as a service set, the type that collapseServiceSets and
        // processOrderOnPayment look for.
        orderItem.propagateItemSetType(ItemSet.Type.service);

        // If the item had already been sent to the kitchen, both new members are marked printed as
        // well.
        if (orderItem.isKitchenNotified(null, null)) {
            normalOrderItem.setKitchenNotified(ReceiptStatus.printed, posLibApp, order.getUser(), PBLDateUtils.getDate());
            serviceChargeItem.setKitchenNotified(ReceiptStatus.printed, posLibApp, order.getUser(), PBLDateUtils.getDate());
        }

        return orderItem;
    }

    /**
     * Calculates the order, then rebuilds its whole item list at most once, and only if some item
     * includes service. Qualifying items are replaced by their service sets, and all other items
     * are re-added unchanged.
     */
    public static void splitServiceChargeItems(Order order, POSlibApp posLibApp) {
        Calc.calculateOrder(order);

        final List<OrderItem> presplitOrderItems = order.getOrderItems(true);
        // rebuild the item list once, if any item includes service
        for (OrderItem orderItem : presplitOrderItems) {
            if (!orderItem.isIncludeService()) {
                continue;
            }
            // The list is copied before it is cleared, because the items are re-added from the
            // copy and the list is not changed while it is being iterated.
            final List<OrderItem> previousItems = new ArrayList<OrderItem>(order.getOrderItems());
            order.getOrderItems().clear();
            for (OrderItem previousItem : previousItems) {
                // Only active plain items with a meal size are split; sets, mixed pizzas and items
                // without a meal size are copied unchanged.
                if (previousItem.isActive() && previousItem.isIncludeService() && !previousItem.isSet() && !previousItem.isMixedPizza() && previousItem.getMealSize() != null) {
                    try {
                        // add two items, instead of the one
                        order.addOrderItem(splitServiceCharge(posLibApp, order, previousItem));
                    } catch (Exception e) {
                        // If splitting throws, the user sees a toast, the error is logged and the
                        // original item is kept.
                        posLibApp.showToast(R.string.bistro_error_split_service_charge, 2);
                        Log.e(TAG, "error splitting OrderItem for service charge", e);
                        // fallback
                        order.addOrderItem(previousItem);
                    }
                } else {
                    // only copy
                    order.addOrderItem(previousItem);
                }
            }
            // Stops after the first rebuild, since that single pass already handled every item in
            // the order.
            return;
        }
    }

    /**
     * Mirror of splitServiceChargeItems: if any service set exists, the list is rebuilt once, with
     * each active service set collapsed and every item, collapsed or not, re-added in its old
     * position.
     */
    public static void collapseServiceSets(Order order, POSlibApp posLibApp) {
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (!orderItem.isSet() || orderItem.getItemSetType() != ItemSet.Type.service) {
                continue;
            }

            final List<OrderItem> previousItems = new ArrayList<OrderItem>(order.getOrderItems());
            order.getOrderItems().clear();
            for (OrderItem previousItem : previousItems) {
                if (previousItem.isActive() && previousItem.isSet() && previousItem.getItemSetType() == ItemSet.Type.service) {
                    collapseServiceSet(posLibApp, order, previousItem);
                }
                // only copy
                order.addOrderItem(previousItem);
            }
            // One rebuild covers all service sets, so the loop ends here.
            return;
        }
    }


    /**
     * Gives the same result as isAllOrderItemsRefundableDeposit but checks every item instead of
     * stopping at the first miss; an order without items yields true.
     */
    public static boolean isAllItemIsRefundableDeposit(Order order) {
        boolean isRefundableDeposit = true;
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (!orderItem.isRefundableDeposit()) {
                isRefundableDeposit = false;
            }
        }

        return isRefundableDeposit;
    }


    /**
     * checks if *all* order items are marked &quot;refundable deposit&quot;
     * @return true only if each active order item is marked as refundable deposit
     */
    public static boolean isAllOrderItemsRefundableDeposit(Order order) {
        // Returns at the first item that is not a refundable deposit; with no items the loop is
        // skipped and the result is true.
        for (OrderItem item : order.getOrderItems(true)) {
            if (!item.isRefundableDeposit()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Map key pairing a loyalty card with a transaction id, so items are grouped by both values
     * together.
     */
    public static class LoyaltyTransactionContainer {
        public final UUID transactionId;
        public final LoyaltyCard card;

        public LoyaltyTransactionContainer(LoyaltyCard card, UUID transactionId) {
            this.transactionId = transactionId;
            this.card = card;
        }

        public LoyaltyCard getCard() {
            return card;
        }

        public UUID getTransactionId() {
            return transactionId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LoyaltyTransactionContainer) {
                // Equal only when both the transaction id and the card are equal; both fields must
                // be non-null, or equals and hashCode throw.
                return transactionId.equals(((LoyaltyTransactionContainer) obj).getTransactionId())
                        && card.equals(((LoyaltyTransactionContainer) obj).getCard());
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // The hash is built from the card id string followed by the transaction id string.
            return (card.getId().toString() + transactionId.toString()).hashCode();
        }
    }


    /**
     * Converts loyalty points discounts into payments in three passes. Items with such a discount
     * but no transaction id first get one id per card. Items are then grouped by card and
     * transaction id while their discount totals are summed. Finally one loyalty payment is
     * created per group and linked to the group's items and their active set members.
     */
    public static void applyLoyaltyCardPointsPayments(Order order, POSlibApp posLibApp) {
        Map<LoyaltyTransactionContainer, Double>  containerTotalAmountMap = new HashMap<LoyaltyTransactionContainer, Double>();
        // The loyalty payment method decides the mode: with free sale the discounts stay on the
        // items and the payments are zero, otherwise the discounts are removed and replaced by
        // payments of the same total.
        PaymentMethod paymentMethod =PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());

        Map<LoyaltyTransactionContainer, List<OrderItem>> containerOrderItemsMap = new HashMap<LoyaltyTransactionContainer, List<OrderItem>>();

        // Card id to newly generated transaction id, so all items of one card without an id share
        // the same one.
        Map<UUID, UUID> cardTransactionIds = new HashMap<UUID, UUID>();
        for (OrderItem orderItem : order.getOrderItems(true)){
            // Every item with a loyalty points discount gets a transaction id first, newly
            // generated once per card, so items can be grouped by card and transaction below.
            if (orderItem.hasLoyaltyCardPointsDiscount() && orderItem.getTransactionId() == null) {
                //Ensure all orderItems in the order containing a loyalty promotion
                // get a transaction id.
                UUID cardId = orderItem.getLoyaltyCardFromPointsDiscount().getId();
                // Items that already carried a transaction id keep it, so one card can end up with
                // several groups and payments.
                if (!cardTransactionIds.containsKey(cardId)) {
                    cardTransactionIds.put(cardId, UUID.randomUUID());
                }
                orderItem.setTransactionId(cardTransactionIds.get(cardId));

            }
        }

        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.hasLoyaltyCardPointsDiscount()) {
               LoyaltyCard loyaltyCard  = orderItem.getLoyaltyCardFromPointsDiscount();
               // The discount total is read before removeLoyaltyCardPointsDiscount runs further
               // down for this item.
               double total = orderItem.getDiscountTotal();
               LoyaltyTransactionContainer transactionContainer = new LoyaltyTransactionContainer(loyaltyCard, orderItem.getTransactionId());

               // Totals are summed per group; items with discounts of 3.00 and 2.50 in one group
               // give a single payment of 5.50.
               if (containerTotalAmountMap.containsKey(transactionContainer)) {
                    Double  amount = containerTotalAmountMap.get(transactionContainer);
                    containerTotalAmountMap.put(transactionContainer, amount + total);
               } else {
                    containerTotalAmountMap.put(transactionContainer, total);
               }

               //check if the transaction container already contains orderItem
               if (containerOrderItemsMap.containsKey(transactionContainer)) {
                    List<OrderItem> orderItems = containerOrderItemsMap.get(transactionContainer);
                    orderItems.add(orderItem);
                    containerOrderItemsMap.put(transactionContainer, orderItems);
                } else {
                    List<OrderItem> orderItems = new ArrayList<OrderItem>();
                    orderItems.add(orderItem);
                    containerOrderItemsMap.put(transactionContainer, orderItems);
               }
                // Without free sale the discount is taken off the item, because its value is paid
                // by the loyalty payment instead.
                if (!paymentMethod.isFreeSale()) {
                    orderItem.removeLoyaltyCardPointsDiscount();
                }

            }
        }

        // HashMap iteration order is unspecified, so the order in which payments are added to the
        // order is not fixed.
        for (Map.Entry<LoyaltyTransactionContainer, Double> entry :  containerTotalAmountMap.entrySet()) {
            Payment payment;

            if (paymentMethod.isFreeSale()) {
                // Free sale: the payment records the card and transaction with a zero amount.
                payment = createLoyaltyPayment(entry.getKey().getTransactionId(),
                        order,
                        entry.getKey().getCard(),
                        0.0,
                        posLibApp,
                        paymentMethod);

                for (OrderItem orderItem  : containerOrderItemsMap.get(entry.getKey())){
                    orderItem.setPaidWithLoyaltyCard(true);
                    orderItem.setPayment(payment);

                    // Active set members get the same payment link as their parent.
                    for (OrderItem activeSetOrderItem : orderItem.getActiveSetMembers()) {
                        activeSetOrderItem.setPaidWithLoyaltyCard(true);
                        activeSetOrderItem.setPayment(payment);
                    }
                }
            } else {
                // The group total is rounded with PBLUtils.round before it becomes the payment
                // amount.
                payment = createLoyaltyPayment(entry.getKey().getTransactionId(),
                        order,
                        entry.getKey().getCard(),
                        PBLUtils.round(entry.getValue()),
                        posLibApp,
                        paymentMethod);

                for (OrderItem orderItem  : containerOrderItemsMap.get(entry.getKey())){
                    orderItem.setPaidWithLoyaltyCard(true);
                    orderItem.setPayment(payment);

                    for (OrderItem activeSetOrderItem : orderItem.getActiveSetMembers()) {
                        activeSetOrderItem.setPaidWithLoyaltyCard(true);
                        activeSetOrderItem.setPayment(payment);
                    }
                }
            }
        }

        // The order is recalculated only if at least one payment was created.
        if (!containerTotalAmountMap.isEmpty()) {
            Calc.calculateOrder(order);
        }


    }

    /**
     * Moves refundable-deposit items into a new order when the order mixes them with other items,
     * and returns that new order. It returns null when no item, or every item, is a refundable
     * deposit, and the order is then left unchanged.
     */
    public static Order splitRefundableDepositOrder(Order order, POSlibApp posLibApp) {
        List<OrderItem> refundableDeposits = new ArrayList<OrderItem>();
        boolean isRefundableDeposit = true;
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.isRefundableDeposit()) {
                refundableDeposits.add(orderItem);
            } else {
                isRefundableDeposit = false;
            }
        }

        // Both conditions are needed: at least one item is not a deposit, and at least one item
        // is.
        if (!isRefundableDeposit && !refundableDeposits.isEmpty()) {
            order.getOrderItems().removeAll(refundableDeposits);

            // A targeted global discount is reduced by the moved items' gross totals with global
            // discount, with a floor of zero. A 10.00 discount with deposits of 2.50 and 1.50
            // becomes 6.00, while deposits of 12.00 would give -2.00, which is set to 0.
            if (order.getActiveGlobalDiscount() != null &&
                    order.getActiveGlobalDiscount().isTarget()) {
                AppliedDiscount movedGlobalDiscount = order.getActiveGlobalDiscount();
                // adjust global discount
                double sumOfRefundableDeposit = 0;
                for (OrderItem refundableDeposit : refundableDeposits) {
                    sumOfRefundableDeposit += refundableDeposit.getGrossPriceTotalWithGlobalDiscount();
                }

                movedGlobalDiscount.setAmount(
                        PBLUtils.round(
                                movedGlobalDiscount.getAmount() - sumOfRefundableDeposit));

                if (movedGlobalDiscount.getAmount() < 0) {
                    movedGlobalDiscount.setAmount(0D);
                }
            }

            // The remaining order is recalculated before the new order is started from it.
            Calc.calculateOrder(order);

            Order newOrder = Order.startNewOrder(posLibApp, Status.paid_refundable_deposit, PBLDateUtils.getDate(),
                    order.getUser(), order);

            // Items are re-pointed to the new order one by one after being added, then the new
            // order is calculated.
            newOrder.getOrderItems().addAll(refundableDeposits);
            for (OrderItem refundableDeposit : refundableDeposits) {
                refundableDeposit.setOrder(newOrder);
            }

            Calc.calculateOrder(newOrder);

            return newOrder;
        } else {
            return null;
        }
    }

    /**
     * propagates the single active discount of a set to its members
     */
    public static void propagateAppliedDiscountToSetMembers(Order order, OrderItem orderItemSet) {
        // Acts only when the set has exactly one active discount; otherwise nothing changes. Each
        // active member gets a copy whose value is the member's own discount total if that is
        // nonzero. If it is zero, the value is the member's gross share of the set, rounded down
        // to two places, times the discount value, also rounded down. The last member absorbs any
        // remainder. With a set of 30.00 split 10/10/10 and a value of 5.00, each share is 0.33 ×
        // 5.00 = 1.65, their sum is 4.95, and the last member's value becomes 1.70.
        List<AppliedDiscount> activeDiscounts = orderItemSet.getActiveDiscounts();
        if (activeDiscounts.size() == 1) {
            AppliedDiscount appliedDiscount = activeDiscounts.get(0);
            double maxGrossDiscountedAmount = orderItemSet.getGrossPrice();
            List<OrderItem> orderItemMembers = orderItemSet.getActiveSetMembers();
            double availableAccumulatedDiscount = 0d;
            for (int i = 0; i < orderItemMembers.size(); i++) {
                OrderItem orderItem = orderItemMembers.get(i);
                AppliedDiscount newAppliedDiscount = new AppliedDiscount(appliedDiscount, orderItem, order, appliedDiscount.getAuthorizedByUser());
                double accumulatedDiscountShare =
                        orderItem.getDiscountTotal() != 0 ? orderItem.getDiscountTotal() :
                                PBLUtils.roundDown(
                                        PBLUtils.roundDown(orderItem.getGrossPrice() / maxGrossDiscountedAmount, 2) *
                                                newAppliedDiscount.getValue(),
                                        2);

                newAppliedDiscount.setValue(PBLUtils.round(accumulatedDiscountShare));
                // For a target-based discount the amount is the absolute value of the member's
                // discount total; for other bases it is the absolute rounded share. In both cases
                // a negative member total switches the base to amount_increase.
                if (newAppliedDiscount.getCalculationsBase() == Discount.CalcBase.target) {
                    if(orderItem.getDiscountTotal()<0){
                        newAppliedDiscount.setCalculationsBase(Discount.CalcBase.amount_increase);
                    } else{
                        newAppliedDiscount.setCalculationsBase(Discount.CalcBase.amount);
                    }
                    newAppliedDiscount.setAmount(Math.abs(orderItem.getDiscountTotal()));
                } else {
                    if(orderItem.getDiscountTotal()<0){
                        newAppliedDiscount.setCalculationsBase(Discount.CalcBase.amount_increase);
                    } else{
                        newAppliedDiscount.setCalculationsBase(Discount.CalcBase.amount);
                    }
                    newAppliedDiscount.setAmount(Math.abs(PBLUtils.round(accumulatedDiscountShare)));
                }
                newAppliedDiscount.setLoyaltyCard(appliedDiscount.getLoyaltyCard());

                availableAccumulatedDiscount += PBLUtils.round(accumulatedDiscountShare);

                orderItem.addAppliedDiscount(newAppliedDiscount);
                // Only the last member's value is adjusted for the remainder; its amount was
                // already set above.
                if (i == orderItemMembers.size() - 1) {
                    // give the last set member the discount remainder
                    double restAmount = appliedDiscount.getValue() - availableAccumulatedDiscount;
                    if (restAmount != 0) {
                        newAppliedDiscount.setValue(PBLUtils.round(accumulatedDiscountShare + restAmount));
                    }
                }
            }
            // set discount inactive
            appliedDiscount.setActive(false);
        }
    }

    /**
     * True for open orders whose target is a table, delivery or reservation, or that have an order
     * car; the status check applies to all four cases.
     */
    public static boolean isServiceChargeEligible(Order order) {
        return (order.getTarget() == Target.table
                || order.getTarget() == Target.delivery
                || order.getTarget() == Target.reservation
                || order.hasOrderCar())
                && order.getStatus() == Status.open;
    }


    /**
     * Runs only when some part of the order is not paid by loyalty card. It sums points per card
     * id from eligible items and writes one BarcodeInfo row per card id under the order's barcode.
     */
    public static void processBarcodeInfo(Order order, POSlibApp posLibApp) {
        if (order.getNonLoyaltyCardFraction().doubleValue() != 0.0) {

            // aggregate points from Items in order
            Map<String, Integer> kekemekeCardPointsCountMap = new HashMap<String, Integer>();

            for (OrderItem orderItem : order.getOrderItems(true)) {
                // Items with a voucher discount add no points.
                if (orderItem.hasVoucherDiscount()) {
                    // orderItem is redeemed, don't add points
                } else {
                    if (orderItem.isSet()) {
                        // case 1: set
                        if (orderItem.getItemSet() != null && orderItem.getItemSet().isAddKekemekePoints()) {
                            // A set either counts its own meal size points, when it is flagged as
                            // a points value and has a card id and positive points, or falls back
                            // to summing its members' points.
                            if (orderItem.getItemSet().isKekemekePointsValue() &&
                                    orderItem.getMealSize().getKekemekeCardId() != null &&
                                    orderItem.getMealSize().getKekemekeCardPoints() > 0) {
                                // case 1.a: set, aggregate points
                                Integer numPoints = kekemekeCardPointsCountMap.get(orderItem.getMealSize().getKekemekeCardId());
                                if (numPoints == null) {
                                    numPoints = 0;
                                }
                                // Points times quantity is cast to int, which drops any fraction.
                                numPoints += (int) (orderItem.getMealSize().getKekemekeCardPoints() * orderItem.getQuantity());
                                kekemekeCardPointsCountMap.put(orderItem.getMealSize().getKekemekeCardId(), numPoints);
                            } else {
                                // case 1.b: set calculate set set members' points
                                for (OrderItem setMember : orderItem.getActiveSetMembers()) {
                                    if (setMember.getItem() != null &&
                                            setMember.getItem().isAddKekemekePoints() && setMember.getMealSize() != null
                                            && setMember.getMealSize().getKekemekeCardId() != null &&
                                            setMember.getMealSize().getKekemekeCardPoints() > 0) {
                                        // accumulate points to map of cardId -> numPoints
                                        Integer numPoints = kekemekeCardPointsCountMap.get(setMember.getMealSize().getKekemekeCardId());
                                        if (numPoints == null) {
                                            numPoints = 0;
                                        }
                                        // Member points are multiplied by the set's quantity, not
                                        // by the member's own quantity.
                                        numPoints += (int) (setMember.getMealSize().getKekemekeCardPoints() * orderItem.getQuantity());
                                        kekemekeCardPointsCountMap.put(setMember.getMealSize().getKekemekeCardId(), numPoints);
                                    }
                                }
                            }
                        }
                    } else {
                        if (orderItem.getItem() != null &&
                                orderItem.getItem().isAddKekemekePoints() && orderItem.getMealSize() != null
                                && orderItem.getMealSize().getKekemekeCardId() != null && orderItem.getMealSize().getKekemekeCardPoints() > 0) {
                            // case 2: not a set

                            // accumulate points to map of cardId -> numPoints
                            Integer numPoints = kekemekeCardPointsCountMap.get(orderItem.getMealSize().getKekemekeCardId());
                            if (numPoints == null) {
                                numPoints = 0;
                            }
                            numPoints += (int) (orderItem.getMealSize().getKekemekeCardPoints() * orderItem.getQuantity());
                            kekemekeCardPointsCountMap.put(orderItem.getMealSize().getKekemekeCardId(), numPoints);
                        }
                    }
                }
            }

            // If the order has no barcode yet, an order number is assigned when it is still -1,
            // with createdAt taken from the first item's date, and then the barcode is generated.
            if (order.getBarcode() == null) {
                if (order.getOrderNo() == -1) {
                    order.setOrderNo(PBLDbUtils.getOrderNo());
                    order.setCreatedAt(order.getFirstOrderItemDate(PBLDateUtils.getDate()));
                }
                order.generateOrderBarcode(posLibApp);
            }
            // create barcode table entries for card-specific orderNo
            for (Map.Entry<String, Integer> entry : kekemekeCardPointsCountMap.entrySet()) {
                BarcodeInfo barcodeInfo = new BarcodeInfo();
                barcodeInfo.setId(UUID.randomUUID());
                barcodeInfo.setBarcode(order.getBarcode());
                barcodeInfo.setKekemekeCardId(entry.getKey());
                barcodeInfo.setUsed(false);
                barcodeInfo.setSource(PushableAbstractBean.Source.terminal);
                barcodeInfo.setPoints(entry.getValue());
                barcodeInfo.persistWithTime(PBLDateUtils.getDate());
            }
        }
    }

    /**
     * Splits service items for eligible orders and collapses service sets for all others, so
     * calling it again after eligibility changes switches the item list between the two forms.
     */
    public static void processOrder(Order order, POSlibApp posLibApp) {
        if (isServiceChargeEligible(order)) {
            splitServiceChargeItems(order, posLibApp);
        } else {
            collapseServiceSets(order, posLibApp);
        }
    }

    /**
     * Final preparation for payment; returns the refundable-deposit order or null. The need for a
     * physical rebuild is checked before any step changes the items. Compensation, the deposit
     * split and loyalty payments then run in that order. Only if the check found an item is the
     * list rebuilt and the order recalculated.
     */
    public static Order processOrderOnPayment(Order order, POSlibApp posLibApp) {
        boolean physicallyMergeOrderItems = false;
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.isSet() && orderItem.getItemSetType() == ItemSet.Type.service ||
                    orderItem.isDifferentTaxesMixedPizza()) {
                physicallyMergeOrderItems = true;
                break;
            }
        }

        // The preference is checked first, so compensateOrderItems runs only when compensation is
        // enabled.
        boolean compensated = PBLPreferencesUtils.getCompensateOrderItems(true) &&
                order.compensateOrderItems(posLibApp, false);
        if (compensated) {
            // if some OrderItems have been compensated, re-calculate the order
            Calc.calculateOrder(order);
        }

        // first step: split refundable deposits
        Order refundableDepositOrder = splitRefundableDepositOrder(order, posLibApp);

        applyLoyaltyCardPointsPayments(order, posLibApp);

        // With nothing to rebuild, the deposit order from the first step is still returned.
        if (!physicallyMergeOrderItems) {
            return refundableDepositOrder;
        }

        order.setUpdatedAt(new Date());
        final List<OrderItem> previousItems = new ArrayList<OrderItem>(order.getOrderItems());
        order.getOrderItems().clear();
        for (OrderItem previousItem : previousItems) {
            // Each active service set is replaced by its normal item, its service item and the
            // inactive set; if that fails, the set is kept whole and a toast and log entry report
            // it.
            if (previousItem.isActive() && previousItem.isSet() && previousItem.getItemSetType() == ItemSet.Type.service) {
                try {
                    for (OrderItem oi : (List<OrderItem>) splitServiceSet(previousItem)) {
                        order.addOrderItem(oi);
                    }
                } catch (Exception e) {
                    posLibApp.showToast(R.string.bistro_error_split_service_charge, 2);
                    Log.e(TAG, "error splitting service set into separate items", e);
                    // fallback
                    order.addOrderItem(previousItem);
                }
            } else if (previousItem.isActive() && previousItem.isDifferentTaxesMixedPizza()) {
                // ungroup mixed pizza with different taxes into its members
                List<OrderItem> originalItems = ungroupActiveSetMembers(previousItem);
                for (OrderItem originalItem : originalItems) {
                    order.addOrderItem(originalItem);
                }
            } else {
                // only copy
                order.addOrderItem(previousItem);
            }
        }

        // Calculates the order after the rebuild, since items and discounts have changed.
        Calc.calculateOrder(order);

        return refundableDepositOrder;
    }

    /**
     * Spreads the single discount of every custom-type item over its members; items of any other
     * type are left unchanged.
     */
    public static void propagateAppliedDiscountOnCustomSet(Order order) {
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.getItemSetType() == ItemSet.Type.custom) {
                propagateAppliedDiscountToSetMembers(order, orderItem);
            }
        }
    }
}
