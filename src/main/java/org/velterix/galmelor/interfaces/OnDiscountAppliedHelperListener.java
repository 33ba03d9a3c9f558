/*
 * Helper callbacks that notify an adapter, reload, and record the selected Discount.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Discount;

public interface OnDiscountAppliedHelperListener {
  void onAdapterNotify();

  void onReload();

  void setSelectedDiscount(Discount discount);
}
