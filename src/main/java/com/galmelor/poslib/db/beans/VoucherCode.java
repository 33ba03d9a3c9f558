/*
 * Keeps one voucher_codes row: a code string tied to a voucher id, use counters, an end date, an
 * enabled flag, a last-use time, and a target kind with its target ids. Storage and JSON go
 * through VoucherCodeTableWelroRia, and persist and update log an SQLException instead of throwing
 * it. The two constructors differ only in where the identity comes from: one makes a random UUID
 * and the other takes an existing id. The linked objects and lists are filled only through
 * setters; nothing in this class derives them from targetIds or other columns.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.VoucherCodeTableWelroRia;

@WelroRiaTable( superClass = "PushableAbstractBean", tableName = "voucher_codes" )
public class VoucherCode extends PushableAbstractBean implements WelroRiaInterface {

	public UUID voucherId;

	public String code;

	/**
	 * usesRemaining and usePerCode are plain ints with no bounds; the setters store zero or
	 * negative values unchanged.
	 */
	public int usesRemaining;

	public int usePerCode;

	public Date availableEndsAt;

	public boolean enabled;

	public Date lastUsedAt;

	public VoucherCodeTarget codeTarget;

	/**
	 * Kept as one string next to targetUUIDs; no code here converts between the two, so callers
	 * must keep them in step.
	 */
	public String targetIds;

	public Date loyaltyCardExpiredAt;

	public String name;

	public LoyaltyCard loyaltyCard;
	public Discount discount;
	public List< MealSize > mealSizes;
	public List< String > targetUUIDs;

	/**
	 * A fresh random id lets a new code be persisted without the caller having to supply one.
	 */
	public VoucherCode() {
		this.id = UUID.randomUUID();
	}

	/**
	 * Takes an id that already exists; a null argument leaves the bean with no id.
	 */
	public VoucherCode( UUID id ) {
		this.id = id;
	}

	public Date getAvailableEndsAt() {
		return this.availableEndsAt;
	}

	public String getCode() {
		return this.code;
	}

	public VoucherCodeTarget getCodeTarget() {
		return this.codeTarget;
	}

	public Discount getDiscount() {
		return this.discount;
	}

	@Override
	public JSONObject getJSONObject( WelroRiaDateInferface builder ) throws JSONException {
		return VoucherCodeTableWelroRia.getJSONObject( this, builder );
	}

	public Date getLastUsedAt() {
		return this.lastUsedAt;
	}

	public LoyaltyCard getLoyaltyCard() {
		return this.loyaltyCard;
	}

	public Date getLoyaltyCardExpiredAt() {
		return this.loyaltyCardExpiredAt;
	}

	public List< MealSize > getMealSizes() {
		return this.mealSizes;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public JSONArray getPushableRow( WelroRiaDateInferface builder ) throws JSONException {
		return VoucherCodeTableWelroRia.getPushableRow( this, builder );
	}

	public String getTargetIds() {
		return this.targetIds;
	}

	public List< String > getTargetUUIDs() {
		return this.targetUUIDs;
	}

	public int getUsePerCode() {
		return this.usePerCode;
	}

	public int getUsesRemaining() {
		return this.usesRemaining;
	}

	public UUID getVoucherId() {
		return this.voucherId;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void persist() {
		try {
			VoucherCodeTableWelroRia.persist( this );
		} catch ( SQLException e ) {
			Log.e( VoucherCode.class.getSimpleName(), e.toString(), e );
		}
	}

	@Override
	public void persistWithTime( Date persistTime ) {
		// setDataForPersist runs first so its changes go into the single persist that follows.
		setDataForPersist( persistTime );
		persist();
	}

	@Override
	public void refresh() {
		VoucherCodeTableWelroRia.refresh( this );
	}

	public void setAvailableEndsAt( Date availableEndsAt ) {
		this.availableEndsAt = availableEndsAt;
	}

	public void setCode( String code ) {
		this.code = code;
	}

	public void setCodeTarget( VoucherCodeTarget codeTarget ) {
		this.codeTarget = codeTarget;
	}

	public void setDiscount( Discount discount ) {
		this.discount = discount;
	}

	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	public void setLastUsedAt( Date lastUsedAt ) {
		this.lastUsedAt = lastUsedAt;
	}

	public void setLoyaltyCard( LoyaltyCard loyaltyCard ) {
		this.loyaltyCard = loyaltyCard;
	}

	public void setLoyaltyCardExpiredAt( Date loyaltyCardExpiredAt ) {
		this.loyaltyCardExpiredAt = loyaltyCardExpiredAt;
	}

	public void setMealSizes( List< MealSize > mealSizes ) {
		this.mealSizes = mealSizes;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public void setTargetIds( String targetIds ) {
		this.targetIds = targetIds;
	}

	public void setTargetUUIDs( List< String > targetUUIDs ) {
		this.targetUUIDs = targetUUIDs;
	}

	public void setUsePerCode( int usePerCode ) {
		this.usePerCode = usePerCode;
	}

	public void setUsesRemaining( int usesRemaining ) {
		this.usesRemaining = usesRemaining;
	}

	public void setVoucherId( UUID voucherId ) {
		this.voucherId = voucherId;
	}

	@Override
	public void update( WelroRiaUpdateBuilder builder ) {
		try {
			VoucherCodeTableWelroRia.update( builder, this );
		} catch ( SQLException e ) {
			Log.e( VoucherCode.class.getSimpleName(), e.toString(), e );
		}
	}

	/**
	 * The constants are lowercase and use underscores, so name() yields text such as meal_size or
	 * item_set, and renaming a constant changes that text.
	 */
	public enum VoucherCodeTarget {
		order,
		item,
		category,
		meal_size,
		item_set
	}

	@Override
	public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Returns null, so this bean offers no relation array of its own.
		return null;
	}
}
