/*
 * A parameterless close notification for the implementer.
 */
package org.velterix.galmelor.interfaces;

public interface OnCloseListener {
	void onClose();
}
