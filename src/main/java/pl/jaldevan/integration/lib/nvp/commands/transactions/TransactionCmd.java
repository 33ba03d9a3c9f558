package pl.jaldevan.integration.lib.nvp.commands.transactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.jaldevan.integration.lib.nvp.commands.CmdUtils;
import pl.jaldevan.integration.lib.nvp.commands.base.BaseResponse;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.protocol.HexString;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * Generic transaction command.
 * This class is base for all transaction commands.
 *
 * <p>This command will start execution of the operation in payment terminal. Operation execution in
 * payment terminal will be performed by user. State changes are reported through state
 * responses.</p>
 */
public abstract class TransactionCmd<E> implements CmdWithResponse<TransactionCmd.Response<E>> {

    /**
     * Set anew on every make(); a response must carry this same token or it is rejected.
     */
    public HexString token;

    /**
     * Get arguments of transaction command.
     *
     * @return Object[] table with arguments.
     */
    @NonNull
    public abstract Object[] args() throws ProtocolException;

    /**
     * Extract extra response for transaction command.
     *
     * @return Extra data.
     */
    @Nullable
    public abstract E extra(@NonNull final String[] args) throws ProtocolException;

    /**
     * Decides the timeout: true gives 3 minutes, false gives 4 seconds.
     */
    public abstract boolean isFullTransaction();

    /**
     * Build command.
     */
    @NonNull
    @Override
    public byte[] make() throws ProtocolException {
        // The token is taken before the args are built, and each call to make() replaces the
        // previous token, so only replies to the latest send match.
        token = CmdUtils.nextToken();
        return LibProtocol.toSend(this.token, "S1", args());
    }

    /**
     * Return timeout for transaction command execution.
     */
    @Override
    public int timeout() {
        // 3 * 60 * 1000 = 180000 ms for full transactions; 4000 ms otherwise.
        return isFullTransaction() ? 3 * 60 * 1000 : 4 * 1000;
    }

    /**
     * Transform message into response.
     */
    @NonNull
    @Override
    public Response<E> response(@NonNull final byte[] response) throws ProtocolException {
        // A bare negative reply is checked before the token, because it is returned as a failed
        // Response without any token comparison.
        if (LibProtocol.isJustNegative(response)) {
            return new Response<>(response, false);
        } else if (!LibProtocol.getToken(response).equals(this.token)) {
            throw new ProtocolException("token mismatch");
        }
        String type = LibProtocol.getType(response);
        String[] nf;

        switch (type) {
            // I1 is an interim state report; more messages follow until S2 arrives.
            case "I1":
                nf = LibProtocol.getData(response);
                return new StateResponse(response, true, nf);
            case "S2":
                nf = LibProtocol.getData(response);
                // S2 ends the transaction; the extra is parsed by the concrete command from the
                // same fields.
                return new EndResponse<>(response, true, nf, extra(nf));
            default:
                throw new ProtocolException("type mismatch");
        }
    }

    /**
     * Response for ECR_API S1 command.
     */
    public static class Response<E> extends BaseResponse {

        public boolean isEndResponse() {
            return this instanceof EndResponse;
        }

        public boolean isStateResponse() {
            return this instanceof StateResponse;
        }

        /**
         * An unchecked cast; it throws ClassCastException unless isEndResponse() is true.
         */
        public EndResponse<E> toEndResponse() {
            return (EndResponse<E>) this;
        }

        /**
         * An unchecked cast; call only when isStateResponse() is true.
         */
        public StateResponse toStateResponse() {
            return (StateResponse) this;
        }

        private Response(byte[] response, boolean success) {
            super(response, success);
        }
    }

    /**
     * I1 response (currently processed) in ECR_API.
     */
    public static class StateResponse extends Response {

        /**
         * Response code.
         */
        @Nullable
        public final Code code;

        /**
         * Message.
         */
        @Nullable
        public final String statement;

        /**
         * Enum for codes, that are returned in response.
         */
        public enum Code {

            WAITING_PAYMENT_CARD(20),
            VALIDATING_CARD_NUMBER(30),
            WAITING_ENTERING_TIP(60),
            WAITING_ENTERING_PIN(90),
            WAITING_CONNECTING_TO_HOST(100),
            INVALIDATION_TRANSACTION(180),
            UNSPECIFIED(1000);

            public final int value;

            Code(int value) {
                this.value = value;
            }

            /**
             * Returns null for any value not listed, including the -1 used when the code field is
             * missing.
             */
            public static Code fromValue(int value) {
                return findByValue(value);
            }

            public static Code findByValue(int value) {
                for (Code code : Code.values()) {
                    if (code.value == value) {
                        return code;
                    }
                }
                return null;
            }
        }

        private StateResponse(byte[] response, boolean success, String[] nf) {
            super(response, success);
            // A missing or unparsable code defaults to -1, which leaves code null.
            this.code = Code.fromValue(CmdUtils.getOrDefaultInteger(nf, 0, -1));
            this.statement = CmdUtils.getOrNullString(nf, 1);
        }

        @Override
        public String toString() {
            return "StateResponse{" +
                    "code=" + code +
                    ", statement='" + statement + '\'' +
                    '}';
        }
    }

    /**
     * S2 response (transaction end) in ECR_API.
     *
     * @param <E> Extra response type.
     */
    public static class EndResponse<E> extends Response<E> {

        /**
         * S2 response codes.
         */
        public enum Result {
            OK(0),
            DECLINED(1),
            ABORTED(2),
            WRONG_DATA(3),
            VOICE_AUTH_NEEDED(4),
            OTHER_ERROR(5);

            public final int value;

            Result(int value) {
                this.value = value;
            }

            public static Result fromValue(Integer value) {
                return findByValue(value);
            }

            /**
             * A null value returns null.
             */
            public static Result findByValue(Integer value) {
                if (value == null) {
                    return null;
                }
                for (Result result : Result.values()) {
                    if (result.value == value) {
                        return result;
                    }
                }
                return null;
            }
        }

        /**
         * Response code.
         */
        @Nullable
        public final Result result;

        /**
         * Extra response data.
         */
        @Nullable
        public final E extra;

        private EndResponse(byte[] response, boolean success, String[] nf, final Object extra) {
            super(response, success);

            // getOrNullInteger yields null for a missing field and throws for an unparsable one;
            // both leave a null result.
            Integer value;
            try {
                value = CmdUtils.getOrNullInteger(nf, 0);
            } catch (NumberFormatException e) {
                value = null;
            }
            this.result = Result.fromValue(value);
            //noinspection unchecked
            this.extra = (E) extra;
        }

        @Override
        public String toString() {
            return "EndResponse{" +
                    "result=" + result +
                    ", extra=" + extra +
                    '}';
        }
    }

    /**
     * Type of a transaction reported in extra response data.
     */
    public enum TransactionType {
        SALE_TRN,
        VOID_TRN,
        REFUND_TRN,
        FAILED_SALE_TRN,
        FAILED_REFUND_TRN,
        REFERRAL_TRN,
        SALE_WITH_CASHBACK_TRN,
        FAILED_SALE_WITH_CASHBACK_TRN,
        ISO_CASHBACK_CODE,
        ISO_PREAUTHORISATION_CODE
    }
}
