/*
 * Holds a loyalty card row from loyalty_cards, with its number, type, owning client, points,
 * expiry and running totals of orders, purchases, discounts and loads, stored through the
 * generated LoyaltyCardTableWelroRia helper. Display helpers mask the number or build an expiry
 * message from these fields. refreshCard reloads the card of an order's client over the network,
 * then either swaps it in and stores it locally or removes it from the order.
 * acceptAssignLoyaltyCardToOrder checks the order's existing payments against the card type,
 * attaches the card through the app, recalculates the order and shows the card.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.interfaces.OnAddInvoiceLoyaltyCard;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.LoyaltyCardTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "loyalty_cards")
public class LoyaltyCard extends AbstractBean
{
	/**
	 * Numer karty
	 */
	public String number;

	public LoyaltyCardType cardType;

	public Client client;

	/**
	 * Punkty
	 */
	public double points;

	/**
	 * Data ważności karty
	 */
	public Date expiresAt;

	public boolean expired = false;

	/**
	 * Ilość zamówień
	 */
	public int orderCount;

	/**
	 * Suma obciążeń za zamowienia
	 */
	public double purchaseValueTotal;

	/**
	 * Suma rabatów
	 */
	public double discountsSum;

	public double monthDiscountValue;

	public double dailyDiscountValue;

	public double monthLoadValue;

	public double dailyLoadValue;

	/**
	 * Used by getExpiredMessage to print expiresAt as two-digit day, two-digit month and
	 * four-digit year separated by dashes.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

	public LoyaltyCard()
	{
		super();
	}

	/**
	 * Sets only the id; the other fields keep their defaults, so expired is false and all totals
	 * are zero.
	 */
	public LoyaltyCard(UUID id)
	{
		this.id = id;
	}

	public LoyaltyCardType getCardType()
	{
		return cardType;
	}

	public Client getClient()
	{
		return client;
	}

	public Double getDailyDiscountValue()
	{
		return dailyDiscountValue;
	}

	public Double getDailyLoadValue()
	{
		return dailyLoadValue;
	}

	public Double getDiscountsSum()
	{
		return discountsSum;
	}

	/**
	 * Falls back to the generic expired text when the date or the type is missing, because the
	 * detailed text needs both the type name and the formatted date; points are formatted as money
	 * without a currency sign.
	 */
	public String getExpiredMessage(Context c)
	{
		if(expiresAt == null || cardType == null)
		{
			return c.getString(R.string.client_card_expired);
		}
		String expirationDate = dateFormat.format(expiresAt);
		return c.getString(R.string.client_card_expired_details,
				getNumber(),
				getCardType().getName(),
				expirationDate,
				PBLStringUtils.getMoneyStringWithoutCurrency(getPoints()));
	}

	public Date getExpiresAt()
	{
		return expiresAt;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException
	{
		return LoyaltyCardTableWelroRia.getJSONObject(this, welroRiaDateInferface);
	}

	public Double getMonthDiscountValue()
	{
		return monthDiscountValue;
	}

	public Double getMonthLoadValue()
	{
		return monthLoadValue;
	}

	public String getNumber()
	{
		return number;
	}

	/**
	 * number must be non-null here, unlike in getShortNumber. The '.' given to replaceAll is a
	 * regular expression matching any character, so every character except the last four becomes
	 * x: 1234567890 gives xxxxxx7890. Numbers of four or fewer characters are returned unchanged.
	 */
	public String getNumberTrimmedToDisplay()
	{
		if(number.length() > 4)
		{
			String changedString = number.substring(0, number.length() - 4);
			changedString = changedString.replaceAll(".", "x");
			changedString += number.substring(number.length() - 4);
			return changedString;
		}
		return number;
	}

	public Integer getOrderCount()
	{
		return orderCount;
	}

	public Double getPoints()
	{
		return points;
	}

	public Double getPurchaseValueTotal()
	{
		return purchaseValueTotal;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException
	{
		return LoyaltyCardTableWelroRia.getPushableRow(this, welroRiaDateInferface);
	}

	/**
	 * A null number gives an empty string, and up to four characters are returned whole; longer
	 * numbers become four asterisks plus the last four characters, so 123456789 gives ****6789.
	 */
	public String getShortNumber()
	{
		if(number != null)
		{
			if(number.length() < 5)
				return number;
			return String.format(Locale.ENGLISH, "****%s", number.substring(number.length() - 4, number.length()));
		}
		return "";
	}

	public boolean isExpired()
	{
		return expired;
	}

	@Override
	public void persist()
	{
		try
		{
			LoyaltyCardTableWelroRia.persist(this);
		}
		catch(SQLException e)
		{
			Log.e(LoyaltyCard.class.getName(), e.toString(), e);
		}
	}

	@Override
	public void refresh()
	{
		LoyaltyCardTableWelroRia.refresh(this);
	}

	/**
	 * Looks the card up by the id of the card held by the order's client, not by this object's
	 * fields. A null result or an expired card removes the card from the order; otherwise the
	 * fresh card replaces the client's card and is then persisted locally.
	 */
	public void refreshCard(POSlibApp app, Order o)
	{
		LoyaltyCard newCard = PBLNetworkUtils.getLoyaltyCardById(app,
				o.getOrderClient().getCard().getId());
		if(newCard == null)
		{
			o.removeLoyaltyCard();
			return;
		}

		if(newCard.isExpired())
		{
			o.removeLoyaltyCard();
			return;
		}

		o.getOrderClient().setCard(newCard);

		newCard.persist();
	}

	public void setCardType(LoyaltyCardType cardType)
	{
		this.cardType = cardType;
	}

	public void setClient(Client client)
	{
		this.client = client;
	}

	public void setDailyDiscountValue(double dailyDiscountValue)
	{
		this.dailyDiscountValue = dailyDiscountValue;
	}

	public void setDailyLoadValue(double dailyLoadValue)
	{
		this.dailyLoadValue = dailyLoadValue;
	}

	public void setDiscountsSum(double discountsSum)
	{
		this.discountsSum = discountsSum;
	}

	public void setExpired(boolean expired)
	{
		this.expired = expired;
	}

	public void setExpiresAt(Date expiresAt)
	{
		this.expiresAt = expiresAt;
	}

	public void setMonthDiscountValue(double monthDiscountValue)
	{
		this.monthDiscountValue = monthDiscountValue;
	}

	public void setMonthLoadValue(double monthLoadValue)
	{
		this.monthLoadValue = monthLoadValue;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public void setOrderCount(int orderCount)
	{
		this.orderCount = orderCount;
	}

	public void setPoints(double points)
	{
		this.points = points;
	}

	public void setPurchaseValueTotal(double purchaseValueTotal1)
	{
		this.purchaseValueTotal = purchaseValueTotal1;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder)
	{
		try
		{
			LoyaltyCardTableWelroRia.update(updateBuilder, this);
		}
		catch(SQLException e)
		{
			Log.e(LoyaltyCard.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Overload for an activity that is also the listener; the same object is passed as both.
	 */
	public <T extends BaseLibActivity & OnAddInvoiceLoyaltyCard> boolean acceptAssignLoyaltyCardToOrder(POSlibApp act, User waiter,
			Order order, T activity, boolean logIfError)
	{
		return acceptAssignLoyaltyCardToOrder(act, waiter, order, activity, logIfError, activity);
	}

	/**
	 * Returns true only when the card was attached, and does nothing for a null waiter or order.
	 * If the order already has payments, a card type with order discount or global points, or an
	 * order that already holds a loyalty card payment, is refused with a toast. addLoyaltyCard
	 * returns true on failure, so only a false result goes on to recalculate the order.
	 */
	public boolean acceptAssignLoyaltyCardToOrder(POSlibApp act, User waiter, Order order,
			OnAddInvoiceLoyaltyCard listener, boolean logIfError, BaseLibActivity activity)
	{
		if(waiter != null && order != null)
		{
			if(!order.getPayments().isEmpty() && (getCardType().isOrderDiscount() || getCardType().isGlobalPoints()))
			{
				act.showToast(R.string.discount_multipayment_info, 0, new Object[0]);
				return false;
			}
			if(!order.getPayments().isEmpty() && order.hasLoyaltyCardPayment())
			{
				act.showToast(R.string.loyalty_card_multipayment_info, 0, new Object[0]);
				return false;
			}
			boolean fail = act.addLoyaltyCard(order, this, waiter, listener, logIfError, activity);
			if(!fail)
			{
				// The order is recalculated before CFDEvent.showCard so the shown order already
				// includes the card's effect.
				Calc.calculateOrder(order);
				CFDEvent.showCard(order,act);
				return true;
			}
		}
		return false;
	}
}
