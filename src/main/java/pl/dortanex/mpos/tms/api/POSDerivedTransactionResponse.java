/*
 * Financial response for a derived transaction; it adds nothing to POSFinancialResponseBase.
 */
package pl.dortanex.mpos.tms.api;

public class POSDerivedTransactionResponse extends POSFinancialResponseBase {
	private static final long serialVersionUID = 5089699898658255849L;
}
