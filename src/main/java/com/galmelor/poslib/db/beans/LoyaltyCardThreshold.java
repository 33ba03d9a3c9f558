/*
 * Holds one row of loyalty_card_thresholds, with a threshold type, a threshold value and a
 * discount percent for a given loyalty card type, read and written through the generated
 * LoyaltyCardThresholdTableWelroRia helper. Storage calls log SQL errors instead of throwing them.
 * Getters box the primitive fields, so they never return null.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.LoyaltyCardThresholdTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "loyalty_card_thresholds")
public class LoyaltyCardThreshold extends AbstractBean
{
	/**
	 * Threshold scope; allValues returns order, then global, as a new array on each call.
	 */
	public enum ThresholdType
	{
		order, global;

		public static ThresholdType[] allValues()
		{
			return new ThresholdType[] { order, global };
		}

	}

	public ThresholdType type;
	public double thresholdValue;
	public double discountPercent;
	public LoyaltyCardType cardType;

	public LoyaltyCardThreshold()
	{
		super();
	}

	/**
	 * Sets only the id; type and cardType stay null and the numeric fields stay zero until they
	 * are set or refreshed.
	 */
	public LoyaltyCardThreshold(UUID id)
	{
		this.id = id;
	}

	public LoyaltyCardType getCardType()
	{
		return cardType;
	}

	public Double getDiscountPercent()
	{
		return discountPercent;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException
	{
		return LoyaltyCardThresholdTableWelroRia.getJSONObject(this, welroRiaDateInferface);
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException
	{
		return LoyaltyCardThresholdTableWelroRia.getPushableRow(this, welroRiaDateInferface);
	}

	public Double getThresholdValue()
	{
		return thresholdValue;
	}

	public ThresholdType getType()
	{
		return type;
	}

	/**
	 * A failed write is only logged, so callers cannot tell it apart from success.
	 */
	@Override
	public void persist()
	{
		try
		{
			LoyaltyCardThresholdTableWelroRia.persist(this);
		}
		catch(SQLException e)
		{
			Log.e(LoyaltyCardThreshold.class.getName(), e.toString(), e);
		}
	}

	@Override
	public void refresh()
	{
		LoyaltyCardThresholdTableWelroRia.refresh(this);
	}

	public void setCardType(LoyaltyCardType cardType)
	{
		this.cardType = cardType;
	}

	public void setDiscountPercent(double discountPercent)
	{
		this.discountPercent = discountPercent;
	}

	public void setThresholdValue(double thresholdValue)
	{
		this.thresholdValue = thresholdValue;
	}

	public void setType(ThresholdType type)
	{
		this.type = type;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder)
	{
		try
		{
			LoyaltyCardThresholdTableWelroRia.update(updateBuilder, this);
		}
		catch(SQLException e)
		{
			Log.e(LoyaltyCardThreshold.class.getSimpleName(), e.toString(), e);
		}
	}
}
