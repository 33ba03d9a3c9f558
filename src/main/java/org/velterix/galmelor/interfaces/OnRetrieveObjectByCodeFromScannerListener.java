/*
 * Callbacks for a scanned code: the object found with its barcode type, or just the code text when
 * nothing was found, plus hooks to add an item, select a menu item, cancel and update filter text.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.ScannedBarcodeType;

public interface OnRetrieveObjectByCodeFromScannerListener {
	void onRetrievedObject(ScannedBarcodeType callingControllerType, Object object, String codeText);
	void onNotRetrievedObject(String codeText);
    void addItemToOrder(OrderItem orderItem);
    void onMenuItemSelected(AbstractBean menuItem);
    void onCancel();

    void updateFilterText(String key);
}
