/*
 * Runs a card-terminal refund for an order on a background executor and reports the outcome once
 * through a handler to an OnTerminalRefund listener. runRefund opens a NetworkTerminalThread for
 * the terminal's protocol factory. If findPaymentToRefund returns a payment, it tries to void that
 * payment's transaction and falls back to a plain refund when the void is rejected; otherwise it
 * sends a plain refund. Each reply that comes back is recorded through PaymentTerminalTransaction.
 * The volatile subscribed flag, cleared by unsubscribe, decides whether the posted notify methods
 * still reach the listener.
 */
package com.galmelor.poslib.tasks;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.NetworkTerminalThread;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalRefund;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PaymentTerminalRefundTask extends PaymentTaskInterface {
    /**
     * A cached pool creates threads as needed, so a cancel queued by unsubscribe can run while
     * runRefund is still blocked waiting on the terminal.
     */
    public final Executor executor = Executors.newCachedThreadPool();
    public final POSlibApp app;
    /**
     * Not final because the void path adds the payment's tip, so the listener and the saved
     * transaction see the adjusted value.
     */
    public double amount;
    public final User cashier;
    public final Order order;
    /**
     * Written by unsubscribe on the caller's thread and read by the notify methods that the
     * handler runs, so it is volatile.
     */
    public volatile boolean subscribed = true;
    public OnTerminalRefund refundListener;
    public Device device;
    public TerminalAbstractFactory terminalFactory;
    public PaymentMethod paymentMethod;
    public NetworkTerminalThread terminalThread;

    public PaymentTerminalRefundTask(POSlibApp app, double amount, User cashier,
                                     Order order, PaymentMethod paymentMethod) {
        this.app = app;
        this.amount = amount;
        this.cashier = cashier;
        this.order = order;
        this.paymentMethod = paymentMethod;
    }

    /**
     * Nothing is scheduled and no callback fires if either the device or the listener is null.
     */
    public void start(Device device, OnTerminalRefund listener) {
        refundListener = listener;
        if (device != null && refundListener != null) {
            executor.execute(() -> runRefund(device));
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Uses the device given to setDevice, so setDevice must be called first; with no device set,
     * nothing runs.
     */
    public void start(OnTerminalRefund listener) {
        start(device, listener);
    }

    @Override
    public double getTip() {
        return 0;
    }

    public final void runRefund(Device device) {

        try {
            // Kept in a field so that unsubscribe can ask the same factory for its cancel command
            // while the refund is in progress.
            terminalFactory = TerminalAbstractFactory.getFactory(device.getTerminalProtocol(),
                    device, app, this, refundListener, paymentMethod);
            terminalThread = new NetworkTerminalThread(terminalFactory, refundListener);
            terminalThread.start();

            // Defaults to error, so a path that never parses a reply (for example a void reply
            // with no status) is reported as a failure.
            TerminalStatus status = TerminalStatus.error;
            PaymentTerminalInfo paymentResDto;
            boolean isCancelled = false;

            Payment payment = findPaymentToRefund();

            if (payment == null) {
                // Plain refund
                paymentResDto = terminalFactory.sendCommand(terminalFactory
                        .getRefundCommand(amount, cashier, order.getTableNo()));
                status = terminalFactory.parseTerminalStatus(paymentResDto);

                // do_completion means the terminal wants a follow-up command. After a one-second
                // pause, the status of that second reply decides the outcome, while paymentResDto
                // still holds the first reply.
                if (status == TerminalStatus.do_completion) {
                    Thread.sleep(1000);
                    status = terminalFactory.parseTerminalStatus(terminalFactory.sendCommand(terminalFactory
                            .getDoTransactionCommand()));
                }

                if (paymentResDto != null) {
                    // A reply without a status is stamped with the error name before it is saved,
                    // so the stored record always carries a status.
                    if (paymentResDto.getTransactionStatus() == null) {
                        paymentResDto.setTransactionStatus(TerminalStatus.error.name());
                    }
                    PaymentTerminalTransaction.generatePaymentTerminalInfo(app, paymentResDto, order,
                            cashier, device, PaymentTerminalTransaction.TransactionType.refund, amount, 0);
                }

            } else {
                // Void the transaction of the order's payment
                if(payment.getTipAmount() > 0){
                    amount = PBLUtils.round(amount + payment.getTipAmount());
                }
                paymentResDto = terminalFactory.sendCommand(terminalFactory
                        .getVoidCommand(amount, cashier, order.getTableNo(), payment.getTransactionCode()));

                // If the void reply is null or has no status, nothing is recorded, status stays
                // error, and the failure callback gets that reply.
                if (paymentResDto != null && paymentResDto.getTransactionStatus() != null) {
                    status = terminalFactory.parseTerminalStatus(paymentResDto);
                    //if not valid void
                    if (status == TerminalStatus.error) {
                        Thread.sleep(1000);
                        // Fall back to a plain refund
                        paymentResDto = terminalFactory.sendCommand(terminalFactory
                                .getRefundCommand(amount, cashier, order.getTableNo()));
                        status = terminalFactory.parseTerminalStatus(paymentResDto);

                        if (status == TerminalStatus.do_completion) {
                            Thread.sleep(1000);
                            status = terminalFactory.parseTerminalStatus(terminalFactory.sendCommand(terminalFactory
                                    .getDoTransactionCommand()));
                        }
                        if (paymentResDto != null) {
                            if (paymentResDto.getTransactionStatus() == null) {
                                paymentResDto.setTransactionStatus(TerminalStatus.error.name());
                            }
                            PaymentTerminalTransaction.generatePaymentTerminalInfo(app, paymentResDto, order,
                                    cashier, device, PaymentTerminalTransaction.TransactionType.refund, amount, 0);
                        }
                    } else {
                        if (paymentResDto.getTransactionStatus() == null) {
                            paymentResDto.setTransactionStatus(TerminalStatus.error.name());
                        }
                        try {
                            // The voided transaction code is added to the reply's extra JSON. A
                            // parse failure is only logged, and the cancel is still recorded.
                            if (paymentResDto.getExtraInfo() != null) {
                                JSONObject extraJSON = new JSONObject(paymentResDto.getExtraInfo());
                                extraJSON.put("transaction_voided_no", payment.getTransactionCode());
                                paymentResDto.setExtraInfo(extraJSON.toString());
                                Log.d(PaymentTerminalRefundTask.class.getSimpleName(), "transaction_voided_no: " + payment.getTransactionCode());
                            }
                        } catch (Exception ex) {
                            Log.e(PaymentTerminalRefundTask.class.getSimpleName(), ex.toString(), ex);
                        }
                        PaymentTerminalTransaction.generatePaymentTerminalInfo(app, paymentResDto, order,
                                cashier, device, PaymentTerminalTransaction.TransactionType.cancel, amount, 0);
                        // This flag becomes the voided argument of the success callback and
                        // selects VOID rather than REFUND as the transaction type.
                        isCancelled = true;
                    }

                }

            }

            // Copied into effectively final locals so the lambdas posted to the handler can
            // capture them.
            final PaymentTerminalInfo resultInfo = paymentResDto;
            final boolean voided = isCancelled;
            // Only error and ok reach the listener. Any other final status, such as do_completion
            // left after the follow-up, posts nothing.
            if (status == TerminalStatus.error) {
                handler.post(() -> notifyRefundFailure(resultInfo));
            } else if (status == TerminalStatus.ok) {
                handler.post(() -> notifyRefundSuccess(resultInfo, voided));
            }

        } catch (CommandNotSupportedException e) {
            handler.post(this::notifyNotSupported);
            Log.e(PaymentTerminalSettlementTask.class.getName(), e.toString(), e);
        } catch (Exception e) {
            Log.e(PaymentTerminalRefundTask.class.getName(), e.toString(), e);
            handler.post(() -> notifyRefundException(e));
        } finally {
            // The connection thread is stopped on every path, including when an exception is
            // thrown above.
            if (terminalThread != null) {
                terminalThread.stopThread();
            }
        }
    }

    /**
     * A void is chosen only when the order has exactly one payment, that payment has a transaction
     * code, and the refund amount exactly equals the gross total. Example: one payment with a code
     * and a total of 50.0: an amount of 50.0 returns it, while 30.0 returns null and leads to a
     * plain refund.
     */
    public Payment findPaymentToRefund(){
        if(order.getPaymentsList().size() == 1
                && amount == order.getGrossPriceTotal()
                && !TextUtils.isEmpty(order.getPaymentsList().get(0).getTransactionCode()))
                return order.getPaymentsList().get(0);
        return null;

    }

    /**
     * Runs on the executor when unsubscribe forces a cancel. Any failure, including a factory not
     * yet created, is only logged.
     */
    public final void sendCancel(Object cancelCommand) {
        try {
            terminalFactory.sendCancelCommand(cancelCommand);
        } catch (Exception e) {
            Log.e(PaymentTerminalTask.class.getName(), e.toString(), e);
        }
    }

    /**
     * Before the callback, the reply's extra JSON gets default amounts, the protocol, and VOID or
     * REFUND. A JSON error is logged, and the listener is still called.
     */
    public final void notifyRefundSuccess(PaymentTerminalInfo paymentResDto, final boolean voided) {
        if (subscribed) {
            try {
                if (paymentResDto != null && paymentResDto.getExtraInfo() != null) {
                    JSONObject extraJson = new JSONObject(paymentResDto.getExtraInfo());
                    if (!extraJson.has("transaction_amount")) {
                        extraJson.put("transaction_amount", amount);
                    }
                    if (!extraJson.has("transaction_amount_in_terminal_currency")) {
                        extraJson.put("transaction_amount_in_terminal_currency", amount);
                    }
                    extraJson.put("terminal_protocol", paymentResDto.getProtocol().toString());
                    extraJson.put("transaction_type",
                            voided ? PaymentTerminalTransactionType.VOID
                                    : PaymentTerminalTransactionType.REFUND);
                    paymentResDto.setExtraInfo(extraJson.toString());
                    Log.d(PaymentTerminalRefundTask.class.getSimpleName(), extraJson.toString());
                }
            } catch (Exception ex) {
                Log.e(PaymentTerminalTask.class.getSimpleName(), ex.toString(), ex);
            }

            refundListener.onTerminalRefundSuccess(amount, paymentResDto, voided);
            // The listener is dropped after the single delivery, and setListener is the only way
            // to install another.
            refundListener = null;
        }
    }

    /**
     * This gets the terminal's reply, which may be null, and no exception. notifyRefundException
     * passes a null reply with the thrown exception instead.
     */
    public final void notifyRefundFailure(PaymentTerminalInfo paymentResDto) {
        if (subscribed) {
            refundListener.onTerminalRefundFailure(amount, paymentResDto, null);
            refundListener = null;
        }
    }

    public final void notifyRefundException(final Exception e) {
        if (subscribed) {
            refundListener.onTerminalRefundFailure(amount, null, e);
            refundListener = null;
        }
    }

    private void notifyNotSupported() {

        if (subscribed) {
            refundListener.onTerminalNotSupported();
            refundListener = null;
        }
    }

    /**
     * With forceSettlement set, the terminal's cancel command is sent in the background, but only
     * once runRefund has created the factory and the factory offers a non-null command. Later
     * results are then silently dropped.
     */
    @Override
    public void unsubscribe(boolean forceSettlement) {
        if (forceSettlement) {
            final Object cancelCommand;
            if (terminalFactory != null) {
                cancelCommand = terminalFactory.getCancelCommand();
                if (cancelCommand != null) {
                    executor.execute(() -> sendCancel(cancelCommand));
                }
            }
        }
        subscribed = false;
    }

    @Override
    public boolean isSubscribe() {
        return subscribed;
    }

    /**
     * Replaces the listener on both the task and the running connection thread. A listener that is
     * not an OnTerminalRefund fails the cast.
     */
    @Override
    public void setListener(OnTerminalInfo listener) {
        refundListener = (OnTerminalRefund) listener;
        if (terminalThread != null) {
            terminalThread.setListener(listener);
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
}
