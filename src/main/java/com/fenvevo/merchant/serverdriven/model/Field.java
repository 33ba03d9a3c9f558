/*
 * Serializable description of one input field on a server-driven screen: its title, type,
 * keyboard, default and allowed values, validation, accessories, and the hashed and masked flags.
 * KeyboardType maps each server keyboard name to an EditorInfo input-type value, plus a raw-input
 * flag. Accessories are defaulted lazily to an empty list, so checking for them never fails on
 * null.
 */
package com.fenvevo.merchant.serverdriven.model;

import android.view.inputmethod.EditorInfo;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Field extends RefEntity implements Serializable {

    public enum Type {
        TEXT;
    }

    public enum KeyboardType {
        /**
         * TEXT and DEFAULT map to the same input class. NUMPAD is the only constant whose
         * raw-input flag is true.
         */
        PHONE(EditorInfo.TYPE_CLASS_PHONE, false),
        TEXT(EditorInfo.TYPE_CLASS_TEXT, false),
        NUMPAD(EditorInfo.TYPE_CLASS_NUMBER, true),
        DEFAULT(EditorInfo.TYPE_CLASS_TEXT, false),
        /**
         * EMAIL holds the email variation constant with the TYPE_CLASS_TEXT class bit combined
         * into it.
         */
        EMAIL(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, false);

        private int mKeyboardType;
        private boolean mRawInput;

        KeyboardType(final int type, boolean isRawInput) {
            mKeyboardType = type;
            mRawInput = isRawInput;
        }

        public final int getType() {
            return mKeyboardType;
        }

        public final boolean isRawInput() {
            return mRawInput;
        }
    }

    private String mTitle;
    /**
     * see {@link Type} for supported types.
     */
    private Type mType;
    /**
     * Used whenever no keyboard type has been assigned.
     */
    private KeyboardType mKeyboardType = KeyboardType.DEFAULT;
    private boolean mDisabled;
    private String mDefaultValue;
    private List<String> mPossibleValues;
    private String mPlaceholderText;
    private Validation mValidation;
    private List<Accessory> mAccessories;
    private boolean mHashed;
    private boolean mMasked;
    private String mInfoUrl;

    public List<Accessory> getAccessories() {
        // The empty list returned by Collections.emptyList is immutable, so adding to a defaulted
        // list throws UnsupportedOperationException. setAccessories(null) restores the null state
        // until the next call here.
        if (mAccessories == null) {
            mAccessories = Collections.emptyList();
        }
        return mAccessories;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getInfoUrl() {
        return mInfoUrl;
    }

    public KeyboardType getKeyboardType() {
        return mKeyboardType;
    }

    public String getPlaceholderText() {
        return mPlaceholderText;
    }

    public List<String> getPossibleValues() {
        return mPossibleValues;
    }

    public String getTitle() {
        return mTitle;
    }

    public Type getType() {
        return mType;
    }

    public Validation getValidation() {
        return mValidation;
    }

    public boolean hasAccessories() {
        // Goes through the getter, so a null list counts as no accessories instead of throwing.
        return !getAccessories().isEmpty();
    }

    public boolean hasValidation() {
        return mValidation != null;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public boolean isHashed() {
        return mHashed;
    }

    public boolean isMasked() {
        return mMasked;
    }

    public void setAccessories(List<Accessory> accessories) {
        mAccessories = accessories;
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    public void setHashed(boolean hashed) {
        mHashed = hashed;
    }

    public void setInfoUrl(String infoUrl) {
        mInfoUrl = infoUrl;
    }

    public void setMasked(boolean masked) {
        mMasked = masked;
    }

    public void setPlaceholderText(String placeholderText) {
        mPlaceholderText = placeholderText;
    }

    public void setPossibleValues(List<String> possibleValues) {
        mPossibleValues = possibleValues;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setValidation(Validation validation) {
        mValidation = validation;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Field{");
        sb.append("title='").append(mTitle).append('\'');
        sb.append(", type='").append(mType).append('\'');
        sb.append(", keyboardType='").append(mKeyboardType).append('\'');
        sb.append(", disabled=").append(mDisabled);
        sb.append(", defaultValue='").append(mDefaultValue).append('\'');
        sb.append(", possibleValues=").append(mPossibleValues);
        sb.append(", placeholderText='").append(mPlaceholderText).append('\'');
        sb.append(", validation=").append(mValidation);
        // Reads the field directly, so it prints null until getAccessories has defaulted the list.
        sb.append(", accessories=").append(mAccessories);
        sb.append(", hashed=").append(mHashed);
        sb.append(", masked=").append(mMasked);
        sb.append(", infoUrl='").append(mInfoUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
