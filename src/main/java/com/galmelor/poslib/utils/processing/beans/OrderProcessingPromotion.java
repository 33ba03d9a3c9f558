/*
 * Describes a promotion: id, name, calculation base, value, voucher codes and the price before
 * promotion. Beyond plain accessors, the voucher helpers read the JSON array and toDiscount builds
 * a Discount from the stored fields.
 */
package com.galmelor.poslib.utils.processing.beans;

import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.UUID;

import org.json.JSONArray;

public class OrderProcessingPromotion {

    public UUID promotionId;

    public String promotionName;

    public Discount.CalcBase promotionType;

    public double promotionValue;

    /**
     * May be null or empty; hasVoucherCode treats both as no voucher.
     */
    public JSONArray voucherCodes;

    /**
     * Only stored and returned; toDiscount does not use it.
     */
    public double beforePromotionPrice;

    public double getBeforePromotionPrice() {

        return this.beforePromotionPrice;

    }

    /**
     * Return first voucher code from object.
     *
     * @return First voucher code. NULL if no voucher code was set.
     */
    public String getFirstVoucherCode() {

        // hasVoucherCode rules out a null or empty array first, so index 0 always exists when
        // optString runs.
        return (this.hasVoucherCode()) ? this.voucherCodes.optString(0) : null;

    }

    public UUID getPromotionId() {

        return this.promotionId;

    }

    public String getPromotionName() {

        return this.promotionName;

    }

    public Discount.CalcBase getPromotionType() {

        return this.promotionType;

    }

    public double getPromotionValue() {

        return this.promotionValue;

    }

    public JSONArray getVoucherCodes() {

        return this.voucherCodes;

    }

    /**
     * Checks if object has set at least one voucher code.
     *
     * @return TRUE if at least one voucher code is set. Otherwise
     * FALSE.
     */
    public boolean hasVoucherCode() {

        return (this.voucherCodes != null && this.voucherCodes.length() > 0);

    }

    public void setBeforePromotionPrice(double price) {

        this.beforePromotionPrice = price;

    }

    public void setPromotionId(UUID id) {

        this.promotionId = id;

    }

    public void setPromotionName(String name) {

        this.promotionName = name;

    }

    public void setPromotionType(Discount.CalcBase type) {

        this.promotionType = type;

    }

    public void setPromotionValue(double value) {

        this.promotionValue = value;

    }

    public void setVoucherCodes(JSONArray codes) {

        this.voucherCodes = codes;

    }

    /**
     * Convert object data to a Discount object.
     */
    public Discount toDiscount() throws Exception {

        // Fetching the base Discount can throw, hence the throws clause; the name, type, base,
        // percent and amount it carries are all overwritten below.
        Discount discount = PBLDbUtils.getCustomDiscount();

        discount.setName(this.promotionName);
        discount.setType(Discount.Type.regular);
        discount.setCalculationsBase(this.promotionType);
        // The same value goes into both percent and amount, so 10 gives percent 10 and amount 10;
        // only the calculation base set above tells them apart.
        discount.setPercent(this.promotionValue);
        discount.setAmount(this.promotionValue);

        return discount;

    }

}
