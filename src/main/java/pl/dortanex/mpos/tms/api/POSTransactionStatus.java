/*
 * Six status values held by POSTransaction and POSTransactionNode records.
 */
package pl.dortanex.mpos.tms.api;

public enum POSTransactionStatus {
    ACCEPTED,
    DECLINED,
    REVERSED,
    VOIDED,
    PREAUTHORIZED,
    PREAUTHORIZATION_COMPLETED
}
