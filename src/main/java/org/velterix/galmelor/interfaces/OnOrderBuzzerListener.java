/*
 * Success and error callbacks for an order buzzer operation.
 */
package org.velterix.galmelor.interfaces;

public interface OnOrderBuzzerListener {
	public void onSuccessOrderBuzzer();
	public void onErrorOrderBuzzer();
}
