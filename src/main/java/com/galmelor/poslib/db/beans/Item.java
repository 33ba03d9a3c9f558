package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PriceType;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.utils.AvailabilityInterface;
import com.galmelor.poslib.utils.AvailabilityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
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
import org.welroria.generated.MealSizeTableWelroRia;

/**
 * this class representing item record from database items table
 */
@WelroRiaTable(tableName = "items", superClass = "AbstractBean")
public class Item extends AbstractBean implements Comparable<Item>, WelroRiaInterface, CodeAssign, AvailabilityInterface {
    /**
     * Fields are public and can be set directly, bypassing the setters. None of the setters
     * validate or convert their input.
     */
    public String name;
    public String type;
    public String subType;
    public String mainType;
    public Integer position;
    public Category category;
    public String barcode;
    public String supplierBarcode;
    public String description;
    public Menu menu;
    public Collection<MealSize> sizes;
    public PriceType priceType;
    public Integer color;
    public Integer kitchenColor;
    public boolean usedInMenu;
    public boolean pizza;
    public PlaceType place;
    public Tax tax;
    public boolean includeService;
    public boolean lateWeighted;
    public boolean giveDifferentName;
    public boolean freeIngredients;
    public boolean delivery;
    public boolean weighable;
    public boolean promoted;
    public boolean addLoyaltyPoints;
    public boolean askForClientCard;
    public boolean smartSchank;
    public boolean askAboutSideDish;
    /**
     * The boxed Boolean fields here and below may hold null. Most of their is-getters map null to
     * false, but isUnit() and isUsePointsPrice() return the raw value.
     */
    public Boolean hiddenOnPublicMenu;
    public Boolean unit;
    public String recipe;
    public Boolean promptPrice;
    /**
     * hiddenOnMenu is a primitive, unlike hiddenOnPublicMenu, so it defaults to false and can
     * never be null.
     */
    public boolean hiddenOnMenu;
    public String quantityType;
    public Integer imageFileSize;
    public String imageMediumPath;
    public Date imageUpdatedAt;
    public String imageBigPath;
    public Integer iconFileSize;
    public Date iconUpdatedAt;
    public String gtu;
    public Boolean mapped;
    public Boolean timeItem;
    public Boolean settleTime;
    public UUID itemTypeId;
    public String itemTypeName;
    public Boolean disableVirtualDebt;

    /**
     * Starts true, but persist() overwrites it through setAvailable(), so a value set with
     * setAvailable(boolean) is replaced on the next save.
     */
    public boolean available = true;

    /**
     * These availability fields are returned unchanged by the AvailabilityInterface getters below,
     * and setAvailable() passes this object to AvailabilityUtils.isAvailableNow.
     */
    public int availableWeekdayMask;
    public long availableDateMask;
    public Date availableStartAt;
    public Date availableEndsAt;
    public String availableFrom;
    public String availableTo;

    public int availabilityTypeMask;

    public Boolean usePointsPrice;
    public Boolean addKekemekePoints;
    public Boolean removableIncludedIngredients;

    public Item() {
    }

    /**
     * The id field is inherited from AbstractBean. Only the id is set, and the other columns stay
     * unset until refresh() or direct assignment.
     */
    public Item(UUID id) {
        this.id = id;
    }

    /**
     * Loads the active meal sizes not hidden on the menu when this item has no sizes yet.
     */
    public void fixMealSize() {
        // A non-null but empty collection counts as already loaded and is not queried again. The
        // id is concatenated between quotes in the where clause, and null is passed as the second
        // argument.
        if (getSizes() == null) {
            setSizes(MealSizeTableWelroRia.get("active=1 AND hide_on_menu=0 AND item_id='" + getId() + "'", null));
        }
    }

    @Override
    public int getAvailabilityTypeMask() {
        return availabilityTypeMask;
    }

    @Override
    public long getAvailableDateMask() {
        return availableDateMask;
    }

    @Override
    public Date getAvailableEndsAt() {
        return availableEndsAt;
    }

    @Override
    public String getAvailableFrom() {
        return availableFrom;
    }

    @Override
    public Date getAvailableStartAt() {
        return availableStartAt;
    }

    @Override
    public String getAvailableTo() {
        return availableTo;
    }

    @Override
    public int getAvailableWeekdayMask() {
        return availableWeekdayMask;
    }

    public String getBarcode() {
        return barcode;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public CodeAssignType getCodeType() {
        // Together with getField() and persistNumber(), this implements CodeAssign: an assigned
        // number lands in the barcode column of the items table named by getNameOfTable().
        return CodeAssignType.item;
    }

    public Integer getColor() {
        // A null color is reported as 0, but the field itself stays null, so a null is what gets
        // persisted.
        if (color == null) {
            return 0;
        }

        return color;
    }

    public Integer getKitchenColor() {
        // Same null-to-0 rule as getColor(), applied to the kitchen color.
        if (kitchenColor == null) {
            return 0;
        }

        return kitchenColor;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getField() {
        return "barcode";
    }

    @Override
    public String getName(Context context) {
        return name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getNameOfTable() {
        return "items";
    }

    public String getGTU() {
        // A null GTU is returned as an empty string, so callers never receive null. The field
        // itself is left unchanged.
        if (gtu == null) {
            return "";
        }
        return gtu;
    }

    /**
     * The body is empty. Only the annotation carries information, naming the id and kitchen_color
     * columns.
     */
    @WelroRiaLazyMethod(values = {"id", "kitchen_color"})
    public void getItemColor() {
    }

    public PlaceType getPlace() {
        return place;
    }

    public Integer getPosition() {
        return position;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public String getQuantityType() {
        return quantityType;
    }

    public Collection<MealSize> getSizes() {
        return sizes;
    }

    public boolean isRefundableDeposit() {
        // The literal is compared first, so a null type gives false rather than an exception.
        return "refundable_deposit".equals(getType());
    }

    public void setSizes(Collection<MealSize> sizes) {
        this.sizes = sizes;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSupplierBarcode() {
        return supplierBarcode;
    }

    public void setSupplierBarcode(String supplierBarcode) {
        this.supplierBarcode = supplierBarcode;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public boolean isUsedInMenu() {
        return usedInMenu;
    }

    public boolean isWeighable() {
        return weighable;
    }

    public boolean isPackage() {
        // The same null-tolerant type check as isRefundableDeposit(), against the value "package".
        return "package".equals(getType());
    }

    public boolean isPizza() {
        return pizza;
    }

    /**
     * Empty body. The annotation names the smart_schank column.
     */
    @WelroRiaLazyMethod(values = "smart_schank")
    public void getItemForSmartSchank() {
    }

    @Override
    public void persist() {
        try {
            // Availability is recomputed at save time, so the stored flag reflects the moment of
            // saving rather than the moment the fields were edited.
            setAvailable();
            ItemTableWelroRia.persist(this);
        } catch (SQLException e) {
            // A failed save is only logged. The caller gets no signal, and the in-memory object
            // keeps its values.
            Log.e(Item.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistNumber(String number) {
        // The barcode is set before persist(), so the new number is saved together with a freshly
        // recomputed available flag.
        setBarcode(number);
        persist();
    }

    @Override
    public void refresh() {
        // Uses refreshFull, whereas ItemRecommendation calls the plain refresh of its generated
        // table.
        ItemTableWelroRia.refreshFull(this);
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setAvailable() {
        // The result depends on the current time as judged by AvailabilityUtils. Calling it twice
        // at different moments can give different values.
        this.available = AvailabilityUtils.isAvailableNow(this);
    }

    public void setAvailableDateMask(long availableDateMask) {
        this.availableDateMask = availableDateMask;
    }

    public void setAvailableEndsAt(Date availableEndsAt) {
        this.availableEndsAt = availableEndsAt;
    }

    public void setAvailableFrom(String availableFrom) {
        this.availableFrom = availableFrom;
    }

    public void setAvailableStartAt(Date availableStartAt) {
        this.availableStartAt = availableStartAt;
    }

    public void setAvailableTo(String availableTo) {
        this.availableTo = availableTo;
    }

    public void setAvailableWeekdayMask(int availableWeekdayMask) {
        this.availableWeekdayMask = availableWeekdayMask;
    }

    public void setAvailabilityTypeMask(int availabilityTypeMask) {
        this.availabilityTypeMask = availabilityTypeMask;
    }

    public boolean isPromptPrice() {
        if (promptPrice == null) {
            return false;
        }
        return promptPrice;
    }

    public void setPromptPrice(Boolean promptPrice) {
        this.promptPrice = promptPrice;
    }

    /**
     * Returns the boxed value, so a null unit yields null, and unboxing that into a boolean
     * throws.
     */
    public Boolean isUnit() {
        return unit;
    }

    public void setUnit(Boolean unit) {
        this.unit = unit;
    }

    public boolean hasMealSizesMapped() {
        // Returns true for an empty collection and throws if sizes is null. For example, with
        // sizes [typed, untyped] the loop returns false at the second entry.
        for (MealSize mealSize : getSizes()) {
            if (mealSize.getMealSizeType() == null) {
                return false;
            }
        }

        return true;
    }

    public MealSize getFirstTimeMealSize() {
        for (MealSize mealSize : getSizes()) {
            // Matches only active sizes whose size text is exactly "00:00". If several match, the
            // collection's iteration order decides which one is returned. If none match, the
            // method returns null.
            if (mealSize.isActive() && "00:00".equals(mealSize.getSize())) {
                return mealSize;
            }
        }
        return null;
    }

    public MealSize getMealSizeByType(MealSizeType mealSizeType) {
        for (MealSize mealSize : getSizes()) {
            // equals is called on each size's own type, so every size checked before the match
            // must have a non-null type. A null argument simply matches nothing and yields null.
            if (mealSize.getMealSizeType().equals(mealSizeType)) {
                return mealSize;
            }
        }
        return null;
    }

    public List<MealSizeType> getMealSizeTypes() {
        // Null sizes give an empty list. Otherwise there is one entry per size in iteration order,
        // keeping duplicates and null types.
        List<MealSizeType> mealSizeTypes = new ArrayList<>();
        if (getSizes() != null) {
            for (MealSize mealSize : getSizes()) {
                mealSizeTypes.add(mealSize.getMealSizeType());
            }
        }
        return mealSizeTypes;
    }

    public boolean hasDescription() {
        // Only null or empty text counts as absent, so a description of only spaces returns true.
        return description != null && description.length() > 0;
    }

    public boolean isMapped() {
        if (mapped == null) {
            return false;
        }
        return mapped;
    }

    public void setMapped(Boolean mapped) {
        this.mapped = mapped;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public UUID getItemTypeID() {
        return itemTypeId;
    }

    public void setItemTypeName(String typeName) {
        this.itemTypeName = typeName;
    }

    public void setItemTypeID(UUID typeID) {
        this.itemTypeId = typeID;
    }

    public boolean isTimeItem() {
        if (timeItem == null) {
            return false;
        }

        return timeItem;
    }

    public void setTimeItem(Boolean timeItem) {
        this.timeItem = timeItem;
    }


    public boolean isSettleTime() {
        if (settleTime == null) {
            return false;
        }

        return settleTime;
    }

    public void setSettleTime(Boolean settleTime) {
        this.settleTime = settleTime;
    }

    public String getImagePath() {
        // Returns the medium image path, the same value as getImageMediumPath().
        return imageMediumPath;
    }

    public Boolean isUsePointsPrice() {
        return usePointsPrice;
    }

    public void setUsePointsPrice(Boolean usePointsPrice) {

        this.usePointsPrice = usePointsPrice;
    }

    public boolean isDisableVirtualDebt() {
        if (disableVirtualDebt == null) {
            return false;
        }
        return disableVirtualDebt;
    }

    public void setDisableVirtualDebt(Boolean disableVirtualDebt) {
        this.disableVirtualDebt = disableVirtualDebt;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // Like persist(), errors are logged and swallowed. The update does not recompute
            // availability.
            ItemTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(Item.class.getSimpleName(), e.toString(), e);
        }

    }

    @Override
    public int compareTo(@NonNull Item another) {
        // Positions are subtracted, so both must be non-null or unboxing throws. For example, 3
        // minus 5 gives -2, which places this item first.
        return getPosition() - another.getPosition();
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setKitchenColor(Integer color) {
        this.kitchenColor = color;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public void setGTU(String gtu) {
        this.gtu = gtu;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPizza(boolean pizza) {
        this.pizza = pizza;
    }

    public void setPlace(PlaceType place) {
        this.place = place;
    }

    public boolean isIncludeService() {
        return includeService;
    }

    public void setIncludeService(boolean includeService) {
        this.includeService = includeService;
    }

    public boolean isLateWeighted() {
        return lateWeighted;
    }

    public void setLateWeighted(boolean lateWeighted) {
        this.lateWeighted = lateWeighted;
    }

    public boolean isGiveDifferentName() {
        return giveDifferentName;
    }

    public void setGiveDifferentName(boolean giveDifferentName) {
        this.giveDifferentName = giveDifferentName;
    }

    public boolean isFreeIngredients() {
        return freeIngredients;
    }

    public void setFreeIngredients(boolean freeIngredients) {
        this.freeIngredients = freeIngredients;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
    }

    public void setQuantityType(String quantityType) {
        this.quantityType = quantityType;
    }

    public boolean isHiddenOnMenu() {
        return hiddenOnMenu;
    }

    public void setHiddenOnMenu(boolean hiddenOnMenu) {
        this.hiddenOnMenu = hiddenOnMenu;
    }

    public Menu getMenu() {
        return menu;
    }

    public Integer getIconFileSize() {
        return iconFileSize;
    }

    public void setIconFileSize(Integer iconFileSize) {
        this.iconFileSize = iconFileSize;
    }

    public Date getIconUpdatedAt() {
        return iconUpdatedAt;
    }

    public void setIconUpdatedAt(Date iconUpdatedAt) {
        this.iconUpdatedAt = iconUpdatedAt;
    }

    public String getImageBigPath() {
        return imageBigPath;
    }

    public void setImageBigPath(String imageBigPath) {
        this.imageBigPath = imageBigPath;
    }

    public Integer getImageFileSize() {
        return imageFileSize;
    }

    public void setImageFileSize(Integer imageFileSize) {
        this.imageFileSize = imageFileSize;
    }

    public String getImageMediumPath() {
        return imageMediumPath;
    }

    public void setImageMediumPath(String imageMediumPath) {
        this.imageMediumPath = imageMediumPath;
    }

    public Date getImageUpdatedAt() {
        return imageUpdatedAt;
    }

    public void setImageUpdatedAt(Date imageUpdatedAt) {
        this.imageUpdatedAt = imageUpdatedAt;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface format) throws JSONException {
        return ItemTableWelroRia.getJSONObject(this, format);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface format) throws JSONException {
        return ItemTableWelroRia.getPushableRow(this, format);
    }

    public String getRecipe() {
        return recipe;
    }

    public void setRecipe(String recipe) {
        this.recipe = recipe;
    }

    public Boolean isHiddenOnPublicMenu() {
        // Declared as Boolean but never returns null, because null is mapped to false.
        if (hiddenOnPublicMenu == null) {
            return false;
        }

        return hiddenOnPublicMenu;
    }

    public void setHiddenOnPublicMenu(Boolean hiddenOnPublicMenu) {
        this.hiddenOnPublicMenu = hiddenOnPublicMenu;
    }

    public boolean isAskForClientCard() {
        return askForClientCard;
    }

    public void setAskForClientCard(boolean askForClientCard) {
        this.askForClientCard = askForClientCard;
    }

    public boolean isAskAboutSideDish() {
        return askAboutSideDish;
    }

    public void setAskAboutSideDish(boolean askAboutSideDish) {
        this.askAboutSideDish = askAboutSideDish;
    }

    public boolean isSmartSchank() {
        return smartSchank;
    }

    public void setSmartSchank(boolean smartSchank) {
        this.smartSchank = smartSchank;
    }

    public boolean isAddLoyaltyPoints() {
        return addLoyaltyPoints;
    }

    public void setAddLoyaltyPoints(boolean addLoyaltyPoints) {
        this.addLoyaltyPoints = addLoyaltyPoints;
    }

    public void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public void setUsedInMenu(boolean usedInMenu) {
        this.usedInMenu = usedInMenu;
    }

    public void setWeighable(boolean weighable) {
        this.weighable = weighable;
    }

    public String getMainType() {
        return mainType;
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public boolean isMultipleIngredientsItem() {
        // The same null-tolerant type check, against the value "multiple_ingredients_item".
        return "multiple_ingredients_item".equals(getType());
    }

    public void setAddKekemekePoints(Boolean addKekemekePoints) {
        this.addKekemekePoints = addKekemekePoints;
    }

    public boolean isAddKekemekePoints() {
        if (addKekemekePoints == null) {
            return false;
        }
        return addKekemekePoints;
    }

    public boolean isRemovableIncludedIngredients() {
        if (removableIncludedIngredients == null) {
            return false;
        }
        return removableIncludedIngredients;
    }

    public void setRemovableIncludedIngredients(Boolean removableIncludedIngredients) {
        this.removableIncludedIngredients = removableIncludedIngredients;
    }

    public List<MealSize> getSizes(boolean onlyActive) {
        // A new list is built on each call, so adding or removing entries leaves sizes unchanged,
        // although the MealSize objects are shared.
        List<MealSize> list = new ArrayList<>();
        // With onlyActive set, only active sizes are returned; otherwise all are. Throws if
        // sizes is null.
        for (MealSize mealSize : sizes) {
            // Reads the active field directly, while getSortedSizes() goes through isActive().
            if (!onlyActive || mealSize.active) {
                list.add(mealSize);
            }
        }

        return list;
    }

    public List<MealSize> getSortedSizes(boolean onlyActive) {
        // Filters like getSizes(boolean) and throws if sizes is null. It then sorts by MealSize's
        // natural ordering, and Collections.sort keeps equal elements in their original order.
        List<MealSize> list = new ArrayList<>();
        if (onlyActive) {
            for (MealSize mealSize : sizes) {
                if (mealSize.isActive()) {
                    list.add(mealSize);
                }
            }
        } else {
            // Copies the references, so sorting the copy never reorders the sizes collection
            // itself.
            list.addAll(sizes);
        }
        Collections.sort(list);
        return list;
    }
}
