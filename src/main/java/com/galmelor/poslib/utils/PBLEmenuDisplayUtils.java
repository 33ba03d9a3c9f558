/*
 * Supplies the e-menu's themed look: colors, button backgrounds and typefaces for views. Almost
 * every getter reads the shared static emenuSettings. When that object or the specific color field
 * is null, the getter falls back to a color resource, or to a palette chosen by the EmenuColor
 * preference from PBLPreferencesUtils with blue passed as the default. Stored colors are treated
 * as RGB and made opaque by adding 0xFF000000 before use. Each call reads emenuSettings as it is
 * at that moment, so assigning or replacing it changes the results of later calls. Typefaces are
 * loaded from assets on first request and cached in static fields.
 */
package com.galmelor.poslib.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.EmenuSettings;
import com.galmelor.poslib.enums.EmenuColor;

public class PBLEmenuDisplayUtils {

    /**
     * Shared theme source for every getter here. When it is null, all getters return their
     * built-in defaults and isShadow returns true. Each field read from it is checked for null
     * separately, so a partly filled settings object mixes custom values with defaults.
     */
    public static EmenuSettings emenuSettings;

    /**
     * Source Sans Pro typefaces cached by getSourceSansProTypeface. Each stays null until first
     * requested. There is no medium field because medium requests reuse sourceSansProRegular.
     */
    public static Typeface sourceSansProRegular;
    public static Typeface sourceSansProSemibold;
    public static Typeface sourceSansProBold;
    public static Typeface sourceSansProLight;
    public static Typeface sourceSansProBlack;

    /**
     * Raleway typefaces cached by getRalewayTypeface. Each is created from its asset file on first
     * request and reused for every later call, whatever Context is passed.
     */
    public static Typeface ralewayRegular;
    public static Typeface ralewaySemibold;
    public static Typeface ralewayBold;
    public static Typeface ralewayLight;
    public static Typeface ralewayBlack;
    public static Typeface ralewayMedium;

    /**
     * Weights accepted by the two typeface getters. Raleway has a separate file for each weight,
     * while Source Sans Pro maps medium onto regular.
     */
    public enum FontType {
        regular,
        semibold,
        bold,
        light,
        black,
        medium;

        /**
         * Returns a new array on each call, in declaration order, so a caller can modify it
         * without affecting other callers.
         */
        public static FontType[] getAll() {
            return new FontType[] { regular, semibold, bold, light, black, medium };
        }
    }

    /**
     * Kinds of text view styled by getFont and getTextColor; each kind reads its own settings
     * fields and has its own default. The pairs category/category_active and button/cta share a
     * font field but read different color fields.
     */
    public enum eMenuViewType {
        title,
        label,
        description,
        extra_text,
        category,
        category_active,
        button,
        cta,
        item_name,
        price,
        item_name_detail,
        price_detail;

        /**
         * Builds a new array each call, holding the same twelve values in declaration order.
         */
        public static eMenuViewType[] getAll() {
            return new eMenuViewType[] { title, label, description, extra_text, category, category_active, button, cta, item_name, price, item_name_detail, price_detail };
        }
    }

    /**
     * Does nothing when no side panel background color is set, so the view keeps whatever
     * background it already had.
     */
    public static void setMenuBackgroundColor(View view) {
        if (emenuSettings != null && emenuSettings.getSidePanelBackgroundColor() != null) {
            // Adding 0xFF000000 turns a stored RGB value into an opaque ARGB color; for example
            // 0x336699 becomes 0xFF336699. This holds only while the stored value lies between 0
            // and 0xFFFFFF.
            view.setBackgroundColor(emenuSettings.getSidePanelBackgroundColor() + 0xFF000000);
        }
    }

    /**
     * Builds a state list for side panel items. Checked or pressed items show the item background
     * with its first layer filled in getSidePanelActiveTabColor, and every other state shows the
     * resource unchanged.
     */
    public static StateListDrawable getMenuFunctionBackgroundStates(Context context) {
        int res = R.drawable.emenu_background_item;
        // mutate() gives this call its own copy of the layer list, so recoloring layer 0 does not
        // change the shared resource seen by other views. The casts require emenu_background_item
        // to be a LayerDrawable whose layer 0 is a GradientDrawable; otherwise a
        // ClassCastException is thrown.
        GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) ContextCompat.getDrawable(context, res).mutate()).getDrawable(0);
        drawable.setColor(getSidePanelActiveTabColor(context));
        StateListDrawable states = new StateListDrawable();
        // A state list uses the first entry that fits, so the empty wildcard entry must stay last
        // or it would hide the checked and pressed entries. Checked and pressed share one drawable
        // instance.
        states.addState(new int[]{android.R.attr.state_checked}, drawable);
        states.addState(new int[]{android.R.attr.state_pressed}, drawable);
        // This second getDrawable call gives the default state an instance separate from the
        // recolored one, so the default keeps the resource's own fill.
        states.addState(new int[]{}, ContextCompat.getDrawable(context, res).mutate());
        return states;
    }

    /**
     * Both this method and changeBackgroundCTA route through applyBackgroundKeepPadding, so the
     * themed drawable replaces the background without disturbing the view's padding.
     */
    public static void changeBackground(View view, Context context) {
        applyBackgroundKeepPadding(view, getButtonDrawable(context));
    }

    public static void changeBackgroundCTA(View view, Context context) {
        applyBackgroundKeepPadding(view, getCTAButtonDrawable(context));
    }

    /**
     * setBackground can replace the view's padding with the new drawable's padding. The four
     * values are therefore read before the call and restored after it; swapping these steps would
     * lose the layout padding.
     */
    public static void applyBackgroundKeepPadding(View view, Drawable drawable) {
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();

        view.setBackground(drawable);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * With both CTA colors set, returns the blue rounded resource recolored by state. Otherwise it
     * returns the rounded resource matching the EmenuColor preference.
     */
    public static Drawable getCTAButtonDrawable(Context context) {
        // Both colors are needed because the state list uses one for checked and pressed and the
        // other for enabled. If either is missing, the preference palette is used instead.
        if (emenuSettings != null && emenuSettings.getCTAButtonBackgroundColor() != null && emenuSettings.getActiveCTAButtonBackgroundColor() != null) {
            Drawable buttonDrawable = ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_blue);
            // The first matching entry wins, so a checked or pressed view gets the active color
            // even though it is also enabled. A disabled view that is neither checked nor pressed
            // matches no entry here.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked }, // checked
                    new int[] { android.R.attr.state_pressed }, // pressed
                    new int[] { android.R.attr.state_enabled } // enabled
            };

            // Index i of colors pairs with index i of states. For example, a stored active CTA
            // color 0x112233 gives 0xFF112233 while the button is checked or pressed.
            int[] colors = new int[] {
                    emenuSettings.getActiveCTAButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getActiveCTAButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getCTAButtonBackgroundColor() + 0xFF000000
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            // mutate() keeps the new fill from spreading to other users of the same resource. The
            // cast requires the resource's root to be a GradientDrawable. mutate() returns the
            // same object, so returning buttonDrawable returns the recolored drawable.
            GradientDrawable x = (GradientDrawable) buttonDrawable.mutate();
            x.setColor(colorStateList);
            return buttonDrawable;
        }

        // Each listed preference color maps to its own rounded button resource.
        switch (PBLPreferencesUtils.getEmenuColor(EmenuColor.blue)) {
            case blue:
                return ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_blue);
            case green:
                return ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_green);
            case pink:
                return ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_pink);
            case yellow:
                return ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_yellow);
            case red:
                return ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_red);
        }

        // Reached only when the preference value matches none of the cases above; such a value
        // also gets the blue resource.
        return ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_blue);
    }

    /**
     * Uses the same state scheme as getCTAButtonDrawable, but on the gray rounded resource and
     * with the regular button colors. Its only fallback is the plain gray resource; the EmenuColor
     * preference is not consulted.
     */
    public static Drawable getButtonDrawable(Context context) {
        if (emenuSettings != null && emenuSettings.getButtonBackgroundColor() != null && emenuSettings.getActiveButtonBackgroundColor() != null) {
            Drawable buttonDrawable = ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_gray);
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked }, // checked
                    new int[] { android.R.attr.state_pressed }, // pressed
                    new int[] { android.R.attr.state_enabled } // enabled
            };

            // Active button color for checked and pressed, normal button color for enabled, each
            // made opaque as elsewhere.
            int[] colors = new int[] {
                    emenuSettings.getActiveButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getActiveButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getButtonBackgroundColor() + 0xFF000000
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            GradientDrawable x = (GradientDrawable) buttonDrawable.mutate();
            x.setColor(colorStateList);
            return buttonDrawable;
        }

        return ContextCompat.getDrawable(context, R.drawable.emenu_rounded_button_gray);
    }

    /**
     * Picks the bordered language drawable for the string returned by
     * PBLPreferencesUtils.getEmenuLanguage, which is called with
     * PBLUtils.getLocaleString(context).
     */
    public static Drawable getLanguageDrawable(Context context) {
        String localeLanguage = PBLPreferencesUtils.getEmenuLanguage(PBLUtils.getLocaleString(context));

        // Codes are matched exactly and case-sensitively. Only "ru", "pl" and "bg" have their own
        // drawables; any other value, such as "en" or "RU", gets the English border.
        switch (localeLanguage) {
            case "ru":
                return ContextCompat.getDrawable(context, R.drawable.russian_border);
            case "pl":return ContextCompat.getDrawable(context, R.drawable.polish_border);
            case "bg":return ContextCompat.getDrawable(context, R.drawable.bulgarian_border);
            default:return ContextCompat.getDrawable(context, R.drawable.english_border);
        }
    }

    /**
     * Returns the stored cover background made opaque, or the white resource when settings or the
     * field are null.
     */
    public static int getCoverColor(Context context) {
        if (emenuSettings != null && emenuSettings.getCoverBackgroundColor() != null) {
            return emenuSettings.getCoverBackgroundColor() + 0xFF000000;
        }

        return ContextCompat.getColor(context, R.color.white);
    }

    /**
     * Only the button background color is checked. The fill from emenu_circle_button_gray is kept,
     * and just the outline takes that color.
     */
    public static Drawable getCircleButtonResource(Context context) {
        if (emenuSettings != null && emenuSettings.getButtonBackgroundColor() != null) {
            // The drawable is mutated before it is stroked, so the stroke applies only to this
            // drawable instance and not to the shared resource state. The stroke is 1 dp wide and dashed
            // with 2 px dashes and 2 px gaps.
            GradientDrawable x = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.emenu_circle_button_gray).mutate();
            x.setStroke(PBLDisplayUtils.convertDpToPixel(1.0F, context), emenuSettings.getButtonBackgroundColor() + 0xFF000000, 2.0F, 2.0F);
            return x;
        }
        return ContextCompat.getDrawable(context, R.drawable.emenu_circle_button_gray);
    }

    /**
     * Falls back to getMainColor. So without a side panel active icon color, the active icon
     * follows the CTA background color, or failing that the preference palette.
     */
    public static int getMenuFunctionActiveColor(Context context) {
        if (emenuSettings != null && emenuSettings.getSidePanelActiveIconColor() != null) {
            return emenuSettings.getSidePanelActiveIconColor() + 0xFF000000;
        }
        return getMainColor(context);
    }

    /**
     * Delegates to getRecordSelectedColor. Neither method reads emenuSettings; both return the
     * emenu_record_selected resource.
     */
    public static int getRecordSelected(Context context) {
        return getRecordSelectedColor(context);
    }

    /**
     * The default, emenu_main_buttons_gray, is the same one getButtonBackgroundColor uses.
     */
    public static int getMenuFunctionColor(Context context) {
        if (emenuSettings != null && emenuSettings.getSidePanelIconColor() != null) {
            return emenuSettings.getSidePanelIconColor() + 0xFF000000;
        }
        return ContextCompat.getColor(context, R.color.emenu_main_buttons_gray);
    }

    /**
     * Unlike the other state-based buttons, this list has an explicit disabled entry, so a
     * disabled view that is neither checked nor pressed gets the normal button color. Checked and
     * pressed come first and still win over it.
     */
    public static Drawable getOvalButtonResource(Context context) {
        if (emenuSettings != null && emenuSettings.getActiveButtonBackgroundColor() != null && emenuSettings.getButtonBackgroundColor() != null) {
            Drawable buttonDrawable = ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_gray);
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked }, // checked
                    new int[] { android.R.attr.state_pressed }, // pressed
                    new int[] { android.R.attr.state_enabled }, // enabled
                    new int[] { -android.R.attr.state_enabled } // disabled
            };

            int[] colors = new int[] {
                    emenuSettings.getActiveButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getActiveButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getButtonBackgroundColor() + 0xFF000000
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            GradientDrawable x = (GradientDrawable) buttonDrawable.mutate();
            x.setColor(colorStateList);
            return buttonDrawable;
        }
        return ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_gray);
    }

    /**
     * Oval counterpart of getCTAButtonDrawable. It uses the same colors and state order, but
     * builds on the oval resources and has an explicit default case in the switch instead of a
     * return after it.
     */
    public static Drawable getOvalCTAButtonResource(Context context) {
        if (emenuSettings != null && emenuSettings.getCTAButtonBackgroundColor() != null && emenuSettings.getActiveCTAButtonBackgroundColor() != null) {
            Drawable buttonDrawable = ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_blue);
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked }, // checked
                    new int[] { android.R.attr.state_pressed }, // pressed
                    new int[] { android.R.attr.state_enabled } // enabled
            };

            int[] colors = new int[] {
                    emenuSettings.getActiveCTAButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getActiveCTAButtonBackgroundColor() + 0xFF000000,
                    emenuSettings.getCTAButtonBackgroundColor() + 0xFF000000
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);

            GradientDrawable x = (GradientDrawable) buttonDrawable.mutate();
            x.setColor(colorStateList);
            return buttonDrawable;
        } else {
            // Any preference value not listed falls to the default case and gets the blue oval
            // resource.
            switch (PBLPreferencesUtils.getEmenuColor(EmenuColor.blue)) {
                case blue:
                    return ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_blue);
                case green:
                    return ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_green);
                case pink:
                    return ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_pink);
                case yellow:
                    return ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_yellow);
                case red:
                    return ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_red);

                default:
                    return ContextCompat.getDrawable(context, R.drawable.emenu_oval_button_blue);
            }
        }
    }

    /**
     * Returns the stored active CTA color made opaque. Without it, returns the preference
     * palette's *_selected color, and the blue one when the preference matches no case.
     */
    public static int getActiveMainColor(Context context) {
        if (emenuSettings != null && emenuSettings.getActiveCTAButtonBackgroundColor() != null) {
            return emenuSettings.getActiveCTAButtonBackgroundColor() + 0xFF000000;
        } else {
            switch (PBLPreferencesUtils.getEmenuColor(EmenuColor.blue)) {
                case blue:
                    return ContextCompat.getColor(context, R.color.emenu_button_blue_selected);
                case green:
                    return ContextCompat.getColor(context, R.color.emenu_button_green_selected);
                case pink:
                    return ContextCompat.getColor(context, R.color.emenu_button_pink_selected);
                case yellow:
                    return ContextCompat.getColor(context, R.color.emenu_button_yellow_selected);
                case red:
                    return ContextCompat.getColor(context, R.color.emenu_button_red_selected);
            }
        }
        return ContextCompat.getColor(context, R.color.emenu_button_blue_selected);
    }

    /**
     * Reads the same sources as getActiveMainColor, but a stored color gets alpha 0x80 instead of
     * 0xFF: 0x336699 becomes 0x80336699, about half opacity. The palette fallback returns the same
     * selected colors as getActiveMainColor, with no alpha change applied here.
     */
    public static int getActiveMainColorPressed(Context context) {
        if (emenuSettings != null && emenuSettings.getActiveCTAButtonBackgroundColor() != null) {
            return emenuSettings.getActiveCTAButtonBackgroundColor() + 0x80000000;
        } else {
            switch (PBLPreferencesUtils.getEmenuColor(EmenuColor.blue)) {
                case blue:
                    return ContextCompat.getColor(context, R.color.emenu_button_blue_selected);
                case green:
                    return ContextCompat.getColor(context, R.color.emenu_button_green_selected);
                case pink:
                    return ContextCompat.getColor(context, R.color.emenu_button_pink_selected);
                case yellow:
                    return ContextCompat.getColor(context, R.color.emenu_button_yellow_selected);
                case red:
                    return ContextCompat.getColor(context, R.color.emenu_button_red_selected);
            }
        }
        return ContextCompat.getColor(context, R.color.emenu_button_blue_selected);
    }

    /**
     * Only checks the path for null: its content is not inspected, and whether the file exists is
     * not checked.
     */
    public static boolean isCover() {
        if (emenuSettings != null && emenuSettings.getCoverImagePath() != null) {
            return true;
        }
        return false;
    }

    /**
     * Shadowed tiles are the default: null settings give true. With settings present, only the
     * shadow TileStyle gives true.
     */
    public static boolean isShadow() {
        return emenuSettings == null || emenuSettings.getTileStyle() == EmenuSettings.ShadowStyle.shadow;
    }

    /**
     * Does not read emenuSettings, so this color cannot be themed through it.
     */
    public static int getRecordSelectedColor(Context context) {
        return ContextCompat.getColor(context, R.color.emenu_record_selected);
    }

    /**
     * Falls back to the translucent resource rather than white, as getSidePanelActiveTabColor
     * does.
     */
    public static int getCategoryBackgroundColor(Context context) {
        if (emenuSettings != null && emenuSettings.getCategoryBackgroundColor() != null) {
            return emenuSettings.getCategoryBackgroundColor() + 0xFF000000;
        } else {
            return ContextCompat.getColor(context, R.color.translucent);
        }
    }

    /**
     * getMenuFunctionBackgroundStates uses this color to fill checked and pressed side panel
     * items.
     */
    public static int getSidePanelActiveTabColor(Context context) {
        if (emenuSettings != null && emenuSettings.getSidePanelActiveTabBackgroundColor() != null) {
            return emenuSettings.getSidePanelActiveTabBackgroundColor() + 0xFF000000;
        } else {
            return ContextCompat.getColor(context, R.color.translucent);
        }
    }

    /**
     * Returns the stored tile color made opaque, or white by default.
     */
    public static int getTileColor(Context context) {
        if (emenuSettings != null && emenuSettings.getTileColor() != null) {
            return emenuSettings.getTileColor() + 0xFF000000;
        } else {
            return ContextCompat.getColor(context, R.color.white);
        }
    }

    /**
     * Returns the stored border color made opaque, or the emenu_gray_very_light resource when
     * unset.
     */
    public static int getMenuBorderColor(Context context) {
        if (emenuSettings != null && emenuSettings.getBorderColor() != null) {
            return emenuSettings.getBorderColor() + 0xFF000000;
        } else {
            return ContextCompat.getColor(context, R.color.emenu_gray_very_light);
        }
    }

    /**
     * Returns the page background from settings, or white by default, with the same opaque
     * conversion as the other color getters.
     */
    public static int getBackgroundColor(Context context) {
        if (emenuSettings != null && emenuSettings.getBackgroundColor() != null) {
            return emenuSettings.getBackgroundColor() + 0xFF000000;
        } else {
            return ContextCompat.getColor(context, R.color.white);
        }
    }

    /**
     * Returns the CTA background color when it is set, otherwise the preference palette's
     * emenu_selector_* color. getMenuFunctionActiveColor relies on this as its fallback.
     */
    public static int getMainColor(Context context) {
        if (emenuSettings != null && emenuSettings.getCTAButtonBackgroundColor() != null) {
            return emenuSettings.getCTAButtonBackgroundColor() + 0xFF000000;
        } else {
            switch (PBLPreferencesUtils.getEmenuColor(EmenuColor.blue)) {
                case blue:
                    return ContextCompat.getColor(context, R.color.emenu_selector_blue);
                case green:
                    return ContextCompat.getColor(context, R.color.emenu_selector_green);
                case pink:
                    return ContextCompat.getColor(context, R.color.emenu_selector_pink);
                case yellow:
                    return ContextCompat.getColor(context, R.color.emenu_selector_yellow);
                case red:
                    return ContextCompat.getColor(context, R.color.emenu_selector_red);
            }
        }
        // Reached only when the preference value matches none of the cases above.
        return ContextCompat.getColor(context, R.color.emenu_selector_blue);
    }

    /**
     * Returns a color resource id, not a color value, so a caller must resolve it with a Context.
     * It reads only the EmenuColor preference, never emenuSettings, and uses the emenu_button_*
     * colors rather than the emenu_selector_* ones that getMainColor uses.
     */
    public static int getMainColorRawId() {
        switch (PBLPreferencesUtils.getEmenuColor(EmenuColor.blue)) {
            case blue:
                return R.color.emenu_button_blue;
            case green:
                return R.color.emenu_button_green;
            case pink:
                return R.color.emenu_button_pink;
            case yellow:
                return R.color.emenu_button_yellow;
            case red:
                return R.color.emenu_button_red;
        }
        return R.color.emenu_button_blue;
    }

    public static Typeface getRalewayRegularTypeface(Context context) {
        return getRalewayTypeface(context, FontType.regular);
    }

    /**
     * Each weight loads its asset on first use and keeps it in its static field, so later calls
     * return the same Typeface object. Only the first call's Context is used for loading.
     * Semibold, bold and medium come from .otf files; the other weights come from .ttf files.
     */
    public static Typeface getRalewayTypeface(Context context, FontType fontType) {
        switch (fontType) {
            case regular:
                if (ralewayRegular == null) {
                    ralewayRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Regular.ttf");
                }
                return ralewayRegular;
            case semibold:
                if (ralewaySemibold == null) {
                    ralewaySemibold = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-SemiBold.otf");
                }
                return ralewaySemibold;
            case bold:
                if (ralewayBold == null) {
                    ralewayBold = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Bold.otf");
                }
                return ralewayBold;
            case light:
                if (ralewayLight == null) {
                    ralewayLight = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Light.ttf");
                }
                return ralewayLight;
            case black:
                if (ralewayBlack == null) {
                    ralewayBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Black.ttf");
                }
                return ralewayBlack;
            case medium:
                if (ralewayMedium == null) {
                    ralewayMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Medium.otf");
                }
                return ralewayMedium;
        }
        // Every FontType value returns inside the switch, so this line is not reached for any
        // FontType.
        return ralewayMedium;
    }

    public static Typeface getSourceSansProRegularTypeface(Context context) {
        return getSourceSansProTypeface(context, FontType.regular);
    }

    /**
     * Medium shares the regular case and its cache field, so a request for medium Source Sans Pro
     * returns the regular face.
     */
    public static Typeface getSourceSansProTypeface(Context context, FontType fontType) {
        switch (fontType) {
            case regular:
            case medium:
                if (sourceSansProRegular == null) {
                    sourceSansProRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.ttf");
                }
                return sourceSansProRegular;
            case semibold:
                if (sourceSansProSemibold == null) {
                    sourceSansProSemibold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Semibold.ttf");
                }
                return sourceSansProSemibold;
            case bold:
                if (sourceSansProBold == null) {
                    sourceSansProBold = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf");
                }
                return sourceSansProBold;
            case light:
                if (sourceSansProLight == null) {
                    sourceSansProLight = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Light.ttf");
                }
                return sourceSansProLight;
            case black:
                if (sourceSansProBlack == null) {
                    sourceSansProBlack = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Black.ttf");
                }
                return sourceSansProBlack;
        }
        // Every FontType value returns inside the switch, so this line is not reached for any
        // FontType.
        return sourceSansProRegular;
    }

    /**
     * Maps a stored font family name to a cached typeface. Names must match exactly, including
     * case: Raleway uses "SemiBold" while Source Sans Pro uses "Semibold", and no Source Sans Pro
     * medium name is accepted. Null or unknown names return null, which getFont treats as unset.
     */
    public static Typeface getTypefaceByName(Context context, String name) {
        if (name != null) {
            switch (name) {
                case "Raleway-Regular":
                    return getRalewayTypeface(context, FontType.regular);
                case "Raleway-SemiBold":
                    return getRalewayTypeface(context, FontType.semibold);
                case "Raleway-Bold":
                    return getRalewayTypeface(context, FontType.bold);
                case "Raleway-Light":
                    return getRalewayTypeface(context, FontType.light);
                case "Raleway-Black":
                    return getRalewayTypeface(context, FontType.black);
                case "Raleway-Medium":
                    return getRalewayTypeface(context, FontType.medium);

                case "SourceSansPro-Regular":
                    return getSourceSansProTypeface(context, FontType.regular);
                case "SourceSansPro-Semibold":
                    return getSourceSansProTypeface(context, FontType.semibold);
                case "SourceSansPro-Bold":
                    return getSourceSansProTypeface(context, FontType.bold);
                case "SourceSansPro-Light":
                    return getSourceSansProTypeface(context, FontType.light);
                case "SourceSansPro-Black":
                    return getSourceSansProTypeface(context, FontType.black);
            }
        }

        return null;
    }

    /**
     * For each view type, uses the typeface named by that type's settings field, or a fixed
     * default when settings are null or the name is unrecognised. For example, item_name with a
     * tile name font of "Raleway-Bold" yields Raleway bold, while "raleway-bold" yields the Source
     * Sans Pro semibold default.
     */
    public static Typeface getFont(Context context, eMenuViewType menuViewType) {
        switch (menuViewType){
            case title:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getTileFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getSourceSansProTypeface(context, FontType.semibold);
            case label:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getLabelFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getSourceSansProTypeface(context, FontType.semibold);
            case description:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getSourceSansProRegularTypeface(context);
            case extra_text:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getSecondaryFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getSourceSansProRegularTypeface(context);
            case category:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getCategoryFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getSourceSansProTypeface(context, FontType.semibold);
            // category_active reads the same family and default as category, so in this file
            // active and inactive categories differ only through getTextColor.
            case category_active:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getCategoryFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getSourceSansProTypeface(context, FontType.semibold);
            case button:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getButtonFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getRalewayTypeface(context, FontType.semibold);
            // cta shares the button font field and the Raleway semibold default.
            case cta:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getButtonFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getRalewayTypeface(context, FontType.semibold);
            case item_name:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getTileNameFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getSourceSansProTypeface(context, FontType.semibold);
            case price:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getTilePriceFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getRalewayRegularTypeface(context);
            case item_name_detail:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getMealNameFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getRalewayTypeface(context, FontType.bold);
            case price_detail:
                if (emenuSettings != null) {
                    Typeface typeface = getTypefaceByName(context, emenuSettings.getMealPriceFontFamily());
                    if (typeface != null) {
                        return typeface;
                    }
                }
                return getRalewayTypeface(context, FontType.semibold);
        }
        // Every eMenuViewType value returns inside the switch, so this line is not reached for any
        // value.
        return null;
    }

    /**
     * Follows the same pattern as getFont, but for colors: each view type reads its own settings
     * field and makes it opaque, or else returns a resource color. category_active reads
     * getCategoryActiveTableColor but falls back to the same resource as category.
     */
    public static int getTextColor(Context context, eMenuViewType menuViewType) {
        switch (menuViewType){
            case title:
                if (emenuSettings != null && emenuSettings.getTitleColor() != null) {
                    return emenuSettings.getTitleColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.emenu_text_gray);

            case label:
                if (emenuSettings != null && emenuSettings.getLabelColor() != null) {
                    return emenuSettings.getLabelColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.emenu_text_black);
            case description:
                if (emenuSettings != null && emenuSettings.getFontColor() != null) {
                    return emenuSettings.getFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.emenu_text_black_light);
            case extra_text:
                if (emenuSettings != null && emenuSettings.getSecondaryFontColor() != null) {
                    return emenuSettings.getSecondaryFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.emenu_text_gray);
            case category:
                if (emenuSettings != null && emenuSettings.getCategoryFontColor() != null) {
                    return emenuSettings.getCategoryFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.default_font_selector);
            case category_active:
                if (emenuSettings != null && emenuSettings.getCategoryActiveTableColor() != null) {
                    return emenuSettings.getCategoryActiveTableColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.default_font_selector);
            case button:
                if (emenuSettings != null && emenuSettings.getButtonFontColor() != null) {
                    return emenuSettings.getButtonFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.white);
            case cta:
                if (emenuSettings != null && emenuSettings.getCTAButtonFontColor() != null) {
                    return emenuSettings.getCTAButtonFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.white);
            case item_name:
                if (emenuSettings != null && emenuSettings.getTileNameFontColor() != null) {
                    return emenuSettings.getTileNameFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.default_font_selector);
            case price:
                if (emenuSettings != null && emenuSettings.getTilePriceFontColor() != null) {
                    return emenuSettings.getTilePriceFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.gray_gray);
            case item_name_detail:
                if (emenuSettings != null && emenuSettings.getMealNameFontColor() != null) {
                    return emenuSettings.getMealNameFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.emenu_text_black);
            case price_detail:
                if (emenuSettings != null && emenuSettings.getMealPriceFontColor() != null) {
                    return emenuSettings.getMealPriceFontColor() + 0xFF000000;
                }
                return ContextCompat.getColor(context, R.color.emenu_text_black);
        }
        // Every eMenuViewType value returns inside the switch, so this fallback is not reached for
        // any value.
        return ContextCompat.getColor(context, R.color.translucent);
    }

    /**
     * Returns the same value as getTextColor(context, eMenuViewType.cta).
     */
    public static int getCTAButtonTextColor(Context context) {
            if (emenuSettings != null && emenuSettings.getCTAButtonFontColor() != null) {
                return emenuSettings.getCTAButtonFontColor() + 0xFF000000;
            }
            return ContextCompat.getColor(context, R.color.white);
    }

    /**
     * Returns the same value as getTextColor(context, eMenuViewType.button).
     */
    public static int getButtonTextColor(Context context) {
        if (emenuSettings != null && emenuSettings.getButtonFontColor() != null) {
            return emenuSettings.getButtonFontColor() + 0xFF000000;
        }
        return ContextCompat.getColor(context, R.color.white);
    }

    /**
     * Its default matches getMenuFunctionColor's default, the emenu_main_buttons_gray resource.
     */
    public static int getButtonBackgroundColor(Context context) {
        if (emenuSettings != null && emenuSettings.getButtonBackgroundColor() != null) {
            return emenuSettings.getButtonBackgroundColor() + 0xFF000000;
        } else {
            return ContextCompat.getColor(context, R.color.emenu_main_buttons_gray);
        }
    }

    /**
     * Reads the same font color as the description view type, but falls back to
     * order_history_label_grey instead of emenu_text_black_light.
     */
    public static int getDotColor(Context context) {
        if (emenuSettings != null && emenuSettings.getFontColor() != null) {
            return emenuSettings.getFontColor() + 0xFF000000;
        }
        return ContextCompat.getColor(context, R.color.order_history_label_grey);
    }
}
