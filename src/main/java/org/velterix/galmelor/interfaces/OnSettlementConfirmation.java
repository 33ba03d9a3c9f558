/*
 * Reports whether a settlement was confirmed, as a boolean.
 */
package org.velterix.galmelor.interfaces;

public interface OnSettlementConfirmation {
	public void confirmSettlement(boolean isConfirm);
}
