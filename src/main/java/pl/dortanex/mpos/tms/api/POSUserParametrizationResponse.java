/*
 * Carries a user's parametrization: allowed transaction types, identity and version strings,
 * merchant name and location details, country codes and a bar-code flag. It implements
 * Serializable directly. Every field is written through its own setter and returned exactly as
 * stored, with nothing checked, defaulted or derived, so unset references read as null.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;
import java.util.Set;

public class POSUserParametrizationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Being a Set, it holds each transaction type at most once. The setter keeps the caller's set
     * object and the getter hands back the same object, so later changes to it show up here.
     */
    private Set<TransactionType> availableTransactionTypes;
    private String id;
    private String userLogin;
    private String version;
    private String merchantName;
    private String merchantCity;
    private String merchantDBA;
    /**
     * Alpha and numeric country codes are stored as two independent strings, with no check that
     * they name the same country.
     */
    private String merchantCountryCodeAlpha;
    private String merchantCountryCodeNum;
    /**
     * A primitive boolean, so it reads false when never set.
     */
    private boolean canUseBarCodes;

    public void setAvailableTransactionTypes(Set<TransactionType> availableTransactionTypes) {
        this.availableTransactionTypes = availableTransactionTypes;
    }

    public void setCanUseBarCodes(boolean canUseBarCodes) {
        this.canUseBarCodes = canUseBarCodes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMerchantCity(String merchantCity) {
        this.merchantCity = merchantCity;
    }

    public void setMerchantCountryCodeAlpha(String merchantCountryCodeAlpha) {
        this.merchantCountryCodeAlpha = merchantCountryCodeAlpha;
    }

    public void setMerchantCountryCodeNum(String merchantCountryCodeNum) {
        this.merchantCountryCodeNum = merchantCountryCodeNum;
    }

    public void setMerchantDBA(String merchantDBA) {
        this.merchantDBA = merchantDBA;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getId() {
        return id;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantCity() {
        return merchantCity;
    }

    public String getMerchantDBA() {
        return merchantDBA;
    }

    public String getMerchantCountryCodeAlpha() {
        return merchantCountryCodeAlpha;
    }

    public String getMerchantCountryCodeNum() {
        return merchantCountryCodeNum;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public Set<TransactionType> getAvailableTransactionTypes() {
        return availableTransactionTypes;
    }

    public boolean isCanUseBarCodes() {
        return canUseBarCodes;
    }
}
