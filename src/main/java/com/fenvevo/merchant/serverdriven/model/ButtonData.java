/*
 * Serializable description of one button on a server-driven screen: its label, confirmation,
 * directives, action, accessories, size and flags, plus a few predicates derived from these
 * fields. Size defaults to MEDIUM when it is never set.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.List;

public class ButtonData extends RefEntity implements Serializable {

    public enum Size {
        LARGE, MEDIUM, SMALL;
    }

    private String mName;
    private Confirmation mConfirmation;
    private boolean mDisabled;
    private boolean mPrimary;
    private Directive mDirective;
    private String mAction;
    private String mAttachTo;
    private List<Accessory> mAccessories;
    private String mKeepHistory;
    /**
     * Stays MEDIUM unless setSize is called.
     */
    private Size mSize = Size.MEDIUM;
    private Skip mSkip;
    /**
     * This flag, mAllowed, mCancelDirective and mApplyValidation have getters but no setters in
     * this class.
     */
    private boolean mProminent;
    private boolean mAllowed;
    private Directive mCancelDirective;
    private boolean mApplyValidation;

    public List<Accessory> getAccessories() {
        return mAccessories;
    }

    public String getAction() {
        return mAction;
    }

    public String getAttachTo() {
        return mAttachTo;
    }

    public Directive getCancelDirective() {
        return mCancelDirective;
    }

    public Confirmation getConfirmation() {
        return mConfirmation;
    }

    public Directive getDirective() {
        return mDirective;
    }

    public String getKeepHistory() {
        return mKeepHistory;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns whether the button is prominent.
     *
     * @return true if the button is prominent
     */
    public boolean getProminent() {
        return mProminent;
    }

    public Size getSize() {
        return mSize;
    }

    public Skip getSkip() {
        return mSkip;
    }

    /**
     * True only when the list exists and has at least one element, so it is the one to use when
     * accessories may be absent.
     */
    public boolean hasAccesories() {
        return mAccessories != null && !mAccessories.isEmpty();
    }

    /**
     * mAccessories must be non-null here; unlike hasAccesories, this version does not check for
     * null.
     */
    public boolean hasAccessories() {
        return !mAccessories.isEmpty();
    }

    public boolean hasCancelDirective() {
        return mCancelDirective != null;
    }

    /**
     * mConfirmation must be non-null. The result is true only when the confirmation has a
     * notification and its show flag is set.
     */
    public boolean hasValidConfirmation() {
        return mConfirmation.getNotification() != null && mConfirmation.isShow();
    }

    public boolean isAllowed() {
        return mAllowed;
    }

    public boolean isApplyValidation() {
        return mApplyValidation;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public boolean isPrimary() {
        return mPrimary;
    }

    public void setAccessories(List<Accessory> accessories) {
        mAccessories = accessories;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setAttachTo(String attachTo) {
        mAttachTo = attachTo;
    }

    public void setConfirmation(Confirmation confirmation) {
        mConfirmation = confirmation;
    }

    public void setDirective(Directive directive) {
        mDirective = directive;
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    public void setKeepHistory(String keepHistory) {
        mKeepHistory = keepHistory;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPrimary(boolean primary) {
        mPrimary = primary;
    }

    public void setSize(Size size) {
        mSize = size;
    }

    public void setSkip(Skip skip) {
        mSkip = skip;
    }

    @Override
    public String toString() {
        // Prints name through skip only; ref, size, prominent, allowed, cancel directive and
        // apply-validation do not appear.
        final StringBuffer sb = new StringBuffer("Button{");
        sb.append("name='").append(mName).append('\'');
        sb.append(", confirmation=").append(mConfirmation);
        sb.append(", disabled=").append(mDisabled);
        sb.append(", primary=").append(mPrimary);
        sb.append(", directive=").append(mDirective);
        sb.append(", action='").append(mAction).append('\'');
        sb.append(", attachTo='").append(mAttachTo).append('\'');
        sb.append(", accessories=").append(mAccessories);
        sb.append(", keepHistory='").append(mKeepHistory).append('\'');
        sb.append(", skip=").append(mSkip);
        sb.append('}');
        return sb.toString();
    }
}
