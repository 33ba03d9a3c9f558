/*
 * Represents one line of an order: a plain item, the parent of a set or mixed pizza, or a member
 * under such a parent. It carries pricing, kitchen progress, discounts and ingredients. Factory
 * methods copy menu data into a new line. Parents own child order items in setMembers, and several
 * setters (serving order, guest number, push type, active flag, status) pass their value down to
 * those children. Discount and quantity changes edit this bean and then recompute the whole order
 * through Calc.calculateOrder. Kitchen state is written as OrderPrintEvent rows, while
 * persistence, partial loads and JSON go through the generated OrderItemTableWelroRia helpers.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderItemIngredientPriceType;
import com.galmelor.poslib.enums.OrderPrintCreator;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PriceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.ItemDetailsInterface;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLLog;
import com.galmelor.poslib.utils.PBLOrderPrintEventUtils;
import com.galmelor.poslib.utils.PBLOrderUtils;
import com.galmelor.poslib.utils.PBLSyncUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.KitchenAlertTableWelroRia;
import org.welroria.generated.NoteTableWelroRia;
import org.welroria.generated.OrderItemIngredientTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderPrintEventTableWelroRia;

/**
 * Binds the bean to the order_items table. The generated OrderItemTableWelroRia class used
 * throughout this file parses, persists, refreshes and serialises its rows.
 */
@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "order_items")
public class OrderItem extends PushableAbstractBean implements Comparable<OrderItem>, WelroRiaInterface, CheckBeanInterface, OnSendingOrderListener {

    /**
     * Compared with the literals "multiple_ingredients_item", "package" and "refundable_deposit"
     * by isMultipleIngredientsItem, isPackage and isRefundableDeposit; it is copied from the item
     * when the line is created.
     */
    public String type;
    /**
     * Nullable flag; isTimeItem reads null as false.
     */
    public Boolean timeItem;
    /**
     * Nullable code; getGTU hands out an empty string instead of null.
     */
    public String gtu;
    /**
     * Nullable; isPaidWithLoyaltyCard reads null as false.
     */
    public Boolean paidWithLoyaltyCard;
    public boolean includeService;
    public Date kitchenNotifiedAt;
    /**
     * Set to true on a line whose content was merged into another line by mergeWith, or moved by
     * cloneOrderItem with suppressSetToRefunded.
     */
    public boolean transformed;
    public Date completedAt;
    public boolean service;
    public Date startedAt;
    /**
     * Raw stored quantity. getQuantity rounds it on every read, with weight rounding for weighable
     * or late-weighted items, and changeQuantity may cap it at 99.
     */
    public double quantity;
    public Date stoppedAt;
    public double netPrice;
    public boolean isEntry;
    public double netPricePure;
    public boolean deposit;
    public double netPriceSingle;
    /**
     * Reached only through getCategory and setCategory. For set members the category may come from
     * the parent set instead of the member's own item.
     */
    public Category menuItemCategory;
    public double netPriceIngredients;
    public Tax tax;
    public double netPriceIngredientsTotal;
    public Item item;
    public double netPriceTotal;
    public ItemSetGroup itemSetGroup;
    public double grossPrice;
    public Order order;
    public double grossPricePure;
    public MealSize mealSize;
    public double grossPriceTotal;
    /**
     * Reached through getDeletedByUser and setDeletedByUser. The copy constructor clears it.
     */
    public User user;
    public double grossPriceSingle;
    public User refundedByUser;
    public double grossPriceIngredients;
    public User createdByUser;
    public double grossPriceIngredientsTotal;
    public ItemSet itemSet;
    public double discountItem;
    /**
     * Null on top-level lines and set to the parent on set members. isSet, isMixedPizza and
     * isEntry all read whether it is null.
     */
    public OrderItem orderItemParent;
    public double discountIngredients;
    public OrderItem orderItemService;
    public double discountTotal;
    public OrderItem startOrderItem;
    public double globalDiscountPortion;
    /**
     * When cloneOrderItem runs with suppressSetToRefunded, it receives the id left on the clone,
     * which after the id swap is this line's former id.
     */
    public UUID movedToOrderItem;
    public double taxRate;
    public OrderItem refundedToOrderItem;
    public double taxItem;
    /**
     * Usually changed through setPushType or adjustPushType, which merge a requested value with
     * the current one instead of plainly overwriting it.
     */
    public PushType pushType;
    public double taxIngredients;
    public Menu menu;
    public double taxTotal;
    public Payment payment;
    public double grossPriceTotalWithGlobalDiscount;
    public StockEffect stockEffect;
    public double netPriceTotalWithGlobalDiscount;
    public double taxTotalWithGlobalDiscount;
    public double grossPriceWithGlobalDiscount;
    /**
     * Raw collection of child order items. getSetMembers creates it lazily, and loadSetMembers
     * fills it from the database.
     */
    public Collection setMembers;
    public double netPriceWithGlobalDiscount;
    public Date paidAt;
    public double singleServicePrice;
    public Date progressStatusUpdatedAt;
    public double minPrice;
    public Date refundedAt;
    public double maxPrice;
    public Boolean disableVirtualDebt;
    public double priceChange;
    public Boolean removableIncludedIngredients;
    public double grossPriceTotalPure;
    public UUID transactionId;
    public double netPriceTotalPure;
    public double previousValue;
    public double taxTotalPure;
    public KitchenAlert alert;
    /**
     * Sort key for the kitchen comparators and compareTo, and the input for
     * getServingOrderColorResId. setServingOrder copies it to active set members.
     */
    public int servingOrder;
    public Status status;
    public int pizzaSlices;
    /**
     * Holds the first quantity ever passed to setQuantity, because later calls only overwrite it
     * while it is still null.
     */
    public Double previousQuantity;
    public ProgressStatus progressStatus;
    public int platesCount;
    public Date tempStoppedAt;
    public String itemName;
    /**
     * Nullable; getGuestNo reads null as guest 1.
     */
    public Integer guestNo;
    public Boolean singleSize;
    public String itemSizeName;
    public boolean pizza;
    public String categoryName;
    public boolean delivery;
    public String quantityType;
    public PriceType priceType;
    public String taxName;
    /**
     * getPlaceType replaces null with PlaceType.none and stores that replacement.
     */
    public PlaceType placeType;
    public String taxCode;
    public PlaceType previousPlace;
    public String itemTypeName;
    /**
     * Together with orderItemParent this decides the line's role: a non-pizza type on a parentless
     * line makes a set, and the pizza type on a parentless line makes a mixed pizza.
     */
    public ItemSet.Type itemSetType;
    public String mainType;
    public boolean smartSchankReleased;
    public String subType;
    public boolean weighable;
    public String assignedCode;
    public boolean lateWeighted;
    public UUID itemTypeId;
    public Boolean settleTime;
    /**
     * Only markTrialPrinted sets it, and isTrialAlreadyPrinted reads it.
     */
    public boolean trialAlreadyPrinted = false;
    public List<OrderItemIngredient> orderItemIngredients;
    /**
     * Raw collection of AppliedDiscount. getAppliedDiscounts creates it lazily, and
     * addAppliedDiscount keeps at most one active entry when new discounts come through it.
     */
    public Collection appliedDiscounts;

    /**
     * The body is empty. The annotation lists the columns read by the generated query of the same
     * name, OrderItemTableWelroRia.getOldBean, which getOldAbstractBean calls.
     */
    @WelroRiaLazyMethod(values = {"id", "updated_at", "sync_order_column", "active", "status", "progress_status",
            "push_type", "is_synced", "progress_status_updated_at", "moved_to_order_item_id", "kitchen_notified_at",
            "completed_at", "order_id", "quantity", "is_read_only"})
    public void getOldBean() {
    }

    /**
     * The body is empty. The annotation names the order_items columns for a partial load of this
     * bean under this method's name.
     */
    @WelroRiaLazyMethod(values = {"id", "created_at", "item_name", "order_id", "place", "order_item_parent_id", "pizza",
            "service", "item_set_type", "item_id", "item_set_id", "item_name", "serve_order", "quantity",
            "meal_size_name", "progress_status", "active", "transformed", "pizza_slices", "plates_count", "push_type",
            "kitchen_notified_at", "weighable", "completed_at", "late_weighted", "meal_size_id", "category_id",
            "guest_no"})
    public void getOrderItemForKitchenActivity() {
    }

    /**
     * The body is empty. The annotation lists a smaller column set than the kitchen-activity load
     * above, for a partial load under this method's name.
     */
    @WelroRiaLazyMethod(values = {"id", "order_id", "place", "quantity", "late_weighted", "weighable", "item_name",
            "progress_status", "push_type", "item_set_type", "meal_size_name"})
    public void getOrderItemForKitchenInterface() {
    }

    /**
     * The body is empty. The annotation lists the columns for a partial load under this method's
     * name, including the creating user and the time-item flag.
     */
    @WelroRiaLazyMethod(values = {"id", "progress_status", "serve_order", "item_name", "order_id", "place",
            "kitchen_notified_at", "created_by_user_id", "completed_at", "time_item"})
    public void getOrderItemForOpenOrders() {
    }

    /**
     * The body is empty. The annotation lists the id, name, quantity, discounted gross total and
     * guest number, so beans loaded this way carry only those columns from the row.
     */
    @WelroRiaLazyMethod(values = {"id", "item_name", "quantity", "gross_price_total_with_global_discount", "guest_no"})
    public void getOrderItemForSplitActivity() {
    }

    /**
     * The body is empty. The annotation lists the columns for a partial load that carries the
     * place in place of the guest number.
     */
    @WelroRiaLazyMethod(values = {"id", "item_name", "quantity", "place", "gross_price_total_with_global_discount"})
    public void getOrderItemForUserActivity() {
    }

    /**
     * The body is empty. The annotation lists only sync-related columns, for a partial load under
     * this method's name.
     */
    @WelroRiaLazyMethod(values = {"id", "is_synced", "is_read_only", "sync_order_column"})
    public void getOrderItemPushStatus() {
    }

    /**
     * The body is empty. The annotation lists only the id and item reference, for a partial load
     * under this method's name.
     */
    @WelroRiaLazyMethod(values = {"id", "item_id"})
    public void getOrderItemWithItem() {
    }

    /**
     * Orders by the position of each line's item set group, and a line without a group counts as
     * position 0. For example, a line in a group at position 2 sorts after a line with no group.
     */
    public static final Comparator<OrderItem> itemSetGroupPositionComparator = (o1, o2) -> {
        return Integer.valueOf(o1.getItemSetGroup() != null ? o1.getItemSetGroup().getPosition() : 0).compareTo((o2.getItemSetGroup() != null ? o2.getItemSetGroup().getPosition() : 0));
    };

    /**
     * Orders by serving order, then by creation time. Both lines need a non-null createdAt when
     * their serving orders match.
     */
    public static final Comparator<OrderItem> itemKitchenComparator = (o1, o2) -> {
        if (o1.getServingOrder() != o2.getServingOrder()) {
            return Integer.compare(o1.getServingOrder(), o2.getServingOrder());
        } else {
            return o1.getCreatedAt().compareTo(o2.getCreatedAt());
        }
    };

    /**
     * Orders by kitchen notification time only when both lines have one and the times differ. If
     * either line has never been notified, or both were notified at the same moment, the order
     * falls back to serving order and then creation time.
     */
    public static final Comparator<OrderItem> itemKitchenNotifiedComparator = (o1, o2) -> {
        if ((o1.getKitchenNotifiedAt() != null && o2.getKitchenNotifiedAt() != null) && !o1.getKitchenNotifiedAt().equals(o2.getKitchenNotifiedAt())) {
            return o1.getKitchenNotifiedAt().compareTo(o2.getKitchenNotifiedAt());
        } else if (o1.getServingOrder() != o2.getServingOrder()) {
            return Integer.compare(o1.getServingOrder(), o2.getServingOrder());
        } else {
            return o1.getCreatedAt().compareTo(o2.getCreatedAt());
        }
    };

    /**
     * Orders by serving order, then guest number, then creation time. getGuestNo returns an int
     * with null read as 1, so the inequality compares numbers.
     */
    public static final Comparator<OrderItem> itemKitchenGuestComparator = (o1, o2) -> {
        if (o1.getServingOrder() != o2.getServingOrder()) {
            return Integer.compare(o1.getServingOrder(), o2.getServingOrder());
        } else if (o1.getGuestNo() != o2.getGuestNo()) {
            return Integer.compare(o1.getGuestNo(), o2.getGuestNo());
        } else {
            return o1.getCreatedAt().compareTo(o2.getCreatedAt());
        }
    };
    /**
     * Like the guest comparator, but lines for the same guest are further split by place type in
     * the enum's declaration order before creation time decides.
     */
    public static final Comparator<OrderItem> itemKitchenGroupGuestComparator = (o1, o2) -> {
        if (o1.getServingOrder() != o2.getServingOrder()) {
            return Integer.compare(o1.getServingOrder(), o2.getServingOrder());
        } else if (o1.getGuestNo() != o2.getGuestNo()) {
            return Integer.compare(o1.getGuestNo(), o2.getGuestNo());
        } else if (o1.getPlaceType() != o2.getPlaceType()) {
            return Integer.compare(o1.getPlaceType().ordinal(), o2.getPlaceType().ordinal());
        } else {
            return o1.getCreatedAt().compareTo(o2.getCreatedAt());
        }
    };

    /**
     * Notification time first when both lines have different ones, then serving order, guest
     * number and creation time.
     */
    public static final Comparator<OrderItem> itemKitchenNotifiedGuestComparator = (o1, o2) -> {
        if ((o1.getKitchenNotifiedAt() != null && o2.getKitchenNotifiedAt() != null) && !o1.getKitchenNotifiedAt().equals(o2.getKitchenNotifiedAt())) {
            return o1.getKitchenNotifiedAt().compareTo(o2.getKitchenNotifiedAt());
        } else if (o1.getServingOrder() != o2.getServingOrder()) {
            return Integer.compare(o1.getServingOrder(), o2.getServingOrder());
        } else if (o1.getGuestNo() != o2.getGuestNo()) {
            return Integer.compare(o1.getGuestNo(), o2.getGuestNo());
        } else {
            return o1.getCreatedAt().compareTo(o2.getCreatedAt());
        }
    };

    /**
     * Builds an unsaved, open line for a plain menu item with a new random id. The refresh calls
     * load the meal size, item, tax and category so the names, codes, rate and prices copied below
     * are current. The copies are stored in this bean's own fields. The item must have a tax and a
     * category, since both are refreshed without a null check.
     */
    public static OrderItem newInstance(Order order, Item item, MealSize mealSize, int servingOrder, int guestNo, double quantity, Status status) {
        mealSize.refresh();
        item.refresh();
        item.getTax().refresh();
        item.getCategory().refresh();
        OrderItem orderItem = new OrderItem();
        orderItem.setId(UUID.randomUUID());
        orderItem.setItem(item);
        orderItem.setGTU(item.getGTU());
        orderItem.setMenu(item.getMenu());
        orderItem.setProgressStatus(ProgressStatus.created);
        orderItem.setMealSize(mealSize);
        orderItem.setCategory(item.getCategory());
        orderItem.setItemName(item.getName());
        orderItem.setItemSizeName(mealSize.getSize());
        orderItem.setCategoryName((item.getCategory() != null ? item.getCategory().getName() : null));
        orderItem.setQuantityType(item.getQuantityType());
        orderItem.setItemTypeName(item.getItemTypeName());
        orderItem.setItemTypeId(item.getItemTypeID());
        orderItem.setTaxName(item.getTax().getName());
        orderItem.setTaxCode(item.getTax().getCode());
        orderItem.setIncludeService(item.isIncludeService());
        orderItem.setSingleServicePrice(mealSize.getServicePrice());
        orderItem.setGrossPriceSingle(mealSize.getPrice());
        orderItem.setQuantity(quantity);
        // Every plain line starts with 8 slices and 1 plate whatever isPizza says.
        // newSetMemberInstance instead uses 1 slice for non-pizza members.
        orderItem.setPizzaSlices(8);
        orderItem.setPlatesCount(1);
        orderItem.setGuestNo(guestNo);
        orderItem.setServingOrder(servingOrder);
        orderItem.setTaxRate(item.getTax().getRate());
        orderItem.setTax(item.getTax());
        orderItem.setStatus(status);
        // A fresh empty list. Predefined ingredients are added later by addPredefinedIngredients.
        orderItem.setOrderItemIngredients(new LinkedList<OrderItemIngredient>());
        // The place comes from the item here, while set members receive theirs as an argument.
        orderItem.setPlaceType(item.getPlace());
        orderItem.setOrder(order);
        orderItem.setPriceType(item.getPriceType());
        orderItem.setPizza(item.isPizza());
        orderItem.setDelivery(item.isDelivery());
        orderItem.setQuantityType(item.getQuantityType());
        orderItem.setMaxPrice(mealSize.getMaxPrice());
        orderItem.setMinPrice(mealSize.getMinPrice());
        orderItem.setWeighable(item.isWeighable());
        orderItem.setLateWeighted(item.isLateWeighted());
        orderItem.setMainType(item.getMainType());
        orderItem.setSubType(item.getSubType());
        orderItem.setType(item.getType());
        orderItem.setRemovableIncludedIngredients(item.isRemovableIncludedIngredients());
        orderItem.setDisableVirtualDebt(item.isDisableVirtualDebt());
        return orderItem;
    }

    /**
     * Convenience form for one open unit, for example a single item tapped onto an order.
     */
    public static OrderItem newInstance(Order order, Item item, MealSize mealSize, int servingOrder, int guestNo) {
        return newInstance(order, item, mealSize, servingOrder, guestNo, 1d, Status.open);
    }

    /**
     * Builds a member line under a set parent. The parent must have an item set, because its
     * print-individually flag decides the category. The item set group is used only for the
     * member's price, and the quantity is the parent's, so a set ordered twice yields members with
     * quantity 2. Only the member points to its parent; adding it to the parent's setMembers is
     * left to addSetMember.
     */
    public static OrderItem newSetMemberInstance(OrderItem parentOrderItem, MealSize mealSize, int servingOrder, int guestNo, Status status, PlaceType placeType, ItemSetGroup itemSetGroup) {
        mealSize.getItem().refresh();
        mealSize.getItem().getTax().refresh();
        mealSize.getItem().getCategory().refresh();
        OrderItem orderItem = new OrderItem();
        orderItem.setId(UUID.randomUUID());
        orderItem.setOrder(parentOrderItem.getOrder());
        orderItem.setItem(mealSize.getItem());
        orderItem.setMenu(mealSize.getMenu());
        orderItem.setMealSize(mealSize);
        orderItem.setGTU(mealSize.getItem().getGTU());
        orderItem.setLateWeighted(mealSize.getItem().isLateWeighted());
        orderItem.setWeighable(mealSize.getItem().isWeighable());
        orderItem.setItemName(mealSize.getItem().getName());
        orderItem.setItemSizeName(mealSize.getSize());
        orderItem.setItemTypeName(mealSize.getItem().getItemTypeName());
        orderItem.setItemTypeId(mealSize.getItem().getItemTypeID());
        orderItem.setType(mealSize.getItem().getType());
        // If the set is not printed item by item, the member takes the parent's category so that
        // it groups with the set. Otherwise it keeps its own item's category.
        if (!parentOrderItem.getItemSet().isPrintItemSetIndividually()) {
            orderItem.setCategory(parentOrderItem.getCategory());
            orderItem.setCategoryName(parentOrderItem.getCategoryName());
        } else {
            orderItem.setCategory(mealSize.getItem().getCategory());
            orderItem.setCategoryName(mealSize.getItem().getCategory().getName());
        }
        orderItem.setTaxName(mealSize.getItem().getTax().getName());
        orderItem.setTaxCode(mealSize.getItem().getTax().getCode());
        orderItem.setTaxRate(mealSize.getItem().getTax().getRate());
        // The member's unit price is the group's price, not the meal size's list price. A negative
        // group price is stored as 0 by setGrossPriceSingle.
        orderItem.setGrossPriceSingle(itemSetGroup.getPrice());
        orderItem.setQuantity(parentOrderItem.getQuantity());
        orderItem.setServingOrder(servingOrder);
        orderItem.setProgressStatus(ProgressStatus.created);
        orderItem.setTax(mealSize.getItem().getTax());
        orderItem.setStatus(status);
        orderItem.setOrderItemIngredients(new LinkedList<OrderItemIngredient>());
        orderItem.setPlace(placeType);
        orderItem.setQuantityType(orderItem.getItem().getQuantityType());
        orderItem.setOrderItemParent(parentOrderItem);
        orderItem.setMaxPrice(mealSize.getMaxPrice());
        orderItem.setMinPrice(mealSize.getMinPrice());
        // Pizza members are cut into 8 slices, and every other member counts as a single slice.
        if (mealSize.getItem().isPizza()) {
            orderItem.setPizzaSlices(8);
        } else {
            orderItem.setPizzaSlices(1);
        }
        orderItem.setPlatesCount(1);
        orderItem.setPizza(mealSize.getItem().isPizza());
        orderItem.setDelivery(mealSize.getItem().isDelivery());
        orderItem.setGuestNo(guestNo);
        orderItem.setMainType(mealSize.getItem().getMainType());
        orderItem.setSubType(mealSize.getItem().getSubType());
        orderItem.setRemovableIncludedIngredients(mealSize.getItem().isRemovableIncludedIngredients());
        orderItem.setDisableVirtualDebt(mealSize.getItem().isDisableVirtualDebt());
        return orderItem;
    }

    /**
     * Starts with empty ingredient and discount lists. setMembers stays null until getSetMembers
     * creates it.
     */
    public OrderItem() {
        orderItemIngredients = new LinkedList<>();
        appliedDiscounts = new LinkedList<>();
    }

    /**
     * Only sets the id. Every collection stays null until its getter creates it on first access.
     */
    public OrderItem(UUID id) {
        this.id = id;
    }

    /**
     * Builds the parent line of a set from a set meal size. The set's tax is refreshed only when
     * the set is not printed item by item. If the set has no tax, the tax name, code and rate keep
     * their defaults. The set's category must not be null.
     */
    public static OrderItem newSetParentInstance(Order order, MealSize mealSize, int servingOrder, double setQuantity, int guestNo, Status status) throws Exception {
        mealSize.refresh();
        mealSize.getItemSet().refresh();
        mealSize.getItemSet().getCategory().refresh();
        // Here the tax is loaded only for sets printed as one line, while the tax fields below are
        // still copied whenever the set has a tax.
        if (!mealSize.getItemSet().isPrintItemSetIndividually()) {
            mealSize.getItemSet().getTax().refresh();
        }
        OrderItem orderItem = new OrderItem();
        orderItem.setId(UUID.randomUUID());
        orderItem.setMenu(mealSize.getMenu());
        if (mealSize.getItemSet() != null) {
            orderItem.setItemSet(mealSize.getItemSet());
            orderItem.setGTU(mealSize.getItemSet().getGTU());
            orderItem.setItemTypeId(mealSize.getItemSet().getItemTypeID());
        }
        orderItem.setMealSize(mealSize);
        orderItem.setCategory(mealSize.getItemSet().getCategory());
        orderItem.setCategoryName(mealSize.getItemSet().getCategory().getName());
        orderItem.setItemName(mealSize.getItemSet().getName());
        orderItem.setQuantityType(mealSize.getItemSet().getQuantityType());
        orderItem.setItemSizeName(mealSize.getSize());
        Tax tax = mealSize.getItemSet().getTax();
        if (tax != null) {
            orderItem.setTaxName(tax.getName());
            orderItem.setTaxCode(tax.getCode());
            orderItem.setTaxRate(tax.getRate());
        }
        orderItem.setProgressStatus(ProgressStatus.created);
        orderItem.setGrossPriceSingle(mealSize.getPrice());
        orderItem.setQuantity(setQuantity);
        orderItem.setServingOrder(servingOrder);
        orderItem.setTax(mealSize.getItemSet().getTax());
        orderItem.setStatus(status);
        orderItem.setOrderItemIngredients(new LinkedList<OrderItemIngredient>());
        // No members exist yet on a new bean, so this sets only the parent's own type. Members
        // added later get it from propagateItemSetType or their factory.
        orderItem.propagateItemSetType(mealSize.getItemSet().getType());
        orderItem.setQuantityType(orderItem.getItemSet().getQuantityType());
        orderItem.setOrder(order);
        orderItem.setMaxPrice(mealSize.getMaxPrice());
        orderItem.setMinPrice(mealSize.getMinPrice());
        orderItem.setPriceType(mealSize.getItemSet().getPriceType());
        orderItem.setPizzaSlices(1);
        orderItem.setPlatesCount(1);
        orderItem.setGuestNo(guestNo);
        return orderItem;
    }

    /**
     * Parses each JSON element into a bean using the shared date format from AbstractBean, keeping
     * the array's order. The first element that fails to parse aborts the whole call with its
     * exception.
     */
    public static List<OrderItem> parseBeanCollection(JSONArray array) throws Exception {
        List<OrderItem> orderItemList = new LinkedList<>();
        for (int i = 0; i < array.length(); i++) {
            orderItemList.add(OrderItemTableWelroRia.parseBean(array.getJSONObject(i), AbstractBean.getDateFormat()));
        }
        return orderItemList;
    }

    /**
     * Loads the children of a service line, mixed pizza or set from the database, but only when
     * none are held yet, so an already filled collection is reused. Each child is linked back to
     * this line, its meal size and item are refreshed, and its active ingredients are attached.
     * Any failure is logged and leaves setMembers as it was.
     */
    public final void loadSetMembers() {
        if (isService() || isMixedPizza() || isSet()) {
            if (setMembers == null || setMembers.size() == 0) {
                try {
                    // Only active children are read. Inactive members stored earlier are never
                    // brought back by this load.
                    List<OrderItem> orderItemList = OrderItemTableWelroRia.get("order_item_parent_id='" + getId() + "' AND active=1", null);
                    for (OrderItem orderItem : orderItemList) {
                        orderItem.setOrderItemParent(this);
                        if (orderItem.getMealSize() != null) {
                            orderItem.getMealSize().refresh();
                        }
                        if (orderItem.getItem() != null) {
                            orderItem.getItem().refresh();
                        }
                        // The ingredients are queried per child, so loading a set with n members
                        // costs n + 1 queries.
                        orderItem.setOrderItemIngredients(OrderItemIngredientTableWelroRia.get("active =1 AND order_item_id ='" + orderItem.getId() + "'", null));
                    }
                    setSetMembers(orderItemList);
                } catch (Exception e) {
                    Log.e(OrderItem.class.getName(), e.toString(), e);
                }
            }
        }
    }

    public void markTrialPrinted() {
        this.trialAlreadyPrinted = true;
    }

    /**
     * Gives every active member an equal share of this line's quantity. For example, quantity 3
     * over two active members gives 1.5 each. With no active members the loop does nothing.
     */
    public void splitQuantityAmongSetMembers() {
        List<OrderItem> activeSetMembers = getActiveSetMembers();
        double memberQuantity = activeSetMembers.size();
        for (OrderItem member : activeSetMembers) {
            member.setQuantity(quantity / memberQuantity);
        }
    }

    /**
     * Adds a discount record and keeps a single active one. Adding an active record first
     * deactivates every record already held, while an inactive record is added without touching
     * the others.
     */
    public void addAppliedDiscount(AppliedDiscount appliedDiscount) {
        // When the collection does not exist yet there is nothing to deactivate, so the new list
        // is created and the record added directly.
        if (appliedDiscounts == null) {
            appliedDiscounts = new ArrayList<AppliedDiscount>();
        } else if (appliedDiscount.isActive()) {
            for (AppliedDiscount ad : (Collection<AppliedDiscount>) appliedDiscounts) {
                ad.setActive(false);
            }
        }
        appliedDiscounts.add(appliedDiscount);
    }

    /**
     * Replaces the active discount with a loyalty-card record based on the custom discount. The
     * existing active records are deactivated and marked unsynced first. If the custom discount
     * cannot be read, the error is logged and the line is left with no active discount at all.
     */
    public void addLoyaltyCardDiscount(POSlibApp app, LoyaltyCard loyaltyCard, User user) {
        Date date = PBLDateUtils.getDate();
        for (AppliedDiscount ad : getAppliedDiscounts()) {
            if (ad.isActive()) {
                ad.setActive(false);
                ad.setSynced(false);
                ad.setUpdatedAt(date);
            }
        }
        try {

            // The record is built inactive and switched on only after it has been added, so
            // addAppliedDiscount does not run its deactivation loop on it.
            AppliedDiscount appliedDiscount = new AppliedDiscount();
            appliedDiscount.setCreatedAt(date);
            Discount discount = PBLDbUtils.getCustomDiscount();
            appliedDiscount.setId(UUID.randomUUID());
            appliedDiscount.setOrder(order);
            appliedDiscount.setStatus(Status.open);
            appliedDiscount.setOrderItem(this);
            appliedDiscount.setDiscount(discount);

            appliedDiscount.setCalculationsBase(Discount.CalcBase.target);
            appliedDiscount.setName(app.getString(R.string.loyalty_card_title));
            appliedDiscount.setDiscountType(discount.getType());
            appliedDiscount.setValue(0D);
            appliedDiscount.setLoyaltyCard(loyaltyCard);
            addAppliedDiscount(appliedDiscount);
            appliedDiscount.setAuthorizedByUser(user);
            if (user != null)
                appliedDiscount.setAuthorizedBy(user.getFullNameOrEmail());
            appliedDiscount.setDiscountSource(AppliedDiscount.DiscountSource.loyalty_card);
            appliedDiscount.setAmount(0D);

            // The percent field holds the points charged per unit, not a percentage. With 12.5
            // points on quantity 2 it stores 6.25, and getLoyaltyCardPointsDiscount multiplies it
            // back to 12.5.
            appliedDiscount.setPercent(PBLUtils.round(getPoints() / getQuantity()));
            appliedDiscount.setUpdatedAt(date);
            appliedDiscount.setActive(true);
            appliedDiscount.setSkipClosedPriceItems(discount.isSkipClosedPriceItems());
            appliedDiscount.setSkipOtherDiscount(discount.isSkipOtherDiscount());
        } catch (SQLException e) {
            Log.e(OrderItem.class.getName(), "error retrieving custom discount", e);
        }
    }

    /**
     * Reads the item's loyalty flag, refreshing the item first when its name is missing, which
     * means it was only partly loaded. Returns false when there is no item.
     */
    public boolean addLoyaltyPoints() {
        if (item != null) {
            if (item.getName() == null)
                item.refresh();
            return item.isAddLoyaltyPoints();
        }
        return false;
    }

    /**
     * Creates an ingredient line for each predefined entry that has an ingredient, and skips
     * entries without one. The list may be null.
     */
    public void addPredefinedIngredients(ArrayList<GroupedIngredientsItem> groupedIngredientsItems) {
        if (groupedIngredientsItems != null) {
            for (GroupedIngredientsItem groupedIngredientsItem : groupedIngredientsItems) {
                if (groupedIngredientsItem.getIngredient() == null) {
                    continue;
                }
                OrderItemIngredient orderItemIngredient = OrderItemIngredient.newInstance(groupedIngredientsItem.getIngredient(), order, this, groupedIngredientsItem.isIncluded(), groupedIngredientsItem.isChangesPrice(), groupedIngredientsItem.isShowOnTerminal(), null);
                orderItemIngredient.setIngredientsGroup(groupedIngredientsItem.getIngredientGroupsItem());
                // Each ingredient is inserted at the front, so after the loop the entries appear
                // in reverse of the input order.
                getOrderItemIngredients().add(0, orderItemIngredient);
                // The unit price comes from the ingredient group's link row. When no link is
                // found, the error is logged and the price set by OrderItemIngredient.newInstance
                // stays.
                IngredientGroupsIngredient iib = PBLDbUtils.getIngredientGroupIngredient(groupedIngredientsItem.getIngredientGroupsItem(), groupedIngredientsItem.getIngredient());
                if (iib != null) {
                    orderItemIngredient.setGrossPriceSingle(iib.getPrice());
                } else {
                    Log.e(OrderItem.class.getSimpleName(), "problem with retrieving ingredient group ingredient");
                }
            }
        }
    }

    /**
     * Appends a member and links it back, so the parent and child point to each other. The
     * category rule matches newSetMemberInstance: the member keeps its item's category when the
     * set prints item by item, and takes the set's category otherwise. Lines without an item set,
     * such as mixed pizzas, leave the member's category alone.
     */
    public void addSetMember(OrderItem orderItem) {
        getSetMembers().add(orderItem);
        orderItem.setOrderItemParent(this);
        if (getItemSet() != null) {
            if (getItemSet().isPrintItemSetIndividually()) {
                orderItem.setCategory(orderItem.getItem().getCategory());
            } else {
                orderItem.setCategory(getItemSet().getCategory());
            }
        }
    }

    /**
     * Merges a requested push type into the current one. Progress-like requests (progress_status,
     * delivery, kitchen) become full_with_progress_status when a full push is pending, and
     * progress_status otherwise. Any full_with_* request becomes full_with_progress_status. A full
     * request keeps a pending progress push by becoming full_with_progress_status. Any other value
     * is stored as given. For example, a current full plus a kitchen request gives
     * full_with_progress_status.
     */
    public void adjustPushType(@NonNull PushType pushType) {
        // A progress-like request over any current type other than the two full ones replaces it
        // with progress_status.
        if (pushType == PushType.progress_status
                || pushType == PushType.delivery
                || pushType == PushType.kitchen) {
            if (this.pushType == PushType.full
                    || this.pushType == PushType.full_with_progress_status) {
                setPushType(PushType.full_with_progress_status);
            } else {
                setPushType(PushType.progress_status);
            }
        } else if (pushType == PushType.full_with_progress_status
                || pushType == PushType.full_with_kitchen
                || pushType == PushType.full_with_delivery) {
            setPushType(PushType.full_with_progress_status);
        } else if (pushType == PushType.full) {
            if (this.pushType == PushType.progress_status
                    || this.pushType == PushType.full_with_progress_status) {
                setPushType(PushType.full_with_progress_status);
            } else {
                setPushType(PushType.full);
            }
        } else {
            setPushType(pushType);
        }
    }

    /**
     * Sends every active member to the parent's kitchen place. Inactive members keep their old
     * place.
     */
    public void assignSameKitchenToSetMembers() {
        for (OrderItem child : getActiveSetMembers()) {
            child.setPlace(getPlaceType());
        }
    }

    /**
     * True when one share of quantity divided by split, passed through PBLUtils.roundDown with 2,
     * is not zero. A split count of 0 divides a double by zero rather than throwing.
     */
    public boolean canSplit(int split) {
        return PBLUtils.roundDown(quantity / split, 2) != 0;
    }

    /**
     * Same test as canSplit, with the share given as quantity times the percentage factor.
     */
    public boolean canSplitPercentage(double percentage) {
        return PBLUtils.roundDown(quantity * percentage, 2) != 0;
    }

    /**
     * Sets the final price of the line. A set gets a custom amount discount through the set-price
     * path, and any other line gets one directly.
     */
    public void changePriceFinal(double newPrice, BistroActivityInterface bai, User user, ItemDetailsInterface idi) {
        if (isSet()) {
            applySetPriceDiscount(newPrice, bai, user, idi);
        } else {
            applyCustomAmountDiscount(newPrice, bai, user);
        }
    }

    /**
     * Sets a unit price. A set goes through the set-price path and any other line through
     * applyCustomPercentDiscount, both expressing the price as a percent change from the unit
     * price.
     */
    public void changePricePerUnit(double newPrice, BistroActivityInterface bai, User user, ItemDetailsInterface idi) {
        if (isSet()) {
            applySetPercentDiscount(newPrice, bai, user, idi);
        } else {
            applyCustomPercentDiscount(newPrice, bai, user);
        }
    }

    /**
     * Stores the new quantity and keeps the children consistent. Set members receive the same
     * quantity, mixed-pizza parts share it, and a plain line may be capped at 99. Afterwards every
     * active non-custom discount that is not of amount type is rescaled to the new quantity.
     */
    public void changeQuantity(double quantity) {
        this.quantity = quantity;
        // Set members carry the set's full quantity, as in newSetMemberInstance, rather than a
        // share of it.
        if (isSet()) {
            List<OrderItem> setMembers = getActiveSetMembers();
            for (OrderItem setMember : setMembers) {
                // For large quantities each member's item is looked up to see whether it is a
                // smart-schank item. If so, the parent's own quantity is capped at 99.
                if (quantity > 99 && setMember.getItem() != null) {
                    List<Item> itemList = ItemTableWelroRia.getItemForSmartSchank("id=\"" + setMember.getItem().getId() + "\"", null, 1, 0);
                    if (!itemList.isEmpty() && itemList.get(0).isSmartSchank())
                        this.quantity = 99;
                }
                setMember.setQuantity(quantity);
            }
        } else if (isMixedPizza() && !getActiveSetMembers().isEmpty()) {
            // the last member takes the remainder so that the parts add up to the whole quantity
            List<OrderItem> orderItems = getActiveSetMembers();
            double newQuantity = quantity;
            double previousQuantity = 0;
            // With quantity 1 and three parts, the first two each get round(1/3) and the last gets
            // round(1 minus their sum), so any rounding loss lands on the last part.
            double quant = PBLUtils.round(newQuantity / orderItems.size());
            for (int j = 0; j < orderItems.size(); j++) {
                if (j == orderItems.size() - 1) {
                    quant = PBLUtils.round(newQuantity - previousQuantity);
                }
                OrderItem orderItem = orderItems.get(j);
                orderItem.setQuantity(quant);
                // Each part is flagged for a full push with progress, so the changed quantities
                // are sent.
                orderItem.adjustPushType(PushType.full_with_progress_status);
                previousQuantity += quant;
            }
        } else {
            // A plain line over 99 is capped at 99 only when its item is a smart-schank item.
            // Lines without an item keep any quantity.
            if (quantity > 99 && getItem() != null) {
                List<Item> itemList = ItemTableWelroRia.getItemForSmartSchank("id=\"" + getItem().getId() + "\"", null, 1, 0);
                if (!itemList.isEmpty() && itemList.get(0).isSmartSchank())
                    this.quantity = 99;
            }
        }
        for (AppliedDiscount ad : getActiveDiscounts()) {
            // Custom discounts and amount-type discounts keep their stored amount. Any other
            // active discount is scaled per unit.
            if (!ad.isCustom() && ad.getDiscountType() != Discount.Type.amount) {
                ad.getDiscount().refresh();
                // The amount is the quantity times the discount's per-unit amount. For example,
                // quantity 3 with a per-unit amount of 2 gives 6. getQuantity reads the possibly
                // capped value.
                ad.setAmount(PBLUtils.round(getQuantity() * ad.getDiscount().getAmount()));
            }
        }

    }

    /**
     * Returns false as soon as one active added (not included) ingredient from this group has a
     * quantity above the group's single-ingredient limit. A null or zero limit means no limit.
     * Each ingredient is checked on its own, not summed: with a limit of 2, one ingredient at 3
     * fails while two ingredients at 2 each pass.
     */
    public boolean checkNumberOfAddedSingleIngredients(IngredientGroupsItem iib, Context context) {
        if ((iib.getMaxSingleIngredientsCount() != null) && iib.getMaxSingleIngredientsCount() > 0) {
            for (OrderItemIngredient oii : getOrderItemIngredients()) {
                if (oii.isActive() && !oii.isIncluded() && oii.getIngredientsGroup(context).equals(iib)) {
                    if (oii.getIngredientQuantity() > iib.getMaxSingleIngredientsCount()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Plain copy onto another order. The source keeps its id, no notification date is passed, and
     * cloned discounts are authorised by the given user.
     */
    public OrderItem cloneOrderItem(POSlibApp app, Order order, User user) {
        return cloneOrderItem(app, order, false, null, user);
    }

    /**
     * Looks up the note that the given line has in parentOrder and, if there is one, writes a new
     * note with the same user and text for this line in this line's own order. The new note is
     * persisted straight away.
     */
    public void copyNoteForOrderItemFromOrder(Order parentOrder, OrderItem orderItem) {
        final Note note = parentOrder.getOrderItemNote(orderItem);
        if (note != null) {
            Note noteToMove = Note.newOrderItemNoteInstance(note.getUser(), this, getOrder());
            noteToMove.setText(note.getText());
            noteToMove.persistWithTime(PBLDateUtils.getDate());
        }
    }

    /**
     * Returns the first active discount in the collection's order, or null. The loyalty, voucher
     * and skip-other checks all go through this single record.
     */
    public AppliedDiscount getActiveDiscount() {
        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            if (appliedDiscount.isActive()) {
                return appliedDiscount;
            }
        }
        return null;
    }

    public List<AppliedDiscount> getActiveDiscounts() {
        List<AppliedDiscount> activeList = new ArrayList<>();
        for (AppliedDiscount ad : getAppliedDiscounts()) {
            if (ad.isActive()) {
                activeList.add(ad);
            }
        }
        return activeList;
    }

    /**
     * Replaces the in-memory ingredient list with the database's active rows, oldest first.
     * Ingredients held only in memory are no longer in the field afterwards.
     */
    public List<OrderItemIngredient> getActiveLazyIngredients() {
        orderItemIngredients = OrderItemIngredientTableWelroRia.getOrderItemIngriedentLazy("active =1 AND order_item_id ='" + getId() + "'", "created_at ASC", 0, 0);
        return orderItemIngredients;
    }

    /**
     * Builds the query from the active flag, the order_item note type and this line's id, and
     * returns the first match, or null when there is none.
     */
    public Note getActiveLazyNote() {
        String where = "active =1 AND type='" + Note.NoteType.order_item + "' AND order_item_id ='" + getId() + "'";
        List<Note> oiiList = NoteTableWelroRia.getLazyNote(where, null, 0, 0);
        if (!oiiList.isEmpty()) {
            return oiiList.get(0);
        } else {
            return null;
        }
    }

    public List<OrderItemIngredient> getActiveOrderItemIngredients() {
        List<OrderItemIngredient> activeList = new ArrayList<>();
        for (OrderItemIngredient oii : getOrderItemIngredients()) {
            if (oii.isActive()) {
                activeList.add(oii);
            }
        }
        return activeList;
    }

    /**
     * Collects the active children, sorted by item set group position. If iterating the collection
     * throws, the error is logged and the members gathered so far are returned.
     */
    public List<OrderItem> getActiveSetMembers() {
        List<OrderItem> activeList = new ArrayList<>();
        try {
            for (OrderItem orderItem : getSetMembers()) {
                if (orderItem.isActive()) {
                    activeList.add(orderItem);
                }
            }
        } catch (Exception e) {
            Log.w(OrderItem.class.getName(), "getActiveSetMembers() failed. Could not iterate throught lazy collection of set members");
        }
        // A pair in which either line has no group compares as equal, so lines without a group are
        // not moved relative to their neighbours by this key.
        Collections.sort(activeList, (o1, o2) -> {
            if (o1.getItemSetGroup() != null && o2.getItemSetGroup() != null) {
                return Integer.compare(o1.getItemSetGroup().getPosition(), o2.getItemSetGroup().getPosition());
            }
            return 0;
        });
        return activeList;
    }

    /**
     * Returns the active members of one group in collection order, with no sorting or error
     * catching. Members without a group never match.
     */
    public List<OrderItem> getActiveSetMembers(ItemSetGroup itemSetGroup) {
        List<OrderItem> activeList = new ArrayList<>();
        for (OrderItem member : getSetMembers()) {
            if (member.isActive() && member.getItemSetGroup() != null && member.getItemSetGroup().equals(itemSetGroup)) {
                activeList.add(member);
            }
        }
        return activeList;
    }

    /**
     * Returns the meal sizes of the active members of one group, one entry per member, so a size
     * picked twice appears twice.
     */
    public List<MealSize> getActiveSetMembersAsSizes(ItemSetGroup itemSetGroup) {
        List<MealSize> activeList = new ArrayList<>();
        for (OrderItem member : getSetMembers()) {
            if (member.isActive() && member.getItemSetGroup() != null && member.getItemSetGroup().equals(itemSetGroup)) {
                activeList.add(member.getMealSize());
            }
        }
        return activeList;
    }

    /**
     * Works out the loyalty points earned by this line. Items flagged to add points earn the meal
     * size's points per unit. Otherwise points come from the discounted gross total divided by the
     * card type's threshold, when the card type adds points and both values are non-zero.
     */
    public double getAddedPoints(LoyaltyCardType loyaltyCardType) {
        double addedPoints;
        if (addLoyaltyPoints() && getMealSize() != null) {
            // A missing size name means the meal size was only partly loaded, so it is refreshed
            // before its points are read.
            if (getMealSize().getSize() == null) {
                getMealSize().refresh();
            }
            // For example, quantity 2 at 5 points per unit earns 10.
            addedPoints = getQuantity() * getMealSize().getLoyaltyCardPoints();
            addedPoints = PBLUtils.round(addedPoints);
        } else {
            addedPoints = 0;
            // A zero threshold is skipped here, so the division below never divides by zero.
            if (getGrossPriceTotalWithGlobalDiscount() != 0 && loyaltyCardType.getPointsThreshold() != 0 && loyaltyCardType.isAddingPoints()) {
                // For example, a discounted total of 45 with a threshold of 10 gives 4.5 points.
                addedPoints = getGrossPriceTotalWithGlobalDiscount() / loyaltyCardType.getPointsThreshold();
                addedPoints = PBLUtils.round(addedPoints);
            }
        }
        return addedPoints;
    }

    public KitchenAlert getAlert() {
        return alert;
    }

    /**
     * Creates the collection on first access, so callers never receive null.
     */
    public Collection<AppliedDiscount> getAppliedDiscounts() {
        if (appliedDiscounts == null) {
            appliedDiscounts = new ArrayList<AppliedDiscount>();
        }
        return appliedDiscounts;
    }

    /**
     * Returns a snapshot, so a caller can loop over it while records are added to or removed from
     * the real collection.
     */
    public List<AppliedDiscount> getAppliedDiscountsToIterate() {
        return new ArrayList<>(getAppliedDiscounts());
    }

    public String getAssignedCode() {
        return assignedCode;
    }

    public Category getCategory() {
        return menuItemCategory;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public User getCreatedByUser() {
        return createdByUser;
    }

    /**
     * Backed by the user field.
     */
    public User getDeletedByUser() {
        return user;
    }

    /**
     * The gap between the undiscounted and the globally discounted gross totals. A pure total of
     * 20 and a discounted total of 18 give 2.
     */
    public double getDiscountGlobal() {
        return grossPriceTotalPure - grossPriceTotalWithGlobalDiscount;
    }

    public double getDiscountIngredients() {
        return discountIngredients;
    }

    public double getDiscountItem() {
        return discountItem;
    }

    public double getDiscountTotal() {
        return discountTotal;
    }

    /**
     * Null is returned as an empty string, which the copy constructor then stores.
     */
    public String getGTU() {
        return gtu == null ? "" : gtu;
    }

    public double getGlobalDiscountPortion() {
        return globalDiscountPortion;
    }

    public double getGrossPrice() {
        return grossPrice;
    }

    public double getGrossPriceIngredients() {
        return grossPriceIngredients;
    }

    public double getGrossPriceIngredientsTotal() {
        return grossPriceIngredientsTotal;
    }

    public double getGrossPricePure() {
        return grossPricePure;
    }

    public double getGrossPriceSingle() {
        return grossPriceSingle;
    }

    public double getGrossPriceTotal() {
        return grossPriceTotal;
    }

    public double getGrossPriceTotalPure() {
        return grossPriceTotalPure;
    }

    public double getGrossPriceTotalWithGlobalDiscount() {
        return grossPriceTotalWithGlobalDiscount;
    }

    public double getGrossPriceWithGlobalDiscount() {
        return grossPriceWithGlobalDiscount;
    }

    /**
     * A null guest number is reported as guest 1.
     */
    public int getGuestNo() {
        if (guestNo == null) {
            return 1;
        }
        return guestNo;
    }

    public Item getItem() {
        return item;
    }

    public String getItemName() {
        return itemName;
    }

    public ItemSet getItemSet() {
        return itemSet;
    }

    public ItemSetGroup getItemSetGroup() {
        return itemSetGroup;
    }

    public ItemSet.Type getItemSetType() {
        return itemSetType;
    }

    public String getItemSizeName() {
        return itemSizeName;
    }

    /**
     * Formats the elapsed time of a timed line as hours and two-digit minutes. The end is
     * stoppedAt, or tempStoppedAt while running, and minutes are whole (truncated). For example, a
     * start at 10:00 and a temporary stop at 11:05 give 65 minutes, which is "1:05".
     */
    public String getItemSizeTime() {
        Date startDate;
        // A final stop takes precedence over a temporary one.
        if (getStoppedAt() != null) {
            startDate = getStoppedAt();
        } else {
            startDate = getTempStoppedAt();
        }
        if (startDate != null && getStartedAt() != null && startDate.after(getStartedAt())) {
            // The millisecond difference is turned into whole minutes by integer division, so 59
            // seconds count as 0.
            long diff = (startDate.getTime() - getStartedAt().getTime()) / (60 * 1000);

            int hours = (int) (diff / 60);
            int minutes = (int) (diff % 60);
            // Hours are not wrapped at 24, so 1500 minutes show as "25:00".
            return String.format(Locale.getDefault(), "%d:%s", hours, ((minutes < 10) ? ("0" + minutes) : String.valueOf(minutes)));
        }
        // Returned when either date is missing or the end is not after the start.
        return "0:00";
    }

    public UUID getItemTypeId() {
        return itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    /**
     * Delegates to the generated serializer, which uses the given date formatter.
     */
    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return OrderItemTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    public Date getKitchenNotifiedAt() {
        return kitchenNotifiedAt;
    }

    /**
     * Delegates to PBLOrderPrintEventUtils, which reads the kitchen status entries recorded for
     * this line on this order and printer.
     */
    @NonNull
    public Set<String> getKitchenStatus(Printer printer) {
        return PBLOrderPrintEventUtils.getKitchenStatusForOrderItem(getOrder(), this, printer);
    }

    /**
     * Returns the latest progress update time among this line and all its members, or this line's
     * own time when no member has one. For example, the line at 12:00 with members at 12:05 and
     * 11:50 gives 12:05.
     */
    public Date getLastProgressStatusUpdatedAt() {
        Date progressStatusUpdatedAtSetMember = null;
        // Loops over a copy, so the member collection is not iterated directly.
        for (OrderItem child : getSetMembersToIterate()) {
            if (child.getProgressStatusUpdatedAt() != null) {
                if (progressStatusUpdatedAtSetMember == null) {
                    progressStatusUpdatedAtSetMember = child.getProgressStatusUpdatedAt();
                } else if (progressStatusUpdatedAtSetMember.before(child.getProgressStatusUpdatedAt())) {
                    progressStatusUpdatedAtSetMember = child.getProgressStatusUpdatedAt();
                }
            }
        }
        // With no member timestamps the line's own value is returned, which may be null.
        if (progressStatusUpdatedAtSetMember == null) {
            return progressStatusUpdatedAt;
        } else {
            // Ties go to the member time, since the line's own time wins only when strictly later.
            if (progressStatusUpdatedAt != null && progressStatusUpdatedAtSetMember.before(progressStatusUpdatedAt)) {
                return progressStatusUpdatedAt;
            } else {
                return progressStatusUpdatedAtSetMember;
            }
        }
    }

    /**
     * Returns the loyalty card of the active discount, after refreshing it, but only for a
     * target-based record from a loyalty card, as created by addLoyaltyCardDiscount. Otherwise
     * returns null.
     */
    public LoyaltyCard getLoyaltyCardFromPointsDiscount() {
        AppliedDiscount appliedDiscount = getActiveDiscount();
        if ((appliedDiscount != null) && (appliedDiscount.getLoyaltyCard() != null)
                && (appliedDiscount.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card)
                && (appliedDiscount.getCalculationsBase() == Discount.CalcBase.target)) {
            if (appliedDiscount.getLoyaltyCard() != null) {
                appliedDiscount.getLoyaltyCard().refresh();
            }
            return appliedDiscount.getLoyaltyCard();
        }
        return null;
    }

    /**
     * Rebuilds the points charged by the active loyalty discount from its per-unit value. For
     * example, 6.25 stored per unit on quantity 2 gives 12.5 points. Lines without such a discount
     * give 0.
     */
    public double getLoyaltyCardPointsDiscount() {
        AppliedDiscount appliedDiscount = getActiveDiscount();
        if ((appliedDiscount != null) && (appliedDiscount.getLoyaltyCard() != null)
                && (appliedDiscount.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card)
                && (appliedDiscount.getCalculationsBase() == Discount.CalcBase.target)) {
            return PBLUtils.round((appliedDiscount.getPercent() * getQuantity()));
        }
        return 0;
    }

    public String getMainType() {
        return mainType;
    }

    /**
     * A maximum price of 0 means no cap, so the current total is returned. Otherwise the result is
     * the quantity times the maximum plus the ingredient price, or the current total if that is
     * higher. For example, quantity 2, max 5, ingredients 1.5 and total 8 give 11.5.
     */
    public double getMaxGlobalPrice() {
        if (getMaxPrice() == 0) {
            return getGrossPriceTotal();
        } else {
            return Math.max(PBLUtils.round((getQuantity() * getMaxPrice())) + getGrossPriceIngredients(), getGrossPriceTotal());
        }
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public MealSize getMealSize() {
        return mealSize;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * For example, quantity 3 at a minimum price of 2 gives 6. A minimum of 0 gives 0.
     */
    public double getMinGlobalPrice() {
        return PBLUtils.round((getQuantity() * getMinPrice()));
    }

    public double getMinPrice() {
        return minPrice;
    }

    public UUID getMovedToOrderItem() {
        return movedToOrderItem;
    }

    public double getNetPrice() {
        return netPrice;
    }

    public double getNetPriceIngredients() {
        return netPriceIngredients;
    }

    public double getNetPriceIngredientsTotal() {
        return netPriceIngredientsTotal;
    }

    public double getNetPricePure() {
        return netPricePure;
    }

    public double getNetPriceSingle() {
        return netPriceSingle;
    }

    public double getNetPriceTotal() {
        return netPriceTotal;
    }

    public double getNetPriceTotalPure() {
        return netPriceTotalPure;
    }

    public double getNetPriceTotalWithGlobalDiscount() {
        return netPriceTotalWithGlobalDiscount;
    }

    public double getNetPriceWithGlobalDiscount() {
        return netPriceWithGlobalDiscount;
    }

    /**
     * Counts active entries by reading the field directly.
     */
    public int getNumberOfActiveSetMembers() {
        int counter = 0;
        for (OrderItem setMember : (Collection<OrderItem>) setMembers) {
            if (setMember.isActive())
                counter++;
        }
        return counter;
    }

    /**
     * Sums the quantities of the active added ingredients in the given group. An added ×2 and an
     * added ×1 give 3, and included ingredients are not counted.
     */
    public int getNumberOfAddedIngredients(IngredientGroupsItem iib, Context context) {
        int number = 0;
        for (OrderItemIngredient oii : getOrderItemIngredients()) {
            if (oii.isActive() && !oii.isIncluded() && oii.getIngredientsGroup(context).equals(iib)) {
                number += oii.getIngredientQuantity();
            }
        }
        return number;
    }

    /**
     * Counts one ingredient within a group. Added entries count their quantity, and included
     * entries count only while not returned. For example, included cheese (×1) plus extra cheese
     * (×2) give 3, and returning the included one drops that to 2.
     */
    public int getNumberOfSameIngredients(Ingredient ingredient, IngredientGroupsItem iib, Context context) {
        int number = 0;
        for (OrderItemIngredient oii : getOrderItemIngredients()) {
            if (oii.isActive() && oii.getIngredient().equals(ingredient) && oii.getIngredientsGroup(context).equals(iib)) {
                if (!oii.isIncluded()) {
                    number += oii.getIngredientQuantity();
                } else if (!oii.isReturned()) {
                    number += oii.getIngredientQuantity();
                }
            }
        }
        return number;
    }

    /**
     * Runs the getOldBean partial load with the prepared where clause and returns the first row,
     * or null when nothing matches.
     */
    @Override
    public AbstractBean getOldAbstractBean(String preparedWhere) {
        List<OrderItem> orderItemList = OrderItemTableWelroRia.getOldBean(preparedWhere, null, 1, 0);
        if (!orderItemList.isEmpty()) {
            return orderItemList.get(0);
        }
        return null;
    }

    /**
     * Prefers an active amount-type discount. If there are no active discounts at all, it falls
     * back to any amount-type record, including inactive ones. If some discount is active but none
     * is of amount type, it returns null.
     */
    public AppliedDiscount getOnlyAmountTypeDiscount() {
        List<AppliedDiscount> discounts = getActiveDiscounts();
        for (AppliedDiscount discount : discounts) {
            if (discount.getDiscountType() == Discount.Type.amount) {
                return discount;
            }
        }
        // The fallback runs only when nothing is active, so an active discount of another type
        // blocks it.
        if (discounts.isEmpty()) {
            for (AppliedDiscount discount : getAppliedDiscounts()) {
                if (discount.getDiscountType() == Discount.Type.amount) {
                    return discount;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first active discount of joined type, or null.
     */
    public AppliedDiscount getOnlyJoinedTypeDiscount() {
        for (AppliedDiscount appliedDiscount : getActiveDiscounts()) {
            if (appliedDiscount.getDiscountType() == Discount.Type.joined) {
                return appliedDiscount;
            }
        }
        return null;
    }

    /**
     * Returns how much of the line's total can still be reduced. When moving an order this is the
     * whole total. Otherwise it is the total minus the minimum price times the quantity, never
     * below 0. For example, total 10, quantity 2 and minimum 3 leave 4, while a minimum of 6
     * leaves 0.
     */
    public double getOpenGlobalPrice(boolean isMoveOrder) {
        if (isMoveOrder) {
            return getGrossPriceTotal();
        } else {
            return Math.max(PBLUtils.round(getGrossPriceTotal() - PBLUtils.round((getQuantity() * getMinPrice()))), 0);
        }
    }

    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * Null when the line is not attached to an order.
     */
    @Override
    public UUID getOrderId() {
        if (order != null) {
            return order.getId();
        }
        return null;
    }

    /**
     * Finds a member by its id given as text, or returns null for a null id. Only direct members
     * are searched, and a malformed id makes UUID.fromString throw IllegalArgumentException.
     */
    public OrderItem getOrderItem(String orderItemID) {
        if (orderItemID == null) {
            return null;
        }
        return getSetMemberById(UUID.fromString(orderItemID));
    }

    /**
     * Creates the list on first access, so callers never receive null.
     */
    public List<OrderItemIngredient> getOrderItemIngredients() {
        if (orderItemIngredients == null) {
            orderItemIngredients = new ArrayList<>();
        }
        return orderItemIngredients;
    }

    public OrderItem getOrderItemParent() {
        return orderItemParent;
    }

    public OrderItem getOrderItemService() {
        return orderItemService;
    }

    public Date getPaidAt() {
        return paidAt;
    }

    public Payment getPayment() {
        return payment;
    }

    public int getPizzaSlices() {
        return pizzaSlices;
    }

    /**
     * Same value as getPlaceType, including the replacement of null by none.
     */
    public PlaceType getPlace() {
        return getPlaceType();
    }

    /**
     * Reading replaces a null place with none and stores it, so later reads and the comparators
     * that call ordinal() never see null.
     */
    public PlaceType getPlaceType() {
        if (placeType == null) {
            placeType = PlaceType.none;
        }
        return placeType;
    }

    public int getPlatesCount() {
        return platesCount;
    }

    /**
     * Returns the points value of the line. It is the discounted gross total unless the item or
     * set uses a points price and the meal size has a positive one; then it is the quantity times
     * that price, for example quantity 2 at 3.5 gives 7. A total of 0 or less is returned as it
     * is.
     */
    public double getPoints() {
        if (grossPriceTotalWithGlobalDiscount > 0) {
            // Null use-points-price flags count as false on both the set and the item.
            if ((itemSet == null || itemSet.isUsePointsPrice() == null || !itemSet.isUsePointsPrice())
                    && (item == null || item.isUsePointsPrice() == null || !item.isUsePointsPrice())) {
                return grossPriceTotalWithGlobalDiscount;
            }
            if (mealSize != null && mealSize.getPointsPrice() != null && mealSize.getPointsPrice() > 0) {
                return PBLUtils.round(getQuantity() * mealSize.getPointsPrice());
            }
        }
        // Also reached when points pricing is on but the meal size has no positive points price.
        return grossPriceTotalWithGlobalDiscount;
    }

    /**
     * With no card type nothing is earned. A line already paid with loyalty points reports those
     * points, and any other line earns them through getAddedPoints.
     */
    public double getPointsAdded(LoyaltyCardType loyaltyCardType) {
        if (loyaltyCardType == null) {
            return 0;
        }
        if (hasLoyaltyCardPointsDiscount()) {
            return getLoyaltyCardPointsDiscount();
        }
        return getAddedPoints(loyaltyCardType);
    }

    /**
     * Points charged for this line: the loyalty discount's points when one is active, otherwise
     * the line's points value.
     */
    public double getPointsCharged() {
        if (hasLoyaltyCardPointsDiscount()) {
            return getLoyaltyCardPointsDiscount();
        }
        return getPoints();
    }

    /**
     * Like getPointsCharged, but finds the loyalty record even after it was deactivated, for
     * example by removeLoyaltyCardPointsDiscount.
     */
    public double getPointsChargedRemoved() {
        if (hasRemovedLoyaltyCardPointsDiscount()) {
            return getRemovedLoyaltyCardPointsDiscount();
        }
        return getPoints();
    }

    public PlaceType getPreviousPlace() {
        return previousPlace;
    }

    public Double getPreviousQuantity() {
        return previousQuantity;
    }

    public double getPreviousValue() {
        return previousValue;
    }

    public double getPriceChange() {
        return priceChange;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public ProgressStatus getProgressStatus() {
        return progressStatus;
    }

    public Date getProgressStatusUpdatedAt() {
        return progressStatusUpdatedAt;
    }

    public PushType getPushType() {
        return pushType;
    }

    /**
     * Builds nested arrays for the ingredients, the discounts (from a snapshot) and the set
     * members. An empty collection adds nothing, so a plain line without extras returns an empty
     * array.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        JSONArray jsonArray = new JSONArray();
        Collection orderItemIngredients = getOrderItemIngredients();
        Collection appliedDiscounts = getAppliedDiscountsToIterate();
        Collection setMembers = getSetMembers();
        if (orderItemIngredients.size() > 0) {
            jsonArray.put(collectionToNestedJson("order_item_ingredients", orderItemIngredients));
        }
        if (appliedDiscounts.size() > 0) {
            jsonArray.put(collectionToNestedJson("applied_discounts", appliedDiscounts));
        }
        // Members are nested under the same table name as the parent, so each member is written as
        // an order item row too.
        if (setMembers.size() > 0) {
            jsonArray.put(collectionToNestedJson("order_items", setMembers));
        }
        return jsonArray;
    }

    /**
     * Delegates to the generated row serializer with the given date formatter.
     */
    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return OrderItemTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    /**
     * Every read is rounded, with weight rounding for weighable and late-weighted items and normal
     * rounding otherwise. The stored field keeps its unrounded value.
     */
    public double getQuantity() {
        if (weighable || lateWeighted) {
            return PBLUtils.roundWeight(quantity);
        } else {
            return PBLUtils.round(quantity);
        }
    }

    public String getQuantityType() {
        return quantityType;
    }

    /**
     * Finds the active refund note on the order whose line id matches this one, or returns null.
     * The line must have an order.
     */
    public Note getRefundNote() {
        for (Note note : order.getNotes()) {
            if (note.isActive() && Note.NoteType.refund == note.getType() && note.getOrderItem() != null && id.equals(note.getOrderItem().getId())) {
                return note;
            }
        }
        return null;
    }

    public Date getRefundedAt() {
        return refundedAt;
    }

    public User getRefundedByUser() {
        return refundedByUser;
    }

    /**
     * Builds the refund counterpart of this line on the refund order: a clone under a new id whose
     * quantity and money fields are negated, whose discounts and ingredients are marked refunded
     * by their own refund methods, and which carries the given stock effect. For example, quantity
     * 2 with total 10 becomes quantity -2 with total -10.
     */
    public OrderItem getRefundedOrderItem(POSlibApp app, Order refundOrder, User user, StockEffect stockEffect) {
        // The clone copies only the active ingredients and at most one discount, so only those are
        // refunded below.
        OrderItem orderItem = cloneOrderItem(app, refundOrder, user);
        orderItem.setOrder(refundOrder);
        // getQuantity is already rounded, so the negated value is rounded as well.
        orderItem.setQuantity(orderItem.getQuantity() * -1);
        orderItem.setStockEffect(stockEffect);
        orderItem.setStatus(refundOrder.getStatus());
        orderItem.setNetPrice(orderItem.getNetPrice() * -1);
        orderItem.setNetPricePure(orderItem.getNetPricePure() * -1);
        orderItem.setNetPriceSingle(orderItem.getNetPriceSingle() * -1);
        orderItem.setNetPriceIngredients(orderItem.getNetPriceIngredients() * -1);
        orderItem.setNetPriceIngredientsTotal(orderItem.getNetPriceIngredientsTotal() * -1);
        orderItem.setNetPriceTotal(orderItem.getNetPriceTotal() * -1);
        orderItem.setGrossPrice(orderItem.getGrossPrice() * -1);
        orderItem.setGrossPricePure(orderItem.getGrossPricePure() * -1);
        orderItem.setGrossPriceTotal(orderItem.getGrossPriceTotal() * -1);
        // The unit price is copied unchanged through the setter without a lower bound;
        // setGrossPriceSingle would store any negative value as 0.
        orderItem.setGrossPriceSingleRefunded(orderItem.getGrossPriceSingle());
        orderItem.setGrossPriceIngredients(orderItem.getGrossPriceIngredients() * -1);
        orderItem.setGrossPriceIngredientsTotal(orderItem.getGrossPriceIngredientsTotal() * -1);
        orderItem.setDiscountItem(orderItem.getDiscountItem() * -1);
        orderItem.setDiscountIngredients(orderItem.getDiscountIngredients() * -1);
        orderItem.setDiscountTotal(orderItem.getDiscountTotal() * -1);
        orderItem.setGlobalDiscountPortion(orderItem.getGlobalDiscountPortion() * -1);
        orderItem.setTaxItem(orderItem.getTaxItem() * -1);
        orderItem.setTaxIngredients(orderItem.getTaxIngredients() * -1);
        orderItem.setTaxTotal(orderItem.getTaxTotal() * -1);
        orderItem.setGrossPriceTotalWithGlobalDiscount(orderItem.getGrossPriceTotalWithGlobalDiscount() * -1);
        orderItem.setNetPriceTotalWithGlobalDiscount(orderItem.getNetPriceTotalWithGlobalDiscount() * -1);
        orderItem.setTaxTotalWithGlobalDiscount(orderItem.getTaxTotalWithGlobalDiscount() * -1);
        orderItem.setGrossPriceWithGlobalDiscount(orderItem.getGrossPriceWithGlobalDiscount() * -1);
        orderItem.setNetPriceWithGlobalDiscount(orderItem.getNetPriceWithGlobalDiscount() * -1);
        orderItem.setSingleServicePrice(orderItem.getSingleServicePrice() * -1);
        orderItem.setPriceChange(orderItem.getPriceChange() * -1);
        orderItem.setGrossPriceTotalPure(orderItem.getGrossPriceTotalPure() * -1);
        orderItem.setNetPriceTotalPure(orderItem.getNetPriceTotalPure() * -1);
        orderItem.setTaxTotalPure(orderItem.getTaxTotalPure() * -1);
        // Each cloned discount records the refunding user.
        for (AppliedDiscount appliedDiscount : orderItem.getAppliedDiscounts()) {
            appliedDiscount.refund(user);
        }
        for (OrderItemIngredient orderItemIngredient : orderItem.getOrderItemIngredients()) {
            orderItemIngredient.refund();
        }
        return orderItem;
    }

    public OrderItem getRefundedToOrderItem() {
        return refundedToOrderItem;
    }

    /**
     * Like getLoyaltyCardPointsDiscount, but checks every record whether active or not and uses
     * the first matching one.
     */
    public double getRemovedLoyaltyCardPointsDiscount() {
        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            if ((appliedDiscount != null) && (appliedDiscount.getLoyaltyCard() != null)
                    && (appliedDiscount.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card)
                    && (appliedDiscount.getCalculationsBase() == Discount.CalcBase.target)) {
                return PBLUtils.round(appliedDiscount.getPercent() * getQuantity());
            }
        }
        return 0;
    }

    public int getServingOrder() {
        return servingOrder;
    }

    /**
     * Returns the colour resolved by ContextCompat.getColor, cycling through four colours by
     * serving order. Orders 1, 2 and 3 get colours 1 to 3, order 4 gets colour 4, and order 5
     * starts again with colour 1.
     */
    public int getServingOrderColorResId(Context context) {
        switch (getServingOrder() % 4) {
            case 1:
                return ContextCompat.getColor(context, R.color.item_sequence_color_1);
            case 2:
                return ContextCompat.getColor(context, R.color.item_sequence_color_2);
            case 3:
                return ContextCompat.getColor(context, R.color.item_sequence_color_3);
            case 0:
                return ContextCompat.getColor(context, R.color.item_sequence_color_4);
            // A negative serving order gives a negative remainder in Java and lands here, using
            // colour 1.
            default:
                return ContextCompat.getColor(context, R.color.item_sequence_color_1);
        }
    }

    /**
     * Creates the collection on first access, so callers never receive null.
     */
    public Collection<OrderItem> getSetMembers() {
        if (setMembers == null) {
            setMembers = new LinkedList<>();
        }
        return setMembers;
    }

    /**
     * Returns a copy, so callers can add or remove members while looping.
     */
    public List<OrderItem> getSetMembersToIterate() {
        if (setMembers == null) {
            setMembers = new LinkedList<>();
        }
        return new LinkedList<>(setMembers);
    }

    public double getSingleServicePrice() {
        return singleServicePrice;
    }

    public Boolean getSingleSize() {
        return singleSize;
    }

    public OrderItem getStartOrderItem() {
        return startOrderItem;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public Status getStatus() {
        return status;
    }

    public StockEffect getStockEffect() {
        return stockEffect;
    }

    public Date getStoppedAt() {
        return stoppedAt;
    }

    public String getSubType() {
        return subType;
    }

    public Tax getTax() {
        return tax;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public double getTaxIngredients() {
        return taxIngredients;
    }

    public double getTaxItem() {
        return taxItem;
    }

    public String getTaxName() {
        return taxName;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public double getTaxTotalPure() {
        return taxTotalPure;
    }

    public double getTaxTotalWithGlobalDiscount() {
        return taxTotalWithGlobalDiscount;
    }

    public Date getTempStoppedAt() {
        return tempStoppedAt;
    }

    public UUID getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the voucher id of the active discount when that discount is a voucher, otherwise
     * null.
     */
    public UUID getVoucherCode() {
        AppliedDiscount appliedDiscount = this.getActiveDiscount();
        if (appliedDiscount != null && appliedDiscount.isVoucher() && appliedDiscount.getVoucher() != null) {
            return appliedDiscount.getVoucher().getId();
        }
        return null;
    }

    /**
     * Same test as getVoucherCode, but returns the discount record itself.
     */
    public AppliedDiscount getVoucherDiscount() {
        AppliedDiscount appliedDiscount = this.getActiveDiscount();
        if (appliedDiscount != null && appliedDiscount.isVoucher() && appliedDiscount.getVoucher() != null) {
            return appliedDiscount;
        }
        return null;
    }

    /**
     * True only when the active discount excludes other discounts.
     */
    public boolean hasActiveOtherDiscount() {
        AppliedDiscount discount = getActiveDiscount();
        if ((discount != null) && discount.isSkipOtherDiscount()) {
            return true;
        }
        return false;
    }

    /**
     * Iterates the field directly rather than through getAppliedDiscounts.
     */
    public boolean hasAutomaticDiscount() {
        for (AppliedDiscount appliedDiscount : (Collection<AppliedDiscount>) appliedDiscounts) {
            if (appliedDiscount.isActive() && appliedDiscount.getDiscount().isAutomatic()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the members first, recursively, then the line's own active voucher. For a set, one
     * expired member voucher is enough to return true.
     */
    public boolean hasExpiredVoucher() {
        for (OrderItem setMember : getActiveSetMembers()) {
            if (setMember.hasExpiredVoucher()) {
                return true;
            }
        }
        AppliedDiscount appliedDiscount = this.getActiveDiscount();
        if (appliedDiscount != null && appliedDiscount.isVoucher() && appliedDiscount.isExpired()) {
            return true;
        }
        return false;
    }

    /**
     * A line has ingredient changes when an included ingredient was returned or an active
     * ingredient was added. isCancellable and similar checks rely on this.
     */
    public final boolean hasIngredientChanges() {
        for (OrderItemIngredient orderItemIngredient : getOrderItemIngredients()) {
            // The returned check does not look at the active flag.
            if (orderItemIngredient.isIncluded() && orderItemIngredient.isReturned()) {
                return true;
            }
            if (orderItemIngredient.isActive() && !orderItemIngredient.isIncluded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the active discount is a target-based loyalty-card record, the kind made by
     * addLoyaltyCardDiscount.
     */
    public boolean hasLoyaltyCardPointsDiscount() {
        AppliedDiscount appliedDiscount = getActiveDiscount();
        return (appliedDiscount != null) && (appliedDiscount.getLoyaltyCard() != null)
                && (appliedDiscount.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card)
                && (appliedDiscount.getCalculationsBase() == Discount.CalcBase.target);
    }

    /**
     * Asks the order for this line's note, so the line must have an order.
     */
    public boolean hasNote() {
        Note note = order.getOrderItemNote(this);
        return note != null && note.isActive();
    }

    public boolean hasRemovedLoyaltyCardPointsDiscount() {
        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            if ((appliedDiscount != null) && (appliedDiscount.getLoyaltyCard() != null)
                    && (appliedDiscount.getDiscountSource() == AppliedDiscount.DiscountSource.loyalty_card)
                    && (appliedDiscount.getCalculationsBase() == Discount.CalcBase.target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With an active discount, the takeaway flag alone is enough to return true. Without an active
     * discount the result is false whatever the flag says.
     */
    public boolean hasSkipOtherDiscount(boolean skipDiscountTakeAway) {
        AppliedDiscount discount = getActiveDiscount();
        if (discount != null && (discount.isSkipOtherDiscount() || skipDiscountTakeAway)) {
            return true;
        }
        return false;
    }

    /**
     * Searches members first, then the line's own active voucher. The code must be non-null once
     * an active voucher is reached.
     */
    public boolean hasVoucher(UUID code) {
        for (OrderItem setMember : getActiveSetMembers()) {
            if (setMember.hasVoucher(code)) {
                return true;
            }
        }
        AppliedDiscount appliedDiscount = this.getActiveDiscount();
        if (appliedDiscount != null && appliedDiscount.isVoucher() && appliedDiscount.getVoucher() != null &&
                code.equals(appliedDiscount.getVoucher().getId())) {
            return true;
        }
        return false;
    }

    public boolean hasVoucherDiscount() {
        for (OrderItem setMember : getActiveSetMembers()) {
            if (setMember.hasVoucherDiscount()) {
                return true;
            }
        }
        AppliedDiscount appliedDiscount = this.getActiveDiscount();
        if (appliedDiscount != null && appliedDiscount.isVoucher()) {
            return true;
        }
        return false;
    }

    public boolean isAlert() {
        return alert != null;
    }

    /**
     * Decides whether a line is exempt from discounts. forOrder selects the order-level rules:
     * closed price, item-only price type, delivery, card-only price without a card on the order,
     * refundable deposit, or an active skip-other discount. The item-level rules swap item_only
     * for order_only and drop the delivery and skip-other checks.
     */
    public boolean isClosedPrice(boolean forOrder, boolean skipDiscountTakeAway) {
        if (forOrder) {
            return priceType == PriceType.closed || priceType == PriceType.item_only || delivery || (priceType == PriceType.discount_with_card && !order.isLoyaltyCard()) || isRefundableDeposit() || hasSkipOtherDiscount(skipDiscountTakeAway);
        }
        // So an item_only price blocks only order-level discounts, and an order_only price blocks
        // only item-level ones.
        return priceType == PriceType.closed || priceType == PriceType.order_only || (priceType == PriceType.discount_with_card && !order.isLoyaltyCard()) || isRefundableDeposit();
    }

    /**
     * Like isClosedPrice, but a card-only price also counts as closed when the order's card type
     * differs from the discount's. Unlike isClosedPrice, refundable deposits and skip-other
     * discounts are not checked. An order marked as having a loyalty card must have a client card.
     */
    public boolean isClosedPriceAndCheckDiscount(boolean forOrder, Discount discount) {
        if (forOrder) {
            return priceType == PriceType.closed || priceType == PriceType.item_only || delivery || (priceType == PriceType.discount_with_card && (!order.isLoyaltyCard() || !order.getOrderClient().getCard().getCardType().equals(discount.getLoyaltyCardType())));
        }
        return priceType == PriceType.closed || priceType == PriceType.order_only || (priceType == PriceType.discount_with_card && (!order.isLoyaltyCard() || !order.getOrderClient().getCard().getCardType().equals(discount.getLoyaltyCardType())));
    }

    /**
     * A set is completed only when every active member is, and a set with no active members counts
     * as completed. Any other line counts as completed from completed onwards, including taken and
     * on_the_way.
     */
    public boolean isCompleted() {
        if (isSet()) {
            for (OrderItem setMember : getActiveSetMembers()) {
                if (!setMember.isCompleted()) {
                    return false;
                }
            }
            // An empty member list reaches here too.
            return true;
        } else {
            return (progressStatus == ProgressStatus.completed || progressStatus == ProgressStatus.taken || progressStatus == ProgressStatus.on_the_way);
        }
    }

    public boolean isDelivery() {
        return delivery;
    }

    public boolean isDeposit() {
        return deposit;
    }

    /**
     * True for a mixed pizza whose tax code differs from any active part's code. A part with a
     * null code counts as different. Lines without a tax code always give false.
     */
    public boolean isDifferentTaxesMixedPizza() {
        if (isMixedPizza() && taxCode != null) {
            for (OrderItem setMember : getActiveSetMembers()) {
                if (!taxCode.equals(setMember.getTaxCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDisableVirtualDebt() {
        if (disableVirtualDebt == null) {
            return false;
        }
        return disableVirtualDebt;
    }

    /**
     * Recomputes and stores the flag on every call. A plain item, a set parent of any other type and a
     * custom or service set's member count as entries; a custom or service set parent and another
     * set's member do not.
     */
    public boolean isEntry() {
        isEntry = (ItemSet.Type.custom.equals(itemSetType) || ItemSet.Type.service.equals(itemSetType)) != (orderItemParent == null);
        return isEntry;
    }

    public boolean isIncludeService() {
        return includeService;
    }

    /**
     * True exactly when getItemSizeTime has a start and a later end to measure rather than
     * returning its fallback.
     */
    public boolean isItemSizeTime() {
        Date stoppedDate;
        if (getStoppedAt() != null) {
            stoppedDate = getStoppedAt();
        } else {
            stoppedDate = getTempStoppedAt();
        }
        return stoppedDate != null && getStartedAt() != null && stoppedDate.after(getStartedAt());
    }

    /**
     * Delegates to PBLOrderPrintEventUtils, which checks the notification records for this line
     * against the given order and printer. Callers here pass null for both.
     */
    public boolean isKitchenNotified(Order currentOpenOrder, Printer selectedPrinter) {
        return PBLOrderPrintEventUtils.isKitchenNotifiedInOrderItem(currentOpenOrder, this, selectedPrinter);
    }

    /**
     * Updated means at least one kitchen status entry exists for this printer.
     */
    public boolean isKitchenStatusUpdated(Printer selectedPrinter) {
        return !getKitchenStatus(selectedPrinter).isEmpty();
    }

    public boolean isLateWeighted() {
        return lateWeighted;
    }

    /**
     * A pizza-type line is a mixed pizza only at the top level. Its parts carry the same type but
     * have a parent.
     */
    public boolean isMixedPizza() {
        return ItemSet.Type.pizza.equals(itemSetType) && (orderItemParent == null);
    }

    public boolean isMultipleIngredientsItem() {
        return "multiple_ingredients_item".equals(getType());
    }

    /**
     * Refreshes the item set on every call, which costs a database read, then checks its print
     * setting.
     */
    public boolean isNotFiscalPrintItemsIndividually() {
        if (itemSet != null) {
            itemSet.refresh();
            if (itemSet.getNotFiscalReceiptPrintAs() == ItemSet.NotFiscalReceiptPrintAs.custom) {
                return true;
            }
        }
        return false;
    }

    /**
     * A set is on the way only when all active members are. Any other line needs taken or
     * on_the_way.
     */
    public boolean isOnTheWay() {
        if (isSet()) {
            for (OrderItem setMember : getActiveSetMembers()) {
                if (!setMember.isOnTheWay()) {
                    return false;
                }
            }
            return true;
        } else {
            return (progressStatus == ProgressStatus.taken || progressStatus == ProgressStatus.on_the_way);
        }
    }

    /**
     * When the order's total is above its maximum, applies the quantity passed in through
     * changeQuantity, recalculates the order and returns true. When the order has no maximum or is
     * within it, nothing changes.
     */
    public boolean isOrderMaxPriceExceededForChangeQuantity(double quantity) {
        if (order.getMaxPrice() != null && order.getGrossPriceTotal() > order.getMaxPrice()) {
            changeQuantity(quantity);
            Calc.calculateOrder(order);
            return true;
        }
        return false;
    }

    /**
     * When the order's total is above its maximum, removes one unit of the ingredient from the
     * group, recalculates and returns true. Otherwise nothing changes.
     */
    public boolean isOrderMaxPriceExceededForIngredients(Ingredient i, IngredientGroupsItem iig, Context context) {
        if (order.getMaxPrice() != null && order.getGrossPriceTotal() > order.getMaxPrice()) {
            removeAddedIngredientIfPossible(i, iig, context);
            Calc.calculateOrder(order);
            return true;
        }
        return false;
    }

    public boolean isPackage() {
        return "package".equals(getType());
    }

    public boolean isPaidWithLoyaltyCard() {
        if (paidWithLoyaltyCard != null) {
            return paidWithLoyaltyCard;
        }
        return false;
    }

    public boolean isPizza() {
        return pizza;
    }

    /**
     * True for enqueued, in_progress, completed, on_the_way and taken. False for null and any
     * other status, such as created or hold.
     */
    public boolean isPossibleProgressStatus() {
        if (progressStatus != null && (ProgressStatus.enqueued.equals(progressStatus)
                || ProgressStatus.in_progress.equals(progressStatus)
                || ProgressStatus.completed.equals(progressStatus)
                || ProgressStatus.on_the_way.equals(progressStatus)
                || ProgressStatus.taken.equals(progressStatus))) {
            return true;
        }
        return false;
    }

    /**
     * True only for set parents of custom or service type.
     */
    public boolean isPrintItemsIndividually() {
        if (isSet() && (ItemSet.Type.custom.equals(getItemSetType()) || ItemSet.Type.service.equals(getItemSetType()))) {
            return true;
        }
        return false;
    }

    /**
     * True for push types that carry kitchen or progress changes, with or without a full push.
     */
    public boolean isPushTypeUpdatedFromKitchen() {
        return (pushType == PushType.progress_status
                || pushType == PushType.full_with_progress_status
                || pushType == PushType.kitchen
                || pushType == PushType.full_with_kitchen);
    }

    public boolean isRefundableDeposit() {
        return "refundable_deposit".equals(getType());
    }

    public boolean isRemovableIncludedIngredients() {
        if (removableIncludedIngredients == null) {
            return false;
        }
        return removableIncludedIngredients;
    }

    public boolean isService() {
        return service;
    }

    /**
     * A set parent has a non-pizza set type and no parent. Pizza-type parents are handled as mixed
     * pizzas instead.
     */
    public boolean isSet() {
        return (itemSetType != null && !ItemSet.Type.pizza.equals(itemSetType) && (orderItemParent == null));
    }

    public boolean isSettleTime() {
        if (settleTime == null) {
            return false;
        }
        return settleTime;
    }

    public boolean isSmartSchankReleased() {
        return smartSchankReleased;
    }

    /**
     * A set is taken only when every active member is, and an empty set counts as taken.
     */
    public boolean isTaken() {
        if (isSet()) {
            for (OrderItem setMember : getActiveSetMembers()) {
                if (!setMember.isTaken()) {
                    return false;
                }
            }
            return true;
        } else {
            return (progressStatus == ProgressStatus.taken);
        }
    }

    public boolean isTimeItem() {
        if (timeItem == null) {
            return false;
        }
        return timeItem;
    }

    public boolean isTransformed() {
        return transformed;
    }

    public boolean isTrialAlreadyPrinted() {
        return trialAlreadyPrinted;
    }

    public boolean isWeighable() {
        return weighable;
    }

    /**
     * Every active member must be cancellable, and so must the line itself. Inactive members are
     * ignored.
     */
    public boolean canCancelWithSetMembers(boolean isMoveOrder) {
        for (OrderItem setMember : getSetMembers()) {
            if (setMember.isActive()) {
                if (!setMember.isCancellable(isMoveOrder)) {
                    return false;
                }
            }
        }
        return isCancellable(isMoveOrder);
    }

    /**
     * Outside a move, only a freshly created line with quantity exactly 1 that has not been
     * written to the database can be cancelled. In every case the line must be active, have no
     * ingredient changes and no note, and be neither weighable nor late-weighted.
     */
    public final boolean isCancellable(boolean isMoveOrder) {
        return (isMoveOrder || (progressStatus == ProgressStatus.created && quantity == 1 && !PBLDbUtils.isBeanPersisted("order_items", this)))
                && active
                && !hasIngredientChanges()
                && !hasNote()
                && !weighable
                && !lateWeighted;
    }

    /**
     * Two lines are the same set when both are active, are the same item and can be merged, and
     * every active member here has a matching member there. A member on the other side may match
     * several of these.
     */
    public boolean isSameSetAs(OrderItem orderItem, boolean splitted) {
        if (orderItem.isActive() && isActive() && isSameItemAs(orderItem) && isMergeableWith(orderItem, splitted)) {
            // Only this line's members are matched against the other's; members present only on
            // the other line are not looked at.
            for (OrderItem translationItem : getSetMembers()) {
                if (translationItem.isActive()) {
                    boolean translationSame = false;
                    for (OrderItem item : orderItem.getSetMembers()) {
                        if (translationItem.isSameItemAs(item) && translationItem.isMergeableWith(item, splitted)) {
                            translationSame = true;
                        }
                    }
                    if (!translationSame) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns how much of this ingredient's quantity is free. The free allowance of the meal size,
     * minus the free counts of the other price-changing ingredients, caps the ingredient's
     * quantity. For example, an allowance of 3 with 2 already used and an ingredient of ×2 gives 1
     * free. A line without a meal size gives 0.
     */
    public final double getFreeIngredientAmount(OrderItemIngredient ingredient) {
        List<OrderItemIngredient> activeIngredients = getPriceChangingIngredients();
        // Removes the ingredient from a fresh list, so it is not counted against itself. The
        // stored list is untouched.
        activeIngredients.remove(ingredient);
        if (getMealSize() == null) {
            return 0d;
        }
        double freeWeightCount = getMealSize().getFreeSizeForOrderItem(this) - sumFreeIngredientCount(activeIngredients);
        if (freeWeightCount > 0) {
            if (ingredient.getIngredientQuantity() <= freeWeightCount) {
                return ingredient.getIngredientQuantity();
            } else {
                return freeWeightCount;
            }
        } else {
            return 0d;
        }
    }

    public final OrderItem getSetMemberById(UUID id) {
        for (OrderItem setMember : getSetMembers()) {
            if (setMember.getId().equals(id)) {
                return setMember;
            }
        }
        return null;
    }

    /**
     * Two different lines count as the same item when their discounts, assigned code, payment and
     * start and stop times match, and they share the same meal size plus either the same item or
     * the same item set.
     */
    public final boolean isSameItemAs(OrderItem orderItem) {
        // A line compared with itself, or with a copy under the same id, does not count as the
        // same item.
        if (getId().equals(orderItem.getId())) {
            return false;
        }
        if (!hasSameDiscounts(orderItem)) {
            return false;
        }
        if (!isSameAssignedCode(orderItem)) {
            return false;
        }
        if (!isSamePayment(orderItem)) {
            return false;
        }
        if (!isSameStartedAt(orderItem)) {
            return false;
        }
        if (!isSameStoppedAt(orderItem)) {
            return false;
        }
        if (item != null && orderItem.getItem() != null && item.equals(orderItem.getItem()) && mealSize != null && mealSize.equals(orderItem.getMealSize())) {
            return true;
        }
        if (itemSet != null && orderItem.getItemSet() != null && itemSet.equals(orderItem.getItemSet()) && mealSize != null && mealSize.equals(orderItem.getMealSize())) {
            return true;
        }
        return false;
    }

    /**
     * Sets the source on this line, its discounts, its ingredients and its direct members.
     */
    public void propagateSource(PushableAbstractBean.Source source) {

        setSource(source);

        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            appliedDiscount.setSource(source);
        }

        for (OrderItemIngredient orderItemIngredient : getOrderItemIngredients()) {
            orderItemIngredient.setSource(source);
        }

        // Members get setSource rather than propagateSource, so their own discounts and
        // ingredients keep their previous source.
        for (OrderItem setMember : getSetMembers()) {
            setMember.setSource(source);
        }

    }

    /**
     * Sets the active flag on the line, its discounts, its ingredients and, recursively, its
     * members, and marks each one unsynced so the change is sent.
     */
    public void propagateActiveStatus(boolean isActive) {

        setActive(isActive);
        setSynced(false);

        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            appliedDiscount.setActive(isActive);
            appliedDiscount.setSynced(false);
        }

        for (OrderItemIngredient orderItemIngredient : getOrderItemIngredients()) {
            orderItemIngredient.setActive(isActive);
            orderItemIngredient.setSynced(false);
        }

        for (OrderItem setMember : getSetMembers()) {
            setMember.propagateActiveStatus(isActive);
        }

    }

    /**
     * Passes the deposit flag down the whole tree of discounts, ingredients and members.
     */
    public void propagateDeposit(boolean isDeposit) {

        setDeposit(isDeposit);

        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            appliedDiscount.setDeposit(isDeposit);
        }

        for (OrderItemIngredient orderItemIngredient : getOrderItemIngredients()) {
            orderItemIngredient.setDeposit(isDeposit);
        }

        for (OrderItem setMember : getSetMembers()) {
            setMember.propagateDeposit(isDeposit);
        }

    }

    /**
     * Sets the type on this line and on its active members only. Inactive members keep their old
     * type.
     */
    public void propagateItemSetType(ItemSet.Type itemSetType) {
        this.itemSetType = itemSetType;
        if (this.setMembers != null) {
            for (OrderItem setMember : (Collection<OrderItem>) this.setMembers) {
                if (setMember.isActive()) {
                    setMember.setItemSetType(itemSetType);
                }
            }
        }
    }

    public void propagatePaidAt(Date paidAt) {

        setPaidAt(paidAt);

        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            appliedDiscount.setPaidAt(paidAt);
        }

        for (OrderItemIngredient orderItemIngredient : getOrderItemIngredients()) {
            orderItemIngredient.setPaidAt(paidAt);
        }

        for (OrderItem setMember : getSetMembers()) {
            setMember.propagatePaidAt(paidAt);
        }

    }

    /**
     * Sets only the raw field. Unlike setQuantity it neither records previousQuantity nor touches
     * members.
     */
    public void propagateQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void propagateStatus(Status status) {

        setStatus(status);

        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            appliedDiscount.setStatus(status);
        }

        for (OrderItemIngredient orderItemIngredient : getOrderItemIngredients()) {
            orderItemIngredient.setStatus(status);
        }

        for (OrderItem setMember : getSetMembers()) {
            setMember.propagateStatus(status);
        }

    }

    /**
     * Absorbs another line: its quantity is added here and to each member of this line, and the
     * first active amount-like discount amount on the other line is added to every such discount
     * here. For example, quantity 2 with a target discount of 1.00 absorbing quantity 1 with 0.50
     * gives quantity 3 and 1.50. The other line and its members are then deactivated and marked
     * transformed.
     */
    public void mergeWith(OrderItem orderItem) {
        double quantityToAdd = orderItem.getQuantity();
        double amountDiscountToAdd = 0;
        Collection<AppliedDiscount> appliedDiscounts = orderItem.getAppliedDiscounts();
        // Only discounts based on amount, amount_increase or target carry a sum that can be added.
        // Percent-based discounts are left to the recalculation.
        for (AppliedDiscount appliedDiscount : appliedDiscounts) {
            if (appliedDiscount.isActive() && (appliedDiscount.getCalculationsBase() == Discount.CalcBase.amount || appliedDiscount.getCalculationsBase() == Discount.CalcBase.amount_increase || appliedDiscount.getCalculationsBase() == Discount.CalcBase.target)) {
                amountDiscountToAdd += appliedDiscount.getAmount();
                // Only the first matching discount of the other line is counted.
                break;
            }
        }
        quantity += quantityToAdd;
        // The field is set directly here, and the members are flagged one by one below.
        pushType = PushType.full_with_progress_status;
        // Each member gets the absorbed quantity added, because members carry the set's quantity.
        for (OrderItem setMember : getSetMembers()) {
            setMember.setQuantity(setMember.getQuantity() + quantityToAdd);
            setMember.setPushType(PushType.full_with_progress_status);
        }
        // Deactivation runs recursively and marks every part unsynced, so the absorbed line's
        // removal is sent.
        orderItem.propagateActiveStatus(false);
        orderItem.setTransformed(true);

        for (OrderItem setMemberToDeactivate : orderItem.getSetMembers()) {
            setMemberToDeactivate.setTransformed(true);
        }

        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            if (appliedDiscount.isActive() && (appliedDiscount.getCalculationsBase() == Discount.CalcBase.amount || appliedDiscount.getCalculationsBase() == Discount.CalcBase.amount_increase || appliedDiscount.getCalculationsBase() == Discount.CalcBase.target)) {
                appliedDiscount.setAmount(appliedDiscount.getAmount() + amountDiscountToAdd);
            }
        }
    }

    /**
     * Adds the free counts of ingredients that are free and not returned.
     */
    public final double sumFreeIngredientCount(List<OrderItemIngredient> ingredients) {
        double sumOfFreeIndrgedients = 0;
        for (OrderItemIngredient ingredient : ingredients) {
            if (!ingredient.isReturned() && ingredient.isFree()) {
                sumOfFreeIndrgedients += ingredient.getFreeCount();
            }
        }
        return sumOfFreeIndrgedients;
    }

    /**
     * Reloads this bean's columns from the database through the generated helper.
     */
    @Override
    public void refresh() {
        OrderItemTableWelroRia.refresh(this);
    }

    /**
     * Recomputes how much of each price-changing ingredient is free. First every such ingredient's
     * unit price is refreshed, then each one that getIngredientPriceType rates as free gets its
     * free amount, and every other one gets 0.
     */
    public void refreshFreeIngredients() {
        // The unit prices are refreshed before any free count is set.
        for (OrderItemIngredient ingredient : (List<OrderItemIngredient>) getPriceChangingIngredients()) {
            ingredient.refreshGrossPriceSingle();
        }
        // Free counts are assigned in list order. Each decision reads the free counts the other
        // ingredients hold at that moment, so earlier entries claim the allowance first.
        List<OrderItemIngredient> freeIngredients = getPriceChangingIngredients();
        for (OrderItemIngredient ingredient : freeIngredients) {

            if (getIngredientPriceType(ingredient) == OrderItemIngredientPriceType.free) {
                double freeAmount = getFreeIngredientAmount(ingredient);
                ingredient.applyFreeCount(freeAmount);
            } else {
                ingredient.applyFreeCount(0d);
            }
        }
    }

    /**
     * Takes one unit of an ingredient away. An added entry loses one unit, or is deactivated at
     * ×1, and that wins at once. Otherwise an included entry that was not returned yet is marked
     * returned. Returns false when nothing could be removed.
     */
    public boolean removeAddedIngredientIfPossible(Ingredient ingredient, IngredientGroupsItem iig, Context context) {
        OrderItemIngredient returnedIngredient = null;
        for (OrderItemIngredient oii : getOrderItemIngredients()) {
            if (oii.isActive() && oii.getIngredient().equals(ingredient) && iig.equals(oii.getIngredientsGroup(context))) {
                if (!oii.isIncluded()) {
                    if (oii.getIngredientQuantity() > 1) {
                        oii.setIngredientQuantity(oii.getIngredientQuantity() - 1);
                    } else {
                        oii.setActive(false);
                    }
                    return true;
                } else if (!oii.isReturned()) {
                    returnedIngredient = oii;
                }
            }
        }
        // An included entry is marked returned only after the whole list is checked, so an added
        // entry anywhere in the list is removed first.
        if (returnedIngredient != null) {
            returnedIngredient.setReturned(true);
            return true;
        }
        return false;
    }

    /**
     * Deactivates only the first active discount and leaves the rest unchanged.
     */
    public void removeAppliedDiscount() {
        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            if (appliedDiscount.isActive()) {
                appliedDiscount.setActive(false);
                return;
            }
        }
    }

    /**
     * Deactivates the active record for the given discount, if any.
     */
    public void removeAppliedDiscountIfPossible(Discount discount) {
        AppliedDiscount appliedDiscountFound = null;
        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            if (appliedDiscount.isActive() && appliedDiscount.getDiscount().equals(discount)) {
                appliedDiscountFound = appliedDiscount;
                break;
            }
        }
        if (appliedDiscountFound != null) {
            // An amount-type record is changed to custom before it is deactivated. This keeps it
            // out of the inactive amount-discount lookups in getOnlyAmountTypeDiscount and
            // cloneOrderItem.
            if (appliedDiscountFound.getDiscountType() == Discount.Type.amount) {
                appliedDiscountFound.setDiscountType(Discount.Type.custom);
            }
            appliedDiscountFound.setActive(false);
        }
    }

    public void removeKitchenStatus(POSlibApp app, Printer printer) {
        PBLOrderPrintEventUtils.removeKitchenStatusForOrderItem(getOrder(), this, app, printer);
    }

    /**
     * Deactivates whatever discount is active, loyalty or not, and stamps it unsynced with the
     * current time. The record stays in the collection, where the "Removed" loyalty methods can
     * still find it.
     */
    public void removeLoyaltyCardPointsDiscount() {
        AppliedDiscount appliedDiscount = getActiveDiscount();
        if (appliedDiscount != null) {
            appliedDiscount.setActive(false);
            appliedDiscount.setSynced(false);
            appliedDiscount.setUpdatedAt(PBLDateUtils.getDate());
        }
    }

    /**
     * Deactivating a line also deactivates its members, ingredients and discounts. Activating does
     * not reactivate them.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Members are switched off through this same override, so the deactivation reaches nested
        // children.
        if (!active) {
            try {
                for (OrderItem setMember : getSetMembers()) {
                    setMember.setActive(false);
                }
                for (OrderItemIngredient ingredient : getOrderItemIngredients()) {
                    ingredient.setActive(false);
                }
                for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
                    appliedDiscount.setActive(false);
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException while walking the collections is logged, and the line
                // itself stays deactivated.
                Log.w(OrderItem.class.getName(), "Could not remove set members of " + getItemName() + ": " + e.getMessage());
            }
        }
    }

    public void setAlert(KitchenAlert alert) {
        this.alert = alert;
    }

    public void setAppliedDiscounts(Collection<AppliedDiscount> appliedDiscounts) {
        this.appliedDiscounts = appliedDiscounts;
    }

    public void setAssignedCode(String assignedCode) {
        this.assignedCode = assignedCode;
    }

    public void setCategory(Category category) {
        this.menuItemCategory = category;
    }

    public void setCategoryName(String menuItemCategoryName) {
        this.categoryName = menuItemCategoryName;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    public void setCreatedByUser(User createdByUser) {
        this.createdByUser = createdByUser;
    }

    /**
     * Stored in the user field read by getDeletedByUser.
     */
    public void setDeletedByUser(User user) {
        this.user = user;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    public void setDisableVirtualDebt(Boolean disableVirtualDebt) {
        this.disableVirtualDebt = disableVirtualDebt;
    }

    public void setDiscountIngredients(double discountIngredients) {
        this.discountIngredients = discountIngredients;
    }

    public void setDiscountItem(double discountItem) {
        this.discountItem = discountItem;
    }

    public void setDiscountTotal(double discountTotal) {
        this.discountTotal = discountTotal;
    }

    public void setEntry(boolean entry) {
        isEntry = entry;
    }

    public void setGTU(String gtu) {
        this.gtu = gtu;
    }

    public void setGlobalDiscountPortion(double globalDiscountPortion) {
        this.globalDiscountPortion = globalDiscountPortion;
    }

    public void setGrossPrice(double grossPrice) {
        this.grossPrice = grossPrice;
    }

    public void setGrossPriceIngredients(double grossPriceIngredients) {
        this.grossPriceIngredients = grossPriceIngredients;
    }

    public void setGrossPriceIngredientsTotal(double grossPriceIngredientsTotal) {
        this.grossPriceIngredientsTotal = grossPriceIngredientsTotal;
    }

    public void setGrossPricePure(double grossPricePure) {
        this.grossPricePure = grossPricePure;
    }

    /**
     * Negative prices are stored as 0, so -3 becomes 0.
     */
    public void setGrossPriceSingle(double grossPriceSingle) {
        if (grossPriceSingle < 0d) {
            this.grossPriceSingle = 0d;
        } else {
            this.grossPriceSingle = grossPriceSingle;
        }
    }

    /**
     * Stores the value unchanged, negative included, for refund lines.
     */
    public void setGrossPriceSingleRefunded(double grossPriceSingle) {
        this.grossPriceSingle = grossPriceSingle;
    }

    public void setGrossPriceTotal(double grossPriceTotal) {
        this.grossPriceTotal = grossPriceTotal;
    }

    public void setGrossPriceTotalPure(double grossPriceTotalPure) {
        this.grossPriceTotalPure = grossPriceTotalPure;
    }

    public void setGrossPriceTotalWithGlobalDiscount(double grossPriceTotalWithGlobalDiscount) {
        this.grossPriceTotalWithGlobalDiscount = grossPriceTotalWithGlobalDiscount;
    }

    public void setGrossPriceWithGlobalDiscount(double grossPriceWithGlobalDiscount) {
        this.grossPriceWithGlobalDiscount = grossPriceWithGlobalDiscount;
    }

    /**
     * Active members get the same guest number, and a null passed here reaches them as null too.
     */
    public void setGuestNo(Integer guestNo) {
        this.guestNo = guestNo;
        for (OrderItem setMember : getActiveSetMembers()) {
            setMember.setGuestNo(guestNo);
        }
    }

    public void setIncludeService(boolean includeService) {
        this.includeService = includeService;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * A named set also overwrites itemName with the set's name.
     */
    public void setItemSet(ItemSet itemSet) {
        this.itemSet = itemSet;
        if (itemSet != null && itemSet.getName() != null) {
            setItemName(itemSet.getName());
        }
    }

    public void setItemSetGroup(ItemSetGroup itemSetGroup) {
        this.itemSetGroup = itemSetGroup;
    }

    public void setItemSetType(ItemSet.Type itemSetType) {
        this.itemSetType = itemSetType;
    }

    public void setItemSizeName(String itemSizeName) {
        this.itemSizeName = itemSizeName;
    }

    public void setItemTypeId(UUID itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    /**
     * Records that the kitchen was notified for this line through a printer, as one
     * kitchen_notified event persisted at eventDate. For a mixed pizza each active part gets its
     * own events first, and the parent's event is added last to the returned list. The bundle is
     * described only when it is non-empty.
     */
    public List<OrderPrintEvent> setKitchenNotified(ReceiptStatus receiptStatus, POSlibApp app, Printer selectedPrinter, Date eventDate, Transaction transaction, Set<String> bundle) {
        List<OrderPrintEvent> orderPrintEventList = new ArrayList<>();

        OrderPrintEvent orderPrintEvent = new OrderPrintEvent(UUID.randomUUID());
        orderPrintEvent.setReceiptStatus(receiptStatus);
        orderPrintEvent.setOrder(getOrder());
        orderPrintEvent.setCreatedAt(eventDate);
        orderPrintEvent.setOrderItem(this);
        orderPrintEvent.setPrinter(selectedPrinter);
        if (transaction != null) {
            orderPrintEvent.setTransactionID(transaction.getId());
        }
        if (selectedPrinter != null) {
            orderPrintEvent.setPrinterName(selectedPrinter.getPrinterName());
        }
        // A null or empty bundle leaves the event's bundle unset.
        if (bundle != null && !bundle.isEmpty()) {
            orderPrintEvent.setBundle(KitchenStatus.getDescription(app, this, bundle));
        }
        orderPrintEvent.setCreator(OrderPrintCreator.printer_service);
        orderPrintEvent.setTerminalShortId(app.getTerminalShortId());
        orderPrintEvent.setType(OrderPrintType.kitchen_notified);
        orderPrintEvent.persistWithTime(eventDate);

        // Only mixed pizzas pass the notification to their parts here. Set members are not touched
        // by this method.
        if (isMixedPizza()) {
            for (OrderItem setMember : getActiveSetMembers()) {
                orderPrintEventList.addAll(setMember.setKitchenNotified(receiptStatus, app, selectedPrinter, eventDate, transaction, bundle));
            }
        }

        // The parent's event is added after its parts' events.
        orderPrintEventList.add(orderPrintEvent);

        return orderPrintEventList;
    }

    /**
     * Same as the printer variant, but the event names a user as creator and has no printer,
     * transaction or bundle.
     */
    public List<OrderPrintEvent> setKitchenNotified(ReceiptStatus receiptStatus, POSlibApp app, User selectedUser, Date eventDate) {
        List<OrderPrintEvent> orderPrintEventList = new ArrayList<>();

        OrderPrintEvent orderPrintEvent = new OrderPrintEvent(UUID.randomUUID());
        orderPrintEvent.setReceiptStatus(receiptStatus);
        orderPrintEvent.setOrder(getOrder());
        orderPrintEvent.setCreatedAt(eventDate);
        orderPrintEvent.setOrderItem(this);
        orderPrintEvent.setUser(selectedUser);
        orderPrintEvent.setCreator(OrderPrintCreator.user);
        orderPrintEvent.setTerminalShortId(app.getTerminalShortId());
        orderPrintEvent.setType(OrderPrintType.kitchen_notified);
        orderPrintEvent.persistWithTime(eventDate);

        if (isMixedPizza()) {
            for (OrderItem setMember : getActiveSetMembers()) {
                orderPrintEventList.addAll(setMember.setKitchenNotified(receiptStatus, app, selectedUser, eventDate));
            }
        }

        orderPrintEventList.add(orderPrintEvent);

        return orderPrintEventList;
    }

    public void setKitchenNotifiedAt(Date kitchenNotifiedAt) {
        this.kitchenNotifiedAt = kitchenNotifiedAt;
    }

    /**
     * Writes one kitchen_status event per selected, active printer that supports this line's
     * place, with the status text as bundle, then sends them to all devices. Nothing happens until
     * the order itself has been written to the database.
     */
    public void setKitchenStatus(String status, ReceiptStatus receiptStatus, POSlibApp app, Date created) {
        // Lines on an order that has not been saved yet get no events.
        if (PBLDbUtils.isBeanPersisted("orders", getOrder())) {
            List<OrderPrintEvent> orderPrintEventList = new ArrayList<>();
            for (Printer printer : app.getPrinters()) {
                if (!printer.isSelected() || !printer.isActive()) {
                    continue;
                }
                // The printer mode is derived from the raw place field.
                Mode itemMode = Mode.fromPlaceType(placeType);
                if (!printer.supportsMode(itemMode)) {
                    continue;
                }
                OrderPrintEvent orderPrintEvent = new OrderPrintEvent(UUID.randomUUID());
                orderPrintEvent.setReceiptStatus(receiptStatus);
                orderPrintEvent.setOrder(getOrder());
                orderPrintEvent.setSynced(false);
                orderPrintEvent.setCreatedAt(created);
                orderPrintEvent.setUpdatedAt(created);
                orderPrintEvent.setOrderItem(this);
                orderPrintEvent.setPrinter(printer);
                orderPrintEvent.setPrinterName(printer.getPrinterName());
                orderPrintEvent.setUser(getOrder().getUser());
                orderPrintEvent.setCreator(OrderPrintCreator.user);
                orderPrintEvent.setBundle(status);
                orderPrintEvent.setTerminalShortId(app.getTerminalShortId());
                orderPrintEvent.setType(OrderPrintType.kitchen_status);
                orderPrintEventList.add(orderPrintEvent);
            }
            // The events are persisted together, and a failure is only logged. The broadcast after
            // this block runs whether or not persisting succeeded.
            try {
                OrderPrintEventTableWelroRia.persist(orderPrintEventList);
            } catch (SQLException e) {
                Log.e(OrderItem.class.getSimpleName(), e.toString(), e);
            }

            // notify all devices about the new events
            PBLSyncUtils.sendToAllDevices(app, orderPrintEventList);
        }
    }

    /**
     * Applies a kitchen status to this line and its active members, and returns false when the
     * status is not allowed.
     */
    public boolean setKitchenStatus(KitchenStatus kitchenStatus, POSlibApp app, Date date) {
        // A quantity status is refused for late-weighted lines that have an item.
        if (kitchenStatus == KitchenStatus.quantity && getItem() != null && isLateWeighted()) {
            return false;
        }
        // A remove status needs a line the kitchen was notified about, still enqueued or in
        // progress, on an order that is not taken yet.
        if (kitchenStatus == KitchenStatus.remove) {
            if (!isKitchenNotified(order, null)) {
                return false;
            }
            if (progressStatus != ProgressStatus.enqueued && progressStatus != ProgressStatus.in_progress) {
                return false;
            }
            if (order != null && order.getProgressStatus() == ProgressStatus.taken) {
                return false;
            }
        }
        // Every status is recorded as not yet printed.
        setKitchenStatus(kitchenStatus.toString(), ReceiptStatus.not_printed, app, date);
        // Members are updated through the text form of the method, so the checks above apply only
        // to the parent.
        if (setMembers != null) {
            for (OrderItem setMember : getActiveSetMembers()) {
                setMember.setKitchenStatus(kitchenStatus.toString(), ReceiptStatus.not_printed, app, date);
            }
        }
        return true;
    }

    public void setLateWeighted(boolean lateWeighted) {
        this.lateWeighted = lateWeighted;
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
    }

    /**
     * The size name follows the meal size unless the line is a delivery line or the size has no
     * name.
     */
    public void setMealSize(MealSize mealSize) {
        this.mealSize = mealSize;
        if (mealSize != null && mealSize.getSize() != null && !isDelivery()) {
            this.itemSizeName = mealSize.getSize();
        }
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }

    public void setMovedToOrderItem(UUID movedToOrderItem) {
        this.movedToOrderItem = movedToOrderItem;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public void setNetPriceIngredients(double netPriceIngredients) {
        this.netPriceIngredients = netPriceIngredients;
    }

    public void setNetPriceIngredientsTotal(double netPriceIngredientsTotal) {
        this.netPriceIngredientsTotal = netPriceIngredientsTotal;
    }

    public void setNetPricePure(double netPricePure) {
        this.netPricePure = netPricePure;
    }

    public void setNetPriceSingle(double netPriceSingle) {
        this.netPriceSingle = netPriceSingle;
    }

    public void setNetPriceTotal(double netPriceTotal) {
        this.netPriceTotal = netPriceTotal;
    }

    public void setNetPriceTotalPure(double netPriceTotalPure) {
        this.netPriceTotalPure = netPriceTotalPure;
    }

    public void setNetPriceTotalWithGlobalDiscount(double netPriceTotalWithGlobalDiscount) {
        this.netPriceTotalWithGlobalDiscount = netPriceTotalWithGlobalDiscount;
    }

    public void setNetPriceWithGlobalDiscount(double netPriceWithGlobalDiscount) {
        this.netPriceWithGlobalDiscount = netPriceWithGlobalDiscount;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOrderItemIngredients(List<OrderItemIngredient> orderItemIngredients) {
        this.orderItemIngredients = orderItemIngredients;
    }

    public void setOrderItemParent(OrderItem orderItem) {
        this.orderItemParent = orderItem;
    }

    public void setOrderItemService(OrderItem orderItemService) {
        this.orderItemService = orderItemService;
    }

    public void setPaidAt(Date paidAt) {
        this.paidAt = paidAt;
    }

    public void setPaidWithLoyaltyCard(Boolean paidWithLoyaltyCard) {
        this.paidWithLoyaltyCard = paidWithLoyaltyCard;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setPizza(boolean pizza) {
        this.pizza = pizza;
    }

    public void setPizzaSlices(int pizzaSlices) {
        this.pizzaSlices = pizzaSlices;
    }

    public void setPlace(PlaceType place) {
        this.placeType = place;
    }

    public void setPlaceType(PlaceType placeType) {
        this.placeType = placeType;
    }

    public void setPlatesCount(int platesCount) {
        this.platesCount = platesCount;
    }

    public void setPreviousPlace(PlaceType previousPlace) {
        this.previousPlace = previousPlace;
    }

    public void setPreviousValue(double previousValue) {
        this.previousValue = previousValue;
    }

    public void setPriceChange(double priceChange) {
        this.priceChange = priceChange;
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
    }

    public void setProgressStatus(ProgressStatus progressStatus) {
        this.progressStatus = progressStatus;
    }

    public void setProgressStatusUpdatedAt(Date progressStatusUpdatedAt) {
        this.progressStatusUpdatedAt = progressStatusUpdatedAt;
    }

    /**
     * Stores the type here, while each member merges it with its own through adjustPushType. For
     * example, setting kitchen on the parent turns a member holding full into
     * full_with_progress_status.
     */
    public void setPushType(PushType pushType) {
        this.pushType = pushType;
        for (OrderItem setMember : getSetMembers()) {
            setMember.adjustPushType(pushType);
        }
    }

    /**
     * previousQuantity is set only once. setQuantity(2) followed by setQuantity(3) leaves it at 2.
     */
    public void setQuantity(double quantity) {
        this.quantity = quantity;
        if (previousQuantity == null) {
            this.previousQuantity = quantity;
        }
    }

    public void setQuantityType(String quantityType) {
        this.quantityType = quantityType;
    }

    /**
     * A non-null note is added to the order if not already there and linked to this line. A null
     * argument removes this line's current refund note from the order instead.
     */
    public void setRefundNote(Note note) {
        if (note != null) {
            order.addUniqueNote(note);
            note.setOrderItem(this);
        } else {
            // The order must be set for both branches.
            Note oldRefundNote = getRefundNote();
            if (oldRefundNote != null) {
                order.removeNote(oldRefundNote);
            }
        }
    }

    public void setRefundedAt(Date refundedAt) {
        this.refundedAt = refundedAt;
    }

    public void setRefundedByUser(User refundedByUser) {
        this.refundedByUser = refundedByUser;
    }

    public void setRefundedToOrderItem(OrderItem orderItem) {
        refundedToOrderItem = orderItem;
    }

    public void setRemovableIncludedIngredients(Boolean removableIncludedIngredients) {
        this.removableIncludedIngredients = removableIncludedIngredients;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    /**
     * Active members get the same serving order, so a set moves through the kitchen as one unit.
     */
    public void setServingOrder(int servingOrder) {
        this.servingOrder = servingOrder;
        for (OrderItem setMember : getActiveSetMembers()) {
            setMember.setServingOrder(servingOrder);
        }
    }

    public void setSetMembers(Collection<OrderItem> setMembers) {
        this.setMembers = setMembers;
    }

    public void setSettleTime(Boolean settleTime) {
        this.settleTime = settleTime;
    }

    public void setSingleServicePrice(double singleServicePrice) {
        this.singleServicePrice = singleServicePrice;
    }

    public void setSingleSize(Boolean singleSize) {
        this.singleSize = singleSize;
    }

    public void setSmartSchankReleased(boolean smartSchankReleased) {
        this.smartSchankReleased = smartSchankReleased;
    }

    public void setStartOrderItem(OrderItem startOrderItem) {
        this.startOrderItem = startOrderItem;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setStockEffect(StockEffect stockEffect) {
        this.stockEffect = stockEffect;
    }

    public void setStoppedAt(Date stoppedAt) {
        this.stoppedAt = stoppedAt;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public void setTaxIngredients(double taxIngredients) {
        this.taxIngredients = taxIngredients;
    }

    public void setTaxItem(double taxItem) {
        this.taxItem = taxItem;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public void setTaxTotalPure(double taxTotalPure) {
        this.taxTotalPure = taxTotalPure;
    }

    public void setTaxTotalWithGlobalDiscount(double taxTotalWithGlobalDiscount) {
        this.taxTotalWithGlobalDiscount = taxTotalWithGlobalDiscount;
    }

    public void setTempStoppedAt(Date tempStoppedAt) {
        this.tempStoppedAt = tempStoppedAt;
    }

    public void setTimeItem(Boolean timeItem) {
        this.timeItem = timeItem;
    }

    public void setTransactionId(UUID transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransformed(boolean transformed) {
        this.transformed = transformed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeighable(boolean weighable) {
        this.weighable = weighable;
    }

    /**
     * Returns the active, added ingredients that change the price. This is the pool that
     * free-ingredient counting works on.
     */
    public final List getPriceChangingIngredients() {
        List<OrderItemIngredient> activeIngredients = new ArrayList<>();
        for (OrderItemIngredient oii : getOrderItemIngredients()) {
            if (oii.isActive() && !oii.isIncluded() && oii.isChangesPrice()) {
                activeIngredients.add(oii);
            }
        }
        return activeIngredients;
    }

    /**
     * Counts returned entries, not their quantities.
     */
    public final int countReturnedIngredients(List<OrderItemIngredient> ingredients) {
        int count = 0;
        for (OrderItemIngredient ingredient : ingredients) {
            if (ingredient.isReturned()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Switches off every discount record, which stays in the collection.
     */
    public void unapplyDiscounts() {
        for (AppliedDiscount ad : getAppliedDiscounts()) {
            ad.setActive(false);
        }
    }

    /**
     * Gives a non-set line a custom amount discount. Old discounts are switched off and the order
     * recalculated first, then a new record is added and the order recalculated again. If that
     * calculation throws, all discounts are cleared and the order recalculated once more.
     */
    public final void applyCustomAmountDiscount(double amount, BistroActivityInterface bai, User user) {
        // Reads the field directly, so the collection must exist.
        if (!appliedDiscounts.isEmpty()) {
            unapplyDiscounts();
            Calc.calculateOrder(getOrder());
        }
        Discount discount;
        try {
            discount = PBLDbUtils.getCustomDiscount();
        } catch (SQLException e) {
            PBLLog.e(this, e, "unable to retrieve custom discount from database");
            Calc.calculateOrder(getOrder());
            return;
        }

        AppliedDiscount appliedDiscount = new AppliedDiscount();
        appliedDiscount.setId(UUID.randomUUID());
        appliedDiscount.setOrder(getOrder());
        appliedDiscount.setOrderItem(this);
        appliedDiscount.setDiscountSource(AppliedDiscount.DiscountSource.local);
        appliedDiscount.setDiscount(discount);
        // A positive amount becomes a target-based record with that amount. A negative one becomes
        // an amount_increase record with its absolute value, so -2 is stored as an increase of 2.
        appliedDiscount.setCalculationsBase((amount >= 0) ? Discount.CalcBase.target : Discount.CalcBase.amount_increase);
        appliedDiscount.setName(bai.getApp().getString(R.string.discount_custom_name));
        appliedDiscount.setAmount(Math.abs(amount));
        appliedDiscount.setPercent(0d);
        appliedDiscount.setDiscountType(Discount.Type.custom);
        appliedDiscount.setSecondaryOrderItem(null);
        appliedDiscount.setAuthorizedByUser(user);
        appliedDiscount.setSkipClosedPriceItems(discount.isSkipClosedPriceItems());
        appliedDiscount.setSkipOtherDiscount(discount.isSkipOtherDiscount());
        if (user != null) {
            appliedDiscount.setAuthorizedBy(user.getFullNameOrEmail());
        }
        // Added straight to the collection, bypassing addAppliedDiscount. The old records were
        // already switched off above.
        appliedDiscounts.add(appliedDiscount);

        // The maximum price check runs after the calculation and can show a notice.
        try {
            Calc.calculateOrder(getOrder());
            PBLUtils.checkMaxPriceAndShowToast(getOrder(), bai.getApp());
        } catch (Exception e) {
            PBLLog.e(this, e, "calc error, rolling back OrderItem discounts");
            bai.showToast(R.string.bistro_error_order_value_discount, 2);
            // Clearing removes the deactivated old records as well, not only the new one.
            appliedDiscounts.clear();
            Calc.calculateOrder(getOrder());
        }
    }

    /**
     * Clears the read-only flag on this line's print events, kitchen alerts and notes, using one
     * update builder for all three tables. persist calls it after every write of the line.
     */
    public void markNotReadOnly() {
        try {
            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
            builder.put("is_read_only", Boolean.FALSE);
            OrderPrintEventTableWelroRia.update(builder, "order_item_id='" + getId() + "'");
            KitchenAlertTableWelroRia.update(builder, "order_item_id='" + getId() + "'");
            NoteTableWelroRia.update(builder, "order_item_id='" + getId() + "'");
        } catch (SQLException e) {
            Log.e(OrderItem.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Gives a non-set line a custom percent discount or increase, worked out from the wanted unit
     * price against the current unit price. Old discounts are switched off and the order
     * recalculated before the new record is added. If the calculation throws, all discounts are
     * cleared and the order recalculated.
     */
    public final void applyCustomPercentDiscount(double price, BistroActivityInterface bai, User user) {
        if (!appliedDiscounts.isEmpty()) {
            unapplyDiscounts();
            Calc.calculateOrder(getOrder());
        }
        Discount discount;
        try {
            discount = PBLDbUtils.getCustomDiscount();
        } catch (SQLException e) {
            PBLLog.e(this, e, "unable to retrieve custom discount from database");
            Calc.calculateOrder(getOrder());
            return;
        }
        // With a unit price of 0 no percent can be formed, so the method stops here. Any old
        // discounts have already been switched off by then.
        double singleSizePrice = getGrossPriceSingle();
        if (singleSizePrice == 0.00d) {
            return;
        }
        // The distance from the current price as a percent of it. For example, a unit price of 10
        // and a wanted price of 8 give 20, and 12 also gives 20.
        double percentValue = ((price >= singleSizePrice) ? (price - singleSizePrice) : (singleSizePrice - price)) / singleSizePrice * 100.00d;
        AppliedDiscount appliedDiscount = new AppliedDiscount();
        appliedDiscount.setId(UUID.randomUUID());
        appliedDiscount.setOrder(getOrder());
        appliedDiscount.setOrderItem(this);
        appliedDiscount.setDiscountSource(AppliedDiscount.DiscountSource.local);
        appliedDiscount.setDiscount(discount);
        // A wanted price at or above the current one is stored as a percent increase, and a lower
        // one as a percent discount.
        appliedDiscount.setCalculationsBase((price >= singleSizePrice) ? Discount.CalcBase.percent_increase : Discount.CalcBase.percent);
        appliedDiscount.setName(bai.getApp().getString(R.string.discount_custom_name));
        appliedDiscount.setAmount(0d);
        appliedDiscount.setPercent(percentValue);
        appliedDiscount.setDiscountType(Discount.Type.custom);
        appliedDiscount.setSecondaryOrderItem(null);
        appliedDiscount.setAuthorizedByUser(user);
        appliedDiscount.setSkipClosedPriceItems(discount.isSkipClosedPriceItems());
        appliedDiscount.setSkipOtherDiscount(discount.isSkipOtherDiscount());
        if (user != null) {
            appliedDiscount.setAuthorizedBy(user.getFullNameOrEmail());
        }
        appliedDiscounts.add(appliedDiscount);

        try {
            Calc.calculateOrder(getOrder());
            PBLUtils.checkMaxPriceAndShowToast(getOrder(), bai.getApp());
        } catch (Exception e) {
            PBLLog.e(this, e, "calc error, rolling back OrderItem discounts");
            bai.showToast(R.string.bistro_error_order_value_discount, 2);
            appliedDiscounts.clear();
            Calc.calculateOrder(getOrder());
        }
    }

    /**
     * Set version of the amount path. The record is built the same way, but it is handed to
     * PBLOrderUtils.onChangeSetPrice instead of being added here, and the item details screen is
     * told of the change afterwards.
     */
    public final void applySetPriceDiscount(double price, BistroActivityInterface bai, User user, ItemDetailsInterface idi) {
        if (!appliedDiscounts.isEmpty()) {
            unapplyDiscounts();
            Calc.calculateOrder(getOrder());
        }
        Discount discount;
        try {
            discount = PBLDbUtils.getCustomDiscount();
        } catch (SQLException e) {
            PBLLog.e(this, e, "unable to retrieve custom discount from database");
            Calc.calculateOrder(getOrder());
            return;
        }
        AppliedDiscount appliedDiscount = new AppliedDiscount();
        appliedDiscount.setId(UUID.randomUUID());
        appliedDiscount.setOrder(getOrder());
        appliedDiscount.setOrderItem(this);
        appliedDiscount.setDiscountSource(AppliedDiscount.DiscountSource.local);
        appliedDiscount.setDiscount(discount);
        appliedDiscount.setCalculationsBase((price >= 0) ? Discount.CalcBase.target : Discount.CalcBase.amount_increase);
        appliedDiscount.setName(bai.getApp().getString(R.string.discount_custom_name));
        appliedDiscount.setAmount(Math.abs(price));
        appliedDiscount.setPercent(0d);
        appliedDiscount.setDiscountType(Discount.Type.custom);
        appliedDiscount.setSecondaryOrderItem(null);
        appliedDiscount.setAuthorizedByUser(user);
        appliedDiscount.setSkipClosedPriceItems(discount.isSkipClosedPriceItems());
        appliedDiscount.setSkipOtherDiscount(discount.isSkipOtherDiscount());
        if (user != null) {
            appliedDiscount.setAuthorizedBy(user.getFullNameOrEmail());
        }

        // The set-price helper receives the record unsaved. If it or the maximum price check
        // throws, all discounts are cleared and the order recalculated.
        try {
            PBLOrderUtils.onChangeSetPrice(bai.getApp(), null, getOrder(), this, appliedDiscount, false, user);
            PBLUtils.checkMaxPriceAndShowToast(getOrder(), bai.getApp());
            idi.onChange(true);
        } catch (Exception e) {
            PBLLog.e(this, e, "calc error, rolling back OrderItem discounts");
            bai.showToast(R.string.bistro_error_order_value_discount, 2);
            appliedDiscounts.clear();
            Calc.calculateOrder(getOrder());
        }
    }

    /**
     * Set version of the percent path, with the same percent formula and early stop on a zero unit
     * price. The record goes to PBLOrderUtils.onChangeSetPrice instead of the discount collection.
     */
    public final void applySetPercentDiscount(double price, BistroActivityInterface bai, User user, ItemDetailsInterface idi) {
        if (!appliedDiscounts.isEmpty()) {
            unapplyDiscounts();
            Calc.calculateOrder(getOrder());
        }
        Discount discount;
        try {
            discount = PBLDbUtils.getCustomDiscount();
        } catch (SQLException e) {
            PBLLog.e(this, e, "unable to retrieve custom discount from database");
            Calc.calculateOrder(getOrder());
            return;
        }
        double singleSizePrice = getGrossPriceSingle();
        if (singleSizePrice == 0.00d) {
            return;
        }
        double percentValue = ((price >= singleSizePrice) ? (price - singleSizePrice) : (singleSizePrice - price)) / singleSizePrice * 100.00d;
        AppliedDiscount appliedDiscount = new AppliedDiscount();
        appliedDiscount.setId(UUID.randomUUID());
        appliedDiscount.setOrder(getOrder());
        appliedDiscount.setOrderItem(this);
        appliedDiscount.setDiscountSource(AppliedDiscount.DiscountSource.local);
        appliedDiscount.setDiscount(discount);
        appliedDiscount.setCalculationsBase((price >= singleSizePrice) ? Discount.CalcBase.percent_increase : Discount.CalcBase.percent);
        appliedDiscount.setName(bai.getApp().getString(R.string.discount_custom_name));
        appliedDiscount.setAmount(0d);
        appliedDiscount.setPercent(percentValue);
        appliedDiscount.setDiscountType(Discount.Type.custom);
        appliedDiscount.setSecondaryOrderItem(null);
        appliedDiscount.setAuthorizedByUser(user);
        appliedDiscount.setSkipClosedPriceItems(discount.isSkipClosedPriceItems());
        appliedDiscount.setSkipOtherDiscount(discount.isSkipOtherDiscount());
        if (user != null) {
            appliedDiscount.setAuthorizedBy(user.getFullNameOrEmail());
        }

        try {
            // Failures roll back the same way as in the other three discount methods.
            PBLOrderUtils.onChangeSetPrice(bai.getApp(), null, getOrder(), this, appliedDiscount, false, user);
            PBLUtils.checkMaxPriceAndShowToast(getOrder(), bai.getApp());
            idi.onChange(true);
        } catch (Exception e) {
            PBLLog.e(this, e, "calc error, rolling back OrderItem discounts");
            bai.showToast(R.string.bistro_error_order_value_discount, 2);
            appliedDiscounts.clear();
            Calc.calculateOrder(getOrder());
        }
    }

    /**
     * Writes the line and then clears read-only flags on its related rows. Database errors are
     * logged and never reach the caller.
     */
    @Override
    public void persist() {
        try {
            OrderItemTableWelroRia.persist(this);
            // Runs only if the write did not throw.
            markNotReadOnly();
        } catch (SQLException e) {
            Log.e(OrderItem.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Fills the persist fields from the given date through the superclass, then writes.
     */
    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        persist();
    }

    /**
     * Two lines can be merged when they go to the same place and neither was created from another
     * line through startOrderItem. Outside a split they must also share serving order, guest,
     * plate count and slice count.
     */
    public final boolean isMergeableWith(OrderItem orderItem, boolean splited) {
        // Split lines may differ in guest and serving order and still merge.
        if (splited) {
            return getPlaceType() == orderItem.getPlaceType()
                    && getStartOrderItem() == null && orderItem.getStartOrderItem() == null;
        } else {
            return (orderItem.getServingOrder() == servingOrder && orderItem.getGuestNo() == getGuestNo()
                    && platesCount == orderItem.getPlatesCount()
                    && pizzaSlices == orderItem.getPizzaSlices() && getPlaceType() == orderItem.getPlaceType()
                    && getStartOrderItem() == null && orderItem.getStartOrderItem() == null);
        }
    }

    /**
     * True when both payments are null, or both are equal.
     */
    public final boolean isSamePayment(OrderItem orderItem) {
        return (getPayment() == null && orderItem.getPayment() == null)
                || (getPayment() != null && getPayment().equals(orderItem.getPayment()));
    }

    /**
     * Two lines have the same discounts when their rounded discounted totals match and they either
     * have no active discounts at all, or exactly one each that is custom or voucher and points to
     * the same Discount.
     */
    public final boolean hasSameDiscounts(OrderItem orderItem) {

        List<AppliedDiscount> appliedDiscounts = getActiveDiscounts();
        List<AppliedDiscount> appliedDiscountsToCompare = orderItem.getActiveDiscounts();

        // Compare gross price
        if (PBLUtils.round(grossPriceTotalWithGlobalDiscount) != PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount())) {
            return false;
        }

        // Equal totals with no active discount on either side are enough.
        if (appliedDiscounts.isEmpty() && appliedDiscountsToCompare.isEmpty()) {
            return true;
        }

        if (appliedDiscounts.isEmpty() || appliedDiscountsToCompare.isEmpty()) {
            return false;
        }

        // More than one active discount on either side never matches.
        if ((appliedDiscounts.size() > 1) || (appliedDiscountsToCompare.size() > 1)) {
            return false;
        }

        // Only custom or voucher discounts can be compared this way.
        for (AppliedDiscount appliedDiscountToCompare : appliedDiscountsToCompare) {
            if (!appliedDiscountToCompare.isCustomOrVoucher()) {
                return false;
            }
        }

        for (AppliedDiscount appliedDiscount : appliedDiscounts) {
            if (!appliedDiscount.isCustomOrVoucher()) {
                return false;
            }
        }

        // Both lists hold exactly one entry here, so index 0 is that entry.
        return appliedDiscounts.get(0).getDiscount().equals(appliedDiscountsToCompare.get(0).getDiscount());

    }

    /**
     * True when both codes are null, or both are equal.
     */
    public final boolean isSameAssignedCode(OrderItem orderItem) {
        return (getAssignedCode() == null && orderItem.getAssignedCode() == null)
                || (getAssignedCode() != null && getAssignedCode().equals(orderItem.getAssignedCode()));
    }

    public final boolean isSameStartedAt(OrderItem orderItem) {
        return (getStartedAt() == null && orderItem.getStartedAt() == null)
                || (getStartedAt() != null && getStartedAt().equals(orderItem.getStartedAt()));
    }

    public final boolean isSameStoppedAt(OrderItem orderItem) {
        return (getStoppedAt() == null && orderItem.getStoppedAt() == null)
                || (getStoppedAt() != null && getStoppedAt().equals(orderItem.getStoppedAt()));
    }

    /**
     * Rates one ingredient as included, paid or free. Included entries are rated included, and
     * entries that do not change the price are rated paid. A price-changing entry is free while
     * the other price-changing entries' quantity, minus the number of returned entries, is below
     * the meal size's free allowance, or while their free counts are below it. Otherwise it is
     * paid.
     */
    public final OrderItemIngredientPriceType getIngredientPriceType(OrderItemIngredient ingredient) {
        List<OrderItemIngredient> priceChandingIngredients = getPriceChangingIngredients();
        priceChandingIngredients.remove(ingredient);
        // The included check comes before the others, so an included ingredient is never rated
        // free or paid here.
        if (ingredient.isIncluded()) {
            return OrderItemIngredientPriceType.included;
        } else if (!ingredient.isChangesPrice()) {
            return OrderItemIngredientPriceType.paid;
        } else if (getMealSize() != null && !((sumIngredientQuantity(priceChandingIngredients) - countReturnedIngredients(priceChandingIngredients)) >= getMealSize().getFreeSizeForOrderItem(this))) {
            // For example, an allowance of 2 with the others at ×1 and none returned gives 1 < 2,
            // so the entry is free. The returned count is a number of entries, subtracted from a
            // sum of quantities.
            return OrderItemIngredientPriceType.free;
        } else if (getMealSize() != null && sumFreeIngredientCount(priceChandingIngredients) < getMealSize().getFreeSizeForOrderItem(this)) {
            // Lines without a meal size skip both free tests and end up paid.
            return OrderItemIngredientPriceType.free;
        } else {
            return OrderItemIngredientPriceType.paid;
        }
    }

    /**
     * Adds the quantities of every given entry, returned ones included.
     */
    public final double sumIngredientQuantity(List<OrderItemIngredient> ingredients) {
        double sum = 0;
        for (OrderItemIngredient ingredient : ingredients) {
            sum += ingredient.getIngredientQuantity();
        }
        return sum;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            OrderItemTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(OrderItem.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Maps a push type on its own, with no current value involved: full_with_* types become
     * full_with_progress_status, full stays full, and everything else becomes progress_status.
     */
    public static PushType getPushType(@NonNull PushType pushType) {
        if (pushType == PushType.full_with_progress_status
                || pushType == PushType.full_with_kitchen
                || pushType == PushType.full_with_delivery) {
            return PushType.full_with_progress_status;
        } else if (pushType == PushType.delivery
                || pushType == PushType.kitchen) {
            return PushType.progress_status;
        } else if (pushType == PushType.full) {
            return PushType.full;
        }
        return PushType.progress_status;
    }

    /**
     * Keeps the user as authoriser of the cloned discounts.
     */
    @NonNull
    public OrderItem cloneOrderItem(POSlibApp app, Order order, boolean suppressSetToRefunded, Date date, User user) {
        return cloneOrderItem(app, order, suppressSetToRefunded, date, user, false);
    }

    /**
     * Copies this line, its active members, its first usable discount and its active ingredients
     * onto another order. With suppressSetToRefunded the clone takes over this line's id, and this
     * line becomes a held, transformed leftover pointing to the clone. Notes and notification
     * records are copied only when a user is given.
     */
    @NonNull
    public OrderItem cloneOrderItem(POSlibApp app, Order order, boolean suppressSetToRefunded, Date date, User user, boolean skipAuthorized) {
        // Members stored in the database are loaded first, so a set read only partly still clones
        // fully.
        this.loadSetMembers();
        Date now = PBLDateUtils.getDate();
        // With suppressSetToRefunded the constructor swaps ids: the clone gets this line's id and
        // this line a new random one.
        OrderItem orderItem = new OrderItem(this, suppressSetToRefunded);
        orderItem.setOrder(order);
        // The source is put on hold and marked as moved, so it no longer counts as the live line.
        if (suppressSetToRefunded) {
            this.setMovedToOrderItem(orderItem.getId());
            this.setKitchenNotifiedAt(date);
            this.setTransformed(true);
            this.setProgressStatus(ProgressStatus.hold);
        }
        // The parent clone keeps the source's notification time.
        orderItem.setKitchenNotifiedAt(this.getKitchenNotifiedAt());
        Collection<OrderItem> setMembers = this.getSetMembers();
        Iterator<OrderItem> iterator = setMembers.iterator();
        ArrayList<OrderItem> setMembersCloned = new ArrayList<>();
        OrderItem setMember;
        OrderItem setMemberCloned;
        while (iterator.hasNext()) {
            setMember = iterator.next();
            // Only active members are cloned, each with the same id swap as the parent.
            if (setMember.isActive()) {
                setMemberCloned = new OrderItem(setMember, suppressSetToRefunded);
                setMemberCloned.setOrderItemParent(orderItem);
                setMemberCloned.setOrder(order);
                if (suppressSetToRefunded) {
                    setMember.setKitchenNotifiedAt(date);
                    setMember.setMovedToOrderItem(setMemberCloned.getId());
                    setMember.setTransformed(true);
                    setMember.setProgressStatus(ProgressStatus.hold);
                }
                // Member clones get the date argument, which may be null, unlike the parent clone
                // above.
                setMemberCloned.setKitchenNotifiedAt(date);
                // clone set member's ingredients
                Iterator itemIngredientsIterator = setMember.getOrderItemIngredients().iterator();
                ArrayList<OrderItemIngredient> setMemberIngridientsCloned = new ArrayList<>();
                OrderItemIngredient ingredient;
                OrderItemIngredient ingredientCloned;
                while (itemIngredientsIterator.hasNext()) {
                    ingredient = (OrderItemIngredient) itemIngredientsIterator.next();
                    // Only active ingredients are copied. In move mode each source ingredient is
                    // tied to the source member and switched off.
                    if (ingredient.isActive()) {
                        ingredientCloned = new OrderItemIngredient(ingredient, setMemberCloned, order);
                        if (suppressSetToRefunded) {
                            ingredient.setOrderItem(setMember);
                            ingredient.setActive(false);
                        }
                        setMemberIngridientsCloned.add(ingredientCloned);
                    }
                }
                setMemberCloned.setOrderItemIngredients(setMemberIngridientsCloned);
                // Member discounts are not cloned, so each member clone starts with none.
                setMemberCloned.setAppliedDiscounts(new ArrayList<AppliedDiscount>());
                setMembersCloned.add(setMemberCloned);

                // Notes are looked up for the clone first, which matters after the id swap, then
                // for the source. The found note is reattached to the source member, and a copy is
                // made for the clone.
                if (user != null) {
                    Note setMemberNote = getOrder().getOrderItemNote(setMemberCloned);
                    if (setMemberNote == null) {
                        setMemberNote = this.getOrder().getOrderItemNote(setMember);
                    }
                    if (setMemberNote != null) {
                        setMemberNote.setOrderItem(setMember);
                        setMemberNote.setOrder(setMember.getOrder());
                        setMember.getOrder().addUniqueNote(setMemberNote);
                        Note note = Note.newOrderItemNoteInstance(setMemberNote.getUser(), setMemberCloned, setMemberCloned.getOrder());
                        note.setText(setMemberNote.getText());
                        setMemberCloned.getOrder().addUniqueNote(note);
                    }
                    // After the id swap the clone carries the original id, so the notification
                    // check runs on the clone. Without a swap it runs on the source member. Either
                    // way the clone gets a printed notification event.
                    if (suppressSetToRefunded) {
                        if (setMemberCloned.isKitchenNotified(null, null)) {
                            setMemberCloned.setKitchenNotified(ReceiptStatus.printed, app, user, now);
                        }
                    } else {
                        if (setMember.isKitchenNotified(null, null)) {
                            setMemberCloned.setKitchenNotified(ReceiptStatus.printed, app, user, now);
                        }
                    }
                }

            }
        }
        // The clone's members replace whatever the copy constructor left.
        orderItem.setSetMembers(setMembersCloned);
        // clone discount
        Collection<AppliedDiscount> oldAppliedDiscounts = this.getAppliedDiscounts();
        Iterator<AppliedDiscount> discountIterator = oldAppliedDiscounts.iterator();
        ArrayList<AppliedDiscount> appliedDiscountsCloned = new ArrayList<>();
        AppliedDiscount appliedDiscount;
        while (discountIterator.hasNext()) {
            appliedDiscount = discountIterator.next();
            // Inactive records also qualify if they are of amount type.
            if (appliedDiscount.isActive() || appliedDiscount.getDiscountType() == Discount.Type.amount) {
                User authorizedByUser = appliedDiscount.getAuthorizedByUser();
                // skipAuthorized keeps the original authoriser. Otherwise the given user becomes
                // the authoriser of the copy.
                AppliedDiscount appliedDiscountCloned = new AppliedDiscount(appliedDiscount, orderItem, order, skipAuthorized ? authorizedByUser : user);
                appliedDiscountsCloned.add(appliedDiscountCloned);
                if (appliedDiscountCloned.getStatus() == null) {
                    appliedDiscountCloned.setStatus(Status.open);
                }
                if (suppressSetToRefunded) {
                    appliedDiscount.setOrderItem(this);
                    appliedDiscount.setActive(false);
                }
                // Only the first qualifying discount is cloned.
                break;
            }
        }
        orderItem.setAppliedDiscounts(appliedDiscountsCloned);
        // clone ingredients
        List<OrderItemIngredient> myOrderItemIngredients = this.getOrderItemIngredients();
        OrderItemIngredient ingredientItem;
        OrderItemIngredient ingredientItemCloned;
        ArrayList<OrderItemIngredient> orderItemIngredientsCloned = new ArrayList<>();
        Iterator<OrderItemIngredient> ingredientIterator = myOrderItemIngredients.iterator();
        while (ingredientIterator.hasNext()) {
            ingredientItem = ingredientIterator.next();
            // Inactive ingredients are left behind. In move mode active ones are switched off on
            // the source after copying.
            if (ingredientItem.isActive()) {
                ingredientItemCloned = new OrderItemIngredient(ingredientItem, orderItem, order);
                orderItemIngredientsCloned.add(ingredientItemCloned);
                if (suppressSetToRefunded) {
                    ingredientItem.setOrderItem(this);
                    ingredientItem.setActive(false);
                }
            }
        }
        orderItem.setOrderItemIngredients(orderItemIngredientsCloned);

        // The note and notification steps match the member steps above, applied to the line
        // itself.
        if (user != null) {
            Note orderItemNote = this.getOrder().getOrderItemNote(orderItem);
            if (orderItemNote == null) {
                orderItemNote = this.getOrder().getOrderItemNote(this);
            }
            if (orderItemNote != null) {
                orderItemNote.setOrderItem(this);
                orderItemNote.setOrder(this.getOrder());
                this.getOrder().addUniqueNote(orderItemNote);
                Note note = Note.newOrderItemNoteInstance(orderItemNote.getUser(), orderItem, orderItem.getOrder());
                note.setText(orderItemNote.getText());
                orderItem.getOrder().addUniqueNote(note);
            }

            // As for members, the id swap decides whether the clone or the source is checked for a
            // previous notification.
            if (suppressSetToRefunded) {
                if (orderItem.isKitchenNotified(null, null)) {
                    orderItem.setKitchenNotified(ReceiptStatus.printed, app, user, now);
                }
            } else {
                if (this.isKitchenNotified(null, null)) {
                    orderItem.setKitchenNotified(ReceiptStatus.printed, app, user, now);
                }
            }
        }
        return orderItem;
    }

    /**
     * A move gets the active members, sorted by group position. Otherwise every member is
     * returned, active or not, in collection order.
     */
    public List<OrderItem> getSetMembers(boolean isMoveOrder) {
        if (isMoveOrder) {
            return getActiveSetMembers();
        } else {
            return new ArrayList<>(getSetMembers());
        }
    }

    /**
     * Copies the scalar fields of a line into a new, active, unsynced bean created now. Order,
     * ingredients, discounts and members are not copied, and the callers set them afterwards. With
     * cloned true the ids are swapped, so the copy takes the source's id and the source gets a new
     * one.
     */
    public OrderItem(OrderItem orderItem, boolean cloned) {
        // Swapping changes the source object itself, so callers must treat the source as carrying
        // a new id after this call.
        if (cloned) {
            this.setId(orderItem.getId());
            orderItem.setId(UUID.randomUUID());
        } else {
            this.setId(UUID.randomUUID());
        }
        // setActive(true) does not cascade, and this new bean has no children yet.
        this.setActive(true);
        this.setCategory(orderItem.getCategory());
        this.setCategoryName(orderItem.getCategoryName());
        this.setCreatedAt(PBLDateUtils.getDate());
        this.setDeletedByUser(null);
        this.setDelivery(orderItem.isDelivery());
        this.setDeposit(orderItem.isDeposit());
        this.setDiscountIngredients(orderItem.getDiscountIngredients());
        this.setDiscountItem(orderItem.getDiscountItem());
        this.setDiscountTotal(orderItem.getDiscountTotal());
        // isEntry recomputes the flag from the source's type and parent before it is copied.
        this.setEntry(orderItem.isEntry());
        this.setGlobalDiscountPortion(orderItem.getGlobalDiscountPortion());
        this.setGrossPrice(orderItem.getGrossPrice());
        this.setGrossPriceIngredients(orderItem.getGrossPriceIngredients());
        this.setGrossPriceIngredientsTotal(orderItem.getGrossPriceIngredientsTotal());
        this.setGrossPricePure(orderItem.getGrossPricePure());
        this.setGrossPriceSingle(orderItem.getGrossPriceSingle());
        this.setGrossPriceTotal(orderItem.getGrossPriceTotal());
        this.setGrossPriceTotalWithGlobalDiscount(orderItem.getGrossPriceTotalWithGlobalDiscount());
        this.setGrossPriceWithGlobalDiscount(orderItem.getGrossPriceWithGlobalDiscount());
        this.setGrossPriceTotalPure(orderItem.getGrossPriceTotalPure());
        this.setStartedAt(orderItem.getStartedAt());
        this.setStoppedAt(orderItem.getStoppedAt());
        this.setTempStoppedAt(orderItem.getStoppedAt());
        this.setSettleTime(orderItem.isSettleTime());
        this.setCompletedAt(orderItem.getCompletedAt());
        this.setStartOrderItem(orderItem.getStartOrderItem());
        this.setAssignedCode(orderItem.getAssignedCode());
        this.setIncludeService(orderItem.isIncludeService());
        this.setItem(orderItem.getItem());
        this.setGTU(orderItem.getGTU());
        this.setItemName(orderItem.getItemName());
        this.setItemSet(orderItem.getItemSet());
        this.setItemSetGroup(orderItem.getItemSetGroup());
        this.setItemSetType(orderItem.getItemSetType());
        this.setItemSizeName(orderItem.getItemSizeName());
        this.setItemTypeName(orderItem.getItemTypeName());
        this.setItemTypeId(orderItem.getItemTypeId());
        this.setMealSize(orderItem.getMealSize());
        this.setMenu(orderItem.getMenu());
        this.setMinPrice(orderItem.getMinPrice());
        this.setMaxPrice(orderItem.getMaxPrice());
        this.setTimeItem(orderItem.isTimeItem());
        this.setSettleTime(orderItem.isSettleTime());
        this.setNetPrice(orderItem.getNetPrice());
        this.setNetPriceIngredients(orderItem.getNetPriceIngredients());
        this.setNetPriceIngredientsTotal(orderItem.getNetPriceIngredientsTotal());
        this.setNetPricePure(orderItem.getNetPricePure());
        this.setNetPriceSingle(orderItem.getNetPriceSingle());
        this.setNetPriceTotal(orderItem.getNetPriceTotal());
        this.setNetPriceTotalPure(orderItem.getNetPriceTotalPure());
        this.setNetPriceTotalWithGlobalDiscount(orderItem.getNetPriceTotalWithGlobalDiscount());
        this.setNetPriceWithGlobalDiscount(orderItem.getNetPriceWithGlobalDiscount());
        this.setOrderItemParent(orderItem.getOrderItemParent());
        this.setOrderItemService(orderItem.getOrderItemService());
        this.setType(orderItem.getType());
        this.setPaidAt(orderItem.getPaidAt());
        this.setPizza(orderItem.isPizza());
        this.setPizzaSlices(orderItem.getPizzaSlices());
        this.setPlace(orderItem.getPlace());
        this.setPlaceType(orderItem.getPlaceType());
        this.setPlatesCount(orderItem.getPlatesCount());
        // Cascades to active members, but this new bean has none yet, so only the field changes.
        this.setGuestNo(orderItem.getGuestNo());
        this.setPriceChange(orderItem.getPriceChange());
        this.setPriceType(orderItem.getPriceType());
        this.setPreviousPlace(orderItem.getPreviousPlace());
        this.setProgressStatus(orderItem.getProgressStatus());
        this.setProgressStatusUpdatedAt(orderItem.getProgressStatusUpdatedAt());
        // The rounded quantity is copied. previousQuantity is still null here, so it receives the
        // same value.
        this.setQuantity(orderItem.getQuantity());
        this.setQuantityType(orderItem.getQuantityType());
        this.setService(orderItem.isService());
        this.setServingOrder(orderItem.getServingOrder());
        this.setSingleServicePrice(orderItem.getSingleServicePrice());
        // The smart-schank release flag always starts false on a copy.
        this.setSmartSchankReleased(false);
        this.setSource(orderItem.getSource());
        this.setStatus(orderItem.getStatus());
        this.setSynced(false);
        this.setTax(orderItem.getTax());
        this.setTaxCode(orderItem.getTaxCode());
        this.setTaxIngredients(orderItem.getTaxIngredients());
        this.setTaxItem(orderItem.getTaxItem());
        this.setTaxName(orderItem.getTaxName());
        this.setTaxRate(orderItem.getTaxRate());
        this.setTaxTotal(orderItem.getTaxTotal());
        this.setTaxTotalPure(orderItem.getTaxTotalPure());
        this.setTaxTotalWithGlobalDiscount(orderItem.getTaxTotalWithGlobalDiscount());
        this.setTransformed(orderItem.isTransformed());
        this.setUpdatedAt(PBLDateUtils.getDate());
        this.setWeighable(orderItem.isWeighable());
        this.setLateWeighted(orderItem.isLateWeighted());
        this.setCreatedByUser(orderItem.getCreatedByUser());
        this.setMainType(orderItem.getMainType());
        this.setSubType(orderItem.getSubType());
        this.setPaidWithLoyaltyCard(orderItem.isPaidWithLoyaltyCard());
        this.setDisableVirtualDebt(orderItem.isDisableVirtualDebt());
        this.setRemovableIncludedIngredients(orderItem.isRemovableIncludedIngredients());
    }

    /**
     * Sorts by guest number, then serving order. Lines that tie on both compare as equal whatever
     * their item.
     */
    @Override
    public int compareTo(@NonNull OrderItem orderItem) {
        int guestCompare = Integer.compare(this.getGuestNo(), orderItem.getGuestNo());
        if (guestCompare == 0) {
            return Integer.compare(this.getServingOrder(), orderItem.getServingOrder());
        }
        return guestCompare;
    }

    /**
     * Returns the first active size of the item with the given size type, or null. The line must
     * have an item.
     */
    public MealSize getMealSize(MealSizeType mealSizeType) {
        for (MealSize size : getItem().getSizes()) {
            if (size.getMealSizeType().equals(mealSizeType) && size.isActive()) {
                return size;
            }
        }
        return null;
    }

    /**
     * Stock handling for a line, set on refund lines through getRefundedOrderItem.
     */
    public enum StockEffect {
        to_change, without_change, changed;

        /**
         * Returns a new array each call, in declaration order.
         */
        public static StockEffect[] getAll() {
            return new StockEffect[]{to_change, without_change, changed};
        }
    }
}
