/*
 * Models one sellable size or variant of an item or item set, stored as a row of the meal_sizes
 * table, with its prices, stock levels, codes, loyalty values and menu visibility. Database and
 * JSON work is handed to the generated MealSizeTableWelroRia helper, and persist and update log
 * SQL failures instead of throwing them. For time-based items the size string holds an HH:mm start
 * time, which getStartForTimeItems turns into the sort key that sortTimeItemSizes orders by.
 * compareTo orders sizes by position instead. As a CodeAssign it writes an assigned code into its
 * barcode and saves the row.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.interfaces.CodeAssign;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.MealSizeTableWelroRia;

@SuppressWarnings("unused")
@WelroRiaTable(superClass = "AbstractBean", tableName = "meal_sizes")
public class MealSize extends AbstractBean implements Comparable<MealSize>, WelroRiaInterface, CodeAssign {
    /**
     * Shared parser for the HH:mm start times kept in size for time-based items; the English
     * locale keeps the digits independent of the device language.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    /**
     * Orders sizes by the start-time key from getStartForTimeItems, ascending; sizes whose text
     * fails to parse get key 0 and sort at the front together with 00:00.
     */
    public static final Comparator<MealSize> sortTimeItemSizes = (size1, size2) -> Long.compare(size1.getStartForTimeItems(), size2.getStartForTimeItems());

    /**
     * When set, the item takes priority over itemSet in getName, and getStartForTimeItems reads
     * its quantity type.
     */
    public Item item;

    public ItemSet itemSet;

    public MealSizeType mealSizeType;

    /**
     * Size label returned by toString; for time-based items it is an HH:mm start time that
     * getStartForTimeItems parses.
     */
    public String size;

    /**
     * Sort position used by compareTo; a null position makes the size sort after every positioned
     * size.
     */
    public Integer position;

    public double price;

    public double minPrice;

    public double maxPrice;

    public String serviceName;

    public double servicePrice;

    /**
     * Null is read as 1.0 by getDefaultQuantity.
     */
    public Double defaultQuantity;

    public Double optimalStockQuantity;

    public Double minimalStockQuantity;

    public Double stockQuantity;

    /**
     * Count of free ingredients, which the getFreeSize methods return only when the line's item
     * allows free ingredients.
     */
    public int freeIngredientSize;

    /**
     * This flag and the later Boolean flags may be null; their is-getters read null as false.
     */
    public Boolean regular;

    public Boolean paidInAdvance;

    public String otherName;

    public Boolean hiddenOnMenu;

    public Menu menu;

    public String barcode;

    public String supplierBarcode;

    public Integer sku;

    public Integer plu;

    public Boolean hiddenOnPublicMenu;

    public Double loyaltyCardPoints;

    public int kekemekeCardPoints;

    public String kekemekeCardId;

    public Double pointsPrice;

    //getters
    public int getFreeSizeForCartItem(CartItem cartItem) {
        // The check uses the cart line's own item, not this size's item. A line with no item still
        // gets the full count, so a size with freeIngredientSize 2 returns 2 for an item-less line
        // and 0 for a line whose item disallows free ingredients.
        if (cartItem.getItem() == null || cartItem.getItem().isFreeIngredients()) {
            return getFreeIngriedentSize();
        } else {
            return 0;
        }
    }

    public int getFreeSizeForOrderItem(OrderItem orderItem) {
        // Same rule as getFreeSizeForCartItem, applied to a stored order line.
        if (orderItem.getItem() == null || orderItem.getItem().isFreeIngredients()) {
            return getFreeIngriedentSize();
        } else {
            return 0;
        }
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public CodeAssignType getCodeType() {
        // Codes assigned to a size are item codes. getField names barcode as the column that
        // persistNumber writes.
        return CodeAssignType.item_assign;
    }

    public double getDefaultQuantity() {
        return defaultQuantity == null ? 1.0 : defaultQuantity;
    }

    @Override
    public String getField() {
        return "barcode";
    }

    public int getFreeIngriedentSize() {
        return freeIngredientSize;
    }

    public Item getItem() {
        return item;
    }

    public ItemSet getItemSet() {
        return itemSet;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return MealSizeTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    public String getKekemekeCardId() {
        return kekemekeCardId;
    }

    public int getKekemekeCardPoints() {
        return kekemekeCardPoints;
    }

    public Double getLoyaltyCardPoints() {
        return loyaltyCardPoints;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public MealSizeType getMealSizeType() {
        return mealSizeType;
    }

    public Menu getMenu() {
        return menu;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public Double getMinimalStockQuantity() {
        return minimalStockQuantity;
    }

    @Override
    public String getName(Context context) {
        // Sizes show their parent's name rather than the size label. With no item the name comes
        // from the item set, so one of the two must be set.
        if (getItem() != null) {
            return getItem().getName();
        } else {
            return getItemSet().getName();
        }
    }

    @Override
    public String getNameOfTable() {
        return "meal_sizes";
    }

    public Double getOptimalStockQuantity() {
        return optimalStockQuantity;
    }

    public String getOtherName() {
        return otherName;
    }

    public Integer getPLU() {
        return plu;
    }

    public Double getPointsPrice() {
        return pointsPrice;
    }

    public Integer getPosition() {
        return position;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return MealSizeTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    public String getServiceName() {
        return serviceName;
    }

    public double getServicePrice() {
        return servicePrice;
    }

    public String getSize() {
        return size;
    }

    public Integer getSku() {
        return sku;
    }

    public long getStartForTimeItems() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Subtracting the parse of 00:00 cancels the default time zone that both parses use.
            // What remains is the time of day as milliseconds after midnight; for example, 09:30
            // gives 34,200,000.
            calendar.setTimeInMillis(timeFormat.parse(size).getTime() - timeFormat.parse("00:00").getTime());
            // Fields are read in UTC so the device zone does not shift the offset; 34,200,000 ms
            // reads as hour 9, minute 30.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Hour and day items are keyed by whole hours, so 09:30 gives 9. Every other quantity
            // type is keyed by minutes since midnight, so 09:30 gives 570.
            if ("hour".equals(item.getQuantityType())) {
                return calendar.get(Calendar.HOUR_OF_DAY);
            } else if ("day".equals(item.getQuantityType())) {
                return calendar.get(Calendar.HOUR_OF_DAY);
            } else {
                return calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY) * 60;
            }
        } catch (Exception ex) {
            // A null or unparsable size, or a missing item, ends up here, and the key falls back
            // to 0.
            Log.e(MealSize.class.getName(), ex.toString(), ex);
        }
        return 0L;
    }

    public Double getStockQuantity() {
        return stockQuantity;
    }

    public String getSupplierBarcode() {
        return supplierBarcode;
    }

    public boolean isHiddenOnMenu() {
        return hiddenOnMenu == null ? false : hiddenOnMenu;
    }

    public boolean isHiddenOnPublicMenu() {
        return hiddenOnPublicMenu != null && hiddenOnPublicMenu;
    }

    public boolean isPaidInAdvance() {
        return paidInAdvance == null ? false : paidInAdvance;
    }

    public boolean isRegular() {
        return regular == null ? false : regular;
    }

    @Override
    public void persist() {
        try {
            MealSizeTableWelroRia.persist(this);
        } catch (SQLException ex) {
            // The failure is logged and swallowed, so callers cannot tell whether the row was
            // saved; update handles errors the same way.
            Log.e(MealSize.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void persistNumber(String number) {
        // Assigning a code overwrites any existing barcode and saves the whole row at once; a
        // database failure is only logged by persist.
        setBarcode(number);
        persist();
    }

    @Override
    public void refresh() {
        MealSizeTableWelroRia.refreshFull(this);
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setDefaultQuantity(Double defaultQuantity) {
        this.defaultQuantity = defaultQuantity;
    }

    public void setFreeIngriedentSize(int freeIngredientSize) {
        this.freeIngredientSize = freeIngredientSize;
    }

    public void setHiddenOnMenu(Boolean hiddenOnMenu) {
        this.hiddenOnMenu = hiddenOnMenu;
    }

    public void setHiddenOnPublicMenu(Boolean hiddenOnPublicMenu) {
        this.hiddenOnPublicMenu = hiddenOnPublicMenu;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setItemSet(ItemSet itemSet) {
        this.itemSet = itemSet;
    }

    public void setKekemekeCardId(String kekemekeCardId) {
        this.kekemekeCardId = kekemekeCardId;
    }

    public void setKekemekeCardPoints(int kekemekeCardPoints) {
        this.kekemekeCardPoints = kekemekeCardPoints;
    }

    public void setLoyaltyCardPoints(Double loyaltyCardPoints) {
        this.loyaltyCardPoints = loyaltyCardPoints;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMealSizeType(MealSizeType mealSizeType) {
        this.mealSizeType = mealSizeType;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public void setMinimalStockQuantity(Double minimalStockQuantity) {
        this.minimalStockQuantity = minimalStockQuantity;
    }

    public void setOptimalStockQuantity(Double optimalStockQuantity) {
        this.optimalStockQuantity = optimalStockQuantity;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public void setPLU(Integer plu) {
        this.plu = plu;
    }

    public void setPaidInAdvance(Boolean paidInAdvance) {
        this.paidInAdvance = paidInAdvance;
    }

    public void setPointsPrice(Double pointsPrice) {
        this.pointsPrice = pointsPrice;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRegular(Boolean regular) {
        this.regular = regular;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicePrice(double servicePrice) {
        this.servicePrice = servicePrice;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSku(Integer sku) {
        this.sku = sku;
    }

    public void setStockQuantity(Double stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public void setSupplierBarcode(String supplierBarcode) {
        this.supplierBarcode = supplierBarcode;
    }

    @NonNull
    @Override
    public String toString() {
        return size;
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            MealSizeTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException ex) {
            Log.e(MealSize.class.getSimpleName(), ex.toString(), ex);
        }
    }

    /**
     * Binds the bean to an existing row id; every other field stays unset.
     */
    public MealSize(UUID id) {
        this.id = id;
    }

    public MealSize() {
    }

    /**
     * The body is empty. Only the annotation carries information: it names the three stock columns
     * optimal_quantity, minimum_quantity and stock_quantity.
     */
    @WelroRiaLazyMethod(values = {"optimal_quantity", "minimum_quantity", "stock_quantity"})
    public void getSizeForStock() {
    }

    /**
     * Likewise empty. Its annotation names id, size and paid_in_advance, which are the columns
     * read through getStartForTimeItems and isPaidInAdvance.
     */
    @WelroRiaLazyMethod(values = {"id", "size", "paid_in_advance"})
    public void getSizeForTimeItem() {
    }

    @Override
    public int compareTo(@NonNull MealSize mealSize) {
        Integer position1 = getPosition();
        Integer position2 = mealSize.getPosition();
        // Null positions sort last and two nulls tie: positions 3 and null give -1, so the
        // positioned size comes first.
        if (position1 == null || position2 == null) {
            return position1 == null ? (position2 == null ? 0 : 1) : -1;
        }
        // With both positions set, sizes sort ascending by position, so 2 against 5 gives -3.
        return position1 - position2;
    }

}
