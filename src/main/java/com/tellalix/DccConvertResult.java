package com.tellalix;

import java.math.BigDecimal;

/**
 * Amounts converted to the card holder's currency at the final DCC rate.
 */
public class DccConvertResult {
    private BigDecimal finalRate;
    private BigDecimal dccAmount;
    private BigDecimal dccAmountOther;
    private BigDecimal dccAmountOtherTransactionFee;
    private BigDecimal dccAmountTip;

    public BigDecimal getFinalRate() {
        return finalRate;
    }

    public void setFinalRate(BigDecimal finalRate) {
        this.finalRate = finalRate;
    }

    public BigDecimal getDccAmount() {
        return dccAmount;
    }

    public void setDccAmount(BigDecimal dccAmount) {
        this.dccAmount = dccAmount;
    }

    public BigDecimal getDccAmountOther() {
        return dccAmountOther;
    }

    public void setDccAmountOther(BigDecimal dccAmountOther) {
        this.dccAmountOther = dccAmountOther;
    }

    public BigDecimal getDccAmountOtherTransactionFee() {
        return dccAmountOtherTransactionFee;
    }

    public void setDccAmountOtherTransactionFee(BigDecimal dccAmountOtherTransactionFee) {
        this.dccAmountOtherTransactionFee = dccAmountOtherTransactionFee;
    }

    public BigDecimal getDccAmountTip() {
        return dccAmountTip;
    }

    public void setDccAmountTip(BigDecimal dccAmountTip) {
        this.dccAmountTip = dccAmountTip;
    }
}
