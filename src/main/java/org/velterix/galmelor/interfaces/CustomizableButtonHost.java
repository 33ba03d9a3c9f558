/*
 * A callback that is told which button position switched to which ButtonType.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.enums.ButtonType;

public interface CustomizableButtonHost {
	void onCustomizableButtonTypeChanged(int position, ButtonType type);
}
