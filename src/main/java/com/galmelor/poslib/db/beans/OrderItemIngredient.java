/*
 * Stores one ingredient added to an order item as its own database row, with a private copy of the
 * tax data, the ingredient name, the quantities and the price figures. newInstance builds a new
 * line from an ingredient and its parent order item. The copy constructor clones an existing line
 * onto another order and item under a fresh id, marked unsynced. Most money fields are set from
 * outside, but grossPriceSingle is rewritten by refreshGrossPriceSingle and applyFreeCount, and
 * refund negates every amount in place. Loading, saving, JSON and push rows are all handed to the
 * generated OrderItemIngredientTableWelroRia class.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaField;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderItemIngredientTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "order_item_ingredients")
public class OrderItemIngredient extends PushableAbstractBean implements WelroRiaInterface, CheckBeanInterface, OnSendingOrderListener {

    public boolean changesPrice;

    public IngredientGroupsItem ingredientsGroup;

    public GroupedIngredientsItem groupedIngredientsItem;

    public Ingredient ingredient;

    public OrderItem orderItem;

    /**
     * Boxed so that null can mean "not yet known". getIngredientQuantity then fills it from
     * quantity divided by the order item's quantity and keeps the result.
     */
    public Double ingredientQuantity;

    public String ingredientName;

    /**
     * Starts at 1 in newInstance and becomes negative after refund. getQuantity returns it
     * rounded, while the field itself keeps the raw value.
     */
    public double quantity;

    public boolean free;

    /**
     * The number of ingredient units that cost nothing, set by applyFreeCount. It may be null
     * through setFreeCount or parsing, which is why getFreeCount maps null to 0.
     */
    public Integer freeCount = 0;

    public boolean included;

    public double grossPrice;

    public double grossPriceTotal;

    public double grossPriceTotalWithGlobalDiscount;

    public double netPrice;

    /**
     * The unit gross price. It starts as the ingredient's price, refreshGrossPriceSingle may
     * replace it with a group price, and applyFreeCount scales it down for free units.
     */
    public double grossPriceSingle;

    public boolean deposit;

    public double netPriceSingle;

    public double netPriceTotal;

    public double netPriceTotalWithGlobalDiscount;

    public Order order;

    public Tax tax;

    public String taxCode;

    public String taxName;

    public double taxPercent;

    public OrderItem.StockEffect stockEffect;

    public double lineDiscountsTotal;

    public double taxTotal;

    public Status status;

    @WelroRiaField(columnName = "paid_at")
    protected Date paidAt;

    @WelroRiaField(columnName = "show_on_terminal")
    protected boolean showOnTerminal;

    @WelroRiaField(columnName = "returned")
    protected boolean returned;

    public OrderItemIngredient() {
    }

    /**
     * Needs a non-null ingredient, order item and order-item tax, or the lookups below throw.
     * Quantity and ingredientQuantity both start at 1. The price is the ingredient's own price,
     * even when a group is passed; refreshGrossPriceSingle is what looks up a group price.
     */
    public static OrderItemIngredient newInstance(Ingredient ingredient, Order order, OrderItem orderItem, boolean included, boolean changesPrice, boolean showOnTerminal, IngredientGroupsItem ingredientsGroup) {
        OrderItemIngredient orderItemIngredient = new OrderItemIngredient();
        orderItemIngredient.setId(UUID.randomUUID());
        orderItemIngredient.setQuantity(1);
        orderItemIngredient.setIngredientQuantity(1d);
        orderItemIngredient.setOrder(order);
        orderItemIngredient.setOrderItem(orderItem);
        orderItemIngredient.setIngredient(ingredient);
        orderItemIngredient.setTax(orderItem.getTax());
        // The tax code, name and rate are copied into plain fields, so changing the Tax object
        // later does not change what this line holds.
        orderItemIngredient.setTaxCode(orderItemIngredient.getTax().getCode());
        orderItemIngredient.setTaxName(orderItemIngredient.getTax().getName());
        orderItemIngredient.setTaxPercent(orderItemIngredient.getTax().getRate());
        orderItemIngredient.setIngredientName(ingredient.getName());
        orderItemIngredient.setGrossPriceSingle(ingredient.getPrice());
        orderItemIngredient.setIncluded(included);
        orderItemIngredient.setChangesPrice(changesPrice);
        orderItemIngredient.setShowOnTerminal(showOnTerminal);
        orderItemIngredient.setIngredientsGroup(ingredientsGroup);
        // The line inherits the order item's status at the moment it is created.
        orderItemIngredient.setStatus(orderItem.getStatus());

        return orderItemIngredient;
    }

    /**
     * Builds one bean per array element and keeps the array's order; an empty array gives an empty
     * list. An element that is not a JSON object makes getJSONObject throw, and nothing is
     * returned.
     */
    public static List<OrderItemIngredient> parseBeanCollection(JSONArray jsonArray) throws Exception {
        List<OrderItemIngredient> result = new LinkedList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            result.add(OrderItemIngredientTableWelroRia.parseBean(obj, getDateFormat()));
        }
        return result;
    }

    /**
     * Marks the line free when amountFree is positive, limits the free count to the ingredient
     * quantity, and lowers the unit price by the paid share. Example with ingredientQuantity 3 and
     * grossPriceSingle 1.50: amountFree 2 gives freeCount 2 and price 1/3*1.50 = 0.50; amountFree
     * 5 gives freeCount 3 and price 0; amountFree 1.7 gives freeCount 1, because the int cast
     * truncates. Each call scales the current grossPriceSingle, so a second call scales a price
     * that was already scaled.
     */
    public void applyFreeCount(double amountFree) {
        free = amountFree > 0;
        // Calling the getter first also fills a null ingredientQuantity, so the unboxing below
        // cannot hit null. At zero quantity the line is marked not free and the count and price
        // are left alone; this also avoids dividing by zero.
        if (getIngredientQuantity() == 0) {
            free = false;
            return;
        }
        double originalPriceSingle = grossPriceSingle;
        freeCount = (int) (amountFree > ingredientQuantity ? ingredientQuantity : amountFree);
        grossPriceSingle = PBLUtils.round((ingredientQuantity - freeCount) / ingredientQuantity * originalPriceSingle);
    }

    public int getFreeCount() {
        return freeCount == null ? 0 : freeCount;
    }

    public double getGrossPrice() {
        return grossPrice;
    }

    public double getGrossPriceSingle() {
        return grossPriceSingle;
    }

    public double getGrossPriceTotal() {
        return grossPriceTotal;
    }

    public double getGrossPriceTotalWithGlobalDiscount() {
        return grossPriceTotalWithGlobalDiscount;
    }

    public GroupedIngredientsItem getGroupedIngredientsItem() {
        return groupedIngredientsItem;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public String getIngredientName() {
        return ingredientName;
    }

    /**
     * Computes the value once and stores it in the field. Example: quantity 6 on an order item of
     * quantity 2 gives 3. With no order item, or an item quantity of 0 or less, the total quantity
     * is used unchanged.
     */
    public double getIngredientQuantity() {
        if (ingredientQuantity == null) {
            if (getOrderItem() != null && getOrderItem().getQuantity() > 0) {
                ingredientQuantity = PBLUtils.round(this.quantity / getOrderItem().getQuantity());
            } else {
                ingredientQuantity = this.quantity;
            }
        }

        return ingredientQuantity;
    }

    public IngredientGroupsItem getIngredientsGroup() {
        return ingredientsGroup;
    }

    public double getLineDiscountsTotal() {
        return lineDiscountsTotal;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateFormat) throws JSONException {
        return OrderItemIngredientTableWelroRia.getJSONObject(this, dateFormat);
    }

    public double getNetPrice() {
        return netPrice;
    }

    public double getNetPriceSingle() {
        return netPriceSingle;
    }

    public double getNetPriceTotal() {
        return netPriceTotal;
    }

    public double getNetPriceTotalWithGlobalDiscount() {
        return netPriceTotalWithGlobalDiscount;
    }

    @Override
    public AbstractBean getOldAbstractBean(String uuid) {
        // Returns the first row found by the generated getOldBean lookup for this uuid, or null
        // when none is found.
        List<OrderItemIngredient> orderItemIngredients = OrderItemIngredientTableWelroRia.getOldBean(uuid, null, 1, 0);
        return orderItemIngredients.isEmpty() ? null : orderItemIngredients.get(0);
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public UUID getOrderId() {
        // Returns null when the line is not attached to an order.
        return order != null ? order.getId() : null;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public Date getPaidAt() {
        return paidAt;
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException {
        // No related rows are reported for pushing with this line.
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface formatter) throws JSONException {
        return OrderItemIngredientTableWelroRia.getPushableRow(this, formatter);
    }

    public double getQuantity() {
        return PBLUtils.round(quantity);
    }

    public Status getStatus() {
        return status;
    }

    public OrderItem.StockEffect getStockEffect() {
        return stockEffect;
    }

    public Tax getTax() {
        return tax;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public String getTaxName() {
        return taxName;
    }

    public double getTaxPercent() {
        return taxPercent;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public boolean isChangesPrice() {
        return changesPrice;
    }

    public boolean isDeposit() {
        return deposit;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isIncluded() {
        return included;
    }

    public boolean isReturned() {
        return returned;
    }

    public boolean isShowOnTerminal() {
        return showOnTerminal;
    }

    /**
     * Picks the unit price in this order: the price the ingredient has inside its ingredient
     * group, then the ingredient's own price. Only grossPriceSingle changes; freeCount and the
     * totals are not recalculated, so any reduction from applyFreeCount is replaced by the base
     * price. Needs a non-null ingredient.
     */
    public void refreshGrossPriceSingle() {
        double grossPriceSingle;

        if (ingredientsGroup != null) {
            // The group and its parent group are refreshed before the lookup, so the price is
            // found against their current state.
            ingredientsGroup.refresh();

            if (ingredientsGroup.getIngredientGroup() != null) {
                ingredientsGroup.getIngredientGroup().refresh();
            }

            IngredientGroupsIngredient ingredientGroupIngredient =
                    PBLDbUtils.getIngredientGroupIngredient(this.ingredientsGroup, this.ingredient);
            // With no entry for this ingredient in the group, the code falls back to the
            // ingredient's own refreshed price, just as for lines that have no group.
            if (ingredientGroupIngredient != null) {
                grossPriceSingle = ingredientGroupIngredient.getPrice();
            } else {
                ingredient.refresh();
                grossPriceSingle = ingredient.getPrice();
            }
        } else {
            ingredient.refresh();
            grossPriceSingle = ingredient.getPrice();
        }
        this.grossPriceSingle = grossPriceSingle;
    }

    @Override
    public void persist() {
        try {
            OrderItemIngredientTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(OrderItemIngredient.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date date) {
        // setDataForPersist applies the given date first, so persist writes it with the row.
        this.setDataForPersist(date);
        persist();

    }

    @Override
    public void refresh() {
        OrderItemIngredientTableWelroRia.refresh(this);
    }

    /**
     * Negates every quantity and money field in place and sets the status to refunded. Example:
     * quantity 2 and grossPriceTotal 3.00 become -2 and -3.00. ingredientQuantity, freeCount and
     * taxPercent keep their sign. A second call flips the signs back, but the status stays
     * refunded.
     */
    public void refund() {
        quantity = -quantity;
        netPrice = -netPrice;
        netPriceSingle = -netPriceSingle;
        netPriceTotal = -netPriceTotal;
        grossPriceSingle = -grossPriceSingle;
        grossPrice = -grossPrice;
        grossPriceTotal = -grossPriceTotal;
        grossPriceTotalWithGlobalDiscount = -grossPriceTotalWithGlobalDiscount;
        netPriceTotalWithGlobalDiscount = -netPriceTotalWithGlobalDiscount;
        lineDiscountsTotal = -lineDiscountsTotal;
        taxTotal = -taxTotal;
        status = Status.refunded;
    }

    public void setChangesPrice(boolean changesPrice) {
        this.changesPrice = changesPrice;
    }

    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setFreeCount(Integer freeCount) {
        this.freeCount = freeCount;
    }

    public void setGrossPrice(double grossPrice) {
        this.grossPrice = grossPrice;
    }

    public void setGrossPriceSingle(double grossPriceSingle) {
        this.grossPriceSingle = grossPriceSingle;
    }

    public void setGrossPriceTotal(double grossPriceTotal) {
        this.grossPriceTotal = grossPriceTotal;
    }

    public void setGrossPriceTotalWithGlobalDiscount(double grossPriceTotalWithGlobalDiscount) {
        this.grossPriceTotalWithGlobalDiscount = grossPriceTotalWithGlobalDiscount;
    }

    public void setGroupedIngredientsItem(GroupedIngredientsItem groupedIngredientsItem) {
        this.groupedIngredientsItem = groupedIngredientsItem;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setIngredient(Ingredient ingredient) {
        this.ingredient = ingredient;
    }

    public void setIngredientName(String ingredientName) {
        this.ingredientName = ingredientName;
    }

    public void setIngredientQuantity(Double ingredientQuantity) {
        this.ingredientQuantity = ingredientQuantity;
    }

    public void setIngredientsGroup(IngredientGroupsItem ingredientsGroup) {
        this.ingredientsGroup = ingredientsGroup;
    }

    public void setLineDiscountsTotal(double lineDiscountsTotal) {
        this.lineDiscountsTotal = lineDiscountsTotal;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public void setNetPriceSingle(double netPriceSingle) {
        this.netPriceSingle = netPriceSingle;
    }

    public void setNetPriceTotal(double netPriceTotal) {
        this.netPriceTotal = netPriceTotal;
    }

    public void setNetPriceTotalWithGlobalDiscount(double netPriceTotalWithGlobalDiscount) {
        this.netPriceTotalWithGlobalDiscount = netPriceTotalWithGlobalDiscount;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    public void setPaidAt(Date paidAt) {
        this.paidAt = paidAt;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setReturned(boolean returned) {
        this.returned = returned;
    }

    public void setShowOnTerminal(boolean showOnTerminal) {
        this.showOnTerminal = showOnTerminal;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setStockEffect(OrderItem.StockEffect stockEffect) {
        this.stockEffect = stockEffect;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public void setTaxPercent(double taxPercent) {
        this.taxPercent = taxPercent;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;

    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            OrderItemIngredientTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(OrderItemIngredient.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Returns the shared ungrouped group when this line has none, without storing it in the field.
     */
    public IngredientGroupsItem getIngredientsGroup(Context context) {
        return ingredientsGroup == null ? IngredientGroupsItem.getUngroupedUnpushableGroup(context) : ingredientsGroup;
    }

    /**
     * The body is empty and does nothing at run time; the annotation lists the columns tied to
     * this name. getOldAbstractBean calls the generated getOldBean of the same name.
     */
    @WelroRiaLazyMethod(values = {"id", "updated_at", "sync_order_column", "is_synced", "active", "status"})
    public void getOldBean() {

    }

    @WelroRiaLazyMethod(values = {"id", "ingredient_name", "ingredient_quantity", "returned", "included", "gross_price_total_with_global_discount"})
    public void getOrderItemIngriedentForHistory() {

    }

    @WelroRiaLazyMethod(values = {"id", "ingredient_name", "ingredient_quantity", "returned", "included", "ingredient_id"})
    public void getOrderItemIngriedentLazy() {

    }

    /**
     * Sets only the id. Every other field keeps its default, with freeCount 0 and
     * ingredientQuantity null.
     */
    public OrderItemIngredient(UUID id) {
        this.id = id;
    }

    /**
     * Clones the source line onto the given order and item, with a new random id, new created and
     * updated times, and unsynced state. Quantity comes through getQuantity, so it is rounded. The
     * source's getIngredientQuantity may first compute and store a value on the source itself.
     * Tax, ingredient and group are shared references, not copies. stockEffect and
     * groupedIngredientsItem are not copied.
     */
    public OrderItemIngredient(OrderItemIngredient orderItemIngredient, OrderItem orderItem, Order order) {
        this.setId(UUID.randomUUID());
        this.setActive(orderItemIngredient.isActive());
        this.setChangesPrice(orderItemIngredient.isChangesPrice());
        this.setCreatedAt(PBLDateUtils.getDate());
        this.setDeposit(orderItemIngredient.isDeposit());
        this.setFree(orderItemIngredient.isFree());
        this.setFreeCount(orderItemIngredient.getFreeCount());
        this.setGrossPrice(orderItemIngredient.getGrossPrice());
        this.setGrossPriceSingle(orderItemIngredient.getGrossPriceSingle());
        this.setGrossPriceTotal(orderItemIngredient.getGrossPriceTotal());
        this.setGrossPriceTotalWithGlobalDiscount(orderItemIngredient.getGrossPriceTotalWithGlobalDiscount());
        this.setIncluded(orderItemIngredient.isIncluded());
        this.setIngredient(orderItemIngredient.getIngredient());
        this.setIngredientName(orderItemIngredient.getIngredientName());
        this.setIngredientQuantity(orderItemIngredient.getIngredientQuantity());
        this.setIngredientsGroup(orderItemIngredient.getIngredientsGroup());
        this.setLineDiscountsTotal(orderItemIngredient.getLineDiscountsTotal());
        this.setNetPrice(orderItemIngredient.getNetPrice());
        this.setNetPriceSingle(orderItemIngredient.getNetPriceSingle());
        this.setNetPriceTotal(orderItemIngredient.getNetPriceTotal());
        this.setNetPriceTotalWithGlobalDiscount(orderItemIngredient.getNetPriceTotalWithGlobalDiscount());
        this.setOrder(order);
        this.setOrderItem(orderItem);
        this.setPaidAt(orderItemIngredient.getPaidAt());
        this.setQuantity(orderItemIngredient.getQuantity());
        this.setReturned(orderItemIngredient.isReturned());
        this.setShowOnTerminal(orderItemIngredient.isShowOnTerminal());
        this.setSource(orderItemIngredient.getSource());
        this.setStatus(orderItemIngredient.getStatus());
        this.setSynced(false);
        this.setTax(orderItemIngredient.getTax());
        this.setTaxCode(orderItemIngredient.getTaxCode());
        this.setTaxName(orderItemIngredient.getTaxName());
        this.setTaxPercent(orderItemIngredient.getTaxPercent());
        this.setTaxTotal(orderItemIngredient.getTaxTotal());
        this.setUpdatedAt(PBLDateUtils.getDate());
    }
}
