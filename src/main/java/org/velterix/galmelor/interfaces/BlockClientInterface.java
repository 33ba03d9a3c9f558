/*
 * A single-method contract through which a caller hands over a Cart whose client is to be blocked.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Cart;

public interface BlockClientInterface {
	void blockClient(Cart cart);
}
