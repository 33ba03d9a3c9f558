/*
 * Carries a host's reply to an online authorization as a plain mutable holder. It stores the
 * response code, EMV tags, message text, authorization code, and a MAC with its random value and
 * timestamp.
 */
package pl.dortanex.mpos.payment.model;

import pl.dortanex.mpos.tms.api.EMVTags;

public class OnlineAuthorizationResult {

	private String responseCode;
	private EMVTags emvTags;
	private byte[] MAC;
	private long macRandom;
	private int macTimestamp;
	private String messageText;
	private String authorizationCode;
	
	public String getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	
	public EMVTags getEMVTags() {
		return emvTags;
	}
	
	public void setEMVTags(EMVTags emvTags) {
		this.emvTags = emvTags;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller show up in this
	 * object. setMAC likewise keeps the caller's array.
	 */
	public byte[] getMAC() {
		return MAC;
	}
	
	public void setMAC(byte[] mac) {
		MAC = mac;
	}
	
	public long getMacRandom() {
		return macRandom;
	}
	
	public void setMacRandom(long macRandom) {
		this.macRandom = macRandom;
	}
	
	public int getMacTimestamp() {
		return macTimestamp;
	}
	
	public void setMacTimestamp(int macTimestamp) {
		this.macTimestamp = macTimestamp;
	}
	
	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}
}
