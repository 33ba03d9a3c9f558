/*
 * Adapts a payment monitor that receives raw payment data into one that expects MPOS transactions.
 * Every callback that carries payment data converts it together with the user and merchant fixed
 * at construction, then passes it to the wrapped monitor with its handler, event and flag
 * unchanged. transactionStarted carries only a handler, so it is forwarded with no conversion.
 */
package pl.dortanex.mpos.api;

import lombok.NonNull;

import pl.dortanex.mpos.mobile.payment.interfaces.ConfirmationHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.ManualEntryHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentEvent;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentMonitor;
import pl.dortanex.mpos.mobile.payment.interfaces.SignatureConfirmationHandler;
import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.MPOSTransactionBase;
import pl.dortanex.mpos.model.MobileMerchant;
import pl.dortanex.mpos.model.MobileUser;
import pl.dortanex.mpos.payment.model.PaymentData;

class PaymentMonitorAdapter implements PaymentMonitor<PaymentData> {
	@NonNull
	private PaymentMonitor<MPOSTransaction> next;
	private MobileUser user;
	private MobileMerchant merchant;

	/**
	 * User and merchant are held for the adapter's whole lifetime, so every converted transaction
	 * uses this same pair even if the session changes later.
	 */
	public PaymentMonitorAdapter(PaymentMonitor<MPOSTransaction> next, MobileUser user, MobileMerchant merchant) {
		this.next = next;
		this.user = user;
		this.merchant = merchant;
	}

	@Override
	public void transactionCompleted(PaymentData transaction) {
		next.transactionCompleted(convertTransactionData(transaction));
	}

	@Override
	public void transactionProgress(PaymentData transaction, PaymentEvent event) {
		next.transactionProgress(convertTransactionData(transaction), event);
	}

	@Override
	public void transactionStarted(PaymentHandler handler) {
		next.transactionStarted(handler);
	}

	@Override
	public void confirmationRequested(PaymentData transaction, ConfirmationHandler handler, boolean needDccSelection) {
		next.confirmationRequested(convertTransactionData(transaction), handler, needDccSelection);
	}

	@Override
	public void signatureRequested(PaymentData transaction, SignatureConfirmationHandler handler) {
		next.signatureRequested(convertTransactionData(transaction), handler);
	}

	@Override
	public void manualInfoRequested(PaymentData transaction, ManualEntryHandler handler) {
		next.manualInfoRequested(convertTransactionData(transaction), handler);
	}

	/**
	 * Runs once per forwarded callback, so each progress event converts the payment data again
	 * with the same user and merchant.
	 */
	private MPOSTransaction convertTransactionData(PaymentData transaction) {
		return MPOSTransactionBase.createFromPaymentData(transaction, user, merchant);
	}
}
