/*
 * Maps rows of the SQLite ingredients table to Ingredient beans and back, and turns beans into
 * JSON for sync. Read methods build a SQLiteQueryBuilder on WelroRiaDatabaseHelper.getDB(),
 * project select or a smaller column set, and pass each cursor row to createBean, whose column
 * indices follow the order of select. The Full variants pass full=true, so the tax is loaded
 * through TaxTableWelroRia instead of as a Tax holding only its id. Writes go the other way:
 * getInsertIngredient fills a WelroRiaInsertBuilder whose output persist embeds in INSERT OR
 * REPLACE statements, while update takes its SET clause from a WelroRiaUpdateBuilder. Read methods
 * catch and log every exception and return what they have (a partial or empty list, or null),
 * while persist and update let failures propagate.
 */
package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.Tax;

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
 * All members are static, and the only shared state is the two column arrays below.
 */
public class IngredientTableWelroRia {

		
	/**
	 * Single-column projection used by getEmpty, and createEmpty reads it as column 0.
	 */
	public static String[] selectID = new String[] { "id"};	

	/**
	 * The column order here is a contract with createBean, which reads by index: name is 0, tax_id
	 * 2, id 9, _id 10 and active 15. Adding or moving a name here means shifting the matching
	 * indices there. getInsertIngredient writes the same sixteen columns.
	 */
	public static String[] select = new String[] { "name", "price", "tax_id", "sku", "image_medium_path", "image_big_path", "color", "hide_on_menu", "hide_on_public_menu", "id", "_id", "created_at", "updated_at", "sync_record_last_update", "sync_order_column", "active"};

	
	/**
	 * Builds a bean holding only its id, read from column 0 with the getter that matches the
	 * stored type, so an id stored as text, integer, real or blob reaches the matching setId
	 * overload.
	 */
	public static Ingredient createEmpty(Cursor cursor)
	{
		Ingredient temp = new Ingredient();
		
		// A NULL column matches no case, so the bean comes back with no id set.
		switch(cursor.getType(0))
		{
			case Cursor.FIELD_TYPE_STRING:	temp.setId(cursor.getString(0));
											break;
							
			case Cursor.FIELD_TYPE_INTEGER:	temp.setId(cursor.getInt(0));
											break;
											
			case Cursor.FIELD_TYPE_FLOAT:	temp.setId(cursor.getFloat(0));
											break;
											
			case Cursor.FIELD_TYPE_BLOB:	temp.setId(cursor.getBlob(0));
											break;
		}
		
		return temp;
	}
	
	
	
	/**
	 * Fills bean from the current cursor row and returns it. The row must come from a query
	 * projecting select. A null bean is replaced by a new Ingredient, while refresh and
	 * refreshFull pass their own bean so it is updated in place. Nullable numbers are checked with
	 * isNull first, so a NULL price gives null instead of 0.0. Flags are stored as integers and
	 * read as value > 0, so 1 gives true, 0 gives false and NULL gives null. Dates are epoch
	 * milliseconds wrapped in Date. With full true the tax comes from TaxTableWelroRia.getTax;
	 * otherwise it is a Tax holding only the id.
	 */
	public static Ingredient createBean(Cursor cursor, Ingredient bean, boolean full)
	{
		if(bean == null)
		{
			bean = new Ingredient();
		}
		
		
		
		//attr.name		******************** 
		
		
		bean.setName(cursor.getString(0));
		
		
		
		//attr.price		******************** 
		
		
		bean.setPrice((!cursor.isNull(1))?(cursor.getDouble(1)):(null));
		
		
		
		//attr.tax		******************** 
		
		
		bean.setTax((cursor.getString(2) != null)?((full)?(TaxTableWelroRia.getTax(UUID.fromString(cursor.getString(2)))):(new Tax(UUID.fromString(cursor.getString(2))))):(null));
		
		
		
		//attr.sku		******************** 
		
		
		bean.setSku(cursor.getString(3));
		
		
		
		//attr.imageMediumPath		******************** 
		
		
		bean.setImageMediumPath(cursor.getString(4));
		
		
		
		//attr.imageBigPath		******************** 
		
		
		bean.setImageBigPath(cursor.getString(5));
		
		
		
		//attr.color		******************** 
		
		
		bean.setColor((!cursor.isNull(6))?(cursor.getInt(6)):(null));
		
		
		
		//attr.hiddenOnMenu		******************** 
		
		
		bean.setHiddenOnMenu((!cursor.isNull(7))?(cursor.getInt(7) > 0):(null));
		
		
		
		//attr.hiddenOnPublicMenu		******************** 
		
		
		bean.setHiddenOnPublicMenu((!cursor.isNull(8))?(cursor.getInt(8) > 0):(null));
		
		
		
		//attr.id		******************** 
		
		
		bean.setId((cursor.getString(9) != null)?(UUID.fromString(cursor.getString(9))):(null));
		
		
		
		//attr.internalID		******************** 
		
		
		bean.setInternalID((!cursor.isNull(10))?(cursor.getLong(10)):(null));
		
		
		
		//attr.createdAt		******************** 
		
		
		bean.setCreatedAt((!cursor.isNull(11))?(new Date(cursor.getLong(11))):(null));
		
		
		
		//attr.updatedAt		******************** 
		
		
		bean.setUpdatedAt((!cursor.isNull(12))?(new Date(cursor.getLong(12))):(null));
		
		
		
		//attr.lastSyncAt		******************** 
		
		
		bean.setLastSyncAt((!cursor.isNull(13))?(new Date(cursor.getLong(13))):(null));
		
		
		
		//attr.syncOrder		******************** 
		
		
		bean.setSyncOrder((!cursor.isNull(14))?(cursor.getLong(14)):(null));
		
		
		
		//attr.active		******************** 
		
		
		bean.setActive((!cursor.isNull(15))?(cursor.getInt(15) > 0):(null));
		
		
		return bean;
	}
	
	
	/**
	 * Loads lightweight beans for the rows matching whereClause, with only id, name and price set.
	 * Every other field keeps the value a new Ingredient starts with.
	 */
	public static List<Ingredient> getIngredientToAdapter(String whereClause, String order, int limit, int pageNumber)
	{		
		List<Ingredient> temp = new ArrayList<Ingredient>();
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			// whereClause is appended as raw SQL text, so callers supply the whole condition,
			// quoting included.
			mTable.appendWhere(whereClause);
			
			// The limit argument uses SQLite's offset,count form, with pageNumber as the row
			// offset. For example, limit 20 and pageNumber 40 give "40,20", which skips 40 rows
			// and returns at most 20. A limit of 0 or a negative pageNumber passes null instead,
			// and every matching row is returned.
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), new String[] {"id", "name", "price", "name"}, null, null, null, null, order, ((limit > 0) && (pageNumber > -1))?(String.valueOf(pageNumber) + "," + String.valueOf(limit)):(null));

			// moveToNext starts before the first row, so the loop visits each row once and ends at
			// once on an empty result.
			while (mCursor.moveToNext()) 
	        {
				Ingredient beanTemp = new Ingredient();
				
				beanTemp.setId((mCursor.getString(0) != null)?(UUID.fromString(mCursor.getString(0))):(null));
				beanTemp.setName(mCursor.getString(1));
				beanTemp.setPrice((!mCursor.isNull(2))?(mCursor.getDouble(2)):(null));
				beanTemp.setName(mCursor.getString(3));
				temp.add(beanTemp);
	        }
		}
		catch(Exception e)
		{
			// Any failure, such as a malformed id text rejected by UUID.fromString, is logged, and
			// the rows read up to that point are returned.
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			// The cursor is closed whether or not the query succeeded. It stays null if getDB or
			// query threw before assigning it.
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	/**
	 * Same query pattern as getIngredientToAdapter, but it projects only id and color, so each
	 * bean carries just those two fields.
	 */
	public static List<Ingredient> getIngredientColor(String whereClause, String order, int limit, int pageNumber)
	{		
		List<Ingredient> temp = new ArrayList<Ingredient>();
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			mTable.appendWhere(whereClause);
			
			// Paging works as in getIngredientToAdapter.
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), new String[] {"id", "color"}, null, null, null, null, order, ((limit > 0) && (pageNumber > -1))?(String.valueOf(pageNumber) + "," + String.valueOf(limit)):(null));

			while (mCursor.moveToNext()) 
	        {
				Ingredient beanTemp = new Ingredient();
				
				beanTemp.setId((mCursor.getString(0) != null)?(UUID.fromString(mCursor.getString(0))):(null));
				beanTemp.setColor((!mCursor.isNull(1))?(mCursor.getInt(1)):(null));
				temp.add(beanTemp);
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	
	/** Returns the ingredient with the given ID
 	 * @param ingID the ID of ingredient 
	 * */
	public static Ingredient getIngredient(UUID ingID)
	{		
		Ingredient temp = null;
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();

			mTable.setTables("ingredients");
			// The id is placed between double quotes. SQLite reads a double-quoted token as a
			// string literal when no column has that name, so this compares id with the UUID text.
			// A null ingID throws inside the try, which ends in a logged error and a null result.
			mTable.appendWhere("id" + " = \"" + ingID.toString() + "\"");
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			// Only the first row is read, and the tax comes back as an id-only Tax because full is
			// false.
			if (mCursor.moveToFirst()) 
	        {
				temp = createBean(mCursor, null, false);
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	/**
	 * Runs UPDATE on the row whose id equals the text of bean.getId(), with the SET clause
	 * supplied by ub.build(). A null bean does nothing. Failures are not caught here, and only the
	 * elapsed milliseconds are logged.
	 */
	public static void update(WelroRiaUpdateBuilder ub, Ingredient bean) throws SQLException
	{
		if(bean != null)
		{
			long a = System.currentTimeMillis();
	
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			
			mDB.execSQL(	"UPDATE " +
							"ingredients" +
							" SET " +
							ub.build() +
							" WHERE " +
							"id" + "='" + bean.getId() + "'" +
							";");
			
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - a));
		}
	}
	
	/**
	 * Returns the number of matching rows whose id is not NULL, because count(id) skips NULLs. On
	 * any error it logs and returns 0.
	 */
	public static long countOf(String whereClause)
	{
		long temp = 0;
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();

			mTable.setTables("ingredients");
			mTable.appendWhere(whereClause);
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), new String[] { "count(id)" + " "}, null, null, null, null, null, null);
			
	        // The aggregate yields a single row, so the loop assigns once.
	        while (mCursor.moveToNext()) 
	        {
				temp = mCursor.getLong(0);
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}		
		
		return temp;
	}	
	
	/**
	 * Works like the paged get, but each bean's tax is loaded in full, which means one
	 * TaxTableWelroRia.getTax call per row that has a tax_id.
	 */
	public static List<Ingredient> getFull(String whereClause, String order, int limit, int pageNumber)
	{		
		List<Ingredient> temp = new ArrayList<Ingredient>();
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			mTable.appendWhere(whereClause);
			
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ((limit > 0) && (pageNumber > -1))?(String.valueOf(pageNumber) + "," + String.valueOf(limit)):(null));
			
			while (mCursor.moveToNext()) 
	        {
				temp.add(createBean(mCursor, null, true));
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	/**
	 * Covers every row of the table, since no where clause is appended. Taxes are loaded in full,
	 * and paging works as in getIngredientToAdapter.
	 */
	public static List<Ingredient> getFullAll(String order, int limit, int pageNumber)
	{		
		List<Ingredient> temp = new ArrayList<Ingredient>();
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ((limit > 0) && (pageNumber > -1))?(String.valueOf(pageNumber) + "," + String.valueOf(limit)):(null));
			
			while (mCursor.moveToNext()) 
	        {
				temp.add(createBean(mCursor, null, true));
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	/**
	 * Returns the first bean of getFull's page, or null when the page is empty. The whole page is
	 * mapped first, so passing limit 1 with pageNumber 0 ("0,1") keeps the query to one row.
	 */
	public static Ingredient getFirstFull(String whereClause, String order, int limit, int pageNumber)
	{
		Ingredient temp = null;
		
		List<Ingredient> beans = getFull(whereClause, order, limit, pageNumber);
		
		if(beans.size() > 0)
		{
			temp = beans.get(0);
		}
		
		return temp;
	}
	
	/**
	 * Full counterpart of getIngredient: the same lookup by id, but the tax is loaded through
	 * TaxTableWelroRia.
	 */
	public static Ingredient getFull(UUID id)
	{		
		Ingredient temp = null;
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();

			mTable.setTables("ingredients");
			mTable.appendWhere("id" + " = \"" + id.toString() + "\"");
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
			
			if (mCursor.moveToFirst()) 
	        {
				temp = createBean(mCursor, null, true);
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	/**
	 * Refills the given bean in place and returns it, or returns null if the row is gone. full is
	 * true here, so tax is loaded in full, unlike in refresh.
	 */
	public static Ingredient refreshFull(Ingredient bean)
	{
		Ingredient temp = null;
		
		if(bean != null)
		{
			Cursor mCursor = null;
			try
			{
				SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
	
				mTable.setTables("ingredients");
				// A bean without an id throws here inside the try, so the call logs the error and
				// returns null.
				mTable.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				if (mCursor.moveToFirst()) 
		        {
					temp = createBean(mCursor, bean, true);
		        }
			}
			catch(Exception e)
			{
				Log.e("TableWelroRia", e.toString());
			}
			finally
			{
				if(mCursor != null)
				{
					mCursor.close();
				}
			}
		}
		
		return temp;
	}
	
	
	
	
	
	
	

	/**
	 * Returns the first bean of get's page, or null. As with getFirstFull, the limit decides how
	 * many rows are read and mapped before all but one are dropped.
	 */
	public static Ingredient getFirst(String whereClause, String order, int limit, int pageNumber)
	{
		Ingredient temp = null;
		
		List<Ingredient> beans = get(whereClause, order, limit, pageNumber);
		
		if(beans.size() > 0)
		{
			temp = beans.get(0);
		}
		
		return temp;
	}
	

	/**
	 * Re-reads bean's row into the same object and returns it. It returns null when bean is null,
	 * the row is missing or the read fails. setTax receives an id-only Tax, which takes the place
	 * of any fully loaded tax the bean held.
	 */
	public static Ingredient refresh(Ingredient bean)
	{
		Ingredient temp = null;
		
		if(bean != null)
		{
			Cursor mCursor = null;
			try
			{
				SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
	
				mTable.setTables("ingredients");
				mTable.appendWhere("id" + " = \"" + bean.getId().toString() + "\"");
				mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
				
				// When the row is missing, bean is left untouched but null is returned, so callers
				// must check the result rather than the argument.
				if (mCursor.moveToFirst()) 
		        {
					temp = createBean(mCursor, bean, false);
		        }
			}
			catch(Exception e)
			{
				Log.e("TableWelroRia", e.toString());
			}
			finally
			{
				if(mCursor != null)
				{
					mCursor.close();
				}
			}
		}
		
		return temp;
	}
	
	
	
	/**
	 * Paged query over the rows matching whereClause, each mapped by createBean with an id-only
	 * tax.
	 */
	public static List<Ingredient> get(String whereClause, String order, int limit, int pageNumber)
	{		
		List<Ingredient> temp = new ArrayList<Ingredient>();
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			mTable.appendWhere(whereClause);
			
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ((limit > 0) && (pageNumber > -1))?(String.valueOf(pageNumber) + "," + String.valueOf(limit)):(null));
			
			while (mCursor.moveToNext()) 
	        {
				temp.add(createBean(mCursor, null, false));
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	
	/**
	 * Unpaged form of get: the limit argument is null, so every matching row is loaded.
	 */
	public static List<Ingredient> get(String whereClause, String order)
	{		
		List<Ingredient> temp = new ArrayList<Ingredient>();
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			mTable.appendWhere(whereClause);
			
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			
			while (mCursor.moveToNext()) 
	        {
				temp.add(createBean(mCursor, null, false));
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	

	
	/**
	 * Covers the whole table with paging and id-only taxes, since no where clause is appended.
	 */
	public static List<Ingredient> getAll(String order,int limit, int pageNumber)
	{		
		List<Ingredient> temp = new ArrayList<Ingredient>();

		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, ((limit > 0) && (pageNumber > -1))?(String.valueOf(pageNumber) + "," + String.valueOf(limit)):(null));
			
			while (mCursor.moveToNext()) 
	        {
				temp.add(createBean(mCursor, null, false));
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	/**
	 * Returns id-only beans for the matching rows, typed as WelroRiaInterface. It reads just the
	 * id column, through selectID and createEmpty.
	 */
	public static List<WelroRiaInterface> getEmpty(String whereClause, String order, int limit, int pageNumber)
	{		
		List<WelroRiaInterface> temp = new ArrayList<WelroRiaInterface>();
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			mTable.appendWhere(whereClause);
			
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null, null, null, order, ((limit > 0) && (pageNumber > -1))?(String.valueOf(pageNumber) + "," + String.valueOf(limit)):(null));
			
			while (mCursor.moveToNext()) 
	        {
				temp.add(createEmpty(mCursor));
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}	
		
		return temp;
	}
	
	
	
	/**
	 * Returns the first of all rows matching whereClause, or null. With no limit, every match is
	 * mapped before the rest are discarded.
	 */
	public static Ingredient getFirst(String whereClause, String order)
	{
		Ingredient temp = null;
		
		List<Ingredient> beans = get(whereClause, order);
		
		if(beans.size() > 0)
		{
			temp = beans.get(0);
		}
		
		return temp;
	}
	
	/**
	 * Returns the first of all matching rows with its tax loaded in full, or null when nothing
	 * matches.
	 */
	public static Ingredient getFirstFull(String whereClause, String order)
	{
		Ingredient temp = null;
		
		List<Ingredient> beans = getFull(whereClause, order);
		
		if(beans.size() > 0)
		{
			temp = beans.get(0);
		}
		
		return temp;
	}
	
	/**
	 * Unpaged form of the full-tax list query, so every matching row costs one tax lookup.
	 */
	public static List<Ingredient> getFull(String whereClause, String order)
	{		
		List<Ingredient> temp = new ArrayList<Ingredient>();
		
		Cursor mCursor = null;
		try
		{
			SQLiteQueryBuilder mTable = new SQLiteQueryBuilder();
			mTable.setTables("ingredients");
			mTable.appendWhere(whereClause);
			
			mCursor = mTable.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, order, null);
			
			while (mCursor.moveToNext()) 
	        {
				temp.add(createBean(mCursor, null, true));
	        }
		}
		catch(Exception e)
		{
			Log.e("TableWelroRia", e.toString());
		}
		finally
		{
			if(mCursor != null)
			{
				mCursor.close();
			}
		}
		
		return temp;
	}
	
	
	/**
	 * Runs a bulk UPDATE with caller-built WHERE text. A null where skips the statement entirely,
	 * so a missing condition never becomes an UPDATE of every row.
	 */
	public static void update(WelroRiaUpdateBuilder ub, String where) throws SQLException
	{
		if(where != null)
		{
			long a = System.currentTimeMillis();
	
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			
			mDB.execSQL(	"UPDATE " +
							"ingredients" +
							" SET " +
							ub.build() +
							" WHERE " +
							where +
							";");
			
			Log.i("TableWelroRia", "Update bean: " + (System.currentTimeMillis() - a));
		}
	}	
	
	/**
	 * Writes one bean with INSERT OR REPLACE. If the new row clashes with an existing one on a
	 * unique or primary key, the old row is deleted and replaced instead of raising a conflict
	 * error.
	 */
	public static void persist(Ingredient bean) throws SQLException
	{
		if(bean != null)
		{
			long a = System.currentTimeMillis();
	
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			// The builder holds exactly one bean here, and getNumberOfValues(1) supplies the
			// VALUES part for it.
			WelroRiaInsertBuilder mIB = getInsertIngredient(bean);
			
			mDB.execSQL(	"INSERT OR REPLACE INTO " +
							"ingredients" +
							" " +
							mIB.getColumns() +
							" VALUES " +
							mIB.getNumberOfValues(1) +
							";");
	
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - a));		
		}
	}
	
	/**
	 * An empty list does nothing, and a null list throws at isEmpty.
	 */
	public static void persist(List<Ingredient> beans) throws SQLException
	{
		if(!beans.isEmpty())
		{
			long a = System.currentTimeMillis();
	
			SQLiteDatabase mDB = WelroRiaDatabaseHelper.getDB();
			WelroRiaInsertBuilder mIB = getInsertIngredient(beans);
			ArrayList<String> mTemp = new ArrayList<String>();
			
			// Statements are built in a do-while, each taking its values through
			// getNumberOfValues(20), until isNext() reports false. The body always runs at least
			// once, and the list is non-empty by this point.
			do
			{
				mTemp.add("INSERT OR REPLACE INTO " +
							"ingredients" +
							" " +
							mIB.getColumns() +
							" VALUES " +
							mIB.getNumberOfValues(20) +
							";");
			}while(mIB.isNext());
		
			// All statements are built before the first one runs. This method opens no
			// transaction, so if one statement fails, the earlier ones stay applied unless the
			// caller wraps the call in a transaction.
			for(String mQuery : mTemp)
			{
				mDB.execSQL(mQuery);				
			}
			
			Log.i("TableWelroRia", "Persist bean: " + (System.currentTimeMillis() - a));
		}
	}

	/**
	 * Collects the sixteen columns of select, with their SQL value text, for one bean, which must
	 * not be null. Text goes through DatabaseUtils.sqlEscapeString, which wraps it in single
	 * quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'. Numbers and flags are passed
	 * as objects, and dates as epoch milliseconds to match what createBean reads.
	 */
	public static WelroRiaInsertBuilder getInsertIngredient(Ingredient bean)
	{
		WelroRiaInsertBuilder mTemp = new WelroRiaInsertBuilder();

		

		mTemp.put("name", (bean.getName() != null)?(DatabaseUtils.sqlEscapeString(bean.getName())):(null));
		mTemp.put("price", bean.getPrice());
		mTemp.put("tax_id", (bean.getTax() != null)?(DatabaseUtils.sqlEscapeString(bean.getTax().getId().toString())):(null));
		mTemp.put("sku", (bean.getSku() != null)?(DatabaseUtils.sqlEscapeString(bean.getSku())):(null));
		mTemp.put("image_medium_path", (bean.getImageMediumPath() != null)?(DatabaseUtils.sqlEscapeString(bean.getImageMediumPath())):(null));
		mTemp.put("image_big_path", (bean.getImageBigPath() != null)?(DatabaseUtils.sqlEscapeString(bean.getImageBigPath())):(null));
		mTemp.put("color", bean.getColor());
		mTemp.put("hide_on_menu", bean.isHiddenOnMenu());
		mTemp.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
		mTemp.put("id", (bean.getId() != null)?(DatabaseUtils.sqlEscapeString(bean.getId().toString())):(null));
		mTemp.put("_id", bean.getInternalID());
		mTemp.put("created_at", (bean.getCreatedAt() != null)?(bean.getCreatedAt().getTime()):(null));
		mTemp.put("updated_at", (bean.getUpdatedAt() != null)?(bean.getUpdatedAt().getTime()):(null));
		mTemp.put("sync_record_last_update", (bean.getLastSyncAt() != null)?(bean.getLastSyncAt().getTime()):(null));
		mTemp.put("sync_order_column", bean.getSyncOrder());
		mTemp.put("active", bean.isActive());

		// endBean closes this bean's set of values, and the list form calls it once per bean.
		mTemp.endBean();
		
		return mTemp;
	}
	

	/**
	 * Applies the single-bean mapping to each bean in order, all in one builder, which persist
	 * then splits into statements.
	 */
	public static WelroRiaInsertBuilder getInsertIngredient(List<Ingredient> beans)
	{
		WelroRiaInsertBuilder mTemp = new WelroRiaInsertBuilder();

		for(Ingredient bean : beans)
		{
			

			mTemp.put("name", (bean.getName() != null)?(DatabaseUtils.sqlEscapeString(bean.getName())):(null));
			mTemp.put("price", bean.getPrice());
			mTemp.put("tax_id", (bean.getTax() != null)?(DatabaseUtils.sqlEscapeString(bean.getTax().getId().toString())):(null));
			mTemp.put("sku", (bean.getSku() != null)?(DatabaseUtils.sqlEscapeString(bean.getSku())):(null));
			mTemp.put("image_medium_path", (bean.getImageMediumPath() != null)?(DatabaseUtils.sqlEscapeString(bean.getImageMediumPath())):(null));
			mTemp.put("image_big_path", (bean.getImageBigPath() != null)?(DatabaseUtils.sqlEscapeString(bean.getImageBigPath())):(null));
			mTemp.put("color", bean.getColor());
			mTemp.put("hide_on_menu", bean.isHiddenOnMenu());
			mTemp.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
			mTemp.put("id", (bean.getId() != null)?(DatabaseUtils.sqlEscapeString(bean.getId().toString())):(null));
			mTemp.put("_id", bean.getInternalID());
			mTemp.put("created_at", (bean.getCreatedAt() != null)?(bean.getCreatedAt().getTime()):(null));
			mTemp.put("updated_at", (bean.getUpdatedAt() != null)?(bean.getUpdatedAt().getTime()):(null));
			mTemp.put("sync_record_last_update", (bean.getLastSyncAt() != null)?(bean.getLastSyncAt().getTime()):(null));
			mTemp.put("sync_order_column", bean.getSyncOrder());
			mTemp.put("active", bean.isActive());

			mTemp.endBean();
		}
		
		return mTemp;
	}		
	

	/**
	 * Builds the object sent when pushing a bean, using the same twelve keys as
	 * getPushableAttributes and leaving out id, _id and the two sync columns. Dates go through
	 * dif.parse rather than being stored as milliseconds. org.json removes a key whose value is
	 * put as null, so null fields are absent rather than JSON null. bean must not be null.
	 */
	public static JSONObject getJSONObject(Ingredient bean, WelroRiaDateInferface dif) throws JSONException
	{
		JSONObject temp = new JSONObject();
		
		

		temp.put("name", (bean.getName() != null)?(bean.getName()):(null));
		temp.put("price", bean.getPrice());
		temp.put("tax_id", (bean.getTax() != null)?(bean.getTax().getId().toString()):(null));
		temp.put("sku", (bean.getSku() != null)?(bean.getSku()):(null));
		temp.put("image_medium_path", (bean.getImageMediumPath() != null)?(bean.getImageMediumPath()):(null));
		temp.put("image_big_path", (bean.getImageBigPath() != null)?(bean.getImageBigPath()):(null));
		temp.put("color", bean.getColor());
		temp.put("hide_on_menu", bean.isHiddenOnMenu());
		temp.put("hide_on_public_menu", bean.isHiddenOnPublicMenu());
		temp.put("created_at", (bean.getCreatedAt() != null)?(dif.parse(bean.getCreatedAt())):(null));
		temp.put("updated_at", (bean.getUpdatedAt() != null)?(dif.parse(bean.getUpdatedAt())):(null));
		temp.put("active", bean.isActive());
	
		return temp;
	}
	
	/**
	 * Reads the pullable keys back into a new bean. Optional text, numbers and flags are checked
	 * with isNull first, dates are parsed with df, and the tax becomes an id-only Tax. _id is not
	 * read, so internalID stays unset. Any parse exception propagates to the caller.
	 */
	public static Ingredient parseBean(JSONObject bean, DateFormat df) throws Exception
	{
		Ingredient temp = new Ingredient();
	
		

		temp.setName((!bean.isNull("name"))?(bean.getString("name")):(null));
		temp.setPrice(bean.getDouble("price"));
		temp.setTax((!bean.isNull("tax_id"))?(new Tax(UUID.fromString(bean.getString("tax_id")))):(null));
		temp.setSku((!bean.isNull("sku"))?(bean.getString("sku")):(null));
		temp.setImageMediumPath((!bean.isNull("image_medium_path"))?(bean.getString("image_medium_path")):(null));
		temp.setImageBigPath((!bean.isNull("image_big_path"))?(bean.getString("image_big_path")):(null));
		temp.setColor((!bean.isNull("color"))?(bean.getInt("color")):(null));
		temp.setHiddenOnMenu((!bean.isNull("hide_on_menu"))?(bean.getBoolean("hide_on_menu")):(null));
		temp.setHiddenOnPublicMenu((!bean.isNull("hide_on_public_menu"))?(bean.getBoolean("hide_on_public_menu")):(null));
		temp.setId((!bean.isNull("id"))?(UUID.fromString(bean.getString("id"))):(null));
		temp.setCreatedAt((!bean.isNull("created_at"))?(df.parse(bean.getString("created_at"))):(null));
		temp.setUpdatedAt((!bean.isNull("updated_at"))?(df.parse(bean.getString("updated_at"))):(null));
		temp.setLastSyncAt((!bean.isNull("sync_record_last_update"))?(df.parse(bean.getString("sync_record_last_update"))):(null));
		temp.setSyncOrder((!bean.isNull("sync_order_column"))?(bean.getLong("sync_order_column")):(null));
		temp.setActive(bean.getBoolean("active"));
		
		return temp;
	}
	
	/**
	 * Key names in the order getPushableRow writes its values. The row is positional, so the two
	 * must change together.
	 */
	public static JSONArray getPushableAttributes() throws JSONException
	{
		JSONArray temp = new JSONArray();
		
		temp.put("name");
		temp.put("price");
		temp.put("tax_id");
		temp.put("sku");
		temp.put("image_medium_path");
		temp.put("image_big_path");
		temp.put("color");
		temp.put("hide_on_menu");
		temp.put("hide_on_public_menu");
		temp.put("created_at");
		temp.put("updated_at");
		temp.put("active");
		
		return temp;
	}
	
	/**
	 * Keys that parseBean can read: the pushable ones plus id and the two sync columns. _id is not
	 * included.
	 */
	public static JSONArray getPullableAttributes() throws JSONException
	{
		JSONArray temp = new JSONArray();
		
		temp.put("name");
		temp.put("price");
		temp.put("tax_id");
		temp.put("sku");
		temp.put("image_medium_path");
		temp.put("image_big_path");
		temp.put("color");
		temp.put("hide_on_menu");
		temp.put("hide_on_public_menu");
		temp.put("id");
		temp.put("created_at");
		temp.put("updated_at");
		temp.put("sync_record_last_update");
		temp.put("sync_order_column");
		temp.put("active");
		
		return temp;
	}
	
	
	/**
	 * Positional counterpart of getJSONObject, writing twelve values in getPushableAttributes
	 * order. JSONArray.put appends null entries instead of dropping them, so each position is
	 * filled even when a field is null.
	 */
	public static JSONArray getPushableRow(Ingredient object, WelroRiaDateInferface dif) throws JSONException
	{
		JSONArray temp = new JSONArray();
		
		temp.put((object.getName() != null)?(object.getName()):(null));
		temp.put(object.getPrice());
		temp.put((object.getTax() != null)?(object.getTax().getId().toString()):(null));
		temp.put((object.getSku() != null)?(object.getSku()):(null));
		temp.put((object.getImageMediumPath() != null)?(object.getImageMediumPath()):(null));
		temp.put((object.getImageBigPath() != null)?(object.getImageBigPath()):(null));
		temp.put(object.getColor());
		temp.put(object.isHiddenOnMenu());
		temp.put(object.isHiddenOnPublicMenu());
		temp.put((object.getCreatedAt() != null)?(dif.parse(object.getCreatedAt())):(null));
		temp.put((object.getUpdatedAt() != null)?(dif.parse(object.getUpdatedAt())):(null));
		temp.put(object.isActive());
		
		return temp;
	}
	
	
}
