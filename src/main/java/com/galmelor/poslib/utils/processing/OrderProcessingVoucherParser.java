/*
 * Turns a voucher JSON object into an OrderProcessingVoucher holding a ready Discount, and
 * resolves which menu meal sizes the voucher targets. parseOrderProcessingVoucher reads the fields
 * with defaults and collects variation ids and SKUs, then calls resolveMealSizes, which picks a
 * lookup by code target. Each lookup builds an SQL condition from pre-quoted values and loads
 * active, visible rows. It also refreshes the linked category, menu and tax beans and points each
 * returned meal size back to its item or item set. An empty list of quoted values skips the query
 * and yields an empty list.
 */
package com.galmelor.poslib.utils.processing;

import com.google.common.base.Joiner;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.VoucherCode;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.processing.beans.OrderProcessingVoucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;

public class OrderProcessingVoucherParser {

	public static void resolveMealSizes(OrderProcessingVoucher voucher) {
		
		// Every target uses the quoted ids; only meal_size also uses SKUs. Any other target,
		// including order, leaves the voucher with null meal sizes.
		final List<String> quotedTargetIds = getQuotedTargetIds(voucher);
		
		switch (voucher.getCodeTarget()) {
		case category:
			
			voucher.setMealSizes(getCategoryMealSizes(quotedTargetIds));
			
			break;
		case item:
			
			voucher.setMealSizes(getItemMealSizes(quotedTargetIds));
			
			break;
		case item_set:
			
			voucher.setMealSizes(getItemSetMealSizes(quotedTargetIds));			
			
			break;
		case meal_size:
			
			// The id matches are copied into a new list so the SKU matches can be appended after
			// them.
			final List<MealSize> meals = new ArrayList<>(getMealSizesByIds(quotedTargetIds));
			final List<String> quotedTargetSkus = getQuotedTargetSkus(voucher);
			meals.addAll(getMealSizesBySkus(quotedTargetSkus));
			voucher.setMealSizes(meals);
			break;
		default:
			voucher.setMealSizes(null);
			break;
		}
	}

	/**
	 * Loads the items and item sets whose category is among the quoted ids, both ordered by name,
	 * and returns all their meal sizes, with the items' sizes first.
	 */
	public static List<MealSize> getCategoryMealSizes(final List<String> quotedTargetIds) {
		
		final List<MealSize> mealsizes = new ArrayList<>();
		
		if (quotedTargetIds.isEmpty() == false) {
			final List<Item> items = ItemTableWelroRia.get("active = 1 AND available = 1 AND hide_on_menu = 0 AND category_id IN (" + Joiner.on(", ").join(quotedTargetIds) + ")", "name");

			for (final Item item : items) {

				item.fixMealSize();
				item.getCategory().refresh();
				item.getTax().refresh();
				item.getMenu().refresh();

				for (final MealSize meal : item.getSizes()) {
					meal.setItem(item);
					mealsizes.add(meal);
				}
			}

			final List<ItemSet> itemsets = ItemSetTableWelroRia.get("active = 1 AND available = 1 AND hide_on_menu = 0 AND category_id IN (" + Joiner.on(", ").join(quotedTargetIds) + ")", "name");

			for (final ItemSet itemSet : itemsets) {

				// An item set's tax may be null, so it is refreshed only when present; an item's
				// tax is refreshed without this check.
				if (itemSet.getTax() != null) {
					itemSet.getTax().refresh();
				}
				itemSet.getCategory().refresh();
				itemSet.getMenu().refresh();

				// The item set's sizes are replaced with its active, visible meal sizes from the
				// database before getSizes(true) is read.
				itemSet.setMealSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_set_id='" + itemSet.getId() + "'"));
				for (final MealSize meal : itemSet.getSizes(true)) {
					meal.setItemSet(itemSet);
					mealsizes.add(meal);
				}
			}
		}
		return mealsizes;
	}

	/**
	 * Loads item sets the same way as the item-set half of getCategoryMealSizes, but matches them
	 * by their own id.
	 */
	public static List<MealSize> getItemSetMealSizes(final List<String> quotedTargetIds) {
		
		final List<MealSize> mealsizes = new ArrayList<>();
		
		if (quotedTargetIds.isEmpty() == false) {
			
			final List<ItemSet> itemsets = ItemSetTableWelroRia.get("active = 1 AND available = 1 AND hide_on_menu = 0 AND id IN (" + Joiner.on(", ").join(quotedTargetIds) + ")", "name");
			
			for (final ItemSet itemSet : itemsets) {

				if (itemSet.getTax() != null) {
					itemSet.getTax().refresh();
				}
				itemSet.getCategory().refresh();
				itemSet.getMenu().refresh();

				itemSet.setMealSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_set_id='" + itemSet.getId() + "'"));
				for (MealSize meal : itemSet.getSizes(true)) {
					meal.setItemSet(itemSet);
					mealsizes.add(meal);
				}
			}
		}
		
		return mealsizes;
	}

	/**
	 * Loads items the same way as the item half of getCategoryMealSizes, but matches them by their
	 * own id.
	 */
	public static List<MealSize> getItemMealSizes(final List<String> quotedTargetIds) {
		
		final List<MealSize> mealsizes = new ArrayList<>();
		
		if (quotedTargetIds.isEmpty() == false) {
			final List<Item> items = ItemTableWelroRia.get("active = 1 AND available = 1 AND hide_on_menu = 0 AND id IN (" + Joiner.on(", ").join(quotedTargetIds) + ")", "name");
			for (final Item item : items) {
				item.fixMealSize();
				item.getCategory().refresh();
				item.getTax().refresh();
				item.getMenu().refresh();
				for (final MealSize meal : item.getSizes()) {
					meal.setItem(item);
					mealsizes.add(meal);
				}
			}
		}
		
		return mealsizes;
	}

	/**
	 * Loads meal sizes by id, ordered by size. A meal size is kept only if its owning item or item
	 * set is available and not hidden after a refresh; one with neither owner is dropped.
	 */
	public static List<MealSize> getMealSizesByIds(final List<String> quotedTargetIds) {
		
		final List<MealSize> mealsizes = new ArrayList<>();
		
		if (quotedTargetIds.isEmpty() == false) {
			final List<MealSize> meals = MealSizeTableWelroRia.get("active = 1 AND hide_on_menu = 0 AND id IN (" + Joiner.on(", ").join(quotedTargetIds) + ")", "size");
			for (final MealSize meal : meals) {
				if (meal.getItem() != null) {
					final Item item = meal.getItem();

					item.refresh();
					if (item.isAvailable() == false || item.isHiddenOnMenu()) {
						continue;
					}

					// Narrows the item to an immutable one-element set holding just this meal
					// size, so the returned meal size's item carries only the targeted size.
					item.setSizes(Collections.singleton(meal));

					item.getCategory().refresh();
					item.getTax().refresh();
					item.getMenu().refresh();

					meal.setItem(item);

					mealsizes.add(meal);

				} else if (meal.getItemSet() != null) {

					final ItemSet itemset = meal.getItemSet();

					itemset.refresh();
					if (itemset.isAvailable() == false || itemset.isHiddenOnMenu()) {
						continue;
					}

					// Narrows the item set in the same way; unlike an item, its tax may be null.
					itemset.setMealSizes(Collections.singleton(meal));

					itemset.getCategory().refresh();
					itemset.getMenu().refresh();

					if (itemset.getTax() != null) {
						itemset.getTax().refresh();
					}

					meal.setItemSet(itemset);

					mealsizes.add(meal);
				}
			}
		}
		return mealsizes;
	}

	/**
	 * Mirrors getMealSizesByIds but matches on the sku column instead of id, with the same owner
	 * checks and narrowing.
	 */
	public static List<MealSize> getMealSizesBySkus(final List<String> quotedTargetSkus) {
		
		final List<MealSize> mealsizes = new ArrayList<>();

		if (quotedTargetSkus.isEmpty() == false) {
			final List<MealSize> meals = MealSizeTableWelroRia.get("active = 1 AND hide_on_menu = 0 AND sku IN (" + Joiner.on(", ").join(quotedTargetSkus) + ")", "size");

			for (final MealSize meal : meals) {

				if (meal.getItem() != null) {
					final Item item = meal.getItem();

					item.refresh();
					if (item.isAvailable() == false || item.isHiddenOnMenu()) {
						continue;
					}

					item.setSizes(Collections.singleton(meal));

					item.getCategory().refresh();
					item.getTax().refresh();
					item.getMenu().refresh();

					meal.setItem(item);

					mealsizes.add(meal);
				} else if (meal.getItemSet() != null) {
					final ItemSet itemset = meal.getItemSet();

					itemset.refresh();
					if (itemset.isAvailable() == false || itemset.isHiddenOnMenu()) {
						continue;
					}

					itemset.setMealSizes(Collections.singleton(meal));

					itemset.getCategory().refresh();
					itemset.getMenu().refresh();

					if (itemset.getTax() != null) {
						itemset.getTax().refresh();
					}

					meal.setItemSet(itemset);

					mealsizes.add(meal);
				}
			}
		}
		
		return mealsizes;
	}

	/**
	 * Wraps each target UUID in single quotes for an SQL IN list; UUID text holds only hex digits
	 * and hyphens, so nothing needs escaping. Null or empty ids give an empty list, and the
	 * lookups then skip their query.
	 */
	public static List<String> getQuotedTargetIds(final OrderProcessingVoucher voucher) {
		
		final List<String> quotedTargetIds = new ArrayList<>();
		
		if (voucher.getTargetIds() != null && voucher.getTargetIds().isEmpty() == false) {
			for (final UUID targetId : voucher.getTargetIds()) {
				quotedTargetIds.add("'" + targetId.toString() + "'");
			}
		}
		return quotedTargetIds;
	}

	public static List<String> getQuotedTargetSkus(final OrderProcessingVoucher voucher) {
		
		final List<String> quotedTargetSkus = new ArrayList<>();
		
		if (voucher.getTargetSkus() != null && voucher.getTargetSkus().isEmpty() == false) {
			for (final String sku : voucher.getTargetSkus()) {

				// single quotes are doubled so the SKU stays one SQL string literal
				quotedTargetSkus.add("'" + sku.replace("'", "''") + "'");
			}
		}
		
		return quotedTargetSkus;
	}

	/**
	 * code, usesRemaining and name are read as required fields, so if one is missing the org.json
	 * getter throws a JSONException before the rest of the parsing.
	 */
	public static OrderProcessingVoucher parseOrderProcessingVoucher(final JSONObject jsonvoucher) throws Exception {

		final OrderProcessingVoucher voucher = new OrderProcessingVoucher();

		voucher.setCode(jsonvoucher.getString("code"));
		voucher.setUsesRemaining(jsonvoucher.getInt("usesRemaining"));
		voucher.setName(jsonvoucher.getString("name"));

		if (jsonvoucher.has("description")) {
			voucher.setDescription(jsonvoucher.getString("description"));
		}

		// A missing id is replaced by a random UUID; an id that is not UUID text makes
		// UUID.fromString throw IllegalArgumentException.
		if (jsonvoucher.has("id")) {
			voucher.setId(UUID.fromString(jsonvoucher.getString("id")));
		} else {
			voucher.setId(UUID.randomUUID());
		}

		// The voucher is enabled when status equals active, ignoring case, and also when status is
		// absent.
		if (jsonvoucher.has("status")) {
			voucher.setEnabled(jsonvoucher.getString("status").equalsIgnoreCase("active"));
		} else {
			voucher.setEnabled(true);
		}

		if (jsonvoucher.has("usesRemaining")) {
			voucher.setUsesRemaining(jsonvoucher.getInt("usesRemaining"));
		}

		// Without an expirationDate, the voucher ends one hour (3,600,000 ms) after the time
		// PBLDateUtils.getDate returns.
		if (jsonvoucher.has("expirationDate")) {
			voucher.setAvailableEndsAt(AbstractBean.getDateFormat().parse(jsonvoucher.getString("expirationDate")));
		} else {
			final Date date = PBLDateUtils.getDate();
			date.setTime(date.getTime() + (3600000));
			voucher.setAvailableEndsAt(date);
		}

		// An unrecognised promotionType falls back to amount; when the key is missing, no discount
		// type is set here.
		if (jsonvoucher.has("promotionType")) {
			
			if (Discount.CalcBase.amount.name().equalsIgnoreCase(jsonvoucher.getString("promotionType"))) {
				
				voucher.setDiscountType(Discount.CalcBase.amount);
				
			} else if (Discount.CalcBase.percent.name().equalsIgnoreCase(jsonvoucher.getString("promotionType"))) {
				
				voucher.setDiscountType(Discount.CalcBase.percent);
				
			} else if (Discount.CalcBase.target.name().equalsIgnoreCase(jsonvoucher.getString("promotionType"))) {
				
				voucher.setDiscountType(Discount.CalcBase.target);
				
			} else  {
				
				voucher.setDiscountType(Discount.CalcBase.amount);
				
			}
		}

		// A missing promotionValue becomes 0.0.
		if (jsonvoucher.has("promotionValue")) {
			voucher.setDiscountValue(jsonvoucher.getDouble("promotionValue"));
		} else {
			voucher.setDiscountValue(0.0);
		}

		// Each known scope maps to its own target; any unrecognised scope maps to
		// meal_size.
		if (jsonvoucher.has("promotionScope")) {
			
			if (VoucherCode.VoucherCodeTarget.order.name().equalsIgnoreCase(jsonvoucher.getString("promotionScope"))) {
				
				voucher.setCodeTarget(VoucherCode.VoucherCodeTarget.order);
				
			} else if (VoucherCode.VoucherCodeTarget.category.name().equalsIgnoreCase(jsonvoucher.getString("promotionScope"))) {
				
				voucher.setCodeTarget(VoucherCode.VoucherCodeTarget.category);
				
			} else if (VoucherCode.VoucherCodeTarget.item.name().equalsIgnoreCase(jsonvoucher.getString("promotionScope"))) {
				
				voucher.setCodeTarget(VoucherCode.VoucherCodeTarget.item);
				
			} else if (VoucherCode.VoucherCodeTarget.item_set.name().equalsIgnoreCase(jsonvoucher.getString("promotionScope"))) {
				
				voucher.setCodeTarget(VoucherCode.VoucherCodeTarget.item_set);
				
			} else {
				
				voucher.setCodeTarget(VoucherCode.VoucherCodeTarget.meal_size);
				
			}
		} else {
			
			// With no scope given, a variationList implies meal_size and its absence implies
			// order.
			if (jsonvoucher.has("variationList")) {
				voucher.setCodeTarget(VoucherCode.VoucherCodeTarget.meal_size);
			} else {
				voucher.setCodeTarget(VoucherCode.VoucherCodeTarget.order);
			}
			
		}

		// Each variation adds its id if present, otherwise its SKU; a variation with neither is
		// ignored. Meal sizes are resolved only in this branch.
		if (jsonvoucher.has("variationList")) {
			final JSONArray variationList = jsonvoucher.getJSONArray("variationList");

			final List<String> targetSkus = new ArrayList<>();
			final List<UUID> targetIds = new ArrayList<>();
			
			for (int i = 0; i < variationList.length(); i++) {
				
				final JSONObject variationObject = variationList.getJSONObject(i);
				
				if (variationObject.has("variationId")) {
					targetIds.add(UUID.fromString(variationObject.getString("variationId")));
				} else if (variationObject.has("variationSku")) {
					targetSkus.add(variationObject.getString("variationSku"));
				}
				
			}
			
			voucher.setTargetSkus(targetSkus);
			voucher.setTargetIds(targetIds);

			OrderProcessingVoucherParser.resolveMealSizes(voucher);

		} else {
			// Without a variationList the target is forced to order, whatever promotionScope said,
			// and no meal sizes are resolved.
			voucher.setTargetSkus(null);
			voucher.setTargetIds(null);
			voucher.setCodeTarget(VoucherCode.VoucherCodeTarget.order);
		}

		// The same value fills both the amount and the percent field, and the calculation base
		// comes from the parsed discount type. For example, promotionValue 10 gives amount 10 and
		// percent 10.
		final Discount discount = PBLDbUtils.getCustomDiscount();
		discount.setAmount(voucher.getDiscountValue());
		discount.setPercent(voucher.getDiscountValue());
		discount.setSkipOtherDiscount(Boolean.TRUE);
		discount.setCalculationsBase(voucher.getDiscountType());
		discount.setName(voucher.getName());
		discount.setType(Discount.Type.regular);
		voucher.setDiscount(discount);

		return voucher;
	}
}
