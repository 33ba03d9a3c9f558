/*
 * Maps between EntryMode and an integer entry-mode code in both directions; the two mappings are
 * not symmetric, so a round trip through them can change or reject the value.
 */
package pl.dortanex.mpos.tms.api.gson;

import pl.dortanex.mpos.tms.api.EntryMode;

@Deprecated
class POSEntryMode {
    private static final int UNKNOWN = 1;
    private static final int ICC = 2;
    private static final int MAGSTRIPE = 3;
    private static final int MAGSTRIPE_FALLBACK = 4;
    private static final int CONTACTLESS_ICC = 5;
    private static final int KEY_ENTERED = 6;

    /**
     * Codes 2 to 5 map to their EntryMode; codes 1 and 6 and any other value throw
     * IllegalArgumentException, so the code 6 that mapToPosEntryMode produces for KEY_ENTERED
     * cannot be read back.
     */
    public static EntryMode mapToEntryMode(int entryPosMode) {
        switch (entryPosMode) {
            case ICC:
                return EntryMode.ICC;
            case MAGSTRIPE:
                return EntryMode.MAGSTRIPE;
            case MAGSTRIPE_FALLBACK:
                return EntryMode.MAGSTRIPE_FALLBACK;
            case CONTACTLESS_ICC:
                return EntryMode.CONTACTLESS_ICC;
            default:
                throw new IllegalArgumentException(String.format("Entry mode: %s is not supported", entryPosMode));
        }
    }

    public static int mapToPosEntryMode(EntryMode entryPosMode) {
        switch (entryPosMode) {
            case ICC:
                return ICC;
            // MAGSTRIPE_FALLBACK collapses to code 3, so
            // mapToEntryMode(mapToPosEntryMode(MAGSTRIPE_FALLBACK)) gives MAGSTRIPE.
            case MAGSTRIPE:
            case MAGSTRIPE_FALLBACK:
                return MAGSTRIPE;
            case CONTACTLESS_ICC:
                return CONTACTLESS_ICC;
            case KEY_ENTERED:
                return KEY_ENTERED;
            // Any EntryMode constant without a case here throws; a null argument throws
            // NullPointerException from the enum switch.
            default:
                throw new IllegalArgumentException(String.format("Illegal entry mode %s", entryPosMode));
        }
    }
}
