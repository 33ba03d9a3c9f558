/*
 * Runs a terminal settlement on a shared background executor and reports the outcome once, through
 * a handler, to an OnTerminalSettlement listener. runSettlement builds the protocol factory,
 * starts a NetworkTerminalThread, sends the settlement command with the forceSettlement flag, and
 * maps the reply's status to a success or failure callback. Exceptions from the factory or the
 * command are mapped to the not-supported or failure callbacks. The volatile subscribed flag,
 * cleared by unsubscribe, suppresses callbacks that arrive after the caller has left.
 */
package com.galmelor.poslib.tasks;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.DeviceCommandException;
import com.galmelor.poslib.device.terminal.connection.NetworkTerminalThread;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalSettlement;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PaymentTerminalSettlementTask extends PaymentTaskInterface {
    /**
     * Static, so every settlement task shares one cached pool.
     */
    public static final Executor executor = Executors.newCachedThreadPool();
    public NetworkTerminalThread terminalThread;
    public volatile boolean subscribed = true;
    public final POSlibApp app;
    public OnTerminalSettlement listener;
    public final Device device;
    public final boolean forceSettlement;
    public final PaymentMethod paymentMethod;

    public PaymentTerminalSettlementTask(POSlibApp app, Device device, OnTerminalSettlement listener, PaymentMethod paymentMethod) {
        this.app = app;
        this.listener = listener;
        this.device = device;
        // The short constructor always asks for a non-forced settlement.
        this.forceSettlement = false;
        this.paymentMethod = paymentMethod;
    }

    public PaymentTerminalSettlementTask(POSlibApp app, Device device,
                                         OnTerminalSettlement listener, PaymentMethod paymentMethod, boolean forceSettlement) {
        this.app = app;
        this.listener = listener;
        this.device = device;
        this.forceSettlement = forceSettlement;
        this.paymentMethod = paymentMethod;

    }

    /**
     * The listener given here replaces the one from the constructor once the background run
     * begins.
     */
    public void start(OnTerminalInfo listener) {
        executor.execute(() -> runSettlement(listener));
    }

    public final void runSettlement(OnTerminalInfo listener) {
        this.listener = (OnTerminalSettlement) listener;

        try {
            // With no device, nothing is sent and no callback fires.
            if (device != null) {
                TerminalAbstractFactory terminalFactory = TerminalAbstractFactory.getFactory(device.
                        getTerminalProtocol(), device, app, this, this.listener, paymentMethod);
                terminalThread = new NetworkTerminalThread(terminalFactory, this.listener);
                terminalThread.start();

                SettlementStatus status = SettlementStatus.error;
                PaymentTerminalInfo paymentResDto = terminalFactory
                        .sendCommand(terminalFactory.getDoSettlementCommand(forceSettlement));
                // A null reply or a missing status leaves status at error, which is reported as a
                // failure.
                if (paymentResDto != null && paymentResDto.getTransactionStatus() != null) {
                    status = terminalFactory.parseSettlementStatus(paymentResDto.getTransactionStatus());
                }

                // Only error and ok produce a callback; any other parsed status leaves the
                // listener uncalled.
                if (status == SettlementStatus.error) {
                    handler.post(this::notifySettlementFailure);
                } else if (status == SettlementStatus.ok) {
                    handler.post(this::notifySettlementSuccess);
                }
            }
        } catch (CommandNotSupportedException e) {
            handler.post(this::notifySettlementNotSupported);
            Log.e(PaymentTerminalSettlementTask.class.getName(), e.toString(), e);
        } catch (DeviceCommandException e) {
            // Thrown only by getFactory for a protocol it has no factory for, so the terminal is
            // reported as not supported.
            handler.post(this::notifySettlementCommandFailure);
            Log.e(PaymentTerminalSettlementTask.class.getName(), e.toString(), e);
        } catch (Exception e) {
            // Any other exception is reported to the listener as an ordinary settlement failure.
            handler.post(this::notifySettlementException);
            Log.e(PaymentTerminalSettlementTask.class.getName(), e.toString(), e);
        } finally {
            if (terminalThread != null) {
                terminalThread.stopThread();
            }
        }
    }

    /**
     * Each notify method runs on the handler, checks subscribed, and then drops the listener, so
     * an unsubscribed caller hears nothing.
     */
    private void notifySettlementSuccess() {
        if (subscribed) {
            listener.onTerminalSettlementSuccess();
            listener = null;
        }
    }

    public final void notifySettlementFailure() {
        if (subscribed) {
            listener.onTerminalSettlementFailure();
            listener = null;
        }
    }

    private void notifySettlementNotSupported() {
        if (subscribed) {
            listener.onTerminalNotSupported();
            listener = null;
        }
    }

    /**
     * Uses the same listener callback as notifySettlementNotSupported.
     */
    private void notifySettlementCommandFailure() {
        if (subscribed) {
            listener.onTerminalNotSupported();
            listener = null;
        }
    }

    private void notifySettlementException() {
        if (subscribed) {
            listener.onTerminalSettlementFailure();
            listener = null;
        }
    }

    /**
     * Unlike the refund task, this sends no cancel to the terminal; the flag is ignored and only
     * callbacks stop.
     */
    @Override
    public void unsubscribe(boolean forceSettlement) {
        subscribed = false;
    }

    @Override
    public boolean isSubscribe() {
        return subscribed;
    }

    /**
     * A settlement is not tied to an order, so the amount, cashier, order and tip accessors return
     * zero or null.
     */
    @Override
    public double getAmount() {
        return 0;
    }

    @Override
    public User getCashier() {
        return null;
    }

    @Override
    public Order getOrder() {
        return null;
    }

    @Override
    public double getTip() {
        return 0;
    }

    /**
     * Swaps the listener on the task and on the running connection thread; the argument must be an
     * OnTerminalSettlement.
     */
    @Override
    public void setListener(OnTerminalInfo listener) {
        this.listener = (OnTerminalSettlement) listener;
        if (terminalThread != null) {
            terminalThread.setListener(listener);
        }
    }
}
