/*
 * Represents a note attached to an order, and optionally to one of its order items, with an author
 * user, a type and free text. The static factories go through createNoteWithItem, which validates
 * the user and order, assigns a random id and registers the note on the order via addUniqueNote. A
 * factory-built note is therefore already part of its order before it is ever persisted. Loading,
 * JSON conversion, persistence and sync rows are delegated to the generated NoteTableWelroRia
 * helper, and persistWithTime prepares the bean before writing it.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.CheckBeanOrderItemDependencyInterface;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.NoteTableWelroRia;

/**
 * Bean stored in the "notes" table. Persistence, JSON parsing and pushable rows are delegated to
 * the generated NoteTableWelroRia.
 */
@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "notes" )
public class Note extends PushableAbstractBean implements Constants, WelroRiaInterface, CheckBeanInterface, CheckBeanOrderItemDependencyInterface {

    public User user;
    public Order order;

    public OrderItem orderItem;

    public String text;

    public NoteType type;

    /**
     * Every note created this way gets a fresh random UUID, which the factories rely on.
     */
    public Note() {
        super();
        id = UUID.randomUUID();
    }

    /**
     * Uses the caller's id instead of generating one.
     */
    public Note(UUID id) {
        this.id = id;
    }

    public static Note createNote(NoteType type, User user, Order order) {
        return createNoteWithItem(type, user, order, null);
    }

    /**
     * Requires a user with a non-null id and a non-null order, otherwise throws
     * NullPointerException. Type and item are not checked, so item may be null for order-level
     * notes. The note is handed to order.addUniqueNote only after every field has been set.
     */
    public static Note createNoteWithItem(NoteType type, User user, Order order, OrderItem item) {
        if (user == null || user.getId() == null)
            throw new NullPointerException("User cannot be null");

        if (order == null)
            throw new NullPointerException("Order cannot be null");

        Note note = new Note();

        note.setUser(user);
        note.setType(type);
        note.setOrder(order);
        note.setOrderItem(item);

        order.addUniqueNote(note);

        return note;
    }

    /**
     * Runs a raw query on the notes table with where appended verbatim and rows grouped by the
     * content column. Any exception is logged and the rows read so far are returned, so an error
     * looks like a shorter or empty list. The cursor is closed in every case.
     */
    public static List<Note> get(String where, String orderBy, int limit, int offset) {
        List<Note> list  = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("notes");
            qb.appendWhere(where);
            // The limit clause is built as "offset,limit" only when limit > 0 and offset > -1. For
            // example, limit 20 and offset 40 give "40,20", which SQLite reads as skip 40 and take
            // 20; otherwise no limit is applied.
            cursor = qb.query(WelroRiaDatabaseHelper.getDB(), NoteTableWelroRia.select, null,
                    null, "content", null, orderBy, limit > 0 && offset > -1 ? offset + "," + limit : null);
        
            Note n;
            while (cursor.moveToNext()) {
                n =  NoteTableWelroRia.createBean(cursor, null, false);
                list.add(n);
            }
        } catch (Exception e) {
            Log.e(Note.class.getName(), e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    public static Note newChatInstance(User user, Order order) {
        return createNote(NoteType.chat, user, order);
    }

    /**
     * The text comes from a string resource, so a Context is needed.
     */
    public static Note newGastronomicServiceNoteInstance(User user, Order order, Context context) {
        Note note = createNote(NoteType.gastronomic_service, user, order);
        note.setText(context.getString(R.string.order_note_gastronomic_service_add));
        return note;
    }

    public static Note newInvoicePaidNoteInstance(User user, Order order, Context context) {
        Note note = createNote(NoteType.invoice_not_paid, user, order);
        note.setText( context.getString(R.string.invoice_not_paid));
        return note;
    }

    /**
     * The caller supplies the note text directly.
     */
    public static Note newInvoicePaidToAtNoteInstance(User user, Order order, String note) {
        Note n = createNote(NoteType.invoice_paid_to_at, user, order);
        n.setText(note);
        return n;
    }

    /**
     * The item is checked here because createNoteWithItem accepts a null item.
     */
    public static Note newOrderItemNoteInstance(User user, OrderItem item, Order order) {
        if (item == null)
            throw new NullPointerException("OrderItem cannot be null");

        return createNoteWithItem(NoteType.order_item, user, order, item);
    }

    public static Note newOrderNoteInstance(User user, Order order) {
        return createNote(NoteType.order, user, order);
    }

    public static Note newRefundNoteInstance(User user, Order order, String text) {
        Note note = createNote(NoteType.refund, user, order);
        note.setText(text);
        return note;
    }

    /**
     * Unlike the order-item factory, this sets the item after createNote has already added the
     * note to the order.
     */
    public static Note newRefundNoteInstance(User user, OrderItem item, Order order, String text) {
        if (item == null) throw new NullPointerException("OrderItem cannot be null");
        Note note = createNote(NoteType.refund, user, order);
        note.setOrderItem(item);
        note.setText(text);
        return note;
    }

    public static Note newSendEmailNoteInstance(User user, Order order, Context context, String email) {
        Note note = createNote(NoteType.send_email, user, order);
        note.setText(email);
        return note;
    }

    /**
     * Parses each element in order with the shared date format; the first malformed element throws
     * and aborts the whole collection.
     */
    public static List<Note> parseBeanCollection(JSONArray parsedObjects) throws Exception {
        List<Note> list = new LinkedList<>();
        for (int i = 0; i < parsedObjects.length(); i++)
            list.add(NoteTableWelroRia.parseBean(parsedObjects.getJSONObject(i),getDateFormat()));
        return list;
    }

    /**
     * Returns the text sanitized for fiscal printing, falling back to "brak" when the text is null
     * or sanitizes to an empty string.
     */
    public String getFormatedTextToPrint(){
        if(text != null){
            String el = PBLStringUtils.sanitizeFiscalWithCyrillic(text);
            if(TextUtils.isEmpty(el)){
                return "brak";
            }else{
                return el;
            }
        }else{
            return "brak";
        }
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return NoteTableWelroRia.getJSONObject(this,welroRiaDateInferface);
    }

    /**
     * Looks up at most one row matching where and returns it, or null when nothing matches.
     */
    @Override
    public AbstractBean getOldAbstractBean(String where){
        List<Note> notes = NoteTableWelroRia.getOldBean(where, null, 1, 0);
        if (notes.isEmpty())
            return null;
        return notes.get(0);
    }

    @WelroRiaLazyMethod(values = {"id", "updated_at", "sync_order_column", "is_synced", "active"})
    public void getOldBean() {}

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public OrderItem getOrderItem() {
        return orderItem;
    }

    /**
     * Returns null: a note contributes no related rows to a push.
     */
    @Override
    public JSONArray getPushableRelations() {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return NoteTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @WelroRiaLazyMethod(values = "content")
    public void getLazyNote() {}

    public String getText() {
        return text;
    }

    public NoteType getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    /**
     * SQL errors are logged and swallowed, so callers cannot tell whether the write succeeded.
     */
    @Override
    public void persist() {
        try {
            NoteTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Note.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date time) {
        // setDataForPersist must run before persist so that the write includes the data it sets.
        setDataForPersist(time);
        persist();
    }

    @Override
    public void refresh() {
        NoteTableWelroRia.refresh(this);
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(NoteType type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            NoteTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(Note.class.getSimpleName(), e.toString(), e);
        }
    }

    public enum  NoteType {
        refund, order, order_item, chat, alert, kitchen_unnotified, kitchen_notified, kitchen_alert,
        gastronomic_service, invoice_paid_to_at, send_email,
        invoice_not_paid;

        /**
         * Lists the same twelve constants as values(), in declaration order. A new constant must
         * be added here as well, or callers of getAll will not see it.
         */
        public static NoteType[] getAll() {
            return new NoteType[]{NoteType.refund, NoteType.order, NoteType.order_item, NoteType.chat, NoteType.alert,
                    NoteType.kitchen_unnotified, NoteType.kitchen_notified,
                    NoteType.kitchen_alert, NoteType.gastronomic_service, NoteType.invoice_paid_to_at, NoteType.send_email,NoteType.invoice_not_paid};
        }
    }
}
