package com.tellalix.cardeasemobile;

import java.util.List;

/**
 * Represents basic information about a offline request.
 *
 * @see ProcessingState
 * @see CardEaseMobileErrorCode
 */
public class OfflineRequest {

    /** Represents current state of a request */
    public enum CEMOfflineRequestState {

        /**
         * Transaction is pending
         */
        Pending,

        /**
         * Transaction has failed
         */
        Failed
    }

    /** Represents type of request */
    public enum CEMOfflineRequestType {

        /**
         * A normal sale request.
         */
        Sale(CEMInternalOfflineRequestType.Sale),

        /**
         * A special sale request that represents a customer confirming
         * a payment that is held by a merchant from previous sale.
         */
        SaleConf(CEMInternalOfflineRequestType.SaleConf),

        /**
         * A request that voids previous sale.
         */
        SaleVoid(CEMInternalOfflineRequestType.SaleVoid),

        /**
         * A normal refund request.
         */
        Refund(CEMInternalOfflineRequestType.Refund),

        /**
         * A special refund request that represents a customer confirming
         * a reversal of a payment that was held by a merchant from previous sale.
         */
        RefundConf(CEMInternalOfflineRequestType.RefundConf),

        /**
         * A request that voids previous refund.
         */
        RefundVoid(CEMInternalOfflineRequestType.RefundVoid);

        public final CEMInternalOfflineRequestType internalType;

        private CEMOfflineRequestType(CEMInternalOfflineRequestType internalType) {
            this.internalType = internalType;
        }

        public static CEMOfflineRequestType fromInternal(CEMInternalOfflineRequestType t) {
            // A null argument throws NullPointerException at the switch.
            switch (t) {
                case Sale: return Sale;
                case SaleConf: return SaleConf;
                case SaleVoid: return SaleVoid;
                case Refund: return Refund;
                case RefundConf: return RefundConf;
                case RefundVoid: return RefundVoid;
            }

            // This can only be reached if the internal enum gains a value with no public
            // counterpart here.
            throw new RuntimeException("Attempted to convert package private enum to public enum");
        }
    }

    public int requestId;
    public String dateAndTime;
    public String amount;
    public String userReference;
    public CEMOfflineRequestType type;
    public CEMOfflineRequestState state;

    public List errorCodes;


    /**
	 * Create a new offline request with the request id, date and time the request
	 * was made, amount associated with the request, optional user reference,
	 * the type and state of the request, and a list of errorCodes which encountered 
	 * when processing the request.
	 */
    public OfflineRequest(int requestId, String dateAndTime, String amount,
                          String userReference, CEMOfflineRequestType type, CEMOfflineRequestState state,
                          List errorCodes) {
        this.requestId = requestId;
        this.dateAndTime = dateAndTime;
        this.amount = amount;
        this.userReference = userReference;
        this.type = type;
        this.state = state;
        this.errorCodes = errorCodes;
    }

    /**
     * Returns the identifier of the request in storage.
     */
    public int getRequestId() {
        return requestId;
    }

    /**
     * The amount of the request.
     */
    public String amount() {
        return amount;
    }

    /**
     * Returns the current state of an offline request.
     */
    public CEMOfflineRequestState getState() {
        return state;
    }

    /**
     * The date and time the request was taken.
     */
    public String dateAndTime() {
        return dateAndTime;
    }

    /**
     * The error codes encountered trying to transmit these request.
     */
    public List<CardEaseMobileErrorCode> errorCodes() {
        // This is an unchecked cast. A list holding other element types fails only when an element
        // is read.
        return (List<CardEaseMobileErrorCode>) errorCodes;
    }

    /**
     * The type of request this is.
     */
    public CEMOfflineRequestType type() {
        return type;
    }

    /**
     * The user reference supplied with the request.
     */
    public String userReference() {
        return userReference;
    }
}
