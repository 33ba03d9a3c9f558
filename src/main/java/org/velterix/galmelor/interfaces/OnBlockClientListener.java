/*
 * Outcome callbacks for blocking a client's Cart, with success carrying the resulting blocked
 * state, plus access to the BistroActivity.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Cart;

import org.velterix.galmelor.activities.BistroActivity;

public interface OnBlockClientListener {
	void onSuccess(Cart cart, boolean isBlocked);
	void onError(Cart cart);
	BistroActivity getBistroActivity();
}
