/*
 * The outcome of a table lookup: the found Table on success, and nothing on failure.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Table;

public interface OnFindTableListener {
	void onFindTableSuccess(Table table);
	void onFindTableFailure();
}
