/*
 * Represents one VAT rate with an id, a rate string parsed by the backend number format, and a
 * description, and formats the rate for display, editing or the backend. saveState and
 * restoreState keep a one-level snapshot of the three fields in a map, and compareTo orders rates
 * by id.
 */
package com.fenvevo.merchant.Models;

import androidx.annotation.NonNull;

import com.fenvevo.merchant.helpers.VatRateHelper;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class VatRate implements Comparable<VatRate> {

    private String mDescription;

    private Integer mId;

    private String mRate;

    private final Map<String, Object> mSavedState;

    {
        mSavedState = new HashMap<>();
    }

    public String getAsDisplayString() {
        // 2 = percentage format for display
        return getRate(2) + "%";
    }

    public String getDescription() {

        return mDescription;
    }

    public Integer getId() {
        return mId;
    }

    public String getRate() {

        return this.mRate;
    }

    /**
     * @param formatType 2 = display, 3 = editor display, anything else = backend format
     */
    public String getRate(int formatType) {
        // The stored value is a fraction, so the display and editor formats multiply by 100: a
        // rate of 0.19 becomes 19 before formatting, while the backend format keeps 0.19.
        double vat = BackendMoneyFormatUtils.asDouble(mRate);

        switch (formatType) {
            case 2:
                return VatRateHelper.sNFVatFormatDisplay.format(vat * 100.0);
            case 3:
                return VatRateHelper.sNFVatFormatEditorDisplay.format(vat * 100.0);
            default:
                return VatRateHelper.sNFVatFormatBackend.format(vat);
        }
    }

    public BigDecimal getRateValue() {

        // Any type other than 2 or 3 takes the backend branch. The text is then parsed back, so
        // the value has the backend formatter's precision rather than the raw string's.
        return BackendMoneyFormatUtils.asBigDecimal(getRate(1));
    }

    public void restoreState() {

        // Without a prior saveState, or on a second call, every field becomes null, because
        // clear() empties the map after each restore.
        this.mId = (Integer) this.mSavedState.get("id");
        this.mRate = (String) this.mSavedState.get("rate");
        this.mDescription = (String) this.mSavedState.get("description");

        this.mSavedState.clear();
    }

    public void saveState() {

        this.mSavedState.put("id", this.mId);
        this.mSavedState.put("rate", this.mRate);
        this.mSavedState.put("description", this.mDescription);
    }

    public void setDescription(String description) {

        this.mDescription = description;
    }

    public void setId(Integer id) {

        this.mId = id;
    }

    public void setRate(String rate) {

        this.mRate = rate;
    }

    @Override
    public String toString() {

        return new StringBuilder("VatRate").append("{")
                .append("id=").append(this.mId).append(", ")
                .append("rate='").append(this.mRate).append('\'').append(", ")
                .append("description='").append(this.mDescription).append('\'')
                .append('}')
                .toString();
    }

    @Override
    public int compareTo(@NonNull VatRate another) {
        // Unboxes the ids, so a rate with a null id throws NullPointerException.
        int ids = getId();
        int anotherIds = another.getId();
        return Integer.compare(ids, anotherIds);
    }
}
