/*
 * Holds the look of an e-menu as one row of the e_menu_settings table: font family names, colours,
 * image paths and a tile shadow style. Every accessor stores or returns its field unchanged, with
 * no defaults or checks. The persist, refresh, update, JSON and pushable-row work is handed to the
 * generated EmenuSettingsTableWelroRia helper, and SQL errors from persist and update are logged
 * instead of thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.EmenuSettingsTableWelroRia;

/**
 * This is the bean class for the 'e_menu_settings'-table
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "e_menu_settings")
public class EmenuSettings extends AbstractBean {
	/**
	 * The two tile styles, stored in tileStyle.
	 */
	public enum ShadowStyle { no_shadow, shadow;

		/**
		 * Builds a new array on each call, so a caller may change it without affecting others. It
		 * lists both constants by hand, so a new constant must also be added here.
		 */
		public static ShadowStyle[] all() {
			return new ShadowStyle[] { no_shadow, shadow };
		}
	}

	/**
	 * Font settings are plain family-name strings; nothing here checks that a family exists.
	 */
	public String fontFamily;

	/**
	 * Colours are boxed Integers, so an unset colour stays null, and unboxing it into an int
	 * throws NullPointerException.
	 */
	public Integer fontColor;

	public String secondaryFontFamily;

	public Integer secondaryFontColor;

	public Integer sidePanelBackgroundColor;

	public Integer sidePanelIconColor;

	public Integer sidePanelActiveIconColor;

	public Integer sidePanelActiveTabBackgroundColor;

	public Integer categoryFontColor;

	public Integer categoryBackgroundColor;

	/**
	 * The three cta fields are reached through accessors spelled with CTA, for example
	 * getCTAButtonFontColor and setCTAButtonFontColor.
	 */
	public Integer ctaButtonFontColor;

	public Integer ctaButtonBackgroundColor;

	public Integer activeCtaButtonBackgroundColor;

	public Integer buttonFontColor;

	public Integer buttonBackgroundColor;

	public Integer tileNameFontColor;

	public Integer tilePriceFontColor;

	public Integer mealNameFontColor;

	public Integer mealPriceFontColor;

	/**
	 * Image locations are kept as raw path strings; no file lookup or validation happens in this
	 * class.
	 */
	public String sidePanelImagePath;

	public String backgroundImagePath;

	public Integer backgroundColor;

	public String coverImagePath;

	public Integer borderColor;

	public Integer coverBackgroundColor;

	/**
	 * Paired with getCategoryActiveTableColor and its setter under the same spelling.
	 */
	public Integer categoryActiveTableColor;

	public Integer activeButtonBackgroundColor;

	/**
	 * May be null when no style was set, so switching on it needs a null check first.
	 */
	public ShadowStyle tileStyle;

	public Integer tileColor;

	public String tileFontFamily;

	/**
	 * Reached only through getTitleColor and setTitleColor, which are separate from the tile
	 * fields despite the similar names.
	 */
	public Integer titleColor;

	public String labelFontFamily;

	public Integer labelColor;

	public String categoryFontFamily;

	public String buttonFontFamily;

	public String tileNameFontFamily;

	public String tilePriceFontFamily;

	public String mealNameFontFamily;

	public String mealPriceFontFamily;

	public Integer getActiveButtonBackgroundColor() {
		return activeButtonBackgroundColor;
	}

	/**
	 * @return the activeCtaButtonBackgroundColor
	 */
	public Integer getActiveCTAButtonBackgroundColor() {
		return activeCtaButtonBackgroundColor;
	}

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @return the backgroundImagePath
	 */
	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public Integer getBorderColor() {
		return borderColor;
	}

	public Integer getButtonBackgroundColor() {
		return buttonBackgroundColor;
	}

	public Integer getButtonFontColor() {
		return buttonFontColor;
	}

	public String getButtonFontFamily() {
		return buttonFontFamily;
	}

	/**
	 * @return the ctaButtonBackgroundColor
	 */
	public Integer getCTAButtonBackgroundColor() {
		return ctaButtonBackgroundColor;
	}

	/**
	 * @return the ctaButtonFontColor
	 */
	public Integer getCTAButtonFontColor() {
		return ctaButtonFontColor;
	}

	public Integer getCategoryActiveTableColor() {
		return categoryActiveTableColor;
	}

	public Integer getCategoryBackgroundColor() {
		return categoryBackgroundColor;
	}

	public Integer getCategoryFontColor() {
		return categoryFontColor;
	}

	public String getCategoryFontFamily() {
		return categoryFontFamily;
	}

	public Integer getCoverBackgroundColor() {
		return coverBackgroundColor;
	}

	public String getCoverImagePath() {
		return coverImagePath;
	}

	public Integer getFontColor() {
		return fontColor;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	/**
	 * Serialisation, including how dates are written through dateInferface, is handled by the
	 * generated helper.
	 */
	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
		return EmenuSettingsTableWelroRia.getJSONObject(this, dateInferface);
	}

	public Integer getLabelColor() {
		return labelColor;
	}

	public String getLabelFontFamily() {
		return labelFontFamily;
	}

	public Integer getMealNameFontColor() {
		return mealNameFontColor;
	}

	public String getMealNameFontFamily() {
		return mealNameFontFamily;
	}

	public Integer getMealPriceFontColor() {
		return mealPriceFontColor;
	}

	public String getMealPriceFontFamily() {
		return mealPriceFontFamily;
	}

	/**
	 * Produces a pushable row even though the class extends AbstractBean and defines no
	 * persistWithTime or pushable relations.
	 */
	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
		return EmenuSettingsTableWelroRia.getPushableRow(this, dateInferface);
	}

	public Integer getSecondaryFontColor() {
		return secondaryFontColor;
	}

	public String getSecondaryFontFamily() {
		return secondaryFontFamily;
	}

	/**
	 * @return the sidePanelActiveIconColor
	 */
	public Integer getSidePanelActiveIconColor() {
		return sidePanelActiveIconColor;
	}

	/**
	 * @return the sidePanelActiveTabBackgroundColor
	 */
	public Integer getSidePanelActiveTabBackgroundColor() {
		return sidePanelActiveTabBackgroundColor;
	}

	/**
	 * @return the sidePanelBackgroundColor
	 */
	public Integer getSidePanelBackgroundColor() {
		return sidePanelBackgroundColor;
	}

	/**
	 * @return the sidePanelIconColor
	 */
	public Integer getSidePanelIconColor() {
		return sidePanelIconColor;
	}

	/**
	 * @return the sidePanelImagePath
	 */
	public String getSidePanelImagePath() {
		return sidePanelImagePath;
	}

	public Integer getTileColor() {
		return tileColor;
	}

	public String getTileFontFamily() {
		return tileFontFamily;
	}

	public Integer getTileNameFontColor() {
		return tileNameFontColor;
	}

	public String getTileNameFontFamily() {
		return tileNameFontFamily;
	}

	public Integer getTilePriceFontColor() {
		return tilePriceFontColor;
	}

	public String getTilePriceFontFamily() {
		return tilePriceFontFamily;
	}

	public ShadowStyle getTileStyle() {
		return tileStyle;
	}

	public Integer getTitleColor() {
		return titleColor;
	}

	/**
	 * An SQLException is logged under the class's simple name and swallowed, so a failed save is
	 * invisible to the caller.
	 */
	@Override
	public void persist() {
		try {
			EmenuSettingsTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(EmenuSettings.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Unlike persist and update, this call is not wrapped in a catch, so anything the generated
	 * refresh throws reaches the caller.
	 */
	@Override
	public void refresh() {
		EmenuSettingsTableWelroRia.refresh(this);
	}

	public void setActiveButtonBackgroundColor(Integer activeButtonBackgroundColor) {
		this.activeButtonBackgroundColor = activeButtonBackgroundColor;
	}

	/**
	 * @param activeCtaButtonBackgroundColor
	 *            the activeCtaButtonBackgroundColor to set
	 */
	public void setActiveCTAButtonBackgroundColor(Integer activeCtaButtonBackgroundColor) {
		this.activeCtaButtonBackgroundColor = activeCtaButtonBackgroundColor;
	}

	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @param backgroundImagePath
	 *            the backgroundImagePath to set
	 */
	public void setBackgroundImagePath(String backgroundImagePath) {
		this.backgroundImagePath = backgroundImagePath;
	}

	public void setBorderColor(Integer borderColor) {
		this.borderColor = borderColor;
	}

	public void setButtonBackgroundColor(Integer buttonBackgroundColor) {
		this.buttonBackgroundColor = buttonBackgroundColor;
	}

	public void setButtonFontColor(Integer buttonFontColor) {
		this.buttonFontColor = buttonFontColor;
	}

	public void setButtonFontFamily(String buttonFontFamily) {
		this.buttonFontFamily = buttonFontFamily;
	}

	/**
	 * @param ctaButtonBackgroundColor
	 *            the ctaButtonBackgroundColor to set
	 */
	public void setCTAButtonBackgroundColor(Integer ctaButtonBackgroundColor) {
		this.ctaButtonBackgroundColor = ctaButtonBackgroundColor;
	}

	/**
	 * @param ctaButtonFontColor
	 *            the ctaButtonFontColor to set
	 */
	public void setCTAButtonFontColor(Integer ctaButtonFontColor) {
		this.ctaButtonFontColor = ctaButtonFontColor;
	}

	public void setCategoryActiveTableColor(Integer categoryActiveTableColor) {
		this.categoryActiveTableColor = categoryActiveTableColor;
	}

	public void setCategoryBackgroundColor(Integer categoryBackgroundColor) {
		this.categoryBackgroundColor = categoryBackgroundColor;
	}

	/**
	 * The parameter is named categoryTextColor but is stored in categoryFontColor, the field
	 * returned by getCategoryFontColor.
	 */
	public void setCategoryFontColor(Integer categoryTextColor) {
		this.categoryFontColor = categoryTextColor;
	}

	public void setCategoryFontFamily(String categoryFontFamily) {
		this.categoryFontFamily = categoryFontFamily;
	}

	public void setCoverBackgroundColor(Integer coverBackgroundColor) {
		this.coverBackgroundColor = coverBackgroundColor;
	}

	public void setCoverImagePath(String coverImagePath) {
		this.coverImagePath = coverImagePath;
	}

	public void setFontColor(Integer fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public void setLabelColor(Integer labelColor) {
		this.labelColor = labelColor;
	}

	public void setLabelFontFamily(String labelFontFamily) {
		this.labelFontFamily = labelFontFamily;
	}

	public void setMealNameFontColor(Integer mealNameFontColor) {
		this.mealNameFontColor = mealNameFontColor;
	}

	public void setMealNameFontFamily(String mealNameFontFamily) {
		this.mealNameFontFamily = mealNameFontFamily;
	}

	public void setMealPriceFontColor(Integer mealPriceFontColor) {
		this.mealPriceFontColor = mealPriceFontColor;
	}

	public void setMealPriceFontFamily(String mealPriceFontFamily) {
		this.mealPriceFontFamily = mealPriceFontFamily;
	}

	public void setSecondaryFontColor(Integer secondaryFontColor) {
		this.secondaryFontColor = secondaryFontColor;
	}

	public void setSecondaryFontFamily(String secondaryFontFamily) {
		this.secondaryFontFamily = secondaryFontFamily;
	}

	/**
	 * @param sidePanelActiveIconColor
	 *            the sidePanelActiveIconColor to set
	 */
	public void setSidePanelActiveIconColor(Integer sidePanelActiveIconColor) {
		this.sidePanelActiveIconColor = sidePanelActiveIconColor;
	}

	/**
	 * @param sidePanelActiveTabBackgroundColor
	 *            the sidePanelActiveTabBackgroundColor to set
	 */
	public void setSidePanelActiveTabBackgroundColor(Integer sidePanelActiveTabBackgroundColor) {
		this.sidePanelActiveTabBackgroundColor = sidePanelActiveTabBackgroundColor;
	}

	/**
	 * @param sidePanelBackgroundColor
	 *            the sidePanelBackgroundColor to set
	 */
	public void setSidePanelBackgroundColor(Integer sidePanelBackgroundColor) {
		this.sidePanelBackgroundColor = sidePanelBackgroundColor;
	}

	/**
	 * @param sidePanelIconColor
	 *            the sidePanelIconColor to set
	 */
	public void setSidePanelIconColor(Integer sidePanelIconColor) {
		this.sidePanelIconColor = sidePanelIconColor;
	}

	/**
	 * @param sidePanelImagePath
	 *            the sidePanelImagePath to set
	 */
	public void setSidePanelImagePath(String sidePanelImagePath) {
		this.sidePanelImagePath = sidePanelImagePath;
	}

	public void setTileColor(Integer tileColor) {
		this.tileColor = tileColor;
	}

	public void setTileFontFamily(String tileFontFamily) {
		this.tileFontFamily = tileFontFamily;
	}

	public void setTileNameFontColor(Integer tileNameFontColor) {
		this.tileNameFontColor = tileNameFontColor;
	}

	public void setTileNameFontFamily(String tileNameFontFamily) {
		this.tileNameFontFamily = tileNameFontFamily;
	}

	public void setTilePriceFontColor(Integer tilePriceFontColor) {
		this.tilePriceFontColor = tilePriceFontColor;
	}

	public void setTilePriceFontFamily(String tilePriceFontFamily) {
		this.tilePriceFontFamily = tilePriceFontFamily;
	}

	/**
	 * Accepts null, which clears the stored style.
	 */
	public void setTileStyle(ShadowStyle tileStyle) {
		this.tileStyle = tileStyle;
	}

	public void setTitleColor(Integer titleColor) {
		this.titleColor = titleColor;
	}

	/**
	 * Applies this bean's values through the supplied builder; SQL failures are logged and
	 * dropped.
	 */
	@Override
	public void update(WelroRiaUpdateBuilder updateBuilder) {
		try {
			EmenuSettingsTableWelroRia.update(updateBuilder, this);
		} catch (SQLException e) {
			Log.e(EmenuSettings.class.getSimpleName(), e.toString(), e);
		}
	}

}
