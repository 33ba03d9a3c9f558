/*
 * Enumerates how card data was entered; isEmv picks out the chip modes.
 */
package pl.dortanex.mpos.tms.api;

/**
 * Instrument entry modes listing
 */
public enum EntryMode {
    ICC, MAGSTRIPE, MAGSTRIPE_FALLBACK, CONTACTLESS_ICC, KEY_ENTERED, CONTACTLESS_MSD,
    TERMINAL_NOT_USED;

    /**
     * True only for ICC and CONTACTLESS_ICC.
     */
    public boolean isEmv() {
        return (this == ICC || this == CONTACTLESS_ICC);
    }
}
