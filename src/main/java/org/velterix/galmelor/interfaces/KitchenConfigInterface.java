/*
 * Kitchen configuration, generic over the type its AbstractHTMLHandler handles. It supplies the
 * kitchen type, the activity, the maximum order count and display flags, and writes opening and
 * closing HTML into a caller's StringBuilder.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.kitchen.KitchenType;

import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.adapters.kitchen.AbstractHTMLHandler;

public interface KitchenConfigInterface<T> {
	void startHTML(StringBuilder html);
	void endHTML(StringBuilder html);

	KitchenType getKitchenType();
	AbstractHTMLHandler<T> getHandler();
	KitchenActivity getKitchenActivity();

	int getOrderMaxCount();

	boolean isLocalKitchen();
	boolean isShowNotifiedAt();
	boolean isShowOnlySupportedPosition();

}
