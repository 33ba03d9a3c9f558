/*
 * Root of every POS request and response here, holding the API version and the device and host
 * transaction ids. It also defines the mask and hideLongFieldsForLogger hooks. The overrides in
 * POSCardRequestBase, POSRemoteKeyInjectionResponse and POSParametrizationResponse call super
 * first, then alter their own data in place.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;

public class POSObjectBase implements Serializable {
    /**
     * Equals VERSION_4, yet new objects do not start at this value.
     */
    public static final int CURRENT_API_VERSION = 4;

    public static final int VERSION_1 = 1;

    @Deprecated
    public static final int FIRST_API_VERSION = VERSION_1;

    public static final int VERSION_2 = 2;

    public static final int VERSION_3 = 3;

    public static final int VERSION_4 = 4;

    private static final long serialVersionUID = 2820630590316185543L;
    /**
     * New objects start at version 1, not CURRENT_API_VERSION, so a sender must set the version
     * explicitly to declare a newer API.
     */
    private int apiVersion = 1;
    private String deviceTransactionId;
    private String hostTransactionId;

    public int getApiVersion() {
        return this.apiVersion;
    }

    public String getDeviceTransactionId() {
        return this.deviceTransactionId;
    }

    public String getHostTransactionId() {
        return this.hostTransactionId;
    }

    /**
     * These no-op hooks are for overriding; the shown overrides mutate the object itself and
     * return no copy, so the object should not be used for processing after either call.
     */
    public void hideLongFieldsForLogger() {
        // default implementation does nothing
    }

    public void mask() {
        // default implementation does nothing
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setDeviceTransactionId(String deviceTransactionId) {
        this.deviceTransactionId = deviceTransactionId;
    }

    public void setHostTransactionId(String hostTransactionId) {
        this.hostTransactionId = hostTransactionId;
    }

}
