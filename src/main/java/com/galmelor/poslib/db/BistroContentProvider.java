/*
 * Serves read-only queries over the point-of-sale SQLite database through a content provider.
 * onCreate registers each supported path under a numeric code and then fills the public URI
 * constants from the same base. query turns that code into either a SQLiteQueryBuilder setup
 * (table, fixed WHERE filters, order, grouping, limit) or a hand-written raw SELECT. It runs the
 * result on the shared database from the helper and registers the caller's URI for change
 * notification. onCreate must run before the matcher or any URI constant is used, because it first
 * decides the authority; insert, update, delete and getType do no work.
 */
package com.galmelor.poslib.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.CashReport.CashReportType;
import com.galmelor.poslib.enums.Status;

import org.welroria.WelroRiaDatabaseHelper;

public class BistroContentProvider extends ContentProvider implements Contract,Constants {

    public static final String URI_PARAMETER_TABLE = "table";
    /**
     * Read by the order history, recent orders and payments cases and passed as the LIMIT clause;
     * when the parameter is absent getQueryParameter returns null and no limit is applied.
     */
    public static final String URI_PARAMETER_LIMIT = "limit";

    /**
     * Not final so that onCreate can switch to the dev authority; code that reads it before
     * onCreate sees this default.
     */
    public static String providerAuthority = "org.velterix.provider.GalmeLor";
    /**
     * Built from the default authority when the class loads; onCreate overwrites it together with
     * the authority so the two stay consistent.
     */
    public static String baseUri = "content://" + providerAuthority + "/";

    /**
     * Static, so it is shared by every instance; it matches nothing until onCreate registers the
     * paths below.
     */
    public static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * These stay null until onCreate, which points each one at baseUri plus the path the matcher
     * registers for the same query code.
     */
    public static Uri URI_PROVIDER_ANDROID_VERSIONS;
    public static Uri URI_PROVIDER_CATEGORIES;
    public static Uri URI_PROVIDER_CLIENTS;
    public static Uri URI_PROVIDER_DISCOUNTS;
    public static Uri URI_PROVIDER_FISCAL_REPORTS;
    public static Uri URI_PROVIDER_ITEMS;
    public static Uri URI_PROVIDER_ITEMS_IN_ALL_MENUS;
    /**
     * The matcher only accepts items/ingredients/ followed by one more segment, so callers append
     * the item id to this URI before querying.
     */
    public static Uri URI_PROVIDER_INGREDIENTS_BY_ITEM;
    public static Uri URI_PROVIDER_ORDER_HISTORY;
    public static Uri URI_PROVIDER_ITEMS_IN_CATEGORY;
    public static Uri URI_PROVIDER_RECENT_ORDERS;
    public static Uri URI_PROVIDER_RECENT_PAYMENTS;
    public static Uri URI_PROVIDER_USERS;
    public static Uri URI_PROVIDER_REPORT_CASHIER;
    public static Uri URI_PROVIDER_REPORT_TABLET;
    public static Uri URI_PROVIDER_REPORT_SHIFT;
    public static Uri URI_PROVIDER_REPORT_DRIVER;

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // Deletion is not supported; always reports zero rows affected.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Nothing is stored; always returns null.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Development builds use a separate provider authority
        if (getContext() instanceof POSlibApp) {
            // The cast relies on the instanceof check above; a context of any other type keeps the
            // default authority.
            if (((POSlibApp) getContext()).isDev()) {
                baseUri = "content://org.velterix.provider.GalmeLor.dev/";
                providerAuthority = "org.velterix.provider.GalmeLor.dev";
            }
        }

        // Each code here must equal a case label in query, or that path falls through to the
        // default branch. The wildcard matches any single extra segment, so items/ingredients/42
        // maps to code 5.
        uriMatcher.addURI(providerAuthority, "android_versions", 12);
        uriMatcher.addURI(providerAuthority, "items/categories", 2);
        uriMatcher.addURI(providerAuthority, "items/menus", 19);
        uriMatcher.addURI(providerAuthority, "items", 3);
        uriMatcher.addURI(providerAuthority, "categories", 1);
        uriMatcher.addURI(providerAuthority, "discounts", 4);
        uriMatcher.addURI(providerAuthority, "items/ingredients/*", 5);
        uriMatcher.addURI(providerAuthority, "orders/history", 6);
        uriMatcher.addURI(providerAuthority, "fiscal_reports", 8);
        uriMatcher.addURI(providerAuthority, "orders/recent", 11);
        uriMatcher.addURI(providerAuthority, "users", 13);
        uriMatcher.addURI(providerAuthority, "payments", 14);
        uriMatcher.addURI(providerAuthority, "clients", 15);
        uriMatcher.addURI(providerAuthority, "cash_reports/cash", 16);
        uriMatcher.addURI(providerAuthority, "cash_reports/tablet", 17);
        uriMatcher.addURI(providerAuthority, "cash_reports/shift", 18);
        uriMatcher.addURI(providerAuthority, "cash_reports/driver", 20);

        // Built after the dev switch so these URIs carry the same authority the matcher was
        // registered with.
        URI_PROVIDER_ANDROID_VERSIONS = Uri.parse(baseUri + "android_versions");
        URI_PROVIDER_CATEGORIES = Uri.parse(baseUri + "categories");
        URI_PROVIDER_ITEMS_IN_ALL_MENUS = Uri.parse(baseUri + "items/menus");
        URI_PROVIDER_ITEMS_IN_CATEGORY = Uri.parse(baseUri + "items/categories");
        URI_PROVIDER_ITEMS = Uri.parse(baseUri + "items");
        URI_PROVIDER_DISCOUNTS = Uri.parse(baseUri + "discounts");
        URI_PROVIDER_INGREDIENTS_BY_ITEM = Uri.parse(baseUri + "items/ingredients");
        URI_PROVIDER_ORDER_HISTORY = Uri.parse(baseUri + "orders/history");
        URI_PROVIDER_FISCAL_REPORTS = Uri.parse(baseUri + "fiscal_reports");
        URI_PROVIDER_RECENT_ORDERS = Uri.parse(baseUri + "orders/recent");
        URI_PROVIDER_USERS = Uri.parse(baseUri + "users");
        URI_PROVIDER_RECENT_PAYMENTS = Uri.parse(baseUri + "payments");
        URI_PROVIDER_CLIENTS = Uri.parse(baseUri + "clients");
        URI_PROVIDER_REPORT_CASHIER = Uri.parse(baseUri + "cash_reports/cash");
        URI_PROVIDER_REPORT_TABLET = Uri.parse(baseUri + "cash_reports/tablet");
        URI_PROVIDER_REPORT_SHIFT = Uri.parse(baseUri + "cash_reports/shift");
        URI_PROVIDER_REPORT_DRIVER = Uri.parse(baseUri + "cash_reports/driver");

        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] colums, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null when building or running the query throws, because the catch at the end only
        // logs.
        Cursor cursor = null;
        String groupBy = null;
        String orderBy = null;
        String[] queryArgs = null;
        String limit = null;
        // Comma-separated projection, used only by the raw SQL cases 2, 19 and 3.
        String columns = "";

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // If this is non-empty after the switch, the raw SQL path runs instead of queryBuilder.
        StringBuilder tableQueryBuilder = new StringBuilder();

        switch (uriMatcher.match(uri)) {

            case 12:
                queryBuilder.setTables("android_versions");
                queryBuilder.appendWhere("active='1'");
                orderBy = String.format("%s.%s DESC", "android_versions", "application_number");
                break;

            // selectionArgs[0] is the menu id. appendWhereEscapeString quotes it as a literal, and
            // appendWhere joins fragments with no separator, so each later fragment starts with "
            // AND ". A null selectionArgs throws here and ends in a null cursor.
            case 1:
                queryBuilder.setTables("categories");
                queryBuilder.appendWhere("active='1'");
                queryBuilder.appendWhere(" AND menu_id=");
                queryBuilder.appendWhereEscapeString(String.valueOf(selectionArgs[0]));
                queryBuilder.appendWhere(" AND hide_on_menu=0 ");
                orderBy = String.format("%s ASC", "position");
                break;

            case 2:
                // Joins the projection, e.g. {"name","id"} gives "name, id"; a null projection
                // throws here.
                for (int i = 0; i < colums.length; i++) {
                    columns+= colums[i];
                    if (i != colums.length -1) {
                        columns+= ", ";
                    }
                }
                // selectionArgs[0] is the category id, and [2] is the menu id, used only as a bind
                // value because %3$s never appears. [1] is pasted as raw SQL right after the alias
                // q, so it must be empty or a whole clause. The union lists items and item sets
                // with their meal sizes; a NULL meal size fails m.active=1, so only rows with an
                // active, visible size remain.
                tableQueryBuilder.append(String.format(
                        "SELECT DISTINCT %4$s FROM (SELECT i.name as name , i.color as color, " +
                                "i.position as position, i._id as _id, i.id as id, i.barcode as PLU, " +
                                "i.mapped as mapped, i.image_medium_path as image_medium_path, i.menu_id as menu_id, m.barcode as barcode, " +
                                "m.supplier_code as supplier_code, m.size as size from items i " +
                                "LEFT JOIN meal_sizes m ON i.id=m.item_id " +
                                "WHERE (i.category_id=?) " +
                                "AND (i.menu_id=? AND i.active=1 AND i.hide_on_menu=0 " +
                                "AND i.available=1 AND m.active=1 AND m.hide_on_menu=0) " +
                                "UNION SELECT s.name as name, s.color as color, s.position as position, s._id as _id, s.id as id, " +
                                "s.barcode as PLU, s.mapped as mapped, s.image_medium_path as image_medium_path, s.menu_id as menu_id, " +
                                "n.barcode as barcode, n.supplier_code as supplier_code, n.size as size from item_sets s " +
                                "LEFT JOIN meal_sizes n ON s.id=n.item_set_id " +
                                "WHERE (s.category_id=?) " +
                                "AND (s.menu_id=? AND s.active=1 AND s.hide_on_menu=0 " +
                                "AND s.available =1 AND n.active=1 AND n.hide_on_menu=0)) q %2$s " +
                                "ORDER BY q.position, q.name COLLATE LOCALIZED ASC",
                        selectionArgs[0], selectionArgs[1], selectionArgs[2], columns));
                // Bind values follow the four placeholders in order: category, menu, category,
                // menu.
                queryArgs = new String[]{
                        String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[2]),
                        String.valueOf(selectionArgs[0]), String.valueOf(selectionArgs[2])};
                break;

            case 19:
                for (int i = 0; i < colums.length; i++) {
                    columns+= colums[i];
                    if (i != colums.length -1) {
                        columns+= ", ";
                    }
                }
                // No placeholders are bound here. selectionArgs[0] is pasted after the alias q.
                // selectionArgs[1] is pasted after "i." and "s.", so it must be a condition on a
                // column that exists in both items and item_sets. Category visibility comes from
                // the joined categories rows.
                tableQueryBuilder.append(String.format(
                        "SELECT DISTINCT %2$s FROM (SELECT i.name as name , i.position as position, " +
                                "i._id as _id, i.id as id, i.barcode as PLU, i.mapped as mapped, i.image_medium_path as image_medium_path, " +
                                "i.menu_id as menu_id, m.barcode as barcode, m.supplier_code as supplier_code, m.size as size from items i " +
                                "LEFT JOIN meal_sizes m ON i.id=m.item_id " +
                                "LEFT JOIN categories cat ON i.category_id=cat.id " +
                                "WHERE (i.active=1 AND i.hide_on_menu=0 AND i.available=1 " +
                                "AND cat.hide_on_menu=0 AND i.%3$s " +
                                "AND m.active=1 AND m.hide_on_menu=0) " +
                                "UNION SELECT s.name as name, s.position as position, s._id as _id, s.id as id, " +
                                "s.barcode as PLU, s.mapped as mapped, s.image_medium_path as image_medium_path, s.menu_id as menu_id, " +
                                "n.barcode as barcode, n.supplier_code as supplier_code, n.size as size  from item_sets s " +
                                "LEFT JOIN meal_sizes n ON s.id=n.item_set_id " +
                                "LEFT JOIN categories catt ON s.category_id=catt.id " +
                                "WHERE (s.active=1 AND s.hide_on_menu=0 AND s.available=1 " +
                                "AND catt.hide_on_menu=0 AND s.%3$s " +
                                "AND n.active=1 AND n.hide_on_menu=0) " +
                                "ORDER BY name COLLATE LOCALIZED ASC) q %1$s " +
                                "ORDER BY q.name COLLATE LOCALIZED ASC",
                        selectionArgs[0], columns, selectionArgs[1]));
                break;

            case 3:
                // Prefixes each column with the subquery alias, e.g. {"name","id"} gives "q.name,
                // q.id".
                for (int i = 0; i < colums.length; i++) {
                    if (i == 0) {
                        columns += "q."+colums[i];
                    } else {
                        columns+= ", q."+colums[i];
                    }
                }

                // q.category_id and c.position are always added to the projection so the result
                // can be sorted by category. selectionArgs[0] is pasted after the join condition,
                // so it must be empty or start with AND. selectionArgs[1] is the menu id bound to
                // both placeholders; %2$s is not referenced. The text ends at ORDER BY, which the
                // branch below completes.
                tableQueryBuilder.append(String.format(
                        "SELECT DISTINCT %3$s, q.category_id, c.position FROM (SELECT i.name as name , i.color as color, " +
                                "i.position as position, i._id as _id, i.id as id, i.barcode as PLU, " +
                                "i.mapped as mapped, i.image_medium_path as image_medium_path, i.menu_id as menu_id, m.barcode as barcode, " +
                                "m.supplier_code as supplier_code, i.category_id as category_id, m.size as size from items i " +
                                "LEFT JOIN meal_sizes m ON i.id=m.item_id " +
                                "LEFT JOIN categories cat ON category_id=cat.id " +
                                "WHERE (i.active=1 AND i.hide_on_menu=0 AND i.available=1 " +
                                "AND cat.hide_on_menu=0 AND i.menu_id=? " +
                                "AND m.active=1 AND m.hide_on_menu=0) " +
                                "UNION SELECT s.name as name, s.color as color, s.position as position, s._id as _id, s.id as id, " +
                                "s.barcode as PLU, s.mapped as mapped, s.image_medium_path as image_medium_path, s.menu_id as menu_id, " +
                                "n.barcode as barcode, n.supplier_code as supplier_code,s.category_id as category_id, n.size as size from item_sets s " +
                                "LEFT JOIN meal_sizes n ON s.id=n.item_set_id " +
                                "LEFT JOIN categories catt ON category_id=catt.id " +
                                "WHERE (s.active=1 AND s.hide_on_menu=0 AND s.available=1 " +
                                "AND catt.hide_on_menu=0 AND s.menu_id=? " +
                                "AND n.active=1 AND n.hide_on_menu=0)) q, categories c " +
                                "WHERE q.category_id = c.id %1$s " +
                                "ORDER BY "
                        , selectionArgs[0], selectionArgs[1], columns));
                queryArgs = new String[]{
                        String.valueOf(selectionArgs[1]), String.valueOf(selectionArgs[1])};
                // Any sortOrder other than "bundle_alphabetically" is used as a column name on
                // both tables; "position" gives "c.position, q.position", which orders by category
                // and then by item. Otherwise, exactly three selection args sort by name alone,
                // and any other count sorts by item position and then name.
                if(sortOrder != null && !sortOrder.equals("bundle_alphabetically")) {
                    tableQueryBuilder.append("c." + sortOrder + ", q." + sortOrder);
                } else if(selectionArgs.length == 3) {
                    tableQueryBuilder.append("q.name COLLATE LOCALIZED ASC");
                }else {
                    tableQueryBuilder.append("q.position, q.name COLLATE LOCALIZED ASC");
                }
                break;


            case 4:
                // The caller's selection and selectionArgs are ANDed with the active filter by the
                // builder.
                queryBuilder.setTables("discounts");
                queryBuilder.appendWhere("active='1'");
                orderBy = String.format("%s.%s ASC", "discounts", "position");
                queryArgs = selectionArgs;
                break;

            case 5:
                // Expands to "ingredients LEFT JOIN ingredients_items ON ingredients.id =
                // ingredients_items.ingredient_id".
                queryBuilder.setTables(
                        String.format(
                                "%1$s LEFT JOIN %2$s ON %1$s.%3$s = %2$s.%4$s",
                                "ingredients", "ingredients_items", "id", "ingredient_id"
                        )
                );
                queryBuilder.appendWhere("ingredients_items.item_id=");
                // The item id comes from the last path segment, so .../items/ingredients/42 adds
                // the quoted literal '42'.
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                queryBuilder.appendWhere(" AND ingredients_items.active =1");
                orderBy = String.format(
                        "%s.%s ASC",
                        "ingredients_items",
                        "position"
                );
                break;

            case 6:
                // A plain substring test: any selection text containing "client" chooses the
                // variant that joins order_clients. Grouping by orders.id turns the joined rows
                // into one row per order, newest created first, with no limit.
                if (selection != null && selection.contains("client")) {
                    String tables = String.format(
                            "%1$s,%2$s,%3$s LEFT JOIN %4$s ON %1$s.%5$s = %4$s.%6$s",
                            "orders", "order_clients", "payments", "order_items", "id", "order_id"
                    );
                    // The enum constant is concatenated through its string form into a quoted
                    // literal, which leaves out open orders.
                    queryBuilder.appendWhere("orders.status!='"+Status.open +"'");
                    queryBuilder.appendWhere(" AND order_items.active=1");
                    // Ties each order to its order_clients rows, because the FROM list joins those
                    // tables with a comma and no ON clause.
                    queryBuilder.appendWhere(" AND orders.id=order_clients.order_id");
                    queryBuilder.setTables(tables);
                    orderBy = String.format(
                            "%s.%s DESC",
                            "orders",
                            "created_at"
                    );
                    groupBy = String.format(
                            "%s.%s",
                            "orders",
                            "id"
                    );
                } else {
                    // Expands to "orders,order_items LEFT JOIN payments ON orders.id =
                    // payments.order_id". Orders without payments still appear with null payment
                    // columns. Results are grouped per order, newest completed first.
                    String tables = String.format(
                            "%1$s,%2$s LEFT JOIN %3$s ON %1$s.%4$s = %3$s.%5$s",
                            "orders", "order_items", "payments", "id", "order_id"
                    );
                    queryBuilder.appendWhere("orders.status!='"+Status.open +"'");
                    queryBuilder.appendWhere(" AND order_items.active=1");
                    queryBuilder.setTables(tables);
                    orderBy = String.format(
                            "%s.%s DESC",
                            "orders",
                            "completed_at"
                    );
                    groupBy = String.format(
                            "%s.%s",
                            "orders",
                            "id"
                    );

                    // Only this branch of the history case honours the limit parameter.
                    limit = uri.getQueryParameter(URI_PARAMETER_LIMIT);
                }
                queryArgs = selectionArgs;
                break;

            case 8:
                // Newest fiscal reports first, one row per report id.
                queryBuilder.setTables("fiscal_reports");
                orderBy = String.format(
                        "%s.%s DESC",
                        "fiscal_reports",
                        "created_at"
                );
                groupBy = String.format(
                        "%s.%s",
                        "fiscal_reports",
                        "id"
                );
                break;

            case 11:
                // No fixed filter: only the caller's selection and args narrow the orders, newest
                // created first.
                queryBuilder.setTables("orders");

                orderBy = String.format(
                        "%s.%s DESC",
                        "orders",
                        "created_at"
                );

                limit = uri.getQueryParameter(URI_PARAMETER_LIMIT);
                queryArgs = selectionArgs;

                break;

            case 13:
                // Active users, ordered by name descending.
                queryBuilder.setTables("users");
                orderBy = String.format(
                        "%s.%s DESC",
                        "users",
                        "name"
                );
                queryBuilder.appendWhere("users.active=1");
                break;

            case 14:
                queryBuilder.setTables("payments");
                // Only payments with the paid status, newest first, with an optional limit.
                queryBuilder.appendWhere("payments.status='" + Status.paid +"'");
                orderBy = String.format(
                        "%s.%s DESC",
                        "payments",
                        "created_at"
                );

                limit = uri.getQueryParameter(URI_PARAMETER_LIMIT);
                queryArgs = selectionArgs;

                break;

            case 15:
                queryBuilder.setTables("clients");
                queryBuilder.appendWhere("clients.active=1");
                // Locale-aware name order; with no direction given, SQLite sorts ascending.
                orderBy = "name COLLATE LOCALIZED";
                break;

            case 16:
                // Cases 16, 17 and 18 differ only in the report type they require. Each returns
                // active, finished reports, latest end time first.
                queryBuilder.setTables("cash_reports");
                orderBy = String.format(
                        "%s.%s DESC",
                        "cash_reports",
                        "ends_at"
                );
                queryBuilder.appendWhere("cash_reports.active=1 AND " +
                        "cash_reports.finished=1 AND " +
                        "cash_reports.type = '" +CashReportType.cashier + "'");
                break;

            case 17:
                queryBuilder.setTables("cash_reports");
                orderBy = String.format(
                        "%s.%s DESC",
                        "cash_reports",
                        "ends_at"
                );
                queryBuilder.appendWhere("cash_reports.active=1 AND " +
                        "cash_reports.finished=1 AND " +
                        "cash_reports.type = '" +CashReportType.tablet + "'");
                break;

            case 18:
                queryBuilder.setTables("cash_reports");
                orderBy = String.format(
                        "%s.%s DESC",
                        "cash_reports",
                        "ends_at"
                );
                queryBuilder.appendWhere("cash_reports.active=1 AND " +
                        "cash_reports.finished=1 AND " +
                        "cash_reports.type = '" +CashReportType.shift + "'");
                break;

            case 20:
                queryBuilder.setTables("cash_reports");
                orderBy = String.format(
                        "%s.%s DESC",
                        "cash_reports",
                        "ends_at"
                );
                // The parentheses keep the OR between the two driver types inside the active and
                // finished conditions, so rows of either type still need both flags.
                queryBuilder.appendWhere("cash_reports.active=1 AND " +
                        "cash_reports.finished=1 AND (" +
                        "cash_reports.type = '" + CashReportType.driver + "' OR " +
                        "cash_reports.type = '" + CashReportType.driver_shift + "') ");
                break;

            // An unregistered URI leaves no table and no raw SQL. Any exception SQLiteQueryBuilder
            // then throws is caught below and gives a null result.
            default:
                break;
        }

        try {
            // The database is not closed here because the returned cursor still reads from it.
            SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
            if (tableQueryBuilder.length() != 0) {
                // The raw path binds only queryArgs; the caller's selection and sortOrder are not
                // applied here.
                cursor = db.rawQuery(tableQueryBuilder.toString(), queryArgs);
            } else {
                // The builder ANDs the caller's selection onto the WHERE text appended above and
                // binds queryArgs to its placeholders. No HAVING clause is used.
                cursor = queryBuilder.query(db, colums, selection, queryArgs, groupBy, null, orderBy, limit);
            }
            // Lets observers of this URI refresh the cursor. A null cursor throws here and is
            // caught below.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

        } catch (Exception e) {
            // Failures are only logged, so callers must handle a null cursor.
            Log.e(BistroContentProvider.class.getName(), e.toString(), e);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        // Updating is not supported; always reports zero rows changed.
        return 0;
    }
}
