/*
 * Single callback invoked when a removal is confirmed.
 */
package org.velterix.galmelor.interfaces;

public interface OnRemoveConfirmation {
    void confirmRemove();
}
