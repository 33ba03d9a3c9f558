/*
 * Computes loyalty-card discounts for an order and writes the result into the order's existing
 * loyalty-card applied discount. getGlobalDiscount picks the highest active global threshold that
 * the card's purchase total reaches, and getOrderDiscount picks the highest order threshold that
 * the order's gross price reaches. Each returns a zero container when the card type does not
 * enable that kind. refreshDiscount takes the larger of the two results, caps it by the card
 * type's daily and monthly limits, and posts an info event when a cap changes the amount. It then
 * lets the client's own discount replace the result if the client reports that discount as better.
 */
package com.galmelor.poslib.calc;

import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardThreshold;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.helpers.InfoEvent;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.welroria.generated.LoyaltyCardThresholdTableWelroRia;

public class PBLLoyaltyCardCalc {


    /**
     * Thresholds arrive sorted highest first, so the first one the card's purchase total reaches
     * is the largest discount. Example: thresholds 1000 at 10% and 500 at 5%, with a purchase
     * total of 700. The 1000 threshold fails and the 500 threshold matches, so an order with a
     * gross price of 200 gets amount 10 and percent 5.
     */
    public static LoyaltyCardDiscountContainer getGlobalDiscount(Order order, LoyaltyCard loyaltyCard, boolean forceRefresh) {

        // Reloads the card and its type before their totals and flags are read, so stale in-memory
        // values are not used.
        if (forceRefresh) {
            loyaltyCard.refresh();
            loyaltyCard.getCardType().refresh();
        }

        //check if card have been used up to threshold and return bigger discount
        LoyaltyCardType loyaltyCardType = loyaltyCard.getCardType();

        if (loyaltyCardType.isGlobalPoints()) {

            List<LoyaltyCardThreshold> list = LoyaltyCardThresholdTableWelroRia.get(
                    "loyalty_card_type_id=\"" + loyaltyCardType.getId() + "\""
                            + " AND type=\"" + LoyaltyCardThreshold.ThresholdType.global + "\"" //global or order
                            + " AND active=1 " //active
                    , "threshold_value DESC"); //use higher if available

            double sumOfPorchaseValues = loyaltyCard.getPurchaseValueTotal();

            for (LoyaltyCardThreshold clth : list) {

                if (sumOfPorchaseValues >= clth.getThresholdValue()) {

                    // The percent comes from the card's lifetime purchases, but the amount is
                    // taken from this order's gross price.
                    return new LoyaltyCardDiscountContainer(clth.getDiscountPercent() * order.getGrossPrice() / 100, clth.getDiscountPercent());
                }
            }

            // An empty threshold list, or a purchase total below every threshold, yields no
            // discount.
            return new LoyaltyCardDiscountContainer(0, 0);

        } else {
            return new LoyaltyCardDiscountContainer(0, 0);
        }


    }

    /**
     * Works like getGlobalDiscount, but tests the order's own gross price instead of the card's
     * purchase total. Example: thresholds 300 at 8% and 100 at 3%, with a gross price of 250. This
     * gives 3% and an amount of 7.5.
     */
    public static LoyaltyCardDiscountContainer getOrderDiscount(Order order, LoyaltyCard loyaltyCard, boolean forceRefresh) {

        if (forceRefresh) {
            loyaltyCard.refresh();
            loyaltyCard.getCardType().refresh();
        }

        LoyaltyCardType loyaltyCardType = loyaltyCard.getCardType();

        if (loyaltyCardType.isOrderDiscount()) {

            List<LoyaltyCardThreshold> list = LoyaltyCardThresholdTableWelroRia.get(
                    "loyalty_card_type_id=\"" + loyaltyCardType.getId() + "\""
                            + " AND type=\"" + LoyaltyCardThreshold.ThresholdType.order + "\"" //global or order
                            + " AND active=1 " //active
                    , "threshold_value DESC"); //use higher if available

            double sumOfOrderValues = order.getGrossPrice();

            for (LoyaltyCardThreshold clth : list) {

                if (sumOfOrderValues >= clth.getThresholdValue()) {

                    return new LoyaltyCardDiscountContainer(clth.getDiscountPercent() * sumOfOrderValues / 100, clth.getDiscountPercent());
                }
            }

            return new LoyaltyCardDiscountContainer(0, 0);

        } else {
            return new LoyaltyCardDiscountContainer(0, 0);
        }


    }


    /**
     * Only updates the first applied discount whose source is loyalty_card and never creates one.
     * With no client, or with no such entry, the order is left unchanged.
     */
    public static void refreshDiscount(Order order) {

        AppliedDiscount currentDiscount = null;
        if (order.getOrderClient() == null) {
            return;
        }
        LoyaltyCard loyaltyCard = order.getOrderClient().getCard();

        for (AppliedDiscount dis : order.getAppliedDiscounts()) {
            if (dis.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card) {
                currentDiscount = dis;
                break;
            }
        }

        if (currentDiscount != null) {

            // The order lookup passes forceRefresh true so the card is reloaded once, and the
            // global lookup reuses that card. Both candidates are percentages of the same gross
            // price, so the larger percent also gives the larger amount.
            double orderDiscountAmount = Math.max(getOrderDiscount(order, loyaltyCard, true).getDiscountAmount(), getGlobalDiscount(order, loyaltyCard, false).getDiscountAmount());
            double orderDiscountPercent = Math.max(getOrderDiscount(order, loyaltyCard, true).getDiscountValue(), getGlobalDiscount(order, loyaltyCard, false).getDiscountValue());

            // Captured before any change so that an info event is posted only when a cap actually
            // alters the stored amount.
            double oldAmount = currentDiscount.getAmount();
            Discount cardDiscount;

            // If the custom discount cannot be loaded, the error is logged and the entry keeps its
            // previous Discount link while the other fields are still updated.
            try {
                cardDiscount = PBLDbUtils.getCustomDiscount();
                currentDiscount.setDiscount(cardDiscount);
            } catch (Exception e) {
                Log.e(PBLLoyaltyCardCalc.class.getSimpleName(), e.toString(), e);
            }
            currentDiscount.setCalculationsBase(Discount.CalcBase.percent);
            currentDiscount.setActive(true);
            currentDiscount.setPercent(orderDiscountPercent);
            // Recomputed from the chosen percent, for example 5% of a gross price of 200 gives 10.
            currentDiscount.setAmount(orderDiscountPercent * order.getGrossPrice() / 100);
            currentDiscount.setUpdatedAt(PBLDateUtils.getDate());
            currentDiscount.setLoyaltyCard(loyaltyCard);
            currentDiscount.setName("Karta Klienta");
            currentDiscount.setSkipClosedPriceItems(Boolean.FALSE);
            currentDiscount.setSkipOtherDiscount(Boolean.FALSE);


            // cap the discount when it would exceed the daily or monthly limit
            if (loyaltyCard.getCardType().getDailyDiscountLimit() > 0 && loyaltyCard.getDailyDiscountValue() + currentDiscount.getAmount() > loyaltyCard.getCardType().getDailyDiscountLimit()
                    && loyaltyCard.getCardType().getMonthlyDiscountLimit() > 0 && loyaltyCard.getMonthDiscountValue() + currentDiscount.getAmount() > loyaltyCard.getCardType().getMonthlyDiscountLimit()) {

                //check which isn't theat limit and  choose discount with a fewer amount till limit
                if (loyaltyCard.getCardType().getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue() > loyaltyCard.getCardType().getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) {
                    //cheaper is  Monthly Discount Limit because not reached
                    currentDiscount.setAmount(PBLUtils.round(loyaltyCard.getCardType().getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) > 0 ? PBLUtils.round(loyaltyCard.getCardType().getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) : 0);
                    // Reached when both limits would be exceeded and the daily room is larger than
                    // the monthly room, so the smaller monthly remainder is used. A negative
                    // rounded remainder becomes 0, and the base switches to amount so the capped
                    // sum is applied as a fixed value.
                    currentDiscount.setCalculationsBase(Discount.CalcBase.amount);
                    if (oldAmount != currentDiscount.getAmount()) {
                        // Compares against the amount stored before this refresh, so repeated
                        // refreshes that keep the same capped amount do not repeat the message.
                        EventBus.getDefault().post(new InfoEvent(R.string.client_card_month_discount_limit_exceeded, 2));
                    }
                } else {
                    //cheaper is Daily Discount Limit because not reached
                    currentDiscount.setAmount(PBLUtils.round(loyaltyCard.getCardType().getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue()) > 0 ? PBLUtils.round(loyaltyCard.getCardType().getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue()) : 0);
                    // Example: daily limit 50 with 45 used leaves room 5, and monthly limit 200
                    // with 190 used leaves room 10. An amount of 20 exceeds both, and since 5 is
                    // not larger than 10 this branch sets the amount to 5.
                    currentDiscount.setCalculationsBase(Discount.CalcBase.amount);
                    if (oldAmount != currentDiscount.getAmount()) {
                        EventBus.getDefault().post(new InfoEvent(R.string.client_card_day_discount_limit_exceeded, 2));
                    }
                }

            } else if (loyaltyCard.getCardType().getDailyDiscountLimit() > 0 && loyaltyCard.getDailyDiscountValue() + currentDiscount.getAmount() > loyaltyCard.getCardType().getDailyDiscountLimit()) {
                //cheaper is Daily Discount Limit because not reached
                currentDiscount.setAmount(PBLUtils.round(loyaltyCard.getCardType().getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue()) > 0 ? PBLUtils.round(loyaltyCard.getCardType().getDailyDiscountLimit() - loyaltyCard.getDailyDiscountValue()) : 0);
                // Only the daily limit is set and exceeded here; the monthly limit is either 0 (no
                // limit) or still has room for the amount.
                currentDiscount.setCalculationsBase(Discount.CalcBase.amount);
                if (oldAmount != currentDiscount.getAmount()) {
                    EventBus.getDefault().post(new InfoEvent(R.string.client_card_day_discount_limit_exceeded, 2));
                }
            } else if (loyaltyCard.getCardType().getMonthlyDiscountLimit() > 0 && loyaltyCard.getMonthDiscountValue() + currentDiscount.getAmount() > loyaltyCard.getCardType().getMonthlyDiscountLimit()) {
                //cheaper is  Monthly Discount Limit because not reached
                currentDiscount.setAmount(PBLUtils.round(loyaltyCard.getCardType().getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) > 0 ? PBLUtils.round(loyaltyCard.getCardType().getMonthlyDiscountLimit() - loyaltyCard.getMonthDiscountValue()) : 0);
                // Only the monthly limit is set and exceeded here; the daily limit is either 0 or
                // still has room.
                currentDiscount.setCalculationsBase(Discount.CalcBase.amount);
                if (oldAmount != currentDiscount.getAmount()) {
                    EventBus.getDefault().post(new InfoEvent(R.string.client_card_month_discount_limit_exceeded, 2));
                }
            } else {
                currentDiscount.setCalculationsBase(Discount.CalcBase.percent);//percent always
            }


            // compare with customer discount
            OrderClient orderClient = order.getOrderClient();

            // When the client's discount is judged better for this order, every field of the entry
            // is overwritten with the client's discount and the card link is cleared.
            if (orderClient != null && orderClient.getClient() != null && orderClient.getClient().isBetterDiscount(order, currentDiscount)) {

                currentDiscount.setActive(true);
                currentDiscount.setUpdatedAt(PBLDateUtils.getDate());
                Discount clientDiscount = orderClient.getClient().getDiscount();

                currentDiscount.setCalculationsBase(clientDiscount.getCalculationsBase());
                currentDiscount.setAmount(clientDiscount.getAmount());
                currentDiscount.setPercent(clientDiscount.getPercent());
                currentDiscount.setLoyaltyCard(null);
                currentDiscount.setName(clientDiscount.getName());
                currentDiscount.setDiscountType(clientDiscount.getType());
                currentDiscount.setDiscount(clientDiscount);
                currentDiscount.setSkipClosedPriceItems(clientDiscount.isSkipClosedPriceItems());
                currentDiscount.setSkipOtherDiscount(clientDiscount.isSkipOtherDiscount());

            } else {

                // inactive
                if (orderDiscountAmount == 0 || currentDiscount.getAmount() == 0) {
                    // The entry stays active from the earlier setActive call unless no threshold
                    // matched or a cap left nothing to give.
                    currentDiscount.setActive(false);
                    currentDiscount.setUpdatedAt(PBLDateUtils.getDate());
                }

            }

        }

    }
}
