/*
 * Card request asking for a DCC offer on an amount in the merchant's currency; the card fields and
 * the serial-number check come from POSCardRequestBase.
 */
package pl.dortanex.mpos.tms.api;

public class POSDCCOfferRequest extends POSCardRequestBase {
	private static final long serialVersionUID = 5104800514724504588L;
	/**
	 * Unlike POSDerivedTransactionRequest, neither field here carries a validation constraint.
	 */
	private long merchantAmount;
	private POSRequestCurrency merchantCurrency;

	public void setMerchantAmount(long merchantAmount) {
		this.merchantAmount = merchantAmount;
	}

	public void setMerchantCurrency(POSRequestCurrency merchantCurrency) {
		this.merchantCurrency = merchantCurrency;
	}

	public long getMerchantAmount() {
		return merchantAmount;
	}

	public POSRequestCurrency getMerchantCurrency() {
		return merchantCurrency;
	}
}
