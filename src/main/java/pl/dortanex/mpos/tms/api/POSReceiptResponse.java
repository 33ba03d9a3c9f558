/*
 * Response carrying a receipt URL as a plain string, with no format check.
 */
package pl.dortanex.mpos.tms.api;

public class POSReceiptResponse extends POSResponse {
	private static final long serialVersionUID = -1692087798906770896L;
	private String receiptUrl;

	public void setReceiptUrl(String receiptUrl) {
		this.receiptUrl = receiptUrl;
	}

	public String getReceiptUrl() {
		return receiptUrl;
	}

}
