/*
 * Models one cart line (a plain item, an item set or a member of a set) and works out how its
 * ingredients are priced against the free allowance of its meal size. refreshFreeIngredients
 * drives the pricing. getChargeableIngredients picks the ingredients that compete for the
 * allowance, getIngredientPriceType decides free or paid for each, and getChargeableQuantity tells
 * CartItemIngredient.applyFreeQuantity how much of it is free. Members hold a parent
 * back-reference, and several totals recurse into them. Storage, refresh and JSON output go
 * through the generated CartItemTableWelroRia helper, and equality and hashing rest on the UUID id
 * alone.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import androidx.annotation.NonNull;

import com.galmelor.poslib.enums.OrderItemIngredientPriceType;
import com.galmelor.poslib.enums.PriceType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CartItemTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "cart_items")
public class CartItem extends PushableAbstractBean implements Comparable<CartItem> {

    public double netPriceTotal;
    public double grossPriceTotal;
    /**
     * Nullable override; getGrossPrice falls back to grossPriceTotal while this is null.
     */
    public Double grossPrice;
    public double taxTotal;
    public double netPriceSingle;
    public double grossPriceSingle;
    public double taxPercent;
    public String itemName;
    public ItemSet itemSet;
    public Item item;
    public String sizeName;
    public String itemSetType;
    public MealSize size;
    public double quantity;
    public Cart cart;
    public ItemSetGroup itemSetGroup;
    public OrderItem orderItem;
    public String note;
    public ItemSetGroupItem itemSetGroupItem;
    /**
     * Created lazily by getIngredients, which also re-sorts it in place on every call.
     */
    public List<CartItemIngredient> ingredients;
    /**
     * Null for a top-level line; set on each member, including members made by the copy
     * constructor.
     */
    public CartItem parent;
    /**
     * Non-null marks this line as added by recommendation from that line; isAutoRecommendation
     * reads it.
     */
    public CartItem recommendedFromCartItem;
    public List<CartItem> members = new ArrayList<>();

    public CartItem() {
    }

    public CartItem(UUID uid) {
        this.id = uid;
    }

    /**
     * Each entry becomes an ingredient marked included, so it is left out of
     * getChargeableIngredients and priced as included; a null list adds nothing.
     */
    public void addPredefinedIngredients(ArrayList<GroupedIngredientsItem> predefinedIngredients) {
        if (predefinedIngredients != null) {
            for (GroupedIngredientsItem predefinedIngredient : predefinedIngredients) {
                CartItemIngredient predefinedCartItemIngredient = PBLEmenuUtils.createIngredient(predefinedIngredient.getIngredient(), predefinedIngredient.getIngredientGroupsItem(), getItem());
                predefinedCartItemIngredient.setIncluded(true);
                PBLEmenuUtils.addIngredient(this, predefinedCartItemIngredient);
            }
        }
    }

    /**
     * Splits this line's quantity evenly across its members and does nothing when there are none.
     */
    public void distributePizzaMemberSize() {
        if (getMembers().size() == 0) {
            return;
        }

        double sumQuantity = 0;
        for (CartItem member : getMembers()) {
            // Each share is the parent quantity over the member count, passed through
            // PBLUtils.roundDown with 2, so the shares can sum to a little less than the parent.
            member.setQuantity(PBLUtils.roundDown(getQuantity() / getMembers().size(), 2));
            sumQuantity += member.getQuantity();
        }

        // the rounding remainder goes to the first member
        if (PBLUtils.round(getQuantity() - sumQuantity) >= 0.01) {
            CartItem cartItem = getMembers().get(0);
            cartItem.setQuantity(PBLUtils.round(cartItem.getQuantity() + (getQuantity() - sumQuantity)));
        }
    }

    // the running sum keeps fractional quantities
    public final double sumIngredientQuantities(List<CartItemIngredient> ingredients) {
        // For example, quantities 0.5 and 0.5 sum to 1.
        double sum = 0;
        for (CartItemIngredient i : ingredients) {
            sum += i.getQuantity();
        }
        return sum;
    }

    /**
     * Counts each returned ingredient as one, whatever its quantity; getIngredientPriceType
     * subtracts this count from the summed quantities.
     */
    public final int countReturnedIngredients(List<CartItemIngredient> ingredients) {
        int count = 0;
        for (CartItemIngredient i : ingredients) {
            if (i.isReturned()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Only ingredients marked free and not returned add their free count, which is the part of the
     * allowance they already use.
     */
    public final double sumFreeIngredientCount(List<CartItemIngredient> ingredients) {
        double sum = 0;
        for (CartItemIngredient i : ingredients) {
            if (!i.isReturned() && i.isFree()) {
                sum += i.getFreeCount();
            }
        }

        return sum;
    }

    /**
     * Included ingredients are already in the base price and noChangesPrice ones have a fixed zero
     * price, so only the rest compete for the free allowance; calling getIngredients re-sorts the
     * list as a side effect.
     */
    public final List<CartItemIngredient> getChargeableIngredients() {
        List<CartItemIngredient> chargeableIngredients = new ArrayList<>();
        for (CartItemIngredient i : getIngredients()) {
            if (i.isActive() && !i.isIncluded() && !i.isNoChangesPrice()) {
                chargeableIngredients.add(i);
            }
        }

        return chargeableIngredients;
    }

    // free quantity still available to the given ingredient after the other ingredients' free counts
    public final double getChargeableQuantity(CartItemIngredient ocii) {
        List<CartItemIngredient> chargeableIngredients = getChargeableIngredients();
        // remove relies on equals by id, so the ingredient's own free count is not subtracted from
        // the allowance.
        chargeableIngredients.remove(ocii);
        double size = getSize().getFreeSizeForCartItem(this) - sumFreeIngredientCount(chargeableIngredients);
        if (size > 0) {
            // Example: free size 3 and others' free counts of 1 leave 2. A quantity of 3 then
            // returns 2 and a quantity of 1 returns 1; a remainder of 0 or less returns 0.
            return ocii.getQuantity() <= size ? ocii.getQuantity() : size;
        } else {
            return 0;
        }
    }

    /**
     * Included wins first, then a fixed price counts as paid; otherwise the ingredient is free
     * unless the other chargeable ingredients already fill the free size.
     */
    public final OrderItemIngredientPriceType getIngredientPriceType(CartItemIngredient ingredient) {
        List<CartItemIngredient> chargeableIngredients = getChargeableIngredients();
        chargeableIngredients.remove(ingredient);
        if (ingredient.isIncluded()) {
            return OrderItemIngredientPriceType.included;
        }
        if (ingredient.isNoChangesPrice()) {
            return OrderItemIngredientPriceType.paid;
        } else if (sumIngredientQuantities(chargeableIngredients) - countReturnedIngredients(chargeableIngredients) >= getSize().getFreeSizeForCartItem(this)) {
            if (sumFreeIngredientCount(chargeableIngredients) >= getSize().getFreeSizeForCartItem(this)) {
                return OrderItemIngredientPriceType.paid;
            } else {
                return OrderItemIngredientPriceType.free;
            }

        } else {
            return OrderItemIngredientPriceType.free;
        }
    }


    /**
     * Order matters: ingredients are handled in getIngredients order, and each applyFreeQuantity
     * updates a freeCount that getChargeableQuantity reads through sumFreeIngredientCount for the
     * later ingredients.
     */
    public void refreshFreeIngredients() {
        List<CartItemIngredient> cartItemIngredients = getChargeableIngredients();
        for (CartItemIngredient cartItemIngredient : cartItemIngredients) {
            if (getIngredientPriceType(cartItemIngredient) == OrderItemIngredientPriceType.free) {
                cartItemIngredient.applyFreeQuantity(getChargeableQuantity(cartItemIngredient));
            } else {
                // Passing 0 clears the free flag and, for a non-zero quantity, restores the single
                // price from originalGrossPriceSingle.
                cartItemIngredient.applyFreeQuantity(0);
            }
        }
    }

    /**
     * Marks only the first included, not yet returned ingredient whose id string or SKU equals the
     * argument; nothing happens when none matches.
     */
    public void returnPredefinedIngredient(String ingredientIdOrSku, double quantity) {
        for (CartItemIngredient cItemIngredient : getIngredients()) {
            if (cItemIngredient.isIncluded() && !cItemIngredient.isReturned()) {
                if (cItemIngredient.getIngredient().getId().toString().equals(ingredientIdOrSku) || (cItemIngredient.getIngredient().getSku() != null && cItemIngredient.getIngredient().getSku().equals(ingredientIdOrSku))) {
                    cItemIngredient.setReturned(true);
                    // A returned ingredient carries no charge, and its quantity is replaced by the
                    // rounded returned amount.
                    cItemIngredient.setGrossPriceTotal(0);
                    cItemIngredient.setQuantity(PBLUtils.round(quantity));
                    break;
                }
            }
        }
    }

    @Override
    public void persist() {
        // SQL errors are logged and swallowed, so callers get no signal that the row was not
        // stored.
        try {
            CartItemTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(CartItem.class.getName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date time) {
        // setDataForPersist runs before the write so the data it sets is stored with the row.
        setDataForPersist(time);
        persist();
    }

    @Override
    public void update(WelroRiaUpdateBuilder incrementedUpdateBuilder) {
        try {
            CartItemTableWelroRia.update(incrementedUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(CartItem.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        CartItemTableWelroRia.refresh(this);
    }

    /**
     * Copies the line under a new random id. Ingredients and members are deep-copied so the copy
     * owns them, while item, size, cart and order item are shared references. parent,
     * itemSetGroupItem and recommendedFromCartItem are not copied and start null.
     */
    public CartItem(CartItem cartItem) {
        this.id = UUID.randomUUID();
        this.source = cartItem.getSource();
        this.netPriceTotal = cartItem.getNetPriceTotal();
        this.grossPriceTotal = cartItem.getGrossPriceTotal();
        this.taxTotal = cartItem.getTaxTotal();
        this.netPriceSingle = cartItem.getNetPriceSingle();
        this.grossPriceSingle = cartItem.getGrossPriceSingle();
        this.grossPrice = cartItem.grossPrice;
        this.taxPercent = cartItem.getTaxPercent();
        this.itemName = cartItem.getItemName();
        this.itemSet = cartItem.getItemSet();
        this.item = cartItem.getItem();
        this.sizeName = cartItem.getSizeName();
        this.itemSetType = cartItem.getItemSetType();
        this.size = cartItem.getSize();
        this.quantity = cartItem.getQuantity();
        this.cart = cartItem.getCart();
        this.itemSetGroup = cartItem.getItemSetGroup();
        this.orderItem = cartItem.getOrderItem();
        this.note = cartItem.getNote();

        this.ingredients = new ArrayList<>();
        for (CartItemIngredient ingredient : cartItem.getIngredients()) {
            this.ingredients.add(new CartItemIngredient(ingredient, this));
        }
        this.members = new ArrayList<>();
        for (CartItem member : cartItem.getMembers()) {
            CartItem newMember = new CartItem(member);
            // Each copied member points back to this copy, not to the source line.
            newMember.setParent(this);
            this.members.add(newMember);
        }

        // A discount tied to the source line in the same cart is duplicated for the copy and added
        // to that cart's discount list.
        if(getCart() != null) {
            CartDiscount cartDiscount = getCart().getCartItemDiscount(cartItem);
            if(cartDiscount != null) {
                getCart().getCartDiscounts().add(new CartDiscount(cartDiscount, this));
            }
        }
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public double getNetPriceSingle() {
        return netPriceSingle;
    }

    public void setNetPriceSingle(double netPriceSingle) {
        this.netPriceSingle = netPriceSingle;
    }

    public double getGrossPriceSingle() {
        return grossPriceSingle;
    }

    public double getNetPriceTotal() {
        return netPriceTotal;
    }

    public void setNetPriceTotal(double netPriceTotal) {
        this.netPriceTotal = netPriceTotal;
    }

    public double getGrossPriceTotalWithDiscount() {
        return grossPriceTotal;
    }

    public double getGrossPriceTotal() {
        return grossPriceTotal;
    }

    /**
     * Sums the totals of this line's active ingredients and, recursively, those of all its
     * members; inactive ingredients add nothing.
     */
    public double getGrossPriceIngredients() {
        double result = 0;
        if (members != null) {
            for (CartItem member : members) {
                result += member.getGrossPriceIngredients();
            }
        }

        if (ingredients != null) {
            for (CartItemIngredient ingredient : ingredients) {
                if (ingredient.isActive()) {
                    result += ingredient.getGrossPriceTotal();
                }
            }
        }

        return result;
    }

    public void setGrossPriceTotal(double grossPriceTotal) {
        this.grossPriceTotal = grossPriceTotal;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public void setGrossPriceSingle(double grossPriceSingle) {
        this.grossPriceSingle = grossPriceSingle;
    }

    /**
     * Example: with grossPrice null and grossPriceTotal 12.5 the result is 12.5; once grossPrice
     * is set to 10 it returns 10.
     */
    public double getGrossPrice() {
        if (grossPrice == null) {
            return grossPriceTotal;
        }
        return grossPrice;
    }

    public void setGrossPrice(Double grossPrice) {
        this.grossPrice = grossPrice;
    }

    public double getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(double taxPercent) {
        this.taxPercent = taxPercent;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * The size is shown in brackets unless its name is null or the item has a single size that is
     * the normal one, e.g. Cola (Large) against plain Cola.
     */
    public String getItemNameWithSize() {
        if (getSizeName() != null && (!PBLDbUtils.isSingleMealSize(this) || !PBLUtils.isNormalMealSize(getSizeName()))) {
            return String.format(Locale.ENGLISH, "%s (%s)", getItemName(), getSizeName());
        }
        return String.format(Locale.ENGLISH, "%s", getItemName());
    }

    public String getItemNameWithSizeAndQuantity() {
        if (PBLDbUtils.isSingleMealSize(this) && PBLUtils.isNormalMealSize(getSizeName())) {
            if (getQuantity() != 1.0) {
                // The 0.## pattern drops trailing zeros, so quantity 2 gives 2x Burger and 1.5
                // gives 1.5x Burger; a quantity of exactly 1 gets no prefix.
                return String.format(Locale.ENGLISH, "%sx %s", new DecimalFormat("0.##").format(getQuantity()), getItemName());
            }
            return String.format(Locale.ENGLISH, "%s", getItemName());
        }
        if (getQuantity() != 1.0) {
            return String.format(Locale.ENGLISH, "%sx %s (%s)", new DecimalFormat("0.##").format(getQuantity()), getItemName(), getSizeName());
        }
        return String.format(Locale.ENGLISH, "%s (%s)", getItemName(), getSizeName());
    }

    public ItemSet getItemSet() {
        return itemSet;
    }

    public void setItemSet(ItemSet itemSet) {
        this.itemSet = itemSet;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public String getSizeName() {
        return sizeName;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public MealSize getSize() {
        return size;
    }

    public void setSize(MealSize size) {
        this.size = size;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public ItemSetGroup getItemSetGroup() {
        return itemSetGroup;
    }

    public void setItemSetGroup(ItemSetGroup itemSetGroup) {
        this.itemSetGroup = itemSetGroup;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Sorts in place on every call: non-included ingredients come before included ones, since
     * false compares lower, then by createdAt within each group. The comparator needs a createdAt
     * on every ingredient.
     */
    public List<CartItemIngredient> getIngredients() {
        if (ingredients == null) {
            ingredients = new ArrayList<>();
        }

        Collections.sort(ingredients, (o1, o2) -> {
            int compare = Boolean.compare(o1.isIncluded(), o2.isIncluded());
            if (compare != 0) return compare;
            return o1.getCreatedAt().compareTo(o2.getCreatedAt());
        });

        return ingredients;
    }

    public void setIngredients(List<CartItemIngredient> ingredients) {
        this.ingredients = ingredients;
    }

    public String getItemSetType() {
        return itemSetType;
    }

    public void setItemSetType(String itemSetType) {
        this.itemSetType = itemSetType;
    }

    public ItemSetGroupItem getItemSetGroupItem() {
        return itemSetGroupItem;
    }

    public void setItemSetGroupItem(ItemSetGroupItem itemSetGroupItem) {
        this.itemSetGroupItem = itemSetGroupItem;
    }

    public CartItem getParent() {
        return parent;
    }

    public void setParent(CartItem parent) {
        this.parent = parent;
    }

    /**
     * True for a top-level line, meaning it has no parent, not that it has members.
     */
    public boolean isParent() {
        return parent == null;
    }

    public CartItem getRecommendedFromCartItem() {
        return recommendedFromCartItem;
    }

    public boolean isAutoRecommendation() {
        return recommendedFromCartItem != null;
    }

    /**
     * True only when the given line is non-null and equals the recorded source line by id.
     */
    public boolean isAutoRecommendation(CartItem autoRecommendedAgainst) {
        return autoRecommendedAgainst != null && autoRecommendedAgainst.equals(recommendedFromCartItem);
    }

    public void setRecommendedFromCartItem(CartItem recommendedFromCartItem) {
        this.recommendedFromCartItem = recommendedFromCartItem;
    }

    public List<CartItem> getMembers() {
        if (members == null) {
            members = new ArrayList<>();
        }
        return members;
    }

    public void setMembers(List<CartItem> members) {
        this.members = members;
    }

    /**
     * Reads members directly, unlike getMembers, so it does not create the list.
     */
    public boolean isSet() {
        return members.size() > 0;
    }

    /**
     * A max price of 0 means no maximum. Example: quantity 2, max price 10, ingredients 3 and
     * total 20 give max(23, 20) = 23.
     */
    public double getMaxGlobalPrice() {
        if (size != null && size.getMaxPrice() != 0) {
            return Math.max(PBLUtils.round(getQuantity() * size.getMaxPrice()) + getGrossPriceIngredients(), getGrossPriceTotal());
        }
        return getGrossPriceTotal();
    }

    /**
     * Returns the part of the total above the minimum price, never below 0. Example: total 25,
     * quantity 2, min price 10 give 5; total 15 gives 0. Without a size the whole total is
     * returned.
     */
    public double getOpenGlobalPrice() {
        if (size == null) {
            return getGrossPriceTotal();
        }
        return Math.max(PBLUtils.round(getGrossPriceTotal() - PBLUtils.round(getQuantity() * size.getMinPrice())), 0);
    }

    public boolean isItemReady() {
        return size != null && (item != null || itemSet != null);
    }

    /**
     * Item sets count as ready whatever their ingredients are; otherwise every ingredient needs
     * its Ingredient, and having no ingredients counts as ready.
     */
    public boolean isIngredientsReady() {
        if (itemSet != null) {
            return true;
        }
        if (ingredients != null) {
            for (CartItemIngredient i : ingredients) {
                if (!i.isReady()) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isReady() {
        return isItemReady() && isIngredientsReady();
    }

    /**
     * A member size whose createdAt is null is refreshed before its price is read. Only prices
     * above 0 count, so the result is null with no members or no positive price; on ties the first
     * member wins.
     */
    public CartItem getMostExpensiveMember() {
        CartItem maxMember = null;
        double maxPrice = 0;
        for (CartItem member : getMembers()) {
            if (member.getSize().getCreatedAt() == null) {
                member.getSize().refresh();
            }
            if (member.getSize().getPrice() > maxPrice) {
                maxPrice = member.getSize().getPrice();
                maxMember = member;
            }
        }

        return maxMember;
    }

    /**
     * The item's price type takes precedence over the set's. forItem chooses whether item_only or
     * order_only counts as closed. discount_with_card counts as closed only when the cart has no
     * loyalty card, and only in that case is cart read.
     */
    public boolean isClosedPrice(boolean forItem) {
        PriceType priceType = null;
        if (item != null) {
            priceType = item.getPriceType();
        } else if (itemSet != null) {
            priceType = itemSet.getPriceType();
        }

        if (priceType != null) {
            if (forItem) {
                return priceType == PriceType.closed || priceType == PriceType.item_only || (priceType == PriceType.discount_with_card && !cart.isLoyaltyCard());
            } else {
                return priceType == PriceType.closed || priceType == PriceType.order_only || (priceType == PriceType.discount_with_card && !cart.isLoyaltyCard());
            }
        }

        return false;
    }

    /**
     * A line with no createdAt compares as equal to any other line.
     */
    @Override
    public int compareTo(@NonNull CartItem o) {
        if (createdAt != null && o.getCreatedAt() != null) {
            return createdAt.compareTo(o.getCreatedAt());
        }
        return 0;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferer) throws JSONException {
        try {
            JSONObject json = CartItemTableWelroRia.getJSONObject(this, dateInferer);
            json.put("id", getId().toString());

            JSONArray child = new JSONArray();
            if (ingredients != null) {
                for (CartItemIngredient cartItemIngredient : ingredients) {
                    child.put(cartItemIngredient.toJSONObject());
                }
            }
            json.put("cart_item_ingredients", child);

            return json;
        } catch (Exception e) {
            Log.e(CartItem.class.getName(), e.toString(), e);
            return null;
        }
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        JSONArray thiz = new JSONArray();

        // getIngredients re-sorts the list before export; the relation is named
        // cart_items_ingredients and is left out when there are no ingredients.
        Collection ingredients = getIngredients();
        if (ingredients.size() > 0)
            thiz.put(PushableAbstractBean.collectionToNestedJson("cart_items_ingredients", ingredients));

        return thiz;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferer) throws JSONException {
        return CartItemTableWelroRia.getPushableRow(this, dateInferer);
    }

    @Override
    public int hashCode() {
        if (this.id != null) {
            return this.id.hashCode();
        }
        return 0;
    }

    /**
     * Equality is by id alone, so two lines with null ids are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof CartItem && (this.id != null ? this.id.equals(((CartItem) obj).getId()) : ((CartItem) obj).getId() == null);
    }
}
