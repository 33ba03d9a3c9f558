/*
 * Maps rows of the merchant_credentials table to per-vendor payment settings. Static lookups ask
 * the generated table helper for the first row with a given vendor string, most of them also
 * requiring active=1 and enabled=1, and either return that row or test it for null. Each row's
 * merchant field holds a JSON string whose keys differ by vendor. The get...MerchantResponse
 * methods parse that string into an immutable holder class, and they log and return null when
 * parsing or a key lookup fails. Saving, refreshing, updating and JSON export are all delegated to
 * MerchantCredentialTableWelroRia.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.MerchantCredentialTableWelroRia;

@WelroRiaTable(tableName = "merchant_credentials", superClass = "AbstractBean")
public class MerchantCredential extends AbstractBean implements WelroRiaInterface {
    /**
     * Vendor strings matched against the vendor column by every static lookup below; they are not
     * final, so reassigning one changes which rows all of those lookups match.
     */
    public static String INPAY = "inpay";
    public static String P24 = "welrilin";
    public static String PRIDALIA = "pridalia_softpos";
    public static String PEP_SOFTPOS = "pep_softpos";
    public static String VIVA = "vivawallet_softpos";

    /**
     * Matched against the vendor constants above; merchant holds the vendor-specific JSON that the
     * get...MerchantResponse methods parse.
     */
    public String vendor;
    public String merchant;
    public boolean enabled;
    public String currency;
    public String email;

    public MerchantCredential() {

    }

    /**
     * Sets only the id; the other fields keep Java defaults (null, false) until a setter or
     * refresh fills them.
     */
    public MerchantCredential(UUID id) {
        super();
        this.id = id;
    }

    /**
     * Runs the same query as getInpayCredential, so a check followed by a get is two separate
     * queries, and a row changed in between can make their results disagree.
     */
    public static boolean isInpayCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + INPAY + "'", null) != null;
    }

    public static MerchantCredential getInpayCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + INPAY + "'", null);
    }

    /**
     * The BLIK pair matches the P24 vendor string, not a vendor named for BLIK.
     */
    public static boolean isBlikCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + P24 + "'", null) != null;
    }

    public static MerchantCredential getBlikCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + P24 + "'", null);
    }

    public static boolean isPridaliaDataSoftPosCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + PRIDALIA + "'", null) != null;
    }

    public static MerchantCredential getPridaliaSoftPosCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + PRIDALIA + "'", null);
    }

    /**
     * Unlike isPePSoftPosCredential, this ignores the active and enabled flags, so it can be true
     * while isPePSoftPosCredential is false, e.g. for a row with enabled=0.
     */
    public static boolean hasPePSoftPosCredential() {
        return MerchantCredentialTableWelroRia.getFirst("vendor='" + PEP_SOFTPOS + "'", null) != null;
    }

    public static boolean isPePSoftPosCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + PEP_SOFTPOS + "'", null) != null;
    }

    public static MerchantCredential getPePSoftPosCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + PEP_SOFTPOS + "'", null);
    }

    public static boolean isVivaSoftPosCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + VIVA + "'", null) != null;
    }

    public static MerchantCredential getVivaSoftPosCredential() {
        return MerchantCredentialTableWelroRia.getFirst("active=1 AND enabled=1 AND vendor='" + VIVA + "'", null);
    }

    /**
     * Builds the login, password and merchant_id object in the same key layout that
     * getPridaliaSoftPosMerchantResponse reads back from the device. Null arguments are not rejected
     * here.
     */
    public static JSONObject createPridaliaObject(String login, String pass, String mId) {
        // In org.json a put with a null value removes the key, so a null argument leaves that key
        // out, and reading it back with getString then fails.
        JSONObject o = new JSONObject();
        try {
            o.put("login", login);
            o.put("password", pass);
            o.put("merchant_id", mId);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned, not null.
            Log.e(MerchantCredential.class.getName(), e.toString(), e);
        }
        return o;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns null unless the device reports Pridalia, and also when either JSON string is malformed
     * or lacks a required key; callers must check for null.
     */
    public PridaliaSoftPosMerchantResponse getPridaliaSoftPosMerchantResponse(Device device) {
        // The try also covers the device check, so a null device ends in the logged null return
        // rather than an exception reaching the caller.
        try {
            if (device.isPridalia()) {
                // The device serial number field holds the terminal's JSON login data
                JSONObject o = new JSONObject(device.deviceSerialNumber);
                // The device JSON supplies login, password and merchant_id, while this
                // credential's own merchant JSON supplies api_key and alliance_code.
                JSONObject mo = new JSONObject(this.merchant);
                // getLong also accepts a numeric string, so merchant_id 42 or "42" both give 42L;
                // a non-numeric value throws and ends in null.
                return new PridaliaSoftPosMerchantResponse(
                        o.getString("login"),
                        o.getString("password"),
                        o.getLong("merchant_id"),
                        mo.getString("api_key"),
                        mo.getString("alliance_code")
                );
            }
        } catch (Exception e) {
            Log.e(MerchantCredential.class.getName(), e.toString(), e);
        }
        return null;
    }

    public InpayMerchantResponse getInpayMerchantResponse() {
        try {
            // Expects api_key and api_secret in the merchant JSON; malformed text or a missing key
            // is logged and yields null, so callers must check.
            JSONObject o = new JSONObject(this.merchant);
            return new InpayMerchantResponse(o.getString("api_key"), o.getString("api_secret"));
        } catch (Exception e) {
            Log.e(MerchantCredential.class.getName(), e.toString(), e);
            return null;
        }
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return MerchantCredentialTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    public String getMerchant() {
        return merchant;
    }

    public PePSoftPosMerchantResponse getPePSoftPosMerchantResponse() {
        try {
            // Expects username, password and merchant keys; any failure is logged and yields null.
            JSONObject o = new JSONObject(this.merchant);
            return new PePSoftPosMerchantResponse(
                    o.getString("username"),
                    o.getString("password"),
                    o.getString("merchant")
            );
        } catch (Exception e) {
            Log.e(MerchantCredential.class.getName(), e.toString(), e);
            return null;
        }
    }

    public Przelewy24MerchantResponse getPrzelewy24MerchantResponse() {
        try {
            JSONObject o = new JSONObject(this.merchant);
            return new Przelewy24MerchantResponse(
                    Integer.parseInt(o.getString("merchant_id")),
                    o.getString("crc_key")
            );
        } catch (Exception e) {
            Log.e(MerchantCredential.class.getName(), e.toString(), e);
            return null;
        }
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return MerchantCredentialTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    public String getVendor() {
        return vendor;
    }

    public VivaSoftPosMerchantResponse getVivaSoftPosMerchantResponse() {
        try {
            JSONObject o = new JSONObject(this.merchant);
            // isv_amount_percent is read as a double; getInt truncates isv_amount_fee, so 2.9
            // becomes 2, and a non-numeric value throws and yields null.
            return new VivaSoftPosMerchantResponse(
                    o.getString("client_id"),
                    o.getString("client_secret"),
                    o.getString("source_code"),
                    o.getDouble("isv_amount_percent"),
                    o.getInt("isv_amount_fee")
            );
        } catch (Exception e) {
            Log.e(MerchantCredential.class.getName(), e.toString(), e);
            return null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * SQL failures are only logged, so a caller cannot tell a failed save from a successful one.
     */
    @Override
    public void persist() {
        try {
            MerchantCredentialTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(MerchantCredential.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Not wrapped in a try, unlike persist and update, so any unchecked exception from the helper
     * reaches the caller.
     */
    @Override
    public void refresh() {
        MerchantCredentialTableWelroRia.refresh(this);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * Applies the builder's changes to this row through the helper; an SQLException is logged and
     * swallowed.
     */
    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            MerchantCredentialTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(MealSizeType.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Immutable result of getPridaliaSoftPosMerchantResponse that combines the device's login
     * fields with this credential's key fields.
     */
    public static class PridaliaSoftPosMerchantResponse {

        public final String allianceCode;

        public final String apiKey;

        public final String login;
        public final String password;
        public final long merchantId;

        /**
         * Argument order differs from field order: apiKey comes before allianceCode, matching the
         * call in getPridaliaSoftPosMerchantResponse.
         */
        public PridaliaSoftPosMerchantResponse(String login, String password, long merchantId, String apiKey, String allianceCode) {
            this.login = login;
            this.password = password;
            this.merchantId = merchantId;
            this.allianceCode = allianceCode;
            this.apiKey = apiKey;
        }

        public String getAllianceCode() {
            return allianceCode;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getLogin() {
            return login;
        }

        public long getMerchantId() {
            return merchantId;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Immutable pair parsed from api_key and api_secret by getInpayMerchantResponse.
     */
    public static class InpayMerchantResponse {
        public final String key;
        public final String secret;

        public InpayMerchantResponse(String key, String secret) {
            this.key = key;
            this.secret = secret;
        }

        public String getKey() {
            return key;
        }

        public String getSecret() {
            return secret;
        }
    }

    /**
     * Built by getPrzelewy24MerchantResponse from merchant_id and crc_key; getId returns
     * merchantId.
     */
    public static class Przelewy24MerchantResponse {
        public final int merchantId;
        public final String crc;

        public Przelewy24MerchantResponse(int merchantId, String crc) {
            this.merchantId = merchantId;
            this.crc = crc;
        }

        public String getCrc() {
            return crc;
        }

        public int getId() {
            return merchantId;
        }
    }

    /**
     * Holds the username, password and merchant strings exactly as read from the merchant JSON.
     */
    public static class PePSoftPosMerchantResponse {
        public final String username;
        public final String password;
        public final String merchant;

        public PePSoftPosMerchantResponse(String username, String password, String merchant) {
            this.username = username;
            this.password = password;
            this.merchant = merchant;
        }

        public String getMerchant() {
            return merchant;
        }

        public String getPassword() {
            return password;
        }

        public String getUsername() {
            return username;
        }
    }

    /**
     * percent and fee come straight from isv_amount_percent and isv_amount_fee with no unit or
     * scale conversion here.
     */
    public static class VivaSoftPosMerchantResponse {
        public final String clientId;
        public final String clientSecret;
        public final String sourceCode;
        public final double percent;
        public final int fee;

        public VivaSoftPosMerchantResponse(String clientId, String clientSecret, String sourceCode, double percent, int fee) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.sourceCode = sourceCode;
            this.percent = percent;
            this.fee = fee;
        }

        public String getClientId() {
            return clientId;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public int getFee() {
            return fee;
        }

        public double getPercent() {
            return percent;
        }

        public String getSourceCode() {
            return sourceCode;
        }
    }
}
