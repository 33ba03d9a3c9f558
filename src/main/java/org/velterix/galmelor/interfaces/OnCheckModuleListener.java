/*
 * A callback asking the implementer to check a module for the given View.
 */
package org.velterix.galmelor.interfaces;

import android.view.View;

public interface OnCheckModuleListener {
	void checkModule(View view);
}
