/*
 * Reconciles records received from other devices with the rows already stored, deciding for each
 * one whether the incoming copy replaces the stored row or the stored row is kept and patched. For
 * general beans, verifyBean asks checkBeanStatus for a verdict. It then either persists the
 * incoming bean, first merging stored kitchen progress into order items with mergeOrderItemState,
 * or writes a partial update built by buildOrderItemUpdate plus sync markers. Orders take their
 * own path: verifyOrder asks shouldApplyOrder, then persists and broadcasts the order through
 * broadcastOrder, or applies a guarded partial update. Verdicts weigh the active flag and status
 * transitions first, finished flags next and update time last.
 */
package com.galmelor.poslib.sync;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.util.List;
import java.util.UUID;

import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.TableUtils;
import org.welroria.generated.UserTableWelroRia;

/**
 * Holds no state; every method is static and each verify method runs its work inside a transaction
 * ended in finally.
 */
public class SyncServiceUtils implements Constants {

    /**
     * Compares an incoming bean with the stored one and decides whether the incoming
     * state may replace it (ok), is stale (older) or conflicts with it (bad).
     */
    public static CheckBeanStatus checkBeanStatus(CheckBeanInterface newBean) {
        // Looks up the stored row by a quoted id filter. When none exists every check is skipped
        // and the result is ok, so a first arrival is always stored.
        AbstractBean oldAbstractBean = newBean.getOldAbstractBean("id=\"" + newBean.getId() + "\"");
        AbstractBean newAbstractBean = (AbstractBean) newBean;
        if (oldAbstractBean != null) {

            // For every type but OrderTaxTotalizer, deactivating a stored row always wins and
            // reviving an inactive one is always bad. Equal active flags fall through to the later
            // checks.
            if (!(newAbstractBean instanceof OrderTaxTotalizer)) {
                if (!oldAbstractBean.isActive() && newAbstractBean.isActive()) {
                    return CheckBeanStatus.bad;
                } else if (oldAbstractBean.isActive() && !newAbstractBean.isActive()) {
                    return CheckBeanStatus.ok;
                }
            }

            // Only the four status-carrying types fill the status pair, and only CashReport and
            // WorkTime fill the finished pair. Any other type goes straight to the update-time
            // check.
            Status status = null;
            Status oldStatus = null;
            Boolean isFinishedNew = null;
            Boolean isFinishedOld = null;

            if (newAbstractBean instanceof AppliedDiscount && oldAbstractBean instanceof AppliedDiscount) {
                status = ((AppliedDiscount) newAbstractBean).getStatus();
                oldStatus = ((AppliedDiscount) oldAbstractBean).getStatus();
            } else if (newAbstractBean instanceof OrderItemIngredient && oldAbstractBean instanceof OrderItemIngredient) {
                status = ((OrderItemIngredient) newAbstractBean).getStatus();
                oldStatus = ((OrderItemIngredient) oldAbstractBean).getStatus();
            } else if (newAbstractBean instanceof OrderTaxTotalizer && oldAbstractBean instanceof OrderTaxTotalizer) {
                status = ((OrderTaxTotalizer) newAbstractBean).getStatus();
                oldStatus = ((OrderTaxTotalizer) oldAbstractBean).getStatus();
            } else if (newAbstractBean instanceof OrderItem && oldAbstractBean instanceof OrderItem) {
                status = ((OrderItem) newAbstractBean).getStatus();
                oldStatus = ((OrderItem) oldAbstractBean).getStatus();
            } else if (newAbstractBean instanceof CashReport && oldAbstractBean instanceof CashReport) {
                isFinishedNew = ((CashReport) newAbstractBean).isFinished();
                isFinishedOld = ((CashReport) oldAbstractBean).isFinished();
                // A stored report that is not yet synced passes that false flag on to the incoming
                // report, so an unpushed local change is not marked as synced when the incoming
                // copy is persisted.
                if (!((CashReport) oldAbstractBean).isSynced()) {
                    ((CashReport) newAbstractBean).setSynced(((CashReport) oldAbstractBean).isSynced());
                }
            } else if (newAbstractBean instanceof WorkTime && oldAbstractBean instanceof WorkTime) {
                // A work time counts as finished once it has an end time. Unlike CashReport, the
                // stored synced flag is copied whether it is true or false.
                isFinishedNew = ((WorkTime) newAbstractBean).getEndsAt() != null;
                isFinishedOld = ((WorkTime) oldAbstractBean).getEndsAt() != null;
                ((WorkTime) newAbstractBean).setSynced(((WorkTime) oldAbstractBean).isSynced());
            }

            // Both statuses must be non-null. The same status on both sides and unlisted pairs
            // fall through. Example: stored paid with incoming refunded gives ok, while stored
            // paid with incoming open gives bad.
            if (oldStatus != null & status != null) {
                switch (oldStatus) {
                    case open:
                        if (status == Status.paid || status == Status.rejected || status == Status.refunded) {
                            Log.i("GalmeLor", "Updated checkBean status open");
                            return CheckBeanStatus.ok;
                        }
                        break;
                    case paid:
                        if (status == Status.refunded) {
                            return CheckBeanStatus.ok;
                        } else if (status == Status.rejected || status == Status.open) {
                            Log.i("GalmeLor", "Updated checkBean status paid");
                            return CheckBeanStatus.bad;
                        }
                        break;
                    case refunded:
                        if (status == Status.open || status == Status.paid || status == Status.rejected) {
                            Log.i("GalmeLor", "Updated checkBean status refunded");
                            return CheckBeanStatus.bad;
                        }
                        break;
                    case rejected:
                        if (status == Status.open) {
                            Log.i("GalmeLor", "Updated checkBean status rejected");
                            return CheckBeanStatus.bad;
                        } else if (status == Status.paid || status == Status.refunded) {
                            return CheckBeanStatus.ok;
                        }
                        break;
                }
            }

            // Finishing is one-way: a finished stored row with an unfinished incoming copy is bad,
            // the reverse is ok, and equal flags go on to the time check.
            if (isFinishedOld != null & isFinishedNew != null) {
                if (isFinishedOld && !isFinishedNew) {
                    Log.i("GalmeLor", "Updated checkBean finished");
                    return CheckBeanStatus.bad;
                } else if (isFinishedNew && !isFinishedOld) {
                    return CheckBeanStatus.ok;
                }
            }

            // An equal update time counts as older, so the incoming copy must be strictly newer.
            // Example: stored 1000 ms with incoming 1000 ms gives older, while incoming 1001 ms
            // gives ok.
            if (oldAbstractBean.getUpdatedAt().after(newAbstractBean.getUpdatedAt()) || oldAbstractBean.getUpdatedAt().equals(newAbstractBean.getUpdatedAt())) {
                Log.w("GalmeLor", "Updated checkBean status updated, old: " + oldAbstractBean.getUpdatedAt() + ", new: " + newAbstractBean.getUpdatedAt() + " old sync: " + oldAbstractBean.getSyncOrder() + ", new sync: " + newAbstractBean.getSyncOrder() + " isSynced: " + ((PushableAbstractBean) oldAbstractBean).isSynced());
                return CheckBeanStatus.older;
            }
        }
        return CheckBeanStatus.ok;
    }

    /** Keeps the kitchen progress of the stored item when it is newer than the incoming one. */
    static public void mergeOrderItemState(OrderItem orderItem) {
        // Changes only the incoming object, before it is persisted, so fields copied from the
        // stored row survive the overwrite. With no stored row nothing changes, and an incoming
        // null notify time stays null.
        OrderItem oldAbstractBean = (OrderItem) orderItem.getOldAbstractBean("id=\"" + orderItem.getId() + "\"");
        if (oldAbstractBean != null) {
            // When both are set the stored notify time is copied unless the incoming one is newer.
            if (oldAbstractBean.getKitchenNotifiedAt() != null && orderItem.getKitchenNotifiedAt() != null && oldAbstractBean.getKitchenNotifiedAt().after(orderItem.getKitchenNotifiedAt())) {
                orderItem.setKitchenNotifiedAt(oldAbstractBean.getKitchenNotifiedAt());
            } else if (oldAbstractBean.getKitchenNotifiedAt() != null && orderItem.getKitchenNotifiedAt() != null && !orderItem.getKitchenNotifiedAt().after(oldAbstractBean.getKitchenNotifiedAt())) {
                orderItem.setKitchenNotifiedAt(oldAbstractBean.getKitchenNotifiedAt());
            }
            // Stored progress with a later time wins, and its quantity travels with it. Example:
            // stored 10:05 with incoming 10:00 keeps the stored status, time and quantity.
            if (orderItem.getProgressStatusUpdatedAt() != null && oldAbstractBean.getProgressStatusUpdatedAt() != null && oldAbstractBean.getProgressStatusUpdatedAt().after(orderItem.getProgressStatusUpdatedAt())) {
                orderItem.setProgressStatusUpdatedAt(oldAbstractBean.getProgressStatusUpdatedAt());
                orderItem.setProgressStatus(oldAbstractBean.getProgressStatus());
                orderItem.setQuantity(oldAbstractBean.getQuantity());
            } else if (orderItem.getProgressStatusUpdatedAt() != null && oldAbstractBean.getProgressStatusUpdatedAt() != null && !oldAbstractBean.getProgressStatusUpdatedAt().equals(orderItem.getProgressStatusUpdatedAt())
                    && !oldAbstractBean.isSynced() && oldAbstractBean.isPushTypeUpdatedFromKitchen()) {
                // Reached when both times exist and the incoming one is later. A stored kitchen
                // change that is still unsynced is kept over the incoming progress.
                orderItem.setProgressStatusUpdatedAt(oldAbstractBean.getProgressStatusUpdatedAt());
                orderItem.setProgressStatus(oldAbstractBean.getProgressStatus());
                orderItem.setQuantity(oldAbstractBean.getQuantity());
            } else if (oldAbstractBean.getProgressStatusUpdatedAt() != null && orderItem.getProgressStatusUpdatedAt() == null) {
                // An incoming item without a progress time inherits the stored progress.
                orderItem.setProgressStatusUpdatedAt(oldAbstractBean.getProgressStatusUpdatedAt());
                orderItem.setProgressStatus(oldAbstractBean.getProgressStatus());
                orderItem.setQuantity(oldAbstractBean.getQuantity());
            }
            // Once set, the completion time is kept; an incoming null never clears it.
            if (oldAbstractBean.getCompletedAt() != null && orderItem.getCompletedAt() == null) {
                orderItem.setCompletedAt(oldAbstractBean.getCompletedAt());
            }
        }
    }

    /** Adds to the builder only those kitchen fields of the incoming item that are newer than the stored ones. */
    static public void buildOrderItemUpdate(OrderItem orderItem, WelroRiaUpdateBuilder builder) {
        // Used when the incoming item is older or conflicting. Instead of replacing the row, it
        // adds only fields that move kitchen progress forward, and the caller applies the builder.
        // Nothing is added when no stored row exists.
        OrderItem oldAbstractBean = (OrderItem) orderItem.getOldAbstractBean("id=\"" + orderItem.getId() + "\"");
        if (oldAbstractBean != null) {
            // order_id is added only when both notify times exist and the incoming one is later. A
            // first notify time adds only kitchen_notified_at.
            if (oldAbstractBean.getKitchenNotifiedAt() != null && orderItem.getKitchenNotifiedAt() != null && orderItem.getKitchenNotifiedAt().after(oldAbstractBean.getKitchenNotifiedAt())) {
                builder.put("order_id", orderItem.getOrder());
                builder.put("kitchen_notified_at", orderItem.getKitchenNotifiedAt());
            } else if (oldAbstractBean.getKitchenNotifiedAt() == null && orderItem.getKitchenNotifiedAt() != null) {
                builder.put("kitchen_notified_at", orderItem.getKitchenNotifiedAt());
            }
            // Status, time and quantity are written together when the incoming time is later or
            // the stored one is missing. Example: stored null with incoming 10:00 writes all
            // three.
            if (orderItem.getProgressStatusUpdatedAt() != null && oldAbstractBean.getProgressStatusUpdatedAt() != null && orderItem.getProgressStatusUpdatedAt().after(oldAbstractBean.getProgressStatusUpdatedAt())) {
                builder.put("progress_status", orderItem.getProgressStatus());
                builder.put("progress_status_updated_at", orderItem.getProgressStatusUpdatedAt());
                builder.put("quantity", orderItem.getQuantity());
            } else if (orderItem.getProgressStatusUpdatedAt() != null && oldAbstractBean.getProgressStatusUpdatedAt() == null) {
                builder.put("progress_status", orderItem.getProgressStatus());
                builder.put("progress_status_updated_at", orderItem.getProgressStatusUpdatedAt());
                builder.put("quantity", orderItem.getQuantity());
            }
            // completed_at is only filled in, never overwritten.
            if (orderItem.getCompletedAt() != null && oldAbstractBean.getCompletedAt() == null) {
                builder.put("completed_at", orderItem.getCompletedAt());
            }
            // Clears the read-only mark on the loaded object too, matching the is_read_only false
            // that verifyBean writes.
            if (oldAbstractBean.isReadOnly()) {
                oldAbstractBean.markNotReadOnly();
            }
        }
    }

    /**
     * Returns the order id for order items and for food-alert kitchen alerts that have an order,
     * otherwise null. Exceptions are rethrown unchanged after the transaction is ended.
     */
    public static UUID verifyBean(CheckBeanInterface checkBean) throws Exception {
        WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
        UUID orderId = null;
        try {
            PBLDbUtils.beginTransaction();
            // checkBeanStatus may already have changed the synced flag of an incoming CashReport
            // or WorkTime before it is persisted below.
            CheckBeanStatus checkBeanStatus = checkBeanStatus(checkBean);
            // For older or bad beans the stored row stays, but it takes the incoming sync order,
            // loses its read-only mark and is marked synced. Order items also get newer kitchen
            // fields, and cash report entries get the incoming number and row number.
            if (checkBeanStatus == CheckBeanStatus.older || checkBeanStatus == CheckBeanStatus.bad) {
                if (checkBean instanceof OrderItem) {
                    buildOrderItemUpdate((OrderItem) checkBean, builder);
                    orderId = ((OrderItem) checkBean).getOrderId();
                } else if (checkBean instanceof CashReportEntries) {
                    builder.put("number", ((CashReportEntries) checkBean).getNumber());
                    builder.put("row_number", ((CashReportEntries) checkBean).getRowNumber());
                }
                builder.put("sync_order_column", ((AbstractBean) checkBean).getSyncOrder());
                builder.put("is_read_only", false);
                builder.put("is_synced", true);
                ((WelroRiaInterface) checkBean).update(builder);
            } else {
                if (checkBean instanceof KitchenAlert) {
                    if (((KitchenAlert) checkBean).getType() == KitchenAlert.KitchenAlertType.food_alert && checkBean.getOrder() != null) {
                        orderId = checkBean.getOrder().getId();
                    }
                }
                // Merging before persist keeps newer stored kitchen progress from being
                // overwritten.
                if (checkBean instanceof OrderItem) {
                    mergeOrderItemState(((OrderItem) checkBean));
                    orderId = ((OrderItem) checkBean).getOrderId();
                }
                TableUtils.persist((WelroRiaInterface) checkBean);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            PBLDbUtils.endTransaction();
        }
        return orderId;
    }

    /**
     * Decides whether an incoming order may replace the stored one; no stored order means true. An
     * inactive incoming order always applies, even over an inactive stored one, while an active
     * incoming order never revives an inactive stored order.
     */
    public static boolean shouldApplyOrder(Order newOrder, Order oldOrder) {
        if (oldOrder != null) {
            if (!newOrder.isActive()) {
                return true;
            }
            if (!oldOrder.isActive()) {
                Log.w("GalmeLor", "checkOrder false");
                return false;
            }
            Status status = newOrder.getStatus();
            // Status transitions decide before time. Example: stored deposit with incoming paid
            // gives true even when the incoming copy is older. The same status and unlisted pairs
            // fall through.
            switch (oldOrder.getStatus()) {
                case open:
                    if (status == Status.paid || status == Status.rejected || status == Status.refunded || status == Status.deposit || status == Status.deposit_cancelled) {
                        return true;
                    }
                    break;
                case paid:
                    if (status == Status.refunded) {
                        return true;
                    } else if (status == Status.rejected || status == Status.open || status == Status.deposit || status == Status.deposit_cancelled) {
                        Log.w("GalmeLor", "checkOrder paid");
                        return false;
                    }
                    break;
                case refunded:
                    if (status == Status.open || status == Status.paid || status == Status.rejected || status == Status.deposit || status == Status.deposit_cancelled) {
                        Log.w("GalmeLor", "checkOrder refunded");
                        return false;
                    }
                    break;
                case rejected:
                    if (status == Status.open) {
                        Log.w("GalmeLor", "checkOrder rejested");
                        return false;
                    } else if (status == Status.paid || status == Status.refunded || status == Status.deposit || status == Status.deposit_cancelled) {
                        return true;
                    }
                    break;
                case deposit:
                    if (status == Status.open || status == Status.rejected) {
                        Log.w("GalmeLor", "checkOrder deposit");
                        return false;
                    } else if (status == Status.paid || status == Status.refunded || status == Status.deposit_cancelled) {
                        return true;
                    }
                    break;
                case deposit_cancelled:
                    if (status == Status.open || status == Status.rejected || status == Status.deposit) {
                        Log.w("GalmeLor", "checkOrder deposit c");
                        return false;
                    } else if (status == Status.paid || status == Status.refunded) {
                        return true;
                    }
                    break;
            }
            // Equal update times count as not newer and give false.
            if (oldOrder.getUpdatedAt().after(newOrder.getUpdatedAt()) || oldOrder.getUpdatedAt().equals(newOrder.getUpdatedAt())) {
                Log.w("GalmeLor", "checkOrder older: " + newOrder.getUpdatedAt().getTime() + ", " + oldOrder.getUpdatedAt().getTime() + " no: " + newOrder.getOrderNo() + ", active: " + newOrder.isActive());
                return false;
            }
        }
        return true;
    }

    /**
     * The passing key joins a fixed prefix with the intent action, so the action should be set
     * before this call. The order is attached through prepareBeanToPass, then the intent is
     * broadcast.
     */
    public static void broadcastOrder(Intent intent, Order order, POSlibApp app) {
        app.prepareBeanToPass(intent, order, "order_from_other_device" + intent.getAction(), PBLCommunicationUtils.getPassOrderSync(order.getId()));
        app.sendBroadcast(intent);
    }

    /**
     * Returns true when an applied order targets delivery, or when the target moves away from a
     * stored delivery target. Failures are logged and sent to Sentry instead of rethrown, and
     * orderChanged runs after the transaction either way.
     */
    public static boolean verifyOrder(Order newOrder, POSlibApp app, boolean persistOrder) throws Exception {
        Intent intent = new Intent();
        Status newOrderStatus = newOrder.getStatus();
        Target newOrderTarget = newOrder.getTarget();
        boolean isDelivery = false;
        try {
            PBLDbUtils.beginTransaction();
            Order oldOrder = (Order) newOrder.getOldAbstractBean("id=\"" + newOrder.getId() + "\"");
            if (oldOrder != null) {
                // Example: a stored delivery target with a different incoming target sets
                // isDelivery even if the order is not applied.
                if (!newOrder.getTarget().equals(oldOrder.getTarget()) && oldOrder.getTarget().equals(Target.delivery)) {
                    isDelivery = true;
                }
            }
            if (shouldApplyOrder(newOrder, oldOrder)) {
                // A stored order with unpushed local changes keeps its push type and marks the
                // incoming copy unsynced. When the incoming kitchen progress is older or missing,
                // the stored progress and kitchen timing are kept.
                if (oldOrder != null && !oldOrder.isSynced()) {
                    newOrder.setPushType(oldOrder.getPushType());
                    newOrder.setSynced(false);
                    if (newOrder.getProgressStatusUpdatedAt() != null && oldOrder.getProgressStatusUpdatedAt() != null && newOrder.getProgressStatusUpdatedAt().before(oldOrder.getProgressStatusUpdatedAt())) {
                        newOrder.setProgressStatusUpdatedAt(oldOrder.getProgressStatusUpdatedAt());
                        newOrder.setProgressStatus(oldOrder.getProgressStatus());
                        newOrder.setKitchenNotifiedAt(oldOrder.getKitchenNotifiedAt());
                        newOrder.setKitchenStartedAt(oldOrder.getKitchenStartedAt());
                        newOrder.setKitchenLastStoppedAt(oldOrder.getKitchenLastStoppedAt());
                        newOrder.setDurationKitchen(oldOrder.getDurationKitchen());
                    } else if (newOrder.getProgressStatusUpdatedAt() == null && oldOrder.getProgressStatusUpdatedAt() != null) {
                        newOrder.setProgressStatusUpdatedAt(oldOrder.getProgressStatusUpdatedAt());
                        newOrder.setProgressStatus(oldOrder.getProgressStatus());
                        newOrder.setKitchenNotifiedAt(oldOrder.getKitchenNotifiedAt());
                        newOrder.setKitchenStartedAt(oldOrder.getKitchenStartedAt());
                        newOrder.setKitchenLastStoppedAt(oldOrder.getKitchenLastStoppedAt());
                        newOrder.setDurationKitchen(oldOrder.getDurationKitchen());
                    }
                }

                if (newOrderTarget.equals(Target.delivery)) {
                    isDelivery = true;
                }

                // Each handled status persists through PBLDbUtils.persistOrder when persistOrder
                // is true, otherwise through newOrder.persist, and then broadcasts. A status
                // without a case here is neither persisted nor broadcast.
                switch (newOrderStatus) {
                    case open:
                        if (newOrder.isActive()) {
                            // An active open order is announced as held, an inactive one as
                            // removed.
                            intent.setAction("action_sync_service_new_held_order");
                        } else {
                            intent.setAction("action_sync_service_remove_order");
                        }
                        if (oldOrder != null) {
                            // The synced flag is read back from the stored row, replacing any
                            // value set above, and the reminder flags are kept from the stored
                            // order.
                            List<Order> orders = OrderTableWelroRia.getOrderPushStatus("id = \"" + newOrder.getId() + "\"", null, 1, 0);
                            newOrder.setSynced(orders.get(0).isSynced());
                            newOrder.setTargetReminded(oldOrder.isTargetReminded());
                            newOrder.setCardReminded(oldOrder.isCardReminded());
                        }
                        if (persistOrder) {
                            PBLDbUtils.persistOrder(newOrder, newOrder.getUpdatedAt(), true);
                        } else {
                            newOrder.persist();
                        }
                        if (newOrder.getUser() != null) {
                            // Before broadcasting, the order's user is swapped for the one loaded
                            // by id from the user table.
                            newOrder.setUser(UserTableWelroRia.getUser(newOrder.getUser().getId()));
                        }
                        broadcastOrder(intent, newOrder, app);
                        break;
                    case deposit_cancelled:
                    case deposit:
                    case paid_refundable_deposit:
                    case refunded_refundable_deposit:
                        if (persistOrder) {
                            PBLDbUtils.persistOrder(newOrder, newOrder.getUpdatedAt(), true);
                        } else {
                            newOrder.persist();
                        }
                        broadcastOrder(intent, newOrder, app);
                        break;
                    case paid:
                        if (oldOrder != null) {
                            List<Order> orders = OrderTableWelroRia.getOrderPushStatus("id = \"" + newOrder.getId() + "\"", null, 1, 0);
                            newOrder.setSynced(orders.get(0).isSynced());
                        }
                        if (persistOrder) {
                            PBLDbUtils.persistOrder(newOrder, newOrder.getUpdatedAt(), true);
                        } else {
                            newOrder.persist();
                        }
                        if (newOrder.getUser() != null) {
                            newOrder.setUser(UserTableWelroRia.getUser(newOrder.getUser().getId()));
                        }
                        intent.setAction("action_sync_service_new_held_order");
                        broadcastOrder(intent, newOrder, app);
                        break;
                    case refunded:
                    case rejected:
                        // Refunded and rejected orders are announced as removed.
                        intent.setAction("action_sync_service_remove_order");
                        if (persistOrder) {
                            PBLDbUtils.persistOrder(newOrder, newOrder.getUpdatedAt(), true);
                        } else {
                            newOrder.persist();
                        }
                        broadcastOrder(intent, newOrder, app);
                        break;
                }
            } else {
                // Only reached with a stored order, because shouldApplyOrder returns true when
                // none exists. is_read_only false is always in the builder but is written only
                // when another field sets shouldUpdate.
                boolean shouldUpdate = false;
                WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
                builder.put("is_read_only", false);
                // A higher incoming sync order replaces the stored one together with the receipt
                // status from the web.
                if (oldOrder.getSyncOrder() < newOrder.getSyncOrder()) {
                    builder.put("sync_order_column", newOrder.getSyncOrder());
                    builder.put("receipt_status", newOrder.getReceiptStatusFromWeb());
                    shouldUpdate = true;
                }
                // Kitchen fields are written as a group when the incoming progress time is later
                // or the stored one is missing, mirroring the copy in the applied path.
                if (newOrder.getProgressStatusUpdatedAt() != null && oldOrder.getProgressStatusUpdatedAt() != null && newOrder.getProgressStatusUpdatedAt().after(oldOrder.getProgressStatusUpdatedAt())) {
                    builder.put("progress_status", newOrder.getProgressStatus());
                    builder.put("kitchen_notified_at", newOrder.getKitchenNotifiedAt());
                    builder.put("progress_status_updated_at", newOrder.getProgressStatusUpdatedAt());
                    builder.put("kitchen_started_at", newOrder.getKitchenStartedAt());
                    builder.put("kitchen_last_stopped_at", newOrder.getKitchenLastStoppedAt());
                    builder.put("kitchen_duration", newOrder.getDurationKitchen());
                    shouldUpdate = true;
                } else if (newOrder.getProgressStatusUpdatedAt() != null && oldOrder.getProgressStatusUpdatedAt() == null) {
                    builder.put("progress_status", newOrder.getProgressStatus());
                    builder.put("kitchen_notified_at", newOrder.getKitchenNotifiedAt());
                    builder.put("progress_status_updated_at", newOrder.getProgressStatusUpdatedAt());
                    builder.put("kitchen_started_at", newOrder.getKitchenStartedAt());
                    builder.put("kitchen_last_stopped_at", newOrder.getKitchenLastStoppedAt());
                    builder.put("kitchen_duration", newOrder.getDurationKitchen());
                    shouldUpdate = true;
                }
                // Same update time: the pending push type is cleared, so the row is always updated
                if (PBLDbUtils.equalsUpdatedAt(oldOrder, newOrder)) {
                    builder.putNull("push_type");
                    shouldUpdate = true;
                }
                if (shouldUpdate) {
                    // The filter matches only while the row still has the stored update time in
                    // milliseconds, so a row changed in the meantime is left as it is.
                    OrderTableWelroRia.update(builder, "id='" + oldOrder.getId() + "' AND updated_at=" + oldOrder.getUpdatedAt().getTime());
                }
                if (oldOrder.isReadOnly()) {
                    oldOrder.markNotReadOnly();
                }
            }
        } catch (Exception ex) {
            // Errors are sent as fatal events carrying the exception message and then logged; the
            // method still returns normally.
            SentryEvent event = new SentryEvent(ex);
            event.setLevel(SentryLevel.FATAL);
            Message message = new Message();
            message.setMessage(ex.getMessage());
            event.setMessage(message);
            Sentry.captureEvent(event);
            Log.e(SyncServiceUtils.class.getName(), ex.toString(), ex);
        } finally {
            PBLDbUtils.endTransaction();
        }
        // Runs after the transaction ends, also after a failure, using the incoming order's id.
        app.orderChanged(newOrder.getId(), null);
        return isDelivery;
    }

    /**
     * Verdict of checkBeanStatus: ok lets verifyBean persist the incoming bean, while older and
     * bad keep the stored row and patch it.
     */
    public enum CheckBeanStatus {
        ok,
        older,
        bad;

        /**
         * Builds a new array on each call, in declaration order: ok, older, bad.
         */
        public static CheckBeanStatus[] allValues() {
            CheckBeanStatus[] types = new CheckBeanStatus[3];
            types[0] = ok;
            types[1] = older;
            types[2] = bad;
            return types;
        }
    }
}
