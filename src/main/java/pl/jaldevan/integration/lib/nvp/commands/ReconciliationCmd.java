/*
 * Sends a "K1" frame with the extra field "EOD" and a fresh token, allows up to 120000 for the
 * reply, and reads totals from it. A negative reply gives an accepted-false Response with all
 * totals null; any other reply must be "K0" with the stored token or a ProtocolException is
 * thrown. make() has to run first so response() has a token to compare. The Response takes a
 * result code from data field 0 and the batch and totals from a JSON attribute array in data field
 * 2.
 */
package pl.jaldevan.integration.lib.nvp.commands;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import pl.jaldevan.integration.lib.nvp.commands.base.BaseResponse;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.protocol.HexString;
import pl.jaldevan.integration.lib.protocol.LibProtocol;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

public class ReconciliationCmd implements CmdWithResponse<ReconciliationCmd.Response> {
    public HexString requestToken;

    @NonNull
    @Override
    public byte[] make() throws ProtocolException {
        // Same frame type as the maintenance command; the "EOD" field is what tells them apart.
        return LibProtocol.toSend(requestToken = CmdUtils.nextToken(),"K1", "EOD");
    }


    @NonNull
    @Override
    public Response response(@NonNull byte[] data) throws ProtocolException {
        if (LibProtocol.isJustNegative(data)) return new Response(data, false, null);
        if (!LibProtocol.getType(data).equals("K0")) throw new ProtocolException("type mismatch");
        if (!LibProtocol.getToken(data).equals(requestToken)) throw new ProtocolException("token mismatch");
        return new Response(data, true, LibProtocol.getData(data));
    }

    @Override
    public int timeout() {
        return 120000;
    }

    //PROPERTIES

    public static class Response extends BaseResponse {
        public final boolean isSuccessful;

        @Nullable
        public final Long reconciliationBach;

        @Nullable
        public final Integer reconciliationSales;

        @Nullable
        public final Long reconciliationSalesAmt;

        @Nullable
        public final Integer reconciliationRefund;

        @Nullable
        public final Long reconciliationRefundAmt;

        /**
         * bSuccessfull only says the frame was accepted; the isSuccessful field below is set from
         * the result code in the payload.
         */
        private Response(byte[] data, boolean bSuccessfull, String[] dataArray) {
            super(data, bSuccessfull);
            // Only a result code of 0 counts as success. A missing or empty field uses the default
            // 1 and gives false, a negative reply has no data and gives false, and a non-numeric
            // code throws NumberFormatException.
            isSuccessful = CmdUtils.getOrDefaultInteger(dataArray,0, 1) == 0;
            // Unlike the "T2" commands, the attribute array here sits at data field index 2.
            HashMap<String, String> extraAttributes = CmdUtils.getExtraAttributes(
                    CmdUtils.getExtraAttributesAsJSON(dataArray, 2)
            );
            // The key spellings must match the reply exactly; an absent key leaves the field null.
            String reconciliationBach = extraAttributes != null ? extraAttributes.get("RECONCILITAION_BACH") : null;
            String reconciliationSales = extraAttributes != null ? extraAttributes.get("RECONCILITAION_SALES") : null;
            String reconciliationSalesAmt = extraAttributes != null ? extraAttributes.get("RECONCILITAION_SALES_AMT") : null;
            String reconciliationRefund = extraAttributes != null ? extraAttributes.get("RECONCILITAION_REFUND") : null;
            String reconciliationRefundAmt = extraAttributes != null ? extraAttributes.get("RECONCILITAION_REFUND_AMT") : null;
            // Empty attribute values were already turned into null, so only non-numeric text can
            // throw here; "1500" becomes 1500L.
            this.reconciliationBach = reconciliationBach != null ? Long.valueOf(reconciliationBach) : null;
            this.reconciliationSales = reconciliationSales != null ? Integer.valueOf(reconciliationSales) : null;
            this.reconciliationSalesAmt = reconciliationSalesAmt != null ? Long.valueOf(reconciliationSalesAmt) : null;
            this.reconciliationRefund = reconciliationRefund != null ? Integer.valueOf(reconciliationRefund) : null;
            this.reconciliationRefundAmt = reconciliationRefundAmt != null ? Long.valueOf(reconciliationRefundAmt) : null;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "isSuccessful=" + isSuccessful +
                    ", reconciliationBach=" + reconciliationBach +
                    ", reconciliationSales=" + reconciliationSales +
                    ", reconciliationSalesAmt=" + reconciliationSalesAmt +
                    ", reconciliationRefund=" + reconciliationRefund +
                    ", reconciliationRefundAmt=" + reconciliationRefundAmt +
                    '}';
        }
    }

    //PROPERTIES
}
