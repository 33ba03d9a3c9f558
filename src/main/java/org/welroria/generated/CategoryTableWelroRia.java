/*
 * Maps rows of the SQLite categories table to and from Category beans, and to and from JSON for
 * syncing. Reads go through SQLiteQueryBuilder over the column list in select, and createBean
 * turns each row into a bean by column index; the "Full" variants also load each category's menu
 * through MenuTableWelroRia. Writes go the other way: getInsertCategory fills a
 * WelroRiaInsertBuilder, and persist turns its columns and value groups into INSERT OR REPLACE
 * statements. Each read catches every exception, logs it and returns what it has so far (an empty
 * list, zero or null). The JSON side has push and pull column lists whose order must match
 * getPushableRow and parseBean.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Menu;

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

public class CategoryTableWelroRia {

	/**
	 * Single-column projection used by getEmpty, so createEmpty can read the id from column 0
	 * without loading the other fields.
	 */
	public static String[] selectID = {
		"id"
	};
	
	/**
	 * The order here fixes the column indexes that createBean reads: index 0 is name, 14 is id and
	 * 20 is active. Adding, removing or moving an entry means renumbering every c.get call in
	 * createBean.
	 */
	public static String[] select = {
		"name",
		"image_content_type",
		"image_file_size",
		"position",
		"image_updated_at",
		"menu_id",
		"used_in_menu",
		"image_medium_path",
		"image_big_path",
		"color",
		"kitchen_color",
		"hide_on_menu",
		"hide_on_public_menu",
		"description",
		"id",
		"_id",
		"created_at",
		"updated_at",
		"sync_record_last_update",
		"sync_order_column",
		"active"
	};

	/**
	 * Returns lightweight beans that hold only the id, for callers that need just row identity;
	 * where is appended to the WHERE clause by appendWhere, and the list holds Category objects
	 * typed as WelroRiaInterface.
	 */
	public static List<WelroRiaInterface> getEmpty(String where, String orderBy, int limit, int offset) {
		List<WelroRiaInterface> list = new ArrayList<WelroRiaInterface>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			qb.appendWhere(where);
			String sLimit = null;
			// SQLite reads "offset,count" as LIMIT offset, count; for example limit 20 and offset
			// 40 give "40,20", which skips 40 rows and returns at most 20. A zero or negative
			// limit, or a negative offset, leaves sLimit null, so no limit is applied.
			if (limit > 0 && offset > -1) {
				  sLimit = offset + "," + limit;
			}
			c = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, orderBy , sLimit);
			while(c.moveToNext()) {
				list.add(createEmpty(c));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Counts the rows matching where with count(id), which skips rows whose id is NULL; on any
	 * error the logged exception leaves the result at 0.
	 */
	public static long countOf(String where) {
		long count = 0;
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			qb.appendWhere(where);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), new String[] {"count(id) "}, null, null, null, null, null , null);
			// The aggregate yields a single row, so the loop runs once and count takes that row's
			// value.
			while(c.moveToNext()) {
				count = c.getLong(0);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}
	
	/**
	 * Sets the id through the setId overload that matches the storage type SQLite reports for
	 * column 0, so an id stored as text, integer, real or blob is read back without conversion. A
	 * NULL id leaves the bean's id unset.
	 */
	public static Category createEmpty(Cursor c) {
		Category bean = new Category();
		switch (c.getType(0)) {
		case Cursor.FIELD_TYPE_INTEGER:
			bean.setId(c.getInt(0));
			break;
		case Cursor.FIELD_TYPE_STRING:
			bean.setId(c.getString(0));
			break;
		case Cursor.FIELD_TYPE_FLOAT:
			bean.setId(c.getFloat(0));
			break;
		case Cursor.FIELD_TYPE_BLOB:
			bean.setId(c.getBlob(0));
			break;
		case Cursor.FIELD_TYPE_NULL:
			break;
		}
		return bean;
	}
	
	/**
	 * Builds one multi-row insert: for each item, the columns are put in the same order as select,
	 * and endBean closes that item's value group. Text is escaped and quoted, dates are stored as
	 * epoch milliseconds, and numbers and booleans are passed as they are.
	 */
	public static WelroRiaInsertBuilder getInsertCategory(List<Category> list) {
		WelroRiaInsertBuilder bulder = new WelroRiaInsertBuilder();
		for (Category item : list) {
			// sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so
			// O'Brien becomes 'O''Brien'; a null name stays null instead of becoming a quoted
			// string.
			bulder.put("name", item.getName() != null ? DatabaseUtils.sqlEscapeString(item.getName())  : null);
			bulder.put("image_content_type", item.getImageContentType() != null ? DatabaseUtils.sqlEscapeString(item.getImageContentType())  : null);
			bulder.put("image_file_size", item.getImageFileSize());
			bulder.put("position", item.getPosition());
			// getTime gives milliseconds since the epoch, the same number createBean turns back
			// into a Date with new Date(long).
			bulder.put("image_updated_at", item.getImageUpdatedAt() != null ? item.getImageUpdatedAt().getTime()  : null);
			// Only the menu's UUID is stored, as quoted text in menu_id; createBean reads it back
			// either as a bare Menu or as a fully loaded one.
			bulder.put("menu_id", item.getMenu() != null ? DatabaseUtils.sqlEscapeString(item.getMenu().getId().toString())  : null);
			bulder.put("used_in_menu", item.isUsedInMenu());
			bulder.put("image_medium_path", item.getImageMediumPath() != null ? DatabaseUtils.sqlEscapeString(item.getImageMediumPath())  : null);
			bulder.put("image_big_path", item.getImageBigPath() != null ? DatabaseUtils.sqlEscapeString(item.getImageBigPath())  : null);
			bulder.put("color", item.getColor());
			bulder.put("kitchen_color", item.getKitchenColor());
			bulder.put("hide_on_menu", item.isHiddenOnMenu());
			bulder.put("hide_on_public_menu", item.isHiddenOnPublicMenu());
			bulder.put("description", item.getDescription() != null ? DatabaseUtils.sqlEscapeString(item.getDescription())  : null);
			bulder.put("id", item.getId() != null ? DatabaseUtils.sqlEscapeString(item.getId().toString())  : null);
			bulder.put("_id", item.getInternalID());
			bulder.put("created_at", item.getCreatedAt() != null ? item.getCreatedAt().getTime()  : null);
			bulder.put("updated_at", item.getUpdatedAt() != null ? item.getUpdatedAt().getTime()  : null);
			bulder.put("sync_record_last_update", item.getLastSyncAt() != null ? item.getLastSyncAt().getTime()  : null);
			bulder.put("sync_order_column", item.getSyncOrder());
			bulder.put("active", item.isActive());
			// Each item needs its own endBean call; persist relies on the builder's separate value
			// groups when it builds statements in batches.
			bulder.endBean();
		}
		return bulder;
	}
	
	/**
	 * Single-bean form of the list builder above, with the same column order and the same
	 * escaping; persist(Category) uses it with one value group.
	 */
	public static WelroRiaInsertBuilder getInsertCategory(Category bean) {
		WelroRiaInsertBuilder bulder = new WelroRiaInsertBuilder();
		bulder.put("name", bean.getName() != null ? DatabaseUtils.sqlEscapeString(bean.getName())  : null);
		bulder.put("image_content_type", bean.getImageContentType() != null ? DatabaseUtils.sqlEscapeString(bean.getImageContentType())  : null);
		bulder.put("image_file_size", bean.getImageFileSize());
		bulder.put("position", bean.getPosition());
		bulder.put("image_updated_at", bean.getImageUpdatedAt() != null ? bean.getImageUpdatedAt().getTime()  : null);
		bulder.put("menu_id", bean.getMenu() != null ? DatabaseUtils.sqlEscapeString(bean.getMenu().getId().toString())  : null);
		bulder.put("used_in_menu", bean.isUsedInMenu());
		bulder.put("image_medium_path", bean.getImageMediumPath() != null ? DatabaseUtils.sqlEscapeString(bean.getImageMediumPath())  : null);
		bulder.put("image_big_path", bean.getImageBigPath() != null ? DatabaseUtils.sqlEscapeString(bean.getImageBigPath())  : null);
		bulder.put("color", bean.getColor());
		bulder.put("kitchen_color", bean.getKitchenColor());
		bulder.put("hide_on_menu", bean.isHiddenOnMenu());
		bulder.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
		bulder.put("description", bean.getDescription() != null ? DatabaseUtils.sqlEscapeString(bean.getDescription())  : null);
		bulder.put("id", bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString())  : null);
		bulder.put("_id", bean.getInternalID());
		bulder.put("created_at", bean.getCreatedAt() != null ? bean.getCreatedAt().getTime()  : null);
		bulder.put("updated_at", bean.getUpdatedAt() != null ? bean.getUpdatedAt().getTime()  : null);
		bulder.put("sync_record_last_update", bean.getLastSyncAt() != null ? bean.getLastSyncAt().getTime()  : null);
		bulder.put("sync_order_column", bean.getSyncOrder());
		bulder.put("active", bean.isActive());
		bulder.endBean();
		return bulder;
	}
	
	/**
	 * Reloads the row with the same id into the given object, so the returned bean is the caller's
	 * own instance, now holding stored values, with only a Menu holding the UUID. With no matching
	 * row the result is null and bean is left as it was. A bean with a null id makes
	 * getId().toString() throw inside the try, so the error is logged and null returned.
	 */
	public static Category refresh(Category bean) {
		Category refreshedBean = null;
		Cursor c = null;
		if (bean != null) {
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("categories");
				qb.appendWhere("id = \"" + bean.getId().toString() + "\"");
				c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				// moveToFirst is false when no row matches, which is how the method tells "not
				// found" apart from a loaded row.
				if (c.moveToFirst()) {
					refreshedBean = createBean(c,bean, false);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia" ,e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return refreshedBean;
	}

	/**
	 * Same as refresh, but createBean is called with all set to true, so the menu is replaced by
	 * one loaded through MenuTableWelroRia.getMenu, which runs a second query.
	 */
	public static Category refreshFull(Category bean) {
		Category refreshedBean = null;
		Cursor c = null;
		if (bean != null) {
			try {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables("categories");
				qb.appendWhere("id = \"" + bean.getId().toString() + "\"");
				c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				if (c.moveToFirst()) {
					refreshedBean = createBean(c,bean, true);
				}
			} catch (Exception e) {
				Log.e("TableWelroRia" ,e.toString());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return refreshedBean;
	}
	
	/**
	 * Looks up one category by UUID and builds a new bean in which the menu holds only its id.
	 * With no row the result is null; a null id throws inside the try and also ends in null.
	 */
	public static Category getCategory(UUID id) {
		Category bean = null;
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			// The UUID's string form is compared with the id column, which holds the text written
			// by getInsertCategory through toString.
			qb.appendWhere("id = \"" + id.toString() + "\"");
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (c.moveToFirst()) {
			    bean = createBean(c, null, false);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bean;
	}
	
	/**
	 * Like getCategory, but the menu is loaded in full through MenuTableWelroRia.
	 */
	public static Category getFull(UUID id) {
		// Only the true flag passed to createBean differs from getCategory; it adds one menu query
		// when menu_id is set.
		Category bean = null;
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			qb.appendWhere("id = \"" + id.toString() + "\"");
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			if (c.moveToFirst()) {
			    bean = createBean(c, null, true);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bean;
	}
	
	/**
	 * Loads every matching row and returns the first, or null when none match; the whole result is
	 * read, so pass a limit through the four-argument form when the table may be large.
	 */
	public static Category getFirst(String where, String orderBy) {
		List<Category> list = get(where, orderBy);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	public static Category getFirstFull(String where, String orderBy) {
		List<Category> list = getFull(where, orderBy);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Applies limit and offset before taking the first bean, so limit 1 with offset 5 returns the
	 * sixth matching row in orderBy order.
	 */
	public static Category getFirst(String where, String orderBy, int limit, int offset) {
		List<Category> list = get(where, orderBy, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	public static Category getFirstFull(String where, String orderBy, int limit, int offset) {
		List<Category> list = getFull(where, orderBy, limit, offset);
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * General filtered and paged read; where is appended to the WHERE clause and orderBy passed
	 * straight into ORDER BY. Each row becomes a new bean with only its menu id set.
	 */
	public static List<Category> get(String where, String orderBy, int limit, int offset) {
		List<Category> list = new ArrayList<Category>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			qb.appendWhere(where);
			String sLimit = null;
			if (limit > 0 && offset > -1) {
                sLimit = offset + "," + limit;
            }
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy , sLimit);
			while(c.moveToNext()) {
				list.add(createBean(c, null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Paged read like get, but each row with a menu_id costs an extra menu query through
	 * MenuTableWelroRia.
	 */
	public static List<Category> getFull(String where, String orderBy, int limit, int offset) {
		List<Category> list = new ArrayList<Category>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			qb.appendWhere(where);
			String sLimit = null;
			if (limit > 0 && offset > -1) {
				sLimit = offset + "," + limit;
			}
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy , sLimit);
			while(c.moveToNext()) {
				list.add(createBean(c, null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Unpaged filtered read; every matching row is turned into a bean, with menus holding only
	 * their id.
	 */
	public static List<Category> get(String where, String orderBy) {
		List<Category> list = new ArrayList<Category>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			qb.appendWhere(where);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy , null);
			while(c.moveToNext()) {
				list.add(createBean(c,null, false));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Unpaged filtered read that loads the full menu of each row, one extra query per row that has
	 * a menu_id.
	 */
	public static List<Category> getFull(String where, String orderBy) {
		List<Category> list = new ArrayList<Category>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			qb.appendWhere(where);
			c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy , null);
			while(c.moveToNext()) {
				list.add(createBean(c,null, true));
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Reads the whole table with no WHERE clause, with optional paging under the same rule as get.
	 */
	public static List<Category> getAll(String orderBy, int limit, int offset) {
        List<Category> list = new ArrayList<Category>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("categories");
            String sLimit = null;
            if (limit > 0 && offset > -1) {
                sLimit = offset + "," + limit;
            }
            c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy , sLimit);
            while(c.moveToNext()) {
                list.add(createBean(c, null, false));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia" ,e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
	
	/**
	 * Unfiltered read with full menus, paged under the same rule as get.
	 */
	public static List<Category> getFullAll(String orderBy, int limit, int offset) {
        List<Category> list = new ArrayList<Category>();
        Cursor c = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("categories");
            String sLimit = null;
            if (limit > 0 && offset > -1) {
                sLimit = offset + "," + limit;
            }
            c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, orderBy , sLimit);
            while(c.moveToNext()) {
                list.add(createBean(c, null, true));
            }
        } catch (Exception e) {
            Log.e("TableWelroRia" ,e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
	
	/**
	 * Projects only id and kitchen_color, so the other fields keep whatever a newly built Category
	 * holds; don't pass these beans to persist expecting a full row.
	 */
	public static List<Category> getCategoryColor(String where, String orderBy, int limit, int offset) {
		List<Category> list = new ArrayList<Category>();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("categories");
			qb.appendWhere(where);
			String sLimit = null;
			if (limit > 0 && offset > -1) {
                sLimit = offset + "," + limit;
            }
			c = qb.query(WelroRiaDatabaseHelper.getDB(), new String[]{"id", "kitchen_color" }, null, null, null, null, orderBy , sLimit);
			while(c.moveToNext()) {
				Category bean = new Category();
				// A stored id that is not a valid UUID makes fromString throw, which ends the
				// loop; the beans added so far are still returned.
				bean.setId(c.getString(0) != null ? UUID.fromString(c.getString(0) ) : null);
				bean.setKitchenColor(!c.isNull(1) ? c.getInt(1) : null);
				list.add(bean);
			}
		} catch (Exception e) {
			Log.e("TableWelroRia" ,e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
	
	/**
	 * Maps one row from a query over the select array onto a bean, using column indexes 0 to 20.
	 * If bean is given it is filled in place and returned; otherwise a new Category is made. With
	 * all set, the menu is loaded through MenuTableWelroRia.getMenu. Otherwise it is a Menu built
	 * only from its UUID.
	 */
	public static Category createBean(Cursor c, Category bean, boolean all) {
		// Filling a given bean is what lets refresh and refreshFull return the caller's own object
		// instead of a copy.
		if (bean == null) {
			bean = new Category();
		}
		// Text columns are read with getString, which returns null for a NULL column, so they need
		// no isNull check; numeric and date columns below are checked first because getInt and
		// getLong return 0 for NULL.
		bean.setName(c.getString(0));
		bean.setImageContentType(c.getString(1));
		bean.setImageFileSize(!c.isNull(2) ? c.getInt(2) : null);
		bean.setPosition(!c.isNull(3) ? c.getInt(3) : null);
		bean.setImageUpdatedAt(!c.isNull(4) ? new Date(c.getLong(4) ) : null);
		// With all set, the row's menu_id triggers a separate lookup through
		// MenuTableWelroRia.getMenu; otherwise a Menu holding only the UUID is built, and fields
		// other than its id are not loaded.
		bean.setMenu(c.getString(5) != null ? (all ? MenuTableWelroRia.getMenu(UUID.fromString(c.getString(5) )) : new Menu(UUID.fromString(c.getString(5) ))) : null);
		// Booleans are stored as integers and any value above zero counts as true, so 1 gives true
		// and 0 gives false, while NULL stays null.
		bean.setUsedInMenu(!c.isNull(6) ? c.getInt(6) > 0 : null);
		bean.setImageMediumPath(c.getString(7));
		bean.setImageBigPath(c.getString(8));
		bean.setColor(!c.isNull(9) ? c.getInt(9) : null);
		bean.setKitchenColor(!c.isNull(10) ? c.getInt(10) : null);
		bean.setHiddenOnMenu(!c.isNull(11) ? c.getInt(11) > 0 : null);
		bean.setHiddenOnPublicMenu(!c.isNull(12) ? c.getInt(12) > 0 : null);
		bean.setDescription(c.getString(13));
		// The id text is turned back into a UUID; a value that does not parse throws, and the read
		// methods log this and return no bean for that row.
		bean.setId(c.getString(14) != null ? UUID.fromString(c.getString(14) ) : null);
		bean.setInternalID(!c.isNull(15) ? c.getLong(15) : null);
		bean.setCreatedAt(!c.isNull(16) ? new Date(c.getLong(16) ) : null);
		bean.setUpdatedAt(!c.isNull(17) ? new Date(c.getLong(17) ) : null);
		bean.setLastSyncAt(!c.isNull(18) ? new Date(c.getLong(18) ) : null);
		bean.setSyncOrder(!c.isNull(19) ? c.getLong(19) : null);
		bean.setActive(!c.isNull(20) ? c.getInt(20) > 0 : null);
		return bean;
	}

    /**
     * Builds the push payload keyed by column name, with the 17 columns listed in
     * getPushableAttributes. id, _id and the two sync columns are left out. Dates go through
     * dateInferface.parse and the menu becomes its UUID string.
     */
    public static JSONObject getJSONObject(Category bean, WelroRiaDateInferface dateInferface) throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so null fields are absent from the
        // object and not sent as JSON null.
        json.put("name", bean.getName() != null ? bean.getName() : null);
        json.put("image_content_type", bean.getImageContentType() != null ? bean.getImageContentType() : null);
        json.put("image_file_size", bean.getImageFileSize());
        json.put("position", bean.getPosition());
        json.put("image_updated_at", bean.getImageUpdatedAt() != null ? dateInferface.parse(bean.getImageUpdatedAt()) : null);
        json.put("menu_id", bean.getMenu() != null ? bean.getMenu().getId().toString() : null);
        json.put("used_in_menu", bean.isUsedInMenu());
        json.put("image_medium_path", bean.getImageMediumPath() != null ? bean.getImageMediumPath() : null);
        json.put("image_big_path", bean.getImageBigPath() != null ? bean.getImageBigPath() : null);
        json.put("color", bean.getColor());
        json.put("kitchen_color", bean.getKitchenColor());
        json.put("hide_on_menu", bean.isHiddenOnMenu());
        json.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
        json.put("description", bean.getDescription() != null ? bean.getDescription() : null);
        json.put("created_at", bean.getCreatedAt() != null ? dateInferface.parse(bean.getCreatedAt()) : null);
        json.put("updated_at", bean.getUpdatedAt() != null ? dateInferface.parse(bean.getUpdatedAt()) : null);
        json.put("active", bean.isActive());
        return json;
	}
	
	/**
	 * Column names for a pushed row, in the order getPushableRow writes its values; the two lists
	 * must stay in step, one entry for one entry.
	 */
	public static JSONArray getPushableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("image_content_type");
		array.put("image_file_size");
		array.put("position");
		array.put("image_updated_at");
		array.put("menu_id");
		array.put("used_in_menu");
		array.put("image_medium_path");
		array.put("image_big_path");
		array.put("color");
		array.put("kitchen_color");
		array.put("hide_on_menu");
		array.put("hide_on_public_menu");
		array.put("description");
		array.put("created_at");
		array.put("updated_at");
		array.put("active");
		return array;
	}
	
	/**
	 * Column names expected in pulled records, including id and the sync columns that the push
	 * side omits; parseBean reads each of these keys.
	 */
	public static JSONArray getPullableAttributes() throws JSONException {
		JSONArray array = new JSONArray();
		array.put("name");
		array.put("image_content_type");
		array.put("image_file_size");
		array.put("position");
		array.put("image_updated_at");
		array.put("menu_id");
		array.put("used_in_menu");
		array.put("image_medium_path");
		array.put("image_big_path");
		array.put("color");
		array.put("kitchen_color");
		array.put("hide_on_menu");
		array.put("hide_on_public_menu");
		array.put("description");
		array.put("id");
		array.put("created_at");
		array.put("updated_at");
		array.put("sync_record_last_update");
		array.put("sync_order_column");
		array.put("active");
		return array;
	}
	
	/**
	 * Positional form of getJSONObject: each value sits at the index of its name in
	 * getPushableAttributes, so reordering one list without the other moves values under the wrong
	 * column.
	 */
	public static JSONArray getPushableRow(Category bean, WelroRiaDateInferface dateInferface) throws JSONException {
		JSONArray row = new JSONArray();
		row.put(bean.getName() != null ? bean.getName() : null);
		row.put(bean.getImageContentType() != null ? bean.getImageContentType() : null);
		row.put(bean.getImageFileSize());
		row.put(bean.getPosition());
		row.put(bean.getImageUpdatedAt() != null ? dateInferface.parse(bean.getImageUpdatedAt()) : null);
		row.put(bean.getMenu() != null ? bean.getMenu().getId().toString() : null);
		row.put(bean.isUsedInMenu());
		row.put(bean.getImageMediumPath() != null ? bean.getImageMediumPath() : null);
		row.put(bean.getImageBigPath() != null ? bean.getImageBigPath() : null);
		row.put(bean.getColor());
		row.put(bean.getKitchenColor());
		row.put(bean.isHiddenOnMenu());
		row.put(bean.isHiddenOnPublicMenu());
		row.put(bean.getDescription() != null ? bean.getDescription() : null);
		row.put(bean.getCreatedAt() != null ? dateInferface.parse(bean.getCreatedAt()) : null);
		row.put(bean.getUpdatedAt() != null ? dateInferface.parse(bean.getUpdatedAt()) : null);
		row.put(bean.isActive());
		return row;
	}
	
	/**
	 * Builds a new bean from one pulled JSON record, parsing date strings with dateFormat and
	 * building a Menu from menu_id alone. The internal _id is not read, so it stays as a newly
	 * built Category holds it.
	 */
	public static Category parseBean(JSONObject json, DateFormat dateFormat) throws Exception {
		Category bean = new Category();
		bean.setName(!json.isNull("name") ? json.getString("name") : null);
		bean.setImageContentType(!json.isNull("image_content_type") ? json.getString("image_content_type") : null);
		bean.setImageFileSize(!json.isNull("image_file_size") ? json.getInt("image_file_size") : null);
		bean.setPosition(!json.isNull("position") ? json.getInt("position") : null);
		bean.setImageUpdatedAt(!json.isNull("image_updated_at") ? dateFormat.parse(json.getString("image_updated_at")) : null);
		// A menu_id that is not a valid UUID makes fromString throw, and the exception reaches the
		// caller.
		bean.setMenu(!json.isNull("menu_id") ? new Menu(UUID.fromString(json.getString("menu_id"))) : null);
		// used_in_menu, hide_on_menu and active are read with getBoolean and no isNull check, so
		// each must be present and hold a boolean or "true"/"false"; otherwise JSONException is
		// thrown.
		bean.setUsedInMenu(json.getBoolean("used_in_menu"));
		bean.setImageMediumPath(!json.isNull("image_medium_path") ? json.getString("image_medium_path") : null);
		bean.setImageBigPath(!json.isNull("image_big_path") ? json.getString("image_big_path") : null);
		bean.setColor(!json.isNull("color") ? json.getInt("color") : null);
		bean.setKitchenColor(!json.isNull("kitchen_color") ? json.getInt("kitchen_color") : null);
		bean.setHiddenOnMenu(json.getBoolean("hide_on_menu"));
		bean.setHiddenOnPublicMenu(!json.isNull("hide_on_public_menu") ? json.getBoolean("hide_on_public_menu") : null);
		bean.setDescription(!json.isNull("description") ? json.getString("description") : null);
		bean.setId(!json.isNull("id") ? UUID.fromString(json.getString("id")) : null);
		bean.setCreatedAt(!json.isNull("created_at") ? dateFormat.parse(json.getString("created_at")) : null);
		bean.setUpdatedAt(!json.isNull("updated_at") ? dateFormat.parse(json.getString("updated_at")) : null);
		bean.setLastSyncAt(!json.isNull("sync_record_last_update") ? dateFormat.parse(json.getString("sync_record_last_update")) : null);
		bean.setSyncOrder(!json.isNull("sync_order_column") ? json.getLong("sync_order_column") : null);
		bean.setActive(json.getBoolean("active"));
		return bean;
	}
	
	/**
	 * Writes one bean as a single INSERT OR REPLACE, so a row that clashes on a unique key is
	 * replaced and not duplicated; a null bean does nothing, and the elapsed milliseconds are
	 * logged.
	 */
	public static void persist(Category bean) throws SQLException {
		if(bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertCategory(bean);
			// The statement text is built from the builder's column list and one value group;
			// values already hold their own quotes from getInsertCategory.
			db.execSQL("INSERT OR REPLACE INTO categories " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(1) + ";");
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * Writes a list as one or more multi-row INSERT OR REPLACE statements; an empty list writes
	 * nothing, and a null list throws before any work.
	 */
	public static void persist(List<Category> list) throws SQLException {
		if(!list.isEmpty()) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder builder = getInsertCategory(list);
			ArrayList<String> stringList = new ArrayList<String>();
			// The do-while builds at least one statement, each asking the builder for
			// getNumberOfValues(20), and keeps going while isNext is true; every statement is
			// built before any is run.
			do {
				stringList.add("INSERT OR REPLACE INTO " + "categories" + " " + builder.getColumns() + " VALUES " + builder.getNumberOfValues(20) + ";");
			} while (builder.isNext());
			// The statements run one by one, outside any transaction opened here, so a failure
			// part way leaves the earlier batches written.
			for (String query : stringList) {
				db.execSQL(query);
			}
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * Runs the SET clause produced by builder.build() against the row whose id equals the bean's
	 * id in quotes; a null bean does nothing.
	 */
	public static void update(WelroRiaUpdateBuilder builder, Category bean) throws SQLException {
		if(bean != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			// bean.getId() is joined in as its string form, which matches the UUID text stored by
			// getInsertCategory.
			db.execSQL("UPDATE " + "categories" + " SET " + builder.build() + " WHERE " + "id" + "='" + bean.getId() + "'" + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}
	
	/**
	 * Applies the same SET clause to every row matching a raw where condition; a null where skips
	 * the update entirely, so no statement runs without a WHERE clause.
	 */
	public static void update(WelroRiaUpdateBuilder builder, String where) throws SQLException {
		if(where != null) {
			long start = System.currentTimeMillis();
			SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
			db.execSQL("UPDATE " + "categories" + " SET " + builder.build() + " WHERE " + where + ";");
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - start));
		}
	}

}
