package pl.jaldevan.integration.lib.nvp.commands.transactions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import pl.jaldevan.integration.lib.nvp.commands.CmdUtils;
import pl.jaldevan.integration.lib.protocol.ProtocolException;

/**
 * Get last transaction command.
 *
 * <p>This command reads information about the last transaction.
 *
 * <p>Result data type is instance of TransactionCmd.Response. This type is generic type.
 */
public class GetLastTransactionCmd extends TransactionCmd<GetLastTransactionCmd.Extra> {

    /**
     * Queries the terminal for its last transaction; no amount or receipt number is sent, so every
     * field after the ECR id is null.
     */
    @Override
    @NonNull
    public Object[] args() throws ProtocolException {
        // Seven slots: the "C" code, the ECR id and five empty fields that keep the positions the
        // terminal expects.
        return new Object[]{"C", CmdUtils.getEcrId(), null, null, null, null, null};
    }

    @Override
    @Nullable
    public Extra extra(@NonNull String[] args) throws ProtocolException {
        // Extra attributes start at index 9 of the response fields, the same offset the other
        // transaction commands use.
        JSONArray json = CmdUtils.getExtraAttributesAsJSON(args, 9);
        // Text that does not parse as a JSON list is corrupt, not missing.
        if (json == null && CmdUtils.getOrNullString(args, 9) != null) {
            throw new ProtocolException("corrupted extra");
        }

        // An empty list carries no extra data, as for the other transaction commands.
        if (json != null && json.length() > 0) {
            try {
                PurchaseCmd.Extra purchase = null;
                RefundCmd.Extra refund = null;
                VoidCmd.Extra void2 = null;

                // the prefix of the first key tells which kind of transaction it was
                JSONArray names = json.getJSONObject(0).names();
                // An empty first object has no key and is reported like an unknown prefix.
                String firstKey = names == null ? "" : names.getString(0);

                // Only one of the three extras is ever filled; the other two stay null, so callers
                // must check which one is present.
                if (firstKey.startsWith("PURCHASE_")) {
                    purchase = CmdUtils.getExtraAttributesToClass(PurchaseCmd.Extra.class, args, 9);
                } else if (firstKey.startsWith("REFUND_")) {
                    refund = CmdUtils.getExtraAttributesToClass(RefundCmd.Extra.class, args, 9);
                } else if (firstKey.startsWith("VOID_")) {
                    void2 = CmdUtils.getExtraAttributesToClass(VoidCmd.Extra.class, args, 9);
                } else {
                    // An unknown prefix is reported as a protocol error rather than returned as an
                    // empty Extra.
                    throw new ProtocolException("corrupted extra");
                }
                return new Extra(purchase, refund, void2);

            } catch (final JSONException e) {
                // A JSON failure is reported as a protocol error, so a malformed payload is not
                // mistaken for no extra data.
                throw new ProtocolException("corrupted extra");
            }
        }
        return null;
    }

    /**
     * Not a full transaction, so the base class gives this command the short 4 second timeout.
     */
    @Override
    public boolean isFullTransaction() {
        return false;
    }

    /**
     * Holds the extra data of the last transaction, of whichever kind it turned out to be.
     */
    public static class Extra {

        @Nullable
        public final PurchaseCmd.Extra purchaseExtra;
        @Nullable
        public final RefundCmd.Extra refundExtra;
        @Nullable
        public final VoidCmd.Extra voidExtra;

        @Override
        public String toString() {
            return "Extra{" +
                    "purchaseExtra=" + purchaseExtra +
                    ", refundExtra=" + refundExtra +
                    ", voidExtra=" + voidExtra +
                    '}';
        }

        private Extra(PurchaseCmd.Extra purchase, RefundCmd.Extra refund, VoidCmd.Extra _void) {
            this.purchaseExtra = purchase;
            this.refundExtra = refund;
            this.voidExtra = _void;
        }
    }
}
