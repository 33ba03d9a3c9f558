package pl.dortanex.mpos.tms.api;

import java.util.List;

public class POSTransactionHistoryResponse extends POSResponse  {

    private static final long serialVersionUID = 5994834602151176322L;

    private List<POSTransaction> transactions;

    public void setTransactions(List<POSTransaction> transactions) {
        this.transactions = transactions;
    }

    public List<POSTransaction> getTransactions() {
        return transactions;
    }

    /**
     * Empties the list in place before logging, so the same response object holds no transactions
     * afterwards; does nothing to transactions if it is null.
     */
    @Override
    public void hideLongFieldsForLogger() {
        super.hideLongFieldsForLogger();
        if (transactions != null) {
            transactions.clear();
        }
    }
}
