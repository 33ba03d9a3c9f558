package com.galmelor.poslib.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.Configuration;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.beans.AndroidVersion;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.db.beans.ClientGroup;
import com.galmelor.poslib.db.beans.DeligooOrder;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceOrder;
import com.galmelor.poslib.db.beans.InvoicePosition;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.StavaOrder;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.GroupedIngredientsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.MealSizeType;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.UpMenuSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.AppBuildType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.helpers.PromoContainer;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.helpers.RecommendedItemSetContainer;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.sync.SyncDeviceInputContainer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.AndroidVersionTableWelroRia;
import org.welroria.generated.CashReportTableWelroRia;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.ClientGroupTableWelroRia;
import org.welroria.generated.DeligooOrderTableWelroRia;
import org.welroria.generated.InvoiceSettingsTableWelroRia;
import org.welroria.generated.InvoiceTableWelroRia;
import org.welroria.generated.ItemSetGroupItemTableWelroRia;
import org.welroria.generated.ItemSetGroupTableWelroRia;
import org.welroria.generated.MenuTableWelroRia;
import org.welroria.generated.NoteTableWelroRia;
import org.welroria.generated.StavaOrderTableWelroRia;
import org.welroria.generated.DiscountTableWelroRia;
import org.welroria.generated.GroupedIngredientsItemTableWelroRia;
import org.welroria.generated.IngredientGroupsIngredientTableWelroRia;
import org.welroria.generated.IngredientGroupsItemTableWelroRia;
import org.welroria.generated.IngredientTableWelroRia;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.LoyaltyCardTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.OrderClientTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.PaymentTableWelroRia;
import org.welroria.generated.TableTableWelroRia;
import org.welroria.generated.TaxTableWelroRia;
import org.welroria.generated.TerminalPermissionTableWelroRia;
import org.welroria.generated.UpMenuSettingsTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

/**
 * Database look-ups shared by the beans and the screens. SQL written here binds its values as
 * parameters; look-ups through the generated table classes build their condition with
 * WelroRiaWhereBuilder.
 */
public class PBLDbUtils {

    public static void beginTransaction() {
        WelroRiaDatabaseHelper.getDB().beginTransaction();
    }

    /**
     * Commits what was written since beginTransaction.
     */
    public static void endTransaction() {
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Whether the table holds a row with the bean's id (or with the given UUID).
     */
    public static boolean isBeanPersisted(String tableName, Object beanOrId) {
        Object id = beanOrId instanceof WelroRiaInterface ? ((WelroRiaInterface) beanOrId).getId() : beanOrId;
        if (id == null) {
            return false;
        }
        return count("SELECT COUNT(*) FROM " + tableName + " WHERE id = ?", id.toString()) > 0;
    }

    public static long count(String sql, String... args) {
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        if (db == null) {
            return 0;
        }
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /**
     * The next number for a new order of this terminal: one above the highest stored, from 1 (orders not numbered
     * yet are stored at -1, so a terminal holding only those gets 1).
     */
    public static int getOrderNo() {
        String terminal = POSlibApp.getTerminalShortId();
        return (int) Math.max(1, count("SELECT COALESCE(MAX(order_no), 0) + 1 FROM orders WHERE terminal_short_id IS ?", terminal));
    }

    /**
     * The next row number of cash-in (positive) or cash-out entries of this terminal.
     */
    public static int getCashEntryRowNo(boolean cashIn) {
        String terminal = POSlibApp.getTerminalShortId();
        return (int) count("SELECT COALESCE(MAX(row_number), 0) + 1 FROM cash_report_entries WHERE terminal_short_id IS ? AND "
                + (cashIn ? "value > 0" : "value <= 0"), terminal);
    }

    /**
     * The discount used for discounts typed in by hand.
     */
    public static Discount getCustomDiscount() throws SQLException {
        return DiscountTableWelroRia.getFirst(new WelroRiaWhereBuilder().eq("type", Discount.Type.custom)
                .eq("active", true).and(2).build(), null);
    }

    /**
     * The order's active client entries.
     */
    public static List<OrderClient> getOrderClients(Order order) {
        return OrderClientTableWelroRia.get(new WelroRiaWhereBuilder().eq("order_id", order.getId())
                .eq("active", true).and(2).build(), null);
    }

    public static List<OrderClient> getAllOrderClients(Order order) {
        return OrderClientTableWelroRia.get(new WelroRiaWhereBuilder().eq("order_id", order.getId()).build(), null);
    }

    /**
     * Deactivates the order's stored client entries of that type, except the one replacing them.
     */
    public static void removeOrderClient(Order order, OrderClient.OrderClientType type, OrderClient keep) {
        for (OrderClient orderClient : getOrderClients(order)) {
            if (orderClient.getType() == type && (keep == null || !orderClient.getId().equals(keep.getId()))) {
                orderClient.setActive(false);
                orderClient.persistWithTime(PBLDateUtils.getDate());
            }
        }
    }

    /**
     * Takes the order's client of that type off it.
     */
    public static void removeOrderClient(Order order, POSlibApp app, OrderClient.OrderClientType type) {
        order.setOrderClientOfType(null, type);
    }

    /**
     * The price entry of an ingredient within an ingredient group.
     */
    public static IngredientGroupsIngredient getIngredientGroupIngredient(IngredientGroupsItem groupsItem, Ingredient ingredient) {
        if (groupsItem == null || groupsItem.getIngredientGroup() == null || ingredient == null) {
            return null;
        }
        return IngredientGroupsIngredientTableWelroRia.getFirst(new WelroRiaWhereBuilder()
                .eq("ingredient_group_id", groupsItem.getIngredientGroup().getId())
                .eq("ingredient_id", ingredient.getId()).eq("active", true).and(3).build(), null);
    }

    /**
     * Whether the item of the line is sold in one size only.
     */
    public static boolean isSingleMealSize(Item item) {
        if (item == null || item.getId() == null) {
            return true;
        }
        return count("SELECT COUNT(*) FROM meal_sizes WHERE item_id = ? AND active = 1", item.getId().toString()) <= 1;
    }

    public static boolean isSingleMealSize(OrderItem orderItem) {
        return isSingleMealSize(orderItem.getItem());
    }

    public static boolean isSingleMealSize(com.galmelor.poslib.db.beans.CartItem cartItem) {
        return isSingleMealSize(cartItem.getItem());
    }

    /**
     * Puts a copy of the client on the order as its client of that type (none when client is
     * null), replacing the one there was; the same client put again keeps the card it had.
     */
    public static void addOrderClient(Order order, Client client, OrderClient.OrderClientType type, POSlibApp app) {
        addOrderClient(order, client, type, null, app);
    }

    /**
     * As addOrderClient(order, client, type, app), the loyalty card it was found by kept with it.
     */
    public static void addOrderClient(Order order, Client client, OrderClient.OrderClientType type, LoyaltyCard card, POSlibApp app) {
        if (client == null) {
            order.setOrderClientOfType(null, type);
            return;
        }
        OrderClient orderClient = new OrderClient(UUID.randomUUID());
        orderClient.setOrder(order);
        orderClient.setClient(client);
        orderClient.setType(type);
        orderClient.setName(client.getName());
        orderClient.setEmail(client.getEmail());
        orderClient.setPhone(client.getPhone());
        orderClient.setNip(client.getNip());
        orderClient.setNote(client.getNote());
        orderClient.setStreet(client.getStreet());
        orderClient.setBuildingNumber(client.getBuildingNumber());
        orderClient.setApartamentNumber(client.getApartamentNumber());
        orderClient.setFloorNumber(client.getFloorNumber());
        orderClient.setPostCode(client.getPostCode());
        orderClient.setPostOffice(client.getPostOffice());
        orderClient.setCity(client.getCity());
        orderClient.setKrsNumber(client.getKrsNumber());
        orderClient.setRegonNumber(client.getRegonNumber());
        orderClient.setAccountNumber(client.getAccountNumber());
        orderClient.setCarName(client.getCarName());
        orderClient.setCarNumber(client.getCarNumber());
        orderClient.setLatitude(client.getLatitude());
        orderClient.setLongitude(client.getLongitude());
        orderClient.setDistance(client.getDistance());
        OrderClient had = order.getOrderClientOfType(type);
        orderClient.setCard(card == null && had != null && client.equals(had.getClient()) ? had.getCard() : card);
        orderClient.setUser(app.getCurrentCashier());
        Date now = PBLDateUtils.getDate();
        orderClient.setCreatedAt(now);
        orderClient.setActive(true);
        order.setOrderClientOfType(orderClient, type);
    }

    /**
     * Loads the order again with its lines, their set members, discounts and ingredients, its
     * notes, tax totalizers and payments; returns it.
     */
    public static Order getFullOrder(Order order) {
        OrderTableWelroRia.refreshFull(order);
        Map<UUID, OrderItem> orderItems = new HashMap<>();
        List<OrderItem> lines = PBLDbGetOrder.getOrderItems(order, null, null);
        for (OrderItem line : lines) {
            line.setOrder(order);
            orderItems.put(line.getId(), line);
        }
        PBLDbGetOrder.getOrderItems(order, orderItems, null);
        order.setOrderItems(lines);
        PBLDbGetOrder.getOrderItemIngriedent(order, orderItems);
        order.setAppliedDiscounts(new ArrayList<>());
        PBLDbGetOrder.getAppliedDiscount(order, orderItems);
        order.setNotes(PBLDbGetOrder.getNotes(order));
        order.setTaxTotalizers(PBLDbGetOrder.getOrderTaxTotalizer(order));
        List<Payment> payments = new ArrayList<>();
        for (UUID paymentId : getIds("SELECT id FROM payments WHERE order_id = ?", order.getId().toString())) {
            payments.add(PaymentTableWelroRia.getPayment(paymentId));
        }
        order.setPayments(payments);
        return order;
    }

    public static Order getOrder(UUID id) {
        return id != null ? OrderTableWelroRia.getFull(id) : null;
    }

    /**
     * The loyalty card discount of the line's item (or meal size) for the card type on the order;
     * only automatic ones when asked.
     */
    public static Discount getDiscountWithLoyaltyCard(OrderItem orderItem, boolean automaticOnly) {
        Order order = orderItem.getOrder();
        if (order == null || order.getOrderClient() == null || order.getOrderClient().getCard() == null
                || order.getOrderClient().getCard().getCardType() == null) {
            return null;
        }
        WelroRiaWhereBuilder where = new WelroRiaWhereBuilder()
                .eq("active", true)
                .eq("loyalty_card_required", true)
                .eq("loyalty_card_type_id", order.getOrderClient().getCard().getCardType().getId());
        int conditions = 3;
        if (automaticOnly) {
            where.eq("automatic", true);
            conditions++;
        }
        if (orderItem.getMealSize() != null) {
            where.eq("meal_size_id", orderItem.getMealSize().getId());
        } else {
            where.raw("0");
        }
        if (orderItem.getItem() != null) {
            where.eq("item_id", orderItem.getItem().getId());
        } else {
            where.raw("0");
        }
        where.or(2).and(conditions + 1);
        return DiscountTableWelroRia.getFirst(where.build(), "position");
    }

    /**
     * The Kekemeke card points the order earns: each active line's meal size points times its
     * quantity.
     */
    public static double getKekemekePoints(Order order) {
        double points = 0;
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.getMealSize() != null) {
                points += orderItem.getQuantity() * orderItem.getMealSize().getKekemekeCardPoints();
            }
        }
        return PBLUtils.round(points);
    }
    /**
     * Keeps the order's helpful notes in step with the invoice form: a gastronomic service note
     * when asked for, and, for an invoice not yet paid, the not-paid note and the date it is to be
     * paid by. Notes of those kinds that no longer apply are switched off.
     */
    public static void checkHelpfulNotes(Context context, boolean gastronomicService, Order order, User user, Date invoiceDate,
                                         ClientsBasicInterface client, boolean sendEmail, boolean invoicePaid) {
        for (Note note : order.getNotes()) {
            if (note.getType() == Note.NoteType.gastronomic_service && !gastronomicService
                    || (note.getType() == Note.NoteType.invoice_not_paid || note.getType() == Note.NoteType.invoice_paid_to_at) && invoicePaid) {
                note.setActive(false);
            }
        }
        if (gastronomicService && order.getGastronomicNote() == null) {
            Note.newGastronomicServiceNoteInstance(user, order, context);
        }
        if (!invoicePaid) {
            Note.newInvoicePaidNoteInstance(user, order, context);
            if (invoiceDate != null) {
                Note.newInvoicePaidToAtNoteInstance(user, order, PBLUtils.formatDate(invoiceDate));
            }
        }
    }

    /**
     * The ids the query selects in its first column, in the query's order; values are bound as
     * parameters.
     */
    public static List<UUID> getIds(String sql, String... args) {
        List<UUID> ids = new ArrayList<>();
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        if (db == null) {
            return ids;
        }
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    ids.add(UUID.fromString(cursor.getString(0)));
                }
            }
        }
        return ids;
    }

    private static UUID getFirstId(String sql, String... args) {
        List<UUID> ids = getIds(sql, args);
        return ids.isEmpty() ? null : ids.get(0);
    }

    private static String idOf(Object bean) {
        return bean instanceof WelroRiaInterface && ((WelroRiaInterface) bean).getId() != null
                ? ((WelroRiaInterface) bean).getId().toString() : null;
    }

    /**
     * The newest report of that type that is still open (not finished): the user's own when a
     * user is given, and for tablet reports the one of this terminal.
     */
    public static CashReport getOpenReport(CashReport.CashReportType type, User user, POSlibApp app) {
        StringBuilder sql = new StringBuilder("SELECT id FROM cash_reports WHERE active = 1 AND finished = 0 AND type = ?");
        List<String> args = new ArrayList<>();
        args.add(type.name());
        if (user != null) {
            sql.append(" AND cashier_id = ?");
            args.add(user.getId().toString());
        }
        if (type == CashReport.CashReportType.tablet) {
            sql.append(" AND terminal_short_id = ?");
            args.add(POSlibApp.getTerminalShortId());
        }
        sql.append(" ORDER BY starts_at DESC LIMIT 1");
        UUID id = getFirstId(sql.toString(), args.toArray(new String[0]));
        return id != null ? CashReportTableWelroRia.getCashReport(id) : null;
    }

    /**
     * The cashier reports started within the shift report's time (up to now while it is open),
     * oldest first.
     */
    public static List<CashReport> getCashierReports(CashReport shiftReport) {
        List<CashReport> reports = new ArrayList<>();
        long endsAt = shiftReport.getEndsAt() != null ? shiftReport.getEndsAt().getTime() : Long.MAX_VALUE;
        for (UUID id : getIds("SELECT id FROM cash_reports WHERE active = 1 AND type = ? AND starts_at >= ? AND starts_at <= ? ORDER BY starts_at ASC",
                CashReport.CashReportType.cashier.name(), String.valueOf(shiftReport.getStartsAt().getTime()), String.valueOf(endsAt))) {
            CashReport report = CashReportTableWelroRia.getCashReport(id);
            if (report != null) {
                reports.add(report);
            }
        }
        return reports;
    }

    /**
     * How many beans of the pushed tables are still waiting to be sent, leaving out the given
     * tables.
     */
    public static long getUnsyncedBeansCount(List<String> tablesToIgnore) {
        long count = 0;
        for (String table : Configuration.NESTED_PUSH_ROOT_TABLES.keySet()) {
            if (!tablesToIgnore.contains(table)) {
                count += count("SELECT COUNT(*) FROM " + table + " WHERE is_synced = 0 AND is_read_only = 0");
            }
        }
        return count;
    }

    public static int getUnsyncedBeansCount() {
        return (int) getUnsyncedBeansCount(Collections.<String>emptyList());
    }

    /**
     * What a number read by a device stands for. A caller's number gives the clients with that
     * phone; other codes are looked up as a user's card, a loyalty card, an item's or a size's
     * barcode, an order's code or barcode and a table's code, in that order. Null when nothing matches.
     */
    public static ScannedBarcodeTypeContainer getObjectByBarcode(POSlibApp app, SyncDeviceInputContainer container) {
        String number = container.getNumber();
        if (number == null) {
            return null;
        }
        if (ScannedBarcodeType.new_call.name().equals(container.getAction()) || ScannedBarcodeType.stop_call.name().equals(container.getAction())) {
            List<Client> clients = new ArrayList<>();
            for (UUID id : getIds("SELECT id FROM clients WHERE active = 1 AND phone GLOB ?", number)) {
                clients.add(ClientTableWelroRia.getClient(id));
            }
            return new ScannedBarcodeTypeContainer(ScannedBarcodeType.valueOf(container.getAction()), clients, number);
        }
        UUID id = getFirstId("SELECT id FROM user_roles WHERE active = 1 AND barcode = ?", number);
        if (id != null) {
            return new ScannedBarcodeTypeContainer(ScannedBarcodeType.authorization, UserRolesTableWelroRia.getFull(id), number);
        }
        id = getFirstId("SELECT id FROM loyalty_cards WHERE number = ? ORDER BY active DESC", number);
        if (id != null) {
            return new ScannedBarcodeTypeContainer(ScannedBarcodeType.loyaltyCard, LoyaltyCardTableWelroRia.getFull(id), number);
        }
        id = getFirstId("SELECT id FROM meal_sizes WHERE active = 1 AND barcode = ?", number);
        if (id != null) {
            MealSize mealSize = MealSizeTableWelroRia.getFull(id);
            return new ScannedBarcodeTypeContainer(ScannedBarcodeType.item,
                    new ItemWithSizeObject(mealSize.getItem() != null ? mealSize.getItem() : mealSize.getItemSet(), mealSize), number);
        }
        id = getFirstId("SELECT id FROM items WHERE active = 1 AND barcode = ?", number);
        if (id != null) {
            Item item = ItemTableWelroRia.getItem(id);
            List<UUID> sizes = getIds("SELECT id FROM meal_sizes WHERE active = 1 AND item_id = ?", id.toString());
            return new ScannedBarcodeTypeContainer(ScannedBarcodeType.item,
                    new ItemWithSizeObject(item, sizes.size() == 1 ? MealSizeTableWelroRia.getFull(sizes.get(0)) : null), number);
        }
        id = getFirstId("SELECT id FROM item_sets WHERE active = 1 AND barcode = ?", number);
        if (id != null) {
            ItemSet itemSet = ItemSetTableWelroRia.getItemSet(id);
            return new ScannedBarcodeTypeContainer(ScannedBarcodeType.item, new ItemWithSizeObject(itemSet, null), number);
        }
        id = getFirstId("SELECT id FROM orders WHERE active = 1 AND (code = ? OR barcode = ?) ORDER BY updated_at DESC", number, number);
        if (id != null) {
            return new ScannedBarcodeTypeContainer(ScannedBarcodeType.order, OrderTableWelroRia.getFull(id), number);
        }
        id = getFirstId("SELECT id FROM tables WHERE active = 1 AND (beacon_id = ? OR code = ? OR qr_code = ?)", number, number, number);
        if (id != null) {
            return new ScannedBarcodeTypeContainer(ScannedBarcodeType.table, TableTableWelroRia.getFull(id), number);
        }
        return null;
    }

    /**
     * The active UpMenu settings, null when the module was never set up.
     */
    public static UpMenuSettings getUpMenuSettings() {
        List<UpMenuSettings> settings = UpMenuSettingsTableWelroRia.get(new WelroRiaWhereBuilder().eq("active", true).build(), null);
        return settings.isEmpty() ? null : settings.get(0);
    }

    /**
     * The active ingredients of the size's ingredient groups, by position, with their group and
     * its price entry; each flag given narrows the list to entries with that value.
     */
    public static ArrayList<GroupedIngredientsItem> getGroupedIngredients(MealSize mealSize, Boolean included, Boolean changesPrice, Boolean showOnTerminal) {
        ArrayList<GroupedIngredientsItem> list = new ArrayList<>();
        if (mealSize == null || mealSize.getId() == null) {
            return list;
        }
        StringBuilder sql = new StringBuilder("SELECT g.id FROM grouped_ingredients_items g JOIN ingredient_groups_items gi ON gi.id = g.ingredient_groups_item_id"
                + " WHERE g.active = 1 AND gi.active = 1 AND gi.meal_size_id = ?");
        List<String> args = new ArrayList<>();
        args.add(mealSize.getId().toString());
        String[] columns = {"included", "changes_price", "show_on_terminal"};
        Boolean[] flags = {included, changesPrice, showOnTerminal};
        for (int i = 0; i < columns.length; i++) {
            if (flags[i] != null) {
                sql.append(" AND g.").append(columns[i]).append(" = ?");
                args.add(flags[i] ? "1" : "0");
            }
        }
        sql.append(" ORDER BY gi.position, g.position");
        for (UUID id : getIds(sql.toString(), args.toArray(new String[0]))) {
            GroupedIngredientsItem groupedIngredient = GroupedIngredientsItemTableWelroRia.getFull(id);
            if (groupedIngredient != null) {
                groupedIngredient.setIngredientGroupsIngredient(getIngredientGroupIngredient(groupedIngredient.getIngredientGroupsItem(), groupedIngredient.getIngredient()));
                list.add(groupedIngredient);
            }
        }
        return list;
    }

    /**
     * Cart lines for the packages automatically recommended with the size (by size, item or
     * category, for the target or for every target), in the given quantity at the package's
     * price.
     */
    public static List<CartItem> getAutoPackageRecommendation(MealSize mealSize, Category category, Target target, double quantity) {
        List<CartItem> cartItems = new ArrayList<>();
        String itemId = mealSize.getItem() != null ? idOf(mealSize.getItem()) : null;
        List<UUID> sizes = getIds("SELECT r.recommended_meal_size_id FROM item_recommendations r"
                        + " JOIN meal_sizes m ON m.id = r.recommended_meal_size_id JOIN items i ON i.id = m.item_id"
                        + " WHERE r.active = 1 AND r.automatic = 1 AND m.active = 1 AND i.active = 1 AND i.type = 'package'"
                        + " AND (r.meal_size_id = ? OR (r.meal_size_id IS NULL AND r.item_id = ?) OR r.category_id = ?)"
                        + " AND (r.order_target IS NULL OR r.order_target = ?) ORDER BY r.position",
                String.valueOf(mealSize.getId()), String.valueOf(itemId), String.valueOf(idOf(category)), String.valueOf(target));
        for (UUID id : sizes) {
            MealSize size = MealSizeTableWelroRia.getFull(id);
            if (size == null || size.getItem() == null) {
                continue;
            }
            Item item = size.getItem();
            Tax tax = item.getTax() != null && item.getTax().getId() != null ? TaxTableWelroRia.getTax(item.getTax().getId()) : null;
            CartItem cartItem = new CartItem(UUID.randomUUID());
            cartItem.setItem(item);
            cartItem.setSize(size);
            cartItem.setItemName(item.getName());
            cartItem.setSizeName(size.getSize());
            cartItem.setQuantity(quantity);
            cartItem.setGrossPriceSingle(size.getPrice());
            cartItem.setGrossPrice(PBLUtils.round(size.getPrice() * quantity));
            cartItem.setGrossPriceTotal(PBLUtils.round(size.getPrice() * quantity));
            double rate = tax != null ? tax.getRate() : 0.0;
            cartItem.setTaxPercent(rate);
            cartItem.setTaxTotal(CalcHelper.tax(cartItem.getGrossPriceTotal(), rate));
            cartItem.setNetPriceTotal(cartItem.getGrossPriceTotal() - cartItem.getTaxTotal());
            cartItem.setNetPriceSingle(CalcHelper.net(cartItem.getGrossPriceSingle(), rate));
            cartItems.add(cartItem);
        }
        return cartItems;
    }

    /**
     * Stores the order with every line, set member, ingredient, discount, tax totalizer, client,
     * payment and note it holds, stamped with the date as changed here and waiting to be pushed.
     */
    public static void persistOrder(Order order, Date date) {
        persistOrder(order, date, false);
    }

    /**
     * As persistOrder(order, date), but an order taken over from the server or another device
     * (fromSync) is stored as it came, its sync state and times kept.
     */
    public static void persistOrder(Order order, Date date, boolean fromSync) {
        if (order == null || order.isNoOrder()) {
            return;
        }
        List<PushableAbstractBean> beans = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        beans.add(order);
        List<OrderItem> items = new ArrayList<>(order.getOrderItems());
        for (int i = 0; i < items.size(); i++) {
            OrderItem orderItem = items.get(i);
            if (!seen.add(orderItem)) {
                continue;
            }
            beans.add(orderItem);
            beans.addAll(orderItem.getOrderItemIngredients());
            beans.addAll(orderItem.getAppliedDiscounts());
            items.addAll(orderItem.getSetMembers());
        }
        beans.addAll(order.getAppliedDiscounts());
        beans.addAll(order.getTaxTotalizers());
        beans.addAll(order.getOrderClients());
        beans.addAll(order.getPayments());
        beans.addAll(order.getNotes());
        // an order client type cleared by setOrderClientOfType(null, type) stays in the map as null
        beans.removeIf(Objects::isNull);
        beginTransaction();
        try {
            for (PushableAbstractBean bean : beans) {
                if (fromSync) {
                    bean.persist();
                } else {
                    bean.persistWithTime(date);
                }
            }
            WelroRiaDatabaseHelper.getDB().setTransactionSuccessful();
        } finally {
            WelroRiaDatabaseHelper.getDB().endTransaction();
        }
    }

    /**
     * Whether both orders carry the same update time (both none counts as the same).
     */
    public static boolean equalsUpdatedAt(Order first, Order second) {
        Date a = first.getUpdatedAt();
        Date b = second.getUpdatedAt();
        return a == null ? b == null : b != null && a.getTime() == b.getTime();
    }

    /**
     * The terminal permission of the role for that action (fn) on that subject, active or not;
     * null for no role or when the role has none.
     */
    public static TerminalPermission getPermission(String fn, String sobject, UserRoles role) {
        if (role == null || role.getRoleName() == null) {
            return null;
        }
        UUID id = getFirstId("SELECT id FROM terminal_permissions WHERE action = ? AND subject = ? AND role_name = ? ORDER BY active DESC",
                fn, sobject, role.getRoleName());
        return id != null ? TerminalPermissionTableWelroRia.getTerminalPermission(id) : null;
    }

    private static String uuid(Object bean) {
        return String.valueOf(idOf(bean));
    }

    public static List<ClientGroup> getClientGroups() {
        List<ClientGroup> groups = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM client_groups WHERE active = 1 ORDER BY default_group DESC, name")) {
            groups.add(ClientGroupTableWelroRia.getClientGroup(id));
        }
        return groups;
    }

    public static List<Menu> getMenus() {
        List<Menu> menus = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM menus WHERE active = 1 ORDER BY is_default DESC, name")) {
            menus.add(MenuTableWelroRia.getMenu(id));
        }
        return menus;
    }

    public static boolean hasDeligooSettings() {
        return count("SELECT COUNT(*) FROM deligoo_settings WHERE active = 1") > 0;
    }

    public static boolean hasStavaSettings() {
        return count("SELECT COUNT(*) FROM stava_settings WHERE active = 1") > 0;
    }

    public static boolean hasUpMenuSettings() {
        return getUpMenuSettings() != null;
    }

    /**
     * The item's active sizes by position.
     */
    public static List<MealSize> getMealSizes(Item item) {
        List<MealSize> sizes = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM meal_sizes WHERE active = 1 AND item_id = ? ORDER BY position", uuid(item))) {
            sizes.add(MealSizeTableWelroRia.getMealSize(id));
        }
        return sizes;
    }

    public static boolean hasMoreThanOneActiveMealSize(Item item) {
        return !isSingleMealSize(item);
    }

    /**
     * The room's active tables by number.
     */
    public static List<Table> getTables(Room room) {
        List<Table> tables = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM tables WHERE active = 1 AND room_id = ? ORDER BY number", uuid(room))) {
            tables.add(TableTableWelroRia.getTable(id));
        }
        return tables;
    }

    /**
     * The active order the reservation is on, the latest one when there are several.
     */
    public static Order getOrderForReservation(Reservation reservation) {
        UUID id = getFirstId("SELECT id FROM orders WHERE active = 1 AND order_reservation_id = ? ORDER BY updated_at DESC", uuid(reservation));
        return id != null ? OrderTableWelroRia.getFull(id) : null;
    }

    /**
     * The active invoice the order is on.
     */
    public static Invoice getInvoiceForOrder(Order order) {
        UUID id = getFirstId("SELECT i.id FROM invoices i JOIN invoice_orders io ON io.invoice_id = i.id"
                + " WHERE i.active = 1 AND io.active = 1 AND io.order_id = ? ORDER BY i.created_at DESC", uuid(order));
        return id != null ? InvoiceTableWelroRia.getFull(id) : null;
    }

    /**
     * The invoice settings pulled for the location (the terminal holds its own location's only).
     */
    public static InvoiceSettings getInvoiceSettings(Location location) {
        UUID id = getFirstId("SELECT id FROM invoice_settings WHERE active = 1 ORDER BY updated_at DESC");
        return id != null ? InvoiceSettingsTableWelroRia.getInvoiceSettings(id) : null;
    }

    public static DeligooOrder getDeligooOrder(Order order) {
        UUID id = getFirstId("SELECT id FROM deligoo_orders WHERE active = 1 AND order_id = ? ORDER BY updated_at DESC", uuid(order));
        return id != null ? DeligooOrderTableWelroRia.getDeligooOrder(id) : null;
    }

    public static StavaOrder getStavaOrder(Order order) {
        UUID id = getFirstId("SELECT id FROM stava_orders WHERE active = 1 AND order_id = ? ORDER BY updated_at DESC", uuid(order));
        return id != null ? StavaOrderTableWelroRia.getStavaOrder(id) : null;
    }

    /**
     * The set's active groups by position.
     */
    public static List<ItemSetGroup> getItemSetGroups(ItemSet itemSet) {
        List<ItemSetGroup> groups = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM item_set_groups WHERE active = 1 AND item_set_id = ? ORDER BY position", uuid(itemSet))) {
            groups.add(ItemSetGroupTableWelroRia.refresh(new ItemSetGroup(id)));
        }
        return groups;
    }

    /**
     * The group's active entries by position.
     */
    public static List<ItemSetGroupItem> getItemsInItemSetGroup(ItemSetGroup group) {
        List<ItemSetGroupItem> items = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM item_set_groups_items WHERE active = 1 AND item_set_group_id = ? ORDER BY position", uuid(group))) {
            items.add(loadItemSetGroupItem(id));
        }
        return items;
    }

    /**
     * The group's active entry for that size.
     */
    public static ItemSetGroupItem getItemSetGroupByMealSize(ItemSetGroup group, MealSize mealSize) {
        UUID id = getFirstId("SELECT id FROM item_set_groups_items WHERE active = 1 AND item_set_group_id = ? AND meal_size_id = ?", uuid(group), uuid(mealSize));
        return id != null ? loadItemSetGroupItem(id) : null;
    }

    private static ItemSetGroupItem loadItemSetGroupItem(UUID id) {
        return ItemSetGroupItemTableWelroRia.getFull(id);
    }

    /**
     * Reads the item's stored row into it again, its references loaded; returns it.
     */
    public static Item refreshItem(Item item) {
        return item != null && item.getId() != null ? ItemTableWelroRia.refreshFull(item) : item;
    }

    public static ItemSet refreshItemSet(ItemSet itemSet) {
        return itemSet != null && itemSet.getId() != null ? ItemSetTableWelroRia.refreshFull(itemSet) : itemSet;
    }

    /**
     * The notes written before for lines of this item, one per text, newest first: the templates
     * a new line note is picked from.
     */
    public static List<Note> getNotesForItem(Item item) {
        List<Note> notes = new ArrayList<>();
        for (UUID id : getIds("SELECT n.id, MAX(n.created_at) AS latest FROM notes n JOIN order_items oi ON oi.id = n.order_item_id"
                + " WHERE n.active = 1 AND n.type = ? AND oi.item_id = ? AND n.content IS NOT NULL AND n.content <> ''"
                + " GROUP BY n.content ORDER BY latest DESC", Note.NoteType.order_item.name(), uuid(item))) {
            notes.add(NoteTableWelroRia.getNote(id));
        }
        return notes;
    }

    /**
     * Whether one of the line size's ingredient groups asks for a least number of ingredients, so
     * the ingredients are picked before the line is done.
     */
    public static boolean hasGroupWithMinIngredients(OrderItem orderItem) {
        return orderItem.getMealSize() != null && count("SELECT COUNT(*) FROM ingredient_groups_items WHERE active = 1 AND meal_size_id = ?"
                + " AND min_ingredients_count > 0", uuid(orderItem.getMealSize())) > 0;
    }

    /**
     * How many of the recommended set the lines fill: as many as the scarcest line allows, at
     * least one.
     */
    public static double calculateMaxQuantity(List<RecommendedItemSetContainer> containers) {
        double quantity = Double.MAX_VALUE;
        for (RecommendedItemSetContainer container : containers) {
            quantity = Math.min(quantity, Math.floor(container.getOrderItem().getQuantity()));
        }
        return containers.isEmpty() || quantity < 1 ? 1 : quantity;
    }

    /**
     * Stores the order's clients with the order's update time, to be pushed with it.
     */
    public static void persistClients(Order order) {
        Date date = order.getUpdatedAt() != null ? order.getUpdatedAt() : PBLDateUtils.getDate();
        for (OrderClient orderClient : order.getOrderClients()) {
            if (orderClient != null) {
                orderClient.persistWithTime(date);
            }
        }
    }

    /**
     * Takes the order off its invoice: the invoice's link to the order is switched off (to be
     * pushed) and the order holds no invoice any more.
     */
    public static void removeInvoiceFromOrder(Order order) {
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        if (order == null || order.getId() == null || db == null) {
            return;
        }
        db.execSQL("UPDATE invoice_orders SET active = 0, is_synced = 0, updated_at = ? WHERE order_id = ? AND active = 1",
                new Object[]{PBLDateUtils.getDate().getTime(), order.getId().toString()});
        order.setInvoice(null);
    }

    /**
     * Whether the use of that payment method or discount (the permissible) is limited to some
     * users.
     */
    public static boolean isAnyUserPermitted(String permissibleId) {
        return count("SELECT COUNT(*) FROM user_permissions WHERE active = 1 AND permissible_id = ?", permissibleId) > 0;
    }

    /**
     * Whether someone else must confirm the user's use of the permissible: its use is limited to
     * some users and the user is none of them.
     */
    public static boolean shouldAskForPermission(POSlibApp app, User user, String permissibleId) {
        return isAnyUserPermitted(permissibleId) && (user == null || count("SELECT COUNT(*) FROM user_permissions"
                + " WHERE active = 1 AND permissible_id = ? AND user_id = ?", permissibleId, user.getId().toString()) == 0);
    }

    /**
     * As shouldAskForPermission(app, user, permissibleId); the operation's title is what the
     * confirming screen shows.
     */
    public static boolean shouldAskForPermission(POSlibApp app, User user, String permissibleId, String operationTitle) {
        return shouldAskForPermission(app, user, permissibleId);
    }

    /**
     * The users the permissible's use is limited to.
     */
    public static List<User> getUsersPermitedForPermissible(POSlibApp app, String permissibleId) {
        List<User> users = new ArrayList<>();
        for (UUID id : getIds("SELECT DISTINCT u.id FROM users u JOIN user_permissions p ON p.user_id = u.id"
                + " WHERE p.active = 1 AND u.active = 1 AND p.permissible_id = ?", permissibleId)) {
            users.add(UserTableWelroRia.getUser(id));
        }
        return users;
    }

    /**
     * Whether the incoming copy of the order is newer than the one held.
     */
    public static boolean isNewestOrder(Order held, Order incoming) {
        return incoming.getUpdatedAt() != null
                && (held.getUpdatedAt() == null || incoming.getUpdatedAt().after(held.getUpdatedAt()));
    }

    private static Integer getInt(String sql, String... args) {
        SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
        if (db == null) {
            return null;
        }
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        }
    }

    /**
     * Loads the kitchen colours of the line's item, set and category, and of its parent's item
     * and set, for the kitchen display.
     */
    public static void refreshColor(OrderItem orderItem) {
        for (OrderItem line : new OrderItem[]{orderItem, orderItem.getOrderItemParent()}) {
            if (line == null) {
                continue;
            }
            if (line.getItem() != null && line.getItem().getId() != null) {
                line.getItem().setKitchenColor(getInt("SELECT kitchen_color FROM items WHERE id = ?", line.getItem().getId().toString()));
            }
            if (line.getItemSet() != null && line.getItemSet().getId() != null) {
                line.getItemSet().setKitchenColor(getInt("SELECT kitchen_color FROM item_sets WHERE id = ?", line.getItemSet().getId().toString()));
            }
        }
        if (orderItem.getCategory() != null && orderItem.getCategory().getId() != null) {
            orderItem.getCategory().setKitchenColor(getInt("SELECT kitchen_color FROM categories WHERE id = ?", orderItem.getCategory().getId().toString()));
        }
    }

    /**
     * Loads the colours of the line's active ingredients.
     */
    public static void refreshIngredientColor(OrderItem orderItem) {
        for (com.galmelor.poslib.db.beans.OrderItemIngredient ingredient : orderItem.getActiveLazyIngredients()) {
            if (ingredient.getIngredient() != null && ingredient.getIngredient().getId() != null) {
                ingredient.getIngredient().setColor(getInt("SELECT color FROM ingredients WHERE id = ?", ingredient.getIngredient().getId().toString()));
            }
        }
    }

    /**
     * Starts a work time of that kind for the user on this terminal, from now; returns it.
     */
    public static WorkTime onWorkStarted(User user, WorkTime.WorkType workType, POSlibApp app) {
        Date now = PBLDateUtils.getDate();
        WorkTime workTime = new WorkTime();
        workTime.setId(UUID.randomUUID());
        workTime.setUser(user);
        workTime.setWorkType(workType);
        workTime.setStartsAt(now);
        workTime.setStartTerminalShortId(POSlibApp.getTerminalShortId());
        workTime.setCreatedAt(now);
        workTime.setActive(true);
        workTime.persistWithTime(now);
        user.setLastWorkTime(workTime);
        return workTime;
    }

    /**
     * Ends the user's open work time now, on this terminal, with its length in seconds; nothing
     * when none is open.
     */
    public static void onWorkStopped(Order order, User user, Context context, POSlibApp app) {
        WorkTime workTime = user.getCurrentWorkTime();
        if (workTime == null) {
            return;
        }
        Date now = PBLDateUtils.getDate();
        workTime.setEndsAt(now);
        workTime.setEndTerminalShortId(POSlibApp.getTerminalShortId());
        if (workTime.getStartsAt() != null) {
            workTime.setDuration(Math.max(0, (now.getTime() - workTime.getStartsAt().getTime()) / 1000));
        }
        workTime.persistWithTime(now);
        user.setLastWorkTime(workTime);
    }

    /**
     * The newest app version published for the build type, by application number.
     */
    public static AndroidVersion getLatestVersion(AppBuildType buildType) {
        UUID id = getFirstId("SELECT id FROM android_versions WHERE active = 1 AND application_type = ? ORDER BY application_number DESC",
                String.valueOf(buildType));
        return id != null ? AndroidVersionTableWelroRia.getAndroidVersion(id) : null;
    }

    /**
     * The pushed tables that still hold beans waiting to be sent, one "table: count" a line.
     */
    public static String getUnsyncedBeansString() {
        StringBuilder text = new StringBuilder();
        for (String table : Configuration.NESTED_PUSH_ROOT_TABLES.keySet()) {
            long waiting = count("SELECT COUNT(*) FROM " + table + " WHERE is_synced = 0 AND is_read_only = 0");
            if (waiting > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(table).append(": ").append(waiting);
            }
        }
        return text.toString();
    }

    /**
     * The pizzas of the menu sold in a size of that type, by position: the halves a pizza can be
     * split with.
     */
    public static List<Item> getPizzaItems(MealSizeType mealSizeType, Menu menu) {
        List<Item> pizzas = new ArrayList<>();
        for (UUID id : getIds("SELECT DISTINCT i.id FROM items i JOIN meal_sizes m ON m.item_id = i.id"
                + " WHERE i.active = 1 AND i.pizza = 1 AND i.hide_on_menu = 0 AND m.active = 1 AND m.meal_size_type_id = ? AND i.menu_id = ?"
                + " ORDER BY i.position, i.name", uuid(mealSizeType), uuid(menu))) {
            pizzas.add(ItemTableWelroRia.getItem(id));
        }
        return pizzas;
    }

    /**
     * Everything a code was assigned to: users' cards, items, sets and sizes by barcode, orders
     * and tables by code.
     */
    public static List<CodeAssign> getAssignedObject(String code) {
        List<CodeAssign> assigned = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM user_roles WHERE active = 1 AND barcode = ?", code)) {
            assigned.add(UserRolesTableWelroRia.getFull(id));
        }
        for (UUID id : getIds("SELECT id FROM items WHERE active = 1 AND barcode = ?", code)) {
            assigned.add(ItemTableWelroRia.getItem(id));
        }
        for (UUID id : getIds("SELECT id FROM item_sets WHERE active = 1 AND barcode = ?", code)) {
            assigned.add(ItemSetTableWelroRia.getItemSet(id));
        }
        for (UUID id : getIds("SELECT id FROM meal_sizes WHERE active = 1 AND barcode = ?", code)) {
            assigned.add(MealSizeTableWelroRia.getFull(id));
        }
        for (UUID id : getIds("SELECT id FROM orders WHERE active = 1 AND code = ?", code)) {
            assigned.add(OrderTableWelroRia.getOrder(id));
        }
        for (UUID id : getIds("SELECT id FROM tables WHERE active = 1 AND code = ?", code)) {
            assigned.add(TableTableWelroRia.getTable(id));
        }
        return assigned;
    }

    /**
     * A condition "column IN (...)" for the generated tables' where text, each value quoted and
     * escaped; no value matches nothing.
     */
    public static String in(String column, Collection<String> values) {
        if (values == null || values.isEmpty()) {
            return "0";
        }
        StringBuilder list = new StringBuilder();
        for (String value : values) {
            list.append(list.length() > 0 ? "," : "").append(DatabaseUtils.sqlEscapeString(value));
        }
        return column + " IN (" + list + ")";
    }

    /**
     * The roles of the other users shown on the terminal, by position: the people the user can
     * chat with.
     */
    public static List<UserRoles> getUserRolesForChat(User user, UserRoles userRoles) {
        List<UserRoles> roles = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM user_roles WHERE active = 1 AND hide_on_terminal = 0 AND user_id IS NOT ? ORDER BY position",
                uuid(user))) {
            roles.add(UserRolesTableWelroRia.getFull(id));
        }
        return roles;
    }

    /**
     * The size's active ingredient groups by position, each with the active ingredients of its
     * group by name: what the line's ingredients are picked from.
     */
    public static HashMap<IngredientGroupsItem, List<Ingredient>> getIngredientsGroups(POSlibApp app, MealSize mealSize) {
        LinkedHashMap<IngredientGroupsItem, List<Ingredient>> groups = new LinkedHashMap<>();
        if (mealSize == null) {
            return groups;
        }
        for (UUID id : getIds("SELECT id FROM ingredient_groups_items WHERE active = 1 AND meal_size_id = ? ORDER BY position", uuid(mealSize))) {
            IngredientGroupsItem groupsItem = IngredientGroupsItemTableWelroRia.getFull(id);
            if (groupsItem == null || groupsItem.getIngredientGroup() == null) {
                continue;
            }
            List<Ingredient> ingredients = new ArrayList<>();
            for (UUID ingredientId : getIds("SELECT i.id FROM ingredients i JOIN ingredient_groups_ingredients gi ON gi.ingredient_id = i.id"
                    + " WHERE gi.active = 1 AND i.active = 1 AND gi.ingredient_group_id = ? ORDER BY i.name", uuid(groupsItem.getIngredientGroup()))) {
                ingredients.add(IngredientTableWelroRia.getIngredient(ingredientId));
            }
            groups.put(groupsItem, ingredients);
        }
        return groups;
    }

    /**
     * The line discounts offered for the order line now, by position: active, available and
     * valid at this time, not typed in by hand, for its size, item or set, or category (two-item
     * offers aside), and needing a loyalty card only of the type the order's card has; only the
     * automatic ones when asked.
     */
    public static List<Discount> getDiscounts(Order order, OrderItem orderItem, POSlibApp app, boolean automaticOnly) {
        List<Discount> discounts = new ArrayList<>();
        if (orderItem == null) {
            return discounts;
        }
        String cardTypeId = order != null && order.getOrderClient() != null && order.getOrderClient().getCard() != null
                && order.getOrderClient().getCard().getCardType() != null ? uuid(order.getOrderClient().getCard().getCardType()) : "";
        for (UUID id : getIds("SELECT id FROM discounts WHERE active = 1 AND available = 1 AND global = 0 AND type <> ?"
                        + " AND second_item_id IS NULL AND second_meal_size_id IS NULL" + (automaticOnly ? " AND automatic = 1" : "")
                        + " AND (meal_size_id = ? OR (meal_size_id IS NULL AND (item_id = ? OR item_set_id = ? OR category_id = ?)))"
                        + " AND (loyalty_card_required = 0 OR loyalty_card_required IS NULL OR loyalty_card_type_id = ?) ORDER BY position",
                Discount.Type.custom.name(), uuid(orderItem.getMealSize()), uuid(orderItem.getItem()),
                uuid(orderItem.getItemSet()), uuid(orderItem.getCategory()), cardTypeId)) {
            Discount discount = DiscountTableWelroRia.getDiscount(id);
            if (discount != null && AvailabilityUtils.isAvailableNow(discount)) {
                discounts.add(discount);
            }
        }
        return discounts;
    }

    /**
     * The automatic discounts of the line that the cashier may give without anyone confirming.
     */
    public static List<Discount> getCashierAvailableAutomaticDiscounts(POSlibApp app, Order order, OrderItem orderItem, User cashier) {
        List<Discount> discounts = new ArrayList<>();
        for (Discount discount : getDiscounts(order, orderItem, app, true)) {
            if (!shouldAskForPermission(app, cashier, discount.getId().toString())) {
                discounts.add(discount);
            }
        }
        return discounts;
    }

    /**
     * The two-item promotions the size starts (by size, or by its item or set), available now:
     * each second size with the promotion's discount.
     */
    public static List<PromoContainer> getPromos(OrderItem orderItem, MealSize mealSize) {
        List<PromoContainer> promos = new ArrayList<>();
        for (UUID id : getIds("SELECT id FROM discounts WHERE active = 1 AND available = 1"
                        + " AND (meal_size_id = ? OR (meal_size_id IS NULL AND (item_id = ? OR item_set_id = ?)))"
                        + " AND (second_item_id IS NOT NULL OR second_meal_size_id IS NOT NULL) ORDER BY position",
                uuid(mealSize), uuid(mealSize.getItem()), uuid(mealSize.getItemSet()))) {
            Discount discount = DiscountTableWelroRia.getDiscount(id);
            if (discount == null || !AvailabilityUtils.isAvailableNow(discount)) {
                continue;
            }
            List<UUID> sizes = discount.getSecondMealSize() != null ? Collections.singletonList(discount.getSecondMealSize().getId())
                    : getIds("SELECT id FROM meal_sizes WHERE active = 1 AND hide_on_menu = 0 AND item_id = ? ORDER BY position", uuid(discount.getSecondItem()));
            for (UUID sizeId : sizes) {
                MealSize size = MealSizeTableWelroRia.getFull(sizeId);
                if (size != null && Boolean.TRUE.equals(size.isActive())) {
                    promos.add(new PromoContainer(size, discount));
                }
            }
        }
        return promos;
    }

    /**
     * The recommendations for the size (by size, item or category, for the target or for every
     * target), the automatic or the offered ones: each recommended size, or the visible sizes of
     * a recommended category's items and sets.
     */
    public static List<PromoContainer> getRecommendations(MealSize mealSize, Category category, Target target, boolean automatic) {
        List<PromoContainer> recommendations = new ArrayList<>();
        List<UUID> sizes = new ArrayList<>();
        try (Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery("SELECT recommended_meal_size_id, recommended_category_id FROM item_recommendations"
                        + " WHERE active = 1 AND automatic = ? AND (meal_size_id = ? OR (meal_size_id IS NULL AND item_id = ?) OR category_id = ?)"
                        + " AND (order_target IS NULL OR order_target = ?) ORDER BY position",
                new String[]{automatic ? "1" : "0", uuid(mealSize), uuid(mealSize.getItem()), uuid(category), String.valueOf(target)})) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    sizes.add(UUID.fromString(cursor.getString(0)));
                } else if (!cursor.isNull(1)) {
                    sizes.addAll(getIds("SELECT m.id FROM meal_sizes m LEFT JOIN items i ON i.id = m.item_id LEFT JOIN item_sets s ON s.id = m.item_set_id"
                            + " WHERE m.active = 1 AND m.hide_on_menu = 0 AND ((i.active = 1 AND i.hide_on_menu = 0 AND i.category_id = ?)"
                            + " OR (s.active = 1 AND s.hide_on_menu = 0 AND s.category_id = ?)) ORDER BY COALESCE(i.position, s.position), m.position",
                            cursor.getString(1), cursor.getString(1)));
                }
            }
        }
        for (UUID id : sizes) {
            MealSize size = MealSizeTableWelroRia.getFull(id);
            if (size != null && Boolean.TRUE.equals(size.isActive()) && !size.isHiddenOnMenu()) {
                recommendations.add(new PromoContainer(size, null));
            }
        }
        return recommendations;
    }

    /**
     * The user takes the order over: it becomes theirs, and with asCashier they become its
     * cashier too; the stored order changes with it and waits to be sent.
     */
    public static void takeoverOrder(User user, Order order, boolean asCashier, POSlibApp app) {
        order.setUser(user);
        WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder().put("user_id", user.getId());
        if (asCashier) {
            order.setCashier(user);
            builder.put("cashier_id", user.getId());
        }
        order.setUpdatedAt(PBLDateUtils.getDate());
        order.update(builder.put("is_synced", false).put("updated_at", order.getUpdatedAt()));
    }

    /**
     * The sets of the menu that the order's loose lines could make up: for each, one line per
     * group whose size is an entry of that group, each line used once.
     */
    public static Map<ItemSet, List<RecommendedItemSetContainer>> getAutomaticItemSets(Menu menu, Order order) {
        Map<ItemSet, List<RecommendedItemSetContainer>> itemSets = new LinkedHashMap<>();
        if (menu == null || order == null) {
            return itemSets;
        }
        List<OrderItem> loose = new ArrayList<>();
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.getItemSet() == null && orderItem.getMealSize() != null && orderItem.getMealSize().getId() != null) {
                loose.add(orderItem);
            }
        }
        if (loose.isEmpty()) {
            return itemSets;
        }
        for (UUID setId : getIds("SELECT id FROM item_sets WHERE active = 1 AND hide_on_menu = 0 AND menu_id = ? ORDER BY position", uuid(menu))) {
            ItemSet itemSet = ItemSetTableWelroRia.getItemSet(setId);
            List<ItemSetGroup> groups = getItemSetGroups(itemSet);
            List<RecommendedItemSetContainer> containers = new ArrayList<>();
            Set<OrderItem> used = Collections.newSetFromMap(new IdentityHashMap<>());
            for (ItemSetGroup group : groups) {
                for (OrderItem orderItem : loose) {
                    if (used.contains(orderItem)) {
                        continue;
                    }
                    ItemSetGroupItem entry = getItemSetGroupByMealSize(group, orderItem.getMealSize());
                    if (entry != null) {
                        used.add(orderItem);
                        containers.add(new RecommendedItemSetContainer(orderItem, entry));
                        break;
                    }
                }
            }
            if (!groups.isEmpty() && containers.size() == groups.size()) {
                itemSets.put(itemSet, containers);
            }
        }
        return itemSets;
    }

    /**
     * The order with its lines loaded again (set members, discounts and ingredients too), as
     * the history details list them.
     */
    public static Order wrapOrderItems(Order order) {
        return getFullOrder(order);
    }

    private static String address(String street, String building, String apartment) {
        StringBuilder address = new StringBuilder(street != null ? street.trim() : "");
        if (building != null && !building.trim().isEmpty()) {
            address.append(address.length() > 0 ? " " : "").append(building.trim());
            if (apartment != null && !apartment.trim().isEmpty()) {
                address.append("/").append(apartment.trim());
            }
        }
        return address.toString();
    }

    /**
     * Makes and stores the invoice of the order: the buyer from the order's invoice client (its
     * client otherwise), the seller from the invoice settings, one position a line (one a tax
     * rate for a gastronomic service), the link to the order with its totals. Its payments and its
     * number are the caller's next steps; reserveNumber says a number is to be reserved for it.
     */
    public static Invoice persistInvoicePayment(Order order, POSlibApp app, PaymentType receiptType, boolean reserveNumber) {
        Date now = PBLDateUtils.getDate();
        Invoice invoice = new Invoice();
        invoice.setId(UUID.randomUUID());
        invoice.setType(Invoice.Type.invoice);
        String currency = POSlibApp.getLocationCurrency();
        if (currency != null && !currency.isEmpty()) {
            invoice.setCurrency(currency);
        }
        invoice.setUser(app.getCurrentCashier() != null ? app.getCurrentCashier() : order.getCashier());
        OrderClient buyer = order.getOrderInvoice() != null ? order.getOrderInvoice() : order.getOrderClient();
        if (buyer != null) {
            invoice.setClient(buyer.getClient());
            invoice.setClientName(buyer.getName());
            invoice.setClientStreet(address(buyer.getStreet(), buyer.getBuildingNumber(), buyer.getApartamentNumber()));
            invoice.setClientPostCode(buyer.getPostCode());
            invoice.setClientCity(buyer.getCity());
            invoice.setClientNip(buyer.getNip());
        }
        InvoiceSettings settings = getInvoiceSettings(app.getCurrentLocation());
        if (settings != null) {
            invoice.setSellerName(settings.getName());
            invoice.setSellerStreet(address(settings.getStreet(), settings.getBuildingNumber(), settings.getApartamentNumber()));
            invoice.setSellerPostCode(settings.getPostCode());
            invoice.setSellerCity(settings.getCity());
            invoice.setSellerNip(settings.getNip());
            invoice.setSellerPhone(settings.getPhone());
            if (settings.getPaymentTerm() != null) {
                invoice.setPaidToAt(new Date(now.getTime() + settings.getPaymentTerm() * 24L * 60 * 60 * 1000));
            }
        }
        invoice.setPreparedAt(now);
        invoice.setSoldAt(now);
        invoice.setPaid(order.isInvoicePaid());
        if (order.isInvoicePaid()) {
            invoice.setPaidAt(now);
        }
        invoice.setGastronomicService(order.isGastronomicService());
        invoice.setPriceTotal(order.getGrossPriceTotal());
        invoice.setCreatedAt(now);
        invoice.setActive(true);

        InvoiceOrder invoiceOrder = new InvoiceOrder(UUID.randomUUID());
        invoiceOrder.setOrder(order);
        invoiceOrder.setInvoice(invoice);
        invoiceOrder.setOrderNo(order.getOrderNo());
        invoiceOrder.setTerminalShortId(order.getTerminalShortId());
        invoiceOrder.setNetPriceTotal(order.getNetPriceTotal());
        invoiceOrder.setGrossPriceTotal(order.getGrossPriceTotal());
        invoiceOrder.setTaxTotal(order.getTaxTotal());
        invoiceOrder.setCreatedAt(now);
        invoiceOrder.setActive(true);

        List<InvoicePosition> positions = InvoicePosition.createInvoicePositions(invoice.isGastronomicService(), order, app);
        for (InvoicePosition position : positions) {
            position.setInvoice(invoice);
            position.setCreatedAt(now);
            position.setActive(true);
            position.setDataForPersist(now);
        }
        invoiceOrder.setPositionsCount(positions.size());
        invoice.setInvoicePositions(positions);
        invoice.setInvoiceOrder(invoiceOrder);

        beginTransaction();
        try {
            invoice.persistWithTime(now);
            invoiceOrder.persistWithTime(now);
            invoice.prepareForPersist(order);
            invoice.setReservation(reserveNumber);
            WelroRiaDatabaseHelper.getDB().setTransactionSuccessful();
        } finally {
            WelroRiaDatabaseHelper.getDB().endTransaction();
        }
        return invoice;
    }
}
