/*
 * Holds the outcome of a card authorisation. populate lets the superclass fill its part from a
 * Response first, then copies the auth code, ICC tags, card scheme, PAN, issue number, authorising
 * entity, card hash, card reference and acquirer response code. The deferral reason starts as None
 * and changes only through setDeferredReason. getReceiptData looks up one entry among the
 * inherited extended properties.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.AuthorisationEntity;
import com.tellalix.ExtendedProperty;
import com.tellalix.Response;
import com.tellalix.ResultCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AuthorisationResult extends TransactionResult2  implements Serializable {

	private static final long serialVersionUID = 1L;
	public DeferredAuthorizationReason deferredReason; 
	public String authCode;
	public List iccTags;
	public String cardScheme;
	public String pan;
	public String issueNumber;
	public AuthorisationEntity authorisationEntity;
	public String acquirerResponseCode;
	public String voiceReferralTelephoneNumber;
	
	public AuthorisationResult()
	{
		super();
		
		// A new result therefore reads as not deferred until setDeferredReason is called.
		this.deferredReason = DeferredAuthorizationReason.None;
	}
	
	public String getAcquirerResponseCode() {
		return acquirerResponseCode;
	}

	public DeferredAuthorizationReason getDeferredReason() {
		return deferredReason;
	}
	
	@Override
	public void populate(Response response, final Currency currency) {
		// The superclass runs first so its fields are filled before this one reads the same
		// response; cardHash and cardReference below are inherited fields that are overwritten
		// here.
		super.populate(response, currency);
		
		this.authCode = response.getAuthCode();
		this.iccTags = response.getICCTags();
		this.cardScheme = response.getCardScheme();
		this.pan = response.getPAN();
		this.issueNumber = response.getIssueNumber();
		this.authorisationEntity = response.getAuthorisationEntity();
		this.cardHash = response.getCardHash();
		this.cardReference = response.getCardReference();
		this.acquirerResponseCode = response.getAcquirerResponseCode();
		
		// Otherwise the number is left as it was, so it stays null on a fresh result or keeps an
		// earlier value if populate runs again.
		if(response.getResultCode() == ResultCode.VoiceReferralRequired)
			this.voiceReferralTelephoneNumber = response.getVoiceReferralTelephoneNumber();
	}
	
	public String getCardScheme() {
		return cardScheme;
	}

	public String getVoiceReferralTelephoneNumber() {
		return voiceReferralTelephoneNumber;
	}

	public void setDeferredReason(DeferredAuthorizationReason deferredReason) {
		this.deferredReason = deferredReason;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public List getIccTags() {
		return iccTags;
	}

	public String getPan() {
		return pan;
	}

	public String getIssueNumber() {
		return issueNumber;
	}

	public AuthorisationEntity getAuthorisationEntity() {
		return authorisationEntity;
	}

	public String getReceiptData() {
		ArrayList extendedProperties = super.getExtendedProperties();
		ExtendedProperty extendedProperty;

		if (extendedProperties != null) {
			for (Iterator iterator = extendedProperties.iterator(); iterator.hasNext();) {
				extendedProperty = (ExtendedProperty) iterator.next();
				// The first property with this name wins; a null property list or no match falls
				// through to null.
				if (extendedProperty.getName().equals("receipt-data")) {
					return extendedProperty.getValue();
				}
			}
		}

		return null;
	}
	
	public String getAuthCode() {
		return authCode;
	}
}
