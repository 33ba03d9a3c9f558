/*
 * Abstract base for responses reporting a financial transaction's result: time, DCC details, EMV
 * tags, ISO response code and authorization code, layered on the generic POSResponse status.
 */
package pl.dortanex.mpos.tms.api;

import java.util.Date;

public abstract class POSFinancialResponseBase extends POSResponse {
	/**
	 * isoResponseCode is a string, so compare it with equals against this constant; no method here
	 * performs that check.
	 */
	public static final String ISO_RESPONSE_SUCCESS = "00";
	private static final long serialVersionUID = -5325056864973419952L;
	/**
	 * The same mutable Date instance is stored and returned.
	 */
	private Date transactionTime;
	private DCCInfo dccInfo;
	/**
	 * Unlike POSDCCOfferResponse, this status has no default and stays null until set.
	 */
	private DCCStatus dccStatus;
	private EMVTags emvTags;
	private String isoResponseCode;
	private String authorizationCode;
	

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public void setDccInfo(DCCInfo dccInfo) {
		this.dccInfo = dccInfo;
	}

	public void setDccStatus(DCCStatus dccStatus) {
		this.dccStatus = dccStatus;
	}

	public void setEmvTags(EMVTags emvTags) {
		this.emvTags = emvTags;
	}

	public void setIsoResponseCode(String isoResponseCode) {
		this.isoResponseCode = isoResponseCode;
	}

	public void setTransactionTime(Date transactionTime) {
		this.transactionTime = transactionTime;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public String getIsoResponseCode() {
		return isoResponseCode;
	}

	public EMVTags getEmvTags() {
		return emvTags;
	}

	public Date getTransactionTime() {
		return transactionTime;
	}

	public DCCStatus getDccStatus() {
		return dccStatus;
	}
	
	public DCCInfo getDccInfo() {
		return dccInfo;
	}

}
