package pl.jaldevan.integration.lib.nvp.commands.transactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import pl.jaldevan.integration.lib.nvp.commands.CmdUtils;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * Void command.
 *
 * <p>This method will start processing of the void payment process. Void processing
 * execution will be performed in user terminal. State changes are reported through state responses.
 *
 * <p>ECR ID is created by lib.
 *
 * <p>Currency is now only PLN.
 */
public class VoidCmd extends TransactionCmd<VoidCmd.Extra> {

    public final String ecrId;
    public final Long transactionId;
    public final Long amount;
    public final Long totalAmount;
    public final Long additionalAmount;
    public final String currency;

    /**
     * Constructor for this command.
     *
     * @param transactionId Id of the transaction to void.
     */
    public VoidCmd(@NonNull Long transactionId) {
        // A void sends no money amounts; the amount fields are zero and the transaction id selects
        // what is voided.
        this.ecrId = CmdUtils.getEcrId();
        this.transactionId = transactionId;
        this.amount = 0L;
        this.totalAmount = 0L;
        this.additionalAmount = 0L;
        this.currency = "PLN";  // currency polish
    }

    @Override
    @NonNull
    public Object[] args() throws ProtocolException {
        // Seven fields; the transaction id takes the slot where purchase and refund put the
        // receipt number.
        return new Object[]{"U", this.ecrId, this.transactionId, this.amount, this.totalAmount,
                this.additionalAmount, this.currency};
    }

    @Override
    @Nullable
    public Extra extra(@NonNull String[] args) throws ProtocolException {
        return CmdUtils.getExtraAttributesToClass(Extra.class, args, 9);
    }

    @Override
    public boolean isFullTransaction() {
        return true;
    }

    /**
     * Extra response data for void command.
     */
    public static class Extra {

        /**
         * Keys all start with VOID_, which GetLastTransactionCmd relies on to recognise a void.
         */
        @SerializedName("VOID_HOST_RESPONSE") @Nullable
        public String voidHostResponse;

        /**
         * Transaction amount.
         */
        @SerializedName("VOID_AMOUNT") @Nullable
        public String voidAmount;

        /**
         * Transaction status.
         */
        @SerializedName("VOID_STATUS") @Nullable
        public Status voidStatus;

        @SerializedName("VOID_ORIGINAL_ID") @Nullable
        public String voidOriginalId;

        @SerializedName("VOID_TRANSACTION_ID") @Nullable
        public String voidTransactionId;

        /**
         * Terminal identifier.
         */
        @SerializedName("VOID_TID") @Nullable
        public String voidTid;

        /**
         * Merchant ID.
         */
        @SerializedName("VOID_MID") @Nullable
        public String voidMid;

        /**
         * Company/issuer of the card.
         */
        @SerializedName("VOID_CARD_BRAND") @Nullable
        public String voidCardBrand;

        /**
         * Cashback amount value.
         */
        @SerializedName("VOID_CASHBACK") @Nullable
        public String voidCashback;

        @SerializedName("VOID_TIMESTAMP") @Nullable
        public String voidTimestamp;

        /**
         * Bank approval code.
         */
        @SerializedName("VOID_APPROVAL_CODE") @Nullable
        public String voidApprovalCode;

        /**
         * Cardholder's number.
         */
        @SerializedName("VOID_PAN") @Nullable
        public String voidPan;

        /**
         * Appplication ID (AID).
         */
        @SerializedName("VOID_AID") @Nullable
        public String voidAid;

        /**
         * Dedicated File Name (DFN).
         */
        @SerializedName("VOID_DFN") @Nullable
        public String voidDfn;

        /**
         * Type of the voided transaction.
         */
        @SerializedName("VOID_ORIGINAL_TRANSACTION_TYPE") @Nullable
        public TransactionCmd.TransactionType voidOriginalTransactionType;

        @Override
        public String toString() {
            return "Extra{" +
                    "voidHostResponse='" + voidHostResponse + '\'' +
                    ", voidAmount='" + voidAmount + '\'' +
                    ", voidStatus=" + voidStatus +
                    ", voidOriginalId='" + voidOriginalId + '\'' +
                    ", voidTransactionId='" + voidTransactionId + '\'' +
                    ", voidTid='" + voidTid + '\'' +
                    ", voidMid='" + voidMid + '\'' +
                    ", voidCardBrand='" + voidCardBrand + '\'' +
                    ", voidCashback='" + voidCashback + '\'' +
                    ", voidTimestamp='" + voidTimestamp + '\'' +
                    ", voidApprovalCode='" + voidApprovalCode + '\'' +
                    ", voidPan='" + voidPan + '\'' +
                    ", voidAid='" + voidAid + '\'' +
                    ", voidDfn='" + voidDfn + '\'' +
                    ", voidOriginalTransactionType=" + voidOriginalTransactionType +
                    '}';
        }

        /**
         * Possible result statuses.
         */
        public enum Status {
            /**
             * Parsed from VOID_STATUS by constant name.
             */
            APPROVED,
            DECLINED
        }
    }

}
