package com.galmelor.poslib.utils;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.OrderPrintEventTableWelroRia;

/**
 * Reads what was printed for an order from its print events: the receipt, the trial print, what
 * the kitchen was told, and the kitchen statuses still waiting for a printer.
 */
public class PBLOrderPrintEventUtils {

    /**
     * The status of the order's latest receipt event; not_printed when there is none.
     */
    public static ReceiptStatus getReceiptStatusForOrder(UUID orderId) {
        if (orderId == null) {
            return ReceiptStatus.not_printed;
        }
        List<OrderPrintEvent> events = OrderPrintEventTableWelroRia.get(new WelroRiaWhereBuilder()
                .eq("order_id", orderId).eq("type", OrderPrintType.receipt).eq("active", true).and(3).build(), "created_at DESC", 1, 0);
        return events.isEmpty() || events.get(0).getReceiptStatus() == null ? ReceiptStatus.not_printed : events.get(0).getReceiptStatus();
    }

    public static ReceiptStatus getReceiptStatusForOrder(Order order) {
        return getReceiptStatusForOrder(order.getId());
    }

    public static boolean isTrialPrintedForOrder(Order order) {
        return OrderPrintEventTableWelroRia.countOf(new WelroRiaWhereBuilder().eq("order_id", order.getId())
                .eq("type", OrderPrintType.trial).eq("active", true).and(3).build()) > 0;
    }

    /**
     * Whether the kitchen was told about the line (by the given printer, or by any when null).
     */
    public static boolean isKitchenNotifiedInOrderItem(Order order, OrderItem orderItem, Printer printer) {
        WelroRiaWhereBuilder where = new WelroRiaWhereBuilder().eq("order_item_id", orderItem.getId())
                .eq("type", OrderPrintType.kitchen_notified).eq("active", true).and(3);
        if (printer != null) {
            where.eq("printer_id", printer.getId()).and(2);
        }
        return OrderPrintEventTableWelroRia.countOf(where.build()) > 0;
    }

    /**
     * The kitchen statuses of the line still waiting for the printer.
     */
    public static Set<String> getKitchenStatusForOrderItem(Order order, OrderItem orderItem, Printer printer) {
        Set<String> statuses = new LinkedHashSet<>();
        for (OrderPrintEvent event : pendingStatuses("order_item_id", orderItem.getId(), printer)) {
            if (event.getBundle() != null) {
                statuses.add(event.getBundle());
            }
        }
        return statuses;
    }

    /**
     * The first waiting event of this kitchen status on the order, or null.
     */
    public static OrderPrintEvent getKitchenStatusForOrder(KitchenStatus status, Order order, Printer printer) {
        for (OrderPrintEvent event : pendingStatuses("order_id", order.getId(), printer)) {
            if (status.name().equals(event.getBundle())) {
                return event;
            }
        }
        return null;
    }

    /**
     * Marks the line's waiting statuses for the printer as printed.
     */
    public static void removeKitchenStatusForOrderItem(Order order, OrderItem orderItem, POSlibApp app, Printer printer) {
        markPrinted(pendingStatuses("order_item_id", orderItem.getId(), printer), null);
    }

    public static void removeKitchenStatusForOrder(Order order, KitchenStatus status, POSlibApp app, Printer printer) {
        markPrinted(pendingStatuses("order_id", order.getId(), printer), status.name());
    }

    static List<OrderPrintEvent> pendingStatuses(String column, UUID id, Printer printer) {
        WelroRiaWhereBuilder where = new WelroRiaWhereBuilder().eq(column, id).eq("type", OrderPrintType.kitchen_status)
                .notEq("receipt_status", ReceiptStatus.printed).eq("active", true).and(4);
        if (printer != null) {
            where.eq("printer_id", printer.getId()).and(2);
        }
        return OrderPrintEventTableWelroRia.get(where.build(), "created_at");
    }

    static void markPrinted(List<OrderPrintEvent> events, String bundle) {
        for (OrderPrintEvent event : events) {
            if (bundle == null || bundle.equals(event.getBundle())) {
                event.setReceiptStatus(ReceiptStatus.printed);
                event.setSynced(false);
                event.setUpdatedAt(PBLDateUtils.getDate());
            }
        }
        try {
            OrderPrintEventTableWelroRia.persist(events);
        } catch (SQLException e) {
            Log.e(PBLOrderPrintEventUtils.class.getSimpleName(), e.toString(), e);
        }
    }
}
