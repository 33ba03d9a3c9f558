/*
 * Represents one discount applied to a cart or a cart item, stored as a persistable bean in the
 * "cart_discounts" table through the generated CartDiscountTableWelroRia helper. It records the
 * name, type, calculation base, amount or percent and resulting value, with links to the Discount,
 * Cart and CartItem it belongs to. The copy constructor lets an existing entry be repeated on
 * another item under a new id. The persist, refresh, update and JSON methods all delegate to the
 * helper.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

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
import org.welroria.generated.CartDiscountTableWelroRia;

@WelroRiaTable(tableName = "cart_discounts", superClass = "PushableAbstractBean")
public class CartDiscount extends PushableAbstractBean
{
    public String name;

    public Discount discount;

    public Discount.Type discountType;

    public Discount.CalcBase calcBase;

    /**
     * Boxed, like percent, so either can be left null; value below is a primitive and defaults to
     * 0.0.
     */
    public Double amount;

    public Double percent;

    public AppliedDiscount.DiscountSource discountSource;

    public Cart cart;

    public CartItem cartItem;

    public double value;

    /**
     * Stays false for entries built by the plain constructors.
     */
    public boolean increase = false;

    public CartDiscount()
    {
    }

    public CartDiscount(UUID id)
    {
        this.id = id;
    }

    /**
     * Gets a fresh random id so the copy is stored as a separate row. It takes its cart from
     * cartItem rather than from the source, and refers to the same Discount object as the source.
     * Both arguments must be non-null, or this throws NullPointerException.
     */
    public CartDiscount(CartDiscount discount, CartItem cartItem)
    {
        this.id = UUID.randomUUID();

        // Copies the inherited source field directly, alongside this class's own fields.
        source = discount.getSource();
        this.cartItem = cartItem;
        this.cart = cartItem.getCart();
        this.name = discount.getName();
        this.discount = discount.getDiscount();
        this.discountType = discount.getDiscountType();
        this.discountSource = discount.getDiscountSource();
        this.percent = discount.getPercent();
        this.amount = discount.getAmount();
        this.calcBase = discount.getCalcBase();
        this.value = discount.getValue();
        this.increase = discount.isIncrease();
    }

    /**
     * @return the amount
     */
    public Double getAmount()
    {
        return this.amount;
    }

    public Discount.CalcBase getCalcBase()
    {
        return this.calcBase;
    }

    /**
     * @return the cart
     */
    public Cart getCart()
    {
        return this.cart;
    }

    /**
     * @return the cartItem
     */
    public CartItem getCartItem()
    {
        return this.cartItem;
    }

    /**
     * @return the discount
     */
    public Discount getDiscount()
    {
        return this.discount;
    }

    /**
     * @return the discountSource
     */
    public AppliedDiscount.DiscountSource getDiscountSource()
    {
        return this.discountSource;
    }

    /**
     * @return the discountType
     */
    public Discount.Type getDiscountType()
    {
        return this.discountType;
    }

    /**
     * Puts the id as a string after the helper builds the object, replacing any id entry already
     * there. An instance without an id throws NullPointerException here.
     */
    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface i) throws JSONException
    {
        JSONObject json = CartDiscountTableWelroRia.getJSONObject(this, i);
        json.put("id", getId().toString());
        return json;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @return the percent
     */
    public Double getPercent()
    {
        return this.percent;
    }

    /**
     * No related rows are pushed with this one; callers receive null.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface i) throws JSONException
    {
        return CartDiscountTableWelroRia.getPushableRow(this, i);
    }

    /**
     * @return the value
     */
    public double getValue()
    {
        return this.value;
    }

    /**
     * Returns the inherited active field as it is, including null if it was never set.
     */
    @Override
    public Boolean isActive()
    {
        return active;
    }

    /**
     * True only for the custom type; a null discountType gives false.
     */
    public boolean isCustom()
    {
        return this.discountType == Discount.Type.custom;
    }

    /**
     * @return the increase
     */
    public boolean isIncrease()
    {
        return this.increase;
    }

    /**
     * Should we skip closed prices?
     * 
     * @return the setting of the underlying discount
     */
    public boolean isSkipClosedPriceItems()
    {
        // Requires the discount link to be set; a null link throws NullPointerException instead of
        // returning false.
        return this.discount.isSkipClosedPriceItems();
    }

    /**
     * An SQLException is logged and swallowed, so callers cannot tell that the write failed.
     */
    @Override
    public void persist()
    {
        try
        {
            CartDiscountTableWelroRia.persist(this);
        }
        catch (SQLException e)
        {
            Log.e(CartDiscount.class.getName(), e.toString(), e);
        }
    }

    /**
     * setDataForPersist runs first so that whatever it stores from time is in place when persist
     * writes the row.
     */
    @Override
    public void persistWithTime(Date time)
    {
        setDataForPersist(time);

        persist();
    }

    @Override
    public void refresh()
    {
        CartDiscountTableWelroRia.refresh(this);
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(Double amount)
    {
        this.amount = amount;
    }

    public void setCalcBase(Discount.CalcBase calcBase)
    {
        this.calcBase = calcBase;
    }

    /**
     * @param cart the cart to set
     */
    public void setCart(Cart cart)
    {
        this.cart = cart;
    }

    /**
     * @param cartItem the cartItem to set
     */
    public void setCartItem(CartItem cartItem)
    {
        this.cartItem = cartItem;
    }

    /**
     * @param discount the discount to set
     */
    public void setDiscount(Discount discount)
    {
        this.discount = discount;
    }

    /**
     * @param discountSource the discountSource to set
     */
    public void setDiscountSource(AppliedDiscount.DiscountSource discountSource)
    {
        this.discountSource = discountSource;
    }

    /**
     * @param discountType the discountType to set
     */
    public void setDiscountType(Discount.Type discountType)
    {
        this.discountType = discountType;
    }

    /**
     * @param increase the increase to set
     */
    public void setIncrease(boolean increase)
    {
        this.increase = increase;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param percent the percent to set
     */
    public void setPercent(Double percent)
    {
        this.percent = percent;
    }

    /**
     * @param value the value to set
     */
    public void setValue(double value)
    {
        this.value = value;
    }

    /**
     * Logs under the simple class name and swallows the SQLException, as persist does.
     */
    @Override
    public void update(WelroRiaUpdateBuilder u)
    {
        try
        {
            CartDiscountTableWelroRia.update(u, this);
        }
        catch (SQLException e)
        {
            Log.e(CartDiscount.class.getSimpleName(), e.toString(), e);
        }
    }
}
