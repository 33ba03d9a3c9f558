/*
 * Serializable description of one server-driven screen: its type, texts, progress, sections,
 * buttons, animation, switch control, image map and a map of supplementary info. The list getters
 * replace null with an empty list, so callers and the ref lookups for a button or section can
 * iterate without checking for null. getSuppInfo(key, type) reads one supplementary value only
 * when it has the requested type.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Screen extends RefEntity implements Serializable {

    public static final String IMAGES = "images";
    public static final String RECEIPT_URLS = "receipt_urls";

    public enum Type {
        GENERIC_TABLE,
        PAYMENT_OPTIONS,
        INFORMATION,
        READ_CARD,
        SMS_ENTRY,
        MANUAL_PAYMENT,
        RECEIPT,
        APP_SELECT,
        TX_FAILED,
        SIGNATURE,
        INSTALLMENTS,
        TRANSACTION_PROGRESS,
        TIPPING,
        STONE_PAYMENT;
    }

    private String mText;
    private String mTitle;
    private String mSubtitle;
    private String mMessage;
    private Integer mProgress;
    private List<Section> mSections;
    private Animation mAnimation;
    private SwitchControl mSwitchControl;
    private List<ButtonData> mButtons;
    private Type mType;
    private String mUrl;
    private Map<String, String> mImage;
    private Map<String, Object> mSuppInfo;
    private boolean mSkippable;

    public Animation getAnimation() {
        return mAnimation;
    }

    public ButtonData getButton(String buttonRef) {
        // Searches the list through getButtons, so a screen with no buttons passes an empty list
        // rather than null.
        return RefEntity.getEntity(getButtons(), buttonRef);
    }

    public List<ButtonData> getButtons() {
        // Defaults to an immutable empty list; adding to it throws, and toString still prints the
        // raw field.
        if (mButtons == null) {
            mButtons = Collections.emptyList();
        }
        return mButtons;
    }

    public Map<String, String> getImage() {
        return mImage;
    }

    public String getMessage() {
        return mMessage;
    }

    public Integer getProgress() {
        return mProgress;
    }

    public Section getSection(String sectionRef) {
        return RefEntity.getEntity(getSections(), sectionRef);
    }

    public List<Section> getSections() {
        if (mSections == null) {
            mSections = Collections.emptyList();
        }
        return mSections;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public Map<String, Object> getSuppInfo() {
        return mSuppInfo;
    }

    public SwitchControl getSwitchControl() {
        return mSwitchControl;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    public Type getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean hasSwitchControl() {
        return mSwitchControl != null;
    }

    public boolean isSkippable() {
        return mSkippable;
    }

    public void setType(Type type) {
        mType = type;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Screen");
        sb.append("{");
        sb.append("ref='").append(mRef).append('\'');
        sb.append(", type='").append(mType).append('\'');
        sb.append(", title='").append(mTitle).append('\'');
        sb.append(", subtitle='").append(mSubtitle).append('\'');
        sb.append(", sections=").append(mSections);
        sb.append(", buttons=").append(mButtons);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns null when the map is absent, the key is missing, or the value is not of the
     * requested type, which includes a null value because isInstance(null) is false. For example,
     * a stored "abc" gives "abc" for String.class and null for Integer.class.
     */
    public <T> T getSuppInfo(String key, Class<T> type) {
        if (mSuppInfo != null && mSuppInfo.containsKey(key) && type.isInstance(getSuppInfo().get(key))) {
            return type.cast(getSuppInfo().get(key));
        }
        return null;
    }
}
