/*
 * Two constants, REVERT and DO_NOTHING, with no fields or behaviour attached.
 */
package pl.dortanex.mpos.tms.api;

public enum TimeoutMode {
    REVERT,
    DO_NOTHING
}
