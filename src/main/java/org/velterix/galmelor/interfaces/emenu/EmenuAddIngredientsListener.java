/*
 * Callback that reports either a cart item once ingredients are added, or a cancellation.
 */
package org.velterix.galmelor.interfaces.emenu;

import com.galmelor.poslib.db.beans.CartItem;

public interface EmenuAddIngredientsListener {

    void onIngredientsAdded (CartItem cartItem);
    void onCancel();
}
