package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Cart;
import java.util.List;

/**
 * Gets the carts loaded from the back-end.
 */
public interface OnLoadCartListener {
    void onCartLoaded(List<Cart> carts, boolean loadingAll);
}
