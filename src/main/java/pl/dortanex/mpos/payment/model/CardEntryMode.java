/*
 * Card entry modes with two checks: isValidCard is true only for ICC, CONTACTLESS and MAGSTRIPE,
 * and isFallback is true only for FALLBACK.
 */
package pl.dortanex.mpos.payment.model;

public enum CardEntryMode
{
    ICC,
    CONTACTLESS,
    MAGSTRIPE,
    FALLBACK,
    MANUAL,
    INVALID;

    public boolean isValidCard() {
        return this == ICC || this == CONTACTLESS || this == MAGSTRIPE;
    }

    public boolean isFallback() {
        return this == FALLBACK;
    }
}
