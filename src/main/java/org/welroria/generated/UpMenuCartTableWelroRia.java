package org.welroria.generated;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galmelor.poslib.helpers.external.UpMenuCart;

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
 * Static helpers that map UpMenuCart beans to and from the upmenu_cart table, JSON arrays and JSON
 * objects. Each mapping lists the same 34 fields in the same order as the select array, and
 * readers depend on that order.
 */
public class UpMenuCartTableWelroRia {

  /**
   * Projection for getEmpty. createEmpty reads column 0 only, so id must stay the first and only
   * entry.
   */
  public static String[] selectID = {
	"id",
	};
	
  /**
   * createBean reads this projection by position, from index 0 (id) to 33 (tableNumber). Adding,
   * removing or reordering a name here needs the same change to the indices in createBean, or
   * values end up in the wrong setters.
   */
  public static String[] select = {
	"id",
	"status",
	"firstName",
	"lastName",
	"email",
	"phoneNumberFormatted",
	"street",
	"streetNumber",
	"apartmentNumber",
	"floorNumber",
	"city",
	"cost",
	"oldCost",
	"url",
	"deliveryType",
	"deliveryCost",
	"packageCost",
	"tipCost",
	"processingFee",
	"latitude",
	"longitude",
	"paymentType",
	"companyName",
	"deliveryDate",
	"orderNumber",
	"comment",
	"people",
	"type",
	"invoice",
	"invoiceAddress",
	"invoiceCompanyName",
	"invoiceTaxId",
	"createdDate",
	"tableNumber",
	};
    /**
     * Count UpMenuCart using custom WHERE condition
     * An empty where condition will cause count of all UpMenuCart in table
     * @param condition custom where condition, without the WHERE keyword
     * @return count
     */
  public static long countOf( String condition){
	// Stays 0 when the query fails or returns no row, so 0 can mean either an empty match or an
	// error that was only logged.
	long count = 0 ;
    Cursor c = null;
    
    try{
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	qb.setTables("upmenu_cart");
    	// The condition is appended as raw SQL with no argument binding. Any literal inside it
    	// must already be quoted and escaped by the caller.
    	qb.appendWhere(condition);
    	// count(id) counts only rows whose id is not NULL. Rows with a NULL id are not included in
    	// the total.
    	c = qb.query(WelroRiaDatabaseHelper.getDB(), new String[]{"count(id) "}, null, null, null, null, null, null);        
        	// An aggregate without GROUP BY yields exactly one row, so this loop runs once.
        	while (c.moveToNext()) {
        		count = c.getLong(0);
        	}
    }catch(Exception e){
    	// Exceptions are logged and swallowed, never rethrown to the caller.
    	Log.e("TableWelroRia",e.toString());
    }finally{
    	if(c != null){ 
    		c.close();
    	}
    
    }
    return count;
  }

  /**
   * Create UpMenuCart object and fills it with data from Cursor
   *
   * @param c SQL cursor
   * @param bean object to fill, a new one is created when null
   * @return filled UpMenuCart
   */
  public static UpMenuCart createBean(Cursor c,UpMenuCart bean,boolean fullBean) {
	  // When a bean is passed in, it is filled in place and the same instance is returned. The
	  // caller's object is overwritten field by field.
	  if(bean == null ){
		  bean = new UpMenuCart();
	  }
	  
	    // The stored id text must be a valid UUID string. A malformed value makes UUID.fromString
	    // throw, and the calling query method catches and logs it.
	    bean.setId(c.getString(0) != null ? UUID.fromString(c.getString(0)) : null);
	    bean.setStatus(c.getString(1));
	    bean.setFirstName(c.getString(2));
	    bean.setLastName(c.getString(3));
	    bean.setEmail(c.getString(4));
	    bean.setPhone(c.getString(5));
	    bean.setStreet(c.getString(6));
	    bean.setStreetNumber(c.getString(7));
	    bean.setApartmentNumber(c.getString(8));
	    bean.setFloorNumber(c.getString(9));
	    bean.setCity(c.getString(10));
	    // isNull is checked before getDouble because getDouble returns 0.0 for SQL NULL. A missing
	    // cost would otherwise read back as 0.0 instead of null.
	    bean.setCost(!c.isNull(11) ? c.getDouble(11) : null);
	    bean.setOldCost(!c.isNull(12) ? c.getDouble(12) : null);
	    bean.setUrl(c.getString(13));
	    // Stored text must equal an enum constant name exactly. getInsertUpMenuCart writes
	    // toString(), so the two agree only while toString() returns name(). Any other stored text
	    // makes valueOf throw.
	    bean.setDeliveryType(c.getString(14) != null ? UpMenuCart.UpMenuDeliveryType.valueOf(c.getString(14)) : null);
	    bean.setDeliveryCost(!c.isNull(15) ? c.getDouble(15) : null);
	    bean.setPackageCost(!c.isNull(16) ? c.getDouble(16) : null);
	    bean.setTipCost(!c.isNull(17) ? c.getDouble(17) : null);
	    bean.setProcessingFee(!c.isNull(18) ? c.getDouble(18) : null);
	    bean.setLatitude(!c.isNull(19) ? c.getDouble(19) : null);
	    bean.setLongitude(!c.isNull(20) ? c.getDouble(20) : null);
	    // Same rule as deliveryType: the stored text must match a UpMenuPaymentType constant name.
	    bean.setPaymentType(c.getString(21) != null ? UpMenuCart.UpMenuPaymentType.valueOf(c.getString(21)) : null);
	    bean.setCompanyName(c.getString(22));
	    bean.setDeliveryDate(c.getString(23));
	    bean.setOrderNumber(c.getString(24));
	    bean.setComment(c.getString(25));
	    bean.setPeople(c.getString(26));
	    bean.setType(c.getString(27));
	    // invoice is stored as a number. Any value above 0 reads as true, and 0 or a negative
	    // value reads as false. NULL stays null rather than becoming false.
	    bean.setInvoice(!c.isNull(28) ? c.getInt(28) > 0 : null);
	    bean.setInvoiceAddress(c.getString(29));
	    bean.setInvoiceName(c.getString(30));
	    bean.setInvoiceTax(c.getString(31));
	    // createdDate is stored as epoch milliseconds, written by getInsertUpMenuCart through
	    // Date.getTime(). For example, 0 reads back as 1970-01-01T00:00:00Z.
	    bean.setCreatedDate(!c.isNull(32) ? new Date(c.getLong(32)) : null);
	    bean.setTableNumber(c.getString(33));
	    return bean;
  }
  
  

  /**
   * Create Empty UpMenuCart object and fills it with data from Cursor
   *
   * @param c SQL cursor
   * @return created UpMenuCart
   */
  public static UpMenuCart createEmpty(Cursor c) {
    UpMenuCart bean = new UpMenuCart();
    // The id is set from whatever SQLite storage type the column holds. For FIELD_TYPE_NULL no
    // case matches, so the bean keeps its default id.
    switch (c.getType(0)) {
	  case Cursor.FIELD_TYPE_FLOAT:
	    bean.setId(c.getFloat(0));
	    break;
	  case Cursor.FIELD_TYPE_INTEGER:
	    bean.setId(c.getInt(0));
	    break;
	  case Cursor.FIELD_TYPE_STRING:
	    bean.setId(c.getString(0));
	    break;
	  case Cursor.FIELD_TYPE_BLOB:
	     bean.setId(c.getBlob(0));
	     break;
	}
    return bean;
  }

   /**
   * Get objects of class UpMenuCart from database specified table and using 
   * where condition which is after WHERE 
   *
   * If limit is 0 returns all rows
   * If offset is negative return all avaiable rows
   *
   * @param condition an custom where condition, without the WHERE keyword
   * @param limit     maximum rows to read
   * @param offset    rows to omit from reading
   * @return a List of UpMenuCart objects
   */
  public static List<UpMenuCart> get(String condition,String orderBy,int limit,int offset) {
    List<UpMenuCart> beanList = new ArrayList<UpMenuCart>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("upmenu_cart");
      qb.appendWhere(condition);
      
      // The limit clause is written in SQLite's "offset,limit" form. With offset 40 and limit 20,
      // the clause is "40,20": 40 rows are skipped and up to 20 returned. If limit is 0 or less,
      // or offset is below 0, no limit is applied and every matching row is returned.
      c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null, null, orderBy, limit > 0 && offset > -1 ?  String.valueOf(offset) + "," + String.valueOf(limit) : null);

      // One new bean per row, in cursor order, so orderBy decides the list order. A failure
      // partway through returns the rows read so far, not an empty list.
      while (c.moveToNext()) {
        beanList.add(createBean(c,null,false));
      }
    } catch (Exception e) {
    	// Errors are only logged, so an empty list can also mean a failed query.
    	Log.e("TableWelroRia",e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return beanList;
  }
  
  
  
  /**
   * Loads all objects from database, from specified table
   *
   * If limit is 0 returns all rows in specified table
   * If offset is negative return all avaiable rows
   *
   * @param orderBy   order of the rows
   * @param limit     maximum rows to read
   * @param offset    rows to omit from reading
   * @return a List of UpMenuCart objects
   */
  public static List<UpMenuCart> getAll(String orderBy,int limit,int offset) {
    List<UpMenuCart> beanList = new ArrayList<UpMenuCart>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("upmenu_cart");
      
      // Same paging rule as get: the limit clause is used only when limit > 0 and offset >= 0.
      c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null, null, orderBy, limit > 0 && offset > -1 ?  String.valueOf(offset) + "," + String.valueOf(limit) : null);

      while (c.moveToNext()) {
        beanList.add(createBean(c,null,false));
      }
    } catch (Exception e) {
    	Log.e("TableWelroRia",e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return beanList;
  }
  
  
   /**
   * Get empty objects of class UpMenuCart, holding only the id, from database specified table and using 
   * where condition which is after WHERE 
   *
   * If limit is 0 returns all rows
   * If offset is negative return all avaiable rows
   *
   * @param condition an custom where condition, without the WHERE keyword
   * @param limit     maximum rows to read
   * @param offset    rows to omit from reading
   * @return a List of UpMenuCart objects
   */
  public static List<WelroRiaInterface> getEmpty(String condition,String orderBy,int limit,int offset) {
    List<WelroRiaInterface> beanList = new ArrayList<WelroRiaInterface>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("upmenu_cart");
      qb.appendWhere(condition);
      // Only the id column is read, which is cheaper than a full bean when a caller needs just the
      // keys.
      c = qb.query(WelroRiaDatabaseHelper.getDB(), selectID, null, null,null, null, orderBy, limit > 0 && offset > -1 ?  String.valueOf(offset) + "," + String.valueOf(limit) : null);

      while (c.moveToNext()) {
        beanList.add(createEmpty(c));
      }
    } catch (Exception e) {
    	Log.e("TableWelroRia",e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return beanList;
  }
  
    /**
   * Get first object of class UpMenuCart from database specified table and using 
   * where condition which is after WHERE 
   *
   * If limit is 0 returns all rows
   * If offset is negative return all avaiable rows
   *
   * @param condition an custom where condition, without the WHERE keyword
   * @param limit     maximum rows to read
   * @param offset    rows to omit from reading
   * @return a UpMenuCart objects
   */
  public static UpMenuCart getFirst(String condition,String orderBy,int limit,int offset) {
    // The first bean is taken only after the whole page described by limit and offset has been
    // loaded. If the query fails or matches nothing, null is returned.
    List<UpMenuCart> beans  = UpMenuCartTableWelroRia.get(condition,orderBy,limit,offset);
    return beans.size() > 0 ? beans.get(0) : null;
  }
  public static UpMenuCart getFirst(String condition,String orderBy) {
    // This overload loads every matching row before taking the first one. For a large match, the
    // paged overload with limit 1 reads less.
    List<UpMenuCart> beans  = UpMenuCartTableWelroRia.get(condition,orderBy);
    return beans.size() > 0 ? beans.get(0) : null;
  }
  
  /**
   * Get first full object of class UpMenuCart from database specified table and using 
   * where condition which is after WHERE 
   *
   * If limit is 0 returns all rows
   * If offset is negative return all avaiable rows
   *
   * @param condition an custom where condition, without the WHERE keyword
   * @param limit     maximum rows to read
   * @param offset    rows to omit from reading
   * @return a UpMenuCart objects
   */
  public static UpMenuCart getFirstFull(String condition,String orderBy,int limit,int offset) {
    List<UpMenuCart> beans  = UpMenuCartTableWelroRia.getFull(condition,orderBy,limit,offset);
    return beans.size() > 0 ? beans.get(0) : null;
  }

  public static UpMenuCart getFirstFull(String condition,String orderBy) {
    // Returns null both when nothing matches and when the query fails.
    List<UpMenuCart> beans  = UpMenuCartTableWelroRia.getFull(condition,orderBy);
    return beans.size() > 0 ? beans.get(0) : null;
  }

   
  /**
   * Get objects of class UpMenuCart from database specified table and using 
   * where condition which is after WHERE 
   *
   * @param query an custom where condition, without the WHERE keyword
   * @return a List of UpMenuCart objects
   */
  public static List<UpMenuCart> get(String query,String orderBy) {
    List<UpMenuCart> beans = new ArrayList<UpMenuCart>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("upmenu_cart");
      qb.appendWhere(query);
      // No limit clause here, so every matching row is loaded.
      c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null,null,orderBy,null);

      while (c.moveToNext()) {
        beans.add(createBean(c,null, false)); 
      }
    } catch (Exception e) {
    	Log.e("TableWelroRia",e.toString()); 
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return beans;
  }
  
   /**
   * Get all full objects of class UpMenuCart from database specified table
   *
   * If limit is 0 returns all rows
   * If offset is negative return all avaiable rows
   *
   * @param orderBy   order of the rows
   * @param limit     maximum rows to read
   * @param offset    rows to omit from reading
   * @return a List of UpMenuCart objects
   */
  public static List<UpMenuCart> getFullAll(String orderBy,int limit,int offset) {
    List<UpMenuCart> beanList = new ArrayList<UpMenuCart>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("upmenu_cart");
      // Same paging rule as get.
      c = qb.query(WelroRiaDatabaseHelper.getDB(),select, null, null,null, null, orderBy, limit > 0 && offset > -1 ?  String.valueOf(offset) + "," + String.valueOf(limit) : null);

      while (c.moveToNext()) {
        beanList.add(createBean(c,null,true));
      }
    } catch (Exception e) {
    	Log.e("TableWelroRia",e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return beanList;
  }
  
   /**
   * Get full objects of class UpMenuCart from database specified table and using 
   * where condition which is after WHERE 
   *
   * @param query an custom where condition, without the WHERE keyword
   * @param orderBy order of the rows
   * @return a List of UpMenuCart objects
   */
  public static List<UpMenuCart> getFull(String query,String orderBy) {
    List<UpMenuCart> beans = new ArrayList<UpMenuCart>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("upmenu_cart");
      qb.appendWhere(query);

      // No limit clause, so every matching row is loaded.
      c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null,null,orderBy, null);

      while (c.moveToNext()) {
        beans.add(createBean(c,null,true));
      }
    } catch (Exception e) {
    	Log.e("TableWelroRia",e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return beans;
  }
  
   
  
    /**
   * Get full objects of class UpMenuCart from database specified table and using 
   * where condition which is after WHERE 
   *
   * If limit is 0 returns all rows
   * If offset is negative return all avaiable rows
   *
   * @param condition an custom where condition, without the WHERE keyword
   * @param limit     maximum rows to read
   * @param offset    rows to omit from reading
   * @return a List of UpMenuCart objects
   */
  public static List<UpMenuCart> getFull(String condition,String orderBy,int limit,int offset) {
    List<UpMenuCart> beanList = new ArrayList<UpMenuCart>();
    Cursor c = null;
    try {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("upmenu_cart");
      qb.appendWhere(condition);
      // Same paging rule as get.
      c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null, null, orderBy, limit > 0 && offset > -1 ?  String.valueOf(offset) + "," + String.valueOf(limit) : null);

      while (c.moveToNext()) {
        beanList.add(createBean(c,null,true));
      }
    } catch (Exception e) {
    	Log.e("TableWelroRia",e.toString());
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return beanList;
  }
  
    /**
   * Persist UpMenuCart models, in statements of up to 20 rows
   *
   * @param beans any UpMenuCart list
   */
  public static void persist(List<UpMenuCart> beans) throws SQLException{
    // An empty list returns before any statement is built.
    if(beans.isEmpty()){
        return ;
    }   
      long time = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
      // The builder holds every bean before any SQL is produced. Each call to
      // getNumberOfValues(20) then takes the next batch of up to 20 rows.
      WelroRiaInsertBuilder insertBuilder = UpMenuCartTableWelroRia.getInsertUpMenuCart(beans);
      ArrayList<String> sqls = new ArrayList<String>();
      // The do/while builds at least one statement, which is valid because the list was checked to
      // be non-empty. For example, 45 beans give three statements of 20, 20 and 5 rows.
      do{
		  // With INSERT OR REPLACE, a row that conflicts on a unique key is deleted and the new
		  // row inserted. All of that row's columns are replaced, including any column the bean
		  // leaves null.
		  String sql = "INSERT OR REPLACE INTO " + "upmenu_cart" + " " + insertBuilder.getColumns()
		  + " VALUES " + insertBuilder.getNumberOfValues(20) + ";";    
		  sqls.add(sql);     	  
      }while(insertBuilder.isNext());
			
	  // Statements run only after all have been built. They run one by one with no transaction
	  // opened here, so a failure after the first statement leaves the earlier batches stored.
	  for(String statement : sqls){
  		  // execSQL errors are not caught here and reach the caller.
  		  db.execSQL(statement);
  	  }
      Log.i("TableWelroRia","Persist bean: " + (System.currentTimeMillis() - time));
  }
  public static void persist(UpMenuCart bean) throws SQLException{
    // A null bean is ignored without touching the database.
    if(bean == null){
        return ;
    }   
      long time = System.currentTimeMillis();
      SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	  WelroRiaInsertBuilder insertBuilder = UpMenuCartTableWelroRia.getInsertUpMenuCart(bean);
	  String sql = "INSERT OR REPLACE INTO " + "upmenu_cart" + " " + insertBuilder.getColumns()
	  + " VALUES " + insertBuilder.getNumberOfValues(1) + ";";
	  db.execSQL(sql);
      Log.i("TableWelroRia","Persist bean: " + (System.currentTimeMillis() - time));
  }
  
  /**
   * Update UpMenuCart model
   *
   * @param bean any UpMenuCart
   */
  public static void update(WelroRiaUpdateBuilder updateBuilder,UpMenuCart bean) throws SQLException{
        if(bean == null){
            return ;
        }
        long time = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	    // The id is placed between single quotes as a text literal. The SET part comes from the
	    // caller's builder as raw SQL.
	    String sql = "UPDATE " + "upmenu_cart" + " SET " + updateBuilder.build() + " WHERE id" + "='" + bean.getId() + "'" + ";";
		db.execSQL(sql);
        Log.i("TableWelroRia","Update bean: " + (System.currentTimeMillis() - time));
  }
  
   /**
   * Update UpMenuCart rows matching the condition
   *
   * @param condition where condition, without the WHERE keyword
   */
  public static void update(WelroRiaUpdateBuilder updateBuilder,String condition) throws SQLException{
        // A null condition returns without updating anything. An empty string is not checked here
        // and ends up as an empty WHERE clause.
        if(condition == null){
            return ;
        }
        long time = System.currentTimeMillis();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
	    // The condition goes in unchanged, so its literals must already be escaped by the caller.
	    String sql = "UPDATE " + "upmenu_cart" + " SET " + updateBuilder.build() + " WHERE " + condition  + ";";
		db.execSQL(sql);
        Log.i("TableWelroRia","Update bean: " + (System.currentTimeMillis() - time));
  }
  
  	/**
   * Create UpMenuCart builder and fills it with data 
   *
   * @param bean any object that fits for class
   * @return created with only that one
   */
  public static WelroRiaInsertBuilder getInsertUpMenuCart(UpMenuCart bean) {
	WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();
	// Text values pass through sqlEscapeString, which wraps them in single quotes and doubles any
	// inner quote. Values put here are therefore ready-made SQL literals.
	insertBuilder.put("id",bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
	insertBuilder.put("status",bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus()) : null);
	insertBuilder.put("firstName",bean.getFirstName() != null ? DatabaseUtils.sqlEscapeString(bean.getFirstName()) : null);
	insertBuilder.put("lastName",bean.getLastName() != null ? DatabaseUtils.sqlEscapeString(bean.getLastName()) : null);
	insertBuilder.put("email",bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
	insertBuilder.put("phoneNumberFormatted",bean.getPhone() != null ? DatabaseUtils.sqlEscapeString(bean.getPhone()) : null);
	insertBuilder.put("street",bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()) : null);
	insertBuilder.put("streetNumber",bean.getStreetNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getStreetNumber()) : null);
	insertBuilder.put("apartmentNumber",bean.getApartmentNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getApartmentNumber()) : null);
	insertBuilder.put("floorNumber",bean.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getFloorNumber()) : null);
	insertBuilder.put("city",bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()) : null);
	// Numeric values are put without quoting. A null is passed through as is.
	insertBuilder.put("cost",bean.getCost());
	insertBuilder.put("oldCost",bean.getOldCost());
	insertBuilder.put("url",bean.getUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getUrl()) : null);
	insertBuilder.put("deliveryType",bean.getDeliveryType() != null ? DatabaseUtils.sqlEscapeString(bean.getDeliveryType().toString()) : null);
	insertBuilder.put("deliveryCost",bean.getDeliveryCost());
	insertBuilder.put("packageCost",bean.getPackageCost());
	insertBuilder.put("tipCost",bean.getTipCost());
	insertBuilder.put("processingFee",bean.getProcessingFee());
	insertBuilder.put("latitude",bean.getLatitude());
	insertBuilder.put("longitude",bean.getLongitude());
	insertBuilder.put("paymentType",bean.getPaymentType() != null ? DatabaseUtils.sqlEscapeString(bean.getPaymentType().toString()) : null);
	insertBuilder.put("companyName",bean.getCompanyName() != null ? DatabaseUtils.sqlEscapeString(bean.getCompanyName()) : null);
	insertBuilder.put("deliveryDate",bean.getDeliveryDate() != null ? DatabaseUtils.sqlEscapeString(bean.getDeliveryDate()) : null);
	insertBuilder.put("orderNumber",bean.getOrderNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderNumber()) : null);
	insertBuilder.put("comment",bean.getComment() != null ? DatabaseUtils.sqlEscapeString(bean.getComment()) : null);
	insertBuilder.put("people",bean.getPeople() != null ? DatabaseUtils.sqlEscapeString(bean.getPeople()) : null);
	insertBuilder.put("type",bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType()) : null);
	// isInvoice() is put as returned. createBean reads the column back with getInt(28) > 0.
	insertBuilder.put("invoice",bean.isInvoice());
	insertBuilder.put("invoiceAddress",bean.getInvoiceAddress() != null ? DatabaseUtils.sqlEscapeString(bean.getInvoiceAddress()) : null);
	insertBuilder.put("invoiceCompanyName",bean.getInvoiceName() != null ? DatabaseUtils.sqlEscapeString(bean.getInvoiceName()) : null);
	insertBuilder.put("invoiceTaxId",bean.getInvoiceTax() != null ? DatabaseUtils.sqlEscapeString(bean.getInvoiceTax()) : null);
	// Stored as epoch milliseconds so createBean can rebuild it with new Date(getLong).
	insertBuilder.put("createdDate",bean.getCreatedDate() != null ? bean.getCreatedDate().getTime() : null);
	insertBuilder.put("tableNumber",bean.getTableNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getTableNumber()) : null);
	// endBean closes this bean's row. The puts above must cover every column in the same order for
	// every bean.
	insertBuilder.endBean();
    return insertBuilder;
  }
  
  
  	/**
   * Create UpMenuCart builder and fills it with data from the list
   *
   * @param beans all objects that fits for class
   * @return created builder
   */
  public static WelroRiaInsertBuilder getInsertUpMenuCart(List<UpMenuCart> beans) {
    WelroRiaInsertBuilder insertBuilder = new WelroRiaInsertBuilder();

    // The puts for each bean must match the single-bean overload column for column, because both
    // feed the same INSERT column list.
    for(UpMenuCart bean : beans){
	  insertBuilder.put("id",bean.getId() != null ? DatabaseUtils.sqlEscapeString(bean.getId().toString()) : null);
	  insertBuilder.put("status",bean.getStatus() != null ? DatabaseUtils.sqlEscapeString(bean.getStatus()) : null);
	  insertBuilder.put("firstName",bean.getFirstName() != null ? DatabaseUtils.sqlEscapeString(bean.getFirstName()) : null);
	  insertBuilder.put("lastName",bean.getLastName() != null ? DatabaseUtils.sqlEscapeString(bean.getLastName()) : null);
	  insertBuilder.put("email",bean.getEmail() != null ? DatabaseUtils.sqlEscapeString(bean.getEmail()) : null);
	  insertBuilder.put("phoneNumberFormatted",bean.getPhone() != null ? DatabaseUtils.sqlEscapeString(bean.getPhone()) : null);
	  insertBuilder.put("street",bean.getStreet() != null ? DatabaseUtils.sqlEscapeString(bean.getStreet()) : null);
	  insertBuilder.put("streetNumber",bean.getStreetNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getStreetNumber()) : null);
	  insertBuilder.put("apartmentNumber",bean.getApartmentNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getApartmentNumber()) : null);
	  insertBuilder.put("floorNumber",bean.getFloorNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getFloorNumber()) : null);
	  insertBuilder.put("city",bean.getCity() != null ? DatabaseUtils.sqlEscapeString(bean.getCity()) : null);
	  insertBuilder.put("cost",bean.getCost());
	  insertBuilder.put("oldCost",bean.getOldCost());
	  insertBuilder.put("url",bean.getUrl() != null ? DatabaseUtils.sqlEscapeString(bean.getUrl()) : null);
	  insertBuilder.put("deliveryType",bean.getDeliveryType() != null ? DatabaseUtils.sqlEscapeString(bean.getDeliveryType().toString()) : null);
	  insertBuilder.put("deliveryCost",bean.getDeliveryCost());
	  insertBuilder.put("packageCost",bean.getPackageCost());
	  insertBuilder.put("tipCost",bean.getTipCost());
	  insertBuilder.put("processingFee",bean.getProcessingFee());
	  insertBuilder.put("latitude",bean.getLatitude());
	  insertBuilder.put("longitude",bean.getLongitude());
	  insertBuilder.put("paymentType",bean.getPaymentType() != null ? DatabaseUtils.sqlEscapeString(bean.getPaymentType().toString()) : null);
	  insertBuilder.put("companyName",bean.getCompanyName() != null ? DatabaseUtils.sqlEscapeString(bean.getCompanyName()) : null);
	  insertBuilder.put("deliveryDate",bean.getDeliveryDate() != null ? DatabaseUtils.sqlEscapeString(bean.getDeliveryDate()) : null);
	  insertBuilder.put("orderNumber",bean.getOrderNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getOrderNumber()) : null);
	  insertBuilder.put("comment",bean.getComment() != null ? DatabaseUtils.sqlEscapeString(bean.getComment()) : null);
	  insertBuilder.put("people",bean.getPeople() != null ? DatabaseUtils.sqlEscapeString(bean.getPeople()) : null);
	  insertBuilder.put("type",bean.getType() != null ? DatabaseUtils.sqlEscapeString(bean.getType()) : null);
	  insertBuilder.put("invoice",bean.isInvoice());
	  insertBuilder.put("invoiceAddress",bean.getInvoiceAddress() != null ? DatabaseUtils.sqlEscapeString(bean.getInvoiceAddress()) : null);
	  insertBuilder.put("invoiceCompanyName",bean.getInvoiceName() != null ? DatabaseUtils.sqlEscapeString(bean.getInvoiceName()) : null);
	  insertBuilder.put("invoiceTaxId",bean.getInvoiceTax() != null ? DatabaseUtils.sqlEscapeString(bean.getInvoiceTax()) : null);
	  insertBuilder.put("createdDate",bean.getCreatedDate() != null ? bean.getCreatedDate().getTime() : null);
	  insertBuilder.put("tableNumber",bean.getTableNumber() != null ? DatabaseUtils.sqlEscapeString(bean.getTableNumber()) : null);
	  // Each bean must be closed before the next one's puts start.
	  insertBuilder.endBean();
    }
    return insertBuilder;
  }
  
  
  
  		/**
   * Get JSONArray with the names of the pullable columns of this model class
   *
   * @return a JSONArray with column names
   */
  public static JSONArray  getPullableAttributes() throws JSONException{
  	// The order of names here must match the order of values in getPushableRow, because that array
  	// carries no names.
  	JSONArray attributes = new JSONArray();
	attributes.put("id");
	attributes.put("status");
	attributes.put("firstName");
	attributes.put("lastName");
	attributes.put("email");
	attributes.put("phoneNumberFormatted");
	attributes.put("street");
	attributes.put("streetNumber");
	attributes.put("apartmentNumber");
	attributes.put("floorNumber");
	attributes.put("city");
	attributes.put("cost");
	attributes.put("oldCost");
	attributes.put("url");
	attributes.put("deliveryType");
	attributes.put("deliveryCost");
	attributes.put("packageCost");
	attributes.put("tipCost");
	attributes.put("processingFee");
	attributes.put("latitude");
	attributes.put("longitude");
	attributes.put("paymentType");
	attributes.put("companyName");
	attributes.put("deliveryDate");
	attributes.put("orderNumber");
	attributes.put("comment");
	attributes.put("people");
	attributes.put("type");
	attributes.put("invoice");
	attributes.put("invoiceAddress");
	attributes.put("invoiceCompanyName");
	attributes.put("invoiceTaxId");
	attributes.put("createdDate");
	attributes.put("tableNumber");
     return attributes;
  }
  
  
  		/**
   * Get JSONArray with the names of the pushable columns of this model class
   *
   * @return a JSONArray with column names
   */
  public static JSONArray  getPushableAttributes() throws JSONException{
  	// Pairs with getPushableRow by position. Adding or reordering a name needs the same change
  	// there.
  	JSONArray attributes = new JSONArray();
	attributes.put("id");
	attributes.put("status");
	attributes.put("firstName");
	attributes.put("lastName");
	attributes.put("email");
	attributes.put("phoneNumberFormatted");
	attributes.put("street");
	attributes.put("streetNumber");
	attributes.put("apartmentNumber");
	attributes.put("floorNumber");
	attributes.put("city");
	attributes.put("cost");
	attributes.put("oldCost");
	attributes.put("url");
	attributes.put("deliveryType");
	attributes.put("deliveryCost");
	attributes.put("packageCost");
	attributes.put("tipCost");
	attributes.put("processingFee");
	attributes.put("latitude");
	attributes.put("longitude");
	attributes.put("paymentType");
	attributes.put("companyName");
	attributes.put("deliveryDate");
	attributes.put("orderNumber");
	attributes.put("comment");
	attributes.put("people");
	attributes.put("type");
	attributes.put("invoice");
	attributes.put("invoiceAddress");
	attributes.put("invoiceCompanyName");
	attributes.put("invoiceTaxId");
	attributes.put("createdDate");
	attributes.put("tableNumber");
     return attributes;
  }
  

   /**
   * Get Partial JSONArray with data for this model class, NOTE: does not put column name
   * 
   *
   * @param bean UpMenuCart object to create JSONArray from
   * @return a JSONArray with data from UpMenuCart
   */
  public static JSONArray getPushableRow(UpMenuCart bean,WelroRiaDateInferface dateInterface) throws JSONException {
     // Values are positional and line up with getPushableAttributes. A null is put as an entry, so
     // the position is kept.
     JSONArray JSONObj = new JSONArray();
	 JSONObj.put(bean.getId() != null ? bean.getId().toString() : null);
	 JSONObj.put(bean.getStatus() != null ? bean.getStatus() : null);
	 JSONObj.put(bean.getFirstName() != null ? bean.getFirstName() : null);
	 JSONObj.put(bean.getLastName() != null ? bean.getLastName() : null);
	 JSONObj.put(bean.getEmail() != null ? bean.getEmail() : null);
	 JSONObj.put(bean.getPhone() != null ? bean.getPhone() : null);
	 JSONObj.put(bean.getStreet() != null ? bean.getStreet() : null);
	 JSONObj.put(bean.getStreetNumber() != null ? bean.getStreetNumber() : null);
	 JSONObj.put(bean.getApartmentNumber() != null ? bean.getApartmentNumber() : null);
	 JSONObj.put(bean.getFloorNumber() != null ? bean.getFloorNumber() : null);
	 JSONObj.put(bean.getCity() != null ? bean.getCity() : null);
	 JSONObj.put(bean.getCost());
	 JSONObj.put(bean.getOldCost());
	 JSONObj.put(bean.getUrl() != null ? bean.getUrl() : null);
	 JSONObj.put(bean.getDeliveryType() != null ? bean.getDeliveryType().toString() : null);
	 JSONObj.put(bean.getDeliveryCost());
	 JSONObj.put(bean.getPackageCost());
	 JSONObj.put(bean.getTipCost());
	 JSONObj.put(bean.getProcessingFee());
	 JSONObj.put(bean.getLatitude());
	 JSONObj.put(bean.getLongitude());
	 JSONObj.put(bean.getPaymentType() != null ? bean.getPaymentType().toString() : null);
	 JSONObj.put(bean.getCompanyName() != null ? bean.getCompanyName() : null);
	 JSONObj.put(bean.getDeliveryDate() != null ? bean.getDeliveryDate() : null);
	 JSONObj.put(bean.getOrderNumber() != null ? bean.getOrderNumber() : null);
	 JSONObj.put(bean.getComment() != null ? bean.getComment() : null);
	 JSONObj.put(bean.getPeople() != null ? bean.getPeople() : null);
	 JSONObj.put(bean.getType() != null ? bean.getType() : null);
	 JSONObj.put(bean.isInvoice());
	 JSONObj.put(bean.getInvoiceAddress() != null ? bean.getInvoiceAddress() : null);
	 JSONObj.put(bean.getInvoiceName() != null ? bean.getInvoiceName() : null);
	 JSONObj.put(bean.getInvoiceTax() != null ? bean.getInvoiceTax() : null);
	 // createdDate is formatted by the caller's dateInterface, not stored as milliseconds as the
	 // database does.
	 JSONObj.put(bean.getCreatedDate() != null ? dateInterface.parse(bean.getCreatedDate()) : null);
	 JSONObj.put(bean.getTableNumber() != null ? bean.getTableNumber() : null);
	 return JSONObj;
  }
  
  
  	/**
   * Get JSONObject with data for this model class
   * 
   *
   * @param bean UpMenuCart object to create JSONObject from
   * @return a JSONObject with data from UpMenuCart
   */
  public static JSONObject  getJSONObject(UpMenuCart bean,WelroRiaDateInferface dateInterface) throws JSONException{
  	JSONObject JSONObj = new JSONObject();
	JSONObj.put("id",bean.getId() != null ? bean.getId().toString() : null);
	JSONObj.put("status",bean.getStatus() != null ? bean.getStatus() : null);
	JSONObj.put("firstName",bean.getFirstName() != null ? bean.getFirstName() : null);
	JSONObj.put("lastName",bean.getLastName() != null ? bean.getLastName() : null);
	JSONObj.put("email",bean.getEmail() != null ? bean.getEmail() : null);
	JSONObj.put("phoneNumberFormatted",bean.getPhone() != null ? bean.getPhone() : null);
	JSONObj.put("street",bean.getStreet() != null ? bean.getStreet() : null);
	JSONObj.put("streetNumber",bean.getStreetNumber() != null ? bean.getStreetNumber() : null);
	JSONObj.put("apartmentNumber",bean.getApartmentNumber() != null ? bean.getApartmentNumber() : null);
	JSONObj.put("floorNumber",bean.getFloorNumber() != null ? bean.getFloorNumber() : null);
	JSONObj.put("city",bean.getCity() != null ? bean.getCity() : null);
	JSONObj.put("cost",bean.getCost());
	JSONObj.put("oldCost",bean.getOldCost());
	JSONObj.put("url",bean.getUrl() != null ? bean.getUrl() : null);
	JSONObj.put("deliveryType",bean.getDeliveryType() != null ? bean.getDeliveryType().toString() : null);
	JSONObj.put("deliveryCost",bean.getDeliveryCost());
	JSONObj.put("packageCost",bean.getPackageCost());
	JSONObj.put("tipCost",bean.getTipCost());
	JSONObj.put("processingFee",bean.getProcessingFee());
	JSONObj.put("latitude",bean.getLatitude());
	JSONObj.put("longitude",bean.getLongitude());
	JSONObj.put("paymentType",bean.getPaymentType() != null ? bean.getPaymentType().toString() : null);
	JSONObj.put("companyName",bean.getCompanyName() != null ? bean.getCompanyName() : null);
	JSONObj.put("deliveryDate",bean.getDeliveryDate() != null ? bean.getDeliveryDate() : null);
	JSONObj.put("orderNumber",bean.getOrderNumber() != null ? bean.getOrderNumber() : null);
	JSONObj.put("comment",bean.getComment() != null ? bean.getComment() : null);
	JSONObj.put("people",bean.getPeople() != null ? bean.getPeople() : null);
	JSONObj.put("type",bean.getType() != null ? bean.getType() : null);
	JSONObj.put("invoice",bean.isInvoice());
	JSONObj.put("invoiceAddress",bean.getInvoiceAddress() != null ? bean.getInvoiceAddress() : null);
	JSONObj.put("invoiceCompanyName",bean.getInvoiceName() != null ? bean.getInvoiceName() : null);
	JSONObj.put("invoiceTaxId",bean.getInvoiceTax() != null ? bean.getInvoiceTax() : null);
	// The format chosen by dateInterface must be readable by the DateFormat later passed to
	// parseBean, or the value will not survive a round trip.
	JSONObj.put("createdDate",bean.getCreatedDate() != null ? dateInterface.parse(bean.getCreatedDate()) : null);
	JSONObj.put("tableNumber",bean.getTableNumber() != null ? bean.getTableNumber() : null);
     return JSONObj;
  }
  
  
  
  	/**
   * Create UpMenuCart object and fills it with data from JSONObject
   *
   * @param data a JSONObject
   * @return created UpMenuCart
   */
  public static UpMenuCart parseBean(JSONObject data,DateFormat dateFormat) throws  Exception{
	// Keys that are missing or JSON null become null fields. A present key with the wrong type
	// makes the getter throw, and this method throws it on.
	UpMenuCart bean = new UpMenuCart();
	// A non-UUID id string makes UUID.fromString throw IllegalArgumentException.
	bean.setId(!data.isNull("id") ? UUID.fromString(data.getString("id")) : null);
	bean.setStatus(!data.isNull("status") ? data.getString("status") : null);
	bean.setFirstName(!data.isNull("firstName") ? data.getString("firstName") : null);
	bean.setLastName(!data.isNull("lastName") ? data.getString("lastName") : null);
	bean.setEmail(!data.isNull("email") ? data.getString("email") : null);
	bean.setPhone(!data.isNull("phoneNumberFormatted") ? data.getString("phoneNumberFormatted") : null);
	bean.setStreet(!data.isNull("street") ? data.getString("street") : null);
	bean.setStreetNumber(!data.isNull("streetNumber") ? data.getString("streetNumber") : null);
	bean.setApartmentNumber(!data.isNull("apartmentNumber") ? data.getString("apartmentNumber") : null);
	bean.setFloorNumber(!data.isNull("floorNumber") ? data.getString("floorNumber") : null);
	bean.setCity(!data.isNull("city") ? data.getString("city") : null);
	bean.setCost(!data.isNull("cost") ? data.getDouble("cost"): null);
	bean.setOldCost(!data.isNull("oldCost") ? data.getDouble("oldCost"): null);
	bean.setUrl(!data.isNull("url") ? data.getString("url") : null);
	// The string must equal an enum constant name exactly, otherwise valueOf throws.
	bean.setDeliveryType(!data.isNull("deliveryType") ? UpMenuCart.UpMenuDeliveryType.valueOf(data.getString("deliveryType")): null);
	bean.setDeliveryCost(!data.isNull("deliveryCost") ? data.getDouble("deliveryCost"): null);
	bean.setPackageCost(!data.isNull("packageCost") ? data.getDouble("packageCost"): null);
	bean.setTipCost(!data.isNull("tipCost") ? data.getDouble("tipCost"): null);
	bean.setProcessingFee(!data.isNull("processingFee") ? data.getDouble("processingFee"): null);
	bean.setLatitude(!data.isNull("latitude") ? data.getDouble("latitude"): null);
	bean.setLongitude(!data.isNull("longitude") ? data.getDouble("longitude"): null);
	bean.setPaymentType(!data.isNull("paymentType") ? UpMenuCart.UpMenuPaymentType.valueOf(data.getString("paymentType")): null);
	bean.setCompanyName(!data.isNull("companyName") ? data.getString("companyName") : null);
	bean.setDeliveryDate(!data.isNull("deliveryDate") ? data.getString("deliveryDate") : null);
	bean.setOrderNumber(!data.isNull("orderNumber") ? data.getString("orderNumber") : null);
	bean.setComment(!data.isNull("comment") ? data.getString("comment") : null);
	bean.setPeople(!data.isNull("people") ? data.getString("people") : null);
	bean.setType(!data.isNull("type") ? data.getString("type") : null);
	// getBoolean also accepts the strings "true" and "false", but not a number such as 1.
	bean.setInvoice(!data.isNull("invoice") ? data.getBoolean("invoice"): null);
	bean.setInvoiceAddress(!data.isNull("invoiceAddress") ? data.getString("invoiceAddress") : null);
	bean.setInvoiceName(!data.isNull("invoiceCompanyName") ? data.getString("invoiceCompanyName") : null);
	bean.setInvoiceTax(!data.isNull("invoiceTaxId") ? data.getString("invoiceTaxId") : null);
	// Parsed with the given DateFormat, which throws ParseException if the text does not match its
	// pattern.
	bean.setCreatedDate(!data.isNull("createdDate") ? dateFormat.parse(data.getString("createdDate")): null);
	bean.setTableNumber(!data.isNull("tableNumber") ? data.getString("tableNumber") : null);
    return bean;
  }


/**
   * Refresh existing UpMenuCart using data from database
   *
   * @param bean UpMenuCart to refresh
   */
  public static UpMenuCart refresh(UpMenuCart bean) {
    Cursor c = null;
    // A null bean returns null with no query.
    if (bean != null) {
      try {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("upmenu_cart");
        // A bean with a null id throws here inside the try, which is logged, and null is returned.
        qb.appendWhere("id" + " = " + "\"" + bean.getId().toString() + "\"");

        c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);
        // Only the first matching row is used. The passed bean is overwritten in place and also
        // returned.
        if (c.moveToFirst()) {
          return createBean(c,bean,false);
        }
      } catch (Exception e) {
      	Log.e("TableWelroRia",e.toString());
      } finally {
        if (c != null) {
          c.close();
        }
      }
    }
    // Reached when the bean is null, no row matches, or the query failed. In those cases the
    // passed bean is not changed.
    return null;
  }
  
     
  /**
   * Read full UpMenuCart from database
   * use data already stored
   *
   * @param bean UpMenuCart to refresh
   */
  public static UpMenuCart refreshFull(UpMenuCart bean) {
    Cursor c = null;
    if (bean != null) {
      try {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("upmenu_cart");
        qb.appendWhere("id" + " = " + "\"" + bean.getId().toString() + "\"");

        // Uses the same projection and the same createBean call as refresh, so the result matches
        // refresh.
        c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null, null, null, null);

        if (c.moveToFirst()) {
          return createBean(c,bean,false);
        }
      } catch (Exception e) {
      	Log.e("TableWelroRia",e.toString());
      } finally {
        if (c != null) {
          c.close();
        }
      }
    }
    return null;
  }


	  /**
   * Get an full loaded UpMenuCart from database
   *
   * @param key an intance primary key
   * @return loaded instance from database
   */
  public static UpMenuCart getFull( UUID key ) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    Cursor c = null;
    try {
    qb.setTables("upmenu_cart");
    // A null key throws here inside the try, which is logged, and null is returned.
    qb.appendWhere("id" + " = " + "\"" + key.toString() + "\"");

      c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null,null, null);
      // Null is returned when no row has this key.
      if (c.moveToFirst()) {
        return UpMenuCartTableWelroRia.createBean(c, null,true);
      }
    } catch (Exception e) {
    	Log.e("TableWelroRia",e.toString()); 
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return null;
  }

  /**
   * Loads one bean by primary key. Returns null when the key is missing, does not match, or the
   * query fails.
   */
  public static UpMenuCart getUpMenuCart( UUID key ) {
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    Cursor c = null;
    try {
    qb.setTables("upmenu_cart");
    qb.appendWhere("id" + " = " + "\"" + key.toString() + "\"");

      c = qb.query(WelroRiaDatabaseHelper.getDB(), select, null, null,null,null, null);
      if (c.moveToFirst()) {
        return UpMenuCartTableWelroRia.createBean(c, null,false);
      }
    } catch (Exception e) {
    	Log.e("TableWelroRia",e.toString()); 
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return null;
  }

}
