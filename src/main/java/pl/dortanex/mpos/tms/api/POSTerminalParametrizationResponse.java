/*
 * Terminal configuration sent back to the device: version, TID, MID, MCC, currencies,
 * per-interface EMV settings, allowed entry modes and transaction types, and DCC eligibility. The
 * deprecated flat params, emvTags and emvApplications fields mirror the three fields that
 * POSEMVParametrization holds per interface. hideLongFieldsForLogger empties the bulky EMV data in
 * place so the object logs compactly.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class POSTerminalParametrizationResponse implements Serializable {
    private static final long serialVersionUID = -4833704623382709064L;
    private String version;
    private String TID;
    private String MID;
    private String MCC;
    private List<POSCurrency> currencies;
    /**
     * Keyed by Interface; each value carries its own params, tags and applications.
     */
    private Map<Interface, POSEMVParametrization> emvParametrization;
    private Set<EntryMode> availableEntryModes;
    private Set<TransactionType> availableTransactionTypes;
    /**
     * A primitive, so it reads false until set.
     */
    private boolean dccEligible;

    // deprecated
    @Deprecated
    private Map<String, String> params;
    @Deprecated
    private EMVTags emvTags;
    @Deprecated
    private Map<String, POSEMVApplication> emvApplications;

    public void setAvailableEntryModes(Set<EntryMode> availableEntryModes) {
        this.availableEntryModes = availableEntryModes;
    }

    public void setAvailableTransactionTypes(Set<TransactionType> availableTransactionTypes) {
        this.availableTransactionTypes = availableTransactionTypes;
    }

    public void setCurrencies(List<POSCurrency> currencies) {
        this.currencies = currencies;
    }

    public void setDccEligible(boolean dccEligible) {
        this.dccEligible = dccEligible;
    }

    @Deprecated
    public void setEmvApplications(Map<String, POSEMVApplication> emvApplications) {
        this.emvApplications = emvApplications;
    }

    public void setEmvParametrization(Map<Interface, POSEMVParametrization> emvParametrization) {
        this.emvParametrization = emvParametrization;
    }

    @Deprecated
    public void setEmvTags(EMVTags emvTags) {
        this.emvTags = emvTags;
    }

    public void setMCC(String mCC) {
        this.MCC = mCC;
    }

    public void setMID(String mID) {
        this.MID = mID;
    }

    @Deprecated
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setTID(String tID) {
        this.TID = tID;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public String getTID() {
        return TID;
    }

    public String getMID() {
        return MID;
    }

    public String getMCC() {
        return MCC;
    }

    public List<POSCurrency> getCurrencies() {
        return currencies;
    }

    public Map<Interface, POSEMVParametrization> getEmvParametrization() {
        return emvParametrization;
    }

    @Deprecated
    public Map<String, String> getParams() {
        return params;
    }

    @Deprecated
    public EMVTags getEmvTags() {
        return emvTags;
    }

    @Deprecated
    public Map<String, POSEMVApplication> getEmvApplications() {
        return emvApplications;
    }

    public Set<EntryMode> getAvailableEntryModes() {
        return availableEntryModes;
    }

    public Set<TransactionType> getAvailableTransactionTypes() {
        return availableTransactionTypes;
    }

    public boolean isDccEligible() {
        return dccEligible;
    }

    /**
     * Clears the maps in place, so any holder of the same map instances sees them emptied too; an
     * unmodifiable map, such as one from Map.of, would throw UnsupportedOperationException here.
     */
    public void hideLongFieldsForLogger() {
        if (emvParametrization != null) {
            emvParametrization.clear();
        }
        if (params != null) {
            params.clear();
        }
        // Replaced rather than cleared, so emvTags is non-null afterwards even if it was null
        // before.
        emvTags = new EMVTags();
        if (emvApplications != null) {
            emvApplications.clear();
        }
    }
}
