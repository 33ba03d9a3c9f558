/*
 * Response pairing one transaction's flat details with the root of its POSTransactionNode tree.
 * The two are set independently, and either may be null.
 */
package pl.dortanex.mpos.tms.api;

public class POSTransactionDetailsResponse extends POSResponse  {

    private static final long serialVersionUID = 5994834602151176322L;

    private POSTransaction details;
    private POSTransactionNode root;

    public void setDetails(POSTransaction details) {
        this.details = details;
    }

    public void setRoot(POSTransactionNode root) {
        this.root = root;
    }

    public POSTransaction getDetails() {
        return details;
    }

    public POSTransactionNode getRoot() {
        return root;
    }
}
