package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.utils.AvailabilityInterface;
import com.galmelor.poslib.utils.AvailabilityUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DiscountTableWelroRia;

/**
 * Table of discounts in your company
 * 
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "discounts")
public class Discount extends AbstractBean implements WelroRiaInterface, AvailabilityInterface {

	/**
	 * allValues must list the same constants as the enum declaration; a constant left out of it is
	 * absent from that array.
	 */
	public enum Availability {

		alltime, weekday, monthday, date_range;

		public static Availability[] allValues() {
			return new Availability[] { alltime, weekday, monthday, date_range };
		}

	}

	/**
	 * Keep allValues in step with the declared constants when adding a value.
	 */
	public enum CalcBase {

		percent, amount, amount_increase, target, percent_increase;

		public static CalcBase[] allValues() {
			return new CalcBase[] { percent, amount, amount_increase, target, percent_increase };
		}

	}

	/**
	 * Keep allValues in step with the declared constants when adding a value.
	 */
	public enum Type {

		joined, amount, regular, custom;

		public static Type[] allValues() {
			return new Type[] { joined, amount, regular, custom };
		}

	}

	public String name;
	public String barcode;
	public Double percent;
	public Double amount;
	public boolean global;
	public Integer quantity;
	public Category category;
	public Item item;
	public Item secondItem;
	public MealSize mealSize;
	public MealSize secondMealSize;
	public ItemSet itemSet;
	public Date startsAt;
	public Date endsAt;

	public Type type;
	public Boolean skipClosedPriceItems;
	public Boolean skipOtherDiscount;
	public boolean automatic;

	public CalcBase calculationsBase;
	public Integer position;

	public Availability availabilityType;
	/**
	 * This field and the other available* fields are read through AvailabilityInterface by
	 * AvailabilityUtils.isAvailableNow.
	 */
	public int availabilityTypeMask;
	public long availableDateMask;
	public Date availableStartAt;
	public Date availableEndsAt;
	public int availableWeekdayMask;
	public String availableFrom;
	public String availableTo;
	public boolean available;

	public LoyaltyCardType loyaltyCardType;
	public boolean loyaltyCardRequired;
	public boolean useOnPublicMenu;

	public Discount() {
	}

	/**
	 * @return the amount
	 */
	public Double getAmount() {
		return amount;
	}

	/**
	 * @return the availability
	 */
	public Availability getAvailabilityType() {
		return availabilityType;
	}

	/**
	 * @return the availabilityMask
	 */
	@Override
	public int getAvailabilityTypeMask() {
		return availabilityTypeMask;
	}

	/**
	 * @return the availableDateMask
	 */
	@Override
	public long getAvailableDateMask() {
		return availableDateMask;
	}

	/**
	 * @return the availableEndsAt
	 */
	@Override
	public Date getAvailableEndsAt() {
		return availableEndsAt;
	}

	/**
	 * @return the availableFrom
	 */
	@Override
	public String getAvailableFrom() {
		return availableFrom;
	}

	/**
	 * @return the availableStartAt
	 */
	@Override
	public Date getAvailableStartAt() {
		return availableStartAt;
	}

	/**
	 * @return the availableTo
	 */
	@Override
	public String getAvailableTo() {
		return availableTo;
	}

	/**
	 * @return the availableWeekdayMask
	 */
	@Override
	public int getAvailableWeekdayMask() {
		return availableWeekdayMask;
	}

	/**
	 * @return the barcode
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * @return the calcBase
	 */
	public CalcBase getCalculationsBase() {
		return calculationsBase;
	}

	/**
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * @return the endsAt
	 */
	public Date getEndsAt() {
		return endsAt;
	}

	/**
	 * @return the item
	 */
	public Item getItem() {
		return item;
	}

	/**
	 * @return the itemSet
	 */
	public ItemSet getItemSet() {
		return itemSet;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface useUTC) throws JSONException {
		return DiscountTableWelroRia.getJSONObject(this, useUTC);
	}

	/**
	 * @return the loyaltyCardType
	 */
	public LoyaltyCardType getLoyaltyCardType() {
		return loyaltyCardType;
	}

	/**
	 * @return the mealSize
	 */
	public MealSize getMealSize() {
		return mealSize;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the percent
	 */
	public Double getPercent() {
		return percent;
	}

	/**
	 * @return the position
	 */
	public Integer getPosition() {
		return position;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface useUTC) throws JSONException {
		return DiscountTableWelroRia.getPushableRow(this, useUTC);
	}

	/**
	 * @return the quantity
	 */
	public Integer getQuantity() {
		return quantity;
	}

	/**
	 * @return the secondItem
	 */
	public Item getSecondItem() {
		return secondItem;
	}

	/**
	 * @return the secondMealSize
	 */
	public MealSize getSecondMealSize() {
		return secondMealSize;
	}

	/**
	 * @return the startsAt
	 */
	public Date getStartsAt() {
		return startsAt;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the automatic
	 */
	public boolean isAutomatic() {
		return automatic;
	}

	/**
	 * @return the available
	 */
	public boolean isAvailable() {
		return available;
	}

	/**
	 * @return the isCustom
	 */
	public boolean isCustom() {
		// Only Type.custom counts as custom. A null type yields false.
		return Type.custom == getType();
	}

	/**
	 * @return the global
	 */
	public boolean isGlobal() {
		return global;
	}

	/**
	 * @return the loyaltyCardRequired
	 */
	public boolean isLoyaltyCardRequired() {
		return loyaltyCardRequired;
	}

	/**
	 * @return the skipClosedPriceItems
	 */
	public boolean isSkipClosedPriceItems() {
		// A null flag, such as one from an unset column, is treated as false.
		if (skipClosedPriceItems == null)
			return false;
		else
			return skipClosedPriceItems.booleanValue();
	}

	/**
	 * @return the skipOtherDiscount
	 */
	public boolean isSkipOtherDiscount() {
		// A null flag is treated as false, the same as skipClosedPriceItems.
		if (skipOtherDiscount == null)
			return false;
		else
			return skipOtherDiscount.booleanValue();
	}

	/**
	 * @return the useOnPublicMenu
	 */
	public boolean isUseOnPublicMenu() {
		return useOnPublicMenu;
	}

	@Override
	public void persist() {
		try {
			// The cached available flag is recomputed on every persist, so it reflects the
			// availability fields at save time rather than at read time.
			setAvailable(); // recalculate every time when discount is edited
			// A discount of type amount is always stored as automatic, overriding whatever
			// setAutomatic set earlier.
			if (type == Type.amount) {
				automatic = true;
			}
			// SQL errors are logged and swallowed, so callers cannot tell whether the row was
			// written.
			DiscountTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(Discount.class.getSimpleName(), e.toString(), e);
		}
	}

	@Override
	public void refresh() {
		DiscountTableWelroRia.refresh(this);
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(Double amount) {
		this.amount = amount;
	}

	/**
	 * @param automatic
	 *            the automatic to set
	 */
	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	/**
	 * @param availability
	 *            the availability to set
	 */
	public void setAvailabilityType(Availability availability) {
		availabilityType = availability;
	}

	/**
	 * @param availabilityMask
	 *            the availabilityMask to set
	 */
	public void setAvailabilityTypeMask(int availabilityMask) {
		this.availabilityTypeMask = availabilityMask;
	}

	/**
	 * @param available
	 *            the available to set
	 */
	public void setAvailable(boolean available) {
		this.available = available;
	}

	/**
	 * @param availableDateMask
	 *            the availableDateMask to set
	 */
	public void setAvailableDateMask(long availableDateMask) {
		this.availableDateMask = availableDateMask;
	}

	/**
	 * @param availableEndsAt
	 *            the availableEndsAt to set
	 */
	public void setAvailableEndsAt(Date availableEndsAt) {
		this.availableEndsAt = availableEndsAt;
	}

	/**
	 * @param availableFrom
	 *            the availableFrom to set
	 */
	public void setAvailableFrom(String availableFrom) {
		this.availableFrom = availableFrom;
	}

	/**
	 * @param availableStartAt
	 *            the availableStartAt to set
	 */
	public void setAvailableStartAt(Date availableStartAt) {
		this.availableStartAt = availableStartAt;
	}

	/**
	 * @param availableTo
	 *            the availableTo to set
	 */
	public void setAvailableTo(String availableTo) {
		this.availableTo = availableTo;
	}

	/**
	 * @param availableWeekdayMask
	 *            the availableWeekdayMask to set
	 */
	public void setAvailableWeekdayMask(int availableWeekdayMask) {
		this.availableWeekdayMask = availableWeekdayMask;
	}

	/**
	 * @param barcode
	 *            the barcode to set
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * @param calcBase
	 *            the calcBase to set
	 */
	public void setCalculationsBase(CalcBase calcBase) {
		this.calculationsBase = calcBase;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * @param endsAt
	 *            the endsAt to set
	 */
	public void setEndsAt(Date endsAt) {
		this.endsAt = endsAt;
	}

	/**
	 * @param global
	 *            the global to set
	 */
	public void setGlobal(boolean global) {
		this.global = global;
	}

	/**
	 * @param item
	 *            the item to set
	 */
	public void setItem(Item item) {
		this.item = item;
	}

	/**
	 * @param itemSet
	 *            the itemSet to set
	 */
	public void setItemSet(ItemSet itemSet) {
		this.itemSet = itemSet;
	}

	/**
	 * @param loyaltyCardRequired
	 *            the loyaltyCardRequired to set
	 */
	public void setLoyaltyCardRequired(boolean loyaltyCardRequired) {
		this.loyaltyCardRequired = loyaltyCardRequired;
	}

	/**
	 * @param loyaltyCardType
	 *            the loyaltyCardType to set
	 */
	public void setLoyaltyCardType(LoyaltyCardType loyaltyCardType) {
		this.loyaltyCardType = loyaltyCardType;
	}

	/**
	 * @param mealSize
	 *            the mealSize to set
	 */
	public void setMealSize(MealSize mealSize) {
		this.mealSize = mealSize;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param percent
	 *            the percent to set
	 */
	public void setPercent(Double percent) {
		this.percent = percent;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}

	/**
	 * @param quantity
	 *            the quantity to set
	 */
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	/**
	 * @param secondItem
	 *            the secondItem to set
	 */
	public void setSecondItem(Item secondItem) {
		this.secondItem = secondItem;
	}

	/**
	 * @param secondMealSize
	 *            the secondMealSize to set
	 */
	public void setSecondMealSize(MealSize secondMealSize) {
		this.secondMealSize = secondMealSize;
	}

	/**
	 * @param skipClosedPriceItems
	 *            the skipClosedPriceItems to set
	 */
	public void setSkipClosedPriceItems(Boolean skipClosedPriceItems) {
		this.skipClosedPriceItems = skipClosedPriceItems;
	}

	/**
	 * @param skipOtherDiscount
	 *            the skipOtherDiscount to set
	 */
	public void setSkipOtherDiscount(Boolean skipOtherDiscount) {
		this.skipOtherDiscount = skipOtherDiscount;
	}

	/**
	 * @param startsAt
	 *            the startsAt to set
	 */
	public void setStartsAt(Date startsAt) {
		this.startsAt = startsAt;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * @param useOnPublicMenu
	 *            the useOnPublicMenu to set
	 */
	public void setUseOnPublicMenu(boolean useOnPublicMenu) {
		this.useOnPublicMenu = useOnPublicMenu;
	}

	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			DiscountTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(Discount.class.getSimpleName(), e.toString(), e);
		}
	}

	public Discount(UUID id) {
		this.id = id;
	}

	/**
	 * Stores the result of AvailabilityUtils.isAvailableNow for this discount at the moment of the
	 * call. It does not update later as time passes.
	 */
	public void setAvailable() {
		this.available = AvailabilityUtils.isAvailableNow(this);

	}

	/**
	 * This method has an empty body. The annotation lists the columns "id", "meal_size_id",
	 * "item_id", "second_meal_size_id" and "second_item_id" for a lazy load under this method's
	 * name.
	 */
	@WelroRiaLazyMethod(values = { "id", "meal_size_id", "item_id", "second_meal_size_id", "second_item_id" })
	public void getDiscountForPromos() {

	}
}
