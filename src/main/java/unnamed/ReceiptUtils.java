package unnamed;

import io.renbeza.client.domain.Receipt;
import io.renbeza.client.domain.ReceiptId;

import java.util.Set;

/** Utility methods to work with receipts. */
public abstract class ReceiptUtils {

    static {
        // Reads the Keys companion only for its side effect of loading the class.
        Receipt.Keys keys = Receipt.Keys;
    }

    /** Gets the receipt token associated with this receipt. */
    public static ReceiptId getReceiptToken(Receipt receipt) {
        return receipt.getReceiptToken();
    }

    /** Gets the set of block keys. */
    public static Set getBlockKeys() {
        return Receipt.Keys.getBlocks();
    }

    /** Gets the set of row keys. */
    public static Set getRowKeys() {
        return Receipt.Keys.getRows();
    }

    /** Gets the set of field keys. */
    public static Set getFieldKeys() {
        return Receipt.Keys.getFields();
    }

    /** Returns whether the given key corresponds to a known key. */
    public static boolean isKnownKey(String key) {
        // Matches against Receipt.Keys.
        return Receipt.Keys.contains(key);
    }


    // applies the default for the row argument when flagged in mask
    public static String get(Receipt receipt, char block, Integer row, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: get");
        }
        // Bit 2 of mask selects the row default, so row is then passed as null.
        return receipt.get(block, (mask & 2) != 0 ? null : row);
    }

    // applies the default for the row argument when flagged in mask
    public static String get(Receipt receipt, int blank, Integer  row, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: get");
        }
        // Same as the char overload, but with an int block argument.
        return receipt.get(blank, (mask & 2) != 0 ? null : row);
    }

    // applies the defaults for the arguments flagged in mask
    public static String format(Receipt receipt, Integer skipBlank, boolean skipRow, Character separator, int mask, Object handler) {
        // Any non-null handler is rejected before formatting.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: format");
        }
        // Bit 1 sends skipBlank as null, bit 2 forces skipRow true and bit 4 uses '-' as
        // separator; mask 6 keeps skipBlank and uses true and '-'.
        return receipt.format((mask & 1) != 0 ? null : skipBlank, (mask & 2) != 0 ? true : skipRow,
                (mask & 4) != 0 ? Character.valueOf('-') : separator);
    }

    public static void resetFlags() {

    }

    public static void resetDefaults() {

    }
}
