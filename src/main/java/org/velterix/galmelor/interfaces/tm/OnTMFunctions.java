/*
 * Click handler that receives the button type of the function that was pressed.
 */
package org.velterix.galmelor.interfaces.tm;

import org.velterix.galmelor.enums.ButtonType;

public interface OnTMFunctions {
    void onFunctionClick(ButtonType buttonType);
}
