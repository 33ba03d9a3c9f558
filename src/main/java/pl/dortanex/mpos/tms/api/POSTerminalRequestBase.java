/*
 * Request base that adds three terminal identifiers to POSRequest: the serial number, TID and MID.
 * Each is a plain string, and its setter stores the value without any check.
 */
package pl.dortanex.mpos.tms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class POSTerminalRequestBase extends POSRequest {

    private static final long serialVersionUID = -2586259645964298015L;

    /**
     * Both Gson and Jackson read and write this field under the JSON key terminalSN, so renaming
     * the Java field leaves the wire format unchanged.
     */
    @SerializedName("terminalSN")
    @JsonProperty("terminalSN")
    private String terminalSerialNumber;
    private String TID;
    private String MID;

    public void setMID(String MID) {
        this.MID = MID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public void setTerminalSerialNumber(String terminalSerialNumber) {
        this.terminalSerialNumber = terminalSerialNumber;
    }

    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public String getTID() {
        return TID;
    }

    public String getMID() {
        return MID;
    }
}
