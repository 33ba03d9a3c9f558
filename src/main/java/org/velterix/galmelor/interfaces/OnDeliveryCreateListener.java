/*
 * Two choices for a Delivery and the selected User: add to the existing delivery, or settle it and
 * create a new one.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.User;

public interface OnDeliveryCreateListener {
	void onAddToDelivery(Delivery delivery, User selectedUser);
	void onSettleAndCreateNewDelivery(Delivery delivery, User selectedUser);
}
