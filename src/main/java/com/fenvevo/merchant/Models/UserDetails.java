/*
 * Holds the merchant account profile as a tree of plain classes whose fields Gson fills from JSON,
 * with @SerializedName mapping the keys that differ from the field names. Callers start at
 * UserDetails and walk down through the business, data, settings and user sections. The only
 * setter is Data.setVatRates. Several getters turn a missing value into an empty list or
 * FeatureSetting.UNAVAILABLE, and most of them store that default back into the field so later
 * calls return the same object.
 */
package com.fenvevo.merchant.Models;

import com.google.gson.annotations.SerializedName;
import com.fenvevo.merchant.serverdriven.model.Error.Proposal;
import com.fenvevo.merchant.serverdriven.model.Field;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class UserDetails {

    Business mBusiness;

    List<CheckoutPreference> mCheckoutPreferences;

    Data mData;

    List<Field> mDescription;

    Settings mSettings;

    User mUser;

    public Business getBusiness() {
        return mBusiness;
    }

    /**
     * Stores Collections.emptyList() in the field when the JSON had no list, so callers never get
     * null. The result is immutable, and add or remove on it throws UnsupportedOperationException.
     */
    public List<CheckoutPreference> getCheckoutPreferences() {
        if (mCheckoutPreferences == null) {
            mCheckoutPreferences = Collections.<CheckoutPreference>emptyList();
        }
        return mCheckoutPreferences;
    }

    public Data getData() {
        return mData;
    }

    /**
     * Unlike getCheckoutPreferences, this never writes the default back. Each call on a null field
     * returns the shared empty list and leaves mDescription null.
     */
    public List<Field> getDescription() {
        return mDescription == null ? Collections.<Field>emptyList() : mDescription;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public User getUser() {
        return mUser;
    }

    public static class Business {

        @SerializedName(value = "address_line_1")
        String mAddressLine1;

        @SerializedName(value = "address_line_2")
        String mAddressLine2;

        String mBusinessName;

        String mCity;

        Country mCountry;

        MerchantCategory mMerchantCategory;

        String mMerchantCode;

        String mPostCode;

        public String getAddressLine1() {
            return mAddressLine1;
        }

        public String getAddressLine2() {
            return mAddressLine2;
        }

        public String getBusinessName() {
            return mBusinessName;
        }

        public String getCity() {
            return mCity;
        }

        public Country getCountry() {
            return mCountry;
        }

        public MerchantCategory getMerchantCategory() {
            return mMerchantCategory;
        }

        public String getMerchantCode() {
            return mMerchantCode;
        }

        public String getPostCode() {
            return mPostCode;
        }

    }

    public static class Country {

        /**
         * Two-letter ISO country code for comparing with getIsoCode().
         */
        public static final String ISOCODE_BRAZIL = "BR";

        Currency mCurrency;

        String mEnName;

        String mIsoCode;

        public Currency getCurrency() {
            return mCurrency;
        }

        public String getEnName() {
            return mEnName;
        }

        public String getIsoCode() {
            return mIsoCode;
        }

    }

    public static class Currency {

        String mCode;

        String mDescription;

        public String getCode() {
            return mCode;
        }

        public String getDescription() {
            return mDescription;
        }

    }

    public static class Data {

        List<BrandingLogo> mBrandingLogos;

        @SerializedName(value = "referral")
        Campaign mCampaign;

        Signup mSignup;

        SupportPhone mSupportPhone;

        @SerializedName(value = "merchant_vat_rates")
        ArrayList<VatRate> mVatRates;

        /**
         * Same caching pattern as getCheckoutPreferences, so the empty default is immutable.
         */
        public List<BrandingLogo> getBrandingLogos() {
            if (mBrandingLogos == null) {
                mBrandingLogos = Collections.<BrandingLogo>emptyList();
            }
            return mBrandingLogos;
        }

        public Campaign getCampaign() {
            return mCampaign;
        }

        public Signup getSignup() {
            return mSignup;
        }

        public SupportPhone getSupportPhone() {
            return mSupportPhone;
        }

        /**
         * Replaces a missing list with a new mutable ArrayList and keeps it, so items added to the
         * returned list stay in this Data object.
         */
        public ArrayList<VatRate> getVatRates() {
            if (mVatRates == null) {
                mVatRates = new ArrayList<>();
            }
            Objects.toString(mVatRates);
            return mVatRates;
        }

        /**
         * Sorts the caller's list in place by VatRate.compareTo, which orders by ascending id, and
         * then keeps that same list object, so later changes by the caller show up here. A null
         * list throws NullPointerException from Collections.sort, and so does any rate with a null
         * id when it is compared.
         */
        public void setVatRates(ArrayList<VatRate> vatRates) {
            Objects.toString(vatRates);
            Collections.sort(vatRates);
            mVatRates = vatRates;
        }

    }

    public static class MerchantCategory {

        String mCode;

        public String getCode() {
            return mCode;
        }

    }

    public static class Settings {

        /**
         * Each FeatureSetting field here is null when its key is missing from the JSON, and its
         * getter swaps that null for FeatureSetting.UNAVAILABLE.
         */
        FeatureSetting mAdvancedMode;

        FeatureSetting mBarcodeScanner;

        /**
         * This is a plain boolean, so a missing key leaves it false, and getCard then reports OFF
         * rather than UNAVAILABLE.
         */
        @SerializedName(value = "sumup_card")
        boolean mCardEnabled;

        FeatureSetting mCashPayment;

        /**
         * Boxed so that a missing value stays null instead of becoming 0. Callers must check for
         * null before unboxing.
         */
        Integer mCheckoutPreferenceId;

        boolean mEmployeesEnabled;

        boolean mIncludeVat;

        FeatureSetting mManualEntry;

        FeatureSetting mMobilePayment;

        boolean mPrintersUnavailable;

        FeatureSetting mReaderPayment;

        FeatureSetting mReferral;

        List<BigDecimal> mTipRates;

        FeatureSetting mTipping;

        FeatureSetting mVirtualTerminalPayment;

        /**
         * Stores UNAVAILABLE in the field on the first call so the default is fixed. The other
         * FeatureSetting getters repeat this pattern, except getCard.
         */
        public FeatureSetting getAdvancedMode() {
            if (mAdvancedMode == null) {
                mAdvancedMode = FeatureSetting.UNAVAILABLE;
            }
            return mAdvancedMode;
        }

        public FeatureSetting getBarcodeScanner() {
            if (mBarcodeScanner == null) {
                mBarcodeScanner = FeatureSetting.UNAVAILABLE;
            }
            return mBarcodeScanner;
        }

        /**
         * Derived from the boolean on each call, so it only ever yields ON or OFF.
         */
        public FeatureSetting getCard() {
            return mCardEnabled ? FeatureSetting.ON : FeatureSetting.OFF;
        }

        public FeatureSetting getCashPayment() {
            if (mCashPayment == null) {
                mCashPayment = FeatureSetting.UNAVAILABLE;
            }
            return mCashPayment;
        }

        public Integer getCheckoutPreferenceId() {
            return mCheckoutPreferenceId;
        }

        public FeatureSetting getManualEntry() {
            if (mManualEntry == null) {
                mManualEntry = FeatureSetting.UNAVAILABLE;
            }
            return mManualEntry;
        }

        public FeatureSetting getMobilePayment() {
            if (mMobilePayment == null) {
                mMobilePayment = FeatureSetting.UNAVAILABLE;
            }
            return mMobilePayment;
        }

        public FeatureSetting getReaderPayment() {
            if (mReaderPayment == null) {
                mReaderPayment = FeatureSetting.UNAVAILABLE;
            }
            return mReaderPayment;
        }

        public FeatureSetting getReferral() {
            if (mReferral == null) {
                mReferral = FeatureSetting.UNAVAILABLE;
            }
            return mReferral;
        }

        /**
         * An empty immutable list when absent, cached like the other list defaults.
         */
        public List<BigDecimal> getTipRates() {
            if (mTipRates == null) {
                mTipRates = Collections.<BigDecimal>emptyList();
            }
            return mTipRates;
        }

        public FeatureSetting getTipping() {
            if (mTipping == null) {
                mTipping = FeatureSetting.UNAVAILABLE;
            }
            return mTipping;
        }

        public FeatureSetting getVirtualTerminalPayment() {
            if (mVirtualTerminalPayment == null) {
                mVirtualTerminalPayment = FeatureSetting.UNAVAILABLE;
            }
            return mVirtualTerminalPayment;
        }

        public boolean isEmployeesEnabled() {
            return mEmployeesEnabled;
        }

        public boolean isIncludeVat() {
            return mIncludeVat;
        }

        public boolean isPrintersUnavailable() {
            return mPrintersUnavailable;
        }

    }

    public static class Signup {

        boolean mEnforced;

        List<VerificationProvider> mIdVerificationProviders;

        String mLabel;

        Proposal mProposal;

        String mSignupFlowType;

        String mUrl;

        /**
         * Returns the raw field, which is null when the JSON has no providers. Unlike the list
         * getters above, it supplies no empty default.
         */
        public List<VerificationProvider> getIdVerificationProviders() {
            return mIdVerificationProviders;
        }

        public String getLabel() {
            return mLabel;
        }

        public String getSignupFlowType() {
            return mSignupFlowType;
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * Returns mProposal, which is null when the JSON carries none.
         */
        public Proposal getVerificationProposal() {
            return mProposal;
        }

        public boolean isEnforced() {
            return mEnforced;
        }

    }

    public static class SupportPhone {

        String mFormatted;

        String mUnformatted;

        public String getFormatted() {
            return mFormatted;
        }

        public String getUnformatted() {
            return mUnformatted;
        }

    }

    public static class User {

        @SerializedName(value = "email")
        String mEMail;

        @SerializedName(value = "first_name")
        String mFirstName;

        @SerializedName(value = "last_name")
        String mLastName;

        String mCredentialsStone;

        boolean mIsMigratedPaylevenBr;

        boolean mSubAccount;

        public String getEMail() {
            return mEMail;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public String getLastName() {
            return mLastName;
        }

        public String getStoneCredentials() {
            return mCredentialsStone;
        }

        public boolean isMigratedPaylevenBr() {
            return mIsMigratedPaylevenBr;
        }

        public boolean isSubAccount() {
            return mSubAccount;
        }

    }

    public static class VerificationProvider {

        String mType;

        public String getType() {
            return mType;
        }

    }

}
