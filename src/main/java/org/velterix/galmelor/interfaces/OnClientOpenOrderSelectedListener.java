/*
 * A callback that receives the selected open Order of a client.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Order;

public interface OnClientOpenOrderSelectedListener {
	void onClientOpenOrderSelected(Order openOrder);
}
