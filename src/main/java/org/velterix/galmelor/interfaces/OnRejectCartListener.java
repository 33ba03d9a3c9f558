/*
 * Passes a cart and a flag telling whether it is rejected.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Cart;

public interface OnRejectCartListener {
    void onRejectCart(Cart cart, boolean reject);
}
