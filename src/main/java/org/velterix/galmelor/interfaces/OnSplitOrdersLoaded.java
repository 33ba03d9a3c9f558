/*
 * Paged loading callbacks: a flag for another page and each batch of orders.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;

import java.util.List;

public interface OnSplitOrdersLoaded {
	void isNextPage(boolean isNextPage);

	void addResult(List<Order> orders);
}
