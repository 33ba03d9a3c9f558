/*
 * Runs a card sale on an mPOS device through the dortanex mobile payment API. getSaleCommand must
 * come first: it stores the default device and builds transaction parameters that carry the amount
 * in minor units and the shared monitor. sendCommand then passes those parameters to
 * connectAndSale, which connects to the device, refreshes its parametrization and starts the sale.
 * The monitor's callbacks post progress text and the final success or failure to the listener on
 * the main thread, each gated by the task's isSubscribe. Refund, void and settlement are rejected
 * with CommandNotSupportedException.
 */
package com.galmelor.poslib.device.terminal.factories.paymax;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

import pl.dortanex.mpos.mobile.payment.api.ConnectedDevice;
import pl.dortanex.mpos.mobile.payment.interfaces.ConfirmationHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.ManualEntryHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentEvent;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentMonitor;
import pl.dortanex.mpos.mobile.payment.interfaces.SignatureConfirmationHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.TransactionParameters;
import pl.dortanex.mpos.model.MPOSTransaction;
import pl.dortanex.mpos.model.StoredDevice;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.payment.model.TransactionMode;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.TransactionType;

import rx.Observer;

public class PaymaxTerminalConnectionHandler extends TerminalAbstractFactory<TransactionParameters<MPOSTransaction>> {
	/**
	 * Payment outcomes cast this to OnTerminalPayment, so for sales it must implement that
	 * interface or a ClassCastException is thrown.
	 */
	public OnTerminalInfo listener;
	/**
	 * Set by getSaleCommand; read by connectAndSale, getCurrency, and transactionCompleted for the
	 * terminal ID.
	 */
	public StoredDevice storedDevice;
	/**
	 * Bound to the main looper, so every listener notification posted here runs on the UI thread.
	 */
	public Handler handler;
	/**
	 * Assigned when the connection succeeds and closed when the transaction completes.
	 */
	public ConnectedDevice connectedDevice;
	/**
	 * Its isSubscribe gates every listener call; it also supplies the amount, order, cashier and
	 * tip for the stored transaction record.
	 */
	public PaymentTaskInterface paymentTerminalTask;

	public PaymaxTerminalConnectionHandler(PaymentTaskInterface paymentTerminalTask, Device device, POSlibApp app, OnTerminalInfo listener) {
		super(Device.TerminalProtocol.ApiPay, device, app);
		this.listener = listener;
		this.paymentTerminalTask = paymentTerminalTask;
		handler = new Handler(Looper.getMainLooper());
	}

	public final void connectAndSale(final TransactionParameters<MPOSTransaction> saleCommand) {
		// With no stored device (getSaleCommand not called, or it failed early) this returns
		// without connecting or notifying the listener.
		if (storedDevice != null)
			app.getPaymaxFactory().getMposApi()
					.connectToDevice(storedDevice, app.getPaymaxFactory().getConnectionProvider())
					.subscribe(new Observer<ConnectedDevice>() {

						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							// A connection error is reported as a failure with the task's own
							// amount and no terminal info.
							handler.post(() -> {
								if (paymentTerminalTask.isSubscribe())
									((OnTerminalPayment) listener).onTerminalPaymentFailure(paymentTerminalTask.getAmount(), null, null);
							});
						}

						@Override
						public void onNext(final ConnectedDevice connectedDevice) {
							app.getPaymaxFactory().getMposApi().refreshDeviceParametrization(storedDevice);
							// Stored before the sale starts so that transactionCompleted can close
							// this connection.
							PaymaxTerminalConnectionHandler.this.connectedDevice = connectedDevice;
							app.getPaymaxFactory().getMposApi().startSaleTransaction(connectedDevice, saleCommand);
						}
					});
	}

	/**
	 * Passed into every sale's parameters by getSaleCommand; the API calls these methods as the
	 * transaction proceeds.
	 */
	public PaymentMonitor<MPOSTransaction> monitor = new PaymentMonitor<MPOSTransaction>() {

		@Override
		public void transactionStarted(PaymentHandler paymentParameters) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (paymentTerminalTask.isSubscribe())
						listener.onTerminalInfo(app.getString(R.string.payment_terminal_card_insert));
				}
			});
		}

		@Override
		public void confirmationRequested(MPOSTransaction billEntity, ConfirmationHandler confirmationHandler,
				boolean signatureRequired) {
			// The confirmation is accepted automatically while the task is subscribed; otherwise
			// the transaction is cancelled at this step.
			if (paymentTerminalTask.isSubscribe()) {
				confirmationHandler.confirmTransaction();
				handler.post(() -> {
					// Checked again inside the posted runnable because the subscription may end
					// before the runnable runs.
					if (paymentTerminalTask.isSubscribe())
						listener.onTerminalInfo(app.getString(R.string.payment_terminal_authorizing));
				});

			} else {
				confirmationHandler.cancelTransaction();
			}
		}

		// Signature requests get no response from this handler.
		@Override
		public void signatureRequested(MPOSTransaction transaction, SignatureConfirmationHandler signatureHandler) {
		}

		@Override
		public void transactionCompleted(final MPOSTransaction payment) {
			// The device connection is closed before the result is processed, whatever the
			// outcome.
			if (connectedDevice != null)
				connectedDevice.closeConnection();

			final PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo();
			// IN_DOUBT and VOIDED translate to ok here, but the branch below treats only ACCEPTED
			// and the two preauthorization statuses as success, so those two reach
			// onTerminalPaymentFailure with an ok status.
			paymentTerminalInfo.setTransactionStatus(translateStatus(payment.getUserVisibleStatus()));
			paymentTerminalInfo.setCurrencyCode(payment.getCurrency().getSymbol());
			paymentTerminalInfo.setTransactionCode(payment.getHostReceiptId());
			paymentTerminalInfo.setAuthCode(payment.getAuthorizationCode());
			paymentTerminalInfo.setMerchantName(payment.getMerchant().getMerchantName());

			paymentTerminalInfo.setAid(payment.getEmvAID());
			paymentTerminalInfo.setMid(payment.getMerchant().getMerchantId());
			// The stored device's TID is recorded as the POS id.
			paymentTerminalInfo.setPosid(storedDevice.getTID());
			paymentTerminalInfo.setPan(payment.getMaskedPAN());
			paymentTerminalInfo.setTransactionDate(payment.getTransactionDate());

			handler.post(() -> {
				if (paymentTerminalTask.isSubscribe()) {
					// The API amount is in minor units: 1250 becomes 1250/100 = 12.5 after
					// rounding.
					if (payment.getUserVisibleStatus() == PaymentUserStatus.ACCEPTED
							|| payment.getUserVisibleStatus() == PaymentUserStatus.PREAUTHORIZATION_COMPLETED
							|| payment.getUserVisibleStatus() == PaymentUserStatus.PREAUTHORIZED) {
						((OnTerminalPayment) listener).onTerminalPaymentSuccess(PBLUtils.round(payment.getAmount()/100d), paymentTerminalInfo);
					} else {
						((OnTerminalPayment) listener).onTerminalPaymentFailure(PBLUtils.round(payment.getAmount()/100d), paymentTerminalInfo, null);
					}
				}
			});
			// Not posted and not gated by isSubscribe, so the record is always written on the
			// callback thread, as a sale with the task's amount and tip rather than the
			// device-reported amount.
			PaymentTerminalTransaction.generatePaymentTerminalInfo(app, paymentTerminalInfo,
					paymentTerminalTask.getOrder(), paymentTerminalTask.getCashier(), device,
					PaymentTerminalTransaction.TransactionType.sale, paymentTerminalTask.getAmount(),
					paymentTerminalTask.getTip());
		}

		@Override
		public void transactionProgress(MPOSTransaction transaction, final PaymentEvent paymentEvent) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (paymentTerminalTask.isSubscribe()) {
						if (paymentEvent != null) {
							// Events not listed here produce no message, and a null event is
							// skipped above.
							switch (paymentEvent) {
								case EMV_INIT:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_card_insert));
									break;
								case EMV_MANUAL_ENTRY:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_card_insert));
									break;
								case EMV_DCC_QUESTION:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_waiting_dcc_acceptance));
									break;
								case EMV_INSERT_CARD:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_card_insert));
									break;
								case EMV_DRAG_MAGSTRIPE:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_card_insert));
									break;
								case EMV_REMOVE_CARD:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_card_removal));
									break;
								case EMV_USE_EMV_READER:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_card_insert));
									break;
								case EMV_CONTACTLESS_CARD_CANNOT_BE_USED:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_card_insert));
									break;
								case EMV_PROCESSING:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_processing));
									break;
								case EMV_ENTER_PIN:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_pin_entry_first_attempt));
									break;
								case EMV_PIN_INCORRECT_ENTERED:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_pin_entry_failed));
									break;
								case HOST_COMMUNICATION:
									listener.onTerminalInfo(app.getString(R.string.payment_terminal_sending));
									break;
							}
						}
					}
				}
			});
		}

		@Override
		public void manualInfoRequested(MPOSTransaction transaction, ManualEntryHandler manualEntryHandler) {
		}
	};

	/**
	 * Maps the API's user-visible status onto TerminalStatus names; any status not listed becomes
	 * unknown.
	 */
	public final String translateStatus(PaymentUserStatus status) {
		switch (status) {
			case ACCEPTED:
			case PREAUTHORIZATION_COMPLETED:
			case PREAUTHORIZED:
			case IN_DOUBT:
			case VOIDED:
				return TerminalStatus.ok.name();
			case DECLINED:
			case ABORTED:
			case CANCELLED:
				return TerminalStatus.error.name();
			default:
				return TerminalStatus.unknown.name();
		}
	}

	@Override
	public TransactionParameters<MPOSTransaction> getCancelCommand() {
		// Both command getters return null for this protocol.
		return null;
	}

	@Override
	public TransactionParameters<MPOSTransaction> getDoTransactionCommand() {
		return null;
	}

	@Override
	public TransactionParameters<MPOSTransaction> getDoSettlementCommand() {
		// Settlement is not available here, so callers must handle this unchecked exception.
		throw new CommandNotSupportedException("Paymax is not supporting settlement");
	}

	@Override
	public String getStatusCommand() throws IOException {
		// No status command exists; parseTerminalStatus and parseSettlementStatus below always
		// return unknown.
		return null;
	}


	@Override
	public TerminalStatus parseTerminalStatus(PaymentTerminalInfo paymentTerminalInfo) {
		return TerminalStatus.unknown;
	}

	@Override
	public SettlementStatus parseSettlementStatus(String settlementStatus) {
		return SettlementStatus.unknown;
	}

	@Override
	public TransactionParameters<MPOSTransaction> getSaleCommand(double amount, User cashier, int paymentType, double tip, String order) {

		// The tip is removed and the rest is converted to minor units: amount 25.00 with tip 5.00
		// gives (20.00 × 100) = 2000, rounded and then truncated to a long.
		long terminalAmount = (long) PBLUtils.round(((amount-tip) * 100));

		TransactionParameters<MPOSTransaction> transactionParameters = null;
		try {
			// This is the only place storedDevice is set, which connectAndSale and getCurrency
			// depend on.
			storedDevice = app.getPaymaxFactory().getMposApi().getDefaultDevice();
			transactionParameters = TransactionParameters.<MPOSTransaction> builder().amount(terminalAmount)
					.currency(getCurrency()).transactionType(TransactionType.SALE)
					.transactionMode(TransactionMode.CARD_PRESENT).paymentMonitor(monitor).build();
		} catch (Exception e) {
			Log.e(PaymaxTerminalConnectionHandler.class.getName(),
					e.toString(), e);
		}

		return transactionParameters;
	}

	/**
	 * Returns the device currency whose alpha code matches the location currency, ignoring case,
	 * or else the device's first currency. With no stored device it returns null, and an empty
	 * currency list makes get(0) throw IndexOutOfBoundsException.
	 */
	public final POSCurrency getCurrency() {
		if(storedDevice!=null) {
			String currencyCodeString = app.getLocationCurrency();
			for (POSCurrency cur : storedDevice.getCurrencies()) {
				if (cur.getCodeAlpha().equalsIgnoreCase(currencyCodeString))
					return cur;
			}
			return storedDevice.getCurrencies().get(0);
		}
		return null;
	}

	@Override
	public TransactionParameters<MPOSTransaction> getRefundCommand(double amount, User cashier, int paymentType) {
		// Refunds are rejected for this protocol with an unchecked exception.
		throw new CommandNotSupportedException("Paymax is not supporting refund");
	}

	@Override
	public TransactionParameters<MPOSTransaction> getVoidCommand(double amount, User cashier, int paymentType, String order) {
		// Voids are rejected for this protocol with an unchecked exception.
		throw new CommandNotSupportedException("Paymax is not supporting void");
	}

	@Override
	public <T> void sendCancelCommand(T command) throws IOException {

	}

	@Override
	public <T> PaymentTerminalInfo sendCommand(T bytes) throws IOException {
		// Only transaction parameters start a sale; a null from a failed getSaleCommand falls to
		// the else branch.
		if (bytes instanceof TransactionParameters<?>) {
			connectAndSale((TransactionParameters<MPOSTransaction>) bytes);
		} else {
			// For any other input the listener is asked to request authorization for the ApiPay
			// protocol.
			handler.post(() -> {
				if (paymentTerminalTask.isSubscribe())
					((OnTerminalPayment) listener).onTerminalRequestAuthorization(Device.TerminalProtocol.ApiPay);
			});
		}
		// Returns at once with an unknown status; the real outcome arrives later through the
		// monitor callbacks.
		PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo();
		paymentTerminalInfo.setTransactionStatus(TerminalStatus.unknown.name());
		return paymentTerminalInfo;
	}
}
