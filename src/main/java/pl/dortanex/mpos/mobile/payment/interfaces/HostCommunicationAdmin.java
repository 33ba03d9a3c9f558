/*
 * Getter and setter pairs for the credentials a host connection holds (token, username, password)
 * and for how the client describes itself (external app name and version, brand, operating system
 * and its version, app version).
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public interface HostCommunicationAdmin {

    void setToken(String token);

    void setPassword(String password);

    void setUsername(String username);

    /**
     * Its parameter is named appVer like that of setAppVer, but it pairs with
     * getExternalAppVersion.
     */
    void setExternalAppVersion(String appVer);

    void setExternalAppName(String externalAppName);

    void setBrand(String brand);

    void setOperatingSystemVersion(String osVersion);

    void setOperatingSystem(String operatingSystem);

    void setAppVer(String appVer);

    String getToken();

    String getPassword();

    String getUsername();

    String getExternalAppVersion();

    String getExternalAppName();

    String getBrand();

    String getOperatingSystemVersion();

    String getOperatingSystem();

    String getAppVer();

}
