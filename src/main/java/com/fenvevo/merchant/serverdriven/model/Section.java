package com.fenvevo.merchant.serverdriven.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Server-driven screen section, serializable so it can travel inside saved state. Every field
 * except the fields list starts out null or false until a setter fills it.
 */
public class Section extends RefEntity implements Serializable {

    private boolean mOptional;
    private String mTitle;
    private String mText;
    private String mFooter;
    private ToggleControls mToggleControls;
    /**
     * Starts as an empty immutable list so getFields() can return non-null before setFields is
     * called; setFields accepts whatever it is given, including null.
     */
    private List<Field> mFields = Collections.emptyList();
    private FieldSet mFieldset;
    private String mUrl;
    private boolean mHidden;
    private List<ButtonData> mButtons;
    private String mAnimation;
    private Background mBackground;
    private List<ToggleCondition> mToggleConditions;

    public String getAnimation() {
        return mAnimation;
    }

    public Background getBackground() {
        return mBackground;
    }

    /**
     * Gets the {@link ButtonData}s for this Section, may be null as
     * not all sections have buttons.
     *
     * @return {@code ButtonData}s for that section or null if section doesn't have
     * any button
     */
    @Nullable
    public List<ButtonData> getButtons() {
        return mButtons;
    }

    /**
     * Gets a field belonging to that section, in case there is
     * no field for the given ref, null is returned.
     *
     * @param ref Field id.
     * @return {@link Field} corresponding to given ref or null if Ref doesn't exist for that
     * section.
     */
    @Nullable
    public Field getField(String ref) {
        // Looks the ref up in getFields(), so a section with no fields yields null rather than
        // throwing.
        return RefEntity.getEntity(getFields(), ref);
    }

    /**
     * Gets the {@link Field}s for this Section, may be an empty list as
     * not all sections have fields.
     *
     * @return Collections of {@link Field} for that section.
     */
    @NonNull
    public List<Field> getFields() {
        return mFields;
    }

    /**
     * Gets the {@link FieldSet} for this section, may be null as not
     * all sections have it.
     *
     * @return {@link FieldSet} for that section or null if
     * Section doesn't have it.
     */
    @Nullable
    public FieldSet getFieldset() {
        return mFieldset;
    }

    public String getFooter() {
        return mFooter;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Null unless the model is filled in from outside, since this class has no setter for it.
     */
    @Nullable
    public List<ToggleCondition> getToggleConditions() {
        return mToggleConditions;
    }

    public ToggleControls getToggleControls() {
        return mToggleControls;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public boolean isOptional() {
        return mOptional;
    }

    public void setAnimation(String animation) {
        mAnimation = animation;
    }

    public void setBackground(Background background) {
        mBackground = background;
    }

    public void setButtons(List<ButtonData> buttons) {
        mButtons = buttons;
    }

    public void setFields(List<Field> fields) {
        mFields = fields;
    }

    public void setFieldset(FieldSet fieldset) {
        mFieldset = fieldset;
    }

    public void setFooter(String footer) {
        mFooter = footer;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public void setOptional(boolean optional) {
        mOptional = optional;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setToggleControls(ToggleControls toggleControls) {
        mToggleControls = toggleControls;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        // Text, background and toggle conditions are left out of this output.
        return new StringBuffer("Section{")
                .append("optional=").append(mOptional)
                .append(", title='").append(mTitle).append('\'')
                .append(", footer='").append(mFooter).append('\'')
                .append(", toggleControls=").append(mToggleControls)
                .append(", fields=").append(mFields)
                .append(", fieldset=").append(mFieldset)
                .append(", url='").append(mUrl).append('\'')
                .append(", hidden=").append(mHidden)
                .append(", buttons=").append(mButtons)
                .append(", animation='").append(mAnimation)
                .append('\'').append('}').toString();
    }

    /**
     * Constant names are lower case, which makes name() and toString() return lower-case strings.
     */
    public enum Background {
        transparent,
        opaque
    }
}
