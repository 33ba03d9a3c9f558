package com.tellalix.cardeasemobile;

/** Whether a transaction is committed or voided at the gateway. */
public enum TransactionStateEnum {
    UnCommitted,
    Committed,
    UnCommittedVoid,
    Void
}
