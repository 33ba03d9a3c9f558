/*
 * Holds one item set row with its menu, tax, availability, barcode and meal-size data, and sends
 * saving, reloading, partial updates and JSON output to ItemSetTableWelroRia. Before each save,
 * persist recomputes the stored available flag from the availability fields through
 * AvailabilityUtils, so a saved row carries availability as of save time. Through CodeAssign, an
 * assigned code is written into barcode and saved at once. Several getters for nullable wrapper
 * fields turn null into false, 0 or an empty string, so callers of those need no null checks.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.enums.PriceType;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.utils.AvailabilityInterface;
import com.galmelor.poslib.utils.AvailabilityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ItemSetTableWelroRia;

/**
 * Bean for a row of the item_sets table; persistence and JSON conversion go through the
 * ItemSetTableWelroRia helper, and getNameOfTable must keep returning the same table name as this
 * annotation.
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "item_sets")
public class ItemSet extends AbstractBean implements WelroRiaInterface, CodeAssign, AvailabilityInterface
{
    /**
     * Cached result of AvailabilityUtils.isAvailableNow; persist overwrites it on every save, so a
     * value set with setAvailable(boolean) lasts only until the next persist.
     */
    public boolean available;

    public boolean hiddenOnMenu;

    public Boolean usedInMenu;

    /**
     * May be null; isUsePointsPrice returns it as is, unlike the other wrapper flags whose getters
     * turn null into false.
     */
    public Boolean usePointsPrice;

    /**
     * This and kekemekePointsValue are nullable; their is- getters report null as false.
     */
    public Boolean addKekemekePoints;

    public Boolean kekemekePointsValue;

    public NotFiscalReceiptPrintAs notFiscalReceiptPrintAs;

    public String gtu;

    public UUID itemTypeId;

    /**
     * Nullable; isHiddenOnPublicMenu reports null as false.
     */
    public Boolean hiddenOnPublicMenu;

    public boolean askForClientCard;

    public String name;

    public String description;

    public PriceType priceType;

    public String imageMediumPath;

    /**
     * The availability fields from here to availableTo are what AvailabilityUtils reads, through
     * the AvailabilityInterface getters below, when persist recomputes available.
     */
    public int availabilityTypeMask;

    public long availableDateMask;

    public int availableWeekdayMask;

    public Date availableStartAt;

    public Date availableEndsAt;

    public String availableFrom;

    public String availableTo;

    public String imageBigPath;

    public String taxName;

    public String taxCode;

    public double taxRate;

    public String barcode;

    public String supplierBarcode;

    /**
     * Nullable; isMapped reports null as false.
     */
    public Boolean mapped;

    public Integer position;

    public Menu menu;

    /**
     * A null color or kitchenColor reads back as 0 through its getter.
     */
    public Integer color;

    public Integer kitchenColor;

    public boolean promoted;

    public Type type;

    public String quantityType;

    public Tax tax;

    /**
     * Read by getSize and getSizes, which iterate it directly, so it must be set before either is
     * called.
     */
    public Collection<MealSize> mealSizes;

    public Category category;

    public enum NotFiscalReceiptPrintAs
    {
        custom, predefined;

        /**
         * Builds a fresh array on every call, in declaration order, so a caller can change its
         * copy without affecting others.
         */
        public static NotFiscalReceiptPrintAs[] getAll()
        {
            return new NotFiscalReceiptPrintAs[]
                    {
                            custom, predefined
                    };
        }

    }

    /**
     * isPrintItemSetIndividually is true only for the custom and service constants.
     */
    public enum Type
    {
        predefined, custom, pizza, service;

        /**
         * Returns a new array each call, in declaration order, like
         * NotFiscalReceiptPrintAs.getAll.
         */
        public static Type[] getAll()
        {
            return new Type[]
                    {
                            predefined, custom, pizza, service
                    };
        }
    }

    public ItemSet()
    {

    }

    /**
     * Sets only the inherited id; every other field keeps its default until set or refreshed.
     */
    public ItemSet(UUID id)
    {
        this.id = id;
    }

    /**
     * The getters from here to getAvailableWeekdayMask satisfy AvailabilityInterface and hand the
     * raw fields to AvailabilityUtils without any defaulting.
     */
    @Override
    public int getAvailabilityTypeMask()
    {
        return availabilityTypeMask;
    }

    @Override
    public long getAvailableDateMask()
    {
        return availableDateMask;
    }

    @Override
    public Date getAvailableEndsAt()
    {
        return availableEndsAt;
    }

    @Override
    public String getAvailableFrom()
    {
        return availableFrom;
    }

    @Override
    public Date getAvailableStartAt()
    {
        return availableStartAt;
    }

    @Override
    public String getAvailableTo()
    {
        return availableTo;
    }

    @Override
    public int getAvailableWeekdayMask()
    {
        return availableWeekdayMask;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public Category getCategory()
    {
        return category;
    }

    /**
     * Marks this bean as an item target for code assignment; getField names barcode as the field
     * the assigned code fills, which persistNumber writes.
     */
    @Override
    public CodeAssignType getCodeType()
    {
        return CodeAssignType.item_assign;
    }

    /**
     * Returns 0 in place of a null color so callers can unbox without a check; an unset color and
     * an explicit 0 therefore look the same.
     */
    public Integer getColor()
    {
        return color == null ? Integer.valueOf(0) : color;
    }

    public String getDescription()
    {
        return description;
    }


    @Override
    public String getField()
    {
        return "barcode";
    }

    /**
     * Null becomes an empty string, so an unset GTU and an empty one cannot be told apart here.
     */
    public String getGTU()
    {
        return gtu == null ? "" : gtu;
    }

    public String getImageBigPath()
    {
        return imageBigPath;
    }

    public String getImageMediumPath()
    {
        return imageMediumPath;
    }

    /**
     * Returns the medium image path; the big path is reached only through getImageBigPath.
     */
    public String getImagePath()
    {
        return imageMediumPath;
    }

    public UUID getItemTypeID()
    {
        return itemTypeId;
    }

    /**
     * Delegates serialization to the table helper, passing along the date interface the caller
     * supplied.
     */
    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface smartorminferface) throws JSONException
    {
        return ItemSetTableWelroRia.getJSONObject(this, smartorminferface);
    }

    public Integer getKitchenColor()
    {
        return kitchenColor == null ? Integer.valueOf(0) : kitchenColor;
    }

    public Collection<MealSize> getMealSizes()
    {
        return mealSizes;
    }

    public Menu getMenu()
    {
        return menu;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Ignores the context and returns the raw name, the same value as getName().
     */
    @Override
    public String getName(Context context)
    {
        return name;
    }

    @Override
    public String getNameOfTable()
    {
        return "item_sets";
    }

    public NotFiscalReceiptPrintAs getNotFiscalReceiptPrintAs()
    {
        return notFiscalReceiptPrintAs;
    }

    public Integer getPosition()
    {
        return position;
    }

    public PriceType getPriceType()
    {
        return priceType;
    }

    /**
     * Delegates building the pushable row array to the table helper with the caller's date
     * interface.
     */
    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface smartorminferface) throws JSONException
    {
        return ItemSetTableWelroRia.getPushableRow(this, smartorminferface);
    }

    public String getQuantityType()
    {
        return quantityType;
    }

    /**
     * Returns the first active meal size in the collection's iteration order, or null if none is
     * active; for example, sizes [inactive S, active M, active L] give M.
     */
    public MealSize getSize()
    {
        for (MealSize size : mealSizes)
        {
            if (size.active)
            {
                return size;
            }
        }

        return null;

    }

    /**
     * Copies the active meal sizes into a new ArrayList in iteration order; an empty or
     * all-inactive collection yields an empty list, never null.
     */
    public Collection<MealSize> getSizes(boolean flag)
    {
        Collection collection = new ArrayList();
        Iterator iterator = mealSizes.iterator();


        while (iterator.hasNext())
        {
            MealSize mealSize = (MealSize) iterator.next();

            if (mealSize.active)
            {
                collection.add(mealSize);
            }
        }

        return collection;

    }

    public String getSupplierBarcode()
    {
        return supplierBarcode;
    }

    public Tax getTax()
    {
        return tax;
    }

    public String getTaxCode()
    {
        return taxCode;
    }

    public String getTaxName()
    {
        return taxName;
    }

    public double getTaxRate()
    {
        return taxRate;
    }

    public Type getType()
    {
        return type;
    }

    /**
     * True for any non-empty string, including one of only spaces; null and empty both give false.
     */
    public boolean hasDescription()
    {
        return description != null && description.length() > 0;
    }

    public boolean isAddKekemekePoints()
    {
        return addKekemekePoints == null ? false : addKekemekePoints.booleanValue();
    }

    public boolean isAskForClientCard()
    {
        return askForClientCard;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public boolean isHiddenOnMenu()
    {
        return hiddenOnMenu;
    }

    /**
     * Returns a boxed Boolean that is never null: an unset value reports false.
     */
    public Boolean isHiddenOnPublicMenu()
    {
        return hiddenOnPublicMenu != null && hiddenOnPublicMenu.booleanValue();
    }

    public boolean isKekemekePointsValue()
    {
        return kekemekePointsValue == null ? false : kekemekePointsValue.booleanValue();
    }

    public boolean isMapped()
    {
        return mapped == null ? false : mapped.booleanValue();
    }

    /**
     * True only for custom and service; predefined, pizza and a null type all give false.
     */
    public boolean isPrintItemSetIndividually()
    {
        return type == Type.custom || type == Type.service;
    }

    public boolean isPromoted()
    {
        return promoted;
    }

    /**
     * Unlike the other wrapper flags this one passes null through, so callers must handle it.
     */
    public Boolean isUsePointsPrice()
    {
        return usePointsPrice;
    }

    public boolean isUsedInMenu()
    {
        return usedInMenu;
    }

    /**
     * Refreshes available from the current availability settings before writing, so the stored
     * flag matches the moment of saving. A SQLException is logged and swallowed; the caller gets
     * no sign that the write failed.
     */
    @Override
    public void persist()
    {
        try
        {
            setAvailable();
            ItemSetTableWelroRia.persist(this);
        } catch (SQLException sqlexception)
        {
            Log.e(ItemSet.class.getSimpleName(), sqlexception.toString(), sqlexception);
        }
    }

    @Override
    public void persistNumber(String number)
    {
        // Stores the assigned code as the barcode, the field named by getField, then saves the
        // whole bean, which also recomputes available.
        setBarcode(number);
        persist();
    }

    @Override
    public void refresh()
    {
        // Reloads through the helper's refreshFull, where the other beans here call the helper's
        // plain refresh.
        ItemSetTableWelroRia.refreshFull(this);
    }

    public void setAddKekemekePoints(Boolean addKekemekePoints)
    {
        this.addKekemekePoints = addKekemekePoints;
    }

    public void setAskForClientCard(boolean askForClientCard)
    {
        this.askForClientCard = askForClientCard;
    }

    public void setAvailabilityTypeMask(int availabilityTypeMask)
    {
        this.availabilityTypeMask = availabilityTypeMask;
    }

    /**
     * Overwrites available with AvailabilityUtils.isAvailableNow for this bean; persist calls it
     * on each save.
     */
    public void setAvailable()
    {
        available = AvailabilityUtils.isAvailableNow(this);
    }

    /**
     * Sets the flag directly, but the next persist replaces it with a recomputed value.
     */
    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    public void setAvailableDateMask(long availableDateMask)
    {
        this.availableDateMask = availableDateMask;
    }

    public void setAvailableEndsAt(Date availableEndsAt)
    {
        this.availableEndsAt = availableEndsAt;
    }

    public void setAvailableFrom(String availableFrom)
    {
        this.availableFrom = availableFrom;
    }

    public void setAvailableStartAt(Date availableStartAt)
    {
        this.availableStartAt = availableStartAt;
    }

    public void setAvailableTo(String availableTo)
    {
        this.availableTo = availableTo;
    }

    public void setAvailableWeekdayMask(int availableWeekdayMask)
    {
        this.availableWeekdayMask = availableWeekdayMask;
    }

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    public void setCategory(Category category)
    {
        this.category = category;
    }

    public void setColor(Integer color)
    {
        this.color = color;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setGTU(String gtu)
    {
        this.gtu = gtu;
    }

    public void setHiddenOnMenu(boolean hiddenOnMenu)
    {
        this.hiddenOnMenu = hiddenOnMenu;
    }

    public void setHiddenOnPublicMenu(Boolean hiddenOnPublicMenu)
    {
        this.hiddenOnPublicMenu = hiddenOnPublicMenu;
    }

    public void setImageBigPath(String imageBigPath)
    {
        this.imageBigPath = imageBigPath;
    }

    public void setImageMediumPath(String imageMediumPath)
    {
        this.imageMediumPath = imageMediumPath;
    }

    public void setItemTypeID(UUID itemTypeId)
    {
        this.itemTypeId = itemTypeId;
    }

    public void setKekemekePointsValue(Boolean kekemekePointsValue)
    {
        this.kekemekePointsValue = kekemekePointsValue;
    }

    public void setKitchenColor(Integer kitchenColor)
    {
        this.kitchenColor = kitchenColor;
    }

    public void setMapped(Boolean mapped)
    {
        this.mapped = mapped;
    }

    /**
     * Keeps the given collection reference; getSize and getSizes read it later.
     */
    public void setMealSizes(Collection<MealSize> collection)
    {
        mealSizes = collection;
    }

    public void setMenu(Menu menu)
    {
        this.menu = menu;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNotFiscalReceiptPrintAs(NotFiscalReceiptPrintAs notfiscalreceiptprintas)
    {
        notFiscalReceiptPrintAs = notfiscalreceiptprintas;
    }

    public void setPosition(Integer position)
    {
        this.position = position;
    }

    public void setPriceType(PriceType pricetype)
    {
        priceType = pricetype;
    }

    public void setPromoted(boolean promoted)
    {
        this.promoted = promoted;
    }

    public void setQuantityType(String quantityType)
    {
        this.quantityType = quantityType;
    }

    public void setSupplierBarcode(String supplierBarcode)
    {
        this.supplierBarcode = supplierBarcode;
    }

    public void setTax(Tax tax)
    {
        this.tax = tax;
    }

    public void setTaxCode(String taxCode)
    {
        this.taxCode = taxCode;
    }

    public void setTaxName(String taxName)
    {
        this.taxName = taxName;
    }

    public void setTaxRate(double taxRate)
    {
        this.taxRate = taxRate;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public void setUsePointsPrice(Boolean usePointsPrice)
    {
        this.usePointsPrice = usePointsPrice;
    }

    public void setUsedInMenu(boolean usedInMenu)
    {
        this.usedInMenu = usedInMenu;
    }

    /**
     * Applies the builder's changes through the helper; unlike persist it does not recompute
     * available, and a SQLException is only logged.
     */
    @Override
    public void update(WelroRiaUpdateBuilder smartormupdatebuilder)
    {
        try
        {
            ItemSetTableWelroRia.update(smartormupdatebuilder, this);
        } catch (SQLException sqlexception)
        {
            Log.e(ItemSet.class.getSimpleName(), sqlexception.toString(), sqlexception);
        }
    }

    /**
     * The body does nothing; what the method contributes is its annotation listing the category_id
     * column.
     */
    @WelroRiaLazyMethod(values = "category_id")
    public void getCategoryFromItemSet()
    {
    }


    /**
     * Empty like getCategoryFromItemSet; its annotation lists the id and kitchen_color columns.
     */
    @WelroRiaLazyMethod(values = {"id", "kitchen_color"})
    public void getItemSetColor()
    {
    }

}
