/*
 * Base for every response: a response code, an optional error message and links.
 */
package pl.dortanex.mpos.tms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class POSResponse extends POSObjectBase {
    private static final long serialVersionUID = -7386458517328633695L;
    private String errorMessage;
    /**
     * Jackson and Gson both serialise this as "_links".
     */
    @JsonProperty("_links")
    @SerializedName("_links")
    private Link[] links;
    /**
     * Starts as SYSTEM_ERROR, so a response never given a code reports failure rather than
     * success.
     */
    private POSResponseCode responseCode = POSResponseCode.SYSTEM_ERROR;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLinks(Link[] links) {
        this.links = links;
    }

    public void setResponseCode(POSResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public POSResponseCode getResponseCode() {
        return this.responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Link[] getLinks() {
        return links;
    }

}
