/*
 * Request adding maxDays, an int that reads 0 when never set.
 */
package pl.dortanex.mpos.tms.api;

public class POSTransactionHistoryRequest extends POSRequest  {

    private static final long serialVersionUID = -1068823416223530277L;

    private int maxDays;

    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }

    public int getMaxDays() {
        return maxDays;
    }
}
