/*
 * Exposes the Order that the implementer treats as its current one.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;

public interface CurrentOrderOwner {
	Order getCurrentOrder();
}
