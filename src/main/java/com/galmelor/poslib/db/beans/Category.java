/*
 * Persistent bean for one row of the categories table: a menu category with a name, description,
 * position, display and kitchen colours, image metadata and visibility flags, linked to its Menu.
 * Reads, writes and JSON conversion are handed to the generated CategoryTableWelroRia helper. SQL
 * errors from persist and update are logged rather than thrown. Two getters turn unset wrapper
 * values into defaults: kitchen colour 0 and not hidden on the public menu.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CategoryTableWelroRia;

/**
 * Extends AbstractBean, not PushableAbstractBean, unlike the cash report beans.
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "categories")
public class Category extends AbstractBean implements WelroRiaInterface {

	public boolean hiddenOnMenu;
	public boolean usedInMenu;
	public String name;
	public String description;
	/**
	 * Nullable; getPosition returns it unchanged, so callers must handle null.
	 */
	public Integer position;
	public Integer color;
	/**
	 * Nullable; getKitchenColor reports null as 0.
	 */
	public Integer kitchenColor;
	public String imageBigPath;
	public String imageMediumPath;
	public Integer imageFileSize;
	public Date imageUpdatedAt;
	public String imageContentType;
	/**
	 * Nullable wrapper; isHiddenOnPublicMenu treats null as false.
	 */
	public Boolean hiddenOnPublicMenu;
	public Menu menu;

	/**
	 * Unlike the cash report beans, the no-arg constructor sets no id.
	 */
	public Category() {
		super();
	}

	public Category(UUID id) {
		super();
		this.id = id;
	}

	/**
	 * The body is empty; the WelroRiaLazyMethod annotation lists only the id and kitchen_color
	 * columns.
	 */
	@WelroRiaLazyMethod(values = { "id", "kitchen_color" })
	public void getCategoryColor() {
		// lazy
	}

	public Integer getColor() {
		return color;
	}

	public String getDescription() {
		return description;
	}

	public String getImageBigPath() {
		return imageBigPath;
	}

	public String getImageContentType() {
		return imageContentType;
	}

	public Integer getImageFileSize() {
		return imageFileSize;
	}

	public String getImageMediumPath() {
		return imageMediumPath;
	}

	public Date getImageUpdatedAt() {
		return imageUpdatedAt;
	}

	@Override
	public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
		return CategoryTableWelroRia.getJSONObject(this, dateInferface);
	}

	/**
	 * Never returns null: an unset kitchen colour becomes 0, so callers can unbox it safely.
	 */
	public Integer getKitchenColor() {
		if (kitchenColor == null) {
			return 0;
		} else {
			return kitchenColor;
		}
	}

	public Menu getMenu() {
		return menu;
	}

	public String getName() {
		return name;
	}

	public Integer getPosition() {
		return position;
	}

	@Override
	public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
		return CategoryTableWelroRia.getPushableRow(this, dateInferface);
	}

	public boolean isHiddenOnMenu() {
		return hiddenOnMenu;
	}

	/**
	 * Declared as Boolean but never null. It is true only when the field holds true, so null and
	 * false both give false.
	 */
	public Boolean isHiddenOnPublicMenu() {
		return hiddenOnPublicMenu != null && hiddenOnPublicMenu == true;
	}

	public boolean isUsedInMenu() {
		return usedInMenu;
	}

	/**
	 * An SQLException is logged and swallowed, so a failed write is not reported to the caller.
	 */
	@Override
	public void persist() {
		try {
			CategoryTableWelroRia.persist(this);
		} catch (SQLException e) {
			Log.e(Category.class.getSimpleName(), e.toString(), e);
		}
	}

	/**
	 * Reloads the category's own fields from its table.
	 */
	@Override
	public void refresh() {
		CategoryTableWelroRia.refresh(this);
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHiddenOnMenu(boolean hiddenOnMenu) {
		this.hiddenOnMenu = hiddenOnMenu;
	}

	public void setHiddenOnPublicMenu(Boolean hiddenOnPublicMenu) {
		this.hiddenOnPublicMenu = hiddenOnPublicMenu;
	}

	public void setImageBigPath(String imageBigPath) {
		this.imageBigPath = imageBigPath;
	}

	public void setImageContentType(String imageContentType) {
		this.imageContentType = imageContentType;
	}

	public void setImageFileSize(Integer imageFileSize) {
		this.imageFileSize = imageFileSize;
	}

	public void setImageMediumPath(String imageMediumPath) {
		this.imageMediumPath = imageMediumPath;
	}

	public void setImageUpdatedAt(Date imageUpdatedAt) {
		this.imageUpdatedAt = imageUpdatedAt;
	}

	public void setKitchenColor(Integer kitchenColor) {
		this.kitchenColor = kitchenColor;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public void setUsedInMenu(boolean usedInMenu) {
		this.usedInMenu = usedInMenu;
	}

	/**
	 * Errors from the update are logged, not thrown, just as in persist.
	 */
	@Override
	public void update(WelroRiaUpdateBuilder updateQuery) {
		try {
			CategoryTableWelroRia.update(updateQuery, this);
		} catch (SQLException e) {
			Log.e(Category.class.getSimpleName(), e.toString(), e);
		}
	}

}
