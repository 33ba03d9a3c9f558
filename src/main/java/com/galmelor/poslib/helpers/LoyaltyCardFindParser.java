/*
 * Turns a server JSON reply to a loyalty card lookup into a message, a LoyaltyCard and an optional
 * extra sum. On success or an expired card, it fills a new card from the "data" object through
 * loadCard. loadCard also stores the card's client, card type and thresholds locally, then
 * persists the card. On any other reply the card is null and the message is the reply's code.
 */
package com.galmelor.poslib.helpers;

import android.util.Log;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.LoyaltyCardThresholdTableWelroRia;
import org.welroria.generated.LoyaltyCardTypeTableWelroRia;

/**
 * Parses json object to retrieve loyalty card object.
 *
 */
public class LoyaltyCardFindParser {
	
	public final String message;
	public final LoyaltyCard loyaltyCard;
	public final Double extraSum; 
	
	
	/**
	 * loyaltyCard must be assigned before loadCard runs, since loadCard writes into that field. A
	 * missing "status", or a missing "code" when status is false, throws out of the constructor.
	 */
	public LoyaltyCardFindParser(JSONObject response) throws Exception {
		if (response.getBoolean("status")){
			message = "ok";
			loyaltyCard = new LoyaltyCard();
			JSONObject data = response.optJSONObject("data");
			if (data != null){
				loadCard(data);
			}
			extraSum = null;
		} else if ("card_expired".equals(response.getString("code"))){
			message = response.getString("code");
			loyaltyCard = new LoyaltyCard();
			JSONObject data = response.optJSONObject("data");
			if (data != null){
				loadCard(data);
			}
			// Set after loadCard so the card counts as expired even when its expires_at lies in
			// the future.
			loyaltyCard.setExpired(true);
			extraSum = null;
		} else {
			message = response.getString("code");
			loyaltyCard = null;
			// Only failure replies can carry "sum"; getExtraSum reports 0 when it is absent.
			if (response.has("sum")){
				extraSum = response.getDouble("sum");
			} else {
				extraSum = null;
			}
		}
	}
	
	
	/**
	 * SneakyThrows lets checked JSON and database exceptions leave without a throws clause. Any
	 * missing required key aborts the load before the final persist.
	 */
	@SneakyThrows
	public final void loadCard(JSONObject cardJson){
		loyaltyCard.setId(UUID.fromString(cardJson.getString("id")));
		loyaltyCard.setActive(cardJson.getBoolean("active"));
		DateFormat df = AbstractBean.getDateFormat();

		loyaltyCard.setUpdatedAt(JSONParser.parseZuluDateTime(cardJson.getString("updated_at")));
		loyaltyCard.setCreatedAt(JSONParser.parseZuluDateTime(cardJson.getString("created_at")));
		if (cardJson.has("client")){
			// A client that fails to parse or save is only logged; the card then has no client and
			// loading goes on.
			try {
				Client clientEx = ClientTableWelroRia.parseBean(cardJson.getJSONObject("client"), df);
				clientEx.setSynced(true);
				clientEx.persist();
				loyaltyCard.setClient(clientEx);
			} catch (Exception e) {
				Log.e(LoyaltyCardFindParser.class.getName(), e.toString(), e);
			}
		} else {
			loyaltyCard.setClient(ClientTableWelroRia.getClient(UUID.fromString(cardJson.getString("client_id"))));
		}
		
		if (cardJson.has("loyalty_card_type")){
			LoyaltyCardType type = LoyaltyCardTypeTableWelroRia.parseBean(cardJson.getJSONObject("loyalty_card_type"), df);
			// A card type already stored is left unchanged and the thresholds in this reply are
			// ignored. A new type is saved inactive together with its thresholds.
			if (!PBLDbUtils.isBeanPersisted("loyalty_card_types", type)){
				type.setActive(false);
				type.persist();
				
				if (cardJson.has("loyalty_card_thresholds")){
					JSONArray jsonLCTArray = cardJson.getJSONArray("loyalty_card_thresholds");
					for (int i=0; i<jsonLCTArray.length(); i++){
						LoyaltyCardThresholdTableWelroRia.parseBean(jsonLCTArray.getJSONObject(i), df).persist();
					}
				}
				
			}
		}
		loyaltyCard.setOrderCount(cardJson.getInt("orders_count"));
		loyaltyCard.setNumber(cardJson.getString("number"));
		if (cardJson.has("expires_at")){
			loyaltyCard.setExpiresAt(JSONParser.parseZuluDateTime(cardJson.getString("expires_at")));
			if (loyaltyCard.getExpiresAt() != null && PBLDateUtils.getDate().after(loyaltyCard.getExpiresAt())) { //if expired - return card object but with EXPIRED set to true
				loyaltyCard.setExpired(true);
			}
		} else{
			// Without expires_at the card expires five years after the current date, so it is
			// never marked expired here.
			Calendar c = Calendar.getInstance();
			c.setTime(PBLDateUtils.getDate());
			c.add(Calendar.YEAR, 5);
			loyaltyCard.setExpiresAt(c.getTime());
		}
		loyaltyCard.setPurchaseValueTotal(cardJson.getDouble("purchase_value_total"));
		loyaltyCard.setPoints(cardJson.getDouble("points"));
		// Looked up by id from the local table, so this relies on the block above having stored a
		// type that came embedded in the reply.
		loyaltyCard.setCardType(LoyaltyCardTypeTableWelroRia.getLoyaltyCardType(UUID.fromString(cardJson.getString("loyalty_card_type_id"))));
		// A counter that is missing or JSON null becomes 0.
		loyaltyCard.setDailyDiscountValue(cardJson.isNull("daily_discount_value") ? 0 : cardJson.getDouble("daily_discount_value"));
		loyaltyCard.setMonthDiscountValue(cardJson.isNull("month_discount_value") ? 0 : cardJson.getDouble("month_discount_value"));
		loyaltyCard.setDailyLoadValue(cardJson.isNull("daily_load_value") ? 0 : cardJson.getDouble("daily_load_value"));
		loyaltyCard.setMonthLoadValue(cardJson.isNull("month_load_value") ? 0 : cardJson.getDouble("month_load_value"));
		
		loyaltyCard.persist();

	}


	public double getExtraSum() {
		return extraSum == null ? 0 : extraSum;
	}


	public LoyaltyCard getLoyaltyCard() {
		return loyaltyCard;
	}


	public String getMessage() {
		return message;
	}
}
