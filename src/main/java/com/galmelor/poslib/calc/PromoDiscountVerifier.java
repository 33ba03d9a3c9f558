/*
 * Builds an AppliedDiscount from a promotion Discount by copying its calculation settings and
 * linking it to the order, the item, an optional secondary item and the authorizing user. The
 * source is global when no item is given and local otherwise. An item-level promotion tied to a
 * card type also links the client's loyalty card when that card's type matches.
 * createAppliedDiscount is the same build with no secondary item.
 */
package com.galmelor.poslib.calc;

import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;

import java.util.UUID;

public class PromoDiscountVerifier {

    /**
     * Each call assigns a fresh random id, so repeated calls for the same promotion give distinct
     * records. The status is copied from the order at build time.
     */
    public static AppliedDiscount buildAppliedDiscount(Discount promotion,
                                                       Order order,
                                                       OrderItem dishOrderItem,
                                                       OrderItem secondaryOrderItemL,
                                                       User user) {
        AppliedDiscount verifiedDisc = new AppliedDiscount();
        verifiedDisc.setId(UUID.randomUUID());
        verifiedDisc.setOrder(order);
        verifiedDisc.setOrderItem(dishOrderItem);
        verifiedDisc.setDiscount(promotion);
        verifiedDisc.setCalculationsBase(promotion.getCalculationsBase());
        verifiedDisc.setName(promotion.getName());
        verifiedDisc.setAmount(promotion.getAmount());
        verifiedDisc.setPercent(promotion.getPercent());
        verifiedDisc.setDiscountType(promotion.getType());
        verifiedDisc.setSecondaryOrderItem(secondaryOrderItemL);
        verifiedDisc.setAuthorizedByUser(user);
        verifiedDisc.setStatus(order.getStatus());
        verifiedDisc.setSkipClosedPriceItems(promotion.isSkipClosedPriceItems());
        verifiedDisc.setSkipOtherDiscount(promotion.isSkipOtherDiscount());

        // The user reference is stored even when null, but the display name is only set when a
        // user exists.
        if (user != null) {
            verifiedDisc.setAuthorizedBy(user.getFullNameOrEmail());
        }

        if (dishOrderItem == null) {
            verifiedDisc.setDiscountSource(AppliedDiscount.DiscountSource.global);
        } else {
            verifiedDisc.setDiscountSource(AppliedDiscount.DiscountSource.local);
        }

        // The card is looked up through the item's own order. It is linked only when every step of
        // that chain is non-null and the card's type equals the promotion's card type.
        if (promotion.getLoyaltyCardType() != null && dishOrderItem != null) {

            if (dishOrderItem.getOrder() != null
                    && dishOrderItem.getOrder().getOrderClient() != null
                    && dishOrderItem.getOrder().getOrderClient().getCard() != null
                    && promotion.getLoyaltyCardType().equals(dishOrderItem.getOrder().getOrderClient().getCard().getCardType())) {

                verifiedDisc.setLoyaltyCard(dishOrderItem.getOrder().getOrderClient().getCard());

            }

        }


        return verifiedDisc;
    }

    /**
     * Shorthand for promotions that involve no secondary order item.
     */
    public static AppliedDiscount createAppliedDiscount(
            Discount promotion, Order order, OrderItem dishOrderItem, User user) {
        return buildAppliedDiscount(promotion, order, dishOrderItem, null, user);
    }


}
