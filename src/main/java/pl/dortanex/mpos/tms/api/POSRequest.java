/*
 * Base for requests from the device, adding to POSObjectBase the application version, brand,
 * external application name and version, and OS and OS version. All are plain strings with no
 * validation here.
 */
package pl.dortanex.mpos.tms.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class POSRequest extends POSObjectBase {
    private static final long serialVersionUID = 588085424970528624L;

    /**
     * Jackson and Gson both serialise this as "appVer", so renaming the field leaves the wire name
     * unchanged.
     */
    @JsonProperty("appVer")
    @SerializedName("appVer")
    private String applicationVersion;
    private String brand;
    private String externalApplicationName;
    private String externalApplicationVersion;
    private String os;
    private String osVersion;

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setExternalApplicationName(String externalApplicationName) {
        this.externalApplicationName = externalApplicationName;
    }

    public void setExternalApplicationVersion(String externalApplicationVersion) {
        this.externalApplicationVersion = externalApplicationVersion;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getBrand() {
        return brand;
    }

    public String getExternalApplicationName() {
        return externalApplicationName;
    }

    public String getExternalApplicationVersion() {
        return externalApplicationVersion;
    }

}
