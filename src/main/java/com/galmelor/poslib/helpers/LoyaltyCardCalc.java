package com.galmelor.poslib.helpers;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.LoyaltyCardDiscountContainer;
import com.galmelor.poslib.calc.PBLLoyaltyCardCalc;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

/**
 * Calculations of loyalty card
 *
 */
public class LoyaltyCardCalc extends PBLLoyaltyCardCalc {

	
	/**
	 * Calculates and add loyalty card discount to order
	 * @param order - order for which loyalty card discount should be calculated
	 * @param card - loyalty card which apply to order
	 * @param app - application to show toast
	 */
	public static void addLoyaltyCardDiscount(Order order, LoyaltyCard card, POSlibApp app, User user){
		// One timestamp is shared by creation and update of the discount.
		Date date = PBLDateUtils.getDate();
		AppliedDiscount ad = null;
		Iterator<AppliedDiscount> iter = order.getAppliedDiscounts().iterator();
		while (iter.hasNext()){
			AppliedDiscount rad = iter.next();
			// If several loyalty-card discounts exist, the last one found is reused, so at most
			// one new one is ever added.
			if (rad.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card){
				ad = rad;
			}
		}
		try{
			if (ad == null){
				ad = new AppliedDiscount();
				ad.setCreatedAt(date);
				ad.setId(UUID.randomUUID());
				ad.setOrder(order);
				ad.setStatus(Status.open);
				ad.setValue(0.0);
				order.addAppliedDiscount(ad);
			}
			ad.setAuthorizedByUser(user);
			if (user != null) {
				ad.setAuthorizedBy(user.getFullNameOrEmail());
			}
				ad.setDiscountSource(AppliedDiscount.DiscountSource.loyalty_card);
				ad.setUpdatedAt(date);
				double amount = 0;
				double percent = 0;

				// set discounts amount and percent
				amount = PBLLoyaltyCardCalc.getOrderDiscount(order, card, true).getDiscountAmount();
				// Amount and percent each take the larger of the order and global discount. Only
				// the first order amount call passes true.
				amount = Math.max(amount, PBLLoyaltyCardCalc.getGlobalDiscount(order, card, false).getDiscountAmount());
				percent = PBLLoyaltyCardCalc.getOrderDiscount(order, card, false).getDiscountValue();
				percent = Math.max(percent, PBLLoyaltyCardCalc.getGlobalDiscount(order, card, false).getDiscountValue());

				// check daily discount limits
				Discount customDiscount = PBLDbUtils.getCustomDiscount();
				ad.setDiscount(customDiscount);
				ad.setCalculationsBase(Discount.CalcBase.percent);
				ad.setName("Karta Klienta");
				ad.setDiscountType(customDiscount.getType());
				ad.setLoyaltyCard(card);
				ad.setAmount(amount);
				ad.setPercent(percent);
				ad.setSkipClosedPriceItems(Boolean.FALSE);
				ad.setSkipOtherDiscount(Boolean.FALSE);

				// Both daily and monthly limits are exceeded; the cap uses whichever limit has
				// less room left. Example: daily room 20, monthly room 5 gives amount 5 and the
				// monthly toast.
				if(card.getCardType().getDailyDiscountLimit() > 0 && 
						card.getDailyDiscountValue() + ad.getAmount() > card.getCardType().getDailyDiscountLimit() &&
						card.getCardType().getMonthlyDiscountLimit() > 0 &&
						card.getMonthDiscountValue() + ad.getAmount() > card.getCardType().getMonthlyDiscountLimit()){
					if ((card.getCardType().getDailyDiscountLimit() - card.getDailyDiscountValue()) > (card.getCardType().getMonthlyDiscountLimit() - card.getMonthDiscountValue())){
						ad.setCalculationsBase(Discount.CalcBase.amount);
						// Remaining room is rounded and clamped at 0, and the base switches to a
						// fixed amount.
						ad.setAmount(PBLUtils.round(card.getCardType().getMonthlyDiscountLimit() - card.getMonthDiscountValue()) > 0 ? PBLUtils.round(card.getCardType().getMonthlyDiscountLimit() - card.getMonthDiscountValue()) : 0);
						app.showToast(R.string.client_card_month_discount_limit_exceeded, 2);
					} else {
						ad.setCalculationsBase(Discount.CalcBase.amount);
						ad.setAmount(PBLUtils.round(card.getCardType().getDailyDiscountLimit() - card.getDailyDiscountValue()) > 0 ? PBLUtils.round(card.getCardType().getDailyDiscountLimit() - card.getDailyDiscountValue()) : 0);
						app.showToast(R.string.client_card_day_discount_limit_exceeded, 2);
					}

				} else {

					// A limit of 0 or less means no limit for that period.
					if(card.getCardType().getDailyDiscountLimit() > 0 && card.getDailyDiscountValue() + ad.getAmount() > card.getCardType().getDailyDiscountLimit()){
						ad.setCalculationsBase(Discount.CalcBase.amount);
						ad.setAmount(PBLUtils.round(card.getCardType().getDailyDiscountLimit() - card.getDailyDiscountValue()) > 0 ? PBLUtils.round(card.getCardType().getDailyDiscountLimit() - card.getDailyDiscountValue()) : 0);
						app.showToast(R.string.client_card_day_discount_limit_exceeded, 2);
					} else if (card.getCardType().getMonthlyDiscountLimit() > 0 && card.getMonthDiscountValue() + ad.getAmount() > card.getCardType().getMonthlyDiscountLimit()){
						ad.setCalculationsBase(Discount.CalcBase.amount);
						ad.setAmount(PBLUtils.round(card.getCardType().getMonthlyDiscountLimit() - card.getMonthDiscountValue()) > 0 ? PBLUtils.round(card.getCardType().getMonthlyDiscountLimit() - card.getMonthDiscountValue()) : 0);
						app.showToast(R.string.client_card_month_discount_limit_exceeded, 2);
					} else {
						ad.setCalculationsBase(Discount.CalcBase.percent);
					}
					
				}
			
			OrderClient oc = order.getOrderClient();
			// A better client discount replaces all loyalty values and unlinks the card.
			if (oc != null && oc.getClient() != null && oc.getClient().isBetterDiscount(order, ad)){
				ad.setActive(true);
				ad.setUpdatedAt(PBLDateUtils.getDate());
				Discount clientDiscount = oc.getClient().getDiscount();
				ad.setCalculationsBase(clientDiscount.getCalculationsBase());
				ad.setAmount(clientDiscount.getAmount());
				ad.setPercent(clientDiscount.getPercent());
				ad.setLoyaltyCard(null);
				ad.setName(clientDiscount.getName());
				ad.setDiscountType(clientDiscount.getType());
				ad.setDiscount(clientDiscount);
				ad.setSkipClosedPriceItems(clientDiscount.isSkipClosedPriceItems());
				ad.setSkipOtherDiscount(clientDiscount.isSkipOtherDiscount());
			} else if (amount == 0 || ad.getAmount() == 0){
				ad.setActive(false);
				ad.setUpdatedAt(PBLDateUtils.getDate());
			} else {
				ad.setActive(true);
			}
		} catch (SQLException e) {
			Log.e(LoyaltyCardCalc.class.getName(), "error retrieving custom discount", e);
		}
	}
	
	
	
	/**
	 * Calculates added points for given order and given loyalty card
	 * @param order order with items for which loyalty card points will be calculated
	 * @param card loyalty card for which points will be calculated
	 * @param discount order dicount percent
	 * @return 0 or positive points amount which should be added to given loyalty card
	 */
	public static double getAddedPoints(Order order, LoyaltyCard card, double discount){
		// Points come from the price threshold plus per-size extra points, or only per-size points
		// when the type supports but does not add points.
		double addedPoints = 0;
		LoyaltyCardType cardType = card.getCardType();
		if (cardType != null && cardType.isAddingPoints()){
			double extraPoints = 0;
			for (OrderItem orderItem : order.getOrderItems(true)){
				if (orderItem.addLoyaltyPoints() && orderItem.getMealSize() != null){
					if (orderItem.getMealSize().getSize() == null){
						// A meal size without its size loaded is refreshed before its points are
						// read.
						orderItem.getMealSize().refresh();
					}
					extraPoints += PBLUtils.round(orderItem.getQuantity() * orderItem.getMealSize().getLoyaltyCardPoints());
				}
			}
			// With a threshold of 0 or less, no points are added, extra points included.
			if (cardType.getPointsThreshold() > 0){
				if (order.isLoyaltyCard()){
					// Example: gross 95 with threshold 10 gives 9.5, or 9 when full points are
					// set.
					double divPoints = order.getGrossPriceTotal() / cardType.getPointsThreshold();
					// round down points if its set so
					double roundedDivPoints = PBLUtils.round(divPoints);
					if (cardType.isFullPoints()){
						roundedDivPoints = Math.floor(roundedDivPoints);
					}
					addedPoints= PBLUtils.round(roundedDivPoints + extraPoints);
				} else {
					// subtract the order discount from the order price
					double priceDiffWOLoyalty = PBLUtils.round(order.getGrossPriceTotal() - (discount * order.getGrossPriceTotal()/100));
					// a negative price difference counts as 0
					if (priceDiffWOLoyalty < 0){
						priceDiffWOLoyalty = 0;
					}
					double points = priceDiffWOLoyalty/cardType.getPointsThreshold();
					// round down points if its set so
					double roundedPoints = PBLUtils.round(points);
					if (cardType.isFullPoints()){
						roundedPoints = Math.floor(roundedPoints);
					}
					addedPoints = PBLUtils.round(roundedPoints + extraPoints);
				}
			}
		} else if (cardType != null && cardType.isSupportPoints()){
			for (OrderItem orderItem : order.getOrderItems(true)){
				if (orderItem.addLoyaltyPoints() && orderItem.getMealSize() != null){
					if (orderItem.getMealSize().getSize() == null){
						orderItem.getMealSize().refresh();
					}
					addedPoints += PBLUtils.round(orderItem.getQuantity() * orderItem.getMealSize().getLoyaltyCardPoints());
				}
					
			}
		} 
		return addedPoints;
	}
	
	
	
	/**
	 * Calculates discount for given order and given loyalty card
	 * @param order - order for which loyalty card discount should be calculated
	 * @param card - loyalty card which apply to order
	 * @return discount amount and percent
	 */
	public static LoyaltyCardDiscountContainer getCurrentDiscount(Order order, LoyaltyCard card){
		double amount=0;
		double percent=0;
		// set discounts amount and percent
		amount = PBLLoyaltyCardCalc.getOrderDiscount(order,card, false).getDiscountAmount();
		amount = Math.max(amount, PBLLoyaltyCardCalc.getGlobalDiscount(order, card, false).getDiscountAmount());
		
		double order_percent = PBLLoyaltyCardCalc.getOrderDiscount(order,card, false).getDiscountValue();
		order_percent = Math.max(order_percent, PBLLoyaltyCardCalc.getGlobalDiscount(order, card, false).getDiscountValue());
		
		percent = order_percent;
		
		LoyaltyCardDiscountContainer result = new LoyaltyCardDiscountContainer(amount, percent);
		return result;
	}

	
	
	
	/**
	 * validates if current order exceeds allowed loyalty card points load limits
	 * @param card loyalty card which will be loaded
	 * @param order order which contains all items
	 * @return true if the points to add exceed the daily or monthly load limit, otherwise false.
	 */
	public static boolean validateLoadLimits(LoyaltyCard card, Order order){
		// Checked with a discount of 0, so the points tested may exceed those finally added for a
		// discounted order.
		boolean result = false;
		double points = getAddedPoints(order, card, 0);
		
		if (points > 0){
			// A limit of 0 or less means no limit; exceeding either period returns true.
			if ((card.getCardType().getDailyLoadLimit() > 0
					&& card.getDailyLoadValue() + points > card.getCardType().getDailyLoadLimit())
					|| ( card.getCardType().getMonthlyLoadLimit() > 0
							&& card.getMonthLoadValue() + points > card.getCardType().getMonthlyLoadLimit())){
				result = true;
			}
		}
		return result;
	}
}
