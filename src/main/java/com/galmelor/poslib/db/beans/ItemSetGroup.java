/*
 * Holds one group row belonging to an item set, with its name, position, price and menu flag, and
 * passes saving, reloading, partial updates and JSON output to ItemSetGroupTableWelroRia. Each
 * write method logs a SQLException and returns normally, so callers cannot tell a failed write
 * from a successful one.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ItemSetGroupTableWelroRia;

/**
 * Bean for a row of item_set_groups, a group inside an ItemSet, saved through
 * ItemSetGroupTableWelroRia.
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "item_set_groups")
public class ItemSetGroup extends AbstractBean implements WelroRiaInterface
{

    public String name;

    public int position;

    public double price;

    public boolean usedInMenu;

    /**
     * Parent item set; setItemSet only stores the reference and changes nothing on the ItemSet
     * itself.
     */
    public ItemSet itemSet;

    /**
     * Nullable; isValueByItem reports null as false.
     */
    public Boolean valueByItem;

    public ItemSetGroup()
    {
    }

    /**
     * Sets only the inherited id; the other fields stay at their defaults until set or refreshed.
     */
    public ItemSetGroup(UUID id)
    {
        this.id = id;
    }

    public ItemSet getItemSet()
    {
        return itemSet;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface smartorminferface) throws JSONException
    {
        return ItemSetGroupTableWelroRia.getJSONObject(this, smartorminferface);
    }

    public String getName()
    {
        return name;
    }

    public int getPosition()
    {
        return position;
    }

    public double getPrice()
    {
        return price;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface smartorminferface) throws JSONException
    {
        return ItemSetGroupTableWelroRia.getPushableRow(this, smartorminferface);
    }

    public boolean isUsedInMenu()
    {
        return usedInMenu;
    }

    public boolean isValueByItem()
    {
        return valueByItem == null ? false : valueByItem.booleanValue();
    }

    /**
     * Unlike ItemSet.persist, nothing is recomputed first; the fields are written as they stand.
     */
    @Override
    public void persist()
    {
        try
        {
            ItemSetGroupTableWelroRia.persist(this);
        } catch (SQLException sqlexception)
        {
            Log.e(ItemSetGroup.class.getSimpleName(), sqlexception.toString(), sqlexception);
        }
    }

    @Override
    public void refresh()
    {
        // Reloads through the helper's plain refresh, not refreshFull as ItemSet does.
        ItemSetGroupTableWelroRia.refresh(this);
    }

    public void setItemSet(ItemSet itemSet1)
    {
        itemSet = itemSet1;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public void setUsedInMenu(boolean usedInMenu)
    {
        this.usedInMenu = usedInMenu;
    }

    public void setValueByItem(Boolean valueByItem)
    {
        this.valueByItem = valueByItem;
    }

    /**
     * Applies the builder's changes through the helper; a SQLException is logged and not rethrown.
     */
    @Override
    public void update(WelroRiaUpdateBuilder smartormupdatebuilder)
    {
        try
        {
            ItemSetGroupTableWelroRia.update(smartormupdatebuilder, this);
        } catch (SQLException sqlexception)
        {
            Log.e(ItemSetGroup.class.getSimpleName(), sqlexception.toString(), sqlexception);
        }
    }
}
