/*
 * The three bonding states reported to BondingObserver: bonding in progress, not bonded and
 * bonded.
 */
package pl.dortanex.mpos.communication.bluetooth.android.bonding;

public enum BondingState {
    STATE_BONDING, STATE_NOT_BONDED, STATE_BONDED
}
