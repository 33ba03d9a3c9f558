/*
 * Callback that receives the Date chosen for an item's time.
 */
package org.velterix.galmelor.interfaces;

import java.util.Date;

public interface OnPickItemTime {
	public void onTimeSet(Date date);
}
