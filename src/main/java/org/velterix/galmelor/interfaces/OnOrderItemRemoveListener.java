/*
 * Called on an attempt to remove the item at a position, returning a boolean answer.
 */
package org.velterix.galmelor.interfaces;

public interface OnOrderItemRemoveListener {
    boolean onAttemptingRemoveOrderItem(int position);
}
