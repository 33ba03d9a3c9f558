/*
 * Holds one row linking an item set group to an Item and a MealSize, with a price change, position
 * and display flags, and sends saving, reloading, partial updates and JSON output to
 * ItemSetGroupItemTableWelroRia. Only the implicit no-argument constructor exists, so unlike the
 * sibling beans there is no constructor taking an id.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ItemSetGroupItemTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "item_set_groups_items")
public class ItemSetGroupItem extends AbstractBean implements WelroRiaInterface
{
    /**
     * This and usedInMenu are plain booleans, so an unset value is false rather than null.
     */
    public boolean hideOnTerminal;

    public boolean usedInMenu;

    public double priceChange;

    public int position;

    /**
     * Owning group; this field and the item and mealSize below hold references that their setters
     * store as given.
     */
    public ItemSetGroup itemSetGroup;

    public Item item;

    public MealSize mealSize;

    public Item getItem()
    {
        return item;
    }

    public ItemSetGroup getItemSetGroup()
    {
        return itemSetGroup;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface smartorminferface) throws JSONException
    {
        return ItemSetGroupItemTableWelroRia.getJSONObject(this, smartorminferface);
    }

    public MealSize getMealSize()
    {
        return mealSize;
    }

    /**
     * Empty body; what the method contributes is its annotation listing the id and price_change
     * columns.
     */
    @WelroRiaLazyMethod(values = {"id", "price_change"})
    public void getPriceChangeLazy()
    {
    }

    public int getPosition()
    {
        return position;
    }

    public double getPriceChange()
    {
        return priceChange;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface smartorminferface) throws JSONException
    {
        return ItemSetGroupItemTableWelroRia.getPushableRow(this, smartorminferface);
    }

    public boolean isHideOnTerminal()
    {
        return hideOnTerminal;
    }

    public boolean isUsedInMenu()
    {
        return usedInMenu;
    }

    /**
     * A SQLException is logged with the class name and swallowed, the same handling update uses.
     */
    @Override
    public void persist()
    {
        try
        {
            ItemSetGroupItemTableWelroRia.persist(this);
        } catch (SQLException sqlexception)
        {
            Log.e(ItemSetGroupItem.class.getSimpleName(), sqlexception.toString(), sqlexception);
        }
    }

    @Override
    public void refresh()
    {
        // Reloads through the helper's plain refresh.
        ItemSetGroupItemTableWelroRia.refresh(this);
    }

    public void setHideOnTerminal(boolean hideOnTerminal)
    {
        this.hideOnTerminal = hideOnTerminal;
    }

    public void setItem(Item item)
    {
        this.item = item;
    }

    public void setItemSetGroup(ItemSetGroup itemSetGroup1)
    {
        itemSetGroup = itemSetGroup1;
    }

    public void setMealSize(MealSize mealSize1)
    {
        mealSize = mealSize1;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setPriceChange(double priceChange)
    {
        this.priceChange = priceChange;
    }

    public void setUsedInMenu(boolean usedInMenu)
    {
        this.usedInMenu = usedInMenu;
    }

    @Override
    public void update(WelroRiaUpdateBuilder smartormupdatebuilder)
    {
        try
        {
            // Applies the builder's changes through the helper; failures surface only in the log.
            ItemSetGroupItemTableWelroRia.update(smartormupdatebuilder, this);
        } catch (SQLException sqlexception)
        {
            Log.e(ItemSetGroupItem.class.getSimpleName(), sqlexception.toString(), sqlexception);
        }
    }

}
