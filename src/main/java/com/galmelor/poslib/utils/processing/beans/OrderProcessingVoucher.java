package com.galmelor.poslib.utils.processing.beans;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.VoucherCode;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Voucher data used during order processing. Its targets are given by ID, by SKU and by meal size,
 * each chosen through codeTarget.
 */
public class OrderProcessingVoucher {

    public UUID id;

    public String code;

    public Discount.CalcBase discountType;

    public String name;

    public String description;

    public double discountValue;

    /**
     * Boxed Integer, so null is a separate state from 0 and can mean the count is not given.
     * Unboxing null into an int throws a NullPointerException.
     */
    public Integer usesRemaining;

    /**
     * Defaults to false, so a voucher built without setEnabled(true) reads as disabled.
     */
    public boolean enabled;

    /**
     * May be null; no end date is checked here.
     */
    public Date availableEndsAt;

    public VoucherCode.VoucherCodeTarget codeTarget;

    /**
     * Raw List, returned by getMealSizes() as List<MealSize>. The wrong element type only fails
     * when an element is read.
     */
    public List mealSizes;

    /**
     * Raw List, returned as List<UUID>; null until set.
     */
    public List targetIds;

    /**
     * Raw List, returned as List<String>; null until set.
     */
    public List targetSkus;

    public Client client;

    /**
     * Discount object kept alongside discountType and discountValue. The two are not kept in step
     * here.
     */
    public Discount discount;

    /**
     * Get voucher valid to date.
     *
     * @return Date
     */
    public Date getAvailableEndsAt() {
        return availableEndsAt;
    }

    /**
     * Get voucher customer.
     *
     * @return Voucher customer.
     */
    public Client getClient() {
        return client;
    }

    /**
     * Get voucher code string.
     *
     * @return Voucher code string
     */
    public String getCode() {
        return code;
    }

    /**
     * Get voucher code target.
     *
     * @return Voucher code target.
     */
    public VoucherCode.VoucherCodeTarget getCodeTarget() {
        return codeTarget;
    }

    /**
     * Get voucher code description.
     *
     * @return Voucher code description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get voucher discount.
     *
     * @return Voucher discount.
     */
    public Discount getDiscount() {
        return discount;
    }

    /**
     * Get voucher discount type.
     *
     * @return Voucher discount type.
     */
    public Discount.CalcBase getDiscountType() {
        return discountType;
    }

    /**
     * Get voucher code discount value.
     *
     * @return Voucher code discount value.
     */
    public double getDiscountValue() {
        return discountValue;
    }

    /**
     * Get voucher ID.
     *
     * @return Voucher ID.
     */
    public UUID getId() {
        return id;
    }

    /**
     * Get voucher available meal sizes.
     *
     * @return Meal sizes
     */
    public List<MealSize> getMealSizes() {
        return mealSizes;
    }

    /**
     * Get voucher code name.
     *
     * @return Voucher code name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get voucher code target IDs.
     *
     * @return Voucher code target IDs.
     */
    public List<UUID> getTargetIds() {
        return targetIds;
    }

    /**
     * Get voucher code target SKUs.
     *
     * @return Voucher code target SKUs.
     */
    public List<String> getTargetSkus() {
        return targetSkus;
    }

    /**
     * Get voucher remaining uses.
     *
     * @return Voucher remaining uses.
     */
    public Integer getUsesRemaining() {
        return usesRemaining;
    }

    /**
     * Checks whether voucher is enabled.
     *
     * @return TRUE if voucher is enabled. Otherwise FALSE.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set voucher valid to date.
     *
     * @param end Date
     */
    public void setAvailableEndsAt(Date end) {
        this.availableEndsAt = end;
    }

    /**
     * Set voucher customer.
     *
     * @param client Voucher customer.
     */
    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Set voucher code string.
     *
     * @param code Voucher code string.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Set voucher code target.
     *
     * @param target Voucher code target.
     */
    public void setCodeTarget(VoucherCode.VoucherCodeTarget target) {
        this.codeTarget = target;
    }

    /**
     * Set voucher code description.
     *
     * @param desc Voucher code description.
     */
    public void setDescription(String desc) {
        this.description = desc;
    }

    /**
     * Set voucher discount.
     *
     * @param discount Voucher discount.
     */
    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    /**
     * Set voucher discount calculation type.
     *
     * @param type Voucher discount type.
     */
    public void setDiscountType(Discount.CalcBase type) {
        this.discountType = type;
    }

    /**
     * Set voucher code discount value.
     *
     * @param value Voucher code discount value.
     */
    public void setDiscountValue(double value) {
        this.discountValue = value;
    }

    /**
     * Specifies whether voucher should be enabled.
     *
     * @param flag Voucher enable flag.
     */
    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    /**
     * Set voucher ID.
     *
     * @param id Voucher ID.
     */
    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Set voucher available meal sizes.
     *
     * @param sizes Voucher available meal sizes.
     */
    public void setMealSizes(List<MealSize> sizes) {
        // Stores the list by reference without copying. The same applies to the target ID and
        // target SKU setters.
        this.mealSizes = sizes;
    }

    /**
     * Set voucher code name
     *
     * @param name Voucher code name value
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set voucher code target IDs
     *
     * @param ids Voucher code target IDs.
     */
    public void setTargetIds(List<UUID> ids) {
        this.targetIds = ids;
    }

    /**
     * Set voucher code target SKUs.
     *
     * @param skus Voucher code target SKUs.
     */
    public void setTargetSkus(List<String> skus) {
        this.targetSkus = skus;
    }

    /**
     * Set voucher remaining uses.
     *
     * @param uses Voucher remaining uses.
     */
    public void setUsesRemaining(Integer uses) {
        this.usesRemaining = uses;
    }

}
