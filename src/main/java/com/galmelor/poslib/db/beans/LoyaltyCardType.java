/*
 * Holds one loyalty card type row from loyalty_card_types, stored through the generated
 * LoyaltyCardTypeTableWelroRia helper. Its flags choose what the card does (order discount, global
 * points, point counting, gift, subscription, credit), alongside point rules and optional daily
 * and monthly limits. getDirectValue converts a value into points using the first type whose
 * card_type is direct. The limit getters turn an unset limit into 0.0, and isAddingPoints and
 * isSupportPoints combine the flags. Storage calls log SQL errors rather than throwing them.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.LoyaltyCardTypeTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "loyalty_card_types")
public class LoyaltyCardType extends AbstractBean
{
	public String name;
	public DefaultBehavior defaultBehavior;
	public boolean orderDiscount = false;
	public boolean globalPoints = false;
	public boolean countPoints = false;
	public double pointsThreshold;
	/**
	 * Null means no minimum; getMinimalPoints returns the null unchanged, and isOverMinimum treats
	 * it as passing.
	 */
	public Double minimalPoints = null;
	public double initialPoints;
	public boolean fullPoints;
	public boolean gift = false;
	public boolean subscription = false;
	public boolean credit = false;
	/**
	 * The six limits are nullable; their getters return 0.0 for null, so to callers an unset limit
	 * and a zero limit look the same.
	 */
	public Double dailyPaymentLimit = null;
	public Double monthlyPaymentLimit = null;
	public Double dailyDiscountLimit = null;
	public Double monthlyDiscountLimit = null;
	public Double dailyLoadLimit = null;
	public Double monthlyLoadLimit = null;
	public boolean automaticInvoice = false;
	public String cardType;

	public LoyaltyCardType()
	{
		super();
	}

	public LoyaltyCardType(UUID id)
	{
		this.id = id;
	}

	/**
	 * Divides value by the points threshold of the first direct type found, and returns 0.0 when
	 * there is no such type. Points under minimalPoints give 0.0, and with fullPoints the result
	 * is rounded down. Example: value 25 and threshold 10 give 2.5 points; with minimalPoints 3
	 * that becomes 0.0, and otherwise fullPoints turns it into 2.0.
	 */
	public static double getDirectValue(double value)
	{
		List<LoyaltyCardType> cardTypes = LoyaltyCardTypeTableWelroRia.get(
				"card_type='direct' ",
				null,
				1,
				0);
		if(cardTypes.isEmpty())
		{
			return 0.0;
		}
		else
		{
			LoyaltyCardType type = cardTypes.get(0);
			double threshold = type.getPointsThreshold();
			double points = value / threshold;
			if(type.getMinimalPoints() != null && points < type.getMinimalPoints())
			{
				return 0.0;
			}
			// Zerowy próg nie daje punktów
			if(threshold == 0.0)
			{
				return 0.0;
			}
			return type.isFullPoints() ? Math.floor(points) : points;
		}
	}

	public String getCardType()
	{
		return cardType;
	}

	public Double getDailyDiscountLimit()
	{
		return dailyDiscountLimit == null ? 0.0 : dailyDiscountLimit;
	}

	public Double getDailyLoadLimit()
	{
		return dailyLoadLimit == null ? 0.0 : dailyLoadLimit;
	}

	public Double getDailyPaymentLimit()
	{
		return dailyPaymentLimit == null ? 0.0 : dailyPaymentLimit;
	}

	public DefaultBehavior getDefaultBehavior()
	{
		return defaultBehavior;
	}

	public Double getInitialPoints()
	{
		return initialPoints;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException
	{
		return LoyaltyCardTypeTableWelroRia.getJSONObject(this, welroRiaDateInferface);
	}

	public Double getMinimalPoints()
	{
		return minimalPoints;
	}

	public Double getMonthlyDiscountLimit()
	{
		return monthlyDiscountLimit == null ? 0.0 : monthlyDiscountLimit;
	}

	public Double getMonthlyLoadLimit()
	{
		return monthlyLoadLimit == null ? 0.0 : monthlyLoadLimit;
	}

	public Double getMonthlyPaymentLimit()
	{
		return monthlyPaymentLimit == null ? 0.0 : monthlyPaymentLimit;
	}

	public String getName()
	{
		return name;
	}

	public Double getPointsThreshold()
	{
		return pointsThreshold;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException
	{
		return LoyaltyCardTypeTableWelroRia.getPushableRow(this, welroRiaDateInferface);
	}

	/**
	 * True only for a positive threshold together with point counting or credit; a zero threshold
	 * turns adding off even when those flags are set.
	 */
	public boolean isAddingPoints()
	{
		return getPointsThreshold() > 0 && (isCountPoints() || isCredit());
	}

	public Boolean isAutomaticInvoice()
	{
		return automaticInvoice;
	}

	public Boolean isCountPoints()
	{
		return countPoints;
	}

	public Boolean isCredit()
	{
		return credit;
	}

	public Boolean isFullPoints()
	{
		return fullPoints;
	}

	public Boolean isGift()
	{
		return gift;
	}

	public Boolean isGlobalPoints()
	{
		return globalPoints;
	}

	public Boolean isOrderDiscount()
	{
		return orderDiscount;
	}

	/**
	 * No minimum counts as true. Otherwise both numbers first go through PBLUtils.round, and the
	 * result is true when the rounded minimum is greater than the rounded value.
	 */
	public boolean isOverMinimum(double value)
	{
		if(minimalPoints == null)
		{
			return true;
		}
		return PBLUtils.round(minimalPoints) > PBLUtils.round(value);
	}

	public Boolean isSubscription()
	{
		return subscription;
	}

	/**
	 * Any one of these four flags is enough; orderDiscount and globalPoints do not count here.
	 */
	public boolean isSupportPoints()
	{
		return (isCountPoints() || isSubscription() || isCredit() || isGift());
	}

	/**
	 * A failed write is only logged, not reported to the caller.
	 */
	@Override
	public void persist()
	{
		try
		{
			LoyaltyCardTypeTableWelroRia.persist(this);
		}
		catch(SQLException e)
		{
			Log.e(LoyaltyCardType.class.getName(), e.toString(), e);
		}
	}

	@Override
	public void refresh()
	{
		LoyaltyCardTypeTableWelroRia.refresh(this);
	}

	public void setAutomaticInvoice(boolean automaticInvoice)
	{
		this.automaticInvoice = automaticInvoice;
	}

	public void setCardType(String type)
	{
		cardType = type;
	}

	public void setCountPoints(boolean countPoints)
	{
		this.countPoints = countPoints;
	}

	public void setCredit(boolean credit)
	{
		this.credit = credit;
	}

	public void setDailyDiscountLimit(Double dailyDiscountLimit)
	{
		this.dailyDiscountLimit = dailyDiscountLimit;
	}

	public void setDailyLoadLimit(Double dailyLoadLimit)
	{
		this.dailyLoadLimit = dailyLoadLimit;
	}

	public void setDailyPaymentLimit(Double dailyPaymentLimit)
	{
		this.dailyPaymentLimit = dailyPaymentLimit;
	}

	public void setDefaultBehavior(DefaultBehavior defaultBehavior)
	{
		this.defaultBehavior = defaultBehavior;
	}

	public void setFullPoints(boolean fullPoints)
	{
		this.fullPoints = fullPoints;
	}

	public void setGift(boolean gift)
	{
		this.gift = gift;
	}

	public void setGlobalPoints(boolean globalPoints)
	{
		this.globalPoints = globalPoints;
	}

	public void setInitialPoints(double initialPoints)
	{
		this.initialPoints = initialPoints;
	}

	public void setMinimalPoints(Double minimalPoints)
	{
		this.minimalPoints = minimalPoints;
	}

	public void setMonthlyDiscountLimit(Double monthlyDiscountLimit)
	{
		this.monthlyDiscountLimit = monthlyDiscountLimit;
	}

	public void setMonthlyLoadLimit(Double monthlyLoadLimit)
	{
		this.monthlyLoadLimit = monthlyLoadLimit;
	}

	public void setMonthlyPaymentLimit(Double monthlyPaymentLimit)
	{
		this.monthlyPaymentLimit = monthlyPaymentLimit;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOrderDiscount(boolean orderDiscount)
	{
		this.orderDiscount = orderDiscount;
	}

	public void setPointsThreshold(double pointsThreshold)
	{
		this.pointsThreshold = pointsThreshold;
	}

	public void setSubscription(boolean subscription)
	{
		this.subscription = subscription;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder)
	{
		try
		{
			LoyaltyCardTypeTableWelroRia.update(updateBuilder, this);
		}
		catch(SQLException e)
		{
			Log.e(LoyaltyCardType.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Default behavior stored on the type; allValues returns assign, then pay, as a new array on
	 * each call.
	 */
	public enum DefaultBehavior
	{
		assign, pay;

		public static DefaultBehavior[] allValues()
		{
			return new DefaultBehavior[] { assign, pay };
		}
	}
}
