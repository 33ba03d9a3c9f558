/*
 * Adds no members; it inherits the order and view slots unchanged.
 */
package org.velterix.galmelor.activities.viewmodels;

public class PaymentViewModel extends BaseOrderViewModel {
}
