/*
 * Serialisable description of one EMV application: a display name, an AID and the application's
 * own EMV tags.
 */
package pl.dortanex.mpos.tms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class POSEMVApplication implements Serializable {
	private static final long serialVersionUID = -8367377179434265593L;
	private String name;
	/**
	 * The annotations fix the JSON key to "aid" for both Jackson and Gson, so the upper-case field
	 * name never appears on the wire.
	 */
	@JsonProperty("aid")
	@SerializedName("aid")
	private String AID;
	private EMVTags emvTags;

	public void setAID(String AID) {
		this.AID = AID;
	}

	public void setEmvTags(EMVTags emvTags) {
		this.emvTags = emvTags;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getAID() {
		return AID;
	}

	public EMVTags getEmvTags() {
		return emvTags;
	}

}
