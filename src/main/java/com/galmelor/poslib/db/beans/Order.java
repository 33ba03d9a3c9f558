/*
 * Order is the stored record of one sale. It holds its items, order-level discounts, payments, tax
 * totalizers, notes and typed clients, plus money totals that Calc.calculateOrder fills in after
 * changes. Factory methods build new orders that copy table, room, target and clients from an
 * existing one, and the propagate methods push status, active flag, paid date, deposit flag and
 * source down to the children. Order clients load lazily from PBLDbUtils on first access, and
 * notes come from NoteTableWelroRia only if getNotes(Context) runs before getNotes(). Persistence
 * goes through the generated OrderTableWelroRia helpers, print events record receipt history, and
 * pushType accumulates what the next sync must carry.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AppliedDiscount.DiscountSource;
import com.galmelor.poslib.db.beans.Discount.CalcBase;
import com.galmelor.poslib.db.beans.Discount.Type;
import com.galmelor.poslib.db.beans.Note.NoteType;
import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.enums.OrderPrintCreator;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.OrderState;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.PriceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.CheckOrderInterface;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.interfaces.OnNotMainThreadSaveInterface;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLActivityUtils;
import com.galmelor.poslib.utils.PBLCipherUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLOrderPrintEventUtils;
import com.galmelor.poslib.utils.PBLOrderProcessingUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLSyncUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DriverTaskTableWelroRia;
import org.welroria.generated.InvoiceTableWelroRia;
import org.welroria.generated.KitchenAlertTableWelroRia;
import org.welroria.generated.NoteTableWelroRia;
import org.welroria.generated.OrderPrintEventTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.PaymentTerminalTransactionTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "orders")
public final class Order extends PushableAbstractBean implements Constants, WelroRiaInterface, CheckOrderInterface, OnSendingOrderListener, CodeAssign, OnNotMainThreadSaveInterface {

    /**
     * Money totals written by Calc.calculateOrder and refund(). The getters return them as stored,
     * so they are only current after a recalculation that follows the last item or discount
     * change.
     */
    public double grossPrice, netPrice, netPriceTotal, taxTotal, grossPriceTotal, discountItem, taxItem, discountTotal, discountIncreaseTotal,
            discountDecreaseTotal, discountGlobal;
    /**
     * pagerDetails holds JSON object text edited through addPagerDetails and removePagerDetails.
     * barcode is filled by generateOrderBarcode, and code is written by persistNumber.
     */
    public String currency, tableName, barcode, code, pagerDetails, rejectReason, depositToSettle;
    public Collection<OrderTaxTotalizer> taxTotalizers;
    /**
     * Can hold both order-level and item-level discounts. getAppliedDiscounts exposes only the
     * order-level ones, as a fresh list.
     */
    public Collection<AppliedDiscount> appliedDiscounts;
    /**
     * When set through setOrderItems, this holds only top-level items, and set members hang off
     * their parents. The copy-on-write list lets loops walk it while items are added or removed,
     * with each iterator seeing a snapshot.
     */
    public List<OrderItem> orderItems = new CopyOnWriteArrayList<>();
    /**
     * Null until first requested. Which getter runs first decides whether the list is loaded from
     * the database or starts empty.
     */
    public List<Note> notes;
    public Status status;
    public int orderNo;
    public Target target;
    public Room room;
    /**
     * tableNo and orderItemsCount read as 0 when null, and assignTable writes 0 when there is no
     * table.
     */
    public Integer tableNo, orderItemsCount, pagerNo;
    public User user, cashier, deletedByUser;
    public Integer secondaryOrderNo, guestsNumber;
    public Date completedAt;
    /**
     * history is set to true by both factory methods that take a POSlibApp. collective starts
     * false, and isPersistedCollective reads the stored value separately.
     */
    public boolean collective = false, deposit, cardReminded, targetReminded, history, addedDeposit;
    /**
     * The two fraction setters cap these values at 1.0. nonLoyaltyCardFraction scales the gross
     * total in getLoyaltyPointsTotal.
     */
    public Double maxPrice, printerReceiptFraction, nonLoyaltyCardFraction;
    public Date kitchenNotifiedAt;
    public User changedPaymentTypeByUser;
    public Date changedPaymentTypeAt;
    public Table table;
    public Long duration, predictedDuration, durationKitchen;
    /**
     * Boxed flags may be null, and isCurrentOrder returns the field as it is, without a default.
     */
    public Boolean depositCopy, invoiceCopy, reachedKitchen, currentOrder;
    public Collection<Payment> payments;
    public KitchenAlert alert;
    public KitchenAlert kitchenUnnotifiedNote;
    public Invoice invoice;
    public Date paidAt;
    public String roomName, roomCode;
    public ReceiptStatus receiptStatusFromWeb;
    /**
     * newProgressStatus starts null and is only changed through its setter.
     */
    public ProgressStatus progressStatus, newProgressStatus = null;
    public Date progressStatusUpdatedAt;
    public Delivery delivery;
    public User driver;
    public Date driverTookAt;
    public Date driverDeliveredAt;
    /**
     * Stored and returned as given; nothing in this class computes it.
     */
    public String lastSnapshotHash;
    public PredictionType predictionType;
    public Date predictedAt;
    /**
     * Merged by adjustPushType, so it describes everything the next push has to carry.
     */
    public PushType pushType;
    /**
     * Keyed by client type, so an order holds at most one client per type. Null means not loaded
     * yet, and the getters then fill the map from PBLDbUtils.
     */
    public HashMap<OrderClient.OrderClientType, OrderClient> orderClients;
    public PaymentMethod requestedPaymentMethod;
    public User creatorUser;
    /**
     * Starts as regular. setCorporate switches between the two kinds.
     */
    public OrderKind orderKind = OrderKind.regular;
    public String terminalShortId;
    public Date kitchenLastStoppedAt;
    public Date kitchenStartedAt;
    public Reservation reservation;
    public Date requestedAt;

    /**
     * Leaves id null, so isNoOrder is true and persist skips the order until an id is set.
     */
    public Order() {
    }

    /**
     * Sets only the id. Collections and totals keep their field defaults, apart from the
     * copy-on-write item list.
     */
    public Order(UUID uuid) {
        id = uuid;
    }

    /**
     * Returns an order with no id. isNoOrder reports it, getTransactionId renders a placeholder
     * for it, and persist skips it.
     */
    public static Order noOrderInstance() {
        return new Order();
    }


    /**
     * Creates the order through activityUtils, then copies table, room and target from order and
     * makes user the user, cashier and creator. Clients are copied as new OrderClient instances
     * bound to the new order, so editing them leaves the source order's clients untouched.
     */
    public static Order startNewOrder(BaseOrderActivityInterface activityInterface, Order order, User user, PBLActivityUtils activityUtils) {
        Order newOrder = activityUtils.startNewOrderWithoutRefresh(activityInterface);
        newOrder.assignTable(order.getTable());
        newOrder.assignRoom(order.getRoom());
        newOrder.setTarget(order.getTarget());
        newOrder.setUser(user);
        newOrder.setCashier(user);
        newOrder.setCreatorUser(user);
        newOrder.cloneOrderClients(order.getOrderClients());
        return newOrder;
    }

    /**
     * Builds a closed history copy in memory: a fresh id and order number, every date stamp set to
     * date, zero durations, and guests, table, room, target, driver, deposit flag and both
     * fractions taken from oldOrder. Nothing is persisted here. The id, order number and terminal
     * id have to be set before generateOrderBarcode, because the barcode mixes all three.
     */
    public static Order startNewOrder(POSlibApp app, Status newStatus, Date date, User user, Order oldOrder) {
        final Order newOrder = new Order();
        newOrder.setId(UUID.randomUUID());
        newOrder.setOrderNo(PBLDbUtils.getOrderNo());
        newOrder.setSecondaryOrderNo(0);
        newOrder.setCreatedAt(date);
        newOrder.setTerminalShortId(app.getTerminalShortId());
        // Runs after setId, setOrderNo and setTerminalShortId because it reads them. With a null
        // id the exception is caught and logged, and barcode stays null.
        newOrder.generateOrderBarcode(app);
        newOrder.setPayments(new LinkedList<>());
        // setOrderItems copies into a new copy-on-write list, so this LinkedList is not the one
        // kept.
        newOrder.setOrderItems(new LinkedList<>());
        newOrder.setTaxTotalizers(new LinkedList<>());
        newOrder.setAppliedDiscounts(new LinkedList<>());
        newOrder.setGuestsNumber(oldOrder.getGuestsNumber());
        newOrder.assignTable(oldOrder.getTable());
        newOrder.setCurrency(app.getLocationCurrency());
        newOrder.setTarget(oldOrder.getTarget());
        // At this point no driver has been copied yet, so the driver-clearing rule in
        // setProgressStatus finds nothing to clear.
        newOrder.setProgressStatus(ProgressStatus.taken);
        newOrder.setUpdatedAt(date);
        // setStatus clears a driver only when one is set, and the driver is copied only after this
        // call. So a copied driver survives even for a paid status with a non-delivery target.
        newOrder.setStatus(newStatus);
        newOrder.setCreatorUser(user);
        newOrder.setPushType(PushType.full_with_progress_status);
        newOrder.setCompletedAt(date);
        newOrder.setKitchenStartedAt(date);
        newOrder.setKitchenNotifiedAt(date);
        newOrder.setKitchenLastStoppedAt(date);
        newOrder.setDuration(0L);
        newOrder.setDriver(oldOrder.getDriver());
        newOrder.setDriverTookAt(oldOrder.getDriverTookAt());
        newOrder.setDurationKitchen(0L);
        newOrder.setDeposit(oldOrder.isDeposit());
        newOrder.setNonLoyaltyCardFraction(oldOrder.getNonLoyaltyCardFraction());
        newOrder.setPrinterReceiptFraction(oldOrder.getPrinterReceiptFraction());
        // Each client present on oldOrder is copied into a new OrderClient tied to newOrder.
        // Absent types pass null, which still runs setOrderClientOfType and its
        // PBLDbUtils.removeOrderClient call for that type.
        newOrder.setOrderClient(oldOrder.getOrderClient() != null ? new OrderClient(oldOrder.getOrderClient(), newOrder) : null);
        newOrder.setOrderRecipient(oldOrder.getOrderRecipient() != null ? new OrderClient(oldOrder.getOrderRecipient(), newOrder) : null);
        newOrder.setOrderInvoice(oldOrder.getOrderInvoice() != null ? new OrderClient(oldOrder.getOrderInvoice(), newOrder) : null);
        newOrder.setOrderCatering(oldOrder.getOrderCatering() != null ? new OrderClient(oldOrder.getOrderCatering(), newOrder) : null);
        newOrder.setOrderPreorder(oldOrder.getOrderPreorder() != null ? new OrderClient(oldOrder.getOrderPreorder(), newOrder) : null);
        newOrder.setOrderTakeout(oldOrder.getOrderTakeout() != null ? new OrderClient(oldOrder.getOrderTakeout(), newOrder) : null);
        newOrder.setUser(user);
        newOrder.setCashier(user);
        newOrder.assignRoom(oldOrder.getRoom());
        newOrder.setHistory(true);
        newOrder.setDriverDeliveredAt(date);
        return newOrder;
    }

    /**
     * Follows the history factory but copies only the client-type OrderClient. Driver, deposit
     * flag and both fractions stay unset, as do the recipient, invoice, catering, preorder and
     * takeout clients.
     */
    public static Order startNewRefundableDepositOrder(POSlibApp app, Status newRefundableDepositStatus, Date date, User user, Order oldOrder) {
        final Order newOrder = new Order();
        newOrder.setId(UUID.randomUUID());
        newOrder.setOrderNo(PBLDbUtils.getOrderNo());
        newOrder.setSecondaryOrderNo(0);
        newOrder.setCreatedAt(date);
        newOrder.setTerminalShortId(app.getTerminalShortId());
        newOrder.generateOrderBarcode(app);
        newOrder.setPayments(new LinkedList<>());
        newOrder.setOrderItems(new LinkedList<>());
        newOrder.setTaxTotalizers(new LinkedList<>());
        newOrder.setAppliedDiscounts(new LinkedList<>());
        newOrder.setGuestsNumber(oldOrder.getGuestsNumber());
        newOrder.assignTable(oldOrder.getTable());
        newOrder.setCurrency(app.getLocationCurrency());
        newOrder.setTarget(oldOrder.getTarget());
        newOrder.setProgressStatus(ProgressStatus.taken);
        newOrder.setUpdatedAt(date);
        newOrder.setStatus(newRefundableDepositStatus);
        newOrder.setCreatorUser(user);
        newOrder.setPushType(PushType.full_with_progress_status);
        newOrder.setCompletedAt(date);
        newOrder.setKitchenStartedAt(date);
        newOrder.setKitchenNotifiedAt(date);
        newOrder.setKitchenLastStoppedAt(date);
        newOrder.setDuration(0L);
        newOrder.setDurationKitchen(0L);
        newOrder.setOrderClient(oldOrder.getOrderClient() != null ? new OrderClient(oldOrder.getOrderClient(), newOrder) : null);
        newOrder.setUser(user);
        newOrder.setCashier(user);
        newOrder.assignRoom(oldOrder.getRoom());
        newOrder.setHistory(true);
        newOrder.setDriverDeliveredAt(date);
        return newOrder;
    }

    /**
     * A null table or the no-table marker clears the name, the reference and the number, which
     * becomes 0. A real table whose QR code is empty is refreshed first, so name and number are
     * read from the loaded row.
     */
    public void assignTable(Table newTable) {
        if (newTable == null || newTable.isNoTable()) {
            tableName = null;
            tableNo = 0;
            table = null;
        } else {
            if (TextUtils.isEmpty(newTable.getQrCode())) {
                newTable.refresh();
            }
            table = newTable;
            tableName = table.getName();
            tableNo = table.getNumber();
        }
    }

    /**
     * The room reference is stored even when it is null, and the cached code and name follow it. A
     * room whose name and code are both empty is refreshed before they are read.
     */
    public void assignRoom(Room newRoom) {
        room = newRoom;
        if (newRoom != null) {
            if (TextUtils.isEmpty(newRoom.getName()) && TextUtils.isEmpty(newRoom.getCode())) {
                newRoom.refresh();
            }
            roomCode = newRoom.getCode();
            roomName = newRoom.getName();
        } else {
            roomCode = null;
            roomName = null;
        }
    }

    /**
     * Returns the first active gastronomic service note, or null. addUniqueNote keeps at most one
     * such note active when notes are added through it.
     */
    public Note getGastronomicNote() {
        for (Note note : getNotes()) {
            if (note.isActive()) {
                if (note.getType() == Note.NoteType.gastronomic_service) {
                    return note;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first active order_item note whose item equals orderItem, or null when there is
     * none.
     */
    public Note getOrderItemNote(OrderItem orderItem) {
        for (Note note : getNotes()) {
            if (note.isActive()) {
                if (note.getType() == Note.NoteType.order_item) {
                    if (note.getOrderItem().equals(orderItem)) {
                        return note;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Queries notes by order_id only while the field is still null. If getNotes() has already
     * replaced null with an empty list, no load happens, so this overload must run first for
     * stored notes to appear. The context argument is not used.
     */
    public List<Note> getNotes(Context context) {
        if (notes == null) {
            String nen = "order_id" + " ='" + getId() + "'";
            notes = NoteTableWelroRia.get(nen, null);
        }
        return notes;
    }

    public Note getOrderNote() {
        for (Note note : getNotes()) {
            if (note.isActive()) {
                if (note.getType() == Note.NoteType.order) {
                    return note;
                }
            }
        }
        return null;
    }

    /**
     * Adds the note; for single-instance note types the other notes of the same type are deactivated.
     */
    public void addUniqueNote(Note newNote) {
        // Each branch deactivates the same-type notes other than newNote, compared by equals.
        // Notes of other types stay as they are.
        if (newNote.getType() == NoteType.order) {
            for (Note note : getNotes()) {
                if (note.getType() == NoteType.order && !newNote.equals(note)) {
                    note.setActive(false);
                }
            }
        } else if (newNote.getType() == NoteType.gastronomic_service) {
            for (Note note : getNotes()) {
                if (note.getType() == NoteType.gastronomic_service && !newNote.equals(note)) {
                    note.setActive(false);
                }
            }
        } else if (newNote.getType() == NoteType.invoice_not_paid) {
            for (Note note : getNotes()) {
                if (note.getType() == NoteType.invoice_not_paid && !newNote.equals(note)) {
                    note.setActive(false);
                }
            }
        } else if (newNote.getType() == NoteType.order_item) {
            // For item notes, only those bound to the same order item are replaced, so each item
            // keeps its own active note.
            for (Note note : getNotes()) {
                if (note.getType().equals(NoteType.order_item) && note.getOrderItem() != null
                        && note.getOrderItem().equals(newNote.getOrderItem()) && !newNote.equals(note)) {
                    note.setActive(false);
                }
            }
        }
        // Appended only when absent, so re-adding an existing note just runs the deactivation
        // pass.
        if (!getNotes().contains(newNote)) {
            getNotes().add(newNote);
        }
    }

    /**
     * Rebinds every order_item note of oldParent, active or not, to newParent.
     */
    public void moveOrderItemNoteToNewParent(OrderItem oldParent, OrderItem newParent) {
        for (Note note : getNotes()) {
            if (note.getType() == NoteType.order_item && note.getOrderItem().equals(oldParent)) {
                note.setOrderItem(newParent);
            }
        }
    }

    public KitchenAlert getAlert() {
        return alert;
    }

    public void setAlert(KitchenAlert alert) {
        this.alert = alert;
    }

    public boolean isAlert() {
        return alert != null;
    }

    /**
     * Each typed getter and setter below goes through getOrderClientOfType or
     * setOrderClientOfType, which load the client map on first use.
     */
    public OrderClient getOrderClient() {
        return getOrderClientOfType(OrderClient.OrderClientType.client);
    }

    public void setOrderClient(OrderClient newOrderClient) {
        setOrderClientOfType(newOrderClient, OrderClient.OrderClientType.client);
    }

    public OrderClient getOrderInvoice() {
        return getOrderClientOfType(OrderClient.OrderClientType.invoice);
    }

    public void setOrderInvoice(OrderClient newOrderInvoice) {
        setOrderClientOfType(newOrderInvoice, OrderClient.OrderClientType.invoice);
    }

    public OrderClient getOrderRecipient() {
        return getOrderClientOfType(OrderClient.OrderClientType.recipient);
    }

    public void setOrderRecipient(OrderClient newOrderRecipient) {
        setOrderClientOfType(newOrderRecipient, OrderClient.OrderClientType.recipient);
    }

    public OrderClient getOrderCatering() {
        return getOrderClientOfType(OrderClient.OrderClientType.catering);
    }

    public void setOrderCatering(OrderClient newOrderCatering) {
        setOrderClientOfType(newOrderCatering, OrderClient.OrderClientType.catering);
    }

    public OrderClient getOrderPreorder() {
        return getOrderClientOfType(OrderClient.OrderClientType.preorder);
    }

    public void setOrderPreorder(OrderClient newOrderPreorder) {
        setOrderClientOfType(newOrderPreorder, OrderClient.OrderClientType.preorder);
    }

    public OrderClient getOrderTakeout() {
        return getOrderClientOfType(OrderClient.OrderClientType.takeout);
    }

    public void setOrderTakeout(OrderClient newOrderTakeout) {
        setOrderClientOfType(newOrderTakeout, OrderClient.OrderClientType.takeout);
    }

    /**
     * Tries recipient, then catering, then takeout, then preorder. The plain client and invoice
     * types are never returned, and the result is null when none of the four is set.
     */
    public OrderClient getClientToPrint() {
        OrderClient orderRecipient = getOrderRecipient();
        if (orderRecipient != null) {
            return orderRecipient;
        }
        OrderClient orderCatering = getOrderCatering();
        if (orderCatering != null) {
            return orderCatering;
        }
        OrderClient orderTakeout = getOrderTakeout();
        if (orderTakeout != null) {
            return orderTakeout;
        }
        return getOrderPreorder();
    }

    /**
     * Builds "street, city". With only one part present it uses that part alone, and with neither
     * it falls back to the client's name. Example: a street with no city gives just the street,
     * not the name.
     */
    public String getAddress(OrderClient orderClient) {
        StringBuilder address = new StringBuilder();
        if (orderClient.hasFullStreet()) {
            address.append(orderClient.getFullStreet());
        }
        if (orderClient.hasCity()) {
            if (address.length() > 0) {
                address.append(", ");
            }
            address.append(orderClient.getCity());
        } else if (address.length() == 0) {
            address.append(orderClient.getName());
        }
        return address.toString();
    }

    /**
     * Applies the column changes in sub to this order's row. An SQLException is logged and not
     * rethrown, so callers cannot tell that the update failed.
     */
    @Override
    public void update(WelroRiaUpdateBuilder sub) {
        try {
            OrderTableWelroRia.update(sub, this);
        } catch (SQLException e) {
            Log.e(Order.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Reads the card from the client-type OrderClient. Callers need such a client to be present,
     * which hasOrderClient checks.
     */
    public LoyaltyCard getLoyaltyCard() {
        return getOrderClient().getCard();
    }

    public User getCashier() {
        return cashier;
    }

    @Override
    public UUID getOrderId() {
        return getId();
    }

    /**
     * Searches active top-level items and, when includeSetItems is set, each one's set members,
     * checking the parent's id before its members. Inactive top-level items and their members are
     * never found.
     */
    public OrderItem getOrderItem(UUID orderItemId, boolean includeSetItems) {
        for (OrderItem item : getOrderItems(true)) {
            if (item.getId().equals(orderItemId)) {
                return item;
            }
            if (includeSetItems) {
                for (OrderItem setItem : item.getSetMembers()) {
                    if (setItem.getId().equals(orderItemId)) {
                        return setItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null string gives null. A malformed string makes UUID.fromString throw
     * IllegalArgumentException, which is not caught here.
     */
    public OrderItem getOrderItem(String uuid, boolean includeSetItems) {
        if (uuid == null) {
            return null;
        }
        OrderItem orderItem = getOrderItem(UUID.fromString(uuid), includeSetItems);
        return orderItem;
    }

    /**
     * True when any active top-level item is for a guest other than 1. An order with no such items
     * gives false.
     */
    public boolean hasDifferentGuestNo() {
        List<OrderItem> items = getOrderItems(true);
        if (items.isEmpty()) {
            return false;
        }
        for (OrderItem item : items) {
            if (item.isActive() && item.getGuestNo() != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the item and its set members transformed, deactivates it and recalculates, so its
     * value leaves the totals.
     */
    public void handleNegativeOrderItemValue(OrderItem item) {
        item.setTransformed(true);
        for (OrderItem setItem : item.getSetMembersToIterate()) {
            setItem.setTransformed(true);
        }
        deactivateOrderItem(item);
        Calc.calculateOrder(this);
    }

    /**
     * Relies on grossPriceTotal already including currentOrderItem. When the maxPrice cap is set
     * and exceeded, the item is undone the same way as a negative item and totals are
     * recalculated. Example: cap 100.00 and a total of 104.50 after adding the item, so the item
     * is deactivated and true is returned. Without a cap the result is always false.
     */
    public boolean isOrderMaxPriceExceeded(OrderItem currentOrderItem) {
        if (maxPrice != null && grossPriceTotal > maxPrice) {
            currentOrderItem.setTransformed(true);
            for (OrderItem setItem : currentOrderItem.getSetMembersToIterate()) {
                setItem.setTransformed(true);
            }
            deactivateOrderItem(currentOrderItem);
            Calc.calculateOrder(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches only active top-level items and deactivates the first equal one. Totals are not
     * recalculated here.
     */
    public final void deactivateOrderItem(OrderItem orderItem) {
        List<OrderItem> allOrderItems = getOrderItems(true);
        for (OrderItem item : allOrderItems) {
            if (item.equals(orderItem)) {
                item.setActive(false);
                break;
            }
        }
    }

    /**
     * Empty means all of the following: no active top-level items, no client of any type, no notes
     * held in memory, no table or one numbered 0 without a room, and either progress status
     * created or status refunded_refundable_deposit. Notes are read through the field, so notes
     * never loaded count as none.
     */
    public boolean isOrderEmpty() {
        if (getOrderItems(true).size() < 1
                && getOrderClient() == null
                && getOrderInvoice() == null
                && getOrderRecipient() == null
                && getOrderCatering() == null
                && getOrderPreorder() == null
                && getOrderTakeout() == null
                && (notes == null || notes.isEmpty())
                && (table == null || (table.getNumber() == 0 && table.getRoom() == null)) &&
                ((progressStatus == ProgressStatus.created) || (status == Status.refunded_refundable_deposit))) {
            return true;
        }
        return false;
    }

    /**
     * Like isOrderEmpty, but the client-type OrderClient only counts when it carries a loyalty
     * card number. Progress status must be created, with no exception for the refundable-deposit
     * status.
     */
    public boolean isOrderEmptyForOpenOrdersInClients() {
        if (getOrderItems(true).size() < 1
                && getOrderInvoice() == null
                && getOrderRecipient() == null
                && getOrderCatering() == null
                && getOrderPreorder() == null
                && getOrderTakeout() == null
                && (notes == null || notes.isEmpty())
                && (table == null || (table.getNumber() == 0 && table.getRoom() == null)) &&
                progressStatus == ProgressStatus.created && !isLoyaltyCard()) {
            return true;
        }
        return false;
    }

    /**
     * True when no client of any type and no real table is set. Items and notes are not
     * considered.
     */
    public boolean isReadyForPOScaller() {
        if (getOrderClient() == null
                && getOrderInvoice() == null
                && getOrderRecipient() == null
                && getOrderCatering() == null
                && getOrderPreorder() == null
                && getOrderTakeout() == null
                && (table == null || (table.getNumber() == 0 && table.getRoom() == null))) {
            return true;
        }
        return false;
    }

    /**
     * Applies one of two filters over the stored list, and both drop items that have a parent.
     * ignoreInactive true keeps active items, while false keeps items that are not transformed,
     * active or not. Example: an inactive untransformed item appears only with false, and an
     * active transformed one only with true. A new list is always returned, so adding to it does
     * not change the order.
     */
    public List<OrderItem> getOrderItems(boolean ignoreInactive) {
        final List<OrderItem> galmeLorOrderItems = new ArrayList<>();
        for (OrderItem galmeLorOrderItem : getOrderItems()) {
            if (ignoreInactive && galmeLorOrderItem.isActive() && galmeLorOrderItem.getOrderItemParent() == null) {
                galmeLorOrderItems.add(galmeLorOrderItem);
            } else if (!ignoreInactive && galmeLorOrderItem.getOrderItemParent() == null && !galmeLorOrderItem.isTransformed()) {
                galmeLorOrderItems.add(galmeLorOrderItem);
            } else {
                continue;
            }
        }
        return galmeLorOrderItems;
    }

    /**
     * With ignoreInactive false this returns the stored list itself, so changes to it change the
     * order. With true it copies the active items, including any that have a parent.
     */
    public List<OrderItem> getOrderItemsRaw(boolean ignoreInactive) {
        final List<OrderItem> galmeLorOrderItems;
        if (ignoreInactive) {
            galmeLorOrderItems = new ArrayList<>();
            for (OrderItem galmeLorOrderItem : getOrderItems()) {
                if (galmeLorOrderItem.isActive()) {
                    galmeLorOrderItems.add(galmeLorOrderItem);
                }
            }
        } else {
            galmeLorOrderItems = getOrderItems();
        }
        return galmeLorOrderItems;
    }

    /**
     * Walks the stored list. A set that prints its items individually contributes its active
     * members instead of itself, and pizza-type items with a parent are skipped so only their
     * parent appears.
     */
    public List<OrderItem> getOrderItemsPrintedIndividually() {
        List<OrderItem> printedItems = new ArrayList<>();
        for (OrderItem item : getOrderItems()) {
            if (item.isActive()) {
                if (item.isPrintItemsIndividually()) {
                    for (OrderItem setMember : item.getActiveSetMembers()) {
                        printedItems.add(setMember);
                    }
                    continue;
                }
                if (item.getItemSetType() == ItemSet.Type.pizza && item.getOrderItemParent() != null
                        || item.isSet() && item.isPrintItemsIndividually() && !item.isMixedPizza()) {
                    continue;
                }
                printedItems.add(item);
            }
        }
        return printedItems;
    }

    public List<OrderItem> getRemovedOrderItems() {
        List<OrderItem> removedItems = new ArrayList<>();
        for (OrderItem item : getOrderItems()) {
            if (!item.isActive() && item.getOrderItemParent() == null) {
                removedItems.add(item);
            }
        }
        return removedItems;
    }

    /**
     * Counts active entries and mixed pizzas directly. A non-entry set counts its entry members
     * instead, and any other non-entry item counts nothing. Example: one entry plus a set with two
     * entry members and a drink member gives 3. Set members are counted whether or not they are
     * active.
     */
    public int calcOrderItemsCount() {
        List<OrderItem> countedItems = new ArrayList<>();
        for (OrderItem item : getOrderItems()) {
            if (item.isActive()) {
                if (!item.isEntry() && !item.isMixedPizza()) {
                    if (item.isSet()) {
                        for (OrderItem setMember : item.getSetMembers()) {
                            if (setMember.isEntry()) {
                                countedItems.add(setMember);
                            }
                        }
                    }
                    continue;
                }
                countedItems.add(item);
            }
        }
        return countedItems.size();
    }

    /**
     * Requires payments to be a List, as the factories' LinkedList and the lazily created
     * ArrayList are.
     */
    public List<Payment> getPaymentsList() {
        return (List<Payment>) getPayments();
    }

    /**
     * Creates and stores an empty list when null. After the first call, the null checks in the
     * fiscal and non-loyalty value getters therefore no longer take their gross-total fallback.
     */
    public Collection<Payment> getPayments() {
        if (payments == null) {
            payments = new ArrayList<>();
        }
        return payments;
    }

    /**
     * False only when there are no payments and no positive paidAt timestamp.
     */
    public boolean consistPayments() {
        if ((payments == null || payments.isEmpty()) && (paidAt == null || paidAt.getTime() <= 0)) {
            return false;
        }
        return true;
    }

    /**
     * Subtracts the subtotals of active payments from the gross total. Example: total
     * 50.00 with payments 20.00 and 15.00 leaves 15.00. The result can be negative.
     */
    public double getLeftToPayValue() {
        double grossTotal = 0;
        if (getPayments().size() > 0) {
            double paymentsValue = 0;
            double leftToPay = 0;
            for (final Payment payment : getPayments()) {
                // Inactive payments are ignored, so cancelling a payment raises the amount left to
                // pay again.
                if (payment.isActive()) {
                    paymentsValue += payment.getSubtotalAmount();
                }
            }
            leftToPay = getGrossPriceTotal() - paymentsValue;
            grossTotal = leftToPay;
        } else {
            grossTotal = getGrossPriceTotal();
        }
        return grossTotal;
    }

    /**
     * Sums the active fiscal payments and rounds with PBLUtils.round. While the field is still
     * null it returns the unrounded gross total, treating the whole order as fiscal.
     */
    public double getFiscalPaymentValue() {
        if (payments != null) {
            double value = 0;
            for (Payment payment : payments) {
                if (payment.isActive() && payment.isFiscal()) {
                    value += payment.getSubtotalAmount();
                }
            }
            return PBLUtils.round(value);
        } else {
            return getGrossPriceTotal();
        }
    }

    /**
     * Unlike the fiscal variant, a null payments field gives 0 here rather than the gross total.
     */
    public double getNonFiscalPaymentValue() {
        double value = 0;
        if (payments != null) {
            for (Payment payment : payments) {
                if (payment.isActive() && !payment.isFiscal()) {
                    value += payment.getSubtotalAmount();
                }
            }
        }
        return PBLUtils.round(value);
    }

    /**
     * Sums active payments not made with a loyalty card. A null payments field falls back to the
     * gross total.
     */
    public double getNonLoyaltyPaymentValue() {
        if (payments != null) {
            double value = 0;
            for (Payment payment : payments) {
                if (payment.isActive() && !payment.isLoyaltyCard()) {
                    value += payment.getSubtotalAmount();
                }
            }
            return PBLUtils.round(value);
        } else {
            return getGrossPriceTotal();
        }
    }

    public List<Payment> getActivePayments() {
        final List<Payment> activePayments = new ArrayList<>();
        for (Payment payment1 : getPayments()) {
            if (payment1.isActive()) {
                activePayments.add(payment1);
            }
        }
        return activePayments;
    }

    /**
     * Builds one payment covering the whole gross total, with no change or tip and a fraction of
     * 1.0. Type, currency factor, receipt type, name and depletion type come from paymentMethod,
     * and status, deposit flag and currency from the order. The payment is added to the list and
     * paidAt is set in memory only; nothing is persisted here.
     */
    public Payment createPaymentForRefund(POSlibApp app, Date date, PaymentMethod paymentMethod, User user) {
        Payment payment = new Payment();
        payment.setCreatedAt(date);
        payment.setId(UUID.randomUUID());
        payment.setPaymentType(paymentMethod.getType());
        payment.setCurrencyFactor(paymentMethod.getCurrencyFactor());
        payment.setReceiptType(paymentMethod.getReceiptType());
        payment.setMethod(paymentMethod);
        payment.setMethodName(paymentMethod.getName());
        payment.setDepletionType(paymentMethod.getDepletionType());
        payment.setOrder(this);
        payment.setCashier(user);
        payment.setTerminalShortId(app.getTerminalShortId());
        payment.setAmount(getGrossPriceTotal());
        payment.setSubtotalAmount(payment.getAmount());
        payment.setChange(0.0);
        payment.setStatus(getStatus());
        payment.setTipAmount(0.0);
        payment.setTotalPaymentFraction(1.0);
        payment.setDeposit(isDeposit());
        payment.setCurrency(getCurrency());
        getPayments().add(payment);
        setPaidAt(date);
        return payment;
    }

    /**
     * True only for an active order-level refund note with non-empty text.
     */
    public boolean hasRefundNote() {
        final Note refundNote = getRefundNote();
        return refundNote != null && refundNote.getText() != null && refundNote.getText().length() > 0;
    }

    public Note getRefundNote() {
        // Sorts the notes list itself, newest creation date first, so the loop returns the latest
        // active order-level refund note. This reorders the order's notes as a side effect, and
        // every note needs a createdAt for the comparison.
        Collections.sort(getNotes(), (o1, o2) -> o2.getCreatedAt().compareTo(o1.getCreatedAt()));
        for (Note note : getNotes()) {
            if (note.isActive() && (Note.NoteType.refund == note.getType())) {
                if (note.getOrderItem() == null) {
                    return note;
                }
            }
        }
        return null;
    }

    /**
     * A non-null note is bound to this order and added once. Null removes the current refund note
     * through removeNote, which also deactivates and persists it when it is stored.
     */
    public void setRefundNote(Note refundNote) {
        if (refundNote != null) {
            refundNote.setOrder(this);
            if (!getNotes().contains(refundNote)) {
                getNotes().add(refundNote);
            }
        } else {
            Note oldRefundNote = getRefundNote();
            if (oldRefundNote != null) {
                removeNote(oldRefundNote);
            }
        }
    }

    /**
     * Returns the first active non-deposit order-level discount. addAppliedDiscount keeps at most
     * one of these active when discounts are added through it.
     */
    public AppliedDiscount getActiveGlobalDiscount() {
        for (AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && discount.getOrderItem() == null && !discount.isDeposit()) {
                return discount;
            }
        }
        return null;
    }

    public boolean hasActiveGlobalDiscount() {
        for (AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && discount.getOrderItem() == null && !discount.isDeposit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as getActiveGlobalDiscount, limited to discounts that isFromRW reports.
     */
    public AppliedDiscount getActiveGlobalRWDiscount() {
        for (AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && discount.getOrderItem() == null && !discount.isDeposit() && discount.isFromRW()) {
                return discount;
            }
        }
        return null;
    }

    public boolean hasDepositDiscount() {
        return getActiveGlobalDepositDiscount() != null;
    }

    public AppliedDiscount getActiveGlobalDepositDiscount() {
        for (AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && discount.getOrderItem() == null && discount.isDeposit()) {
                return discount;
            }
        }
        return null;
    }

    /**
     * If several deposit discounts matched, the last one's amount would be returned; amounts are
     * not summed. Returns 0 when there is none.
     */
    public double getActiveDepositDiscountValue() {
        double value = 0;
        for (AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && discount.getOrderItem() == null && discount.isDeposit()) {
                value = discount.getAmount();
            }
        }
        return value;
    }

    public boolean isDeliveryPrinted() {
        // Looks for an active delivery print event of this order whose receipt status is printed
        // or printed_non_fiscal. id must be set, since it is read with toString.
        String nen = "active=1 AND order_id=" + "'" + id.toString() + "'" + " AND  type=" + "'" + OrderPrintType.delivery + "'"
                + " AND  (" + "receipt_status=" + "'" + ReceiptStatus.printed + "'"
                + " OR receipt_status=" + "'" + ReceiptStatus.printed_non_fiscal + "'" + ") ";
        List<OrderPrintEvent> orderPrinttot = OrderPrintEventTableWelroRia.get(nen, null, 1, 0);
        return !orderPrinttot.isEmpty();
    }

    /**
     * Same lookup as isDeliveryPrinted, for the short_no print type.
     */
    public boolean isShortNoPrinted() {
        String cen = "active=1 AND order_id=" + "'" + id.toString() + "'" + " AND  type=" + "'" + OrderPrintType.short_no + "'"
                + " AND  (" + "receipt_status=" + "'" + ReceiptStatus.printed + "'"
                + " OR receipt_status=" + "'" + ReceiptStatus.printed_non_fiscal + "'" + ") ";
        List<OrderPrintEvent> orderPrinttot = OrderPrintEventTableWelroRia.get(cen, null, 1, 0);
        return !orderPrinttot.isEmpty();
    }

    /**
     * Checks every payment, inactive ones included, unlike the fiscal sums.
     */
    public boolean isPrintReceipt() {
        if (payments != null) {
            for (Payment payment : payments) {
                if (payment.isFiscal()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Boolean isCurrentOrder() {
        return currentOrder;
    }

    /**
     * The requested time takes precedence over the creation time when both exist.
     */
    public Date getDateToCompare() {
        if (requestedAt != null) {
            return requestedAt;
        } else {
            return getCreatedAt();
        }
    }

    /**
     * True when any active top-level item, or any active member of an active set, has a place type
     * other than none. The stored list is walked, so inactive parents are skipped together with
     * their members.
     */
    public boolean isKitchenNeeded() {
        for (final OrderItem item : getOrderItems()) {
            if (!item.getPlaceType().equals(PlaceType.none) && item.isActive()) {
                return true;
            }
            if (item.isSet() && item.isActive()) {
                for (final OrderItem itemSet : item.getSetMembers()) {
                    if (!itemSet.getPlaceType().equals(PlaceType.none) && itemSet.isActive()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes item-level loyalty discounts first, then the card on the client, then zeroes and
     * deactivates the order-level loyalty-card discounts. It recalculates last, so totals drop the
     * removed discounts.
     */
    public void removeLoyaltyCard() {
        removeLoyaltyCardDiscounts();
        final OrderClient orderClient = getOrderClient();
        if (orderClient != null) {
            orderClient.setCard(null);
        }
        for (final AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.getDiscountSource() == DiscountSource.loyalty_card) {
                discount.setActive(false);
                discount.setUpdatedAt(PBLDateUtils.getDate());
                discount.setAmount(0d);
                discount.setValue(0d);
                discount.setPercent(0d);
            }
        }
        Calc.calculateOrder(this);
    }

    /**
     * Needs a client-type OrderClient whose card has a non-empty number.
     */
    public boolean isLoyaltyCard() {
        final OrderClient orderClient = getOrderClient();
        if (orderClient != null && orderClient.getCard() != null && !TextUtils.isEmpty(orderClient.getCard().getNumber())) {
            return true;
        }
        return false;
    }

    /**
     * The first call creates the list and deactivates nothing. After that, an active non-deposit
     * discount deactivates every other non-deposit discount in the stored collection, item-level
     * ones included, while deposit discounts are left alone. A discount already present by equals
     * is not added twice.
     */
    public void addAppliedDiscount(AppliedDiscount newAppliedDiscount) {
        if (appliedDiscounts == null) {
            appliedDiscounts = new ArrayList<>();
        } else {
            if (!newAppliedDiscount.isDeposit() && newAppliedDiscount.isActive()) {
                for (AppliedDiscount discount : appliedDiscounts) {
                    if (!discount.equals(newAppliedDiscount) && !discount.isDeposit()) {
                        discount.setActive(false);
                    }
                }
            }
        }
        if (!appliedDiscounts.contains(newAppliedDiscount)) {
            appliedDiscounts.add(newAppliedDiscount);
        }
    }

    /**
     * Takes objects[0] as the User and objects[1] as the POSlibApp. It records a trial print event
     * marked printed_non_fiscal and credited to the user, persists it, and sends it to all
     * devices.
     */
    @Override
    public void save(Object... objects) {
        final User user = (User) objects[0];
        final POSlibApp POSlibApp = (POSlibApp) objects[1];
        final OrderPrintEvent orderPrintEvent = new OrderPrintEvent(UUID.randomUUID());
        orderPrintEvent.setReceiptStatus(ReceiptStatus.printed_non_fiscal);
        orderPrintEvent.setOrder(this);
        final Date date = PBLDateUtils.getDate();
        orderPrintEvent.setCreatedAt(date);
        orderPrintEvent.setUser(user);
        orderPrintEvent.setCreator(OrderPrintCreator.user);
        orderPrintEvent.setTerminalShortId(POSlibApp.getTerminalShortId());
        orderPrintEvent.setType(OrderPrintType.trial);
        orderPrintEvent.persistWithTime(date);
        PBLSyncUtils.sendToAllDevices(POSlibApp, Arrays.asList(orderPrintEvent));
    }

    /**
     * Stamps d on the order, its order-level discounts, and each active top-level item with its
     * discounts and ingredients, plus every set member with its ingredients. Unlike
     * propagatePaidAt it sets these fields directly and leaves tax totalizers alone.
     */
    public void refreshPaidAt(Date d) {
        Log.i(Order.class.getSimpleName(), "refreshind paidAt date for order and it's elements...");
        paidAt = d;
        for (final AppliedDiscount discount : getAppliedDiscounts()) {
            discount.setPaidAt(d);
        }
        for (final OrderItem galmeLorOrderItem : getOrderItems(true)) {
            galmeLorOrderItem.setPaidAt(d);
            for (final AppliedDiscount discount : galmeLorOrderItem.getAppliedDiscountsToIterate()) {
                discount.setPaidAt(d);
            }
            for (final OrderItemIngredient orderItemIngredient : galmeLorOrderItem.getOrderItemIngredients()) {
                orderItemIngredient.setPaidAt(d);
            }
            for (final OrderItem orderItem : galmeLorOrderItem.getSetMembers()) {
                orderItem.setPaidAt(d);
                for (final OrderItemIngredient orderItemIngredient : orderItem.getOrderItemIngredients()) {
                    orderItemIngredient.setPaidAt(d);
                }
            }
        }
    }

    /**
     * No order gives the localized placeholder. Order number -1 gives the terminal id alone, and
     * any other number gives terminal id, a space and the number. Example: terminal K2 with order
     * 15 gives "K2 15".
     */
    public String getTransactionId(Context context) {
        if (isNoOrder()) {
            return context.getString(R.string.order_null);
        } else {
            if (getOrderNo() == -1) {
                return String.format(Locale.ENGLISH, "%s",
                        getTerminalShortId());
            } else {
                return String.format(Locale.ENGLISH, "%s %d",
                        getTerminalShortId(), getOrderNo());
            }
        }
    }

    public boolean isNoOrder() {
        return getId() == null;
    }

    /**
     * Creates a custom, amount-based deposit discount named with the localized deposit label and
     * tableNumber, and authorized by user; the name is only recorded when user is non-null.
     * Because it is a deposit, addAppliedDiscount deactivates nothing for it. Totals are not
     * recalculated here.
     */
    public void addDepositDiscount(POSlibApp app, User user, double amount, String tableNumber) throws Exception {
        final Discount d = PBLDbUtils.getCustomDiscount();
        final AppliedDiscount appliedDiscount = new AppliedDiscount();
        appliedDiscount.setId(UUID.randomUUID());
        appliedDiscount.setOrder(this);
        appliedDiscount.setCreatedAt(PBLDateUtils.getDate());
        appliedDiscount.setUpdatedAt(PBLDateUtils.getDate());
        appliedDiscount.setStatus(getStatus());
        appliedDiscount.setDiscountSource(DiscountSource.global);
        appliedDiscount.setDiscount(d);
        appliedDiscount.setSkipClosedPriceItems(false);
        appliedDiscount.setSkipOtherDiscount(false);
        appliedDiscount.setDeposit(true);
        String DepositText = app.getString(R.string.client_deposit) + " " + tableNumber;
        appliedDiscount.setName(DepositText);
        appliedDiscount.setDiscountType(Type.custom);
        appliedDiscount.setAuthorizedByUser(user);
        if (user != null) {
            appliedDiscount.setAuthorizedBy(user.getFullNameOrEmail());
        }
        appliedDiscount.setCalculationsBase(CalcBase.amount);
        appliedDiscount.setAmount(amount);
        addAppliedDiscount(appliedDiscount);
    }

    /**
     * Deactivates only the first active custom deposit discount it finds.
     */
    public void removeDepositDiscountIfPossible() {
        for (final AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive()
                    && discount.getDiscountType() == Discount.Type.custom
                    && discount.isDeposit()) {
                discount.setActive(false);
                discount.setUpdatedAt(PBLDateUtils.getDate());
                break;
            }
        }
    }

    /**
     * Returns a new list of the order-level discounts, so adding to or removing from it does not
     * change the order; use addAppliedDiscount or setAppliedDiscounts for that. The discount
     * objects are shared, so calling setActive on them does take effect.
     */
    public Collection<AppliedDiscount> getAppliedDiscounts() {
        if (appliedDiscounts == null) {
            return new ArrayList<>();
        } else {
            final List<AppliedDiscount> appliedDiscounts = new ArrayList<>();
            for (final AppliedDiscount appliedDiscount : this.appliedDiscounts) {
                if (appliedDiscount.getOrderItem() == null) {
                    appliedDiscounts.add(appliedDiscount);
                }
            }
            return appliedDiscounts;
        }
    }

    public void setAppliedDiscounts(Collection<AppliedDiscount> appliedDiscounts) {
        this.appliedDiscounts = appliedDiscounts;
    }

    /**
     * Active non-deposit order-level discounts, in stored order.
     */
    public List<AppliedDiscount> getActiveDiscounts() {
        List<AppliedDiscount> discounts = new ArrayList<>();
        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            if (appliedDiscount.isActive() && appliedDiscount.getOrderItem() == null && !appliedDiscount.isDeposit()) {
                discounts.add(appliedDiscount);
            }
        }
        return discounts;
    }

    /**
     * Always attaches the card's client as the invoice client. Helpful notes are checked only when
     * that client has a valid email address.
     */
    public void addInvoiceAutomatic(LoyaltyCard card, User user, POSlibApp app) {
        PBLDbUtils.addOrderClient(this, card.getClient(), OrderClient.OrderClientType.invoice, app);
        if (!card.getClient().hasEmail() || !PBLStringUtils.isMailValid(card.getClient().getEmail())) {
            return;
        }
        PBLDbUtils.checkHelpfulNotes(app, false, this, user, Calendar.getInstance().getTime(), card.getClient(), false, false);
    }

    /**
     * Merges compensable items that isSameSetAs reports as matching. The outer iterator removes
     * each item after its pass, so later items no longer meet it. For a persisted order, a
     * merged-away item already stored in order_items is deactivated and marked transformed, while
     * one not yet stored is dropped from the list along with its set members. For an order not yet
     * persisted, merged-away items are only deactivated. A toast then lists the merged items with
     * their quantities.
     */
    public boolean compensateOrderItems(POSlibApp app, boolean isNotPersisted) {
        Set<OrderItem> compensatedItems = new HashSet<>();
        final List<OrderItem> compensableOrderItems = getCompensableOrderItems(isNotPersisted);
        boolean compensationFound = false;
        final Iterator<OrderItem> iterator = compensableOrderItems.iterator();
        while (iterator.hasNext()) {
            final OrderItem orderItem = iterator.next();
            for (final OrderItem otherItem : compensableOrderItems) {
                if (orderItem.isSameSetAs(otherItem, isNotPersisted)) {
                    orderItem.mergeWith(otherItem);
                    compensatedItems.add(orderItem);
                    compensationFound = true;
                    if (!isNotPersisted) {
                        if (PBLDbUtils.isBeanPersisted("order_items", otherItem)) {
                            otherItem.setActive(false);
                            otherItem.setTransformed(true);
                        } else {
                            // Removing from the copy-on-write stored list does not disturb the
                            // loops, which walk the separate compensable list.
                            orderItems.remove(otherItem);
                            orderItems.removeAll(otherItem.getSetMembers());
                        }
                    } else {
                        otherItem.setActive(false);
                        otherItem.setTransformed(true);
                    }
                }
            }
            iterator.remove();
        }
        if (compensationFound) {
            StringBuilder actionDetails = new StringBuilder();
            actionDetails.append(app.getString(R.string.alerts_compensation))
                    .append("\n");
            for (OrderItem compensatedItem : compensatedItems) {
                actionDetails
                        .append(compensatedItem.getQuantity())
                        .append("x")
                        .append(" ")
                        .append(compensatedItem.getItemName())
                        .append("\n");
            }
            app.showToast(actionDetails.toString(), Toast.LENGTH_SHORT);
        }
        return compensationFound;
    }

    /**
     * Active top-level items whose canCancelWithSetMembers passes for the given persistence mode.
     */
    public final List<OrderItem> getCompensableOrderItems(boolean isNotPersisted) {
        final List<OrderItem> compensableOrderItems = new ArrayList<>();
        for (final OrderItem orderItem : getOrderItems(true)) {
            if (orderItem.canCancelWithSetMembers(isNotPersisted)) {
                compensableOrderItems.add(orderItem);
            }
        }
        return compensableOrderItems;
    }

    public Delivery getDelivery() {
        return delivery;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    public boolean hasDriver() {
        return driver != null;
    }

    public User getDriver() {
        return driver;
    }

    public void setDriver(User user) {
        driver = user;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Gives code to each active time item that has none yet, writing only the assigned_code column
     * for each at once.
     */
    public void assignTimeItem(String code) {
        for (final OrderItem orderItem : getOrderItems(true)) {
            if (orderItem.isTimeItem() && orderItem.getAssignedCode() == null) {
                orderItem.setAssignedCode(code);
                WelroRiaUpdateBuilder sub = new WelroRiaUpdateBuilder();
                sub.put("assigned_code", code);
                orderItem.update(sub);
            }
        }
    }

    /**
     * Clears code from every active top-level item holding it and writes the column as NULL right
     * away.
     */
    public void clearAssignedCode(String code) {
        for (final OrderItem orderItem : getOrderItems(true)) {
            if (code.equals(orderItem.getAssignedCode())) {
                orderItem.setAssignedCode(null);
                WelroRiaUpdateBuilder sub = new WelroRiaUpdateBuilder();
                sub.putNull("assigned_code");
                orderItem.update(sub);
            }
        }
    }

    public boolean hasAssignedTimeItem(String code) {
        for (final OrderItem orderItem : getOrderItems(true)) {
            if (code.equals(orderItem.getAssignedCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the count to a category: 0 gives none, 1 gives one, and anything higher gives many.
     */
    public TimeItemCount containsNotAssignedTimeItems() {
        int assignedTimeItems = countUnassignedTimeItems();
        if (assignedTimeItems == 0) {
            return TimeItemCount.none;
        } else if (assignedTimeItems > 1) {
            return TimeItemCount.many;
        } else {
            return TimeItemCount.one;
        }
    }

    public final int countUnassignedTimeItems() {
        int notStopped = 0;
        for (OrderItem orderItem : getOrderItems(true)) {
            if (orderItem.isTimeItem() && orderItem.getAssignedCode() == null) {
                notStopped++;
            }
        }
        return notStopped;
    }

    /**
     * Only a paid order is carried over. Each active settle-time time item that has no
     * startOrderItem is cloned into a new order made by startNewOrder, linked back through
     * startOrderItem, and reset to open with no stop or paid time. Only percent and
     * percent_increase discounts stay active on the clone. The new order is recalculated and sent
     * as HELD only if it received at least one item.
     */
    public void createOrderToSettleTime(BaseOrderActivityInterface activityInterface, PBLActivityUtils activityUtils) {
        if (status != Status.paid) {
            return;
        }
        final Order newOrder = Order.startNewOrder(activityInterface, this, getCashier(), activityUtils);
        final List<OrderItem> newItems = new ArrayList<>();
        for (final OrderItem orderItem : getOrderItems(true)) {
            if (orderItem.isSettleTime() && orderItem.isTimeItem() && orderItem.getStartOrderItem() == null) {
                final OrderItem newItem = orderItem.cloneOrderItem(activityInterface.getApp(), newOrder, getCashier());
                newItem.setStartOrderItem(orderItem);
                newItem.setStoppedAt(null);
                newItem.setPaidAt(null);
                newItem.setStatus(Status.open);
                newItems.add(newItem);
                for (final AppliedDiscount discount : newItem.getActiveDiscounts()) {
                    if ((discount.getCalculationsBase() != CalcBase.percent) && (discount.getCalculationsBase() != CalcBase.percent_increase)) {
                        discount.setActive(false);
                    }
                }
            }
        }
        if (!newItems.isEmpty()) {
            newOrder.setStatus(Status.open);
            for (final OrderItem galmeLorOrderItem : newItems) {
                newOrder.addOrderItem(galmeLorOrderItem);
            }
            Calc.calculateOrder(newOrder);
            activityInterface.sendOrderThread(newOrder, SendOrderType.HELD, PBLDateUtils.getDate(), null, true);
        }
    }

    /**
     * Sorts the active items, finds the block for guestNo, and at the first item after that block
     * returns currentIndex - orderIndex + 2, floored at 0. Example: sorted guests 1,1,2,2,3 with
     * guestNo 2 and orderIndex 1 reach guest 3 at index 4 and return 5. If the guest's block runs
     * to the end, or no item has guestNo, the result is -1.
     */
    public int getLastGuestNoItemIndex(int guestNo, int orderIndex) {
        List<OrderItem> allItems = getOrderItems(true);
        Collections.sort(allItems);
        int currentIndex = 0;
        boolean found = false;
        for (OrderItem orderItem : allItems) {
            if (guestNo == orderItem.getGuestNo()) {
                found = true;
            } else if (found) {
                int value = currentIndex - orderIndex + 2;
                if (value < 0) {
                    return 0;
                } else {
                    return value;
                }
            }
            currentIndex++;
        }
        return -1;
    }

    /**
     * True when orderItem is the first entry in orderItems with its guest number. The list order
     * decides, and the result is false when no entry shares that number.
     */
    public boolean isFirstGuestNoItem(OrderItem orderItem, List<OrderItem> orderItems) {
        int guestNo = orderItem.getGuestNo();
        for (OrderItem item : orderItems) {
            if (guestNo == item.getGuestNo()) {
                return item.equals(orderItem);
            }
        }
        return false;
    }

    /**
     * Collects the active global voucher's id and then each active item's voucher code. The same
     * id can appear more than once.
     */
    public List<UUID> getVoucherCode() {
        List<UUID> vouchers = new ArrayList<>();
        AppliedDiscount globalDiscount = getActiveGlobalDiscount();
        if (globalDiscount != null && globalDiscount.isVoucher() && globalDiscount.getVoucher() != null) {
            vouchers.add(globalDiscount.getVoucher().getId());
        }

        for (OrderItem galmeLorOrderItem : getOrderItems(true)) {
            UUID itemVoucherCode = galmeLorOrderItem.getVoucherCode();
            if (itemVoucherCode != null) {
                vouchers.add(itemVoucherCode);
            }
        }
        return vouchers;
    }

    public boolean hasVouchers() {
        AppliedDiscount globalDiscount = getActiveGlobalDiscount();
        if (globalDiscount != null && globalDiscount.isVoucher()) {
            return true;
        }
        for (OrderItem galmeLorOrderItem : getOrderItems(true)) {
            if (galmeLorOrderItem.hasVoucherDiscount()) {
                return true;
            }
        }
        return false;
    }

    public AppliedDiscount getVoucherDiscount() {
        AppliedDiscount globalDiscount = getActiveGlobalDiscount();
        if (globalDiscount != null && globalDiscount.isVoucher() && globalDiscount.getVoucher() != null) {
            return globalDiscount;
        }
        return null;
    }

    /**
     * Counts the global voucher once when its id equals code, plus one for each active item
     * holding that code. Example: a matching global voucher and two matching items give 3.
     */
    public int getVoucherUses(UUID code) {
        int uses = 0;
        AppliedDiscount globalDiscount = getActiveGlobalDiscount();
        if (globalDiscount != null && globalDiscount.isVoucher() && globalDiscount.getVoucher() != null) {
            if (code.equals(globalDiscount.getVoucher().getId())) {
                uses++;
            }
        }
        for (OrderItem galmeLorOrderItem : getOrderItems(true)) {
            if (galmeLorOrderItem.hasVoucher(code)) {
                uses++;
            }
        }
        return uses;
    }

    public boolean hasSkipOtherDiscountsGlobal() {
        final AppliedDiscount activeGlobalDiscount = getActiveGlobalDiscount();
        return activeGlobalDiscount != null && activeGlobalDiscount.isSkipOtherDiscount();
    }

    /**
     * Reverses prepareOrderItemToRW by reloading each item's or set's price type, and the meal
     * size's minimum price, from the database. An entry with neither an item nor a set keeps the
     * open price and zero minimum.
     */
    public void restoreOrderItemFromRW() {
        for (final OrderItem galmeLorOrderItem : getOrderItems(true)) {
            if (galmeLorOrderItem.getItem() != null) {
                final Item item = galmeLorOrderItem.getItem();
                item.refresh();
                galmeLorOrderItem.setPriceType(item.getPriceType());
                if (galmeLorOrderItem.getMealSize() != null) {
                    final MealSize mealSize = galmeLorOrderItem.getMealSize();
                    mealSize.refresh();
                    galmeLorOrderItem.setMinPrice(mealSize.getMinPrice());
                }
            } else {
                if (galmeLorOrderItem.getItemSet() != null) {
                    final ItemSet itemSet = galmeLorOrderItem.getItemSet();
                    itemSet.refresh();
                    galmeLorOrderItem.setPriceType(itemSet.getPriceType());
                    if (galmeLorOrderItem.getMealSize() != null) {
                        final MealSize mealSize = galmeLorOrderItem.getMealSize();
                        mealSize.refresh();
                        galmeLorOrderItem.setMinPrice(mealSize.getMinPrice());
                    }
                }
            }
        }
    }

    /**
     * Opens the price and drops the minimum on every active top-level item; restoreOrderItemFromRW
     * brings the stored values back.
     */
    public void prepareOrderItemToRW() {
        for (final OrderItem orderItem : getOrderItems(true)) {
            orderItem.setPriceType(PriceType.open);
            orderItem.setMinPrice(0d);
        }
    }

    public double getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public double getNetPriceTotal() {
        return netPriceTotal;
    }

    public void setNetPriceTotal(double netPriceTotal) {
        this.netPriceTotal = netPriceTotal;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public double getGrossPriceTotal() {
        return grossPriceTotal;
    }

    public void setGrossPriceTotal(double grossPriceTotal) {
        this.grossPriceTotal = grossPriceTotal;
    }

    public double getGrossPrice() {
        return grossPrice;
    }

    public void setGrossPrice(double grossPrice) {
        this.grossPrice = grossPrice;
    }

    /**
     * Sets active and clears synced on the order, all payments, order-level discounts and notes.
     * Items are reached only as active top-level ones, each propagating to its own children, so
     * passing true does not reactivate items that are already inactive.
     */
    public void propagateActiveStatus(boolean active) {
        setActive(active);
        setSynced(false);
        for (Payment payment : getPayments()) {
            payment.setActive(active);
            payment.setSynced(false);
        }
        for (AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            appliedDiscount.setActive(active);
            appliedDiscount.setSynced(false);
        }
        for (OrderItem orderItem : getOrderItems(true)) {
            orderItem.propagateActiveStatus(active);
        }
        for (Note note : getNotes()) {
            note.setActive(active);
            note.setSynced(false);
        }
    }

    @Override
    public void refresh() {
        // Reloads the whole order graph through PBLDbUtils.getFullOrder, not just this row.
        PBLDbUtils.getFullOrder(this);
    }

    public double getDiscountItem() {
        return discountItem;
    }

    public void setDiscountItem(double discountItem) {
        this.discountItem = discountItem;
    }

    public double getTaxItem() {
        return taxItem;
    }

    public void setTaxItem(double taxItem) {
        this.taxItem = taxItem;
    }

    public double getDiscountTotal() {
        return discountTotal;
    }

    public void setDiscountTotal(double discountTotal) {
        this.discountTotal = discountTotal;
    }

    public double getDiscountIncreaseTotal() {
        return discountIncreaseTotal;
    }

    public void setDiscountIncreaseTotal(double discountIncreaseTotal) {
        this.discountIncreaseTotal = discountIncreaseTotal;
    }

    public double getDiscountDecreaseTotal() {
        return discountDecreaseTotal;
    }

    public void setDiscountDecreaseTotal(double discountDecreaseTotal) {
        this.discountDecreaseTotal = discountDecreaseTotal;
    }

    public double getDiscountGlobal() {
        return discountGlobal;
    }

    public void setDiscountGlobal(double discountGlobal) {
        this.discountGlobal = discountGlobal;
    }

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    /**
     * containsNotAssignedTimeItems returns these three buckets for counts of zero, one, and more
     * than one.
     */
    public enum TimeItemCount {
        none,
        one,
        many;

        public static TimeItemCount[] getValues() {
            return new TimeItemCount[]{none, one, many};
        }
    }

    /**
     * isCorporate and setCorporate work in terms of these two kinds.
     */
    public enum OrderKind {
        regular,
        corporate;

        public static OrderKind[] getValues() {
            return new OrderKind[]{regular, corporate};
        }

    }

    /**
     * True only when there is exactly one active payment and it is a loyalty card payment, so
     * split payments give false.
     */
    public boolean isPaidByLoyaltyCard() {
        boolean loyaltyCardPayment = false;
        if (getActivePayments().size() == 1) {
            loyaltyCardPayment = getActivePayments().get(0).isLoyaltyCard();
        }
        return loyaltyCardPayment;
    }

    /**
     * Same single-payment rule as isPaidByLoyaltyCard, for online payments.
     */
    public boolean isPaidOnline() {
        boolean onlinePayment = false;
        if (getActivePayments().size() == 1) {
            onlinePayment = getActivePayments().get(0).isOnline();
        }
        return onlinePayment;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * A change to paid clears the driver when the stored target is set and is not delivery; a null
     * target keeps the driver. The check compares against the old status, so setting paid a second
     * time does not clear again.
     */
    public void setStatus(Status status) {
        if (this.status != status && status == Status.paid && hasDriver()) {
            if (target != null && target != Target.delivery) {
                setDriver(null);
            }
        }
        this.status = status;
    }

    /**
     * Only runs when PBLPrinterUtils finds the fiscal printer it checks for. It then needs both
     * fiscal and non-fiscal methods across currentPaymentMethod and all stored payments, and at
     * least one active tax totalizer below 0.04. In that case the result is true if some active
     * totalizer has zero tax, or if any pair of active totals has a ratio above 5. Example: 10.00
     * and 0.03 give a ratio above 5, so true; 0.03 and 0.02 give 1.5, so false.
     */
    public boolean isExorigoFailed(POSlibApp app, PaymentMethod currentPaymentMethod) {
        boolean isExorigoFailed = false;
        if (PBLPrinterUtils.isFiscalExorigoPrinterPresent(app)) {
            boolean containsFiscalPayment = false;
            boolean containsNonFiscalPayment = false;
            if (currentPaymentMethod.isPrintReceipt()) {
                containsFiscalPayment = true;
            } else {
                containsNonFiscalPayment = true;
            }
            // Inactive payments count too, so a cancelled payment's method still shapes the fiscal
            // mix.
            for (Payment payment : getPayments()) {
                if (payment.getMethod().isPrintReceipt()) {
                    containsFiscalPayment = true;
                } else {
                    containsNonFiscalPayment = true;
                }
            }
            if (containsFiscalPayment && containsNonFiscalPayment) {
                boolean isSmallTax = false;
                for (OrderTaxTotalizer orderTaxTotalizer1 : getTaxTotalizers()) {
                    if (orderTaxTotalizer1.isActive() && orderTaxTotalizer1.getTotalTax() < 0.04) {
                        isSmallTax = true;
                    }
                }
                if (!isSmallTax) {
                    return false;
                }
                for (OrderTaxTotalizer orderTaxTotalizer : getTaxTotalizers()) {
                    if (orderTaxTotalizer.isActive()) {
                        for (OrderTaxTotalizer otherTaxTotalizer : getTaxTotalizers()) {
                            if (otherTaxTotalizer.isActive()) {
                                if (orderTaxTotalizer.getTotalTax() != 0
                                        && otherTaxTotalizer.getTotalTax() / orderTaxTotalizer.getTotalTax() > 5) {
                                    isExorigoFailed = true;
                                } else if (orderTaxTotalizer.getTotalTax() == 0) {
                                    isExorigoFailed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isExorigoFailed;
    }

    /**
     * Same test as getGastronomicNote, reported as a flag.
     */
    public boolean isGastronomicService() {
        for (final Note note : getNotes()) {
            if (note.isActive() && note.getType() == NoteType.gastronomic_service) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deactivates only the first active non-deposit discount that matches the test, then stops.
     */
    public void removeGlobalDiscountIfPossible() {
        for (final AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && (discount.getDiscountSource() == DiscountSource.global || discount.isVoucher() && discount.getOrderItem() != null) && !discount.isDeposit()) {
                discount.setActive(false);
                discount.setUpdatedAt(PBLDateUtils.getDate());
                break;
            }
        }
    }

    /**
     * Deactivates only the first active custom non-deposit discount, then stops.
     */
    public void removeCustomDiscountIfPossible() {
        for (final AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && discount.getDiscountType() == Type.custom && !discount.isDeposit()) {
                discount.setActive(false);
                discount.setUpdatedAt(PBLDateUtils.getDate());
                break;
            }
        }
    }

    /**
     * True when any active item has a serving order other than 1, so all items in round 2 still
     * give true.
     */
    public boolean hasDifferentServedOrdersForKitchen() {
        List<OrderItem> allItems = getOrderItems(true);
        if (allItems.isEmpty()) {
            return false;
        }
        for (OrderItem orderItem : allItems) {
            if (orderItem.isActive() && orderItem.getServingOrder() != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares against the first item's serving order instead of 1. Example: all items in round 2
     * give false here, while hasDifferentServedOrdersForKitchen gives true.
     */
    public boolean hasDifferentServedOrders() {
        List<OrderItem> allItems = getOrderItems(true);
        if (allItems.isEmpty()) {
            return false;
        }
        int servingOrder = PBLUtils.getObjectFromCollection(allItems, 0).getServingOrder();
        for (OrderItem orderItem : allItems) {
            if (orderItem.isActive() && orderItem.getServingOrder() != servingOrder) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only active non-fiscal payments with a positive subtotal count.
     */
    public boolean hasNonFiscalPayment() {
        if (payments != null) {
            for (final Payment payment : payments) {
                if (payment.isActive() && !payment.isFiscal() && payment.getSubtotalAmount() > 0d) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts active fiscal payments, whatever their amount.
     */
    public int getFiscalPaymentCount() {
        int value = 0;
        if (payments != null) {
            for (final Payment payment : payments) {
                if (payment.isActive() && payment.isFiscal()) {
                    value++;
                }
            }
        }
        return value;
    }

    /**
     * Tests the type of the discount definition rather than the applied discount's type, and
     * ignores loyalty-card and deposit discounts.
     */
    public boolean isCustomDiscount() {
        for (final AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && discount.getDiscount().getType() == Type.custom
                    && discount.getDiscountSource() != DiscountSource.loyalty_card
                    && !discount.isDeposit()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void persistNumber(String number) {
        // Stores the assigned number in code, the column named by getField, and persists with the
        // current time.
        setCode(number);
        persistWithTime(PBLDateUtils.getDate());
    }

    /**
     * Creates an empty list when null. Calling this before getNotes(Context) prevents the database
     * load.
     */
    public List<Note> getNotes() {
        if (notes == null) {
            notes = new ArrayList<>();
        }
        return notes;
    }

    /**
     * Context-free variant: no order gives a fixed dash placeholder instead of a localized string;
     * otherwise it formats like getTransactionId(Context).
     */
    public String getTransactionId() {
        if (isNoOrder()) {
            return "-------";
        } else {
            if (getOrderNo() == -1) {
                return String.format(Locale.ENGLISH, "%s",
                        getTerminalShortId());
            } else {
                return String.format(Locale.ENGLISH, "%s %d",
                        getTerminalShortId(), getOrderNo());
            }
        }
    }

    /**
     * Example: terminal K2 with order 15 gives "#K2 15 (" followed by the money string of the
     * gross total and ")".
     */
    public String getTransactionIdWithTotalPrice(POSlibApp app) {
        return "#" + getTransactionId() + " (" + PBLStringUtils.getMoneyString(getGrossPriceTotal(), app) + ")";
    }

    public boolean hasInvoice() {
        return invoice != null;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * Paid unless an active invoice_not_paid note exists, so an order without notes counts as
     * paid.
     */
    public boolean isInvoicePaid() {
        for (final Note note : getNotes()) {
            if (note.isActive() && note.getType() == NoteType.invoice_not_paid) {
                return false;
            }
        }
        return true;
    }

    public Note getInvoiceNotPaidNote() {
        for (final Note note : getNotes()) {
            if (note.isActive() && note.getType() == NoteType.invoice_not_paid) {
                return note;
            }
        }
        return null;
    }

    public Note getInvoicePaidToAt() {
        for (final Note note : getNotes()) {
            if (note.isActive() && note.getType() == NoteType.invoice_paid_to_at) {
                return note;
            }
        }
        return null;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * Writes only orders that have an id, then clears the read-only flag on dependent rows. Any
     * exception is logged and swallowed.
     */
    @Override
    public void persist() {
        try {
            if (!isNoOrder()) {
                OrderTableWelroRia.persist(this);
                markNotReadOnly();
            }
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }
    }

    /**
     * Every update reuses the same builder. The first exception stops the remaining updates and is
     * logged. Order-level rows are those with no order_item_id, and invoices are found through the
     * invoice_orders link table.
     */
    public void markNotReadOnly() {
        try {
            WelroRiaUpdateBuilder sub = new WelroRiaUpdateBuilder().put("is_read_only", Boolean.FALSE);
            String orderLevelWhere = "order_id='" + getId() + "' AND order_item_id IS NULL ";
            OrderPrintEventTableWelroRia.update(sub, orderLevelWhere);
            KitchenAlertTableWelroRia.update(sub, orderLevelWhere);
            NoteTableWelroRia.update(sub, orderLevelWhere);
            InvoiceTableWelroRia.update(sub, "id IN ( SELECT invoice_id FROM invoice_orders WHERE order_id='" + getId() + "')");
            DriverTaskTableWelroRia.update(sub, "order_id='" + getId() + "'");
            PaymentTerminalTransactionTableWelroRia.update(sub, "order_id='" + getId() + "'");
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }
    }

    /**
     * With no alerts, reachedKitchen becomes false and the note is cleared. Otherwise the first
     * alert becomes the unnotified note, but if it belongs to an item it is replaced by a new
     * alert whose content is the completed label followed by every item-level alert's content, one
     * per line. An exception is logged and leaves whatever was set before it.
     */
    public void updateReachedKitchen(POSlibApp app) {
        try {
            final List<KitchenAlert> kitchenAlerts = PBLDbGetOrder.getKitchenAlertWithKitchenAlert(this, app);
            if (kitchenAlerts.isEmpty()) {
                reachedKitchen = false;
                kitchenUnnotifiedNote = null;
                return;
            }
            kitchenUnnotifiedNote = kitchenAlerts.get(0);
            if (kitchenUnnotifiedNote.getOrderItem() != null) {
                final StringBuilder builder = new StringBuilder();
                builder.append(app.getString(R.string.progress_status_completed));
                builder.append(":\n");
                for (final KitchenAlert kitchenAlert : kitchenAlerts) {
                    if (kitchenAlert.getOrderItem() != null) {
                        builder.append(kitchenAlert.getContent());
                        builder.append("\n");
                    }
                }
                kitchenUnnotifiedNote = KitchenAlert.newKitchenAlertAlertInstance(kitchenUnnotifiedNote.getUser(), kitchenUnnotifiedNote.getOrder(), app.getTerminalShortId());
                kitchenUnnotifiedNote.setOrderItem(kitchenAlerts.get(0).getOrderItem());
                kitchenUnnotifiedNote.setContent(builder.toString());
            }
            reachedKitchen = true;
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        }
    }

    /**
     * Appends without a duplicate check and binds the item, and each member of a set, to this
     * order. Totals are not recalculated.
     */
    public void addOrderItem(OrderItem item) {
        getOrderItems().add(item);
        item.setOrder(this);
        if (item.isSet()) {
            for (OrderItem setItem : item.getSetMembers()) {
                setItem.setOrder(this);
            }
        }
    }

    /**
     * Records a quantity reduction as a separate removed item: when quantity exceeds the item's
     * quantity, a clone for the difference is added, stamped with deletedBy and a refund time, and
     * deactivated. Example: quantity 3 against an item now at 2 adds a removed clone of 1.
     * Calculation runs before and after the deactivation, so the final totals exclude the clone.
     */
    public void generateRemovedQuantityOrderItem(POSlibApp app, User user, User deletedBy, OrderItem orderItem, double quantity) {
        if (quantity > orderItem.getQuantity()) {
            OrderItem removedItem = orderItem.cloneOrderItem(app, this, user);
            removedItem.changeQuantity(PBLUtils.round(quantity - orderItem.getQuantity()));
            addOrderItem(removedItem);
            removedItem.setDeletedByUser(deletedBy);
            removedItem.setRefundedAt(PBLDateUtils.getDate());
            Calc.calculateOrder(this);
            removedItem.setActive(false);
            Calc.calculateOrder(this);
        }
    }

    public List<OrderPrintEvent> getPrintedReceipts() {
        // Only receipts with status printed match; printed_non_fiscal receipts are not returned.
        final String nen = "active=1 AND order_id=" + "'" + id.toString() + "'" + " AND  type=" + "'" + OrderPrintType.receipt + "'"
                + " AND  receipt_status=" + "'" + ReceiptStatus.printed + "'";
        return OrderPrintEventTableWelroRia.get(nen, null, 1, 0);
    }

    /**
     * Drops the no-table and no-room markers so that only real references remain.
     */
    public void removeUnpushableData() {
        if (getTable() != null && getTable().isNoTable()) {
            setTable(null);
        }
        if (getRoom() != null && getRoom().isNoRoom()) {
            setRoom(null);
        }
    }

    /**
     * Counts completed, taken and on_the_way as completed.
     */
    public boolean isCompleted() {
        return progressStatus == ProgressStatus.completed || progressStatus == ProgressStatus.taken || progressStatus == ProgressStatus.on_the_way;
    }

    /**
     * With no stored items this returns createdAt, or epoch when createdAt is null. Otherwise it
     * returns the earliest item creation time before epoch, or epoch itself when none is earlier.
     */
    public Date getFirstOrderItemDate(Date epoch) {
        if (orderItems == null || orderItems.isEmpty()) {
            if (getCreatedAt() != null) {
                return getCreatedAt();
            }
            return epoch;
        }
        for (final OrderItem orderItem : getOrderItems()) {
            if (orderItem.getCreatedAt() != null && orderItem.getCreatedAt().before(epoch)) {
                epoch = orderItem.getCreatedAt();
            }
        }
        return epoch;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public boolean hasOrderProcessingClient() {
        return getOrderProcessingClientCode() != null;
    }

    /**
     * Only for a client-type client that comes from order processing; reads clientCode from that
     * client's JSON payload. A missing key or a bad payload is logged and yields null.
     */
    public String getOrderProcessingClientCode() {
        if (getOrderClient() != null && getOrderClient().getClient() != null && getOrderClient().getClient().isFromOrderProcessing()) {
            try {
                return new JSONObject(getOrderClient().getClient().getPayload()).getString("clientCode");
            } catch (Exception e) {
                Log.e(Order.class.getSimpleName(), e.toString(), e);
            }
        }
        return null;
    }

    public boolean hasOrderProcessingDiscounts() {
        for (AppliedDiscount discount : getActiveAppliedDiscountsForOrderAndOrderItems()) {
            if (discount.isFromOrderProcessing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts from getActiveDiscounts, which is a fresh list, so adding the item discounts does not
     * change the order.
     */
    public List<AppliedDiscount> getActiveAppliedDiscountsForOrderAndOrderItems() {
        final List<AppliedDiscount> discounts = getActiveDiscounts();
        for (final OrderItem orderItem : getOrderItems(true)) {
            discounts.addAll(orderItem.getActiveDiscounts());
        }
        return discounts;
    }

    /**
     * Checks in this order: the selected order, then paid or refunded status, then a fixed list of
     * sixteen Source values, and otherwise OPEN. A selected order is CURRENT even when it is paid.
     */
    public OrderState getOrderState(Order SelectedOrder) {
        if (SelectedOrder != null && SelectedOrder.equals(this)) {
            return OrderState.CURRENT;
        }
        if (getStatus().equals(Status.paid) || getStatus().equals(Status.refunded)) {
            return OrderState.CLOSED;
        }

        // Orders whose source is any of these sixteen values are reported as DIRECT.
        if (Source.emenu == getSource() ||
                Source.direct == getSource() ||
                Source.delivery == getSource() ||
                Source.upmenu == getSource() ||
                Source.restaumatic == getSource() ||
                Source.deployed == getSource() ||
                Source.direct_web == getSource() ||
                Source.ubereats == getSource() ||
                Source.takeaway == getSource() ||
                Source.glovo == getSource() ||
                Source.poskiosk == getSource() ||
                Source.postable == getSource() ||
                Source.restimo == getSource() ||
                Source.wolt == getSource() ||
                Source.bolt == getSource() ||
                Source.test == getSource()) {
            return OrderState.DIRECT;
        }
        return OrderState.OPEN;
    }

    /**
     * Checks the method's receipt type on every payment, inactive ones included.
     */
    public boolean hasLoyaltyCardPayment() {
        for (Payment payment : getPayments()) {
            if (payment.getMethod().getReceiptType() == PaymentType.loyalty_card) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when another active client with the Source value tested here is already on the order.
     * newClient itself does not count, so reassigning the same client gives false.
     */
    public boolean hasKWHotelClient(Client newClient) {
        if (orderClients != null) {
            for (OrderClient orderClient : orderClients.values()) {
                if (orderClient != null && orderClient.isActive() && orderClient.getClient() != null
                        && orderClient.getClient().getSource() == Source.kwhotel
                        && !orderClient.getClient().equals(newClient)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums the points of active top-level items and rounds the result.
     */
    public double getPriceInPoints() {
        final List<OrderItem> activeOrderItems = getOrderItems(true);
        double priceInPoints = 0;
        for (final OrderItem orderItem : activeOrderItems) {
            priceInPoints += orderItem.getPoints();
        }
        return PBLUtils.round(priceInPoints);
    }

    /**
     * Sums each active item's pure gross total and rounds the result.
     */
    public double getPriceToRW() {
        final List<OrderItem> activeOrderItems = getOrderItems(true);
        double priceToRW = 0;
        for (final OrderItem orderItem : activeOrderItems) {
            priceToRW += orderItem.getGrossPriceTotalPure();
        }
        return PBLUtils.round(priceToRW);
    }

    /**
     * Scales the order's points by the paid share. Example: 25.00 of a 100.00 order with 80 points
     * gives 0.25 × 80 = 20. An amount of 0 returns 0 directly.
     */
    public double getPriceInPointsWithMultiPayments(double amount) {
        if (amount == 0) {
            return 0;
        }
        double percentagePriceInPoints = amount / getGrossPriceTotal();
        return PBLUtils.round(percentagePriceInPoints * getPriceInPoints());
    }

    /**
     * For each active item, asks PBLDbUtils for its loyalty-card discount and lets the item remove
     * it where it can.
     */
    public final void removeLoyaltyCardDiscounts() {
        final List<OrderItem> orderItems = getOrderItems(true);
        for (final OrderItem orderItem : orderItems) {
            final Discount discount = PBLDbUtils.getDiscountWithLoyaltyCard(orderItem, false);
            orderItem.removeAppliedDiscountIfPossible(discount);
        }
    }

    /**
     * Returns the stored list itself, so additions here are additions to the order.
     */
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Keeps only top-level items, in a new copy-on-write list; null becomes an empty list. After
     * this call getOrderItems never returns null.
     */
    public void setOrderItems(List<OrderItem> orderItems) {
        if (orderItems != null) {
            List<OrderItem> validOrderItems = new CopyOnWriteArrayList<>();
            for (OrderItem orderItem : orderItems) {
                if (orderItem.getOrderItemParent() == null) {
                    validOrderItems.add(orderItem);
                }
            }
            this.orderItems = validOrderItems;
        } else {
            this.orderItems = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Stores the list as given, members included and without copying, bypassing the filtering done
     * by setOrderItems.
     */
    public void setOrderItemsRaw(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public boolean isSynced() {
        return synced;
    }

    /**
     * Rebuilds totals from the active items' gross-after-global-discount values, rounded.
     * Calc.calcOrderForRefund then works from those, and net is gross total minus tax. Example:
     * 30.00 gross with 4.00 tax gives a net of 26.00.
     */
    public void refund() {
        double grossPriceTotalWithDiscounts = 0;
        for (final OrderItem orderItem : getOrderItems(true)) {
            grossPriceTotalWithDiscounts += orderItem.getGrossPriceTotalWithGlobalDiscount();
        }
        setGrossPrice(PBLUtils.round(grossPriceTotalWithDiscounts));
        setGrossPriceTotal(getGrossPrice());
        Calc.calcOrderForRefund(this);
        setNetPriceTotal(PBLUtils.round(getGrossPriceTotal() - getTaxTotal()));
        setNetPrice(getNetPriceTotal());
    }

    @Override
    public String getNameOfTable() {
        return "orders";
    }

    /**
     * Returns 0 when the non-loyalty fraction is 0. Otherwise each active item that earns points
     * adds its rounded quantity × meal size points, refreshing the meal size when its size is not
     * loaded. The paid share then adds LoyaltyCardType.getDirectValue(fraction × gross total).
     * Example: a fraction of 0.5 on a 40.00 order passes 20.00 to getDirectValue.
     */
    public double getLoyaltyPointsTotal() {
        if (getNonLoyaltyCardFraction() == 0) {
            return 0;
        }
        double loyaltyPointsTotal = 0;
        for (final OrderItem orderItem : getOrderItems(true)) {
            if (orderItem.addLoyaltyPoints() && orderItem.getMealSize() != null) {
                if (orderItem.getMealSize().getSize() == null) {
                    orderItem.getMealSize().refresh();
                }
                loyaltyPointsTotal += PBLUtils.round(orderItem.getQuantity() * orderItem.getMealSize().getLoyaltyCardPoints());
            }
        }
        return PBLUtils.round(loyaltyPointsTotal + LoyaltyCardType.getDirectValue(getNonLoyaltyCardFraction() * getGrossPriceTotal()));
    }

    public double getKekemekePoints() {
        return PBLDbUtils.getKekemekePoints(this);
    }

    @Override
    public String getName(Context context) {
        // Formats the localized new-order label, then "#", then the context-based transaction id.
        return String.format(Locale.getDefault(), "%s #%s", context.getString(R.string.booking_new_order), getTransactionId(context));
    }

    @Override
    public String getField() {
        return "code";
    }

    @Override
    public CodeAssignType getCodeType() {
        return CodeAssignType.order;
    }

    /**
     * Returns the text of the first active send_email note, or null.
     */
    public String getSendEmail() {
        for (Note note : getNotes()) {
            if (note.isActive() && note.getType() == NoteType.send_email) {
                return note.getText();
            }
        }
        return null;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    /**
     * This overload takes the next secondary number from PBLUtils instead of a given value.
     */
    public void setSecondaryOrderNo(Context context) {
        this.secondaryOrderNo = PBLUtils.getSecondaryOrderNo(context);
    }

    /**
     * Boolean.compare puts non-deposit discounts before deposit ones. The sort is stable, so
     * stored order is kept within each group.
     */
    public List<AppliedDiscount> getAllActiveDiscounts() {
        List<AppliedDiscount> appliedDiscountList = new ArrayList<>();
        for (AppliedDiscount discount : getAppliedDiscounts()) {
            if (discount.isActive() && discount.getOrderItem() == null) {
                appliedDiscountList.add(discount);
            }
        }
        Collections.sort(appliedDiscountList, new Comparator<AppliedDiscount>() {
            @Override
            public int compare(AppliedDiscount d1, AppliedDiscount d2) {
                return Boolean.compare(d1.isDeposit(), d2.isDeposit());
            }
        });
        return appliedDiscountList;
    }

    public Note getSendEmailNote() {
        for (Note note : getNotes()) {
            if (note.isActive() && note.getType() == NoteType.send_email) {
                return note;
            }
        }
        return null;
    }

    /**
     * Removes every in-memory note with the same id. If the note is stored in the notes table, it
     * is also deactivated and persisted, so the removal reaches the database as an inactive row.
     */
    public void removeNote(Note note) {
        Iterator<Note> iterator = getNotes().iterator();
        while (iterator.hasNext()) {
            Note noteElement = iterator.next();
            if (noteElement.getId().equals(note.getId())) {
                iterator.remove();
            }
        }
        if (PBLDbUtils.isBeanPersisted("notes", note)) {
            note.setActive(false);
            note.persistWithTime(PBLDateUtils.getDate());
        }
    }

    /**
     * Deactivates every stored item belonging to itemSetGroup, without recalculating.
     */
    public void removeSetMemebersWithinGroup(ItemSetGroup itemSetGroup) {
        for (OrderItem orderItem : getOrderItems()) {
            if (orderItem.getItemSetGroup() != null && orderItem.getItemSetGroup().equals(itemSetGroup)) {
                orderItem.setActive(false);
            }
        }
    }

    public boolean isCorporate() {
        return orderKind == OrderKind.corporate;
    }

    public void setCorporate(boolean corporate) {
        if (corporate) {
            this.orderKind = OrderKind.corporate;
        } else {
            this.orderKind = OrderKind.regular;
        }
    }

    /**
     * Looks at every stored item, including transformed ones, and logs the first active one's
     * name.
     */
    public boolean hasActiveOrderItems() {
        for (OrderItem item : getOrderItems()) {
            if (item.isActive()) {
                Log.i("REMOVE", "active item" + item.getItemName());
                return true;
            }
        }
        return false;
    }

    /**
     * Only active top-level mixed pizzas spread their quantity over their members.
     */
    public void updatePizzaSetQuantities() {
        for (OrderItem orderItem : getOrderItems(true)) {
            if (orderItem.isMixedPizza()) {
                orderItem.splitQuantityAmongSetMembers();
            }
        }
    }

    public static void updateOrderUpdatedAtDate(Order order) {
        updateOrderUpdatedAtDate(order, PBLDateUtils.getDate());
    }

    /**
     * A null order does nothing. Stamps the order, the active top-level items with their
     * ingredients and discounts, the order-level discounts, and the tax totalizers. Payments,
     * notes and set members keep their dates.
     */
    public static void updateOrderUpdatedAtDate(Order order, Date updatedDate) {
        if (order != null) {
            order.setUpdatedAt(updatedDate);

            for (OrderItem galmeLorOrderItem : order.getOrderItems(true)) {
                galmeLorOrderItem.setUpdatedAt(updatedDate);
                for (OrderItemIngredient orderItemIngredient : galmeLorOrderItem.getOrderItemIngredients()) {
                    orderItemIngredient.setUpdatedAt(updatedDate);
                }
                for (AppliedDiscount appliedDiscount : galmeLorOrderItem.getAppliedDiscountsToIterate()) {
                    appliedDiscount.setUpdatedAt(updatedDate);
                }
            }
            for (AppliedDiscount appliedDiscount : order.getAppliedDiscounts()) {
                appliedDiscount.setUpdatedAt(updatedDate);
            }

            for (OrderTaxTotalizer orderTaxTotalizer : order.getTaxTotalizers()) {
                orderTaxTotalizer.setUpdatedAt(updatedDate);
            }
        }
    }

    /**
     * Uses the same matching as compensateOrderItems for an unpersisted order, but only reports
     * whether any pair matches.
     */
    public boolean isOrderItemToCompensate() {
        final List<OrderItem> compensableOrderItems = getCompensableOrderItems(true);
        for (final OrderItem item1 : compensableOrderItems) {
            for (final OrderItem item2 : compensableOrderItems) {
                if (item1.isSameSetAs(item2, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the order items with clones merged by identical content, all served to guest 1 in the first round.
     */
    public void summaryOrderItems(POSlibApp app, KitchenType.KitchenServiceType serviceType) {
        Integer guestNo = 1;
        Set<OrderItem> summarizedItems = new HashSet<>();
        List<OrderItem> clonedItems = new ArrayList<>();
        for (OrderItem orderItem : getOrderItems()) {
            // Clones carry no user. Each clone is detached from any parent and loses its set type
            // and its ingredients.
            OrderItem clonedItem = orderItem.cloneOrderItem(app, this, null);
            clonedItem.setServingOrder(1);
            clonedItem.setGuestNo(guestNo);
            clonedItem.setOrderItemParent(null);
            // The four kitchen stages preparing, put_off, enqueued and in_progress map to
            // enqueued; any other service type marks the clone completed.
            clonedItem.setProgressStatus(serviceType != KitchenType.KitchenServiceType.preparing
                    && serviceType != KitchenType.KitchenServiceType.put_off
                    && serviceType != KitchenType.KitchenServiceType.enqueued
                    && serviceType != KitchenType.KitchenServiceType.in_progress ? ProgressStatus.completed
                    : ProgressStatus.enqueued);
            clonedItem.setItemSetType(null);
            clonedItem.getOrderItemIngredients().clear();
            for (OrderItem setMember : clonedItem.getSetMembers()) {
                setMember.setServingOrder(1);
                setMember.setGuestNo(guestNo);
                setMember.getOrderItemIngredients().clear();
            }
            clonedItems.add(clonedItem);
        }
        // Same merge pass as compensateOrderItems. Every clone reaching the outer loop ends up in
        // summarizedItems, including clones already merged into another, which stay inactive and
        // transformed.
        Iterator<OrderItem> iterator = clonedItems.iterator();
        while (iterator.hasNext()) {
            OrderItem orderItem = iterator.next();
            for (OrderItem otherItem : clonedItems) {
                if (orderItem.isSameSetAs(otherItem, true)) {
                    orderItem.mergeWith(otherItem);
                    summarizedItems.add(orderItem);
                    otherItem.setActive(false);
                    otherItem.setTransformed(true);
                }
            }
            if (!summarizedItems.contains(orderItem)) {
                summarizedItems.add(orderItem);
            }
            iterator.remove();
        }
        // The stored list is emptied and refilled from a HashSet, so the original item order is
        // not kept.
        getOrderItems().clear();
        for (OrderItem orderItem : summarizedItems) {
            addOrderItem(orderItem);
        }
    }

    @Override
    public void persistWithTime(Date eventDate) {
        // setDataForPersist stamps eventDate before persist writes the row.
        setDataForPersist(eventDate);
        persist();
    }

    /**
     * Stamps deletedBy and the current time on active items and their members, then deactivates
     * the whole order tree and recalculates. The stamping has to come first, because after
     * propagateActiveStatus(false) getOrderItems(true) no longer returns those items.
     */
    public void persistUserWhoRemovedToOrderItems(User user) {
        for (OrderItem orderItem : getOrderItems(true)) {
            orderItem.setDeletedByUser(user);
            orderItem.setRefundedAt(PBLDateUtils.getDate());
            for (OrderItem setMember : orderItem.getSetMembers()) {
                setMember.setDeletedByUser(user);
                setMember.setRefundedAt(PBLDateUtils.getDate());
            }
        }
        propagateActiveStatus(false);
        Calc.calculateOrder(this);
    }

    public Reservation getReservation() {
        return reservation;
    }

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    /**
     * Unlike refreshPaidAt, this leaves the item details to OrderItem.propagatePaidAt and also
     * stamps the tax totalizers.
     */
    public void propagatePaidAt(Date paidAt) {
        setPaidAt(paidAt);
        for (final AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            appliedDiscount.setPaidAt(paidAt);
        }
        for (final OrderItem galmeLorOrderItem : getOrderItems(true)) {
            galmeLorOrderItem.propagatePaidAt(paidAt);
        }
        for (final OrderTaxTotalizer galmeLorOrderTaxTotalizer : getTaxTotalizers()) {
            galmeLorOrderTaxTotalizer.setPaidAt(paidAt);
        }
    }

    /**
     * Fills in Source.terminal only where no source is set, so sources set elsewhere are kept.
     * Only active top-level items are visited, and each passes the source on itself.
     */
    public void propagateSource() {
        for (final Payment payment : getPayments()) {
            if (payment.getSource() == null) {
                payment.setSource(Source.terminal);
            }
        }
        for (final AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            if (appliedDiscount.getSource() == null) {
                appliedDiscount.setSource(Source.terminal);
            }
        }
        for (final OrderItem galmeLorOrderItem : getOrderItems(true)) {
            if (galmeLorOrderItem.getSource() == null) {
                galmeLorOrderItem.propagateSource(Source.terminal);
            }
        }
        for (final Note note : getNotes()) {
            if (note.getSource() == null) {
                note.setSource(Source.terminal);
            }
        }
        for (final OrderTaxTotalizer galmeLorOrderTaxTotalizer : getTaxTotalizers()) {
            if (galmeLorOrderTaxTotalizer.getSource() == null) {
                galmeLorOrderTaxTotalizer.setSource(Source.terminal);
            }
        }
    }

    public boolean hasPagerNo() {
        return pagerNo != null;
    }

    public boolean hasPagerDetails() {
        return pagerDetails != null;
    }

    /**
     * Goes through setStatus, so the driver rule applies. Every stored item is visited here,
     * inactive ones included, unlike the other propagate methods.
     */
    public void propagateStatus(Status status) {
        setStatus(status);
        for (final Payment payment : getPayments()) {
            payment.setStatus(status);
        }
        for (final AppliedDiscount discount : getAppliedDiscounts()) {
            discount.setStatus(status);
        }
        for (final OrderItem orderItem : getOrderItems()) {
            orderItem.propagateStatus(status);
        }
        for (final OrderTaxTotalizer taxTotalizer : getTaxTotalizers()) {
            taxTotalizer.setStatus(status);
        }
    }

    /**
     * Items are reached only as active top-level ones, each passing the flag on to its own
     * children.
     */
    public void propagateDeposit(boolean deposit) {
        setDeposit(deposit);
        for (final AppliedDiscount appliedDiscount : getAppliedDiscounts()) {
            appliedDiscount.setDeposit(deposit);
        }
        for (final OrderItem galmeLorOrderItem : getOrderItems(true)) {
            galmeLorOrderItem.propagateDeposit(deposit);
        }
        for (final OrderTaxTotalizer taxTotalizer : getTaxTotalizers()) {
            taxTotalizer.setDeposit(deposit);
        }
    }

    /**
     * With a printer, the event is credited to the printer service and no user is recorded;
     * without one, it is credited to the user. The event is persisted and sent to all devices.
     */
    public void setReceiptStatus(ReceiptStatus receiptStatus, Printer printer, User user, POSlibApp app, OrderPrintType orderPrintType) {
        final OrderPrintEvent orderPrintEvent = new OrderPrintEvent(UUID.randomUUID());
        orderPrintEvent.setReceiptStatus(receiptStatus);
        orderPrintEvent.setOrder(this);
        final Date date = PBLDateUtils.getDate();
        orderPrintEvent.setCreatedAt(date);
        if (printer != null) {
            orderPrintEvent.setPrinter(printer);
            orderPrintEvent.setPrinterName(printer.getPrinterName());
            orderPrintEvent.setCreator(OrderPrintCreator.printer_service);
        } else {
            orderPrintEvent.setUser(user);
            orderPrintEvent.setCreator(OrderPrintCreator.user);
        }
        orderPrintEvent.setTerminalShortId(app.getTerminalShortId());
        orderPrintEvent.setType(orderPrintType);
        orderPrintEvent.persistWithTime(date);
        PBLSyncUtils.sendToAllDevices(app, Collections.singletonList(orderPrintEvent));
    }

    /**
     * Unlike setReceiptStatus, this event is not sent to other devices; it is persisted and
     * returned to the caller. printer may be null, which leaves the printer name unset.
     */
    public OrderPrintEvent setShortNoPrinted(POSlibApp app, Printer printer, Date date, Transaction transaction) {
        OrderPrintEvent orderPrintEvent = new OrderPrintEvent(UUID.randomUUID());
        orderPrintEvent.setReceiptStatus(ReceiptStatus.printed);
        orderPrintEvent.setOrder(getOrder());
        orderPrintEvent.setCreatedAt(date);
        orderPrintEvent.setPrinter(printer);
        if (transaction != null) {
            orderPrintEvent.setTransactionID(transaction.getId());
        }
        if (printer != null) {
            orderPrintEvent.setPrinterName(printer.getPrinterName());
        }
        orderPrintEvent.setCreator(OrderPrintCreator.printer_service);
        orderPrintEvent.setTerminalShortId(app.getTerminalShortId());
        orderPrintEvent.setType(OrderPrintType.short_no);
        orderPrintEvent.persistWithTime(date);
        return orderPrintEvent;
    }

    public PushType getPushType() {
        return pushType;
    }

    public void setPushType(PushType pushType) {
        this.pushType = pushType;
    }

    /**
     * Merges an incoming push type into the pending one so an earlier request is not lost, and
     * full_with_progress_status absorbs everything. Examples: pending full plus delivery gives
     * full_with_delivery, pending kitchen plus delivery gives progress_status, and pending
     * full_with_delivery plus kitchen gives full_with_progress_status. Types outside these
     * branches replace the pending one.
     */
    public void adjustPushType(@NonNull PushType pushType) {
        if (pushType == PushType.progress_status) {
            if (this.pushType == PushType.full || this.pushType == PushType.full_with_progress_status) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.full_with_delivery || this.pushType == PushType.full_with_kitchen) {
                setPushType(PushType.full_with_progress_status);
            } else {
                setPushType(PushType.progress_status);
            }
        } else if (pushType == PushType.delivery) {
            if (this.pushType == PushType.full) {
                setPushType(PushType.full_with_delivery);
            } else if (this.pushType == PushType.full_with_progress_status) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.kitchen) {
                setPushType(PushType.progress_status);
            } else if (this.pushType == PushType.full_with_delivery) {
                setPushType(PushType.full_with_delivery);
            } else if (this.pushType == PushType.full_with_kitchen) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.progress_status) {
                setPushType(PushType.progress_status);
            } else {
                setPushType(PushType.delivery);
            }
        } else if (pushType == PushType.kitchen) {
            if (this.pushType == PushType.full) {
                setPushType(PushType.full_with_kitchen);
            } else if (this.pushType == PushType.full_with_progress_status) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.delivery) {
                setPushType(PushType.progress_status);
            } else if (this.pushType == PushType.full_with_delivery) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.full_with_kitchen) {
                setPushType(PushType.full_with_kitchen);
            } else if (this.pushType == PushType.progress_status) {
                setPushType(PushType.progress_status);
            } else {
                setPushType(PushType.kitchen);
            }
        } else if (pushType == PushType.full_with_delivery) {
            if (this.pushType == PushType.full) {
                setPushType(PushType.full_with_delivery);
            } else if (this.pushType == PushType.full_with_progress_status) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.kitchen || this.pushType == PushType.full_with_kitchen) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.delivery) {
                setPushType(PushType.full_with_delivery);
            } else {
                setPushType(PushType.full_with_delivery);
            }
        } else if (pushType == PushType.full_with_kitchen) {
            if (this.pushType == PushType.full) {
                setPushType(PushType.full_with_kitchen);
            } else if (this.pushType == PushType.full_with_progress_status) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.delivery || this.pushType == PushType.full_with_delivery) {
                setPushType(PushType.full_with_progress_status);
            } else if (this.pushType == PushType.kitchen) {
                setPushType(PushType.full_with_kitchen);
            } else {
                setPushType(PushType.full_with_kitchen);
            }
        } else if (pushType == PushType.full_with_progress_status) {
            setPushType(PushType.full_with_progress_status);
        } else if (pushType == PushType.full) {
            if (this.pushType == PushType.delivery || this.pushType == PushType.full_with_delivery) {
                setPushType(PushType.full_with_delivery);
            } else if (this.pushType == PushType.kitchen || this.pushType == PushType.full_with_kitchen) {
                setPushType(PushType.full_with_kitchen);
            } else if (this.pushType == PushType.progress_status || this.pushType == PushType.full_with_progress_status) {
                setPushType(PushType.full_with_progress_status);
            } else {
                setPushType(PushType.full);
            }
        } else {
            setPushType(pushType);
        }
    }

    /**
     * Null reads as 0, as in the kitchen and predicted duration getters below.
     */
    public long getDuration() {
        if (duration == null) {
            return 0L;
        }
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public long getDurationKitchen() {
        if (durationKitchen == null) {
            return 0L;
        }
        return durationKitchen;
    }

    public void setDurationKitchen(Long durationKitchen) {
        this.durationKitchen = durationKitchen;
    }

    public void setDurationKitchen(long durationKitchen) {
        this.durationKitchen = durationKitchen;
    }

    public long getPredictedDuration() {
        if (predictedDuration == null) {
            return 0L;
        }
        return predictedDuration;
    }

    public void setPredictedDuration(Long predictedDuration) {
        this.predictedDuration = predictedDuration;
    }

    public Double getNonLoyaltyCardFraction() {
        return nonLoyaltyCardFraction;
    }

    /**
     * Values above 1 are capped at 1.0, while null and values below 0 pass through unchanged.
     * Example: 1.2 is stored as 1.0.
     */
    public void setNonLoyaltyCardFraction(Double nonLoyaltyCardFraction) {
        if (nonLoyaltyCardFraction != null && nonLoyaltyCardFraction > 1) {
            nonLoyaltyCardFraction = 1.0;
        }
        this.nonLoyaltyCardFraction = nonLoyaltyCardFraction;
    }

    public Double getPrinterReceiptFraction() {
        return printerReceiptFraction;
    }

    /**
     * Same cap at 1.0 as the non-loyalty fraction.
     */
    public void setPrinterReceiptFraction(Double printerReceiptFraction) {
        if (printerReceiptFraction != null && printerReceiptFraction > 1) {
            printerReceiptFraction = 1.0;
        }
        this.printerReceiptFraction = printerReceiptFraction;
    }

    /**
     * Only the clients already in memory, and none when the map has not been loaded.
     */
    public List<OrderClient> getOrderClients() {
        List<OrderClient> orderClientList = new ArrayList<>();
        if (orderClients != null) {
            orderClientList.addAll(orderClients.values());
        }
        return orderClientList;
    }

    /**
     * Merges the stored clients from PBLDbUtils with those in memory through a HashSet, so equal
     * entries appear once and the result has no defined order.
     */
    public List<OrderClient> getAllOrderClients() {
        Set<OrderClient> allOrderClients = new HashSet<>(PBLDbUtils.getAllOrderClients(this));
        if (orderClients != null && !orderClients.isEmpty()) {
            for (OrderClient.OrderClientType orderClientType : orderClients.keySet()) {
                OrderClient orderClient = orderClients.get(orderClientType);
                if (orderClient != null) {
                    allOrderClients.add(orderClient);
                }
            }
        }
        return new ArrayList<>(allOrderClients);
    }

    /**
     * Creates the map if needed and puts a copy of each non-null source client, bound to this
     * order, under its type, replacing any client already there. Stored clients are not loaded
     * first.
     */
    public void cloneOrderClients(List<OrderClient> sourceOrderClients) {
        if (orderClients == null) {
            orderClients = new HashMap<>();
        }
        for (OrderClient orderClient : sourceOrderClients) {
            if (orderClient != null) {
                orderClients.put(orderClient.getType(), new OrderClient(orderClient, this));
            }
        }
    }

    /**
     * Loads the stored clients when the map is null, then puts orderClient under the client type
     * without calling PBLDbUtils.removeOrderClient, unlike setOrderClient.
     */
    public void addOrderClientWithoutRemove(OrderClient orderClient) {
        if (orderClients == null) {
            final List<OrderClient> allOrderClients = PBLDbUtils.getOrderClients(this);
            orderClients = new HashMap<>();
            for (final OrderClient orderClient1 : allOrderClients) {
                orderClients.put(orderClient1.getType(), orderClient1);
            }
        }
        orderClients.put(OrderClient.OrderClientType.client, orderClient);
    }

    /**
     * On first use this loads the order's clients into the map, and when several share a type the
     * last one loaded wins. Later calls read only the map, so database changes made elsewhere are
     * not seen.
     */
    public final OrderClient getOrderClientOfType(OrderClient.OrderClientType orderClientType) {
        if (orderClients == null) {
            final List<OrderClient> allOrderClients = PBLDbUtils.getOrderClients(this);
            orderClients = new HashMap<>();
            for (final OrderClient orderClient : allOrderClients) {
                orderClients.put(orderClient.getType(), orderClient);
            }
        }
        return orderClients.get(orderClientType);
    }

    /**
     * Calls PBLDbUtils.removeOrderClient for the type before the map is loaded, then stores
     * newOrderClient, which may be null, under that type.
     */
    public final void setOrderClientOfType(OrderClient newOrderClient, OrderClient.OrderClientType orderClientType) {
        PBLDbUtils.removeOrderClient(this, orderClientType, newOrderClient);
        if (orderClients == null) {
            final List<OrderClient> allOrderClients = PBLDbUtils.getOrderClients(this);
            orderClients = new HashMap<>();
            for (final OrderClient orderClient : allOrderClients) {
                orderClients.put(orderClient.getType(), orderClient);
            }
        }
        orderClients.put(orderClientType, newOrderClient);
    }

    /**
     * Needs an active client-type OrderClient with a client that isCar reports.
     */
    public boolean hasOrderCar() {
        OrderClient orderClient = getOrderClientOfType(OrderClient.OrderClientType.client);
        return orderClient != null && orderClient.isActive() && orderClient.getClient() != null && orderClient.isCar();
    }

    public boolean hasOrderClient() {
        return getOrderClient() != null;
    }

    public boolean hasOrderInvoice() {
        return getOrderInvoice() != null;
    }

    /**
     * Parses the JSON text, replaces tag with value and writes the text back. A parse error is
     * logged and leaves pagerDetails unchanged.
     */
    public void addPagerDetails(String tag, String value) {
        try {
            JSONObject jsonObject;
            if (pagerDetails == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(pagerDetails);
            }
            jsonObject.remove(tag);
            jsonObject.put(tag, value);
            pagerDetails = jsonObject.toString();
        } catch (Exception e) {
            Log.e(Order.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Sets the field to null when the last tag is removed, so hasPagerDetails then reports false.
     */
    public void removePagerDetails(String tag) {
        try {
            JSONObject jsonObject;
            if (pagerDetails == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(pagerDetails);
            }
            jsonObject.remove(tag);
            if (jsonObject.length() == 0) {
                pagerDetails = null;
                return;
            }
            pagerDetails = jsonObject.toString();
        } catch (Exception e) {
            Log.e(Order.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * A missing tag makes getString throw, which is logged, and the method returns null.
     */
    public String getPagerDetails(String tag) {
        try {
            if (pagerDetails == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(pagerDetails);
            return jsonObject.getString(tag);
        } catch (Exception e) {
            Log.e(Order.class.getSimpleName(), e.toString(), e);
        }
        return null;
    }

    public boolean isTrialAlreadyPrinted() {
        return PBLOrderPrintEventUtils.isTrialPrintedForOrder(this);
    }

    /**
     * Reads the stored collective flag from the database instead of the field, and gives false
     * when no row exists.
     */
    public boolean isPersistedCollective() {
        List<Order> orderList = OrderTableWelroRia.getOrderCollective("id=" + "'" + id.toString() + "'", null, 1, 0);
        return !orderList.isEmpty() && orderList.get(0).isCollective();
    }

    /**
     * Runs PBLUtils.executeSave with this order, then flags every stored item and its set members
     * as trial-printed.
     */
    public void setTrialAlreadyPrinted(User user, POSlibApp POSlibApp) {
        PBLUtils.executeSave(this, user, POSlibApp);
        for (final OrderItem galmeLorOrderItem : getOrderItems()) {
            galmeLorOrderItem.markTrialPrinted();
            for (final OrderItem orderItem : galmeLorOrderItem.getSetMembers()) {
                orderItem.markTrialPrinted();
            }
        }
    }

    /**
     * Comma-separated names of the active top-level items, in stored order.
     */
    public String getHiglights() {
        StringBuilder highlightedText = new StringBuilder();

        for (OrderItem item : getOrderItems(true)) {
            if (highlightedText.length() > 0) {
                highlightedText.append(", ");
            }
            highlightedText.append(item.getItemName());
        }
        return highlightedText.toString();
    }

    /**
     * True when any active top-level item has a loyalty card points discount.
     */
    public boolean hasItemsWithPoints() {
        for (OrderItem item : getOrderItems(true)) {
            if (item.hasLoyaltyCardPointsDiscount()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDeliveryItem() {
        for (OrderItem item : getOrderItems(true)) {
            if (item.isDelivery()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLoyaltyPointItem() {
        // Iterates the stored field directly, so any item with a parent stored there is checked
        // too.
        for (OrderItem item : orderItems) {
            if (item.isActive() && item.addLoyaltyPoints()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an active item's item or item set asks for a client card.
     */
    public boolean hasRemindClientCardItems() {
        for (OrderItem item : getOrderItems(true)) {
            if (item.getItem() != null && item.getItem().isAskForClientCard()) {
                return true;
            }
            if (item.getItemSet() != null && item.getItemSet().isAskForClientCard()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivery needs a recipient and catering a catering client. Preorder and takeout also need a
     * predicted time. getTarget maps the older target values first, so a takeaway target counts as
     * takeout.
     */
    public boolean isPrintDeliveryDescription() {
        if (getTarget() == Target.delivery && getOrderRecipient() != null
                || getTarget() == Target.catering && getOrderCatering() != null) {
            return true;
        }
        return getPredictedAt() != null && (getTarget() == Target.preorder && getOrderPreorder() != null
                || getTarget() == Target.takeout && getOrderTakeout() != null);
    }

    public void setReceiptStatusFromWeb(ReceiptStatus receiptStatus) {
        receiptStatusFromWeb = receiptStatus;
    }

    public ReceiptStatus getReceiptStatusFromWeb() {
        return receiptStatusFromWeb;
    }

    public ReceiptStatus getReceiptStatus() {
        // Derived from the stored print events by PBLOrderPrintEventUtils, not from
        // receiptStatusFromWeb.
        return PBLOrderPrintEventUtils.getReceiptStatusForOrder(this);
    }

    public ProgressStatus getProgressStatus() {
        return progressStatus;
    }

    /**
     * Clears the driver whenever taken is set, even when the order was already taken, as long as
     * the stored target is set and is not delivery.
     */
    public void setProgressStatus(ProgressStatus progressStatus) {
        if (progressStatus == ProgressStatus.taken && hasDriver() && target != null && target != Target.delivery) {
            setDriver(null);
        }
        this.progressStatus = progressStatus;
    }

    public String getPagerDetails() {
        return pagerDetails;
    }

    public void setPagerDetails(String pagerDetails) {
        this.pagerDetails = pagerDetails;
    }

    /**
     * A table object without an id does not count as a table.
     */
    public boolean hasTable() {
        return table != null && table.getId() != null;
    }

    /**
     * Needs at least three dash-separated parts, decodes only the first two with
     * PBLCipherUtils.decodeBase32, and joins them with a space. Anything else gives null.
     */
    public String decodeOrderBarcode(String orderBarcode) {
        if (orderBarcode != null) {
            String[] parts = orderBarcode.split("-");
            if (parts.length < 3) {
                return null;
            }
            return PBLCipherUtils.decodeBase32(parts[0]) + " " + PBLCipherUtils.decodeBase32(parts[1]);
        }
        return null;
    }

    /**
     * Builds three encoded parts around a CRC16 of the location id: the terminal id's digits XOR
     * that CRC in 3 base-50 digits, the order number XOR the CRC in 4, and the CRC XOR a CRC16 of
     * the order id in 3. PBLCipherUtils.mixBarcode then combines them. Any exception is logged and
     * the previous barcode stays.
     */
    public void generateOrderBarcode(POSlibApp app) {
        try {
            int locationCrc = PBLCipherUtils.crc16(app.getCurrentLocation().getId().toString().getBytes());
            barcode = PBLCipherUtils.mixBarcode(PBLCipherUtils.encodeBase50(Integer.valueOf(getTerminalShortId()
                    .replaceAll("\\D+", "")) ^ locationCrc, 3) + PBLCipherUtils.encodeBase50(orderNo ^ locationCrc, 4)
                    + PBLCipherUtils.encodeBase50(locationCrc ^ PBLCipherUtils.crc16(id.toString().getBytes()), 3));
        } catch (Exception e) {
            Log.e(Order.class.getName(), e.toString(), e);
        }
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInterface) throws JSONException {
        return OrderTableWelroRia.getJSONObject(this, dateInterface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInterface) throws JSONException {
        return OrderTableWelroRia.getPushableRow(this, dateInterface);
    }

    /**
     * Builds the nested JSON groups for a push, and empty groups are left out. Payments are
     * included only once paidAt is set, and clients combine stored and in-memory ones. Only
     * top-level items are listed, with their members travelling inside them, followed by tax
     * totalizers, order-level discounts and notes.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        JSONArray relations = new JSONArray();
        Collection<Payment> orderPayments = getPayments();
        Collection<OrderItem> allOrderItems = getOrderItems();
        Collection<OrderTaxTotalizer> orderTaxTotalizers = getTaxTotalizers();
        Collection<AppliedDiscount> orderAppliedDiscounts = getAppliedDiscounts();
        if (paidAt != null && !orderPayments.isEmpty()) {
            relations.put(PushableAbstractBean.collectionToNestedJson("payments", orderPayments));
        }
        List<OrderClient> allOrderClients = getAllOrderClients();
        if (!allOrderClients.isEmpty()) {
            relations.put(PushableAbstractBean.collectionToNestedJson("order_clients", allOrderClients));
        }
        if (!allOrderItems.isEmpty()) {
            // Filters by parent again because a list stored through setOrderItemsRaw can hold
            // members.
            ArrayList<OrderItem> parentOrderItems = new ArrayList<>();
            for (OrderItem orderItem : allOrderItems) {
                if (orderItem.getOrderItemParent() == null) {
                    parentOrderItems.add(orderItem);
                }
            }
            relations.put(PushableAbstractBean.collectionToNestedJson("order_items", parentOrderItems));
        }
        if (!orderTaxTotalizers.isEmpty()) {
            relations.put(PushableAbstractBean.collectionToNestedJson("order_tax_totalizers", orderTaxTotalizers));
        }
        if (!orderAppliedDiscounts.isEmpty()) {
            relations.put(PushableAbstractBean.collectionToNestedJson("applied_discounts", orderAppliedDiscounts));
        }
        List<Note> orderNotes = getNotes();
        if (!orderNotes.isEmpty()) {
            relations.put(PushableAbstractBean.collectionToNestedJson("notes", orderNotes));
        }
        return relations;
    }

    @Override
    public AbstractBean getOldAbstractBean(String where) {
        // Returns the first stored order matching where, or null when none matches.
        List<Order> oldBean = OrderTableWelroRia.getOldBean(where, null, 1, 0);
        if (oldBean.isEmpty()) {
            return null;
        }
        return oldBean.get(0);
    }

    public JSONObject toOrderProcessing(POSlibApp app) throws JSONException {
        return PBLOrderProcessingUtils.parserOrder(this, app);
    }

    @Override
    public Order getOrder() {
        return this;
    }

    public boolean isAddedDeposit() {
        return addedDeposit;
    }

    public void setAddedDeposit(boolean addedDeposit) {
        this.addedDeposit = addedDeposit;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isCardReminded() {
        return cardReminded;
    }

    public void setCardReminded(boolean cardReminded) {
        this.cardReminded = cardReminded;
    }

    public Date getChangedPaymentTypeAt() {
        return changedPaymentTypeAt;
    }

    public void setChangedPaymentTypeAt(Date changedPaymentTypeAt) {
        this.changedPaymentTypeAt = changedPaymentTypeAt;
    }

    public User getChangedPaymentTypeByUser() {
        return changedPaymentTypeByUser;
    }

    public void setChangedPaymentTypeByUser(User changedPaymentTypeByUser) {
        this.changedPaymentTypeByUser = changedPaymentTypeByUser;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isCollective() {
        return collective;
    }

    public void setCollective(boolean collective) {
        this.collective = collective;
    }

    public User getCreatorUser() {
        return creatorUser;
    }

    public void setCreatorUser(User creatorUser) {
        this.creatorUser = creatorUser;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrentOrder(Boolean currentOrder) {
        this.currentOrder = currentOrder;
    }

    public User getDeletedByUser() {
        return deletedByUser;
    }

    public void setDeletedByUser(User deletedByUser) {
        this.deletedByUser = deletedByUser;
    }

    public boolean isDeposit() {
        return deposit;
    }

    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    public Boolean isDepositCopy() {
        return depositCopy;
    }

    public void setDepositCopy(Boolean depositCopy) {
        this.depositCopy = depositCopy;
    }

    public String getDepositToSettle() {
        return depositToSettle;
    }

    public void setDepositToSettle(String depositToSettle) {
        this.depositToSettle = depositToSettle;
    }

    public Date getDriverDeliveredAt() {
        return driverDeliveredAt;
    }

    public void setDriverDeliveredAt(Date driverDeliveredAt) {
        this.driverDeliveredAt = driverDeliveredAt;
    }

    public Date getDriverTookAt() {
        return driverTookAt;
    }

    public void setDriverTookAt(Date driverTookAt) {
        this.driverTookAt = driverTookAt;
    }

    /**
     * Null reads as one guest.
     */
    public int getGuestsNumber() {
        if (guestsNumber == null) {
            return 1;
        }
        return guestsNumber;
    }

    public void setGuestsNumber(Integer guestsNumber) {
        this.guestsNumber = guestsNumber;
    }

    public Boolean isInvoiceCopy() {
        return invoiceCopy;
    }

    public void setInvoiceCopy(Boolean invoiceCopy) {
        this.invoiceCopy = invoiceCopy;
    }

    public Date getKitchenLastStoppedAt() {
        return kitchenLastStoppedAt;
    }

    public void setKitchenLastStoppedAt(Date kitchenLastStoppedAt) {
        this.kitchenLastStoppedAt = kitchenLastStoppedAt;
    }

    public Date getKitchenNotifiedAt() {
        return kitchenNotifiedAt;
    }

    public void setKitchenNotifiedAt(Date kitchenNotifiedAt) {
        this.kitchenNotifiedAt = kitchenNotifiedAt;
    }

    public Date getKitchenStartedAt() {
        return kitchenStartedAt;
    }

    public void setKitchenStartedAt(Date kitchenStartedAt) {
        this.kitchenStartedAt = kitchenStartedAt;
    }

    public KitchenAlert getKitchenUnnotifiedNote() {
        return kitchenUnnotifiedNote;
    }

    public void setKitchenUnnotifiedNote(KitchenAlert kitchenUnnotifiedNote) {
        this.kitchenUnnotifiedNote = kitchenUnnotifiedNote;
    }

    /**
     * True when updateReachedKitchen last left an unnotified alert.
     */
    public boolean isNoteToShow() {
        return kitchenUnnotifiedNote != null;
    }

    public String getLastSnapshotHash() {
        return lastSnapshotHash;
    }

    public void setLastSnapshotHash(String lastSnapshotHash) {
        this.lastSnapshotHash = lastSnapshotHash;
    }

    public Double getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(Double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public ProgressStatus getNewProgressStatus() {
        return newProgressStatus;
    }

    public void setNewProgressStatus(ProgressStatus newProgressStatus) {
        this.newProgressStatus = newProgressStatus;
    }

    /**
     * Null reads as 0.
     */
    public int getOrderItemsCount() {
        if (orderItemsCount == null) {
            return 0;
        }
        return orderItemsCount;
    }

    public void setOrderItemsCount(Integer orderItemsCount) {
        this.orderItemsCount = orderItemsCount;
    }

    public OrderKind getOrderKind() {
        return orderKind;
    }

    public void setOrderKind(OrderKind orderKind) {
        this.orderKind = orderKind;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public Integer getPagerNo() {
        return pagerNo;
    }

    public void setPagerNo(Integer pagerNo) {
        this.pagerNo = pagerNo;
    }

    public Date getPaidAt() {
        return paidAt;
    }

    public void setPaidAt(Date paidAt) {
        this.paidAt = paidAt;
    }

    public void setPayments(Collection<Payment> payments) {
        this.payments = payments;
    }

    public Date getPredictedAt() {
        return predictedAt;
    }

    public void setPredictedAt(Date predictedAt) {
        this.predictedAt = predictedAt;
    }

    public PredictionType getPredictionType() {
        return predictionType;
    }

    public void setPredictionType(PredictionType predictionType) {
        this.predictionType = predictionType;
    }

    public Date getProgressStatusUpdatedAt() {
        return progressStatusUpdatedAt;
    }

    public void setProgressStatusUpdatedAt(Date progressStatusUpdatedAt) {
        this.progressStatusUpdatedAt = progressStatusUpdatedAt;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public Date getRequestedAt() {
        return requestedAt;
    }

    public void setRequestedAt(Date requestedAt) {
        this.requestedAt = requestedAt;
    }

    public PaymentMethod getRequestedPaymentMethod() {
        return requestedPaymentMethod;
    }

    public void setRequestedPaymentMethod(PaymentMethod requestedPaymentMethod) {
        this.requestedPaymentMethod = requestedPaymentMethod;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    /**
     * Null reads as -1.
     */
    public int getSecondaryOrderNo() {
        if (secondaryOrderNo == null) {
            return -1;
        }
        return secondaryOrderNo;
    }

    public void setSecondaryOrderNo(Integer secondaryOrderNo) {
        this.secondaryOrderNo = secondaryOrderNo;
    }

    /**
     * Null reads as 0, the same number assignTable writes for no table.
     */
    public int getTableNo() {
        if (tableNo == null) {
            return 0;
        }
        return tableNo;
    }

    public void setTableNo(Integer tableNo) {
        this.tableNo = tableNo;
    }

    /**
     * Maps in_restaurant to table and takeaway to takeout. setStatus and setProgressStatus compare
     * against the raw field instead.
     */
    public Target getTarget() {
        if (target == Target.in_restaurant) {
            return Target.table;
        }
        return target == Target.takeaway ? Target.takeout : target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public boolean isTargetReminded() {
        return targetReminded;
    }

    public void setTargetReminded(boolean targetReminded) {
        this.targetReminded = targetReminded;
    }

    public Collection<OrderTaxTotalizer> getTaxTotalizers() {
        if (taxTotalizers == null) {
            taxTotalizers = new ArrayList<>();
        }
        return taxTotalizers;
    }

    public void setTaxTotalizers(Collection<OrderTaxTotalizer> taxTotalizers) {
        this.taxTotalizers = taxTotalizers;
    }

    /**
     * Never returns null, so getTransactionId and generateOrderBarcode can use the result
     * directly.
     */
    public String getTerminalShortId() {
        return terminalShortId == null ? "" : terminalShortId;
    }

    public void setTerminalShortId(String terminalShortId) {
        this.terminalShortId = terminalShortId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The WelroRia lazy methods below name the columns each partial loader reads; fields outside
     * the list stay unset on beans loaded that way.
     */
    @WelroRiaLazyMethod(values = {"id", "sync_order_column"})
    public void getBeansToFix() {
    }

    /**
     * Covers the sync, status, reminder, read-only and kitchen timing columns, but no totals or
     * client data.
     */
    @WelroRiaLazyMethod(values = {"id", "updated_at", "status", "progress_status", "sync_order_column", "target",
            "active", "is_synced", "push_type", "is_table_remind", "is_card_remind", "is_read_only",
            "progress_status_updated_at", "kitchen_notified_at", "kitchen_started_at", "kitchen_last_stopped_at",
            "kitchen_duration"})
    public void getOldBean() {
    }

    @WelroRiaLazyMethod(values = {"id", "collective"})
    public void getOrderCollective() {
    }

    @WelroRiaLazyMethod(values = {"id", "driver_id"})
    public void getOrderDriverIds() {
    }

    /**
     * Kitchen views get numbers, table and room names, timing, prediction and pager fields, and no
     * money totals.
     */
    @WelroRiaLazyMethod(values = {"id", "created_at", "progress_status", "user_id", "target", "terminal_short_id",
            "order_no", "kitchen_started_at", "predicted_at", "kitchen_notified_at", "table_no", "prediction_type",
            "currency", "room_id", "secondary_order_no", "table_name", "room_name", "room_code", "kitchen_duration",
            "push_type", "status", "current_order", "pager_no", "requested_at"})
    public void getOrderForKitchen() {
    }

    @WelroRiaLazyMethod(values = {"progress_status", "id", "user_id"})
    public void getOrderForKitchenInterface() {
    }

    /**
     * The widest of these column sets, with status, people, table, room, totals, timing, source
     * and driver fields.
     */
    @WelroRiaLazyMethod(values = {"id", "status", "progress_status", "room_id", "user_id", "cashier_id",
            "creator_user_id", "target", "gross_price_total", "terminal_short_id", "order_no", "created_at",
            "predicted_at", "prediction_type", "kitchen_started_at", "kitchen_last_stopped_at", "kitchen_duration",
            "kitchen_notified_at", "table_id", "table_no", "table_name", "paid_at", "secondary_order_no", "source",
            "room_code", "room_name", "collective", "pager_no", "driver_id", "driver_delivered_at"})
    public void getOrderForOpenOrders() {
    }

    @WelroRiaLazyMethod(values = {"id", "status", "progress_status", "predicted_at", "prediction_type",
            "kitchen_started_at", "kitchen_last_stopped_at", "kitchen_duration", "kitchen_notified_at", "push_type"})
    public void getOrderForOpenOrdersClose() {
    }

    @WelroRiaLazyMethod(values = {"id", "terminal_short_id", "order_no"})
    public void getOrderForPaymentWrapper() {
    }

    /**
     * Adds guests_count and gross_price_total to the table and status columns.
     */
    @WelroRiaLazyMethod(values = {"id", "created_at", "status", "room_id", "target", "terminal_short_id", "order_no",
            "table_id", "progress_status", "table_name", "table_no", "guests_count", "cashier_id", "gross_price_total",
            "secondary_order_no"})
    public void getOrderForTablesActivity() {
    }

    @WelroRiaLazyMethod(values = {"id", "room_id", "user_id", "kitchen_notified_at", "created_at", "updated_at",
            "predicted_at", "cashier_id", "creator_user_id", "target", "progress_status", "gross_price_total",
            "terminal_short_id", "order_no", "table_id", "secondary_order_no", "table_no", "table_name"})
    public void getOrderForUserActivity() {
    }

    @WelroRiaLazyMethod(values = "id")
    public void getOrderIds() {
    }

    @WelroRiaLazyMethod(values = {"id", "is_synced", "is_read_only", "sync_order_column"})
    public void getOrderPushStatus() {
    }

    @WelroRiaLazyMethod(values = {"id", "order_no", "created_at", "gross_price_total"})
    public void getOrderQuickAction() {
    }

    /**
     * Adds driver, delivery and requested payment method ids, the gross total, and the active item
     * count.
     */
    @WelroRiaLazyMethod(values = {"id", "updated_at", "terminal_short_id", "order_no", "status", "progress_status",
            "target", "gross_price_total", "driver_id", "active_order_items_count", "requested_payment_method_id",
            "push_type", "delivery_id"})
    public void getOrdersForDeliverySettlement() {
    }

    /**
     * Only identification and the gross total are loaded.
     */
    @WelroRiaLazyMethod(values = {"id", "terminal_short_id", "order_no", "gross_price_total"})
    public void getOrdersForReservation() {
    }
}
