/*
 * Represents one ingredient on a cart line with its prices, quantity and the flags CartItem uses
 * for free-allowance pricing. applyFreeQuantity and makeNotChangesPrice write free, freeCount and
 * noChangesPrice, and CartItem reads them back through isFree, getFreeCount and isNoChangesPrice.
 * originalGrossPriceSingle keeps the price set through setGrossPriceSingle, so each free-quantity
 * reduction starts from it. Storage and JSON go through the generated
 * CartItemIngredientTableWelroRia helper, and identity rests on the UUID id.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import androidx.annotation.NonNull;

import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CartItemIngredientTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "cart_items_ingredients")
public class CartItemIngredient extends PushableAbstractBean implements Comparable<CartItemIngredient> {

    /**
     * Set by applyFreeQuantity when part of the quantity is free; isFree also requires the
     * ingredient not to be included.
     */
    public boolean free = false;
    /**
     * True after makeNotChangesPrice; CartItem treats such ingredients as paid and leaves them out
     * of its chargeable list.
     */
    public boolean noChangesPrice = false;
    public String name;
    public Ingredient ingredient;
    public IngredientGroup ingredientGroup;
    public double quantity;
    public double netPriceTotal;
    public double grossPriceTotal;
    public double taxTotal;
    public double netPriceSingle;
    public double grossPriceSingle;
    /**
     * Base single price for free-quantity reductions; only setGrossPriceSingle and the copy
     * constructor write it.
     */
    public double originalGrossPriceSingle;
    public double taxPercent;
    /**
     * Boxed flags that may be null; isReturned and isIncluded read null as false.
     */
    public Boolean returned;
    public Boolean included;
    public CartItem cartItem;
    /**
     * Whole units of the quantity that are free, truncated from the free quantity in
     * applyFreeQuantity.
     */
    public int freeCount = 0;

    public CartItemIngredient() {
    }

    public CartItemIngredient(UUID uid) {
        this.id = uid;
    }

    /**
     * Copies under a new random id and attaches the copy to the given line.
     * originalGrossPriceSingle comes from the source's original single price, before any
     * reduction by a free quantity.
     */
    public CartItemIngredient(CartItemIngredient cartItemIngredient, CartItem cartItem) {
        this.id = UUID.randomUUID();
        this.source = cartItemIngredient.getSource();
        this.cartItem = cartItem;
        this.name = cartItemIngredient.getName();
        this.ingredient = cartItemIngredient.getIngredient();
        this.ingredientGroup = cartItemIngredient.getIngredientGroup();
        this.quantity = cartItemIngredient.getQuantity();
        this.netPriceTotal = cartItemIngredient.getNetPriceTotal();
        this.grossPriceTotal = cartItemIngredient.getGrossPriceTotal();
        this.taxTotal = cartItemIngredient.getTaxTotal();
        this.netPriceSingle = cartItemIngredient.getNetPriceSingle();
        this.grossPriceSingle = cartItemIngredient.getGrossPriceSingle();
        this.originalGrossPriceSingle = cartItemIngredient.originalGrossPriceSingle;
        this.taxPercent = cartItemIngredient.getTaxPercent();
        // The flags go through the getters, so a null flag becomes false in the copy; free and
        // noChangesPrice are not copied and start false.
        this.returned = cartItemIngredient.isReturned();
        this.included = cartItemIngredient.isIncluded();
        this.freeCount = cartItemIngredient.getFreeCount();
    }

    public CartItem getCartItem() {
        return cartItem;
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    public Double getNetPriceSingle() {
        return netPriceSingle;
    }

    public void setNetPriceSingle(double netPriceSingle) {
        this.netPriceSingle = netPriceSingle;
    }

    public Double getGrossPriceSingle() {
        return grossPriceSingle;
    }

    /**
     * Also resets the base price, so an earlier free reduction is forgotten until
     * applyFreeQuantity runs again.
     */
    public void setGrossPriceSingle(double grossPriceSingle) {
        this.grossPriceSingle = grossPriceSingle;
        this.originalGrossPriceSingle = grossPriceSingle;
    }

    public Double getNetPriceTotal() {
        return netPriceTotal;
    }

    public void setNetPriceTotal(double netPriceTotal) {
        this.netPriceTotal = netPriceTotal;
    }

    public Double getGrossPriceTotal() {
        return grossPriceTotal;
    }

    public void setGrossPriceTotal(double grossPriceTotal) {
        this.grossPriceTotal = grossPriceTotal;
    }

    public Double getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public Double getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(double tax_percent) {
        this.taxPercent = tax_percent;
    }

    public IngredientGroup getIngredientGroup() {
        return ingredientGroup;
    }

    public void setIngredientGroup(IngredientGroup ingredientGroup) {
        this.ingredientGroup = ingredientGroup;
    }

    public Boolean isReturned() {
        if (returned == null) {
            return false;
        }
        return returned;
    }

    public void setReturned(Boolean returned) {
        this.returned = returned;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public void setIngredient(Ingredient ingredient) {
        this.ingredient = ingredient;
    }

    public Boolean isIncluded() {
        if (included == null) {
            return false;
        }
        return included;
    }

    public void setIncluded(Boolean included) {
        this.included = included;
    }

    public boolean isReady() {
        return ingredient != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferer) throws JSONException {
        return CartItemIngredientTableWelroRia.getJSONObject(this, dateInferer);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferer) throws JSONException {
        return CartItemIngredientTableWelroRia.getPushableRow(this, dateInferer);
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return null;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public void persist() {
        try {
            CartItemIngredientTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(CartItemIngredient.class.getName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date time) {
        setDataForPersist(time);
        persist();
    }

    @Override
    public void update(WelroRiaUpdateBuilder incrementedUpdateBuilder) {
        try {
            CartItemIngredientTableWelroRia.update(incrementedUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(CartItemIngredient.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        CartItemIngredientTableWelroRia.refresh(this);
    }

    @Override
    public Boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Both createdAt values must be set, since getTime is called on each.
     */
    @Override
    public int compareTo(@NonNull CartItemIngredient o) {
        return Long.compare(this.createdAt.getTime(), o.getCreatedAt().getTime());
    }

    public boolean isFree() {
        return !isIncluded() && free;
    }

    public boolean isNoChangesPrice() {
        return noChangesPrice;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    // reduces the single gross price proportionally to the free part of the quantity
    public void applyFreeQuantity(double freeQuantity) {
        // A zero quantity would divide by zero below, so this case only clears the free flag and
        // leaves the prices as they are.
        if (quantity == 0) {
            free = false;
            return;
        }
        free = freeQuantity > 0;
        // The free part is capped at the quantity and truncated to whole units. Example: quantity
        // 3, free quantity 1.5 and base price 6 give freeCount 1 and single price 6 * 2 / 3 = 4; a
        // free quantity of 0 restores 6.
        freeCount = (int) (freeQuantity > quantity ? quantity : freeQuantity);
        grossPriceSingle = PBLUtils.round(originalGrossPriceSingle * (quantity - freeCount) / quantity);
        // Applying a free quantity ends any fixed zero price set by makeNotChangesPrice.
        noChangesPrice = false;
    }

    /**
     * Fixes the price at zero; CartItem then prices the ingredient as paid and skips it when
     * sharing out the free allowance.
     */
    public void makeNotChangesPrice() {
        grossPriceTotal = 0;
        grossPriceSingle = 0;
        free = false;
        noChangesPrice = true;
    }

    /**
     * Equality is by id alone, so two ingredients with null ids are equal; it also decides what
     * List.remove takes out in CartItem.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CartItemIngredient) {
            return this.id != null ? this.id.equals(((CartItemIngredient) obj).getId()) : ((CartItemIngredient) obj).getId() == null;
        }
        return false;
    }


    @Override
    public int hashCode() {
        if (this.id != null) {
            return this.id.hashCode();
        }
        return 0;
    }
}
