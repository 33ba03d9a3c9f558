/*
 * Receives the StarPrinterStatus object from the StarIO library.
 */
package org.velterix.galmelor.interfaces;

import com.starmicronics.stario.StarPrinterStatus;

public interface OnStarPrinterResponseListener {
    void onStarPrinterResponse(StarPrinterStatus starPrinterStatus);
}
