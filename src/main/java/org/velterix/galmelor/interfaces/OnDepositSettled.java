/*
 * Reports the due and paid amounts, as BigDecimal, once a deposit is settled.
 */
package org.velterix.galmelor.interfaces;

import java.math.BigDecimal;

public interface OnDepositSettled {
	void depositSettled(BigDecimal due, BigDecimal paid);
}
