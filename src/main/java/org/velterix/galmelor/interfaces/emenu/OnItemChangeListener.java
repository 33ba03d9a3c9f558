/*
 * Navigation contract that steps to the next or previous item from a restaurant product id, and
 * exposes the items listener.
 */
package org.velterix.galmelor.interfaces.emenu;

import org.velterix.galmelor.interfaces.EmenuItemsListener;

public interface OnItemChangeListener {
    void showNext(int restaurantProductId);
    void showPrev(int restaurantProductId);
    EmenuItemsListener getFragment();

}
