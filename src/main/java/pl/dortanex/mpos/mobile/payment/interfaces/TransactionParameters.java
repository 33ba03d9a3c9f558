/*
 * Holds the immutable inputs for one payment transaction: amount, currency, description, UI and
 * monitor callbacks, device and signature flags, mode, user login, type and a DCC flag. Instances
 * are made through the nested builder, whose setters fill mutable fields and whose build() hands
 * all of them to the single constructor. The constructor throws a NullPointerException naming the
 * field when currency, paymentMonitor, transactionMode or transactionType is null. The
 * with-methods copy every field except the one being replaced, and return the same instance when
 * the new value is identical, so a caller can swap the monitor, login or DCC flag without a
 * builder.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import lombok.Getter;
import lombok.NonNull;

import pl.dortanex.mpos.payment.model.TransactionMode;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.TransactionType;

@Getter
public class TransactionParameters<TransactionResultData> {
    /**
     * No range check is made, so zero or negative amounts are stored unchanged.
     */
    private final long amount;
    @NonNull
    private final POSCurrency currency;
    private final String description;
    private final PaymentUI paymentUI;
    @NonNull
    private final PaymentMonitor<TransactionResultData> paymentMonitor;
    private final boolean disconnectDeviceAfterTransaction;
    private final boolean electronicSignatureCaptureEnabled;
    @NonNull
    private final TransactionMode transactionMode;
    private final String userLogin;
    @NonNull
    private final TransactionType transactionType;
    private final boolean dccPossible;

    /**
     * The parameter order here is the order every with-method and build() must follow when passing
     * fields through.
     */
    public TransactionParameters(long amount, @NonNull POSCurrency currency, String description, PaymentUI paymentUI, @NonNull PaymentMonitor<TransactionResultData> paymentMonitor, boolean disconnectDeviceAfterTransaction, boolean electronicSignatureCaptureEnabled, @NonNull TransactionMode transactionMode, String userLogin, @NonNull TransactionType transactionType, boolean dccPossible) {
        // All four checks run before any field is assigned, so a failing argument leaves no
        // half-built object, and the exception message is the field name.
        if (currency == null) throw new NullPointerException("currency");
        if (paymentMonitor == null) throw new NullPointerException("paymentMonitor");
        if (transactionMode == null) throw new NullPointerException("transactionMode");
        if (transactionType == null) throw new NullPointerException("transactionType");
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.paymentUI = paymentUI;
        this.paymentMonitor = paymentMonitor;
        this.disconnectDeviceAfterTransaction = disconnectDeviceAfterTransaction;
        this.electronicSignatureCaptureEnabled = electronicSignatureCaptureEnabled;
        this.transactionMode = transactionMode;
        this.userLogin = userLogin;
        this.transactionType = transactionType;
        this.dccPossible = dccPossible;
    }

    public static <TransactionResultData> TransactionParametersBuilder<TransactionResultData> builder() {
        return new TransactionParametersBuilder<TransactionResultData>();
    }

    /**
     * Applies the same non-null rule as the constructor before anything is compared.
     */
    public TransactionParameters<TransactionResultData> withPaymentMonitor(@NonNull PaymentMonitor<TransactionResultData> paymentMonitor) {
        if (paymentMonitor == null) throw new NullPointerException("paymentMonitor");
        // Compares by reference, so passing the monitor already held returns this, while a
        // different object, even an equal one, produces a fresh copy.
        return this.paymentMonitor == paymentMonitor ? this : new TransactionParameters<TransactionResultData>(this.amount, this.currency, this.description, this.paymentUI, paymentMonitor, this.disconnectDeviceAfterTransaction, this.electronicSignatureCaptureEnabled, this.transactionMode, this.userLogin, this.transactionType, this.dccPossible);
    }

    public TransactionParameters<TransactionResultData> withUserLogin(String userLogin) {
        // Strings are compared by reference too: null replacing null returns this, but an equal
        // text in a separate String object still yields a new instance.
        return this.userLogin == userLogin ? this : new TransactionParameters<TransactionResultData>(this.amount, this.currency, this.description, this.paymentUI, this.paymentMonitor, this.disconnectDeviceAfterTransaction, this.electronicSignatureCaptureEnabled, this.transactionMode, userLogin, this.transactionType, this.dccPossible);
    }

    public TransactionParameters<TransactionResultData> withDccPossible(boolean dccPossible) {
        // A primitive comparison, so passing the current flag value always returns this unchanged.
        return this.dccPossible == dccPossible ? this : new TransactionParameters<TransactionResultData>(this.amount, this.currency, this.description, this.paymentUI, this.paymentMonitor, this.disconnectDeviceAfterTransaction, this.electronicSignatureCaptureEnabled, this.transactionMode, this.userLogin, this.transactionType, dccPossible);
    }

    /**
     * Fields start at Java defaults (amount 0, flags false, references null), and nothing is
     * validated until build().
     */
    public static class TransactionParametersBuilder<TransactionResultData> {
        private long amount;
        private POSCurrency currency;
        private String description;
        private PaymentUI paymentUI;
        private PaymentMonitor<TransactionResultData> paymentMonitor;
        private boolean disconnectDeviceAfterTransaction;
        private boolean electronicSignatureCaptureEnabled;
        private TransactionMode transactionMode;
        private String userLogin;
        private TransactionType transactionType;
        private boolean dccPossible;

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> amount(long amount) {
            this.amount = amount;
            return this;
        }

        /**
         * Validation happens only here, through the constructor; for example
         * builder().amount(100).build() without a currency throws
         * NullPointerException("currency"), because currency is the first field checked. Each call
         * creates a separate instance, so later setter calls on the builder do not affect objects
         * already built.
         */
        public TransactionParameters<TransactionResultData> build() {
            return new TransactionParameters<TransactionResultData>(this.amount, this.currency, this.description, this.paymentUI, this.paymentMonitor, this.disconnectDeviceAfterTransaction, this.electronicSignatureCaptureEnabled, this.transactionMode, this.userLogin, this.transactionType, this.dccPossible);
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> currency(POSCurrency currency) {
            this.currency = currency;
            return this;
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> dccPossible(boolean dccPossible) {
            this.dccPossible = dccPossible;
            return this;
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> description(String description) {
            this.description = description;
            return this;
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> disconnectDeviceAfterTransaction(boolean disconnectDeviceAfterTransaction) {
            this.disconnectDeviceAfterTransaction = disconnectDeviceAfterTransaction;
            return this;
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> electronicSignatureCaptureEnabled(boolean electronicSignatureCaptureEnabled) {
            this.electronicSignatureCaptureEnabled = electronicSignatureCaptureEnabled;
            return this;
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> paymentMonitor(PaymentMonitor<TransactionResultData> paymentMonitor) {
            this.paymentMonitor = paymentMonitor;
            return this;
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> paymentUI(PaymentUI paymentUI) {
            this.paymentUI = paymentUI;
            return this;
        }

        @Override
        public String toString() {
            // Fields appear in constructor order, and string concatenation prints unset references
            // as "null".
            return "TransactionParameters.TransactionParametersBuilder(amount=" + this.amount + ", currency=" + this.currency + ", description=" + this.description + ", paymentUI=" + this.paymentUI + ", paymentMonitor=" + this.paymentMonitor + ", disconnectDeviceAfterTransaction=" + this.disconnectDeviceAfterTransaction + ", electronicSignatureCaptureEnabled=" + this.electronicSignatureCaptureEnabled + ", transactionMode=" + this.transactionMode + ", userLogin=" + this.userLogin + ", transactionType=" + this.transactionType + ", dccPossible=" + this.dccPossible + ")";
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> transactionMode(TransactionMode transactionMode) {
            this.transactionMode = transactionMode;
            return this;
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> transactionType(TransactionType transactionType) {
            this.transactionType = transactionType;
            return this;
        }

        public TransactionParameters.TransactionParametersBuilder<TransactionResultData> userLogin(String userLogin) {
            this.userLogin = userLogin;
            return this;
        }
    }
}
