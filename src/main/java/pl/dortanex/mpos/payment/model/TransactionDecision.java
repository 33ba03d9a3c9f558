/*
 * The three outcomes a transaction decision can take.
 */
package pl.dortanex.mpos.payment.model;

public enum TransactionDecision {
    ONLINE, APPROVED, DECLINED;
}
