package com.galmelor.poslib.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.DiscountTableWelroRia;
import org.welroria.generated.IngredientGroupsIngredientTableWelroRia;
import org.welroria.generated.OrderClientTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;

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
     * The next number for a new order of this terminal: one above the highest stored, from 1.
     */
    public static int getOrderNo() {
        String terminal = POSlibApp.getTerminalShortId();
        return (int) count("SELECT COALESCE(MAX(order_no), 0) + 1 FROM orders WHERE terminal_short_id IS ?", terminal);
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
     * null), replacing the one there was.
     */
    public static void addOrderClient(Order order, Client client, OrderClient.OrderClientType type, POSlibApp app) {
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
        orderClient.setUser(app.getCurrentCashier());
        Date now = PBLDateUtils.getDate();
        orderClient.setCreatedAt(now);
        orderClient.setActive(true);
        order.setOrderClientOfType(orderClient, type);
    }

    /**
     * Loads the order again with its lines, their set members, discounts and ingredients, and its
     * clients' cache cleared; returns it.
     */
    public static Order getFullOrder(Order order) {
        OrderTableWelroRia.refreshFull(order);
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
                                         Client client, boolean sendEmail, boolean invoicePaid) {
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
}
