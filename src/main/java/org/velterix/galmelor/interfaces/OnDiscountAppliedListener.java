/*
 * Discount callbacks on an Order: an applied notice carrying the Discount and the User who applied
 * it, a removed notice carrying the Discount, and a parameterless set notice.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;

public interface OnDiscountAppliedListener {
  void onDiscountAppliedToOrder(Order order, Discount appliedDiscount, User appliedBy);

  void onDiscountRemovedFromOrder(Order order, Discount discount);
  
  void onSetDiscount();
}
