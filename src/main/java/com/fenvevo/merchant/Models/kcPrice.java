/*
 * Models a price as a JSON-backed entity holding a net amount string and a description, and builds
 * a label for it. Each fromJson call, including the one in every constructor, also fetches the
 * UserModel from CoreState, which getPriceLabel needs for the display price and the currency.
 * equals and hashCode depend only on the net amount and description, not on the id.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;
import com.fenvevo.merchant.util.BigDecimalUtils;
import com.fenvevo.merchant.util.LocalMoneyFormatUtils;
import com.fenvevo.merchant.util.MoneyUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Price, and description What it relates to
 */
public final class kcPrice extends kcEntity {

    private UserModel mUserModel;

    public kcPrice(JSONObject json) {
        super();
        fromJson(json);
    }

    public static kcPrice newPrice() {
        return new kcPrice("", "");
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (kcPrice.class != o.getClass())) {
            return false;
        }

        kcPrice price = (kcPrice) o;

        if (!BigDecimalUtils.equals(this.getNetAmount(), price.getNetAmount())) {
            return false;
        }

        if (this.getDescription() != null) {
            return (this.getDescription()).equals(price.getDescription());
        }

        if (price.getDescription() == null) {
            return true;
        }
        return false;
    }

    @Override
    public final void fromJson(JSONObject json) {
        super.fromJson(json);
        // Looked up here rather than in a constructor, so loading new JSON fetches the user model
        // again.
        mUserModel = CoreState.Instance().get(UserModel.class);
    }

    /**
     * @return Description of what this price relates to
     */
    public final String getDescription() {
        return jsonUtil.getString(mJson, "description", "");
    }

    /**
     * @return the Net string
     */
    public final String getNet() {
        return jsonUtil.getString(mJson, "net", "");
    }

    /**
     * @return the Net amount
     */
    public final BigDecimal getNetAmount() {
        // A missing or blank net string yields BigDecimal.ZERO instead of being parsed.
        String net = getNet();
        if ((net == null) || net.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return BackendMoneyFormatUtils.asBigDecimal(getNet());
    }

    public final String getPriceLabel(boolean mode_advanced, int vatIndex) {
        // Passes quantity 0, which the three-argument version treats as 1.
        return getPriceLabel(mode_advanced, 0, vatIndex);
    }

    @Override
    public final int hashCode() {
        int result = getNetAmount() != null ? getNetAmount().hashCode() : 0;
        return result * 31 + (getDescription() != null ? getDescription().hashCode() : 0);
    }

    public final boolean isZero() {
        return BigDecimalUtils.equals(getNetAmount(), BigDecimal.ZERO);
    }

    /**
     * @param s Description
     * @return Self
     */
    public final kcPrice setDescription(String s) {
        jsonUtil.setString(mJson, "description", s);
        return this;
    }

    /**
     * @param s New net amount string
     * @return Self
     */
    public final kcPrice setNet(String s) {
        jsonUtil.setString(mJson, "net", s);
        return this;
    }

    public final String getPriceLabel(boolean mode_advanced, int quantity, int vatIndex) {
        final StringBuilder label = new StringBuilder(40);

        BigDecimal bdNet = getNetAmount();
        if (bdNet == null) {
            bdNet = BigDecimal.ZERO;
        }

        // A quantity of 0 or less counts as 1. Example: net 2.50 with quantity 3 gives 7.50, which
        // calculateDisplayPrice then adjusts using vatIndex before it is formatted in the server
        // currency.
        BigDecimal decimal = quantity > 0 ? new BigDecimal(quantity) : BigDecimal.ONE;
        bdNet = bdNet.multiply(decimal);
        bdNet = MoneyUtils.calculateDisplayPrice(bdNet, vatIndex, mUserModel);

        String formattedAmountNet = LocalMoneyFormatUtils.formatAmount(bdNet, mUserModel.getServerCurrencyCode());

        // In advanced mode the label is just the amount. Otherwise a non-empty description goes in
        // front, as "Coffee, " followed by the formatted amount.
        if (!mode_advanced) {
            String desc = getDescription();
            if (!desc.isEmpty()) {
                label.append(desc).append(", ");
            }
        }
        label.append(formattedAmountNet);

        return label.toString();
    }

    public kcPrice(String desc, String net) {
        JSONObject json = new JSONObject();
        // New prices get the next id from getUniqueObjectId, so they carry negative ids, which
        // sortObjects places after non-negative ones.
        jsonUtil.setInt(json, "id", getUniqueObjectId());
        jsonUtil.setString(json, "net", net);
        jsonUtil.setString(json, "description", desc);
        fromJson(json);
    }

    public kcPrice() {
        super();
        // Starts from an empty JSON object so the setters have an object to write into.
        fromJson(new JSONObject());
    }

}
