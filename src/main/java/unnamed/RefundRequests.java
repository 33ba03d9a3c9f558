/*
 * Starts refund transactions through RefundTransaction.Caller, with overloads that take amount and
 * callback and optionally scheme, reference, a process flag and a request code, each returning the
 * Request that Caller.call gives. The reference and scheme getters return null for any
 * transaction.
 */
package unnamed;

import io.renbeza.client.CallerCallback;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.transaction.RefundTransaction;
import io.renbeza.client.transaction.TransactionManager;

public abstract class RefundRequests {

    static {
        // Reading the static Caller field makes the JVM initialize RefundTransaction when this
        // class is initialized.
        RefundTransaction.Caller caller = RefundTransaction.Caller;
    }

    public static String getReference(RefundTransaction transaction) {
        return null;
    }

    public static Scheme getScheme(RefundTransaction transaction) {
        return null;
    }

    public static Request refund(TransactionManager tm, Amount amount, Scheme scheme, String reference, Boolean process, Long requestCode, CallerCallback callback) {
        // The longest overload passes all seven values straight through; none is checked here.
        return RefundTransaction.Caller.call(tm, amount, scheme, reference, process, requestCode, callback);
    }

    /**
     * Shorter overloads leave scheme, reference, process and requestCode for Caller.call to supply.
     */
    public static Request refund(TransactionManager tm, Amount amount, CallerCallback callback) {
        return RefundTransaction.Caller.call(tm, amount, callback);
    }

    public static Request refund(TransactionManager tm, Amount amount, Scheme scheme, CallerCallback callback) {
        return RefundTransaction.Caller.call(tm, amount, scheme, callback);
    }

    public static Request refund(TransactionManager tm, Amount amount, Scheme scheme, String reference, CallerCallback callback) {
        return RefundTransaction.Caller.call(tm, amount, scheme, reference, callback);
    }

    public static Request refund(TransactionManager tm, Amount amount, Scheme scheme, String reference, Boolean process, CallerCallback callback) {
        // Each overload picks the Caller.call of matching arity, so adding a parameter here needs
        // a matching call overload.
        return RefundTransaction.Caller.call(tm, amount, scheme, reference, process, callback);
    }
}
