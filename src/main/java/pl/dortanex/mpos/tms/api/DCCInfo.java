/*
 * Serializable holder for both sides of a currency conversion: the amount and currency on the card
 * side, the amount and currency on the merchant side, and the conversion rate and margin. The
 * setters and getters store and return fields without any checks. The not-null rules on the
 * currencies, the rate and the margin apply only when validation runs with TmsApiValidationGroup.
 * The currency objects are then checked against their own constraints through @Valid.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import pl.dortanex.mpos.tms.api.validation.TmsApiValidationGroup;

public class DCCInfo implements Serializable {

	private static final long serialVersionUID = -2193025850702771326L;
	/**
	 * The amounts are primitive longs, so an unset amount reads as 0 and no not-null rule can
	 * catch it.
	 */
	private long cardAmount;

	@NotNull(groups = { TmsApiValidationGroup.class })
	@Valid
	private POSCurrency cardCurrency;

	@NotNull(groups = { TmsApiValidationGroup.class })
	private BigDecimal conversionRate;

	/**
	 * The margin is kept separate from conversionRate, and the class does not combine the two.
	 */
	@NotNull(groups = { TmsApiValidationGroup.class })
	private BigDecimal margin;

	private long merchantAmount;

	@NotNull(groups = { TmsApiValidationGroup.class })
	@Valid
	private POSCurrency merchantCurrency;

	public void setCardAmount(long cardAmount) {
		this.cardAmount = cardAmount;
	}

	public void setCardCurrency(POSCurrency cardCurrency) {
		this.cardCurrency = cardCurrency;
	}

	public void setConversionRate(BigDecimal conversionRate) {
		this.conversionRate = conversionRate;
	}

	public void setMargin(BigDecimal margin) {
		this.margin = margin;
	}

	public void setMerchantAmount(long merchantAmount) {
		this.merchantAmount = merchantAmount;
	}

	public void setMerchantCurrency(POSCurrency merchantCurrency) {
		this.merchantCurrency = merchantCurrency;
	}

	public long getMerchantAmount() {
		return merchantAmount;
	}

	public POSCurrency getMerchantCurrency() {
		return merchantCurrency;
	}

	public long getCardAmount() {
		return cardAmount;
	}

	public POSCurrency getCardCurrency() {
		return cardCurrency;
	}

	public BigDecimal getConversionRate() {
		return conversionRate;
	}

	public BigDecimal getMargin() {
		return margin;
	}

}
