/*
 * Receives a full Order together with a Bundle of extras.
 */
package org.velterix.galmelor.interfaces;

import android.os.Bundle;

import com.galmelor.poslib.db.beans.Order;

public interface OnGetSafeFullOrderListener {
	void onGetSafeFullOrder(Order order, Bundle extras);
}
