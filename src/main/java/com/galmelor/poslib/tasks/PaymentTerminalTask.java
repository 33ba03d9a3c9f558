/*
 * Runs a card sale on a payment terminal off the main thread and reports the outcome to an
 * OnTerminalPayment listener on the main thread. start stores the listener and amount and, when a
 * device is given, queues runTransaction on the inherited executor. runTransaction builds a
 * protocol-specific factory, starts a NetworkTerminalThread, sends the sale command and turns the
 * reply into a TerminalStatus. It then stores a transaction record for most protocols and posts a
 * success, failure, not-supported or error callback through handler. The notify methods share the
 * subscribed flag and listener field: they call the listener only while subscribed and clear it
 * afterwards, so unsubscribe silences any result still in flight.
 */
package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.NetworkTerminalThread;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.device.terminal.factories.eservice.EServiceTerminalConnection;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import org.json.JSONObject;

/**
 * Sends a sale command to a payment terminal on a background thread
 */
public class PaymentTerminalTask extends PaymentTaskInterface {
    /**
     * Passed to the terminal factory and used when the transaction record is stored.
     */
    public final POSlibApp app;

    public final User cashier;
    public final Order order;
    /**
     * Included in the charged amount; runTransaction subtracts it to get the sale base, so a
     * charge of 25.00 with a tip of 5.00 sends a base of 20.00 plus a tip of 5.00.
     */
    public final double tip;
    /**
     * Null until runTransaction builds it; unsubscribe and setListener check for that before using
     * it.
     */
    public TerminalAbstractFactory terminalFactory;
    public Device device;
    public NetworkTerminalThread terminalThread;
    /**
     * Each start overload overwrites this, and the overload without an amount passes the current
     * value back in.
     */
    public double amount;
    /**
     * Sent to the terminal only when order is null; otherwise the order's own table number is
     * used.
     */
    public final int tableNo;

    /**
     * Volatile because unsubscribe writes it on the caller's thread while runTransaction reads it
     * on the executor thread.
     */
    public volatile boolean subscribed = true;

    public OnTerminalPayment listener;

    private void notifyNotSupported() {
        if (subscribed) {
            listener.onTerminalNotSupported();
            listener = null;
        }
    }

    /**
     * Runs on the executor, then stops the network thread; any failure is only logged.
     */
    private void sendCancel(Object cancel) {
        try {
            terminalFactory.sendCancelCommand(cancel);
            if (terminalThread != null) {
                terminalThread.stopThread();
            }
        } catch (Exception e) {
            Log.e(PaymentTerminalTask.class.getName(), e.toString(), e);
        }
    }

    /**
     * The reported amount starts as chargedAmount, becomes transaction_amount if the terminal
     * supplied it, and becomes transaction_amount_in_terminal_currency if that key is present,
     * since it is checked last. For example, extra info holding 20.0 and 18.5 for those keys
     * reports 18.5. Missing keys are filled with chargedAmount plus the rounded tip, and the
     * protocol and SALE type are always added.
     */
    public final void notifySuccess(final double chargedAmount, final PaymentTerminalInfo info, final PaymentMethod terminalPayment) {
        if (subscribed) {
            double terminalAmount = chargedAmount;
            try {
                if (info.getExtraInfo() != null) {
                    JSONObject json = new JSONObject(info.getExtraInfo());
                    if (!json.has("transaction_amount")) {
                        json.put("transaction_amount", chargedAmount + PBLUtils.round(info.getTip()));
                    } else {
                        terminalAmount = json.getDouble("transaction_amount");
                    }
                    if (!json.has("transaction_amount_in_terminal_currency")) {
                        json.put("transaction_amount_in_terminal_currency", chargedAmount + PBLUtils.round(info.getTip()));
                    } else {
                        terminalAmount = json.getDouble("transaction_amount_in_terminal_currency");
                    }
                    json.put("terminal_protocol", info.getProtocol().toString());
                    json.put("transaction_type", PaymentTerminalTransactionType.SALE);

                    info.setExtraInfo(json.toString());
                    Log.d(PaymentTerminalTask.class.getSimpleName(), json.toString());
                }
            } catch (Exception e) {
                Log.e(PaymentTerminalTask.class.getSimpleName(), e.toString(), e);
            }
            listener.onTerminalPaymentSuccess(terminalAmount, info, terminalPayment);
            listener = null;
        }
    }

    public final void notifyFailure(final double amount, final PaymentTerminalInfo info, final PaymentMethod paymentMethod) {
        if (subscribed) {
            // Failure from a terminal reply, so no exception is passed.
            listener.onTerminalPaymentFailure(amount, info, null, paymentMethod);
            listener = null;
        }
    }

    public final void notifyError(final Device device, final double amount, final Exception exception, final PaymentMethod paymentMethod) {
        if (subscribed) {
            // No terminal reply exists here, so an info object carrying only the protocol is built
            // for the listener.
            PaymentTerminalInfo infoError = new PaymentTerminalInfo(device.getTerminalProtocol());
            listener.onTerminalPaymentFailure(amount, infoError, exception, paymentMethod);
            listener = null;
        }
    }

    /**
     * run transaction on background thread
     */
    public final void runTransaction(Device insDevice, PaymentMethod paymentTerminal, double insChargedAmount) {
        try {
            // The factory receives the listener current at this moment, so start must set it
            // before this runs.
            terminalFactory = TerminalAbstractFactory.getFactory(insDevice.getTerminalProtocol(), insDevice, app, this, listener, paymentTerminal);
            terminalThread = new NetworkTerminalThread(terminalFactory, listener);
            terminalThread.start();

            // The table number and transaction id come from the order when one exists; otherwise
            // the tableNo field and a null id are used.
            PaymentTerminalInfo info = terminalFactory.sendCommand(terminalFactory.getSaleCommand(insChargedAmount - tip, cashier, order != null ? order.getTableNo() : tableNo, tip, order != null ? order.getTransactionId() : null));

            Device.TerminalProtocol terminalProtocol = insDevice.getTerminalProtocol();

            // Stays error when the terminal gives no reply or no status, which leads to a failure
            // callback.
            TerminalStatus status = TerminalStatus.error;

            if (info != null && info.getTransactionStatus() != null) {
                status = terminalFactory.parseTerminalStatus(info);
                // For do_completion the task waits one second, sends the do-transaction command,
                // and uses that second status in place of the first.
                if (status == TerminalStatus.do_completion) {
                    Thread.sleep(1000);
                    status = terminalFactory.parseTerminalStatus(terminalFactory.sendCommand(terminalFactory.getDoTransactionCommand()));
                }
            }

            // TellaLix, PAX and PAX_ELAVON get no transaction record here; every other protocol
            // stores one whenever the terminal answered, even with no status.
            if (info != null
                    && terminalProtocol != Device.TerminalProtocol.TellaLix
                    && terminalProtocol != Device.TerminalProtocol.PAX
                    && terminalProtocol != Device.TerminalProtocol.PAX_ELAVON) {
                // The record needs a status, so a missing one is stored as error.
                if (info.getTransactionStatus() == null) {
                    info.setTransactionStatus(TerminalStatus.error.name());
                }
                // The order is linked only while still subscribed. The amount is the terminal's
                // when positive, otherwise the charged amount, and the tip is this task's tip plus
                // the terminal's.
                PaymentTerminalTransaction.generatePaymentTerminalInfo(app, info, subscribed ? order : null, cashier, insDevice,
                        PaymentTerminalTransaction.TransactionType.sale, info.getAmount() > 0 ? info.getAmount() : insChargedAmount,
                        PBLUtils.round(tip + info.getTip()));
            }
            // An unknown status posts no callback, so the listener is not called for it.
            if (status == TerminalStatus.ok) {
                handler.post(() -> notifySuccess(insChargedAmount, info, paymentTerminal));
            } else if (status != TerminalStatus.unknown) {
                handler.post(() -> notifyFailure(insChargedAmount, info, paymentTerminal));
            }
            if (terminalThread != null) {
                terminalThread.stopThread();
            }
        } catch (CommandNotSupportedException csne) {
            // Posted to the main thread like the other callbacks; the network thread is stopped on
            // this path as well.
            handler.post(this::notifyNotSupported);
            if (terminalThread != null) {
                terminalThread.stopThread();
            }
            Log.e(PaymentTerminalSettlementTask.class.getName(), csne.toString(), csne);
        } catch (Exception e) {
            Log.e(PaymentTerminalTask.class.getName(), e.toString(), e);
            // Also reached when the one-second wait is interrupted.
            handler.post(() -> notifyError(insDevice, insChargedAmount, e, paymentTerminal));
            if (terminalThread != null) {
                terminalThread.stopThread();
            }
        }
    }

    /**
     * Uses table number 0 for the table-less form.
     */
    public PaymentTerminalTask(POSlibApp app, double amount, User cashier, Order order, double tip) {
        this(app, amount, cashier, order, tip, 0);
    }

    public PaymentTerminalTask(POSlibApp app, double amount, User cashier, Order order, double tip, int tableNo) {
        this.app = app;
        this.amount = amount;
        this.cashier = cashier;
        this.order = order;
        this.tip = tip;
        this.tableNo = tableNo;
        // Bound to the main looper, so every notify method runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // An order still numbered -1 gets the next number and timestamps here, before any
        // transaction runs; getFirstOrderItemDate receives the current date.
        if (order != null && order.getOrderNo() == -1) {
            order.setOrderNo(PBLDbUtils.getOrderNo());
            order.setCreatedAt(order.getFirstOrderItemDate(PBLDateUtils.getDate()));
            order.setUpdatedAt(order.getCreatedAt());
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public void setListener(OnTerminalInfo insListener) {
        // The listener must be an OnTerminalPayment, or the cast throws.
        listener = (OnTerminalPayment) insListener;
        if (terminalThread != null) {
            terminalThread.setListener(insListener);
        }
        // An EService factory is also told about the new listener through onRotate.
        if (terminalFactory instanceof EServiceTerminalConnection) {
            ((EServiceTerminalConnection) terminalFactory).onRotate();
        }
    }

    @Override
    public void unsubscribe(boolean cancel) {
        // The cancel command is sent only if a factory exists and returns one; it goes through the
        // executor, off the caller's thread.
        if (cancel && terminalFactory != null) {
            Object cancelObject = terminalFactory.getCancelCommand();
            if (cancelObject != null) {
                getExecutor().execute(() -> sendCancel(cancelObject));
            }
        }
        // Cleared even without cancel, so callbacks posted later find subscribed false and do
        // nothing.
        subscribed = false;
    }

    public void start(Device device, OnTerminalPayment listener, double amount, PaymentMethod paymentTerminal) {
        this.listener = listener;
        this.amount = amount;
        // With a null device nothing is queued and the listener is never called.
        if (device != null) {
            getExecutor().execute(() -> runTransaction(device, paymentTerminal, amount));
        }
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public User getCashier() {
        return cashier;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public double getTip() {
        return tip;
    }

    @Override
    public boolean isSubscribe() {
        return subscribed;
    }

    public void start(OnTerminalPayment callback, double amount, PaymentMethod paymentTerminal) {
        // Uses the device given to setDevice.
        start(device, callback, amount, paymentTerminal);
    }

    public void start(Device device, OnTerminalPayment callback, PaymentMethod paymentTerminal) {
        start(device, callback, amount, paymentTerminal);
    }
}
