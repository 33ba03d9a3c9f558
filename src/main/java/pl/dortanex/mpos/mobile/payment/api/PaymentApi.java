/*
 * Connects a paired card reader, loads its payment parametrization, and runs card transactions
 * over a host link. connectToDeviceAsync hands the work to a DeviceInitializer, which opens the
 * connection with retries, builds or rewires the reader manager, and waits for the reader to
 * report it is initialized. It then takes parameters from the paired device or asks the host for
 * them, and delivers a ConnectedDevice. createTransaction wires a Payment between the host link
 * and an async reader, and wraps the monitor so a completed transaction starts a thread that waits
 * for the card to be removed. The host communication, message provider and transaction DB setters
 * must run first, since those fields are read without checks.
 */
package pl.dortanex.mpos.mobile.payment.api;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.miura.sdk.util.EventCallback;
import pl.dortanex.miura.sdk.util.RepeatingCallback;
import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.DeviceStatusListener;
import pl.dortanex.mpos.mobile.payment.interfaces.FullHostCommunication;
import pl.dortanex.mpos.mobile.payment.interfaces.HostCommunicationError;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentMonitor;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentMonitorDecorator;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentTransactionDB;
import pl.dortanex.mpos.mobile.payment.interfaces.TransactionParameters;
import pl.dortanex.mpos.mobile.payment.interfaces.UIHostCommunicationListener;
import pl.dortanex.mpos.mobile.payment.process.Payment;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderAsync;
import pl.dortanex.mpos.mobile.payment.reader.PaymentCardReaderManager;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.POSParametrizationRequest;
import pl.dortanex.mpos.tms.api.POSParametrizationResponse;
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.POSTransactionHistoryResponse;

import rx.Observable;

public class PaymentApi {

    private static final Logger log = LoggerFactory.getLogger(PaymentApi.class);

    private CardReaderAsync cardReaderAsync;
    private FullHostCommunication hostCommunication;
    private CardReaderMessageProvider messageProvider;
    private PaymentTransactionDB paymentTransactionDB;
    /**
     * Volatile because the removal thread clears it from its own thread, while callers read it in
     * canStartNewTransaction and removeCardAfterTransaction.
     */
    private volatile RemoveCardThread removeCardThread;
    /**
     * Set by createTransaction and read by RemoveCardThread only after the card has been removed.
     */
    private ConnectedDevice currentDevice;
    /**
     * Copied from the parameters of the latest created transaction; it decides whether the removal
     * thread closes the connection or shows the reader's default screen.
     */
    private boolean disconnectAfterTransaction;

    public void setHostCommunication(FullHostCommunication hostCommunication) {
        this.hostCommunication = hostCommunication;
    }

    public void setMessageProvider(CardReaderMessageProvider messageProvider) {
        this.messageProvider = messageProvider;
    }

    public void setPaymentTransactionDB(PaymentTransactionDB paymentTransactionDB) {
        this.paymentTransactionDB = paymentTransactionDB;
    }

    /**
     * Requires setHostCommunication to have been called first; both values go straight to the host
     * link.
     */
    public void setCredentials(String login, String password) {
        hostCommunication.setUsername(login);
        hostCommunication.setPassword(password);
    }

    /**
     * Returns at once, and the result arrives only through the callbacks. deviceConnectedCallback
     * gets the ready device, or null if the attempt was cancelled before parametrization.
     * exceptionCallback gets failures.
     */
    public ConnectionAttempt connectToDeviceAsync(PairedDevice pairedDevice, DeviceConnectionProvider connectionProvider,
                                                  EventCallback<ConnectedDevice> deviceConnectedCallback,
                                                  EventCallback<Exception> exceptionCallback,
                                                  ConnectingProcessListener connectingProcessListener) {
        DeviceInitializer deviceInitializer = new DeviceInitializer(pairedDevice,
                connectionProvider, deviceConnectedCallback, exceptionCallback, connectingProcessListener);
        deviceInitializer.connectAndInitializeAsync();
        return deviceInitializer;
    }

    /**
     * Acts as the connection provider's success callback through triggerEvent, and as the
     * cancellable attempt handed back to the caller.
     */
    public final class DeviceInitializer implements EventCallback<DeviceConnection>, ConnectionAttempt {

        /**
         * Checked only once the reader reports it is initialized, so a cancel during connecting
         * lets the connection finish and then closes it.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private final EventCallback<ConnectedDevice> deviceConnectedCallback;
        private final EventCallback<Exception> exceptionCallback;
        private final DeviceConnectionProvider connectionProvider;
        private final PairedDevice pairedDevice;
        private PaymentCardReaderManager paymentCardReaderManager;
        private DeviceConnection currentDeviceConnection;
        /**
         * Replaced on each connectWithRetry call, so cancel stops only the latest retry round,
         * such as the one started after a device restart.
         */
        private RepeatingCallback<Exception> reconnectingConnectionErrorHandler;
        private ConnectingProcessListener connectingProcessListener;

        private DeviceInitializer(PairedDevice pairedDevice, DeviceConnectionProvider connectionProvider,
                                  EventCallback<ConnectedDevice> deviceConnectedCallback, EventCallback<Exception> exceptionCallback,
                                  ConnectingProcessListener connectingProcessListener) {
            this.deviceConnectedCallback = deviceConnectedCallback;
            this.exceptionCallback = exceptionCallback;
            this.connectionProvider = connectionProvider;
            this.pairedDevice = pairedDevice;
            this.connectingProcessListener = connectingProcessListener;
        }

        /**
         * The manager is created on the first successful connection only; reconnections after a
         * restart reuse it and swap in the new streams.
         */
        private boolean isFirstAttempt() {
            return paymentCardReaderManager == null;
        }

        private void connect(EventCallback<Exception> exceptionCallback) {
            connectionProvider.createConnectionAsync(pairedDevice, DeviceInitializer.this, exceptionCallback);
        }

        /**
         * Each failure sleeps one second and then connects again with the same handler, so the
         * attempt count carries across reconnects; exceptionCallback is the final target once
         * retries end.
         */
        private void connectWithRetry(Integer attempts, Duration duration) {
            reconnectingConnectionErrorHandler = new RepeatingCallbackWithEmergencyExit(exceptionCallback,
                            new EventCallback<Exception>() {
                                @Override
                                public void triggerEvent(Exception exception) {
                                    log.debug("Connection error - waitng for reconnecting. Error: ", exception);

                                    try {
                                        // This blocks the thread that delivered the error, and an
                                        // interrupt is ignored, so the reconnect still happens.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                    log.debug("Connection error - reconnecting.");
                                    connect(reconnectingConnectionErrorHandler);
                                }

                            }, attempts, duration);
            // The first attempt uses the same handler, so its failure also enters the retry path.
            connect(reconnectingConnectionErrorHandler);

        }

        public void connectAndInitializeAsync() {
            // The initial connect allows 3 attempts, 15 seconds apart.
            connectWithRetry(3, Duration.standardSeconds(15));
        }

        private void connectAfterRestart() {
            // After a restart, allows 5 attempts one minute apart, more and longer-spaced than the
            // initial connect.
            connectWithRetry(5, Duration.standardMinutes(1));
        }

        @Override
        public void triggerEvent(DeviceConnection deviceConnection) {
            try {
                // Stored before anything can fail, so the catch block and later callbacks can
                // close it.
                currentDeviceConnection = deviceConnection;
                if (isFirstAttempt()) {
                    // On the first connection the device type builds the manager, and the attached
                    // listener drives all later steps.
                    paymentCardReaderManager = pairedDevice.getDeviceType().createPaymentCardReaderManager(
                            deviceConnection.getInputStream(), deviceConnection.getOutputStream(),
                            messageProvider, hostCommunication);
                    paymentCardReaderManager.getCardReaderUtil().setDeviceStatusListener(new DeviceInitializerListener());
                } else
                    paymentCardReaderManager.setPinpad(deviceConnection.getInputStream(), deviceConnection.getOutputStream());

                // The outcome arrives later through DeviceInitializerListener, as either an
                // initialized or a restarting event.
                paymentCardReaderManager.getCardReaderUtil().initialize();
            } catch (Exception ex) {
                // Setup failures skip the retry handler and go straight to the caller.
                currentDeviceConnection.close();
                exceptionCallback.triggerEvent(ex);
            }
        }

        private void fetchDeviceParametrization(String serialNumber) {
            // A cancelled attempt is reported as a null device, not as an error.
            if (cancelled.get()) {
                currentDeviceConnection.close();
                deviceConnectedCallback.triggerEvent(null);
                return;
            }
            loadParamterization(serialNumber);
        }

        private void loadParamterization(String serialNumber) {
            PaymentParameters parameters = pairedDevice.getParametrization();
            // Parameters stored on the paired device skip the host request; loadParams runs only
            // when they are null.
            if (parameters != null) {
                parametersCallback.triggerEvent(parameters);
            } else {

                loadParams(serialNumber, parametersCallback, parametersExceptionCallback, connectingProcessListener);
            }
        }

        /**
         * Builds the ConnectedDevice from the manager, the parameters and the connection current
         * at that moment, and beeps the reader before handing the device to the caller.
         */
        private EventCallback<PaymentParameters> parametersCallback = new EventCallback<PaymentParameters>() {
            @Override
            public void triggerEvent(PaymentParameters paymentParameters) {
                ConnectedDevice connectedDevice = new ConnectedDevice(paymentCardReaderManager, paymentParameters, currentDeviceConnection);
                paymentCardReaderManager.getCardReaderUtil().beep(2000, 300, 100);
                deviceConnectedCallback.triggerEvent(connectedDevice);
            }
        };
        private EventCallback<Exception> parametersExceptionCallback = new EventCallback<Exception>() {
            @Override
            public void triggerEvent(Exception exception) {
                // A parametrization failure closes the link and is not retried.
                currentDeviceConnection.close();
                exceptionCallback.triggerEvent(exception);
            }
        };

        @Override
        public void cancel() throws Exception {
            // Sets the flag and stops the current retry handler; a connection already made is not
            // closed here but later in fetchDeviceParametrization.
            cancelled.set(true);
            if (reconnectingConnectionErrorHandler != null) {
                reconnectingConnectionErrorHandler.cancel();
            }
        }

        private boolean isConnected() {
            return currentDeviceConnection != null;
        }

        @Override
        public boolean canCancel() {
            return true;
        }

        /**
         * Receives the reader's status events after initialize() has been called in triggerEvent.
         */
        public final class DeviceInitializerListener implements DeviceStatusListener {

            private DeviceInitializerListener() {
            }

            @Override
            public void onDeviceRestarting() {
                log.info("Device is restarting...");
                // The old link is dropped; connectAfterRestart opens a new one, and triggerEvent
                // puts its streams into the existing manager and initializes again.
                currentDeviceConnection.close();
                log.info("Trying to reconnect...");
                connectAfterRestart();
            }

            @Override
            public void onDeviceInitialized() {
                log.info("Device successfully initialized.");
                // Detached before parametrization, so later status events from the reader no
                // longer reach this initializer or start a reconnect.
                paymentCardReaderManager.getCardReaderUtil().setDeviceStatusListener(null);
                String sn = paymentCardReaderManager.getCardReaderInfoUtil().getSerialNumber();
                fetchDeviceParametrization(sn);
            }
        }
    }


    /**
     * Installs a UI listener on the shared host link, then requests parametrization for the serial
     * number. A transport error becomes HostCommunicationError and a non-success code becomes
     * ParametrizationError; both leave the listener installed. On success, the optional
     * connectingProcessListener sees the raw response, the listener is removed, and the converted
     * parameters go to parametersCallback.
     */
    private void loadParams(String terminalSerialNumber, final EventCallback<PaymentParameters> parametersCallback,
                            final EventCallback<Exception> exceptionCallback, final ConnectingProcessListener connectingProcessListener) {
        UIHostCommunicationListener listener = new UIHostCommunicationListener() {

            @Override
            public void errorReceived(Exception error) {
                exceptionCallback.triggerEvent(new HostCommunicationError(error));
            }

            @Override
            public void parametrizationReceived(POSParametrizationResponse pspParameters) {
                POSResponseCode responseCode = pspParameters.getResponseCode();
                if (POSResponseCode.SUCCESS != responseCode) {
                    exceptionCallback.triggerEvent(new ParametrizationError(responseCode));
                } else {
                    if (connectingProcessListener != null) {
                        connectingProcessListener.onParametrizationReceived(pspParameters);
                    }
                    PaymentParameters parameters = PaymentParameters.createFromResponse(pspParameters);
                    hostCommunication.setUiListener(null);
                    parametersCallback.triggerEvent(parameters);
                }
            }

            @Override
            public void transactionHistoryResponseReceived(POSTransactionHistoryResponse posTransactionHistoryResponse) {
            }


        };
        // Set before the request is sent, so the response has a receiver.
        hostCommunication.setUiListener(listener);
        POSParametrizationRequest parametrizationRequest = new POSParametrizationRequest();
        parametrizationRequest.setTerminalSerialNumber(terminalSerialNumber);
        hostCommunication.getParametrization(parametrizationRequest);
    }

    /**
     * Builds a Payment without starting it. Each call creates a new async reader, and the Payment
     * becomes the listener of both the host link and that reader. It also overwrites currentDevice
     * and disconnectAfterTransaction for the removal thread.
     */
    public PaymentHandler createTransaction(ConnectedDevice connectedDevice, TransactionParameters<PaymentData> transactionParameters) {
        currentDevice = connectedDevice;
        cardReaderAsync = connectedDevice.getCardReaderManager().createCardReaderAsync();
        cardReaderAsync.setParams(connectedDevice.getPaymentParameters());
        // Wrapped before the builder runs, so the Payment reports completion through the decorator
        // that triggers the card-removal wait.
        transactionParameters = transactionParameters.withPaymentMonitor(new RemoveCardAfterTransactionPaymentMonitor(transactionParameters.getPaymentMonitor()));
        Payment payment = Payment.builder()
                .transactionParameters(transactionParameters)
                .host(hostCommunication)
                .emv(cardReaderAsync)
                .transactionDB(paymentTransactionDB)
                .paymentParameters(connectedDevice.getPaymentParameters())
                .build();
        hostCommunication.setListener(payment);
        cardReaderAsync.setListener(payment);
        disconnectAfterTransaction = transactionParameters.isDisconnectDeviceAfterTransaction();
        return payment;
    }

    public void startTransaction(ConnectedDevice connectedDevice, TransactionParameters<PaymentData> transactionParameters) {
        PaymentHandler paymentHandler = createTransaction(connectedDevice, transactionParameters);
        // The monitor learns of the transaction before startPayment, so it holds the handler
        // before any payment events arrive.
        transactionParameters.getPaymentMonitor().transactionStarted(paymentHandler);
        paymentHandler.startPayment();
    }

    public Observable<Void> sendReceipt(PaymentData paymentData, String recipient, ReceiptStrategy<PaymentData> receiptStrategy) {
        return receiptStrategy.sendReceipt(paymentData, recipient);
    }

    public Observable<Boolean> canSendReceipt(final PaymentData transactionData, final ReceiptStrategy<PaymentData> receiptStrategy) {
        // fromCallable defers the check until subscription, calls the strategy again for each
        // subscriber, and delivers its exceptions as onError.
        return Observable.fromCallable(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return receiptStrategy.canSendReceipt(transactionData);
            }
        });
    }

    /**
     * Blocks until the card is removed, then ends the transaction on the reader, using
     * currentDevice and disconnectAfterTransaction as they stand at that moment.
     */
    public class RemoveCardThread extends Thread {

        /**
         * Starts true at construction, so a thread that is created but not yet started already
         * blocks canStartNewTransaction.
         */
        public volatile boolean isRunning = true;

        private RemoveCardThread() {
        }

        @Override
        public void run() {
            isRunning = true;
            try {
                currentDevice.getCardReaderManager().getCardReaderUtil().waitForRemoveCard();
            } catch (Exception e) {
                log.error("Removing card error", e);
            } finally {
                // Cleared in finally, so a failed wait still allows new transactions and a new
                // removal thread.
                isRunning = false;
                removeCardThread = null;
                if (disconnectAfterTransaction) {
                    currentDevice.closeConnection();
                } else {
                    try {
                        currentDevice.getCardReaderManager().showDefaultScreen();
                    } catch (Exception e1) {
                        log.error("Showing default screen error", e1);
                    }
                }
            }
        }
    }

    /**
     * Forwards completion to the wrapped monitor first, then starts the wait for card removal.
     */
    public class RemoveCardAfterTransactionPaymentMonitor extends PaymentMonitorDecorator<PaymentData> {

        public RemoveCardAfterTransactionPaymentMonitor(PaymentMonitor<PaymentData> paymentDataPaymentMonitor) {
            super(paymentDataPaymentMonitor);
        }

        @Override
        public void transactionCompleted(PaymentData paymentData) {
            super.transactionCompleted(paymentData);
            removeCardAfterTransaction();
        }
    }

    private void removeCardAfterTransaction() {
        // A completion that arrives while a removal wait is active starts no second thread.
        if (removeCardThread == null || !removeCardThread.isRunning) {
            removeCardThread = new RemoveCardThread();
            removeCardThread.start();
        }
    }


    public boolean canStartNewTransaction() {
        // False while the reader is still waiting for the previous transaction's card to be
        // removed.
        return removeCardThread == null || !removeCardThread.isRunning;
    }
}
