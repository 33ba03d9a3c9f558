/*
 * EMV settings for one interface, as stored in POSTerminalParametrizationResponse's
 * emvParametrization map: string parameters, common EMV tags and applications keyed by string. The
 * setters store the given references and the getters return them without a copy, so changing a
 * returned map changes this object.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;
import java.util.Map;

public class POSEMVParametrization implements Serializable {
	private static final long serialVersionUID = 8968617752561198568L;
	private Map<String, String> params;
	private EMVTags emvTags;
	private Map<String, POSEMVApplication> emvApplications;

	public void setEmvApplications(Map<String, POSEMVApplication> emvApplications) {
		this.emvApplications = emvApplications;
	}

	public void setEmvTags(EMVTags emvTags) {
		this.emvTags = emvTags;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public EMVTags getEmvTags() {
		return emvTags;
	}

	public Map<String, POSEMVApplication> getEmvApplications() {
		return emvApplications;
	}

}
