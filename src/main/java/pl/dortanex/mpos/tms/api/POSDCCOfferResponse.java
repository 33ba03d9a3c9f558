/*
 * Reply to a DCC offer request, holding the offer details and a status.
 */
package pl.dortanex.mpos.tms.api;

public class POSDCCOfferResponse extends POSResponse {
	private static final long serialVersionUID = 5104800514724504588L;
	private DCCInfo dccInfo;
	/**
	 * Defaults to DCC_ELIGIBLE, so a response built without setDccStatus reports eligibility even
	 * while dccInfo is null.
	 */
	private DCCStatus dccStatus = DCCStatus.DCC_ELIGIBLE;

	public void setDccInfo(DCCInfo dccInfo) {
		this.dccInfo = dccInfo;
	}

	public void setDccStatus(DCCStatus dccStatus) {
		this.dccStatus = dccStatus;
	}

	public DCCInfo getDccInfo() {
		return dccInfo;
	}

	public DCCStatus getDccStatus() {
		return dccStatus;
	}

}
