/*
 * Holds a terminal's payment settings: terminal, merchant and category ids, merchant country code,
 * accepted currencies, and EMV parametrization per card interface. createFromResponse builds an
 * instance from a parametrization response. getEmvParameterization falls back to the three
 * deprecated legacy fields when no per-interface map is set.
 */
package pl.dortanex.mpos.payment.model;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import pl.dortanex.mpos.tms.api.EMVTags;
import pl.dortanex.mpos.tms.api.Interface;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSEMVApplication;
import pl.dortanex.mpos.tms.api.POSEMVParametrization;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSTerminalParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSUserParametrizationResponse;

public class PaymentParameters {
	
	/**
	 * Key under which the fallback entry built from the legacy fields is stored.
	 */
	@Deprecated
	private static final Interface DEFAULT_INTERFACE = Interface.CHIP;
	
	private String TID;
	private String MID;
	private String MCC;
	private String merchantCountryCode;
	
	private List<POSCurrency> currencies;
	
	private Map<Interface, POSEMVParametrization> emvParameterization;
	
	/**
	 * 
	 * @deprecated use {@link #emvParameterization}
	 */
	@Deprecated
	private Map<String, String> params;
	
	/**
	 * 
	 * @deprecated use {@link #emvParameterization}
	 */
	@Deprecated
	private EMVTags emvTags;
	
	/**
	 * 
	 * @deprecated use {@link #emvParameterization}
	 */	
	@Deprecated
	private Map<String, POSEMVApplication> emvApplications;
	
	public String getTID() {
		return TID;
	}
	
	public void setTID(String tid) {
		TID = tid;
	}
	
	public String getMID() {
		return MID;
	}
	
	public void setMID(String mid) {
		MID = mid;
	}
	
	public String getMCC() {
		return MCC;
	}
	
	public void setMCC(String mcc){
		MCC = mcc;
	}

	public String getMerchantCountryCode() {
		return merchantCountryCode;
	}
	
	public void setMerchantCountryCode(String countryCode) {
		merchantCountryCode = countryCode;
	}
	
	public List<POSCurrency> getCurrencies() {
		return currencies;
	}
	
	public void setCurrencies(List<POSCurrency> currencies) {
		this.currencies = currencies;
	}
	
	/**
	 * Stores the caller's map as given. A null or empty map makes the next getEmvParameterization
	 * build the fallback.
	 */
	public void setEmvParameterization(Map<Interface, POSEMVParametrization> emvParameterizationMap) {
		emvParameterization = emvParameterizationMap;
	}

	public Map<Interface, POSEMVParametrization> getEmvParameterization() {
		// The fallback map replaces the field, so it is no longer empty. After the first call,
		// later calls to the deprecated setters change fields that no existing entry reads from
		// again.
		if ((emvParameterization == null) || emvParameterization.isEmpty()) {
			// if EMVParametrization is not set do set with default parametrization based on emvApplications, emvTags, and Params
			POSEMVParametrization emvParametrization = new POSEMVParametrization();
			emvParametrization.setEmvApplications(emvApplications);
			emvParametrization.setEmvTags(emvTags);
			emvParametrization.setParams(params);
			this.emvParameterization = new EnumMap<>(Interface.class);
			this.emvParameterization.put(DEFAULT_INTERFACE, emvParametrization);
		}
		// The returned map is a read-only view. Callers cannot modify it, but it reflects later
		// changes made through the map passed to setEmvParameterization.
		return Collections.unmodifiableMap(emvParameterization);
	}
	
	/**
	 * 
	 * @deprecated use {@link #setEmvParameterization(Map)}
	 */
	@Deprecated
	public void setEmvApplications(Map<String, POSEMVApplication> emvApplications) {
		this.emvApplications = emvApplications;
	}
	
	/**
	 * 
	 * @deprecated use {@link #setEmvParameterization(Map)}
	 */
	@Deprecated
	public void setEmvTags(EMVTags emvTags) {
		this.emvTags = emvTags;
	}
	
	/**
	 * 
	 * @deprecated use {@link #setEmvParameterization(Map)}
	 */
	@Deprecated
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * Only the terminal and user sections of the response are read. The deprecated legacy fields
	 * are never filled, so a response without EMV parametrization yields a fallback entry with
	 * null applications, tags and params.
	 */
	public static PaymentParameters createFromResponse(POSParametrizationResponse response) {
		POSTerminalParametrizationResponse terminal = response.getTerminalParams();
		POSUserParametrizationResponse user = response.getUserParams();
		
		PaymentParameters paymentParameters = new PaymentParameters();
		paymentParameters.setMID(terminal.getMID());
		paymentParameters.setTID(terminal.getTID());
		paymentParameters.setMCC(terminal.getMCC());
		paymentParameters.setEmvParameterization(terminal.getEmvParametrization());
		// One "0" is always prepended, whatever the length. For example, 123 becomes "0123" and 40
		// becomes "040".
		paymentParameters.setMerchantCountryCode("0" + user.getMerchantCountryCodeNum());
		paymentParameters.setCurrencies(terminal.getCurrencies());
		return paymentParameters;
	}
}
