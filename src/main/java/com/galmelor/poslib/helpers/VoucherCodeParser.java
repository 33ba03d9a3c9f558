/*
 * Turns a voucher lookup response into a message and voucher, and resolves which meal sizes a
 * voucher applies to. The constructor maps the response to one of three outcomes; fetchMealSizes
 * then quotes the voucher's target ids through quotedTargetIds and picks a loader by the voucher's
 * code target. Each loader puts those quoted ids into a SQL IN condition, loads active, visible
 * rows ordered by name or size, refreshes the related records and links every returned size back
 * to its item or item set.
 */
package com.galmelor.poslib.helpers;

import com.google.common.base.Joiner;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.VoucherCode;
import com.galmelor.poslib.utils.PBLDbGetOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.VoucherCodeTableWelroRia;

public class VoucherCodeParser {
	
	/**
	 * Either "ok", "missing_tables", or the error code string from the response.
	 */
	public final String message;
	/**
	 * Null unless the response succeeded and carried a data object.
	 */
	public final VoucherCode voucher;
	
	public VoucherCodeParser(JSONObject json) throws Exception {
		// A successful response without a data object is reported as missing_tables rather than as
		// an error code.
		if (json.getBoolean("status")) {
			JSONObject voucher_data = json.optJSONObject("data");
			if (voucher_data != null) {
				this.message = "ok";
				this.voucher = VoucherCodeTableWelroRia.parseBean(voucher_data, AbstractBean.getDateFormat());
				// The discount is reloaded before isCustom is read; a custom discount is then
				// treated as a 100 percent discount.
				voucher.getDiscount().refresh();
				if (voucher.getDiscount().isCustom()) {
					voucher.getDiscount().setPercent(100.00);
					voucher.getDiscount().setCalculationsBase(Discount.CalcBase.percent);
				}
			} else {
				this.message = "missing_tables";
				this.voucher = null;
			}
		} else {
			this.message = json.getString("code");
			this.voucher = null;
		}
	}

	/**
	 * Expects ids already wrapped as SQL literals by quotedTargetIds, since they are joined
	 * straight into the IN list, for example 'a', 'b'. Item sizes come first, then item-set sizes,
	 * each group ordered by name.
	 */
	public static List mealSizesForCategories(List targetUUIDs) {
		List meal_sizes = new ArrayList<>();
		for (Item item : ItemTableWelroRia.get("active = 1 AND available = 1 AND hide_on_menu = 0 " +
				"AND category_id IN (" + Joiner.on(", ").join(targetUUIDs) + ")", "name")) {
			item.fixMealSize();
			item.getCategory().refresh();
			item.getTax().refresh();
			item.getMenu().refresh();
			for (MealSize size : item.getSizes()) {
				size.setItem(item);
				meal_sizes.add(size);
			}
		}
		for (ItemSet itemSet : ItemSetTableWelroRia.get("active = 1 AND available = 1 AND hide_on_menu = 0 " +
				"AND category_id IN (" + Joiner.on(", ").join(targetUUIDs) + ")", "name")) {
			if (itemSet.getTax() != null) {
				itemSet.getTax().refresh();
			}
			itemSet.getCategory().refresh();
			itemSet.getMenu().refresh();
			// Item-set sizes are reloaded from the database with their own active and hidden
			// filters before they are read back.
			itemSet.setMealSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_set_id='" + itemSet.getId() + "'"));
			for (MealSize size : itemSet.getSizes(true)) {
				size.setItemSet(itemSet);
				meal_sizes.add(size);
			}
		}
		return meal_sizes;
	}

	/**
	 * Same item-set loading as in mealSizesForCategories, but matched on the item-set id instead
	 * of its category.
	 */
	public static List mealSizesForItemSets(List targetUUIDs) {
		List meal_sizes = new ArrayList<>();
		for (ItemSet itemSet : ItemSetTableWelroRia.get("active = 1 AND available = 1 AND hide_on_menu = 0 " +
				"AND id IN (" + Joiner.on(", ").join(targetUUIDs) + ")", "name")) {
			if (itemSet.getTax() != null) {
				itemSet.getTax().refresh();
			}
			itemSet.getCategory().refresh();
			itemSet.getMenu().refresh();
			itemSet.setMealSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_set_id='" + itemSet.getId() + "'"));
			for (MealSize size : itemSet.getSizes(true)) {
				size.setItemSet(itemSet);
				meal_sizes.add(size);
			}
		}
		return meal_sizes;
	}

	/**
	 * Matches items by their own id, and every size of each matched item is returned.
	 */
	public static List mealSizesForItems(List targetUUIDs) {
		List meal_sizes = new ArrayList<>();
		for (Item item : ItemTableWelroRia.get("active = 1 AND available = 1 AND hide_on_menu = 0 " +
				"AND id IN (" + Joiner.on(", ").join(targetUUIDs) + ")", "name")) {
			item.fixMealSize();
			item.getCategory().refresh();
			item.getTax().refresh();
			item.getMenu().refresh();
			for (MealSize size : item.getSizes()) {
				size.setItem(item);
				meal_sizes.add(size);
			}
		}
		return meal_sizes;
	}

	/**
	 * Parent visibility is checked per size: a size whose item or item set is unavailable or
	 * hidden is dropped, and a size with neither parent is skipped.
	 */
	public static List mealSizesForMealSizes(List targetUUIDs) {
		List meal_sizes = new ArrayList<>();
		for (MealSize size : MealSizeTableWelroRia.get("active = 1 AND hide_on_menu = 0 " +
				"AND id IN (" + Joiner.on(", ").join(targetUUIDs) + ")", "size")) {
			if (size.getItem() != null) {
				Item item = size.getItem();
				item.refresh();
				if (item.isAvailable() && !item.isHiddenOnMenu()) {
					// The parent is narrowed to this single size, so later reads of its sizes show
					// only the targeted one.
					item.setSizes(Collections.singleton(size));
					item.getCategory().refresh();
					item.getTax().refresh();
					item.getMenu().refresh();
					size.setItem(item);
					meal_sizes.add(size);
				}
			} else if (size.getItemSet() != null) {
				ItemSet itemSet = size.getItemSet();
				itemSet.refresh();
				if (itemSet.isAvailable() && !itemSet.isHiddenOnMenu()) {
					itemSet.setMealSizes(Collections.singleton(size));
					itemSet.getCategory().refresh();
					itemSet.getMenu().refresh();
					if (itemSet.getTax() != null) {
						itemSet.getTax().refresh();
					}
					size.setItemSet(itemSet);
					meal_sizes.add(size);
				}
			}
		}
		return meal_sizes;
	}
	
	/**
	 * Target ids are stored as a JSON array string; each becomes a single-quoted literal, for
	 * example ["x","o'k"] gives 'x' and 'o''k'. Invalid JSON propagates unwrapped.
	 */
	public static List quotedTargetIds(VoucherCode voucher) {
		try {
			List target_ids = new ArrayList<>();
			JSONArray voucher_target_ids = new JSONArray(voucher.getTargetIds());
			for (int j = 0; j < voucher_target_ids.length(); ++j) {
				// quotes inside the id are doubled so the value stays a single SQL literal
				target_ids.add("'" + voucher_target_ids.getString(j).replace("'", "''") + "'");
			}
			return target_ids;
		} catch (Throwable __throwable) {
			throw rethrow(__throwable);
		}
	}

	public static void fetchMealSizes(VoucherCode voucher) throws Exception {
		// Target ids are replaced with their quoted form first, which every loader below depends
		// on.
		voucher.setTargetUUIDs(quotedTargetIds(voucher));
		switch (voucher.getCodeTarget()) {
			case item:
				voucher.setMealSizes(mealSizesForItems(voucher.getTargetUUIDs()));
				break;
			case category:
				voucher.setMealSizes(mealSizesForCategories(voucher.getTargetUUIDs()));
				break;
			case item_set:
				voucher.setMealSizes(mealSizesForItemSets(voucher.getTargetUUIDs()));
				break;
			case meal_size:
				voucher.setMealSizes(mealSizesForMealSizes(voucher.getTargetUUIDs()));
				break;
			// Any other target sets the meal sizes to null rather than to an empty list.
			default:
				voucher.setMealSizes(null);
				break;
		}
	}

	public String getMessage() {
		return message;
	}

	public VoucherCode getVoucher() {
		return voucher;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
