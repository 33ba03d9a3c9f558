/*
 * Maps the e_menu_settings SQLite table to EmenuSettings beans, and beans to and from JSON rows
 * for sync. Reads go through SQLiteQueryBuilder with the select projection, and createBean fills a
 * bean by column position, so select, createBean and the insert builders must keep one column
 * order. Writes build literal SQL text: getInsertEmenuSettings loads escaped values into a
 * WelroRiaInsertBuilder, persist turns that into INSERT OR REPLACE statements, and update wraps
 * the SET text of a WelroRiaUpdateBuilder. Every reader catches exceptions, logs them and returns
 * 0, null or the rows mapped so far instead of throwing.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.EmenuSettings;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInsertBuilder;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaUpdateBuilder;

/**
 * Has only static members and keeps no state of its own. Each call fetches the database again from
 * WelroRiaDatabaseHelper.getDB(), so the helper must be set up before any method here runs.
 */
public class EmenuSettingsTableWelroRia {

	/**
	 * This order fixes the cursor indexes that createBean reads: 0 is title_font_family, 39 is id,
	 * 40 is _id and 45 is active. Inserting or moving a name shifts every later index. The put
	 * order in getInsertEmenuSettings follows the same sequence.
	 */
	public static String[] select = { "title_font_family", "font_family", "label_font_family", "secondary_font_family", "category_font_family", "button_font_family", "tile_name_font_family", "tile_price_font_family", "meal_name_font_family", "meal_price_font_family", "title_color", "label_color", "font_color", "secondary_font_color", "side_panel_background_color", "side_panel_icon_color", "side_panel_active_icon_color", "side_panel_active_tab_background_color", "category_font_color", "category_background_color", "cta_button_font_color", "cta_button_background_color", "active_cta_button_background_color", "button_font_color", "button_background_color", "tile_name_font_color", "tile_price_font_color", "meal_name_font_color", "meal_price_font_color", "logo_image_path", "background_image_path", "background_color", "cover_image_path", "border_color", "cover_background_color", "category_active_tab_color", "active_button_background_color", "tile_style", "tile_color", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active" };

	/**
	 * Single-column projection used by getEmpty, so createEmpty finds id at column 0.
	 */
	public static String[] selectID = { "id" };

	/**
	 * Counts rows that match the raw SQL condition where. count(id) skips rows whose id is NULL. A
	 * failure is logged and returns 0, which callers cannot tell apart from "no rows".
	 */
	public static long countOf(String where) {
		String[] count = { "count(id) " };
		// Stays 0 when the query throws or the cursor has no row.
		long result = 0L;
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			// where is appended verbatim as SQL text, so any literal in it must already be quoted
			// by the caller.
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), count, null, null, null, null, null, null);
			// An aggregate without GROUP BY yields exactly one row, so the loop body runs once and
			// stores that count.
			while (cursor.moveToNext()) {
				result = cursor.getLong(0);
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            // Closing in finally releases the cursor on both the success path and the failure
            // path.
            if( cursor != null ) cursor.close();
        }
		return result;
	}

	/**
	 * Copies the current cursor row into bean. It creates a new bean when bean is null; otherwise
	 * it overwrites every field of the passed object in place, which refresh relies on. Values are
	 * read by position, so the cursor must come from a query that used the select projection and
	 * must already sit on a row.
	 */
	public static EmenuSettings createBean(Cursor cursor, EmenuSettings bean, boolean chainable) {
		if(bean == null) {
			bean = new EmenuSettings();
		}
		// Text columns use getString, which returns null for SQL NULL, so no isNull guard is
		// needed.
		bean.setTileFontFamily(cursor.getString(0));
		bean.setFontFamily(cursor.getString(1));
		bean.setLabelFontFamily(cursor.getString(2));
		bean.setSecondaryFontFamily(cursor.getString(3));
		bean.setCategoryFontFamily(cursor.getString(4));
		bean.setButtonFontFamily(cursor.getString(5));
		bean.setTileNameFontFamily(cursor.getString(6));
		bean.setTilePriceFontFamily(cursor.getString(7));
		bean.setMealNameFontFamily(cursor.getString(8));
		bean.setMealPriceFontFamily(cursor.getString(9));
		// Numeric columns check isNull first because getInt cannot report SQL NULL. This keeps an
		// absent color as a null Integer instead of a number.
		bean.setTitleColor(!cursor.isNull(10)?cursor.getInt(10):null);
		bean.setLabelColor(!cursor.isNull(11)?cursor.getInt(11):null);
		bean.setFontColor(!cursor.isNull(12)?cursor.getInt(12):null);
		bean.setSecondaryFontColor(!cursor.isNull(13)?cursor.getInt(13):null);
		bean.setSidePanelBackgroundColor(!cursor.isNull(14)?cursor.getInt(14):null);
		bean.setSidePanelIconColor(!cursor.isNull(15)?cursor.getInt(15):null);
		bean.setSidePanelActiveIconColor(!cursor.isNull(16)?cursor.getInt(16):null);
		bean.setSidePanelActiveTabBackgroundColor(!cursor.isNull(17)?cursor.getInt(17):null);
		bean.setCategoryFontColor(!cursor.isNull(18)?cursor.getInt(18):null);
		bean.setCategoryBackgroundColor(!cursor.isNull(19)?cursor.getInt(19):null);
		bean.setCTAButtonFontColor(!cursor.isNull(20)?cursor.getInt(20):null);
		bean.setCTAButtonBackgroundColor(!cursor.isNull(21)?cursor.getInt(21):null);
		bean.setActiveCTAButtonBackgroundColor(!cursor.isNull(22)?cursor.getInt(22):null);
		bean.setButtonFontColor(!cursor.isNull(23)?cursor.getInt(23):null);
		bean.setButtonBackgroundColor(!cursor.isNull(24)?cursor.getInt(24):null);
		bean.setTileNameFontColor(!cursor.isNull(25)?cursor.getInt(25):null);
		bean.setTilePriceFontColor(!cursor.isNull(26)?cursor.getInt(26):null);
		bean.setMealNameFontColor(!cursor.isNull(27)?cursor.getInt(27):null);
		bean.setMealPriceFontColor(!cursor.isNull(28)?cursor.getInt(28):null);
		bean.setSidePanelImagePath(cursor.getString(29));
		bean.setBackgroundImagePath(cursor.getString(30));
		bean.setBackgroundColor(!cursor.isNull(31)?cursor.getInt(31):null);
		bean.setCoverImagePath(cursor.getString(32));
		bean.setBorderColor(!cursor.isNull(33)?cursor.getInt(33):null);
		bean.setCoverBackgroundColor(!cursor.isNull(34)?cursor.getInt(34):null);
		bean.setCategoryActiveTableColor(!cursor.isNull(35)?cursor.getInt(35):null);
		bean.setActiveButtonBackgroundColor(!cursor.isNull(36)?cursor.getInt(36):null);
		// valueOf needs the stored text to match an enum constant name exactly. Any other text
		// throws IllegalArgumentException, which the calling query catches and logs, ending that
		// read.
		bean.setTileStyle(cursor.getString(37) != null ? EmenuSettings.ShadowStyle.valueOf(cursor.getString(37)) : null);
		bean.setTileColor(!cursor.isNull(38)?cursor.getInt(38):null);
		// id holds UUID text, and malformed text makes UUID.fromString throw. Column 40, _id, is a
		// separate numeric value kept as InternalID.
		bean.setId(cursor.getString(39) != null ? UUID.fromString(cursor.getString(39)) : null);
		bean.setInternalID(!cursor.isNull(40)?cursor.getLong(40):null);
		// Timestamps are stored as epoch milliseconds, matching getTime() in the insert builders.
		// For example, 86400000 rebuilds a Date one day after the epoch.
		bean.setCreatedAt(!cursor.isNull(41)?new Date(cursor.getLong(41)):null);
		bean.setUpdatedAt(!cursor.isNull(42)?new Date(cursor.getLong(42)):null);
		bean.setLastSyncAt(!cursor.isNull(43)?new Date(cursor.getLong(43)):null);
		bean.setSyncOrder(!cursor.isNull(44)?cursor.getLong(44):null);
		// active is read as a number, and any value above 0 counts as true. So 1 gives true, while
		// 0 or a negative value gives false.
		bean.setActive(!cursor.isNull(45)?cursor.getInt(45)>0:null);
		return bean;
	}

	/**
	 * Builds a bean that holds only the value in column 0, which getEmpty supplies through the
	 * selectID projection. The setId overload is picked by the column's storage type. A NULL
	 * column matches no case, so the bean comes back with no id set.
	 */
	public static EmenuSettings createEmpty(Cursor cursor) {
		EmenuSettings bean = new EmenuSettings();
		switch(cursor.getType(0)) {
			case Cursor.FIELD_TYPE_INTEGER:
				bean.setId(cursor.getInt(0));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				bean.setId(cursor.getFloat(0));
				break;
			case Cursor.FIELD_TYPE_STRING:
				bean.setId(cursor.getString(0));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				bean.setId(cursor.getBlob(0));
				break;
		}
		return bean;
	}

	/**
	 * Adds every bean to one WelroRiaInsertBuilder as a row of column/value pairs, and endBean
	 * closes each row. String, enum and UUID values go through DatabaseUtils.sqlEscapeString,
	 * which wraps them in single quotes and doubles any embedded quote, so they enter the SQL as
	 * literals. Numbers and epoch milliseconds are passed unquoted. A null list throws
	 * NullPointerException at the loop.
	 */
	public static WelroRiaInsertBuilder getInsertEmenuSettings(List<EmenuSettings> beans) {
		WelroRiaInsertBuilder iBuilder = new WelroRiaInsertBuilder();
		for (EmenuSettings bean : beans) {
			// Keys follow the select order. A null field is handed to the builder as null instead
			// of an escaped string.
			iBuilder.put("title_font_family", (bean.getTileFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getTileFontFamily()):null) );
			iBuilder.put("font_family", (bean.getFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getFontFamily()):null) );
			iBuilder.put("label_font_family", (bean.getLabelFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getLabelFontFamily()):null) );
			iBuilder.put("secondary_font_family", (bean.getSecondaryFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getSecondaryFontFamily()):null) );
			iBuilder.put("category_font_family", (bean.getCategoryFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getCategoryFontFamily()):null) );
			iBuilder.put("button_font_family", (bean.getButtonFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getButtonFontFamily()):null) );
			iBuilder.put("tile_name_font_family", (bean.getTileNameFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getTileNameFontFamily()):null) );
			iBuilder.put("tile_price_font_family", (bean.getTilePriceFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getTilePriceFontFamily()):null) );
			iBuilder.put("meal_name_font_family", (bean.getMealNameFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getMealNameFontFamily()):null) );
			iBuilder.put("meal_price_font_family", (bean.getMealPriceFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getMealPriceFontFamily()):null) );
			iBuilder.put("title_color", (bean.getTitleColor()!=null?bean.getTitleColor():null) );
			iBuilder.put("label_color", (bean.getLabelColor()!=null?bean.getLabelColor():null) );
			iBuilder.put("font_color", (bean.getFontColor()!=null?bean.getFontColor():null) );
			iBuilder.put("secondary_font_color", (bean.getSecondaryFontColor()!=null?bean.getSecondaryFontColor():null) );
			iBuilder.put("side_panel_background_color", (bean.getSidePanelBackgroundColor()!=null?bean.getSidePanelBackgroundColor():null) );
			iBuilder.put("side_panel_icon_color", (bean.getSidePanelIconColor()!=null?bean.getSidePanelIconColor():null) );
			iBuilder.put("side_panel_active_icon_color", (bean.getSidePanelActiveIconColor()!=null?bean.getSidePanelActiveIconColor():null) );
			iBuilder.put("side_panel_active_tab_background_color", (bean.getSidePanelActiveTabBackgroundColor()!=null?bean.getSidePanelActiveTabBackgroundColor():null) );
			iBuilder.put("category_font_color", (bean.getCategoryFontColor()!=null?bean.getCategoryFontColor():null) );
			iBuilder.put("category_background_color", (bean.getCategoryBackgroundColor()!=null?bean.getCategoryBackgroundColor():null) );
			iBuilder.put("cta_button_font_color", (bean.getCTAButtonFontColor()!=null?bean.getCTAButtonFontColor():null) );
			iBuilder.put("cta_button_background_color", (bean.getCTAButtonBackgroundColor()!=null?bean.getCTAButtonBackgroundColor():null) );
			iBuilder.put("active_cta_button_background_color", (bean.getActiveCTAButtonBackgroundColor()!=null?bean.getActiveCTAButtonBackgroundColor():null) );
			iBuilder.put("button_font_color", (bean.getButtonFontColor()!=null?bean.getButtonFontColor():null) );
			iBuilder.put("button_background_color", (bean.getButtonBackgroundColor()!=null?bean.getButtonBackgroundColor():null) );
			iBuilder.put("tile_name_font_color", (bean.getTileNameFontColor()!=null?bean.getTileNameFontColor():null) );
			iBuilder.put("tile_price_font_color", (bean.getTilePriceFontColor()!=null?bean.getTilePriceFontColor():null) );
			iBuilder.put("meal_name_font_color", (bean.getMealNameFontColor()!=null?bean.getMealNameFontColor():null) );
			iBuilder.put("meal_price_font_color", (bean.getMealPriceFontColor()!=null?bean.getMealPriceFontColor():null) );
			// logo_image_path is filled from the SidePanelImagePath field, the same pairing
			// createBean and parseBean use.
			iBuilder.put("logo_image_path", (bean.getSidePanelImagePath()!=null?DatabaseUtils.sqlEscapeString(bean.getSidePanelImagePath()):null) );
			iBuilder.put("background_image_path", (bean.getBackgroundImagePath()!=null?DatabaseUtils.sqlEscapeString(bean.getBackgroundImagePath()):null) );
			iBuilder.put("background_color", (bean.getBackgroundColor()!=null?bean.getBackgroundColor():null) );
			iBuilder.put("cover_image_path", (bean.getCoverImagePath()!=null?DatabaseUtils.sqlEscapeString(bean.getCoverImagePath()):null) );
			iBuilder.put("border_color", (bean.getBorderColor()!=null?bean.getBorderColor():null) );
			iBuilder.put("cover_background_color", (bean.getCoverBackgroundColor()!=null?bean.getCoverBackgroundColor():null) );
			iBuilder.put("category_active_tab_color", (bean.getCategoryActiveTableColor()!=null?bean.getCategoryActiveTableColor():null) );
			iBuilder.put("active_button_background_color", (bean.getActiveButtonBackgroundColor()!=null?bean.getActiveButtonBackgroundColor():null) );
			// The enum is written as its toString() text, which createBean reads back with
			// valueOf.
			iBuilder.put("tile_style", (bean.getTileStyle()!=null?DatabaseUtils.sqlEscapeString(bean.getTileStyle().toString()):null) );
			iBuilder.put("tile_color", (bean.getTileColor()!=null?bean.getTileColor():null) );
			// The UUID is written as its text form, the same text getEmenuSettings, refresh and
			// update compare against.
			iBuilder.put("id", (bean.getId()!=null?DatabaseUtils.sqlEscapeString(bean.getId().toString()):null) );
			iBuilder.put("_id", (bean.getInternalID()!=null?bean.getInternalID():null) );
			// Dates become epoch milliseconds so that createBean can rebuild them with new
			// Date(long).
			iBuilder.put("created_at", (bean.getCreatedAt()!=null?bean.getCreatedAt().getTime():null) );
			iBuilder.put("updated_at", (bean.getUpdatedAt()!=null?bean.getUpdatedAt().getTime():null) );
			iBuilder.put("sync_record_last_update", (bean.getLastSyncAt()!=null?bean.getLastSyncAt().getTime():null) );
			iBuilder.put("sync_order_column", (bean.getSyncOrder()!=null?bean.getSyncOrder():null) );
			iBuilder.put("active", bean.isActive());
			iBuilder.endBean();
		}
		return iBuilder;
	}

	/**
	 * Single-bean form of the list builder, with the same column order and escaping, producing one
	 * row for persist(EmenuSettings). It calls bean's getters directly, so a null bean throws
	 * NullPointerException.
	 */
	public static WelroRiaInsertBuilder getInsertEmenuSettings(EmenuSettings bean) {
		WelroRiaInsertBuilder iBuilder = new WelroRiaInsertBuilder();
		iBuilder.put("title_font_family", (bean.getTileFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getTileFontFamily()):null) );
		iBuilder.put("font_family", (bean.getFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getFontFamily()):null) );
		iBuilder.put("label_font_family", (bean.getLabelFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getLabelFontFamily()):null) );
		iBuilder.put("secondary_font_family", (bean.getSecondaryFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getSecondaryFontFamily()):null) );
		iBuilder.put("category_font_family", (bean.getCategoryFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getCategoryFontFamily()):null) );
		iBuilder.put("button_font_family", (bean.getButtonFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getButtonFontFamily()):null) );
		iBuilder.put("tile_name_font_family", (bean.getTileNameFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getTileNameFontFamily()):null) );
		iBuilder.put("tile_price_font_family", (bean.getTilePriceFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getTilePriceFontFamily()):null) );
		iBuilder.put("meal_name_font_family", (bean.getMealNameFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getMealNameFontFamily()):null) );
		iBuilder.put("meal_price_font_family", (bean.getMealPriceFontFamily()!=null?DatabaseUtils.sqlEscapeString(bean.getMealPriceFontFamily()):null) );
		iBuilder.put("title_color", (bean.getTitleColor()!=null?bean.getTitleColor():null) );
		iBuilder.put("label_color", (bean.getLabelColor()!=null?bean.getLabelColor():null) );
		iBuilder.put("font_color", (bean.getFontColor()!=null?bean.getFontColor():null) );
		iBuilder.put("secondary_font_color", (bean.getSecondaryFontColor()!=null?bean.getSecondaryFontColor():null) );
		iBuilder.put("side_panel_background_color", (bean.getSidePanelBackgroundColor()!=null?bean.getSidePanelBackgroundColor():null) );
		iBuilder.put("side_panel_icon_color", (bean.getSidePanelIconColor()!=null?bean.getSidePanelIconColor():null) );
		iBuilder.put("side_panel_active_icon_color", (bean.getSidePanelActiveIconColor()!=null?bean.getSidePanelActiveIconColor():null) );
		iBuilder.put("side_panel_active_tab_background_color", (bean.getSidePanelActiveTabBackgroundColor()!=null?bean.getSidePanelActiveTabBackgroundColor():null) );
		iBuilder.put("category_font_color", (bean.getCategoryFontColor()!=null?bean.getCategoryFontColor():null) );
		iBuilder.put("category_background_color", (bean.getCategoryBackgroundColor()!=null?bean.getCategoryBackgroundColor():null) );
		iBuilder.put("cta_button_font_color", (bean.getCTAButtonFontColor()!=null?bean.getCTAButtonFontColor():null) );
		iBuilder.put("cta_button_background_color", (bean.getCTAButtonBackgroundColor()!=null?bean.getCTAButtonBackgroundColor():null) );
		iBuilder.put("active_cta_button_background_color", (bean.getActiveCTAButtonBackgroundColor()!=null?bean.getActiveCTAButtonBackgroundColor():null) );
		iBuilder.put("button_font_color", (bean.getButtonFontColor()!=null?bean.getButtonFontColor():null) );
		iBuilder.put("button_background_color", (bean.getButtonBackgroundColor()!=null?bean.getButtonBackgroundColor():null) );
		iBuilder.put("tile_name_font_color", (bean.getTileNameFontColor()!=null?bean.getTileNameFontColor():null) );
		iBuilder.put("tile_price_font_color", (bean.getTilePriceFontColor()!=null?bean.getTilePriceFontColor():null) );
		iBuilder.put("meal_name_font_color", (bean.getMealNameFontColor()!=null?bean.getMealNameFontColor():null) );
		iBuilder.put("meal_price_font_color", (bean.getMealPriceFontColor()!=null?bean.getMealPriceFontColor():null) );
		iBuilder.put("logo_image_path", (bean.getSidePanelImagePath()!=null?DatabaseUtils.sqlEscapeString(bean.getSidePanelImagePath()):null) );
		iBuilder.put("background_image_path", (bean.getBackgroundImagePath()!=null?DatabaseUtils.sqlEscapeString(bean.getBackgroundImagePath()):null) );
		iBuilder.put("background_color", (bean.getBackgroundColor()!=null?bean.getBackgroundColor():null) );
		iBuilder.put("cover_image_path", (bean.getCoverImagePath()!=null?DatabaseUtils.sqlEscapeString(bean.getCoverImagePath()):null) );
		iBuilder.put("border_color", (bean.getBorderColor()!=null?bean.getBorderColor():null) );
		iBuilder.put("cover_background_color", (bean.getCoverBackgroundColor()!=null?bean.getCoverBackgroundColor():null) );
		iBuilder.put("category_active_tab_color", (bean.getCategoryActiveTableColor()!=null?bean.getCategoryActiveTableColor():null) );
		iBuilder.put("active_button_background_color", (bean.getActiveButtonBackgroundColor()!=null?bean.getActiveButtonBackgroundColor():null) );
		iBuilder.put("tile_style", (bean.getTileStyle()!=null?DatabaseUtils.sqlEscapeString(bean.getTileStyle().toString()):null) );
		iBuilder.put("tile_color", (bean.getTileColor()!=null?bean.getTileColor():null) );
		iBuilder.put("id", (bean.getId()!=null?DatabaseUtils.sqlEscapeString(bean.getId().toString()):null) );
		iBuilder.put("_id", (bean.getInternalID()!=null?bean.getInternalID():null) );
		iBuilder.put("created_at", (bean.getCreatedAt()!=null?bean.getCreatedAt().getTime():null) );
		iBuilder.put("updated_at", (bean.getUpdatedAt()!=null?bean.getUpdatedAt().getTime():null) );
		iBuilder.put("sync_record_last_update", (bean.getLastSyncAt()!=null?bean.getLastSyncAt().getTime():null) );
		iBuilder.put("sync_order_column", (bean.getSyncOrder()!=null?bean.getSyncOrder():null) );
		iBuilder.put("active", bean.isActive());
		// endBean closes the only row, which persist then reads with getNumberOfValues(1).
		iBuilder.endBean();
		return iBuilder;
	}

	/**
	 * Lists the JSON keys expected in a pulled row: every select column except _id, so a pulled
	 * row never supplies InternalID. parseBean looks keys up by name, so the order here does not
	 * affect parsing.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray entries = new JSONArray();
		entries.put("title_font_family");
		entries.put("font_family");
		entries.put("label_font_family");
		entries.put("secondary_font_family");
		entries.put("category_font_family");
		entries.put("button_font_family");
		entries.put("tile_name_font_family");
		entries.put("tile_price_font_family");
		entries.put("meal_name_font_family");
		entries.put("meal_price_font_family");
		entries.put("title_color");
		entries.put("label_color");
		entries.put("font_color");
		entries.put("secondary_font_color");
		entries.put("side_panel_background_color");
		entries.put("side_panel_icon_color");
		entries.put("side_panel_active_icon_color");
		entries.put("side_panel_active_tab_background_color");
		entries.put("category_font_color");
		entries.put("category_background_color");
		entries.put("cta_button_font_color");
		entries.put("cta_button_background_color");
		entries.put("active_cta_button_background_color");
		entries.put("button_font_color");
		entries.put("button_background_color");
		entries.put("tile_name_font_color");
		entries.put("tile_price_font_color");
		entries.put("meal_name_font_color");
		entries.put("meal_price_font_color");
		entries.put("logo_image_path");
		entries.put("background_image_path");
		entries.put("background_color");
		entries.put("cover_image_path");
		entries.put("border_color");
		entries.put("cover_background_color");
		entries.put("category_active_tab_color");
		entries.put("active_button_background_color");
		entries.put("tile_style");
		entries.put("tile_color");
		// id is pulled but not pushed, so incoming rows can set the UUID while outgoing rows never
		// carry it.
		entries.put("id");
		entries.put("created_at");
		entries.put("updated_at");
		entries.put("sync_record_last_update");
		entries.put("sync_order_column");
		entries.put("active");
		return entries;
	}

	/**
	 * Lists the 42 keys sent when pushing, in the same order that getPushableRow appends its
	 * values. id, _id, sync_record_last_update and sync_order_column are not included.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray entries = new JSONArray();
		entries.put("title_font_family");
		entries.put("font_family");
		entries.put("label_font_family");
		entries.put("secondary_font_family");
		entries.put("category_font_family");
		entries.put("button_font_family");
		entries.put("tile_name_font_family");
		entries.put("tile_price_font_family");
		entries.put("meal_name_font_family");
		entries.put("meal_price_font_family");
		entries.put("title_color");
		entries.put("label_color");
		entries.put("font_color");
		entries.put("secondary_font_color");
		entries.put("side_panel_background_color");
		entries.put("side_panel_icon_color");
		entries.put("side_panel_active_icon_color");
		entries.put("side_panel_active_tab_background_color");
		entries.put("category_font_color");
		entries.put("category_background_color");
		entries.put("cta_button_font_color");
		entries.put("cta_button_background_color");
		entries.put("active_cta_button_background_color");
		entries.put("button_font_color");
		entries.put("button_background_color");
		entries.put("tile_name_font_color");
		entries.put("tile_price_font_color");
		entries.put("meal_name_font_color");
		entries.put("meal_price_font_color");
		entries.put("logo_image_path");
		entries.put("background_image_path");
		entries.put("background_color");
		entries.put("cover_image_path");
		entries.put("border_color");
		entries.put("cover_background_color");
		entries.put("category_active_tab_color");
		entries.put("active_button_background_color");
		entries.put("tile_style");
		entries.put("tile_color");
		// Only the two record timestamps are pushed; both sync bookkeeping columns are absent from
		// this list.
		entries.put("created_at");
		entries.put("updated_at");
		entries.put("active");
		return entries;
	}

	/**
	 * Values are positional and must stay aligned with getPushableAttributes. Position 0 is
	 * title_font_family, 38 is tile_color, 39 and 40 are the created and updated dates, and 41 is
	 * active. A null field is appended as a null entry so later positions do not shift.
	 */
	public static JSONArray getPushableRow(EmenuSettings bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONArray row = new JSONArray();
		row.put( (bean.getTileFontFamily()!=null?bean.getTileFontFamily():null) );
		row.put( (bean.getFontFamily()!=null?bean.getFontFamily():null) );
		row.put( (bean.getLabelFontFamily()!=null?bean.getLabelFontFamily():null) );
		row.put( (bean.getSecondaryFontFamily()!=null?bean.getSecondaryFontFamily():null) );
		row.put( (bean.getCategoryFontFamily()!=null?bean.getCategoryFontFamily():null) );
		row.put( (bean.getButtonFontFamily()!=null?bean.getButtonFontFamily():null) );
		row.put( (bean.getTileNameFontFamily()!=null?bean.getTileNameFontFamily():null) );
		row.put( (bean.getTilePriceFontFamily()!=null?bean.getTilePriceFontFamily():null) );
		row.put( (bean.getMealNameFontFamily()!=null?bean.getMealNameFontFamily():null) );
		row.put( (bean.getMealPriceFontFamily()!=null?bean.getMealPriceFontFamily():null) );
		row.put( (bean.getTitleColor()!=null?bean.getTitleColor():null) );
		row.put( (bean.getLabelColor()!=null?bean.getLabelColor():null) );
		row.put( (bean.getFontColor()!=null?bean.getFontColor():null) );
		row.put( (bean.getSecondaryFontColor()!=null?bean.getSecondaryFontColor():null) );
		row.put( (bean.getSidePanelBackgroundColor()!=null?bean.getSidePanelBackgroundColor():null) );
		row.put( (bean.getSidePanelIconColor()!=null?bean.getSidePanelIconColor():null) );
		row.put( (bean.getSidePanelActiveIconColor()!=null?bean.getSidePanelActiveIconColor():null) );
		row.put( (bean.getSidePanelActiveTabBackgroundColor()!=null?bean.getSidePanelActiveTabBackgroundColor():null) );
		row.put( (bean.getCategoryFontColor()!=null?bean.getCategoryFontColor():null) );
		row.put( (bean.getCategoryBackgroundColor()!=null?bean.getCategoryBackgroundColor():null) );
		row.put( (bean.getCTAButtonFontColor()!=null?bean.getCTAButtonFontColor():null) );
		row.put( (bean.getCTAButtonBackgroundColor()!=null?bean.getCTAButtonBackgroundColor():null) );
		row.put( (bean.getActiveCTAButtonBackgroundColor()!=null?bean.getActiveCTAButtonBackgroundColor():null) );
		row.put( (bean.getButtonFontColor()!=null?bean.getButtonFontColor():null) );
		row.put( (bean.getButtonBackgroundColor()!=null?bean.getButtonBackgroundColor():null) );
		row.put( (bean.getTileNameFontColor()!=null?bean.getTileNameFontColor():null) );
		row.put( (bean.getTilePriceFontColor()!=null?bean.getTilePriceFontColor():null) );
		row.put( (bean.getMealNameFontColor()!=null?bean.getMealNameFontColor():null) );
		row.put( (bean.getMealPriceFontColor()!=null?bean.getMealPriceFontColor():null) );
		// The path from SidePanelImagePath fills the logo_image_path slot, position 29 in both
		// lists.
		row.put( (bean.getSidePanelImagePath()!=null?bean.getSidePanelImagePath():null) );
		row.put( (bean.getBackgroundImagePath()!=null?bean.getBackgroundImagePath():null) );
		row.put( (bean.getBackgroundColor()!=null?bean.getBackgroundColor():null) );
		row.put( (bean.getCoverImagePath()!=null?bean.getCoverImagePath():null) );
		row.put( (bean.getBorderColor()!=null?bean.getBorderColor():null) );
		row.put( (bean.getCoverBackgroundColor()!=null?bean.getCoverBackgroundColor():null) );
		row.put( (bean.getCategoryActiveTableColor()!=null?bean.getCategoryActiveTableColor():null) );
		row.put( (bean.getActiveButtonBackgroundColor()!=null?bean.getActiveButtonBackgroundColor():null) );
		// The enum goes out as toString(), which parseBean reads back with valueOf.
		row.put( (bean.getTileStyle()!=null?bean.getTileStyle().toString():null) );
		row.put( (bean.getTileColor()!=null?bean.getTileColor():null) );
		// Dates are converted through dateInterface here, not written as the epoch milliseconds
		// used on the SQLite side.
		row.put( (bean.getCreatedAt()!=null?dateInterface.parse(bean.getCreatedAt()):null) );
		row.put( (bean.getUpdatedAt()!=null?dateInterface.parse(bean.getUpdatedAt()):null) );
		row.put( (bean.isActive()!=null?bean.isActive():null) );
		return row;
	}

	/**
	 * Builds a new bean from one JSON row by key name. isNull is true both for a missing key and
	 * for JSON null, so either case leaves the field null. A bad value throws out of the method: a
	 * non-numeric color from getInt, an unknown tile_style from valueOf, a malformed id from
	 * UUID.fromString, or date text that dateFormat rejects.
	 */
	public static EmenuSettings parseBean(JSONObject row, DateFormat dateFormat) throws Exception {
		EmenuSettings entity = new EmenuSettings();
		entity.setTileFontFamily((!row.isNull("title_font_family")?row.getString("title_font_family"):null));
		entity.setFontFamily((!row.isNull("font_family")?row.getString("font_family"):null));
		entity.setLabelFontFamily((!row.isNull("label_font_family")?row.getString("label_font_family"):null));
		entity.setSecondaryFontFamily((!row.isNull("secondary_font_family")?row.getString("secondary_font_family"):null));
		entity.setCategoryFontFamily((!row.isNull("category_font_family")?row.getString("category_font_family"):null));
		entity.setButtonFontFamily((!row.isNull("button_font_family")?row.getString("button_font_family"):null));
		entity.setTileNameFontFamily((!row.isNull("tile_name_font_family")?row.getString("tile_name_font_family"):null));
		entity.setTilePriceFontFamily((!row.isNull("tile_price_font_family")?row.getString("tile_price_font_family"):null));
		entity.setMealNameFontFamily((!row.isNull("meal_name_font_family")?row.getString("meal_name_font_family"):null));
		entity.setMealPriceFontFamily((!row.isNull("meal_price_font_family")?row.getString("meal_price_font_family"):null));
		entity.setTitleColor((!row.isNull("title_color")?row.getInt("title_color"):null));
		entity.setLabelColor((!row.isNull("label_color")?row.getInt("label_color"):null));
		entity.setFontColor((!row.isNull("font_color")?row.getInt("font_color"):null));
		entity.setSecondaryFontColor((!row.isNull("secondary_font_color")?row.getInt("secondary_font_color"):null));
		entity.setSidePanelBackgroundColor((!row.isNull("side_panel_background_color")?row.getInt("side_panel_background_color"):null));
		entity.setSidePanelIconColor((!row.isNull("side_panel_icon_color")?row.getInt("side_panel_icon_color"):null));
		entity.setSidePanelActiveIconColor((!row.isNull("side_panel_active_icon_color")?row.getInt("side_panel_active_icon_color"):null));
		entity.setSidePanelActiveTabBackgroundColor((!row.isNull("side_panel_active_tab_background_color")?row.getInt("side_panel_active_tab_background_color"):null));
		entity.setCategoryFontColor((!row.isNull("category_font_color")?row.getInt("category_font_color"):null));
		entity.setCategoryBackgroundColor((!row.isNull("category_background_color")?row.getInt("category_background_color"):null));
		entity.setCTAButtonFontColor((!row.isNull("cta_button_font_color")?row.getInt("cta_button_font_color"):null));
		entity.setCTAButtonBackgroundColor((!row.isNull("cta_button_background_color")?row.getInt("cta_button_background_color"):null));
		entity.setActiveCTAButtonBackgroundColor((!row.isNull("active_cta_button_background_color")?row.getInt("active_cta_button_background_color"):null));
		entity.setButtonFontColor((!row.isNull("button_font_color")?row.getInt("button_font_color"):null));
		entity.setButtonBackgroundColor((!row.isNull("button_background_color")?row.getInt("button_background_color"):null));
		entity.setTileNameFontColor((!row.isNull("tile_name_font_color")?row.getInt("tile_name_font_color"):null));
		entity.setTilePriceFontColor((!row.isNull("tile_price_font_color")?row.getInt("tile_price_font_color"):null));
		entity.setMealNameFontColor((!row.isNull("meal_name_font_color")?row.getInt("meal_name_font_color"):null));
		entity.setMealPriceFontColor((!row.isNull("meal_price_font_color")?row.getInt("meal_price_font_color"):null));
		entity.setSidePanelImagePath((!row.isNull("logo_image_path")?row.getString("logo_image_path"):null));
		entity.setBackgroundImagePath((!row.isNull("background_image_path")?row.getString("background_image_path"):null));
		entity.setBackgroundColor((!row.isNull("background_color")?row.getInt("background_color"):null));
		entity.setCoverImagePath((!row.isNull("cover_image_path")?row.getString("cover_image_path"):null));
		entity.setBorderColor((!row.isNull("border_color")?row.getInt("border_color"):null));
		entity.setCoverBackgroundColor((!row.isNull("cover_background_color")?row.getInt("cover_background_color"):null));
		entity.setCategoryActiveTableColor((!row.isNull("category_active_tab_color")?row.getInt("category_active_tab_color"):null));
		entity.setActiveButtonBackgroundColor((!row.isNull("active_button_background_color")?row.getInt("active_button_background_color"):null));
		// The text must equal an enum constant name, as produced by the toString() used in
		// getPushableRow and getJSONObject.
		entity.setTileStyle((!row.isNull("tile_style")?EmenuSettings.ShadowStyle.valueOf(row.getString("tile_style")):null));
		entity.setTileColor((!row.isNull("tile_color")?row.getInt("tile_color"):null));
		// _id is never read, so the returned bean has no InternalID.
		entity.setId((!row.isNull("id")?UUID.fromString(row.getString("id")):null));
		// The three timestamps are parsed with the caller's dateFormat, so its pattern must match
		// the text in the row.
		entity.setCreatedAt((!row.isNull("created_at")?dateFormat.parse(row.getString("created_at")):null));
		entity.setUpdatedAt((!row.isNull("updated_at")?dateFormat.parse(row.getString("updated_at")):null));
		entity.setLastSyncAt((!row.isNull("sync_record_last_update")?dateFormat.parse(row.getString("sync_record_last_update")):null));
		// sync_order_column is read as a long, matching the Long that createBean reads from column
		// 44.
		entity.setSyncOrder((!row.isNull("sync_order_column")?row.getLong("sync_order_column"):null));
		// active has no isNull guard, so a missing or null active key makes getBoolean throw
		// JSONException. Both JSON booleans and the strings true and false are accepted.
		entity.setActive(row.getBoolean("active"));
		return entity;
	}

	/**
	 * Maps the pushable fields to a keyed JSONObject. JSONObject.put with a null value removes the
	 * key, so null fields are absent from the result rather than present as JSON null. parseBean's
	 * isNull checks treat both cases the same way.
	 */
	public static JSONObject getJSONObject(EmenuSettings bean, WelroRiaDateInferface dateInterface) throws JSONException {
		JSONObject row = new JSONObject();
		row.put("title_font_family", (bean.getTileFontFamily()!=null?bean.getTileFontFamily():null) );
		row.put("font_family", (bean.getFontFamily()!=null?bean.getFontFamily():null) );
		row.put("label_font_family", (bean.getLabelFontFamily()!=null?bean.getLabelFontFamily():null) );
		row.put("secondary_font_family", (bean.getSecondaryFontFamily()!=null?bean.getSecondaryFontFamily():null) );
		row.put("category_font_family", (bean.getCategoryFontFamily()!=null?bean.getCategoryFontFamily():null) );
		row.put("button_font_family", (bean.getButtonFontFamily()!=null?bean.getButtonFontFamily():null) );
		row.put("tile_name_font_family", (bean.getTileNameFontFamily()!=null?bean.getTileNameFontFamily():null) );
		row.put("tile_price_font_family", (bean.getTilePriceFontFamily()!=null?bean.getTilePriceFontFamily():null) );
		row.put("meal_name_font_family", (bean.getMealNameFontFamily()!=null?bean.getMealNameFontFamily():null) );
		row.put("meal_price_font_family", (bean.getMealPriceFontFamily()!=null?bean.getMealPriceFontFamily():null) );
		row.put("title_color", (bean.getTitleColor()!=null?bean.getTitleColor():null) );
		row.put("label_color", (bean.getLabelColor()!=null?bean.getLabelColor():null) );
		row.put("font_color", (bean.getFontColor()!=null?bean.getFontColor():null) );
		row.put("secondary_font_color", (bean.getSecondaryFontColor()!=null?bean.getSecondaryFontColor():null) );
		row.put("side_panel_background_color", (bean.getSidePanelBackgroundColor()!=null?bean.getSidePanelBackgroundColor():null) );
		row.put("side_panel_icon_color", (bean.getSidePanelIconColor()!=null?bean.getSidePanelIconColor():null) );
		row.put("side_panel_active_icon_color", (bean.getSidePanelActiveIconColor()!=null?bean.getSidePanelActiveIconColor():null) );
		row.put("side_panel_active_tab_background_color", (bean.getSidePanelActiveTabBackgroundColor()!=null?bean.getSidePanelActiveTabBackgroundColor():null) );
		row.put("category_font_color", (bean.getCategoryFontColor()!=null?bean.getCategoryFontColor():null) );
		row.put("category_background_color", (bean.getCategoryBackgroundColor()!=null?bean.getCategoryBackgroundColor():null) );
		row.put("cta_button_font_color", (bean.getCTAButtonFontColor()!=null?bean.getCTAButtonFontColor():null) );
		row.put("cta_button_background_color", (bean.getCTAButtonBackgroundColor()!=null?bean.getCTAButtonBackgroundColor():null) );
		row.put("active_cta_button_background_color", (bean.getActiveCTAButtonBackgroundColor()!=null?bean.getActiveCTAButtonBackgroundColor():null) );
		row.put("button_font_color", (bean.getButtonFontColor()!=null?bean.getButtonFontColor():null) );
		row.put("button_background_color", (bean.getButtonBackgroundColor()!=null?bean.getButtonBackgroundColor():null) );
		row.put("tile_name_font_color", (bean.getTileNameFontColor()!=null?bean.getTileNameFontColor():null) );
		row.put("tile_price_font_color", (bean.getTilePriceFontColor()!=null?bean.getTilePriceFontColor():null) );
		row.put("meal_name_font_color", (bean.getMealNameFontColor()!=null?bean.getMealNameFontColor():null) );
		row.put("meal_price_font_color", (bean.getMealPriceFontColor()!=null?bean.getMealPriceFontColor():null) );
		row.put("logo_image_path", (bean.getSidePanelImagePath()!=null?bean.getSidePanelImagePath():null) );
		row.put("background_image_path", (bean.getBackgroundImagePath()!=null?bean.getBackgroundImagePath():null) );
		row.put("background_color", (bean.getBackgroundColor()!=null?bean.getBackgroundColor():null) );
		row.put("cover_image_path", (bean.getCoverImagePath()!=null?bean.getCoverImagePath():null) );
		row.put("border_color", (bean.getBorderColor()!=null?bean.getBorderColor():null) );
		row.put("cover_background_color", (bean.getCoverBackgroundColor()!=null?bean.getCoverBackgroundColor():null) );
		row.put("category_active_tab_color", (bean.getCategoryActiveTableColor()!=null?bean.getCategoryActiveTableColor():null) );
		row.put("active_button_background_color", (bean.getActiveButtonBackgroundColor()!=null?bean.getActiveButtonBackgroundColor():null) );
		row.put("tile_style", (bean.getTileStyle()!=null?bean.getTileStyle().toString():null) );
		row.put("tile_color", (bean.getTileColor()!=null?bean.getTileColor():null) );
		// As in getPushableRow, id and the sync columns are left out, and dates go through
		// dateInterface.
		row.put("created_at", (bean.getCreatedAt()!=null?dateInterface.parse(bean.getCreatedAt()):null) );
		row.put("updated_at", (bean.getUpdatedAt()!=null?dateInterface.parse(bean.getUpdatedAt()):null) );
		row.put("active", (bean.isActive()!=null?bean.isActive():null) );
		return row;
	}

	/**
	 * Writes all beans with INSERT OR REPLACE, so a row that conflicts on a unique or primary key
	 * replaces the existing row instead of failing. An empty list does nothing; a null list throws
	 * NullPointerException.
	 */
	public static void persist(List<EmenuSettings> beans) throws SQLException {
		if(!beans.isEmpty()) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			// The builder holds every row up front, and the loop below only takes them group by
			// group.
			WelroRiaInsertBuilder iBuilder = getInsertEmenuSettings(beans);
			List<String> queries = new ArrayList<String>();
			// rows are inserted in batches of 20
			do {
				// The do-while runs at least once, which holds because the list is non-empty. Each
				// pass takes the next group from getNumberOfValues(20) and repeats while isNext()
				// is true. For example, 45 beans give three statements of 20, 20 and 5 rows.
				queries.add("INSERT OR REPLACE INTO " + "e_menu_settings" + " " + iBuilder.getColumns() + " VALUES " + iBuilder.getNumberOfValues(20) + ";");
			} while (iBuilder.isNext());
			// Statements run one after another. If a later one throws, the earlier ones have
			// already been executed, and the exception reaches the caller.
			for (String query : queries) {
				db.execSQL(query);
			}
			// Logs the elapsed wall-clock milliseconds for building and running all statements.
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Writes one bean with the same INSERT OR REPLACE statement. A null bean is ignored and
	 * nothing is logged.
	 */
	public static void persist(EmenuSettings bean) throws SQLException {
		if(bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder iBuilder = getInsertEmenuSettings(bean);
			db.execSQL("INSERT OR REPLACE INTO " + "e_menu_settings" + " " + iBuilder.getColumns() + " VALUES " + iBuilder.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Runs the builder's SET text against the row whose id equals the bean's UUID text in single
	 * quotes. Only the columns that uBuilder names are changed, whatever else the bean holds. A
	 * null bean does nothing.
	 */
	public static void update(WelroRiaUpdateBuilder uBuilder, EmenuSettings bean) throws SQLException {
		if(bean != null) {
			long start = System.currentTimeMillis();
			// bean.getId() is concatenated directly, so a null id becomes the text null inside the
			// quotes.
			WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "e_menu_settings" + " SET " + uBuilder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Runs the same SET text against every row matching the raw SQL condition where. A null where
	 * skips the update rather than applying it to the whole table.
	 */
	public static void update(WelroRiaUpdateBuilder uBuilder, String where) throws SQLException {
		if(where != null) {
			long start = System.currentTimeMillis();
			WelroRiaDatabaseHelper.getDB().execSQL("UPDATE " + "e_menu_settings" + " SET " + uBuilder.build() + " WHERE " + where + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Loads one bean by UUID. It returns null when no row matches, when the query or mapping
	 * fails, or when id is null; in that last case the NullPointerException is thrown inside the
	 * try, then caught and logged.
	 */
	public static EmenuSettings getEmenuSettings(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			// The UUID text is wrapped in double quotes. SQLite treats a double-quoted token that
			// names no column as a string literal, so this compares id with the text that the
			// insert builders wrote.
			qb.appendWhere("id = " + "\"" + id.toString() +"\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			// If several rows share the id, only the first row the cursor returns is mapped.
			if ( cursor.moveToFirst() ) {
				EmenuSettings bean = EmenuSettingsTableWelroRia.createBean(cursor, null, false);
				return bean;
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return null;
	}

	/**
	 * Same lookup and null cases as getEmenuSettings, except that it passes true as createBean's
	 * chainable argument.
	 */
	public static EmenuSettings getFull(UUID id) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			qb.appendWhere("id = " + "\"" + id.toString() +"\"");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if ( cursor.moveToFirst() ) {
				EmenuSettings bean = EmenuSettingsTableWelroRia.createBean(cursor, null, true);
				return bean;
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return null;
	}

	/**
	 * Loads every row, optionally ordered and paged. orderBy is raw SQL, and null means no ORDER
	 * BY.
	 */
	public static List<EmenuSettings> getAll(String orderBy, int limit, int offset) {
		List<EmenuSettings> list = new ArrayList<EmenuSettings>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			// The limit string uses SQLite's "offset,count" form and is sent only when limit > 0
			// and offset >= 0. For example, limit 10 with offset 20 gives "20,10", which is rows
			// 21 to 30. limit 0 or offset -1 drops the LIMIT and loads every row.
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1?String.valueOf(offset)+","+String.valueOf(limit):null);
			while (cursor.moveToNext()) {
				// Rows are mapped in cursor order. If mapping fails partway, the beans already
				// added are still returned.
				list.add(createBean(cursor, null, false));
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return list;
	}

	/**
	 * Same query and paging as getAll, with true passed as createBean's chainable argument.
	 */
	public static List<EmenuSettings> getFullAll(String orderBy, int limit, int offset) {
		List<EmenuSettings> list = new ArrayList<EmenuSettings>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1?String.valueOf(offset)+","+String.valueOf(limit):null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return list;
	}

	/**
	 * Returns the first bean of the requested page, or null when the page is empty or the query
	 * fails. For example, offset 5 with limit 1 gives the sixth matching row in orderBy order.
	 */
	public static EmenuSettings getFirst(String where, String orderBy, int limit, int offset) {
		List<EmenuSettings> list = get(where, orderBy, limit, offset);
		return list.size()>0?list.get(0):null;
	}

	/**
	 * Full variant of the paged getFirst. A failed query also yields null, because getFull then
	 * returns an empty list.
	 */
	public static EmenuSettings getFirstFull(String where, String orderBy, int limit, int offset) {
		List<EmenuSettings> list = getFull(where, orderBy, limit, offset);
		return list.size()>0?list.get(0):null;
	}

	/**
	 * Unpaged form: every matching row is mapped before the first one is taken.
	 */
	public static EmenuSettings getFirst(String where, String orderBy) {
		List<EmenuSettings> list = get(where, orderBy);
		return list.size()>0?list.get(0):null;
	}

	/**
	 * Unpaged full variant; it likewise maps every match and keeps only the first.
	 */
	public static EmenuSettings getFirstFull(String where, String orderBy) {
		List<EmenuSettings> list = getFull(where, orderBy);
		return list.size()>0?list.get(0):null;
	}

	/**
	 * Core filtered query. where is appended to the WHERE clause as raw SQL, and rows are mapped
	 * in cursor order. If mapping fails partway, the beans read so far are returned.
	 */
	public static List<EmenuSettings> get(String where, String orderBy, int limit, int offset) {
		List<EmenuSettings> list = new ArrayList<EmenuSettings>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1?String.valueOf(offset)+","+String.valueOf(limit):null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return list;
	}

	/**
	 * Same filter and paging as the paged get, with true passed as createBean's chainable
	 * argument.
	 */
	public static List<EmenuSettings> getFull(String where, String orderBy, int limit, int offset) {
		List<EmenuSettings> list = new ArrayList<EmenuSettings>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, limit > 0 && offset > -1?String.valueOf(offset)+","+String.valueOf(limit):null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return list;
	}

	/**
	 * Unpaged form of get; the trailing null argument leaves out LIMIT.
	 */
	public static List<EmenuSettings> get(String where, String orderBy) {
		List<EmenuSettings> list = new ArrayList<EmenuSettings>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, false));
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return list;
	}

	/**
	 * Unpaged form of the full query, again passing true to createBean.
	 */
	public static List<EmenuSettings> getFull(String where, String orderBy) {
		List<EmenuSettings> list = new ArrayList<EmenuSettings>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				list.add(createBean(cursor, null, true));
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return list;
	}

	/**
	 * Reads only the id column of matching rows and wraps each one in a bean that holds just that
	 * id, returned through the WelroRiaInterface type. Paging and failure handling follow the
	 * paged get.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("e_menu_settings");
			qb.appendWhere(where);
			cursor = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy, limit > 0 && offset > -1?String.valueOf(offset)+","+String.valueOf(limit):null);
			while (cursor.moveToNext()) {
				list.add(createEmpty(cursor));
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return list;
	}

	/**
	 * Re-reads the bean's row and overwrites its fields in place, returning the same object. It
	 * returns null when bean is null, when its id is null, when no row matches or when the read
	 * fails. When no row matches, the bean keeps its old values.
	 */
	public static EmenuSettings refresh(EmenuSettings bean) {
		Cursor cursor = null; 
		try {
			if(bean!=null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("e_menu_settings");
				qb.appendWhere("id = " + "\"" + bean.getId().toString()+"\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if ( cursor.moveToFirst() ) {
					bean = EmenuSettingsTableWelroRia.createBean(cursor, bean, false);
					return bean;
				}
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return null;
	}

	/**
	 * Performs the same in-place re-read as refresh, with the same null cases.
	 */
	public static EmenuSettings refreshFull(EmenuSettings bean) {
		Cursor cursor = null; 
		try {
			if(bean!=null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("e_menu_settings");
				qb.appendWhere("id = " + "\"" + bean.getId().toString()+"\"");
				cursor = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if ( cursor.moveToFirst() ) {
					bean = EmenuSettingsTableWelroRia.createBean(cursor, bean, false);
					return bean;
				}
			}
		} catch(Exception ex) { 
        	Log.e("TableWelroRia",ex.toString());
        } finally {
            if( cursor != null ) cursor.close();
        }
		return null;
	}

}
