package com.galmelor.poslib.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A payment running against a terminal or a payment service. The terminal connections read the
 * amount, cashier, order and tip from it and stop their work once it is unsubscribed; subclasses
 * run their requests on the shared executor and post results through the main-thread handler.
 */
public abstract class PaymentTaskInterface {
    /**
     * Shared by all payment tasks; a cancel is sent while the payment itself still blocks a
     * thread, so the pool grows as needed.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    protected Handler handler = new Handler(Looper.getMainLooper());

    public Executor getExecutor() {
        return executor;
    }

    public abstract double getAmount();

    public abstract User getCashier();

    public abstract Order getOrder();

    public abstract double getTip();

    public abstract boolean isSubscribe();

    public abstract void setListener(OnTerminalInfo listener);

    public abstract void unsubscribe(boolean cancel);
}
