/*
 * Runs card sales and refunds on a pin pad through the CardEaseMobile singleton, where every
 * command is just the amount to charge or refund. sendCommand first makes sure the SDK is
 * initialised and holds test credentials, then walks the pin pad through check, TMS update and
 * connection before processPayment starts the transaction. Each of these steps is asynchronous,
 * and its callback resumes the chain with the same amount. Transaction results reach the caller
 * through a TellaLixTransactionPaymentListener installed on the SDK just before each transaction.
 * Setup failures are posted to the main thread and reported to paymentListener, but only while the
 * task is subscribed.
 */
package com.galmelor.poslib.device.terminal.factories.tellalix;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tellalix.cardeasemobile.CardEaseMobile;
import com.tellalix.cardeasemobile.CardEaseMobileAmountTypeEnum;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileProperties;
import com.tellalix.cardeasemobile.ConfigurationException;
import com.tellalix.cardeasemobile.ConnectionException;
import com.tellalix.cardeasemobile.Currency;
import com.tellalix.cardeasemobile.DeviceRootedException;
import com.tellalix.cardeasemobile.ICardEaseMobileInitialisationListener;
import com.tellalix.cardeasemobile.IPinPadCheckListener;
import com.tellalix.cardeasemobile.IPinPadConnectionListener;
import com.tellalix.cardeasemobile.ITmsUpdateListener;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.tasks.PaymentTerminalRefundTask;
import com.galmelor.poslib.tasks.PaymentTerminalTask;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Commands are Double amounts; the builders that have nothing to send return null or throw.
 */
public class TellaLixTerminalConnection extends TerminalAbstractFactory<Double> {
    public static final String TAG = TellaLixTerminalConnection.class.getName();
    /**
     * Every report casts this to OnTerminalPayment, so while the task is subscribed it has to
     * implement that interface.
     */
    public final OnTerminalInfo paymentListener;
    /**
     * Bound to the main looper, so SDK callbacks that arrive on other threads reach the listener
     * on the UI thread.
     */
    public final Handler mainHandler;

    /**
     * Only used to log when a TMS update finished.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
    public final PaymentTaskInterface paymentTask;

    public TellaLixTerminalConnection(final PaymentTaskInterface paymentTask, final Device device, final POSlibApp app, final OnTerminalInfo paymentListener, final PaymentMethod paymentMethod) {
        super(Device.TerminalProtocol.TellaLix, device, app, paymentMethod);
        this.paymentListener = paymentListener;
        this.paymentTask = paymentTask;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public Double getSaleCommand(double amount, User user, int tipAmount, double tipPercent, String transactionNumber) {
        return amount;
    }

    @Override
    public Double getDoTransactionCommand() {
        return null;
    }

    @Override
    public Double getVoidCommand(double amount, User user, int tableNo, String paymentReference) {
        return amount;
    }

    @Override
    public Double getCancelCommand() {
    	return null;
    }

    @Override
    public SettlementStatus parseSettlementStatus(String settlementCommand) {
    	return SettlementStatus.unknown;
    }

	@Override
	public Double getDoSettlementCommand(boolean forceEndOfDay) {
		throw new CommandNotSupportedException("TellaLix is not supporting settlement");
	}

    @Override
    public Double getRefundCommand(double amount, User user, int tableNo) {
        return amount;
    }

	@Override
	public String getStatusCommand() throws IOException {
		return null;
	}

    @Override
    public <T> PaymentTerminalInfo sendCommand(T command) throws IOException {
        if (ensureInitialised()) {
            payWithPinPad((Double) command);
        }

        // A fresh info object is returned whether or not a payment was started.
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.TellaLix);
        paymentTerminalInfo.setTransactionStatus(TerminalStatus.unknown.name());
        return paymentTerminalInfo;
    }

    @Override
    public <T> void sendCancelCommand(T command) throws IOException {
        if (ensureInitialised()) {
            abortTransaction();
        }
    }

    @Override
    public TerminalStatus parseTerminalStatus(PaymentTerminalInfo responseInfo) {
        return TerminalStatus.unknown;
    }

	/**
	 * Does nothing unless a pin pad is connected. A new transaction listener is installed before
	 * terminating, so the termination events reach this task's listener. Exceptions are only
	 * logged.
	 */
	public final void abortTransaction() {
		if(CardEaseMobile.getInstance().isPinPadConnected()) {
			CardEaseMobile.getInstance().setListener(new TellaLixTransactionPaymentListener(paymentTask, device, app, this.paymentListener, paymentMethod));
			try {
				CardEaseMobile.getInstance().terminateTransaction();
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
		}
	}

	/**
	 * Returns true only when the SDK is initialised and both test credentials are non-empty. In
	 * every other case it starts the missing step and returns false, so the current payment is not
	 * made.
	 */
	public final boolean ensureInitialised() {
        if (!CardEaseMobile.isInitialised()) {
            // Initialisation is asynchronous. Completion is handed to the main thread, where
            // onInitialisationResult asks for authorization instead of paying.
            CardEaseMobile.initialise(new ICardEaseMobileInitialisationListener() {
                @Override
                public void cemInitialisationCompleted(final boolean success, final CardEaseMobileErrorCode.StorageErrorCode storageErrorCode) {
                	mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							onInitialisationResult(success);
						}
					});
                }

                @Override
                public void newPasswordRequired() {
                    // The password is the current location's id as a string, so stored SDK data is
                    // tied to that location. A new password and a re-entered one are handled the
                    // same way.
                    CardEaseMobile.setPassword(app.getCurrentLocation().getId().toString(), app);
                }

                @Override
                public void passwordRequired(int attemptsLeft) {
                    CardEaseMobile.setPassword(app.getCurrentLocation().getId().toString(), app);
                }
            }, app, app.getString(R.string.app_name));
            return false;
        }

        CardEaseMobileProperties cemProperties = CardEaseMobileProperties.fetch();
        // Both the test transaction key and the test terminal id must be present; one alone is not
        // enough.
        if (!TextUtils.isEmpty(cemProperties.getTestTransactionKey()) && !TextUtils.isEmpty(cemProperties.getTestCardEaseTerminalId())) {
            return true;
        }
        
        // Without test credentials the user has to authorize the terminal first
        mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The subscription is checked when the runnable runs, not when it was posted.
				if (paymentTask.isSubscribe()) {
					((OnTerminalPayment) paymentListener).onTerminalRequestAuthorization(Device.TerminalProtocol.TellaLix, paymentMethod);
		        }
			}
		});
        
        
        return false;
    }

    /**
     * Even a successful initialisation does not start a payment: the user is asked to authorize,
     * because credentials cannot exist yet. A failure is reported with no exception object.
     */
    private void onInitialisationResult(boolean success) {
        if (success) {
            if (paymentTask.isSubscribe()) {
                ((OnTerminalPayment) paymentListener).onTerminalRequestAuthorization(Device.TerminalProtocol.TellaLix, paymentMethod);
            }
        } else {
            if (paymentTask.isSubscribe()) {
                ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, null, paymentMethod);
            }
        }
    }

    public final void payWithPinPad(Double amount) {
	    // Pays only when every prerequisite is already met. Otherwise isReadyForPayment has
	    // started an asynchronous step that will call processPayment itself.
	    if (isReadyForPayment(amount)) {
	        Log.e(TAG, "Connected to PINpad");
	        processPayment(amount);
	    }
    }

    /**
     * The order is check, then TMS update, then connection, and at most one step starts per call.
     * Each step receives the amount so its callback can continue the chain. For example, when a
     * check is required the other two conditions are not even looked at until the check callback
     * runs.
     */
    public final boolean isReadyForPayment(final Double amount) {
        if (CardEaseMobile.getInstance().isPinPadCheckRequired()) {
            runPinPadCheck(amount);
            return false;
        }

        if (CardEaseMobile.getInstance().isUpdateRequired()) {
            runTmsUpdate(amount);
            return false;
        }

        if (!CardEaseMobile.getInstance().isPinPadConnected()) {
            connectPinPad(amount);
            return false;
        }
        return true;
    }

    /**
     * Null, zero, negative and NaN amounts return silently with nothing reported. The negated
     * comparison also catches NaN, because NaN > 0.0 is false.
     */
    public final void processPayment(Double amount) {
        if (amount == null) {
            return;
        }

        if (!(amount > 0.0)) {
            return;
        }
        // The listener is set before any transaction call, so the SDK's events for this
        // transaction go to this task.
        CardEaseMobile.getInstance().setListener(new TellaLixTransactionPaymentListener(paymentTask, device, app, this.paymentListener, paymentMethod));
        try {
            // Throws if no card currency is available. The catch below turns that into a failure
            // report.
            ensureCurrency();
            Payment payment = null;
            // Converts to minor units. For example, 12.5 becomes 1250.0, which is rounded by
            // PBLUtils.round, cast to long and sent as the string "1250".
            long centAmount = (long) PBLUtils.round(amount * 100.0);

            // The refund task type is tested first. A refund that matches a stored payment is sent
            // with that payment's transaction code and PAN; otherwise it is an unreferenced refund
            // of the same cent amount.
            if (paymentTask instanceof PaymentTerminalRefundTask) {

            	payment = ((PaymentTerminalRefundTask)paymentTask).findPaymentToRefund();

                if(payment != null){

                	CardEaseMobile.getInstance().refundTransactionWithReference(String.valueOf(centAmount), "", payment.getTransactionCode(), payment.getPan(), "");

                } else {
                	CardEaseMobile.getInstance().processRefundTransaction(String.valueOf(centAmount), "", CardEaseMobileAmountTypeEnum.Actual, "");
                }

			} else if (paymentTask instanceof PaymentTerminalTask) {
				// A task of neither type sends nothing and reports nothing, though the listener
				// has already been replaced.
				CardEaseMobile.getInstance().processSaleTransaction(String.valueOf(centAmount), CardEaseMobileAmountTypeEnum.Actual, "");
			}

        } catch (final Exception ex) {
            // The failure is handed to the main thread, so the listener always hears about it on
            // the UI thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyGenericFailure(ex);
                }
            });

            Log.e(TAG, ex.toString(), ex);
        }
    }

    /**
     * Picks the card currency whose character code matches the location currency, ignoring case,
     * so "eur" matches "EUR". Without a match it falls back to the first one listed. The chosen
     * currency is saved to the SDK properties in both cases.
     */
    public final void ensureCurrency() throws ConfigurationException, com.tellalix.cardeasemobile.StorageException {
        CardEaseMobileProperties cemProperties = CardEaseMobileProperties.fetch();

        List<Currency> availableCurrencies = cemProperties.getAvailableCurrencies().get(com.tellalix.cardeasemobile.PaymentMethod.Card);

        String locationCurrencyCode = app.getLocationCurrency();
        for (Currency availableCurrency : availableCurrencies) {
            if (locationCurrencyCode.equalsIgnoreCase(availableCurrency.getCharCode())) {
                cemProperties.setCurrency(availableCurrency);
                cemProperties.save();
                return;
            }
        }

        int currenciesAvailable = availableCurrencies.size();
        // An empty list raises an unchecked exception that is not declared in the throws clause.
        // processPayment's catch of Exception still handles it.
        if (currenciesAvailable == 0) {
            throw new IllegalStateException("No currency to set");
        }

        // Otherwise, just take the first available
        cemProperties.setCurrency(availableCurrencies.get(0));
        cemProperties.save();
    }

    /**
     * Reports the task's amount with the rooted-device exception as the cause. Nothing is sent
     * when the task is not subscribed.
     */
    public final void notifyDeviceRooted(DeviceRootedException deviceRootedException) {

        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, deviceRootedException, paymentMethod);
        }

    }

    /**
     * Used for any exception thrown while starting a transaction, including the currency
     * selection.
     */
    public final void notifyGenericFailure(Exception exception) {

        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, exception, paymentMethod);
        }

    }

    /**
     * Called from connectPinPad, whatever the configuration error code is.
     */
    public final void notifyConfigurationFailure(ConfigurationException exception) {

        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, exception, paymentMethod);
        }

    }

    /**
     * Reports a connection failure that was thrown while starting the pin pad connection.
     */
    public final void notifyConnectionFailure(ConnectionException exception) {

        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, exception, paymentMethod);
        }

    }

    /**
     * Reports a connection failure that was thrown when the pin pad check could not reach the
     * device.
     */
    public final void notifyPinPadConnectionFailure(ConnectionException exception) {

        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, exception, paymentMethod);
        }

    }

    /**
     * Reports a pin pad check that was refused because the SDK is not configured.
     */
    public final void notifyPinPadConfigurationFailure(ConfigurationException exception) {

        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, exception, paymentMethod);
        }

    }

    /**
     * Reports a TMS update that was refused for any configuration reason other than a required pin
     * pad check.
     */
    public final void notifyTmsConfigurationFailure(ConfigurationException exception) {

        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, exception, paymentMethod);
        }

    }

    /**
     * The forced flag follows the SDK's own recommendation. A finished update continues on the
     * callback thread into payment or connection, without going through the main handler.
     */
    public final void runTmsUpdate(final Double amount) {
        Log.e(TAG, "Performing TMS update");

        try {

            CardEaseMobile.getInstance().updateFromTms(new ITmsUpdateListener() {
                @Override
                public void updateFailed(final CardEaseMobileErrorCode cardEaseMobileErrorCode) {
                	mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							 reportTmsFailure(cardEaseMobileErrorCode);
						}
					});
                }

                @Override
                public void updateFinished(final Date dateUpdated) {
                    Log.e(TAG, "TMS update completed at " + dateFormat.format(dateUpdated));
                    if (CardEaseMobile.getInstance().isPinPadConnected()) {
                        processPayment(amount);
                    } else {
                        connectPinPad(amount);
                    }
                }

                public final void reportTmsFailure(final CardEaseMobileErrorCode cardEaseMobileErrorCode) {

                    if (paymentTask.isSubscribe()) {

                        // Only an unsuccessful HTTP request also reports a payment failure. Every
                        // update failure, that one included, then asks for authorization, so an
                        // HTTP error fires both callbacks in that order.
                        if (cardEaseMobileErrorCode == CardEaseMobileErrorCode.ConnectionErrorCode.UnsuccessfulHttpRequest) {
                            ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, null, paymentMethod);
                        }

                        ((OnTerminalPayment) paymentListener).onTerminalRequestAuthorization(Device.TerminalProtocol.TellaLix, paymentMethod);
                    }

                }

            }, CardEaseMobile.getInstance().isForcedUpdateRecommended(), false);

        } catch (DeviceRootedException e) {

            Log.e(TAG, "TmsUpdate failed");
            Log.e(TAG, "TmsUpdate: Rooted device detected");
            Log.e(TAG, e.getLocalizedMessage(), e);

            mainHandler.post(() -> notifyDeviceRooted(e));
        } catch (ConfigurationException e) {

            // A required pin pad check is not treated as a failure. The check runs and, if it
            // succeeds, comes back to the update when one is still required.
            if (e.getConfigurationErrorCode() == CardEaseMobileErrorCode.ConfigurationErrorCode.PinPadCheckRequired) {
                Log.e(TAG, "TmsUpdate failed");
                Log.e(TAG, "TmsUpdate: PINpad check required");

                runPinPadCheck(amount);
            } else {
                Log.e(TAG, "TmsUpdate failed");
                Log.e(TAG, "TmsUpdate: CardEase Mobile not configured");
                Log.e(TAG, e.getLocalizedMessage(), e);

                mainHandler.post(() -> notifyTmsConfigurationFailure(e));
            }
        }
    }

    /**
     * After a successful check, the remaining conditions are checked again in the same order as
     * isReadyForPayment, minus the check itself.
     */
    public final void runPinPadCheck(final Double amount) {
        Log.e(TAG, "Performing PINpad check");

        try {
            CardEaseMobile.getInstance().pinPadCheck(new IPinPadCheckListener() {
                @Override
                public void checkCompleted(boolean success, CardEaseMobileErrorCode.PortCommsConnectionErrorCode portCommsConnectionErrorCode) {
                    if (success) {
                        // Once the check is performed, operations can now be performed
                        if (CardEaseMobile.getInstance().isUpdateRequired()) {
                            runTmsUpdate(amount);
                        } else if (CardEaseMobile.getInstance().isPinPadConnected()) {
                            processPayment(amount);
                        } else {
                            connectPinPad(amount);
                        }
                    } else {
                        Log.e(TAG, "Error: " + portCommsConnectionErrorCode.getCode());
                        // A failed check is reported without an exception; the error code is only
                        // logged.
                        mainHandler.post(() -> reportCheckFailure());
                    }
                }

                public final void reportCheckFailure() {
                    if (paymentTask.isSubscribe()) {
                        ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, null, paymentMethod);
                    }
                }
            });
        } catch (ConnectionException e) {

            Log.e(TAG, "PINpad Check: Failed to connect to PIN pad");
            Log.e(TAG, "Error: " + e.getPortCommsConnectionErrorCode().getCode());
            mainHandler.post(() -> notifyPinPadConnectionFailure(e));
        } catch (ConfigurationException e) {

            Log.e(TAG, "PINpad Check: CardEase Mobile not configured");
            Log.e(TAG, "Error: " + e.getConfigurationErrorCode().getCode());
            mainHandler.post(() -> notifyPinPadConfigurationFailure(e));
        }
    }

    /**
     * A successful connection alone does not pay. Payment starts only when the pin pad's
     * initialisation completes.
     */
    public final void connectPinPad(final Double amount) {
        try {
            CardEaseMobile.getInstance().connectToPinPad(new IPinPadConnectionListener() {

                @Override
                public void connected(boolean result, final CardEaseMobileErrorCode.PortCommsConnectionErrorCode portCommsConnectionErrorCode) {
                    // Success waits for initialisationCompleted.
                    if (result) {
                        return;
                    }

                    // A failed connection without an error code is neither logged nor reported.
                    if (portCommsConnectionErrorCode != null) {
                        Log.e(TAG, "Failed to connect to PINpad");
                        Log.e(TAG, "Error: " + portCommsConnectionErrorCode.getCode());
                        mainHandler.post(() -> reportConnectFailure());
                    }
                }

                @Override
                public void disconnected() {
                    Log.e(TAG, "PINpad disconnected");
                    mainHandler.post(() -> reportDisconnectFailure());
                }

                @Override
                public void initialisationCompleted(boolean result, CardEaseMobileErrorCode cardEaseMobileErrorCode) {
                    if (result) {
                        Log.e(TAG, "Ready for transactions");
                        processPayment(amount);
                        return;
                    }

                    // As with connecting, a failure without an error code stays silent.
                    if (cardEaseMobileErrorCode != null) {
                        Log.e(TAG, "Failed to initialise PINpad");
                        Log.e(TAG, "Error: " + cardEaseMobileErrorCode.getCode());
                        mainHandler.post(() -> reportInitialisationFailure());
                    }
                }

                @Override
                public void rebootingDevice(boolean result) {

                    if (result) {
                        Log.e(TAG, "PINpad rebooting");
                        return;
                    }

                    Log.e(TAG, "Manual reboot required");
                }

                @Override
                public void updatingConfiguration() {
                    Log.e(TAG, "Updating PINpad configuration");
                }

                public final void reportConnectFailure() {
                    if (paymentTask.isSubscribe()) {
                        ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, null, paymentMethod);
                    }
                }

                public final void reportDisconnectFailure() {
                    if (paymentTask.isSubscribe()) {
                        ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, null, paymentMethod);
                    }
                }

                public final void reportInitialisationFailure() {
                    if (paymentTask.isSubscribe()) {
                        ((OnTerminalPayment) paymentListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, null, paymentMethod);
                    }
                }
            });
        } catch (ConfigurationException e) {

            // Both branches end in a configuration failure report, so an already-connected pin pad
            // also ends the attempt with a failure.
            if (e.getConfigurationErrorCode() == CardEaseMobileErrorCode.ConfigurationErrorCode.PinPadAlreadyConnected) {
                Log.e(TAG, "Connect: PINpad already connected");
            } else {
                Log.e(TAG, "Connect: CardEase Mobile not configured");
                Log.e(TAG, "Error: " + e.getConfigurationErrorCode().getCode());
            }

            mainHandler.post(() -> notifyConfigurationFailure(e));
        } catch (ConnectionException e) {
            Log.e(TAG, "Connect: Failed to connect to PINpad");
            Log.e(TAG, e.getLocalizedMessage(), e);

            // A connection exception is logged with its stack trace and reported on the main
            // thread.
            mainHandler.post(() -> notifyConnectionFailure(e));
        }
    }
}
