/*
 * A parameterless callback for a click on a driver item.
 */
package org.velterix.galmelor.interfaces;

public interface OnDriverItemListener {
	void onDriverClick();
}
