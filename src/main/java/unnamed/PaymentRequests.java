/*
 * Static entry points that start a payment through PaymentTransaction.Caller.call, one per
 * overload. Each overload adds one parameter to the previous one and returns the Request that call
 * produces. The five getters ignore their PaymentTransaction and return null, and the three step
 * methods have empty bodies.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.domain.Tipping;
import io.renbeza.client.transaction.PaymentTransaction;
import io.renbeza.client.transaction.StoreCard;
import io.renbeza.client.transaction.TransactionManager;

public abstract class PaymentRequests {
    /**
     * Empty bodies: calling stepOne, stepTwo or stepThree, in any order, has no effect.
     */
    public static void stepOne() {
    }

    public static void stepTwo() {
    }

    public static void stepThree() {
    }

    /**
     * Each overload passes tm first and callback last, unchanged, so the arguments line up with
     * the matching Caller.call overload.
     */
    public static Request startPayment(TransactionManager tm, Amount amount, CallerCallback callback) {
        return PaymentTransaction.Caller.call(tm, amount, callback);
    }

    /**
     * Scheme, reference and storeCard are forwarded with no null checks here.
     */
    public static Request startPaymentWithScheme(TransactionManager tm, Amount amount, Scheme scheme, CallerCallback callback) {
        return PaymentTransaction.Caller.call(tm, amount, scheme, callback);
    }

    public static Request startPaymentWithReference(TransactionManager tm, Amount amount, Scheme scheme, String reference, CallerCallback callback) {
        return PaymentTransaction.Caller.call(tm, amount, scheme, reference, callback);
    }

    public static Request startPaymentWithCard(TransactionManager tm, Amount amount, Scheme scheme, String reference, StoreCard storeCard, CallerCallback callback) {
        return PaymentTransaction.Caller.call(tm, amount, scheme, reference, storeCard, callback);
    }

    /**
     * The Boolean parameters are boxed, so null reaches Caller.call unchanged; this class gives
     * them no default.
     */
    public static Request startPaymentWithCardFlag(TransactionManager tm, Amount amount, Scheme scheme, String reference, StoreCard storeCard, Boolean surcharge, CallerCallback callback) {
        return PaymentTransaction.Caller.call(tm, amount, scheme, reference, storeCard, surcharge, callback);
    }

    /**
     * tipping goes in after surcharge and before callback, matching the Caller.call parameter
     * order.
     */
    public static Request startPaymentWithTipping(TransactionManager tm, Amount amount, Scheme scheme, String reference, StoreCard storeCard, Boolean surcharge, Tipping tipping, CallerCallback callback) {
        return PaymentTransaction.Caller.call(tm, amount, scheme, reference, storeCard, surcharge, tipping, callback);
    }

    public static Request startPaymentWithTippingFlag(TransactionManager tm, Amount amount, Scheme scheme, String reference, StoreCard storeCard, Boolean surcharge, Tipping tipping, Boolean process, CallerCallback callback) {
        return PaymentTransaction.Caller.call(tm, amount, scheme, reference, storeCard, surcharge, tipping, process, callback);
    }

    /**
     * requestCode is a boxed Long passed through as is, null included.
     */
    public static Request startPaymentWithLong(TransactionManager tm, Amount amount, Scheme scheme, String reference, StoreCard storeCard, Boolean surcharge, Tipping tipping, Boolean process, Long requestCode, CallerCallback callback) {
        return PaymentTransaction.Caller.call(tm, amount, scheme, reference, storeCard, surcharge, tipping, process, requestCode, callback);
    }

    public static String getReference(PaymentTransaction request) {
        return null;
    }

    public static Scheme getScheme(PaymentTransaction request) {
        return null;
    }

    public static StoreCard getStoreCard(PaymentTransaction request) {
        return null;
    }

    public static Boolean getFlag(PaymentTransaction request) {
        return null;
    }

    public static Tipping getTipping(PaymentTransaction request) {
        return null;
    }

    static {
        PaymentTransaction.Caller caller = PaymentTransaction.caller;
    }
}
