/*
 * Combines several receipt strategies behind one ReceiptStrategy and routes each transaction to
 * the first child that says it can send a receipt for it. When no child accepts the data, a
 * fallback strategy is used; it refuses to send, and its send fails with
 * InvalidReceiptDataException. Recipient validation is stricter, because every child must accept
 * the recipient. The builder collects children and fixes them into an unmodifiable list at build
 * time.
 */
package pl.dortanex.mpos.mobile.payment.api.receipt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import lombok.NonNull;

import pl.dortanex.mpos.mobile.payment.api.InvalidReceiptDataException;
import pl.dortanex.mpos.mobile.payment.api.ReceiptStrategy;

import rx.Observable;

public class CompositeReceiptStrategy<TransactionResultData> implements ReceiptStrategy<TransactionResultData> {
    @NonNull
    private List<ReceiptStrategy<TransactionResultData>> children;

    public static <TransactionResultData> CompositeReceiptStrategyBuilder<TransactionResultData> builder() {
        return new CompositeReceiptStrategyBuilder<>();
    }

    public CompositeReceiptStrategy(@NonNull List<ReceiptStrategy<TransactionResultData>> children) {
        if (children == null) {
            throw new NullPointerException("children");
        } else {
            this.children = children;
        }
    }

    @Override
    public Observable<Void> sendReceipt(TransactionResultData transactionData, String recipient) {
        // Delegates to the chosen child, so that child's own validation and error reporting apply.
        // When no child matches, the returned Observable emits an error once subscribed.
        return chooseStrategy(transactionData).sendReceipt(transactionData, recipient);
    }

    /**
     * Picks children in list order, so an earlier child wins when several accept the same data. A
     * new fallback instance is created each time no child matches.
     */
    private ReceiptStrategy<TransactionResultData> chooseStrategy(TransactionResultData transactionData) {
        for (ReceiptStrategy<TransactionResultData> receiptStrategy: children) {
            if (receiptStrategy.canSendReceipt(transactionData)) {
                return receiptStrategy;
            }
        }

        return new CompositeReceiptStrategy.UselessReceiptStrategy<>();
    }

    @Override
    public boolean canSendReceipt(TransactionResultData transactionData) {
        // Returns true only when some child accepts the data, because the fallback always answers
        // false.
        return chooseStrategy(transactionData).canSendReceipt(transactionData);
    }

    @Override
    public boolean validateRecipient(String recipient) {
        // An empty composite accepts no recipient. Otherwise every child must accept the
        // recipient, even though only one child will send. For example, a valid email address
        // gives false if any child rejects it.
        if (children.isEmpty()) {
            return false;
        }
        for (ReceiptStrategy<TransactionResultData> strategy : children) {
            if (!strategy.validateRecipient(recipient)) {
                return false;
            }
        }
        return true;
    }

    public static class CompositeReceiptStrategyBuilder<TransactionResultData> {
        private ArrayList<ReceiptStrategy<TransactionResultData>> children;

        public CompositeReceiptStrategy<TransactionResultData> build() {
            // Copies the collected children, so later builder calls do not change a composite that
            // is already built. Zero or one child uses the lighter immutable list forms.
            List children;
            int size = this.children == null ? 0 : this.children.size();
            switch (size) {
                case 0:
                    children = Collections.emptyList();
                    break;
                case 1:
                    children = Collections.singletonList(this.children.get(0));
                    break;
                default:
                    children = Collections.unmodifiableList(new ArrayList<>(this.children));
            }
            return new CompositeReceiptStrategy<>(children);
        }

        public CompositeReceiptStrategy.CompositeReceiptStrategyBuilder<TransactionResultData> child(ReceiptStrategy<TransactionResultData> child) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
            return this;
        }

        /**
         * Adds all the given children after any added earlier, keeping their iteration order. A
         * null collection throws from addAll.
         */
        public CompositeReceiptStrategy.CompositeReceiptStrategyBuilder<TransactionResultData> children(Collection<? extends ReceiptStrategy<TransactionResultData>> children) {
            if (this.children == null) {
                this.children = new ArrayList<>();
            }
            this.children.addAll(children);
            return this;
        }

        @Override
        public String toString() {
            return "CompositeReceiptStrategy.CompositeReceiptStrategyBuilder(children=" + children + ")";
        }
    }
    public static class UselessReceiptStrategy<TransactionResultData> implements ReceiptStrategy<TransactionResultData> {
        private UselessReceiptStrategy() {
        }

        @Override
        public Observable<Void> sendReceipt(TransactionResultData transactionData, String recipient) {
            return Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    throw new InvalidReceiptDataException("Transaction data is not valid");
                }
            });
        }

        @Override
        public boolean canSendReceipt(TransactionResultData transactionData) {
            return false;
        }

        @Override
        public boolean validateRecipient(String recipient) {
            return false;
        }
    }
}
