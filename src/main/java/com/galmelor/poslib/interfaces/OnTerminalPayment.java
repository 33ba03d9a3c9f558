package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

/**
 * Interface for external terminal payment callbacks.
 *
 */
public interface OnTerminalPayment extends OnTerminalInfo {
	
	/**
	 * Terminal authorization successfull callback.
	 * @param selectedPaymentMethod selected payment method.
	 */
	void onAuthorizationSuccess(PaymentMethod selectedPaymentMethod);
    
    /**
	 * Terminal payment successfull callback.
	 * @param total total price.
	 * @param terminalInfo external device info.
	 * @param selectedPaymentMethod selected payment method.
	 */
    void onTerminalPaymentSuccess(double total, PaymentTerminalInfo terminalInfo, PaymentMethod selectedPaymentMethod);

    /**
	 * Terminal payment failure callback.
	 * @param total total price.
	 * @param terminalInfo external device info.
	 * @param ex exception.
	 * @param selectedPaymentMethod selected payment method.
	 */
    void onTerminalPaymentFailure(double total, PaymentTerminalInfo terminalInfo, Exception ex, PaymentMethod selectedPaymentMethod);
    
    /**
	 * Terminal request authorization callback.
	 * @param terminalProtocol authorization protocol.
	 * @param selectedPaymentMethod selected payment method.
	 */
    void onTerminalRequestAuthorization(Device.TerminalProtocol terminalProtocol, PaymentMethod selectedPaymentMethod);

    /**
	 * Terminal not supported callback.
	 */
    void onTerminalNotSupported();
}
