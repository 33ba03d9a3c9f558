/*
 * Holds one order-history entry in public mutable fields, filled either fully or with just a type
 * and one timestamp.
 */
package org.velterix.galmelor.adapters.orderhistory;

import com.galmelor.poslib.enums.Status;

public class OrderHistory {

    public int TYPE;
    public String ID;
    public String UUID;
    public int orderNo;
    public int terminalShortId;
    public long createdAt;
    public long completedAt;
    public Status status;
    public String details;
    public boolean readOnly;
    public int position;
    public String amount;

    /**
     * Argument order differs from field order: both timestamps come before orderNo, and status is
     * last.
     */
    public OrderHistory(int TYPE, String ID, String UUID, long createdAt, long completedAt,
                        int orderNo, int terminalShortId, String amount, String details,
                        int position, boolean readOnly, Status status) {
        this.TYPE = TYPE;
        this.ID = ID;
        this.UUID = UUID;
        this.createdAt = createdAt;
        this.completedAt = completedAt;
        this.status = status;
        this.orderNo = orderNo;
        this.terminalShortId = terminalShortId;
        this.amount = amount;
        this.details = details;
        this.position = position;
        this.readOnly = readOnly;
    }

    /**
     * Both timestamps get the same date, and all other fields keep Java defaults, so strings and
     * status stay null and numbers stay zero.
     */
    public OrderHistory(int TYPE, long date) {
        this.TYPE = TYPE;
        this.createdAt = date;
        this.completedAt = date;
    }
}
