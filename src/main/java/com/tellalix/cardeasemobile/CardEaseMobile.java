package com.tellalix.cardeasemobile;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tellalix.CardEaseXMLRequestException;
import com.tellalix.Client;
import com.tellalix.ErrorCode;
import com.tellalix.ICCTag;
import com.tellalix.TLSSocketFactory;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.BluetoothPairingErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.ConfigurationErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.DataOutputErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.PortCommsConnectionErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.StorageErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TransactionErrorCode;
import com.tellalix.internal.XMLWriter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Main class of the CardEaseMobile package.
 * 
 * Processes transactions through a connected PIN pad, and sends receipt data to
 * a Bluetooth printer, by email or by SMS.
 */
public class CardEaseMobile {

	public boolean invalidated;
	
	public boolean locationTrackingEnabled = false;
	public LastLocationListener gpsLocationListener;
	public LastLocationListener networkLocationListener;
	
	/**
	 * Initialises the CardEaseMobile instance.
	 * 
	 * Once the initialisation has run, either newPasswordRequired or passwordRequired will
	 * be called on the listener. This method does not block the calling thread.
	 * 
	 * @param listener
	 *            the {@link ICardEaseMobileInitialisationListener} object that will be notified.
	 * @param context
	 * 			  the Application Context
	 * @param applicationIdentifier
	 *            the application identifier. This parameter cannot be null.
	 */
	static public synchronized void initialise(final ICardEaseMobileInitialisationListener listener, final Context context, final String applicationIdentifier) {
		/* Check if Initialised */
		if (isInitialised())
		{
			return;
		}
		
		/* Validate and Store Application Identifier */
		if (applicationIdentifier == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::initialise appIdentifier may not be null.");
		}

		// The database work runs off the caller's thread, and the listener is notified through its
		// own threads. The synchronized lock covers only the thread start, not the work itself.
		new Thread() {
			public void run() {
				CardEaseMobile.setInitialisationListener(listener);

				CardEaseMobile.setApplicationIdentifier(applicationIdentifier);
				
				/* Load SQLCipher Libraries */
				SQLiteDatabase.loadLibs(context);

				/* Check if Database Exists */
				if (OfflineStorage.dbExists(context))
				{
					CardEaseMobile.requestNewPassword();
				} else {
					// The retry count is read at this point. After dispose() it is back to 5.
					CardEaseMobile.promptPassword(CardEaseMobile.getRetriesRemaining());
				}

			}
		}.start();
	}

	static public synchronized void reset(final ICardEaseMobileInitialisationListener listener, String applicationIdentifier, Context context) throws ConfigurationException
	{
		/* Check for Running Operations */
		if (OperationStateHolder.getState() != OperationState.Idle)
		{
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		/* Validate and Store Application Identifier */
		if (applicationIdentifier == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::reset appIdentifier may not be null.");
		}

		/* Dispose and Delete All Data */
		dispose();
		OfflineStorage.deleteAllDatabases(context);
		initialise(listener, context, applicationIdentifier);
		
	}
	
	/**
	 * Disposes the CardEaseMobile instance.
	 * 
	 * This method has no effect when the instance was already disposed of.
	 * 
	 * @throws ConfigurationException 
	 *             triggered when another operation is being processed.
	 */
	static public synchronized void dispose() throws ConfigurationException {
		/* Check for Running Operations */
		if (OperationStateHolder.getState() != OperationState.Idle)
		{
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		/* Check if Initialised */
		if (!isInitialised())
		{
			return;
		}
		
		/* Abort Pinpad */
		if (instance.pinPad != null)
		{
			instance.pinPad.abort();
		}
		
		/* Disconnect Printer */
		if (instance.printer != null)
		{
			instance.printer.disconnect();
		}
		
		/* Destroy Queue Scheduler */
		if (instance.offlineQueue != null)
		{
			instance.offlineQueue.stop();
		}
		
		/* Stop Events */
		instance.stopEventLoop();

		/* Clear Configuration */
		CardEaseMobileProperties.clearInstance();
		
		/* Clear TMS Configuration */
		TmsState.clearInstance();
		
		/* Dispose History */
		SOAPTransactionHistory.dispose();
		
		/* Close Database */
		OfflineStorage.closeInstance();

		/* Clear Instance */
		instance = null;
		
		/* Reset Retries */
		retriesRemaining = 5;
	}

	static public synchronized void setPassword(final String password, final Context context)
	{
		/* Check if Initialised */
		if (isInitialised())
		{
			return;
		}
		
		/* Initialise Database on Separate Thread */
		new Thread() {
			public void run() {
				/* Allocate Database Data */
				if (OfflineStorage.initialise(password, context))
				{
					try {
						// The database is reopened with the accepted password. A storage failure
						// here is reported as initialisation failure, and no instance is created.
						OfflineStorage.reinitialise(password, context);
					} catch (StorageException e) {
						CardEaseMobile.reportInitialisationCompleted(false, e.getStorageErrorCode());
						return;
					}

					/* Initialise Configuration */
					CardEaseMobileProperties.initialise();
					TmsState.initialise();

					/* Create Instance */
					CardEaseMobile.setInstance(new CardEaseMobile(context));
					CardEaseMobile.reportInitialisationCompleted(true, null);
				} else {
					// Each wrong password costs one retry. decrementRetries returns the count from
					// before the decrement, so the count is read again below.
					CardEaseMobile.decrementRetries();
					if (CardEaseMobile.getRetriesRemaining() > 0) {
						try {
							// A 3-second pause before the next prompt slows repeated guessing. An
							// interrupt only shortens the pause.
							TimeUnit.SECONDS.sleep(3);
						} catch (InterruptedException e) {
							// Continue
						}
						CardEaseMobile.promptPassword(CardEaseMobile.getRetriesRemaining());
					} else {
						OfflineStorage.deleteEncryptedDatabase(context);
						CardEaseMobile.requestNewPassword();
					}
				}
			}
		}.start();
	}
	
	static public synchronized boolean isInitialised()
	{
		return instance != null;
	}
	
	/**
	 * Each notification runs on a new thread, so listener code never runs on the caller's thread
	 * or under the class lock. A null listener means the notification is dropped.
	 */
	static public void reportInitialisationCompleted(final boolean success, final StorageErrorCode errorCode) {
		if (initialisationListener != null) {
			new Thread() {
				public void run() {
					CardEaseMobile.getInitialisationListener().cemInitialisationCompleted(success, errorCode);
				}
			}.start();
		}
	}

	static public void notifyPasswordRequired(final int tries) {
		if (initialisationListener != null) {
			new Thread() {
				public void run() {
					CardEaseMobile.getInitialisationListener().passwordRequired(tries);
				}
			}.start();
		}
	}

	static public void notifyNewPasswordRequired() {
		if (initialisationListener != null) {
			new Thread() {
				public void run() {
					CardEaseMobile.getInitialisationListener().newPasswordRequired();
				}
			}.start();
		}
	}
	
	/**
	 * The retry budget for the database password. It starts at 5, drops by one per failed attempt,
	 * and dispose() sets it back to 5. With 5 retries, the fifth wrong password deletes the
	 * database.
	 */
	static public int retriesRemaining = 5;

	static public int getRetriesRemaining() {
		return retriesRemaining;
	}

	static public int decrementRetries() {
		// Post-decrement: this returns the count from before the decrement. For example, it
		// returns 5 and leaves 4.
		return retriesRemaining--;
	}

	static public void promptPassword(int tries) {
		CardEaseMobile.notifyPasswordRequired(tries);
	}

	static public void requestNewPassword() {
		CardEaseMobile.notifyNewPasswordRequired();
	}
	
	static public ICardEaseMobileInitialisationListener initialisationListener;

	static public ICardEaseMobileInitialisationListener getInitialisationListener() {
		return initialisationListener;
	}

	static public ICardEaseMobileInitialisationListener setInitialisationListener(
			ICardEaseMobileInitialisationListener initialisationListener) {
		return CardEaseMobile.initialisationListener = initialisationListener;
	}

	/**
	 * The constructor is reached only through setPassword or a TMS update. It sets the global
	 * client options from the current properties, starts the event dispatcher thread and creates
	 * the offline queue. Each new instance therefore starts one more dispatcher thread.
	 */
	private CardEaseMobile(Context context) {
		this.context = context;
		ToneGenerator.setContext(context);
		// These client options are static, so they apply to every client use in the process, not
		// just to this instance.
		Client.setConfigOption("TransferMode", 1);
		Client.setConfigOption("ReliabilityMode", 1);
		Client.setConfigOption("OperationHeadTimeout", properties.getOperationHeadTimeout());
		Client.setConfigOption("OperationPostTimeout", properties.getOperationPostTimeout());
		Client.setConfigOption("TransferModePullIntervalTimeout", properties.getTransferModePullIntervalTimeout());
		tmsClient = new TmsClient(applicationIdentifier, context);
		pendingEvents = new ArrayList();
		eventLock = new Object();
		// running must be true before the dispatcher starts, or its first loop check would exit at
		// once.
		running = true;
		Thread eventDispatcher = new Thread(new EventDispatcher());
		eventDispatcher.start();
		
		offlineQueue = new OfflineQueueScheduler(properties.getRequestQueueMinimumTimeInterval(), properties.getRequestQueueMaximumTimeInterval(), properties.getRequestQueueRandomTimeInterval());
	}
	
	static public String applicationIdentifier;

	static public String setApplicationIdentifier(String applicationIdentifier) {
		return CardEaseMobile.applicationIdentifier = applicationIdentifier;
	}

	static public Hashtable tagDescriptions;

	static public Hashtable errorCodeMap;
	
	/**
	 * Tag keys are hex strings with the "0x" prefix, matched exactly against ICCTag.getID(). A tag
	 * not listed here is printed with its raw ID.
	 */
	static
	{
		tagDescriptions = new Hashtable();
		
		tagDescriptions.put("0x9F26", "Application Cryptogram");
		tagDescriptions.put("0x9F02", "Amount, Authorised(Numeric)");
		tagDescriptions.put("0x9F03", "Amount, Other (Numeric)");
		tagDescriptions.put("0x82", "Application Interchange Profile");
		tagDescriptions.put("0x9F36", "ATC");
		tagDescriptions.put("0x9F37", "Unpredictable Number");
		tagDescriptions.put("0x95", "TVR");
		tagDescriptions.put("0x9C", "Transaction Type");
		tagDescriptions.put("0x9F10", "Issuer Application Data");
		tagDescriptions.put("0x9F27", "Cryptogram Information Data");
		
		tagDescriptions.put("0x9F34", "CVM Results");
		tagDescriptions.put("0x9B", "Transaction Status Information");
		tagDescriptions.put("0x9F0D", "IAC - Default");
		tagDescriptions.put("0x9F0E", "IAC - Denial");
		tagDescriptions.put("0x9F0F", "IAC - Online");
		tagDescriptions.put("0x9A", "Transaction Date");
		tagDescriptions.put("0x5F2A", "Transaction Currency Code");
		tagDescriptions.put("0x9F1A", "Terminal Country Code");
		tagDescriptions.put("0x8A", "Authorisation Response Code");
		tagDescriptions.put("0x5A", "PAN (truncated)");

		tagDescriptions.put("0x5F34", "PAN Sequence Number");

		// The map converts library ErrorCode values to this package's TransactionErrorCode. Codes
		// left out fall back to Empty in toTransactionErrorCode.
		errorCodeMap = new Hashtable();

		errorCodeMap.put(ErrorCode.AmountInvalid, TransactionErrorCode.AmountInvalid);
		errorCodeMap.put(ErrorCode.AmountMissing, TransactionErrorCode.AmountMissing);
		errorCodeMap.put(ErrorCode.AmountTooLarge, TransactionErrorCode.AmountTooLarge);
		errorCodeMap.put(ErrorCode.AmountTooSmall, TransactionErrorCode.AmountTooSmall);
		errorCodeMap.put(ErrorCode.CardBanned, TransactionErrorCode.CardBanned);
		errorCodeMap.put(ErrorCode.CardDetailsNotFound, TransactionErrorCode.CardDetailsNotFound);
		errorCodeMap.put(ErrorCode.CardDetailsUnavailable, TransactionErrorCode.CardDetailsUnavailable);
		errorCodeMap.put(ErrorCode.CardEaseReferenceInvalid, TransactionErrorCode.CardEaseReferenceInvalid);
		errorCodeMap.put(ErrorCode.CardEaseReferenceMissing, TransactionErrorCode.CardEaseReferenceMissing);
		errorCodeMap.put(ErrorCode.CardHashInvalid, TransactionErrorCode.CardHashInvalid);
		errorCodeMap.put(ErrorCode.CardReferenceInvalid, TransactionErrorCode.CardReferenceInvalid);
		errorCodeMap.put(ErrorCode.CardSchemeNotSupported, TransactionErrorCode.CardSchemeNotSupported);
		errorCodeMap.put(ErrorCode.CardUsageExceeded, TransactionErrorCode.CardUsageExceeded);
		errorCodeMap.put(ErrorCode.Empty, TransactionErrorCode.Empty);
		errorCodeMap.put(ErrorCode.ExpiredCard, TransactionErrorCode.ExpiredCard);
		errorCodeMap.put(ErrorCode.ExpiryDateInvalid, TransactionErrorCode.ExpiryDateInvalid);
		errorCodeMap.put(ErrorCode.ExpiryDateMissing, TransactionErrorCode.ExpiryDateMissing);
		errorCodeMap.put(ErrorCode.InvalidData, TransactionErrorCode.InvalidData);
		errorCodeMap.put(ErrorCode.InvalidMessageType, TransactionErrorCode.InvalidMessageType);
		errorCodeMap.put(ErrorCode.InvalidXMLRequest, TransactionErrorCode.InvalidXMLRequest);
		errorCodeMap.put(ErrorCode.IssueNoInvalid, TransactionErrorCode.IssueNoInvalid);
		errorCodeMap.put(ErrorCode.IssueNoMissing, TransactionErrorCode.IssueNoMissing);
		errorCodeMap.put(ErrorCode.MessageTypeInvalid, TransactionErrorCode.MessageTypeInvalid);
		errorCodeMap.put(ErrorCode.MessageTypeMissing, TransactionErrorCode.MessageTypeMissing);
		errorCodeMap.put(ErrorCode.NotAllowed, TransactionErrorCode.NotAllowed);
		errorCodeMap.put(ErrorCode.PANFailsLuhnCheck, TransactionErrorCode.PANFailsLuhnCheck);
		errorCodeMap.put(ErrorCode.PANInvalid, TransactionErrorCode.PANInvalid);
		errorCodeMap.put(ErrorCode.PANMissing, TransactionErrorCode.PANMissing);
		errorCodeMap.put(ErrorCode.PANTooLong, TransactionErrorCode.PANTooLong);
		errorCodeMap.put(ErrorCode.PANTooShort, TransactionErrorCode.PANTooShort);
		errorCodeMap.put(ErrorCode.PreValidCard, TransactionErrorCode.PreValidCard);
		errorCodeMap.put(ErrorCode.StartDateInvalid, TransactionErrorCode.StartDateInvalid);
		errorCodeMap.put(ErrorCode.StartDateMissing, TransactionErrorCode.StartDateMissing);
		errorCodeMap.put(ErrorCode.TemporarilyUnavailable, TransactionErrorCode.TemporarilyUnavailable);
		errorCodeMap.put(ErrorCode.TerminalIDDisabled, TransactionErrorCode.TerminalIDDisabled);
		errorCodeMap.put(ErrorCode.TerminalIDInvalid, TransactionErrorCode.TerminalIDInvalid);
		errorCodeMap.put(ErrorCode.TerminalIDMissing, TransactionErrorCode.TerminalIDMissing);
		errorCodeMap.put(ErrorCode.TerminalIDUnknown, TransactionErrorCode.TerminalIDUnknown);
		errorCodeMap.put(ErrorCode.TerminalUsageExceeded, TransactionErrorCode.TerminalUsageExceeded);
		errorCodeMap.put(ErrorCode.TransactionAlreadyRefunded, TransactionErrorCode.TransactionAlreadyRefunded);
		errorCodeMap.put(ErrorCode.TransactionAlreadySettled, TransactionErrorCode.TransactionAlreadySettled);
		errorCodeMap.put(ErrorCode.TransactionAlreadyVoided, TransactionErrorCode.TransactionAlreadyVoided);
		errorCodeMap.put(ErrorCode.TransactionKeyIncorrect, TransactionErrorCode.TransactionKeyIncorrect);
		errorCodeMap.put(ErrorCode.TransactionKeyInvalid, TransactionErrorCode.TransactionKeyInvalid);
		errorCodeMap.put(ErrorCode.TransactionKeyMissing, TransactionErrorCode.TransactionKeyMissing);
		errorCodeMap.put(ErrorCode.TransactionNotFound, TransactionErrorCode.TransactionNotFound);
		errorCodeMap.put(ErrorCode.TransactionOriginallyDeclined, TransactionErrorCode.TransactionOriginallyDeclined);
		errorCodeMap.put(ErrorCode.XMLDecryptionError, TransactionErrorCode.XMLDecryptionError);
		errorCodeMap.put(ErrorCode.XMLElementMissing, TransactionErrorCode.XMLElementMissing);
	}

	/**
	 * Delivers queued PIN pad events to the listener on its own thread.
	 */
	public class EventDispatcher implements Runnable {
		private EventDispatcher() {
		}

		public void run() {
			// The loop waits on eventLock until an event is queued or running is cleared. Spurious
			// wakeups and interrupts just repeat the wait. Events still queued when running goes
			// false are not dispatched.
			for (;;) {
				//Get Next Event
				PinPadEvents nextEvent = null;
				synchronized (eventLock) {
					while (running) {
						if (!pendingEvents.isEmpty()) {
							break;
						}

						try {
							eventLock.wait();
						} catch (InterruptedException e) {
							//Continue
						}
				}
					
				if (!running) {
					break;
				}

				// Events are taken in FIFO order. dispatch runs outside the lock, so a slow
				// listener does not block postEvent.
				nextEvent = (PinPadEvents) pendingEvents.remove(0);
			}

				//Process Event
				this.dispatch(nextEvent);
			}
		}

		/**
		 * Events are dropped when no listener is set, and each event type is cast to its matching
		 * event class. A new event type needs both a case here and a matching class, or it is
		 * ignored by the default branch.
		 */
		public final void dispatch(PinPadEvents nextEvent) {
			if (mobileListener == null || nextEvent == null) {
				return;
			}
			
			switch (nextEvent.getType()) {
			case ProcessUpdate: {
				PinPadEvents.ProcessUpdateEvent processUpdateEvent = (PinPadEvents.ProcessUpdateEvent) nextEvent;
				mobileListener.progressUpdated(processUpdateEvent.getUpdate());
				break;
			}
			case Signature: {
				PinPadEvents.ReceiptEvent ReceiptEvent = (PinPadEvents.ReceiptEvent) nextEvent;
				mobileListener.verifySignature(ReceiptEvent.getSignature(),
						ReceiptEvent.getPan(), ReceiptEvent.getAmount(),
						ReceiptEvent.getFlag());
				break;
			}
			case IdVerification: {
				PinPadEvents.PinPadStartedEvent startEvent = (PinPadEvents.PinPadStartedEvent) nextEvent;
				mobileListener.verifyID(startEvent.getIdentity());
				break;
			}
			case TransactionResult: {
				PinPadEvents.TransactionErrorEvent aTransactionErrorEvent = (PinPadEvents.TransactionErrorEvent) nextEvent;
				mobileListener.standaloneTransactionCompleted(
						aTransactionErrorEvent.getResult(),
						aTransactionErrorEvent.getReceipt());
				break;
			}
			case CardDetails: {
				PinPadEvents.CardDetailsEvent cardDetailsEvent = (PinPadEvents.CardDetailsEvent) nextEvent;
				mobileListener.cardDetails(cardDetailsEvent.getPan(),
						cardDetailsEvent.getCardHash(),
						cardDetailsEvent.getCardIdentifier(),
						cardDetailsEvent.getTruncatedPan(),
						cardDetailsEvent.getEncryptedData());
				break;
			}
			case VoiceReferral: {
				PinPadEvents.StatusEvent event = (PinPadEvents.StatusEvent) nextEvent;
				mobileListener.voiceReferral(event.getApproved(),
						event.getReference(), event.getNote());
				break;
			}
			case DeferredAuthorization: {
				PinPadEvents.AuthorizationDeferredEvent event = (PinPadEvents.AuthorizationDeferredEvent) nextEvent;
				mobileListener.deferredAuthorization(event.getApproved(),
						event.getAuthCode(), event.getReason());
				break;
			}
			case PartialApproval: {
				PinPadEvents.MessageEvent event = (PinPadEvents.MessageEvent) nextEvent;
				mobileListener.confirmPartialApproval(event.getApproved(),
						event.getNote());
				break;
			}
			case ForcedAcceptance: {
				PinPadEvents.PinPadStoppedEvent event = (PinPadEvents.PinPadStoppedEvent) nextEvent;
				mobileListener.forceAcceptance(event.getAccepted());
				break;
			}
			default:
				break;
			}
		}
	}

	public ICardEaseMobileListener mobileListener;

	static public CardEaseMobile instance;

	static public CardEaseMobile setInstance(CardEaseMobile instance) {
		return CardEaseMobile.instance = instance;
	}

	static public CardEaseMobile currentInstance() {
		return instance;
	}

	static public boolean setInvalidated(CardEaseMobile instance, boolean value)
	{
		instance.invalidated = value;
		return value;
	}
	
	static public synchronized CardEaseMobile getInstance() {
		if (!isInitialised())
		{
			throw new CardEaseMobileInitialisationException(
					"CardEaseMobile hasn't been initialised");
		}

		return instance;
	}

	public final void stopEventLoop() {
		// notify wakes the single dispatcher waiting on this lock. Setting running inside the lock
		// means the dispatcher cannot miss the change between its check and its wait.
		synchronized (eventLock) {
			running = false;
			eventLock.notify();
		}
	}

	/**
	 * Library error codes without a mapping in errorCodeMap become TransactionErrorCode.Empty.
	 * This method never returns null.
	 */
	static public CardEaseMobileErrorCode.TransactionErrorCode toTransactionErrorCode(
			ErrorCode errorCode) {
		CardEaseMobileErrorCode.TransactionErrorCode code = (CardEaseMobileErrorCode.TransactionErrorCode) errorCodeMap
				.get(errorCode);
		if (code == null) {
			code = CardEaseMobileErrorCode.TransactionErrorCode.Empty;
		}
		return code;
	}

	/**
	 * A null event is ignored. Otherwise the dispatcher would see a non-empty queue and pass null
	 * to dispatch.
	 */
	public void postEvent(PinPadEvents event) {
		if (event == null) {
			return;
		}

		synchronized (eventLock) {
			pendingEvents.add(event);
			eventLock.notify();
		}
	}

	public volatile List pendingEvents;
	public final Object eventLock;
	public volatile boolean running;
	public PrinterConnection printer;

	public PinPad pinPad;
	public Context context;
	public CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();
	public TmsClient tmsClient;
	
	public OfflineQueueScheduler offlineQueue;

	public HashMap bluetoothPrinters;
	public HashMap bluetoothPinPads;
	
	private final static String TAG = "CardEaseMobile";

	public final void notifyTestCheckComplete(boolean success, ArrayList errors) {
		ICardEaseMobileListener listener = mobileListener;
		if (listener != null) {
			listener.testCheckComplete(success, errors);
		}
	}

	public final void notifyRefundCompleted(TransactionResult result, ArrayList errors) {
		ICardEaseMobileListener listener = mobileListener;
		if (listener != null) {
			listener.refundCompleted(result, errors);
		}
	}

	public final void notifyTransactionCompleted(TransactionResult result, List errors, EntryMode paymentMethod) {
		ICardEaseMobileListener listener = mobileListener;
		if (listener != null) {
			if (paymentMethod == EntryMode.CASH) {
				listener.cashTransactionCompleted(result, errors);
				return;
			}
			if (paymentMethod == EntryMode.CHEQUE) {
				listener.chequeTransactionCompleted(result, errors);
			}
		}
	}

	public final ArrayList toErrorList(TransactionErrorCode code) {
		ArrayList errors = new ArrayList();
		errors.add(code);
		return errors;
	}
	
	public final void writeEmailData(final String subject, final String body,
			final String toEmailAddress, final String fromEmailAddress,
			final String fromName, final String cardEaseReference,
			final IDataOutputListener listener,
			final String appIdentifier, final Location location) throws DataOutputException {
		if (appIdentifier == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendEmailData applicationIdentifier may not be null.");
		}

		if (appIdentifier.length() == 0) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendEmailData applicationIdentifier may not be empty.");
		}

		if (toEmailAddress == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendEmailData toEmailAddress may not be null.");
		}

		if (fromEmailAddress == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendEmailData fromEmailAddress may not be null.");
		}

		if (fromName == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendEmailData fromName may not be null.");
		}

		if (!CardEaseMobileUtils.isValidEmailAddress(toEmailAddress)) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendEmailData toEmailAddress has an invalid format.");
		}
		
		// The receipt source decides the route. Central posts XML to the TMS server on a
		// background thread, Device opens the platform mail chooser, and Both does the two in
		// turn, so the listener may be called twice.
		ReceiptSourceEnum source = properties.getReceiptSourceEmail();
		if (source == ReceiptSourceEnum.Neither) {
			throw new DataOutputException(
					DataOutputErrorCode.ReceiptSourceEmailNotSupported);
		}
		
		if (source == ReceiptSourceEnum.Central
				|| source == ReceiptSourceEnum.Both) {
			// The sender address is checked only on the Central route, because the device mail app
			// uses the phone's own account.
			if (!CardEaseMobileUtils.isValidEmailAddress(fromEmailAddress)) {
				throw new IllegalArgumentException(
						"CardEaseMobile::sendEmailData fromEmailAddress may not have an invalid format.");
			}
			
			new Thread() {
				public void run() {
					HttpsURLConnection urlConnection;
					try {
						URL url;
						if (properties.isLiveMode()) {
							// The server depends on live or test mode, in the same way as the SMS
							// route.
							url = new URL("https://tms.terminal-service.example");
						} else {
							url = new URL("https://testtms.terminal-service.example");
						}

						urlConnection = (HttpsURLConnection) url
								.openConnection();
						
						try {
							urlConnection.setSSLSocketFactory(new TLSSocketFactory());
						} catch (Exception e1) {
							//Notify Completion Failure
							if (listener != null) {
								listener.emailDataCompleted(false);
							}
							return;
						}
						
						// Connect timeout is 10 s and read timeout is 45 s.
						urlConnection.setConnectTimeout(10000);
						urlConnection.setReadTimeout(45000);
						// Needed to enable posting
						urlConnection.setDoOutput(true);
						// change default GET to POST
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("CONTENT-TYPE",
								"text/xml; charset=utf-8");

						OutputStream output = urlConnection.getOutputStream();
						OutputStreamWriter osw = new OutputStreamWriter(output,
								"UTF-8");
						XMLWriter writer = new XMLWriter(osw);
						
						// The XML body is written straight into the request stream. writeEmailXml
						// closes the writer, which ends the request body before the response code
						// is read.
						writeEmailXml(writer, properties.getCurrentTerminalId(), properties.getCurrentTransactionKey(), appIdentifier, 
								toEmailAddress, subject, body, fromEmailAddress, fromName, cardEaseReference, context,
								location);

					} catch (MalformedURLException e) {
						// Notify Completion Failure
						if (listener != null) {
							listener.emailDataCompleted(false);
						}
						return;
					} catch (IOException e) {
						// Notify Completion Failure
						if (listener != null) {
							listener.emailDataCompleted(false);
						}
						return;
					}

					int responseCode;
					try {
						responseCode = urlConnection.getResponseCode();
					} catch (IOException e) {
						// Notify Completion Failure
						if (listener != null) {
							listener.emailDataCompleted(false);
						}
						return;
					}

					// Only HTTP 200 counts as delivered. Every other status, and every I/O
					// failure, reports false.
					if (responseCode == HttpsURLConnection.HTTP_OK) {
						// Notify Completion Success
						if (listener != null) {
							listener.emailDataCompleted(true);
						}
						return;
					} else {
						// Notify Completion Failure
						if (listener != null) {
							listener.emailDataCompleted(false);
						}
						return;
					}
				}
			}.start();
		}
		
		if (source == ReceiptSourceEnum.Device
				|| source == ReceiptSourceEnum.Both) {
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			
			String[] addressArray = new String[] {toEmailAddress};
			intent.putExtra(Intent.EXTRA_EMAIL, addressArray);	
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			
			// Add BCCs
			Vector bccs = properties.getStringList();
			// BCC addresses come from the stored string list. An empty or null list adds no BCC
			// extra.
			if (bccs != null) {
				int bccCount = bccs.size();
				if (bccCount > 0) {
					String[] bccArray = new String[bccCount];
					for (int i = 0; i < bccCount; ++i) {
						bccArray[i] = (String)bccs.elementAt(i);
					}
					intent.putExtra(Intent.EXTRA_BCC, bccArray);
				}
			}
			
			// FLAG_ACTIVITY_NEW_TASK is needed because the context is the application context, not
			// an Activity.
			Intent chooser = Intent.createChooser(intent, "Send mail...");
			chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(chooser);

				// Success here means only that the chooser was opened, not that the mail was sent.
				new Thread() {
					public void run() {

						// Notify Completion Success
						if (listener != null) {
							listener.emailDataCompleted(true);
						}
					}
				}.start();
			} catch (ActivityNotFoundException e) {
				// There are no email clients installed.
				throw new DataOutputException(
						DataOutputErrorCode.DeviceNotAbleToSendEmails);
			}
		}
	}

	/**
	 * This builds the TMS email request: application, platform, device, terminal credentials, PIN
	 * pad, SIM, optional reference, then Email. Location is written inside Email. The writer is
	 * closed at the end.
	 */
	public final void writeEmailXml(XMLWriter writer, String terminalId, String transactionKey, String applicationRevision, String toEmailAddress, 
			String subject, String body, String fromEmailAddress, String fromName, String cardEaseReference, Context context, Location location) throws IOException {
		writer.writeStartDocument();

		writer.writeStartElement("CardEaseTms");
		writer.writeAttributeString("version", "1.0.0");

		writer.writeStartElement("Request");
		writer.writeAttributeString("type", "email");

		// Application
		writer.writeStartElement("Application");
		writer.writeAttributeString("version", CardEaseMobileProperties.getSoftwareVersion());
		writer.writeAttributeString("revision", applicationRevision);
		
		writer.writeString(CardEaseMobileProperties.getSoftwareName());
		writer.writeEndElement();

		// Platform
		writer.writeStartElement("Platform");
		writer.writeAttributeString("version", Build.VERSION.RELEASE);
		writer.writeString("Android");
		writer.writeEndElement();

		// Manufacturer
		writer.writeElementString("Manufacturer", Build.MANUFACTURER);

		// Device
		writer.writeStartElement("Device");
		PackageManager pm = context.getPackageManager();
		// The device ID is read only on telephony hardware. A SecurityException, for example when
		// permission is missing, leaves out the id attribute and does not fail the request.
		if (pm.hasSystemFeature("android.hardware.telephony")) {  
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
			String deviceId = null;
			
			try
			{
				deviceId = tm.getDeviceId();
			}
			catch (SecurityException e)
			{}
			
			if (deviceId != null)
			{
				writer.writeAttributeString("id", deviceId);
			}
		}
		writer.writeString(Build.MODEL);
		writer.writeEndElement();

		// Terminal
		writer.writeStartElement("Terminal");
		writer.writeAttributeString("format", "cardease");
		writer.writeElementString("TerminalId", terminalId);
		writer.writeElementString("TransactionKey", transactionKey);
		writer.writeEndElement();

		writer.writeStartElement("PinPad");
		writer.writeAttributeString("version", properties.getLastTmsKernelVersion());
		// The PIN pad text is a prefixed session name when the name matches a session PIN pad, and
		// the "-Ctls-" form when the tip prompt has been shown. Otherwise it is the stored
		// address.
		if (DeviceNameMatcher.isBluePadSessionName(properties.getPinPadName())) {
			if (TippingSettings.INSTANCE.getTipPromptShown())
			{
				writer.writeString("Mirivo-BluePad-50-Ctls-"+properties.getPinPadName());
			} else {
				writer.writeString("Mirivo-BluePad-50-"+properties.getPinPadName());
			}
		} else {
			writer.writeString(properties.getPinPadAddress()); 
		}
		writer.writeEndElement();

		// Response	
		writer.writeStartElement("Response");
		writer.writeAttributeString("type", "application/x-deflate");
		writer.writeEndElement();


		// SIM
		String imsi = SimInfo.getImsi(context);
		// The Sim element is written only when a non-empty IMSI is available.
		if ( imsi != null && !imsi.isEmpty())
		{
			writer.writeStartElement("Sim");
			writer.writeStartElement("Imsi");
			writer.writeString(imsi);
			writer.writeEndElement();
			writer.writeEndElement();
		}

		// CardEaseReference
		if (cardEaseReference != null) {
			writer.writeStartElement("CardEaseReference");
			writer.writeString(cardEaseReference);
			writer.writeEndElement();
		}

		// Email
		writer.writeStartElement("Email");

		// Email/Body
		writer.writeStartElement("Body");
		writer.writeAttributeString("format", "text/plain,text/html,application/pdf");
		writer.writeString(body);
		writer.writeEndElement();

		// Email/From
		writer.writeStartElement("From");
		writer.writeStartElement("Name");
		writer.writeString(fromName);
		writer.writeEndElement();
		writer.writeStartElement("Address");
		writer.writeString(fromEmailAddress);
		writer.writeEndElement();
		writer.writeEndElement();

		// Email/Subject
		writer.writeStartElement("Subject");
		writer.writeString(subject);
		writer.writeEndElement();

		// Email/Tos
		writer.writeStartElement("Tos");
		writer.writeStartElement("To");
		writer.writeString(toEmailAddress);
		writer.writeEndElement();
		writer.writeEndElement();

		// Email/BCCs
		Vector bccs = properties.getStringList();
		if ((bccs != null) && !bccs.isEmpty())
		{
			writer.writeStartElement("BCCs");
			for (String bcc : (Vector<String>)bccs)
			{
				writer.writeStartElement("BCC");
				writer.writeString(bcc);
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
		
		/* Location */
		if (location != null)
		{
			/* Source */
			String source = "Unknown";
			// The provider name maps to Gps or Network, and any other provider is sent as Unknown.
			if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER))
			{
				source = "Gps";
			} else if (location.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
			{
				source = "Network";
			}
			
			/* Utc */
			Calendar calendar = Calendar.getInstance();
			// The fix time is formatted in UTC, as the element name says.
			calendar.setTimeInMillis(location.getTime());
			
			writer.writeStartElement("Location");
			writer.writeStartElement("FixUtc");
			writer.writeAttributeString("format", "yyyyMMddHHmmss");
			// Locale.US keeps the digits ASCII whatever the device locale, for example
			// 20240131235959.
			SimpleDateFormat fixFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			fixFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			writer.writeString(fixFormat.format(calendar.getTime()));
			writer.writeEndElement();
			writer.writeStartElement("Format");
			writer.writeString("DDD.DDDDDD");
			writer.writeEndElement();
			writer.writeStartElement("Latitude");
			// %.6f gives six decimal places, about 0.1 m, to match the stated DDD.DDDDDD format.
			// Locale.US keeps the decimal separator a point whatever the device settings.
			writer.writeString(String.format(Locale.US, "%.6f",location.getLatitude()));
			writer.writeEndElement();
			writer.writeStartElement("Longitude");
			writer.writeString(String.format(Locale.US, "%.6f",location.getLongitude()));
			writer.writeEndElement();
			// Altitude is optional, and the element is left out when the fix has none.
			if (location.hasAltitude())
			{
				writer.writeStartElement("Altitude");
				writer.writeString(String.format(Locale.US, "%.6f",location.getAltitude()));
				writer.writeEndElement();
			}
			writer.writeStartElement("PDOP");
			// The accuracy radius in metres is sent in the PDOP element with one decimal place,
			// for example 12.5.
			writer.writeString(String.format(Locale.US, "%.1f",location.getAccuracy()));
			writer.writeEndElement();
			writer.writeStartElement("Source");
			writer.writeString(source);
			writer.writeEndElement();
			writer.writeEndElement();
		}
		
		writer.writeEndElement(); // Email

		// Request
		writer.writeEndElement();

		// CardEaseTms
		writer.writeEndElement();

		writer.close();
	}

	public final void sendSmsData(final String text, final String phoneNumber,
			final String fromName, final String cardEaseReference,
			final IDataOutputListener listener, final String appIdentifier)
			throws DataOutputException {
		if (appIdentifier == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendSmsData applicationIdentifier may not be null.");
		}

		if (appIdentifier.length() == 0) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendSmsData applicationIdentifier may not be empty.");
		}

		if (phoneNumber == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendSmsData phoneNumber may not be null.");
		}

		if (fromName == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendSmsData fromName may not be null.");
		}

		if (!CardEaseMobileUtils.isValidPhoneNumber(phoneNumber)) {
			throw new IllegalArgumentException(
					"CardEaseMobile::sendSmsData phoneNumber has an invalid format.");
		}

		ReceiptSourceEnum source = properties.getReceiptSourceSms();
		if (source == ReceiptSourceEnum.Neither) {
			throw new DataOutputException(
					DataOutputErrorCode.ReceiptSourceSMSNotSupported);
		}

		if (source == ReceiptSourceEnum.Central
				|| source == ReceiptSourceEnum.Both) {
			// An empty sender name is refused only on the Central route. Other routes accept "".
			if (fromName.length() == 0) {
				throw new IllegalArgumentException(
						"CardEaseMobile::sendSmsData fromName may not be empty.");
			}

			new Thread() {
				public void run() {
					HttpsURLConnection urlConnection;
					try {
						URL url;
						if (properties.isLiveMode()) {
							url = new URL("https://tms.terminal-service.example");
						} else {
							url = new URL("https://testtms.terminal-service.example");
						}

						urlConnection = (HttpsURLConnection) url
								.openConnection();

						try {
							urlConnection.setSSLSocketFactory(new TLSSocketFactory());
						} catch (Exception e1) {
							//Notify Completion Failure
							if (listener != null) {
								listener.smsDataCompleted(false);
							}
							return;
						}

						urlConnection.setConnectTimeout(10000);
						urlConnection.setReadTimeout(45000);
						// Needed to enable posting
						urlConnection.setDoOutput(true);
						// change default GET to POST
						urlConnection.setRequestMethod("POST");
						urlConnection.setRequestProperty("CONTENT-TYPE",
								"text/xml; charset=utf-8");

						OutputStream output = urlConnection.getOutputStream();
						OutputStreamWriter osw = new OutputStreamWriter(output,
								"UTF-8");
						XMLWriter writer = new XMLWriter(osw);

						writeSmsXml(writer, properties.getCurrentTerminalId(), properties.getCurrentTransactionKey(), appIdentifier,
								phoneNumber, text, fromName, cardEaseReference, context);

					} catch (MalformedURLException e) {
						// Notify Completion Failure
						if (listener != null) {
							listener.smsDataCompleted(false);
						}
						return;
					} catch (IOException e) {
						// Notify Completion Failure
						if (listener != null) {
							listener.smsDataCompleted(false);
						}
						return;
					}

					int responseCode;
					try {
						responseCode = urlConnection.getResponseCode();
					} catch (IOException e) {
						// Notify Completion Failure
						if (listener != null) {
							listener.smsDataCompleted(false);
						}
						return;
					}

					if (responseCode == HttpsURLConnection.HTTP_OK) {
						// Notify Completion Success
						if (listener != null) {
							listener.smsDataCompleted(true);
						}
					} else {
						// Notify Completion Failure
						if (listener != null) {
							listener.smsDataCompleted(false);
						}
					}
				}
			}.start();
		}

		if (source == ReceiptSourceEnum.Device
				|| source == ReceiptSourceEnum.Both) {

			PackageManager pm = context.getPackageManager();
			// Sending from the device needs telephony hardware. The Central request may already
			// have started by the time this throws.
			if (!pm.hasSystemFeature("android.hardware.telephony")) {
				throw new DataOutputException(
						DataOutputErrorCode.DeviceNotCapableOfSendingSms);
			}

			// Request code 0 and the fixed "SMS_SENT" action mean every send reuses the same
			// PendingIntent.
			PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("SMS_SENT"), 0);

			// Reports the result of the first sent part only
			class SmsSentReceiver extends BroadcastReceiver {
				public boolean reported = false;

				public void onReceive(Context context, Intent intent) {
					if (reported) {
						return;
					}
					reported = true;
					CardEaseMobile.this.context.unregisterReceiver(this);
					if (listener != null) {
						// -1 is Activity.RESULT_OK, the result code for a successful send.
						if (getResultCode() == -1) {
							listener.smsDataCompleted(true);
						} else {
							listener.smsDataCompleted(false);
						}
						reported = true;
					}
				}
			}
			context.registerReceiver(new SmsSentReceiver(), new IntentFilter("SMS_SENT"));

			SmsManager smsManager = SmsManager.getDefault();
			// Long text is split into carrier-sized parts and sent as one multipart message.
			ArrayList<String> parts = smsManager.divideMessage(text);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (String part : parts) {
				sentIntents.add(sentIntent);
			}
			smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, null);
		}
	}

	public final void writeSmsXml(XMLWriter writer, String terminalId, String transactionKey, String applicationRevision,
			String phoneNumber, String body, String fromName, String cardEaseReference, Context context) throws IOException {
		writer.writeStartDocument();

		writer.writeStartElement("CardEaseTms");
		writer.writeAttributeString("version", "1.0.0");

		writer.writeStartElement("Request");
		writer.writeAttributeString("type", "sms");

		// Application
		writer.writeStartElement("Application");
		writer.writeAttributeString("version", CardEaseMobileProperties.getSoftwareVersion());
		writer.writeAttributeString("revision", applicationRevision);

		writer.writeString(CardEaseMobileProperties.getSoftwareName());
		writer.writeEndElement();

		// Platform
		writer.writeStartElement("Platform");
		writer.writeAttributeString("version", Build.VERSION.RELEASE);
		writer.writeString("Android");
		writer.writeEndElement();

		// Manufacturer
		writer.writeElementString("Manufacturer", Build.MANUFACTURER);

		// Device
		writer.writeStartElement("Device");
		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature("android.hardware.telephony")) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
			String deviceId = null;

			try
			{
				deviceId = tm.getDeviceId();
			}
			catch (SecurityException e)
			{}

			if (deviceId != null)
			{
				writer.writeAttributeString("id", deviceId);
			}
		}
		writer.writeString(Build.MODEL);
		writer.writeEndElement();

		// Terminal
		writer.writeStartElement("Terminal");
		writer.writeAttributeString("format", "cardease");
		writer.writeElementString("TerminalId", terminalId);
		writer.writeElementString("TransactionKey", transactionKey);
		writer.writeEndElement();

		writer.writeStartElement("PinPad");
		writer.writeAttributeString("version", properties.getLastTmsKernelVersion());
		if (DeviceNameMatcher.isBluePadSessionName(properties.getPinPadName())) {
			if (TippingSettings.INSTANCE.getTipPromptShown())
			{
				writer.writeString("Mirivo-BluePad-50-Ctls-"+properties.getPinPadName());
			} else {
				writer.writeString("Mirivo-BluePad-50-"+properties.getPinPadName());
			}
		} else {
			writer.writeString(properties.getPinPadAddress());
		}
		writer.writeEndElement();

		// Response
		writer.writeStartElement("Response");
		writer.writeAttributeString("type", "application/x-deflate");
		writer.writeEndElement();

		// SIM
		String imsi = SimInfo.getImsi(context);
		if ( imsi != null && !imsi.isEmpty())
		{
			writer.writeStartElement("Sim");
			writer.writeStartElement("Imsi");
			writer.writeString(imsi);
			writer.writeEndElement();
			writer.writeEndElement();
		}

		// CardEaseReference
		if (cardEaseReference != null) {
			writer.writeStartElement("CardEaseReference");
			writer.writeString(cardEaseReference);
			writer.writeEndElement();
		}

		// Sms
		writer.writeStartElement("Sms");

		// Sms/Body
		writer.writeStartElement("Body");
		writer.writeString(body);
		writer.writeEndElement();

		// Sms/From
		writer.writeStartElement("From");
		writer.writeString(fromName);
		writer.writeEndElement();

		// Sms/PhoneNumbers
		writer.writeStartElement("PhoneNumbers");
		writer.writeStartElement("PhoneNumber");

		/* Convert the number to international format */
		if (!phoneNumber.startsWith("+")) {
			if (phoneNumber.startsWith("00")) {
				phoneNumber = "+".concat(phoneNumber.substring(2));
			} else if (!phoneNumber.startsWith(properties.getPhoneNumberTrunkPrefix())
					&& properties.getPhoneNumberTrunkPrefix().length() != 0) {
				phoneNumber = "+".concat(phoneNumber);
			} else {
				phoneNumber = "+".concat(properties.getPhoneNumberInternationalCallingCode())
						.concat(phoneNumber.substring(properties.getPhoneNumberTrunkPrefix().length()));
			}
		}
		writer.writeString(phoneNumber);
		writer.writeEndElement();
		writer.writeEndElement();

		writer.writeEndElement(); // Sms

		// Request
		writer.writeEndElement();

		// CardEaseTms
		writer.writeEndElement();

		writer.close();
	}

	/**
	 * Aborts processing within a command.
	 * 
	 * @throws PinpadCommandException
	 *             triggered when the command couldn't be aborted.
	 * @throws ConfigurationException
	 *             triggered when the PIN pad isn't ready for the command.
	 */
	public void terminateTransaction() throws PinpadCommandException,
			ConfigurationException {
	    // Every public command on a replaced instance throws at once, so callers must re-fetch the
	    // instance after a TMS configuration update.
	    if (invalidated) { throw new InvalidInstanceException(); }

		if ((pinPad == null) || !pinPad.isReady()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadNotConnected);
		}

		// Cancelling is allowed while an operation runs, which is why there is no Idle check here.
		pinPad.cancelCommand();
	}

	/**
	 * Clears the PIN pad's screen of text.
	 * 
	 * @throws PinpadCommandException
	 *             triggered when the command couldn't be executed.
	 * @throws ConfigurationException
	 *             triggered when the PIN pad isn't ready for the command.
	 */
	public void clearText() throws PinpadCommandException,
			ConfigurationException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		if ((pinPad == null) || !pinPad.isReady()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadNotConnected);
		}

		pinPad.resetDevice();
	}

	/**
	 * Displays text on the specified line of the PIN pad's screen.
	 * 
	 * @param text
	 *            the text to display.
	 * @param displayLine
	 *            the line on which the text should be displayed.
	 * @throws PinpadCommandException
	 *             triggered when the command couldn't be executed.
	 * @throws ConfigurationException
	 *             triggered when the PIN pad isn't ready for the command.
	 */
	public void displayText(String text, int displayLine)
			throws PinpadCommandException, ConfigurationException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		if ((pinPad == null) || !pinPad.isReady()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadNotConnected);
		}

		pinPad.sendCommand(text, displayLine);
	}

	/**
	 * Tests the connection to the server; the result is reported through
	 * testCheckComplete on the listener.
	 * 
	 * @throws ConfigurationException
	 *             triggered when the home network identity is invalid.
	 */
	public void testCheck() throws ConfigurationException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		final CardEaseMobileProperties props = CardEaseMobileProperties
				.fetch();
		if (!props.isValidHomeNetworkIdentity(context)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.InvalidHomeNetworkIdentity);
		}

		new Thread() {
			public void run() {
				TransactionRequester requester = new TransactionRequester(props);
				
				TransactionResult2 result = requester.testConnection();

				if (result.getStatus() == ProcessingState.approved) {
					notifyTestCheckComplete(true, null);
				} else {
					notifyTestCheckComplete(false, result.getErrors());
				}
			}
		}.start();
	}

	/**
	 * Answers an ID verification request of the current transaction.
	 * 
	 * @param verified
	 *            true if the ID has been verified, false otherwise.
	 * @param cardEaseReference
	 *            the transaction reference.
	 * @throws TransactionException
	 *             triggered when the answer couldn't be processed.
	 */
	public void idVerified(boolean verified, String cardEaseReference)
			throws TransactionException {
		// The answer methods below go to the PIN pad only when one exists. Without one they return
		// silently and the answer is dropped.
		if (pinPad != null) {
			pinPad.prepareCommand(verified, cardEaseReference);
		}
	}

	/**
	 * Answers a partial approval request of the current transaction.
	 * 
	 * @param tipApproved
	 *            true if the partial approval is accepted, false otherwise.
	 * @param tipAmount
	 *            the transaction reference.
	 * @throws TransactionException
	 *             triggered when the answer couldn't be processed.
	 */
	public void confirmPartialApproval(boolean tipApproved, String tipAmount)
			throws TransactionException {
		if (pinPad != null) {
			pinPad.startRefund(tipApproved, tipAmount);
		}
	}

	/**
	 * Approves or dismisses a signature for a current card transaction.
	 * 
	 * @param approved
	 *            true if the signature has been approved, false otherwise.
	 * @param cardEaseReference
	 *            the transaction reference.
	 * @throws TransactionException
	 *             triggered when the answer couldn't be processed.
	 */
	public void signatureVerification(boolean approved, String cardEaseReference)
			throws TransactionException {
		if (pinPad != null) {
			pinPad.completeTransaction(approved, cardEaseReference);
		}
	}

	/**
	 * Answers a forced acceptance request of the current transaction.
	 * 
	 * @param approved
	 *            true to accept the transaction, false otherwise.
	 * @param cardEaseReference
	 *            the transaction reference.
	 * @throws TransactionException
	 *             triggered when the answer couldn't be processed.
	 */
	public void forceAcceptance(boolean approved, String cardEaseReference)
			throws TransactionException {
		if (pinPad != null) {
			pinPad.finaliseTransaction(approved, cardEaseReference);
		}
	}

	/**
	 * Accepts or rejects a voice referral on a transaction.
	 * 
	 * @param approved
	 *            true to approve the transaction, false to decline it.
	 * @param cardEaseReference
	 *            the authorisation code. A null value is treated as empty.
	 * @param gratuityField
	 *            the transaction reference.
	 * @throws TransactionException
	 *             triggered when the answer couldn't be processed.
	 */
	public void voiceReferral(boolean approved, String cardEaseReference,
			String gratuityField) throws TransactionException {
		// A null authorisation code becomes "". It is sent upper-cased with Locale.US, so "ab12"
		// becomes "AB12" on every device locale.
		if (cardEaseReference == null) {
			cardEaseReference = "";
		}

		if (pinPad != null) {
			pinPad.authoriseTransaction(approved,
					cardEaseReference.toUpperCase(Locale.US), gratuityField);
		}
	}

	/**
	 * Accepts or rejects a deferred authorisation on a transaction.
	 * 
	 * @param accepted
	 *            true to accept the transaction, false otherwise.
	 * @param cardEaseReference
	 *            the transaction reference.
	 * @throws TransactionException
	 *             triggered when the answer couldn't be processed.
	 */
	public void continueDeferredAuthorization(boolean accepted,
			String cardEaseReference) throws TransactionException {
		if (pinPad != null) {
			pinPad.startSale(accepted, cardEaseReference);
		}
	}

	/**
	 * Voids queued recovery records linked to the given reference.
	 * 
	 * @return false when the server is unavailable; the refund listener has
	 *         then been notified already.
	 */
	public final boolean checkLinkedTransactions(String reference, TransactionRequester requester)
	{
		/* Fetch Instance */
		OfflineStorage instance = OfflineStorage.getInstance();
		
		/* Check for Linked Transactions */
		List linkedRecords = null;
		try {
			// A storage error is logged and treated as having no linked records, so the refund
			// goes on.
			linkedRecords = instance.getRecordsByLinkedRef(reference, CEMInternalOfflineRequestType.RecoveryVoid);
		} catch (StorageException e) {
			// Continue
			e.printStackTrace();
			Log.d(TAG, "Failed to retrieve linked transactions");
		}
		
		/* Process any linked records */
		if (linkedRecords != null && linkedRecords.size() > 0)
		{
			/* Iterate through records */
			Iterator linkedIterator = linkedRecords.iterator();
			while(linkedIterator.hasNext())
			{
				/* Get Record */
				OfflineTransactionRecord linkedRecord = (OfflineTransactionRecord)linkedIterator.next();
				
				/* Void Transaction */
				TransactionResult2 result = requester.submitRequest(linkedRecord.getReference());
				if (result.getStatus() == ProcessingState.approved)
				{
					/* Delete Queued Record */
					try {
						instance.deleteRecord(linkedRecord);
					} catch (StorageException e) {
						//Do Nothing
					}
				} else if (result.getStatus() == ProcessingState.serverUnavailable)
				{
					/* Abort Transaction */
					notifyRefundCompleted(null, toErrorList(TransactionErrorCode.ServerCommunicationError));
					return false;
				} else
				{
					TransactionUtils.hasVoidedError(result);
				}
				
			}
			
		}
		return true;
	}
	
	public final void startRefundThread(final String amount, final String note,
			final String reference, final String gratuityField,
			final Transaction2 originalTransaction) throws ConfigurationException, TransactionException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		// TMS status, amount and reference are checked on the caller's thread, so bad input throws
		// before any network work starts.
		checkTmsStatus();

		CardEaseMobileUtils.validatePositiveAmount(amount);
		CardEaseMobileUtils.checkReferenceLength(note, "refundTransaction");
		
		if (reference == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::refundTransaction reference may not be null.");
		}

		if (!properties.isValidHomeNetworkIdentity(context)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.InvalidHomeNetworkIdentity);
		}
		
		if (!properties.areLinkedRefundsSupported()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.LinkedRefundNotSupported);
		}

		new Thread() {
			public void run() {				
				TransactionRequester requester = new TransactionRequester(properties);
				
				/* Check for Linked Transaction */
				if (!checkLinkedTransactions(reference, requester))
				{
					/* Notification already dispatched */
					return;
				}
				
				/* Clear Refund Details */
				try {
					// Earlier refund details are cleared first, so a failed refund never leaves an
					// older refund to be printed as the last one.
					properties.saveLastRefundDetails((Transaction2) null);
				} catch (StorageException e) {
					// Continue
				}
				
				if (originalTransaction != null) {
					if (originalTransaction == null
							|| originalTransaction.getResult() != TransactionResultEnum.Approved) {
						notifyRefundCompleted(
								null,
								toErrorList(TransactionErrorCode.TransactionOriginallyDeclined));

						return;
					} else if (originalTransaction != null
							&& originalTransaction.getState() != TransactionStateEnum.Committed) {
						if (originalTransaction.getState() == TransactionStateEnum.Void) {
							notifyRefundCompleted(
									null,
									toErrorList(TransactionErrorCode.TransactionAlreadyVoided));
						} else {
							notifyRefundCompleted(
									null,
									toErrorList(TransactionErrorCode.TransactionNotCommitted));
						}
						return;
					}
				}

				AuthorisationResult result = requester.refund(reference, amount, note);

				ProcessingState approvedStatus = result.getStatus();
				Currency currency = result.getCurrency();
				if (currency == null)
				{
					currency = properties.getCurrency();
				}
				// A refund without a reference is treated as failed even when its status is
				// approved or voided.
				if ((approvedStatus != ProcessingState.approved && approvedStatus != ProcessingState.voided)
						|| result.getCardEaseReference() == null) {
					notifyRefundCompleted(null, result.getErrors());
					return;
				}

				Transaction2 record = new Transaction2(
						amount,
						0,
						currency,
						result.getAuthCode(),
						result.getCardEaseReference(),
						result.getPan(),
						result.getCardScheme(),
						CardDataUtils.formatDateString(result.getLocalDateTime()), // TransactionDate
						null, // TransactionTime
						(approvedStatus == ProcessingState.approved ? TransactionResultEnum.Approved
								: TransactionResultEnum.Declined),
						(approvedStatus == ProcessingState.approved ? TransactionStateEnum.Committed
								: TransactionStateEnum.Void),
						(originalTransaction != null ? originalTransaction
								.getPaymentMethod() : EntryMode.UNKNOWN),
						TransactionTypeEnum.REFUND, null);
				record.setAuthorisationNote(properties.getMerchantAccountField(gratuityField));
				record.setFallbackReference(gratuityField);

				try {
					properties.saveLastRefundDetails(record);
				} catch (StorageException e) {
					// Continue
				}

				ReceiptData data = new ReceiptData(record);
				TransactionResultEnum status = approvedStatus == ProcessingState.approved ? TransactionResultEnum.Approved
						: TransactionResultEnum.Declined;
				ArrayList errors = result.getErrors();
				// An empty error list is passed to the listener as null.
				if (errors == null || errors.size() <= 0) {
					errors = null;
				}

				TransactionResult transactionResult = new TransactionResult(
						status, result.getCardEaseReference(), amount,
						CardDataUtils.formatLocalDateTime(result, new Date()),
						CardDataUtils
								.getAuthorisationCode(result), data, currency);

				notifyRefundCompleted(transactionResult, errors);
			}
		}.start();
	}

	public boolean changePassword(String password) {
		return OfflineStorage.getInstance().rekey(password);
	}

	/**
	 * Triggers a refund on a linked transaction.
	 * 
	 * @param amount
	 *            the refund amount as a non-negative decimal string.
	 * @param note
	 *            information about the refund. This parameter can be null.
	 * @param reference
	 *            transaction reference. This parameter cannot be null.
	 * @param gratuityField
	 *            the merchant account field of the refund.
	 * @param operatorPin
	 *            the operator's PIN, checked when the account requires it for
	 *            refunds.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the refund.
	 * @throws TransactionException
	 *             triggered when the refund parameters couldn't be validated.
	 */
	public void refundTransactionWithReference(String amount, String note,
			String reference, String gratuityField, String operatorPin)
			throws ConfigurationException, TransactionException {
		// When the account requires it, the operator PIN is checked in both form and value before
		// anything else.
		if (properties.isOperatorPinRequiredForRefunds()) {
			CardEaseMobileUtils.checkOperatorPin(operatorPin,
					"refundTransactionWithReference");
			CardEaseMobileUtils.verifyOperatorPin(operatorPin,
					properties.getOperatorPin());
		}

		if (note == null) {
			note = "";
		}

		startRefundThread(amount, note, reference, gratuityField, null);
	}

	/**
	 * Triggers a refund on the last completed card transaction.
	 * 
	 * @param amount
	 *            the refund amount as a non-negative decimal string.
	 * @param note
	 *            information about the refund. This parameter can be null.
	 * @param operatorPin
	 *            the operator's PIN, checked when the account requires it for
	 *            refunds.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the refund.
	 * @throws TransactionException
	 *             triggered when the refund parameters couldn't be validated.
	 */
	public void refundLastCompletedTransaction(String amount, String note,
			String operatorPin) throws ConfigurationException,
			TransactionException {
		// Only the last stored transaction can be refunded this way. It must exist and must not
		// itself be a refund, cash or cheque.
		Transaction2 transaction = properties.getLastTransactionDetails();
		if (transaction == null) {
			throw new IllegalStateException(
					"CardEaseMobile::refundTransaction needs a completed transaction.");
		}

		if (transaction.getTransactionType() == TransactionTypeEnum.REFUND) {
			throw new IllegalArgumentException(
					"CardEaseMobile::refundTransaction TransactionType may not be REFUND.");
		}

		if (transaction.getPaymentMethod() == EntryMode.CASH
				|| transaction.getPaymentMethod() == EntryMode.CHEQUE) {
			throw new IllegalArgumentException(
					"CardEaseMobile::refundTransaction transaction may not be CASH or CHEQUE.");
		}

		if (properties.isOperatorPinRequiredForRefunds()) {
			CardEaseMobileUtils.checkOperatorPin(operatorPin,
					"refundLastCompletedTransaction");
			CardEaseMobileUtils.verifyOperatorPin(operatorPin,
					properties.getOperatorPin());
		}

		if (note == null) {
			note = "";
		}

		startRefundThread(amount, note, transaction.getMerchantName(),
				transaction.getLongReference(), transaction);
	}

	/**
	 * Checks run in this order: an application update blocks all work, then pending config or
	 * status updates, then a disabled terminal. The first failing check decides the error code.
	 */
	public final void checkTmsStatus() throws ConfigurationException {
		TmsState tmsState = TmsState.getInstance();
		if (tmsState.isApplicationUpdateRequired()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.ApplicationUpdateRequired);
		}
		if (tmsState.isConfigUpdateDue() || tmsState.isStatusUpdateDue()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.TMSUpdateRequired);
		}
		if (!tmsState.isTerminalState()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.TerminalDisabled);
		}
	}

	/**
	 * Connects the PIN pad selected in the configuration.
	 * 
	 * This operation is asynchronous; the connection listener receives the
	 * connection notifications.
	 * 
	 * @param connectionListener
	 *            notified about the connection.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the connection.
	 * @throws ConnectionException
	 *             triggered when no known PIN pad is selected.
	 */
	public void connectToPinPad(IPinPadConnectionListener connectionListener)
			throws ConfigurationException, ConnectionException {
		/* Check for Running Operations */
		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		/* Check for Application Identifier */
		if (applicationIdentifier == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::connectToPinPad applicationIdentifier may not be null.");
		} else if (applicationIdentifier.length() == 0) {
			throw new IllegalArgumentException(
					"CardEaseMobile::connectToPinPad applicationIdentifier may not be empty.");
		}

	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		// A PIN pad check must run first while tipping is enabled.
		if (TippingSettings.INSTANCE.getTipEnabled()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadCheckRequired);
		}

		checkTmsStatus();

		if (!properties.isValidHomeNetworkIdentity(context)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.InvalidHomeNetworkIdentity);
		}

		// USB is preferred when the saved name is both attached by USB and paired over Bluetooth.
		// Unknown goes to the final branch and is reported as NoDeviceSelected.
		Connection.ConnectionKind connectionKind = detectConnectionKind();
		if (connectionKind == null) {
			throw new BluetoothConnectionException(
					PortCommsConnectionErrorCode.NoDeviceSelected);
		}

		if (connectionKind == Connection.ConnectionKind.Bluetooth) {
			connectBluetoothPinPad(connectionListener);
		} else if (connectionKind == Connection.ConnectionKind.Usb) {
			connectUsbPinPad(connectionListener);
		} else {
			throw new ConnectionException(
					PortCommsConnectionErrorCode.NoDeviceSelected);
		}
		
	}

	/**
	 * Checks if the PIN pad is connected.
	 * 
	 * @return true when the PIN pad is connected, false otherwise.
	 */
	public boolean isPinPadConnected() {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		if (pinPad != null) {
			return pinPad.isReady();
		}
		return false;
	}

	public boolean isPinPadPaired() {
		if (invalidated) { throw new InvalidInstanceException(); }

		String[] pairedPinPads = getPairedPinPads();
		String pinPadName = properties.getPinPadName();
		for (int i = 0; i < pairedPinPads.length; i++) {
			if (pairedPinPads[i].equals(pinPadName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isPrinterConnected() {
		if (invalidated) { throw new InvalidInstanceException(); }

		if (printer != null) {
			return printer.isConnected();
		}
		return false;
	}

	public boolean isPrinterPaired() {
		if (invalidated) { throw new InvalidInstanceException(); }

		String[] pairedPrinters = getPairedPrinters();
		String printerName = properties.getPrinterName();
		for (int i = 0; i < pairedPrinters.length; i++) {
			if (pairedPrinters[i].equals(printerName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isPinPadCheckRequired() {
		return TippingSettings.INSTANCE.getTipEnabled();
	}

	public CardEaseMobileTippingEnum isGratuityEnabled() {
		if (invalidated) { throw new InvalidInstanceException(); }

		return TippingSettings.INSTANCE.getTippingOption();
	}

	public void setGratuityEnabled(CardEaseMobileTippingEnum tipping) throws ConfigurationException {
		if (invalidated) { throw new InvalidInstanceException(); }

		CardEaseMobileTippingEnum available = properties.isGratuitySupportAvailable();
		if (tipping != available && tipping != CardEaseMobileTippingEnum.None
				&& available != CardEaseMobileTippingEnum.Both) {
			switch (tipping) {
			case Both:
				throw new ConfigurationException(
						ConfigurationErrorCode.GratuityNotSupported);
			case EndOfDay:
				throw new ConfigurationException(
						ConfigurationErrorCode.EndOfDayTippingNotSupported);
			case OnDevice:
				throw new ConfigurationException(
						ConfigurationErrorCode.OnDeviceTippingNotSupported);
			default:
				return;
			}
		}
		TippingSettings.INSTANCE.setTippingOption(tipping);
	}

	public void setListener(ICardEaseMobileListener listener) {
		if (invalidated) { throw new InvalidInstanceException(); }

		mobileListener = listener;
		if (pinPad != null) {
			pinPad.setListener(listener);
		}
	}

	public Signature getSignature() {
		return pinPad.getSignature();
	}

	public boolean setSignature(Signature signature) {
		if (signature == null) {
			throw new NullPointerException("Signature cannot be null");
		}
		return pinPad.verifySignature(signature);
	}

	public boolean isUpdateRequired() {
		TmsState tmsState = TmsState.getInstance();
		// && binds tighter than ||, so a due status update is enough on its own. A config update
		// counts only for an enabled terminal.
		return tmsState.isStatusCheckDue() || tmsState.isTerminalState() && tmsState.isConfigUpdateDue();
	}

	public boolean isForcedUpdateRecommended() {
		// 0.66 is the threshold passed to the TMS state when deciding whether an update is
		// recommended.
		return TmsState.getInstance().isConfigUpdateOverdue(0.66);
	}

	public final void connectBluetoothPinPad(IPinPadConnectionListener connectionListener)
			throws ConfigurationException, ConnectionException {
		
		if (isPinPadConnected() && (Connection.currentKind == Connection.ConnectionKind.Bluetooth)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadAlreadyConnected);
		}

		// A PIN pad on the other link is cancelled before the link kind changes, so two sessions
		// never run at once.
		if (pinPad != null && Connection.currentKind != Connection.ConnectionKind.Bluetooth) {
			pinPad.cancel();
		}

		String pinPadName = properties.getPinPadName();
		
		// The link kind is recorded before the name is matched. An unknown name throws while
		// currentKind is already Bluetooth.
		Connection.currentKind = Connection.ConnectionKind.Bluetooth;

		// The PIN pad class is chosen from the device name pattern, and the constructor starts the
		// connection. Results go to connectionListener.
		if (DeviceNameMatcher.isBluePadName(pinPadName))
		{
			pinPad = new BluetoothPinPad(properties, connectionListener,
					mobileListener, context);
		} else if (DeviceNameMatcher.isEmvPinPadName(pinPadName)) {
			pinPad = new EmvTransactionPinPad(properties,
					connectionListener, mobileListener, applicationIdentifier, context);
		} else if (DeviceNameMatcher.isBluePadSessionName(pinPadName)) {
			pinPad = new Bluepad50PinPadSession(properties,
					connectionListener, mobileListener, context);
		} else {
			throw new BluetoothConnectionException(
					PortCommsConnectionErrorCode.NoDeviceSelected);
		}
	}
	
	public final void connectUsbPinPad(IPinPadConnectionListener connectionListener)
			throws ConfigurationException, ConnectionException {
		
		if (isPinPadConnected() && (Connection.currentKind == Connection.ConnectionKind.Usb)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadAlreadyConnected);
		}

		if (pinPad != null && Connection.currentKind != Connection.ConnectionKind.Usb) {
			pinPad.cancel();
		}

		String deviceName = properties.getPinPadName();
		// For USB, the saved PIN pad name is the USB device path used as the key in
		// getUsbPinPads().
		if ((deviceName == null) || (deviceName.length() == 0)) { throw new UsbConnectionException(PortCommsConnectionErrorCode.NoDeviceSelected); }
		
		Connection.currentKind = Connection.ConnectionKind.Usb;

		/* Find Desired Device */
		UsbDevice usbDevice = getUsbPinPads().get(deviceName);
		if (usbDevice == null) { throw new UsbConnectionException(PortCommsConnectionErrorCode.NoDeviceSelected); }
		// A device attached but not matched as supported is reported the same way as a missing
		// one.
		if (!DeviceNameMatcher.isSupportedUsbDevice(usbDevice)) { throw new UsbConnectionException(PortCommsConnectionErrorCode.NoDeviceSelected); }
		
		/* Connect to Device */
		pinPad = new EmvTransactionPinPad(usbDevice, properties, connectionListener, mobileListener, applicationIdentifier, context);
		}

	
	public final void startBluetoothPinPadCheck(IPinPadCheckListener checkListener) throws ConnectionException {
		
		if (pinPad != null && Connection.currentKind != Connection.ConnectionKind.Bluetooth) {
			pinPad.cancel();
		}
		
		// An earlier session on the same link is also cancelled, so the check always starts fresh.
		if (isPinPadConnected() && (Connection.currentKind == Connection.ConnectionKind.Bluetooth)) {
			pinPad.cancel();
		}

		// A fresh properties object is used for the check, not the instance field.
		CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();
		String pinPadName = properties.getPinPadName();
		
		Connection.currentKind = Connection.ConnectionKind.Bluetooth;

		if (DeviceNameMatcher.isBluePadName(pinPadName))
		{
			pinPad = new BluetoothPinPad(properties, checkListener);
		} else if (DeviceNameMatcher.isEmvPinPadName(pinPadName)) {
			pinPad = new EmvTransactionPinPad(properties, checkListener);
		} else if (DeviceNameMatcher.isBluePadSessionName(pinPadName)) {
			pinPad = new Bluepad50PinPadSession(properties, checkListener);
		} else {
			throw new BluetoothConnectionException(
					PortCommsConnectionErrorCode.NoDeviceSelected);
		}
	}

	public final void startUsbPinPadCheck(IPinPadCheckListener checkListener) throws ConnectionException {
		
		if (pinPad != null && Connection.currentKind != Connection.ConnectionKind.Usb) {
			pinPad.cancel();
		}
		
		if (isPinPadConnected() && (Connection.currentKind == Connection.ConnectionKind.Usb)) {
			pinPad.cancel();
		} 
			
		Connection.currentKind = Connection.ConnectionKind.Usb;
		
		CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();

		/* Find Desired Device */
		String deviceName = properties.getPinPadName();
		if ((deviceName == null) || (deviceName.length() == 0)) { throw new UsbConnectionException(PortCommsConnectionErrorCode.NoDeviceSelected); }

		/* Get Device from device list */
		UsbDevice usbDevice = getUsbPinPads().get(deviceName);
		if (usbDevice == null) { throw new UsbConnectionException(PortCommsConnectionErrorCode.NoDeviceSelected); } 
		if (!DeviceNameMatcher.isSupportedUsbDevice(usbDevice)) { throw new UsbConnectionException(PortCommsConnectionErrorCode.NoDeviceSelected); } 

		/* Connect to Device */
		pinPad = new EmvTransactionPinPad(usbDevice, properties, context, checkListener);
		
	}
	
	/**
	 * Checks the PIN pad's capabilities and requirements.
	 * 
	 * This operation is asynchronous; the check listener is notified when the
	 * check ends.
	 * 
	 * @param checkListener
	 *            the listener object which to notify when the check ends.
	 * @throws ConnectionException triggered when no known PIN pad is selected.
	 * @throws ConfigurationException triggered when another operation is being processed.
	 */
	public void pinPadCheck(IPinPadCheckListener checkListener)
			throws ConnectionException, ConfigurationException {
		
		/* Check for Running Operations */
		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}
		
	    if (invalidated) { throw new InvalidInstanceException(); }

	    Connection.ConnectionKind connectionKind = detectConnectionKind();
	    if (connectionKind == Connection.ConnectionKind.Bluetooth) {
			startBluetoothPinPadCheck(checkListener);
		} else if (connectionKind == Connection.ConnectionKind.Usb) {
			startUsbPinPadCheck(checkListener);
		} else {
			throw new ConnectionException(PortCommsConnectionErrorCode.NoDeviceSelected);
		}
	}

	/**
	 * Checks if the EMV tags of the last transaction are available.
	 * 
	 * @return true if the EMV tags are available, false otherwise.
	 */
	public boolean areLastTransactionICCTagsAvailable() {
		return properties.hasLastTransactionIccTags();
	}

	/**
	 * Returns the EMV tags of the last performed transaction as text, one tag
	 * per line.
	 */
	public final String formatLastTransactionICCTags() {
		StringBuffer buf = new StringBuffer();
		Vector iccTags = properties.getLastTransactionIccTags();

		if ((iccTags != null) && !iccTags.isEmpty()) {

			// Each tag becomes one "description: value" line, or "ID: value" for tags not in the
			// table. No tags gives "".
			for (Object obj : iccTags) {
				ICCTag tag = (ICCTag) obj;
				String desc = (String) tagDescriptions.get(tag.getID());

				if (desc != null) {
					buf.append(desc + ": " + tag.getValue() + "\n");
				} else {
					buf.append(tag.getID() + ": " + tag.getValue() + "\n");
				}
			}
		}
		return buf.toString();
	}

	/**
	 * Returns the EMV tags associated with the last performed transaction.
	 * 
	 * @return one entry per tag. The vector can be empty.
	 */
	public Vector<String> getLastTransactionICCTags() {
		// The output is the same as formatLastTransactionICCTags, but with one string per tag,
		// each keeping its newline.
		Vector<String> vectorText = new Vector<String>();
		Vector iccTags = properties.getLastTransactionIccTags();

		if ((iccTags != null) && !iccTags.isEmpty()) {

			for (Object obj : iccTags) {
				StringBuffer buf = new StringBuffer();
				ICCTag tag = (ICCTag) obj;
				String desc = (String) tagDescriptions.get(tag.getID());

				if (desc != null) {
					buf.append(desc + ": " + tag.getValue() + "\n");

				} else {
					buf.append((tag).getID() + ": " + tag.getValue() + "\n");

				}

				vectorText.add(buf.toString());
			}
		}
		return vectorText;
	}

	/**
	 * Sends text to the connected printer on a separate thread.
	 * 
	 * @throws DataOutputException
	 *             triggered when no printer is connected.
	 */
	public final void printAsync(final String text, final IDataOutputListener listener) throws DataOutputException {
		// The printer must be connected when the call is made. Otherwise this throws, and the
		// listener is not called.
		if (!isPrinterConnected()) {
			throw new DataOutputException(
					DataOutputErrorCode.PrintingNotAvailableInTheDevice);
		}

		new Thread() {
			public void run() {
				try {
					// The listener reports print success or failure. endPrint runs in both cases
					// so the printer is released.
					printer.printText(text);
					if (listener != null) {
						listener.printDataCompleted(true);
					}
				} catch (CommsWriteException e) {
					if (listener != null) {
						listener.printDataCompleted(false);
					}
				}

				try {
					printer.feedPaper();
				} catch (CommsWriteException e) {
					// Ignore
				}
			}
		}.start();
	}

	/**
	 * Prints the EMV tags of the last completed transaction.
	 * 
	 * @param listener
	 *            notified when the print operation ends. When null, no
	 *            completion notifications will be sent.
	 * @throws DataOutputException
	 *             triggered when no printer is connected.
	 */
	public void printLastTransactionICCTags(IDataOutputListener listener)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		printAsync(formatLastTransactionICCTags(), listener);
	}

	/**
	 * Prints the receipt of the last completed transaction.
	 * 
	 * @param listener
	 *            notified when the print operation ends. When null, no
	 *            completion notifications will be sent.
	 * @param receiptTextManager
	 *            an object implementing the {@link IReceiptTextManager}
	 *            interface as a bridge for customisation.
	 * @param eligibleForRefund
	 *            true if the transaction is eligible for a refund, false
	 *            otherwise.
	 * @throws DataOutputException
	 *             triggered when no printer is connected.
	 */
	public void printLastTransactionReceipt(IDataOutputListener listener,
			IReceiptTextManager receiptTextManager, boolean eligibleForRefund)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		Transaction2 lastTransaction = properties
				.getLastTransactionDetails();
		ReceiptData data = ReceiptData.createReceiptData(lastTransaction);
		String receipt = data.getPreformattedReceiptText(receiptTextManager,
				eligibleForRefund);

		// In debugging mode the chip data is added after the receipt text.
		if (properties.isOutputDebugging()) {
			receipt = receipt + formatLastTransactionICCTags();
		}

		printAsync(receipt, listener);
	}

	/**
	 * Prints the signature receipt.
	 * 
	 * @param listener
	 *            notified when the print operation ends. When null, no
	 *            completion notifications will be sent.
	 * @param receiptTextManager
	 *            an object implementing the {@link IReceiptTextManager}
	 *            interface as a bridge for customisation.
	 * @throws DataOutputException
	 *             triggered when no printer is connected.
	 */
	public void printSignatureReceipt(IDataOutputListener listener,
			IReceiptTextManager receiptTextManager) throws DataOutputException {
		Transaction2 transaction = properties.getTransactionDetailsValue();
		SignatureReceiptData data = new SignatureReceiptData(transaction);
		printAsync(data.getPreformattedReceiptText(receiptTextManager, true),
				listener);
	}

	/**
	 * Prints the receipt of the last linked refund.
	 * 
	 * @param listener
	 *            notified when the print operation ends. When null, no
	 *            completion notifications will be sent.
	 * @param receiptTextManager
	 *            an object implementing the {@link IReceiptTextManager}
	 *            interface as a bridge for customisation.
	 * @param eligibleForRefund
	 *            true if the transaction is eligible for a refund, false
	 *            otherwise.
	 * @throws DataOutputException
	 *             triggered when no printer is connected.
	 */
	public void printLastLinkedRefundReceipt(IDataOutputListener listener,
			IReceiptTextManager receiptTextManager, boolean eligibleForRefund)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		Transaction2 lastRefund = properties.getLastRefundDetails();
		ReceiptData data = new ReceiptData(lastRefund);
		String receipt = data.getPreformattedReceiptText(receiptTextManager,
				eligibleForRefund);
		printAsync(receipt, listener);
	}

	/**
	 * Prints a receipt string.
	 * 
	 * @param receipt
	 *            the receipt text.
	 * @param listener
	 *            notified when the print operation ends. When null, no
	 *            completion notifications will be sent.
	 * @throws DataOutputException
	 *             triggered when no printer is connected.
	 */
	public void printReceiptString(String receipt, IDataOutputListener listener)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		printAsync(receipt, listener);
	}

	/**
	 * Sends an email with the last linked refund receipt.
	 *  
	 * @param toEmailAddress
	 *            the email address of the receiver.
	 * @param fromEmailAddress
	 *            the email address of the sender.
	 * @param fromName
	 *            the name of the sender.
	 * @param listener
	 *            notified when the operation ends. When null, no completion
	 *            notifications will be sent.
	 * @param receiptTextManager
	 *            an object implementing the {@link IReceiptTextManager}
	 *            interface as a bridge for customisation.
	 * @param eligibleForRefund
	 *            true if the transaction is eligible for a refund, false
	 *            otherwise.
	 * @throws DataOutputException
	 *             triggered when the email can't be sent.
	 */
	public void sendEmailLastLinkedRefundReceipt(String toEmailAddress,
			String fromEmailAddress, String fromName,
			IDataOutputListener listener,
			IReceiptTextManager receiptTextManager, boolean eligibleForRefund)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		Transaction2 lastRefund = properties.getLastRefundDetails();
		ReceiptData data = new ReceiptData(lastRefund);
		String body = data.getPreformattedReceiptText(receiptTextManager,
				eligibleForRefund);
		String merchantLine = properties.getMerchantNameAddress();
		String receiptFromText = receiptTextManager.getReceiptFromText();
		// A non-empty "from" text goes before the merchant line in the subject, separated by one
		// space.
		if ((receiptFromText != null) && (receiptFromText.length() != 0)) {
			merchantLine = receiptFromText + " " + merchantLine;
		}
		writeEmailData(merchantLine, body, toEmailAddress, fromEmailAddress,
				fromName, lastRefund.getMerchantName(), listener,
				applicationIdentifier, null);
	}

	/**
	 * Sends an email with the last transaction receipt.
	 * 
	 * @param toEmailAddress
	 *            the email address of the receiver.
	 * @param fromEmailAddress
	 *            the email address of the sender.
	 * @param fromName
	 *            the name of the sender.
	 * @param listener
	 *            notified when the operation ends. When null, no completion
	 *            notifications will be sent.
	 * @param receiptTextManager
	 *            an object implementing the {@link IReceiptTextManager}
	 *            interface as a bridge for customisation.
	 * @param eligibleForRefund
	 *            true if the transaction is eligible for a refund, false
	 *            otherwise.
	 * @throws DataOutputException
	 *             triggered when the email can't be sent.
	 */
	public void sendEmailLastTransactionReceipt(String toEmailAddress,
			String fromEmailAddress, String fromName,
			IDataOutputListener listener,
			IReceiptTextManager receiptTextManager, boolean eligibleForRefund)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		Transaction2 lastTransaction = properties
				.getLastTransactionDetails();
		ReceiptData data = ReceiptData.createReceiptData(lastTransaction);

		String merchantLine = properties.getMerchantNameAddress();
		String receiptFromText = receiptTextManager.getReceiptFromText();
		if ((receiptFromText != null) && (receiptFromText.length() > 0)) {
			merchantLine = receiptFromText + " " + merchantLine;
		}

		String receipt = data.getPreformattedReceiptText(receiptTextManager,
				eligibleForRefund);

		if (properties.isOutputDebugging()) {
			receipt = receipt + formatLastTransactionICCTags();
		}

		// The last transaction's merchant-name field is sent as the reference, and the stored
		// location is attached.
		writeEmailData(merchantLine, receipt, toEmailAddress, fromEmailAddress,
				fromName, lastTransaction.getMerchantName(), listener,
				applicationIdentifier, lastTransaction.getLocation());
	}

	/**
	 * Sends the last transaction EMV tags via email.
	 * 
	 * @param toEmailAddress
	 *            the email address of the receiver.
	 * @param fromEmailAddress
	 *            the email address of the sender.
	 * @param fromName
	 *            the name of the sender.
	 * @param listener
	 *            notified when the operation ends. When null, no completion
	 *            notifications will be sent.
	 * @throws DataOutputException
	 *             triggered when the email can't be sent.
	 */
	public void sendEmailLastTransactionICCTags(String toEmailAddress,
			String fromEmailAddress, String fromName, IDataOutputListener listener)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		writeEmailData("Last Transaction Chip Data", formatLastTransactionICCTags(),
				toEmailAddress, fromEmailAddress, fromName, null, listener,
				applicationIdentifier, null);
	}

	/**
	 * Emails a receipt text string.
	 * 
	 * @param subject
	 *            the email subject.
	 * @param receipt
	 *            the receipt text.
	 * @param toEmailAddress
	 *            the email address of the receiver.
	 * @param fromEmailAddress
	 *            the email address of the sender.
	 * @param fromName
	 *            the name of the sender.
	 * @param cardEaseReference
	 *            the transaction reference. This parameter can be null.
	 * @param listener
	 *            notified when the operation ends. When null, no completion
	 *            notifications will be sent.
	 * @throws DataOutputException
	 *             triggered when the email can't be sent.
	 */
	public void sendEmailReceiptString(String subject, String receipt,
			String toEmailAddress, String fromEmailAddress, String fromName,
			String cardEaseReference, IDataOutputListener listener)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		// Location is attached only when tracking is enabled and a fix is known.
		Location location = getLastKnownLocation();
		writeEmailData(subject, receipt, toEmailAddress, fromEmailAddress,
				fromName, cardEaseReference, listener, applicationIdentifier,
				location);
	}

	/**
	 * Sends an SMS message with the last linked refund receipt.
	 *  
	 * @param phoneNumber
	 *            the mobile number of the receiver.
	 * @param fromName
	 *            the name of the sender.
	 * @param listener
	 *            notified when the SMS has been sent.
	 * @param receiptTextManager
	 *            an object implementing the {@link IReceiptTextManager}
	 *            interface as a bridge for customisation.
	 * @param eligibleForRefund
	 *            true if the transaction is eligible for a refund, false
	 *            otherwise.
	 * @throws DataOutputException
	 *             triggered when the SMS can't be sent.
	 */
	public void sendSmsLastLinkedRefundReceipt(String phoneNumber,
			String fromName, IDataOutputListener listener,
			IReceiptTextManager receiptTextManager, boolean eligibleForRefund)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		Transaction2 lastRefund = properties.getLastRefundDetails();

		ReceiptData data = new ReceiptData(lastRefund);
		String receipt = data.getPreformattedReceiptText(receiptTextManager,
				eligibleForRefund);

		String merchantLine = "";
		String receiptFromText = receiptTextManager.getReceiptFromText();
		if ((receiptFromText != null) && (receiptFromText.length() != 0)) {
			merchantLine = receiptFromText + " ";
		}

		// For SMS there is no subject, so the "from" text goes at the front of the body.
		receipt = merchantLine + receipt;
		sendSmsData(receipt, phoneNumber, fromName,
				lastRefund.getMerchantName(), listener, applicationIdentifier);
	}

	/**
	 * Sends an SMS message with the last transaction receipt.
	 * 
	 * @param phoneNumber
	 *            the mobile number of the receiver.
	 * @param fromName
	 *            the name of the sender.
	 * @param listener
	 *            notified when the SMS has been sent.
	 * @param receiptTextManager
	 *            an object implementing the {@link IReceiptTextManager}
	 *            interface as a bridge for customisation.
	 * @param eligibleForRefund
	 *            true if the transaction is eligible for a refund, false
	 *            otherwise.
	 * @throws DataOutputException
	 *             triggered when the SMS can't be sent.
	 */
	public void sendSmsLastTransactionReceipt(String phoneNumber,
			String fromName, IDataOutputListener listener,
			IReceiptTextManager receiptTextManager, boolean eligibleForRefund)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		Transaction2 lastTransaction = properties
				.getLastTransactionDetails();

		ReceiptData data = ReceiptData.createReceiptData(lastTransaction);
		String receipt = data.getPreformattedReceiptText(receiptTextManager,
				eligibleForRefund);

		String merchantLine = "";
		String receiptFromText = receiptTextManager.getReceiptFromText();
		if ((receiptFromText != null) && (receiptFromText.length() > 0)) {
			merchantLine = receiptFromText + " ";
		}

		if (properties.isOutputDebugging()) {
			receipt = receipt + formatLastTransactionICCTags();
		}

		receipt = merchantLine + receipt;

		sendSmsData(receipt, phoneNumber, fromName, lastTransaction
				.getMerchantName(), listener, applicationIdentifier);
	}

	/**
	 * Sends the last transaction EMV tags via SMS.
	 * 
	 * @param phoneNumber
	 *            the mobile number of the receiver.
	 * @param fromName
	 *            the name of the sender.
	 * @param listener
	 *            notified when the operation ends. When null, no completion
	 *            notifications will be sent.
	 * @throws DataOutputException
	 *             triggered when the SMS can't be sent.
	 */
	public void sendSmsLastTransactionICCTags(String phoneNumber,
			String fromName, IDataOutputListener listener)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		sendSmsData(formatLastTransactionICCTags(), phoneNumber,
				fromName, null, listener, applicationIdentifier);
	}

	/**
	 * Sends a text as an SMS message.
	 * 
	 * @param receipt
	 *            the text message.
	 * @param phoneNumber
	 *            the mobile number of the receiver.
	 * @param fromName
	 *            the name of the sender.
	 * @param cardEaseReference
	 *            the transaction reference. This parameter can be null.
	 * @param listener
	 *            notified when the SMS has been sent.
	 * @throws DataOutputException
	 *             triggered when the SMS can't be sent.
	 */
	public void sendSmsReceiptString(String receipt, String phoneNumber,
			String fromName, String cardEaseReference, IDataOutputListener listener)
			throws DataOutputException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		sendSmsData(receipt, phoneNumber, fromName, cardEaseReference, listener,
				applicationIdentifier);
	}

	/**
	 * Connects the CardEaseMobile instance to the configured printer.
	 * 
	 * This operation is asynchronous; the listener receives the connection
	 * notifications.
	 * 
	 * @throws ConfigurationException
	 *             triggered when the printer is already connected or the
	 *             configuration doesn't allow the connection.
	 */
	public void connectToPrinter(IPrinterConnectionListener listener)
			throws ConfigurationException {
		// Printer connections use their own state, separate from the operation state used for
		// transactions.
		if (PrinterStateHolder.getState() != PrinterState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		checkTmsStatus();

		if (isPrinterConnected()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PrinterAlreadyConnected);
		}
		
		// A printer that is not connected is still released before a new connection is built.
		if (printer != null) {
			printer.disconnect();
		}

		String printerName = properties.getPrinterName();

		try {

			// Create connection with printer
			if ((printerName.compareTo("DPP-250") == 0)
					|| printerName.compareTo("DPP-250C") == 0) {
				printer = new BluetoothPrinterConnection(listener, printerName);
			} else if ((printerName.compareTo("SPP-R200") == 0)
					|| printerName.compareTo("SPP-R200II") == 0) {
				printer = new PortPrinterConnection(listener, printerName);
			} else {
				if (listener != null) {
					listener.connectionFailed(PortCommsConnectionErrorCode.NoDeviceSelected);
				}
			}
		} catch (BluetoothConnectionException e) {
			if (listener != null) {
				listener.connectionFailed(e.getBluetoothConnectionErrorCode());
			}
		}
	}

	/**
	 * Closes a transaction with the final amount and gratuity.
	 * 
	 * When amount and tax add up to zero the transaction is voided instead.
	 * 
	 * @param cardEaseReference
	 *            the transaction reference.
	 * @param amount
	 *            the final amount as a non-negative decimal string.
	 * @param tax
	 *            the gratuity amount.
	 * @param note
	 *            information about the transaction. This parameter can be null.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the operation.
	 * @throws TransactionException
	 *             triggered when the amounts or the reference couldn't be
	 *             validated.
	 */
	public void closeTransaction(final String cardEaseReference,
			final String amount, final String tax, String note)
			throws ConfigurationException, TransactionException {
	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		if (note == null) {
			note = "";
		}

		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		checkTmsStatus();

		// Check Total
		try {
			long total = Long.parseLong(amount);
			long tip = (tax != null && tax.length() > 0) ? Long.parseLong(tax) : 0;
			if ((total + tip) == 0) {
				completeCloseTransaction(cardEaseReference);
				return;
			}
		} catch (NumberFormatException e) {
			throw new TransactionException(
					TransactionErrorCode.AmountInvalid);
		}

		/* Validate Sale Amount */
		CardEaseMobileUtils.validatePositiveAmount(amount);

		// An empty tip skips tip validation and is sent as "0".
		if (tax != null && tax.length() > 0)
		{
			CardEaseMobileUtils.validateAmount(tax, false);
		}
		CardEaseMobileUtils.checkReferenceLength(cardEaseReference,
				"closeTransaction");

		final String finalGratuityField = note;

		new Thread() {
			public void run() {
				TransactionRequester requester = new TransactionRequester(properties);
				
				/* Submit Confirm Request */
				TransactionResult2 result = requester.confirmWithTip(cardEaseReference, amount,
						tax != null && tax.length() > 0 ? tax : "0", finalGratuityField);

				if (result.getStatus() == ProcessingState.approved) {
					if (mobileListener != null) {
						mobileListener.closeTransactionCompleted(true,
								cardEaseReference, null);
					}
				} else if (mobileListener != null) {
					mobileListener.closeTransactionCompleted(false,
							cardEaseReference, new ArrayList<CardEaseMobileErrorCode>(result.getErrors()));
				}
			}
		}.start();
	}

	public final void completeCloseTransaction(final String cardEaseReference) {
		new Thread() {
			public void run() {

				/* Void Transaction */
				TransactionRequester requester = new TransactionRequester(properties);
				
				TransactionResult2 result = requester.voidTransaction(cardEaseReference, null, null, null);

				if (result.getStatus() == ProcessingState.approved) {
					if (mobileListener != null) {
						mobileListener.closeTransactionCompleted(true,
								cardEaseReference, null);
					}
				} else {
					if (mobileListener != null) {
						mobileListener.closeTransactionCompleted(false,
								cardEaseReference, new ArrayList<CardEaseMobileErrorCode>(result.getErrors()));
					}
				}
			}
		}.start();
	}

	/**
	 * Processes a cash refund with the specified information.
	 * 
	 * @param amount
	 *            the transaction amount as a non-negative decimal string.
	 * @param note
	 *            information about the transaction. This parameter can be
	 *            null.
	 * @param operatorPin
	 *            the operator's PIN, checked when the account requires it for
	 *            refunds.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the refund.
	 * @throws TransactionException
	 *             triggered when amount and note couldn't be validated.
	 */
	public void processCashRefundTransaction(String amount, String note,
			String operatorPin) throws ConfigurationException,
			TransactionException {
		// The properties are fetched again so cash and cheque checks use the latest stored
		// configuration.
		properties = CardEaseMobileProperties.fetch();
		if (!properties.areCashTransactionsSupported()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.CashTransactionsNotSupported);
		}
		
		checkCurrencyForPaymentMethod(PaymentMethod.Cash);

		if (properties.isOperatorPinRequiredForRefunds()) {
			CardEaseMobileUtils.checkOperatorPin(operatorPin,
					"processCashRefundTransaction");
			CardEaseMobileUtils.verifyOperatorPin(operatorPin,
					properties.getOperatorPin());
		}

		if (note == null) {
			note = "";
		}

		validateTransaction(amount, note, "processCashRefundTransaction");

		startTransactionThread(amount, note, EntryMode.CASH, TransactionTypeEnum.REFUND);
	}

	/**
	 * Processes a cheque refund with the specified information.
	 * 
	 * @param amount
	 *            the transaction amount as a non-negative decimal string.
	 * @param note
	 *            information about the transaction. This parameter can be
	 *            null.
	 * @param operatorPin
	 *            the operator's PIN, checked when the account requires it for
	 *            refunds.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the refund.
	 * @throws TransactionException
	 *             triggered when amount and note couldn't be validated.
	 */
	public void processChequeRefundTransaction(String amount, String note,
			String operatorPin) throws ConfigurationException,
			TransactionException {
		properties = CardEaseMobileProperties.fetch();
		if (!properties.areChequeTransactionsSupported()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.ChequeTransactionsNotSupported);
		}
		
		checkCurrencyForPaymentMethod(PaymentMethod.Cheque);

		if (properties.isOperatorPinRequiredForRefunds()) {
			CardEaseMobileUtils.checkOperatorPin(operatorPin,
					"processChequeRefundTransaction");
			CardEaseMobileUtils.verifyOperatorPin(operatorPin,
					properties.getOperatorPin());
		}

		if (note == null) {
			note = "";
		}

		validateTransaction(amount, note, "processChequeRefundTransaction");

		startTransactionThread(amount, note, EntryMode.CHEQUE, TransactionTypeEnum.REFUND);
	}

	/**
	 * Processes a cash sale with the specified information.
	 * 
	 * @param amount
	 *            the transaction amount as a non-negative decimal string.
	 * @param note
	 *            information about the transaction. This parameter can be
	 *            null.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the sale.
	 * @throws TransactionException
	 *             triggered when amount and note couldn't be validated.
	 */
	public void processCashTransaction(String amount, String note)
			throws ConfigurationException, TransactionException {
		if (note == null) {
			note = "";
		}

		properties = CardEaseMobileProperties.fetch();
		if (!properties.areCashTransactionsSupported()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.CashTransactionsNotSupported);
		}

		checkCurrencyForPaymentMethod(PaymentMethod.Cash);
		
		validateTransaction(amount, note, "processCashTransaction");
		
		startTransactionThread(amount, note, EntryMode.CASH, TransactionTypeEnum.SALE);
	}

	/**
	 * Processes a cheque sale with the specified information.
	 * 
	 * @param amount
	 *            the transaction amount as a non-negative decimal string.
	 * @param note
	 *            information about the transaction. This parameter can be
	 *            null.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the sale.
	 * @throws TransactionException
	 *             triggered when amount and note couldn't be validated.
	 */
	public void processChequeTransaction(String amount, String note)
			throws ConfigurationException, TransactionException {
		if (note == null) {
			note = "";
		}

		properties = CardEaseMobileProperties.fetch();
		if (!properties.areChequeTransactionsSupported()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.ChequeTransactionsNotSupported);
		}
		
		checkCurrencyForPaymentMethod(PaymentMethod.Cheque);

		validateTransaction(amount, note, "processChequeTransaction");

		startTransactionThread(amount, note, EntryMode.CHEQUE, TransactionTypeEnum.SALE);
	}

	/**
	 * A payment method needs a currency set, a non-empty currency table, and an entry for the
	 * method that contains the current currency code. Each missing piece has its own error.
	 */
	public final void checkCurrencyForPaymentMethod(PaymentMethod method) throws ConfigurationException
	{
		CardEaseMobileProperties properties = CardEaseMobileProperties.fetch();
		if (properties.getCurrency() == null)
		{
			throw new ConfigurationException(
					ConfigurationErrorCode.CurrencyNotSet);
		}
		HashMap<PaymentMethod, ArrayList<Currency>> availableCurrencies = properties.getAvailableCurrencies();
		if (availableCurrencies == null || availableCurrencies.size() < 1)
		{
			throw new ConfigurationException(
					ConfigurationErrorCode.CurrencyNotFound);
		} 
		if (!availableCurrencies.containsKey(method) || 
				availableCurrencies.get(method) == null ||
				availableCurrencies.get(method).size() <= 0 ||
				(CardEaseMobileUtils.findCurrencyByCode(properties.getCurrency().getCharCode(), availableCurrencies.get(method)) == null))
		{
			throw new ConfigurationException(
					ConfigurationErrorCode.CurrencyNotSupportedForPaymentMethod);
		}
	}
	
	public final void startTransactionThread(final String amount,
			final String note, final EntryMode paymentMethod, final TransactionTypeEnum transactionType) {
		
		new Thread() {
			public void run() {
				
				/* Clear Transaction Details */
				try {
					properties.saveLastTransactionDetails((Transaction2) null);
				} catch (StorageException e) {
					// Continue
				}
				
				/* Get Transaction XML */
				String xml;
				TransactionRequester requester = new TransactionRequester(properties);
				
				try {
					xml = requester.buildCashRequestXml(amount, note, paymentMethod, transactionType);
				} catch (CardEaseXMLRequestException e) {
					List errorList = new ArrayList();
					errorList.add(TransactionErrorCode.ServerRequestError);
					notifyTransactionCompleted(null, errorList, paymentMethod);
					return;
				}
				
				/* Submit Request */
				TransactionResult2 result = requester.submitRequest(xml);
				
				/* Determine if transaction is queued and check limits */
				ProcessingState status = result.getStatus();
				boolean queueTransaction = false;
				// When the server is unreachable and offline processing is allowed, the
				// transaction is queued only if the amount is within the offline limits. A storage
				// error counts as outside the limits.
				if (status == ProcessingState.serverUnavailable 
						&& properties.isOfflineProcessingSupported())
				{
					try {
						queueTransaction = TransactionUtils.withinLimits(amount);
					} catch (StorageException e1) {
						// Continue
					}
				}

				/* Process Error List */
				if (status == ProcessingState.approved || queueTransaction)
				{
					/* Determine Transaction Date Time */
					String dateTime = CardDataUtils.formatDateString(result.getLocalDateTime());
					// A queued transaction has no server time, so the device clock is used
					// instead.
					if (dateTime == null)
					{
						dateTime = CardDataUtils.formatDate(new Date());
					}
					
					/* Create Transaction Record */
					Transaction2 saleRecord = new Transaction2(amount,
							0,
							properties.getCurrency(),
							null,
							result.getCardEaseReference(),
							null,
							null,
							dateTime,
							null,
							TransactionResultEnum.Approved,
							TransactionStateEnum.Committed,
							paymentMethod,
							transactionType,
							null);
					
					saleRecord.setAuthorisationNote(properties.getMerchantAccountField(""));
					
					/* Store Record */
					try {
						properties.saveLastTransactionDetails(saleRecord);
					} catch (StorageException e) {
						// Continue
					}

					/* Check if Record needs to be Queued */
					ReceiptData data = new ReceiptData(saleRecord);
					// A server-unavailable result that reaches this point was accepted for
					// queueing. The request XML is stored for the scheduler to send later.
					if (status == ProcessingState.serverUnavailable)
					{
						OfflineTransactionRecord record;
						try {
							/* Queue Transaction */
							record = new OfflineTransactionRecord(TransactionUtils.displayToIso(dateTime),
									amount,
									"0",
									note,
									properties.getServerUrl(),
									properties.getServerTimeout(),
									transactionType == TransactionTypeEnum.SALE ? CEMInternalOfflineRequestType.Sale : CEMInternalOfflineRequestType.Refund,
									OfflineRequest.CEMOfflineRequestState.Pending,
									xml,
									OfflineTransactionRecord.AuthType.EMPTY,
									OfflineTransactionRecord.Scope.PUBLIC, 
									null);
							
							OfflineStorage.getInstance().insertRecord(record);
						} catch (StorageException e) {
							/* Delete Transaction Record */
							try {
								properties.saveLastTransactionDetails((Transaction2) null);
							} catch (StorageException e1) {
								// Continue
							}
							
							/* Notify Error */
							List errorList = new ArrayList();
							for(TransactionErrorCode error : result.getErrors())
							{
								errorList.add(error);
							}
							errorList.add(e.getStorageErrorCode());
							
							notifyTransactionCompleted(null, errorList, paymentMethod);
							return;
						}

					}
					
					/* Dispatch Notification */
					TransactionResult transactionResult = new TransactionResult(
							TransactionResultEnum.Approved,
							result.getCardEaseReference(),
							amount,
							CardDataUtils.formatLocalDateTime(result, new Date()),
							CardDataUtils.getAuthorisationCode(result),
							data,
							properties.getCurrency());
					
					notifyTransactionCompleted(transactionResult, null, paymentMethod);

				} else if (status == ProcessingState.voided)
				{
					TransactionResult transactionResult = new TransactionResult(
							TransactionResultEnum.Declined,
							result.getCardEaseReference(),
							amount,
							CardDataUtils.formatLocalDateTime(result, new Date()),
							CardDataUtils.getAuthorisationCode(result),
							null,
							properties.getCurrency());

					notifyTransactionCompleted(transactionResult, null, paymentMethod);

				} else {
					/* Return Errors */
					List notificationErrors = new ArrayList();
					for (TransactionErrorCode error : result.getErrors())
					{
						notificationErrors.add(error);
					}
					
					notifyTransactionCompleted(null, notificationErrors, paymentMethod);
				}
			}
		}.start();
	}
	
	/**
	 * This is the shared validation for cash and cheque. It checks the invalidated flag, TMS
	 * status, home network, amount and note, in that order.
	 */
	public final void validateTransaction(String amount, String note, String methodName)
			throws ConfigurationException, TransactionException
	{
		if (invalidated) {
			throw new InvalidInstanceException();
		}
		
		checkTmsStatus();
		
		if (!properties.isValidHomeNetworkIdentity(context)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.InvalidHomeNetworkIdentity);
		}
		
		/* Validate Payment Parameters */
		CardEaseMobileUtils.validatePositiveAmount(amount);
		CardEaseMobileUtils.checkReferenceLength(note, methodName);
	}
	
	/**
	 * Processes a card sale with the specified details.
	 * 
	 * The result is dispatched to the {@link ICardEaseMobileListener} object.
	 * 
	 * @param amount
	 *            the transaction amount as a non-negative decimal string.
	 * @param amountType
	 *            the type of the amount.
	 * @param note
	 *            information about the sale. This parameter can be null.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the sale or
	 *             the PIN pad is not connected.
	 * @throws TransactionException
	 *             triggered when amount and note couldn't be validated.
	 */
	public void processSaleTransaction(String amount,
			CardEaseMobileAmountTypeEnum amountType,
			String note) throws ConfigurationException, TransactionException {
		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		if (invalidated) {
			throw new InvalidInstanceException();
		}
		
		properties = CardEaseMobileProperties.fetch();
		checkTmsStatus();
		
		checkCurrencyForPaymentMethod(PaymentMethod.Card);
		
		if (!properties.isValidHomeNetworkIdentity(context)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.InvalidHomeNetworkIdentity);
		}

		// A card transaction needs a connected, ready PIN pad. The result arrives through the
		// event dispatcher.
		if ((pinPad == null) || !pinPad.isReady()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadNotConnected);
		}
		
		if (note == null) {
			note = "";
		}

		/* Validate Payment Parameters */
		CardEaseMobileUtils.validatePositiveAmount(amount);
		CardEaseMobileUtils.checkReferenceLength(note, "processSaleTransaction");
		
		pinPad.startTransaction(amount, amountType, note, TransactionTypeEnum.SALE, properties);
	}

	/**
	 * Processes a card refund with the specified details.
	 * 
	 * The result is dispatched to the {@link ICardEaseMobileListener} object.
	 * 
	 * @param amount
	 *            the transaction amount as a non-negative decimal string.
	 * @param note
	 *            information about the refund. This parameter can be null.
	 * @param amountType
	 *            the type of the amount.
	 * @param operatorPin
	 * 			  the operator's PIN, checked when the account requires it for
	 *            refunds.
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the refund or
	 *             the PIN pad is not connected.
	 * @throws TransactionException
	 *             triggered when amount and note couldn't be validated.
	 */
	public void processRefundTransaction(String amount, String note,
			CardEaseMobileAmountTypeEnum amountType,
			String operatorPin) throws ConfigurationException, TransactionException {
		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		if (invalidated) {
			throw new InvalidInstanceException();
		}
		
		properties = CardEaseMobileProperties.fetch();
		checkTmsStatus();
		
		checkCurrencyForPaymentMethod(PaymentMethod.Card);
		
		if (!properties.isValidHomeNetworkIdentity(context)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.InvalidHomeNetworkIdentity);
		}

		if (!properties.areStandaloneRefundsSupported()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.StandaloneRefundNotSupported);
		}
		
		if ((pinPad == null) || !pinPad.isReady()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadNotConnected);
		}
		
		/* Check Refund Pin */
		if (properties.isOperatorPinRequiredForRefunds()) {
			CardEaseMobileUtils.checkOperatorPin(operatorPin,
					"processRefundTransaction");
			CardEaseMobileUtils.verifyOperatorPin(operatorPin,
					properties.getOperatorPin());
		}
		
		if (note == null) {
			note = "";
		}

		/* Validate Payment Parameters */
		CardEaseMobileUtils.validatePositiveAmount(amount);
		CardEaseMobileUtils.checkReferenceLength(note, "processRefundTransaction");
		
		pinPad.startTransaction(amount,amountType, note, TransactionTypeEnum.REFUND, properties);
		}

	/**
	 * Asks the PIN pad for the card details.
	 * 
	 * The details are dispatched to the {@link ICardEaseMobileListener} object.
	 * 
	 * @throws ConfigurationException
	 *             triggered when the configuration doesn't allow the command or
	 *             the PIN pad is not connected.
	 * @throws PinpadCommandException
	 *             triggered when the command couldn't be executed.
	 */
	public void getCardDetails() throws ConfigurationException,
			PinpadCommandException {
		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

	    if (invalidated) { throw new InvalidInstanceException(); }
	    
		// Each card operation re-reads the stored configuration before checking anything, so
		// changes saved since the last call take effect here. The command checks Idle before the
		// invalidated flag, so a busy operation is reported ahead of a replaced instance.
		properties = CardEaseMobileProperties.fetch();
		checkTmsStatus();

		if (!properties.isValidHomeNetworkIdentity(context)) {
			throw new ConfigurationException(
					ConfigurationErrorCode.InvalidHomeNetworkIdentity);
		}

		// Card details are requested by sending the current configuration to the PIN pad.
		if (pinPad != null && pinPad.isReady()) {
			pinPad.configure(properties);
		} else {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadNotConnected);
		}
	}

	/**
	 * Updates the status and configuration from the TMS on a separate thread.
	 * 
	 * @param listener
	 *            notified when the update finishes or fails.
	 * @param forceUpdate
	 *            true to update even when no update is required.
	 * @param forceConfiguration
	 *            passed on to the configuration request.
	 * @throws DeviceRootedException
	 *             triggered when the device is rooted.
	 * @throws ConfigurationException
	 *             triggered when the update isn't configured or can't run now.
	 */
	public void updateFromTms(final ITmsUpdateListener listener, final boolean forceUpdate,
			final boolean forceConfiguration) throws DeviceRootedException, ConfigurationException {
		// Only one SDK operation may run at a time, and this guard is the same one used by the
		// card, TMS and PIN pad calls.
		if (OperationStateHolder.getState() != OperationState.Idle) {
			throw new ConfigurationException(
					ConfigurationErrorCode.AnotherOperationBeingProcessed);
		}

		if (applicationIdentifier == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::updateFromTms applicationIdentifier may not be null.");
		} else if (applicationIdentifier.length() == 0) {
			throw new IllegalArgumentException(
					"CardEaseMobile::updateFromTms applicationIdentifier may not be empty.");
		}

		// A rooted device is refused before any configuration is read.
		if (Root.isDeviceRooted(context)) {
			throw new DeviceRootedException();
		}

		final CardEaseMobileProperties props = CardEaseMobileProperties.fetch();
		if (isPinPadCheckRequired()) {
			throw new ConfigurationException(
					ConfigurationErrorCode.PinPadCheckRequired);
		}

		String pinPadAddress = props.getPinPadAddress();
		String terminalId;
		String transactionKey;
		// The live or test credentials are chosen to match the mode the properties are in.
		if (props.isLiveMode()) {
			terminalId = props.getLiveCardEaseTerminalId();
			transactionKey = props.getLiveTransactionKey();
		} else {
			terminalId = props.getTestCardEaseTerminalId();
			transactionKey = props.getTestTransactionKey();
		}

		// All three values must be non-empty before the state is locked. Otherwise the update
		// fails at once with UpdateNotConfigured and the state stays Idle.
		if (terminalId.length() == 0 || transactionKey.length() == 0 || pinPadAddress.length() == 0) {
			throw new ConfigurationException(
					ConfigurationErrorCode.UpdateNotConfigured);
		}

		// The state is set to UpdatingFromTMS before the worker starts, so every guarded call made
		// during the update fails with AnotherOperationBeingProcessed. Every exit of the worker
		// below must put the state back to Idle, or the SDK stays locked.
		OperationStateHolder.setState(OperationState.UpdatingFromTMS);

		new Thread() {
			public void run() {
				TmsState tmsState = TmsState.getInstance();
				Date date;

				/* Status Update */
				if (!tmsState.isStatusCheckDue() && !forceUpdate) {
					date = null;
				} else {
					// The begin mark is saved before the network request. If the process dies
					// mid-request, the persisted state still shows an update in progress.
					tmsState.markStatusAttempted();
					try {
						tmsState.save();
					} catch (StorageException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getStorageErrorCode());
						}
						return;
					}

					try {
						date = tmsClient.fetchUpdateInfo(props, tmsState);
					} catch (ConnectionException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getErrorCode());
						}
						return;
					} catch (TmsConfigurationException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getErrorCode());
						}
						return;
					}

					tmsState.markStatusUpdated();
					try {
						tmsState.save();
					} catch (StorageException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getStorageErrorCode());
						}
						return;
					}
				}

				/* Configuration Update */
				if (tmsState.isTerminalState() && (tmsState.isConfigUpdateDue() || forceUpdate)) {
					/* Delete Cached Responses */
					File[] files = context.getCacheDir().listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.contains("response") && name.contains(".xml");
						}
					});
					for (File file : files) {
						file.delete();
					}

					try {
						date = tmsClient.downloadProperties(props, tmsState, forceConfiguration);
						tmsState.setConfigDownloaded(true);
					} catch (ConnectionException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getErrorCode());
						}
						return;
					} catch (TmsConfigurationException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getErrorCode());
						}
						return;
					} catch (StorageException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getStorageErrorCode());
						}
						return;
					}

					try {
						// The configuration is applied and marked configured only after the
						// download succeeds. The end mark is saved only after that, so a failure
						// at any earlier point leaves the update due.
						props.applyTmsConfiguration();
						props.setTmsConfigured(true);
					} catch (TmsConfigurationException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getErrorCode());
						}
						return;
					} catch (StorageException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getStorageErrorCode());
						}
						return;
					}

					tmsState.markConfigUpdated();
					try {
						tmsState.save();
					} catch (StorageException e) {
						OperationStateHolder.setState(OperationState.Idle);
						if (listener != null) {
							listener.updateFailed(e.getStorageErrorCode());
						}
						return;
					}

					/* Replace the current instance so it uses the new configuration */
					if (CardEaseMobile.isInitialised()) {
						CardEaseMobile.setInvalidated(CardEaseMobile.currentInstance(), true);
						if (CardEaseMobile.currentInstance().pinPad != null) {
							CardEaseMobile.currentInstance().pinPad.abort();
						}
						if (CardEaseMobile.currentInstance().printer != null) {
							CardEaseMobile.currentInstance().printer.disconnect();
						}
						if (CardEaseMobile.currentInstance().offlineQueue != null) {
							CardEaseMobile.currentInstance().offlineQueue.stop();
						}
						// This stops the event loop of the instance that started the update. That
						// is the same object as currentInstance() only when the caller used the
						// current instance.
						stopEventLoop();
						CardEaseMobile.setInstance(new CardEaseMobile(context));
					}
				}

				OperationStateHolder.setState(OperationState.Idle);
				if (listener != null) {
					listener.updateFinished(date);
				}
			}
		}.start();
	}

	/**
	 * Returns the attached USB PIN pads, keyed by device name.
	 */
	public HashMap<String, UsbDevice> getUsbPinPads()
	{
		HashMap<String, UsbDevice> deviceList = new HashMap<String, UsbDevice>();
		
		UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		if (manager == null) { return deviceList; }
		
		// Only devices with the listed vendor ID are kept, keyed by device path.
		HashMap<String, UsbDevice> usbDeviceList = manager.getDeviceList();
		for(UsbDevice value : usbDeviceList.values())
		{
			/* Only return devices we want */
			if (value.getVendorId() == 0x525) {
				deviceList.put(value.getDeviceName(), value);
			}
		}
		
		return deviceList;
	}
	
	
	public String[] getPairedPinPads() {
		Vector pinPads = new Vector();

		// Get a list of paired devices
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (bluetoothAdapter != null) {
			Set pairedDevices = bluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (Object element : pairedDevices) {
					BluetoothDevice device = (BluetoothDevice) element;
					String deviceName = device.getName();

					// Only bonded devices whose names match a known PIN pad pattern are listed. A
					// missing adapter gives an empty array.
					if (DeviceNameMatcher.isBluePadName(deviceName)
							|| DeviceNameMatcher.isEmvPinPadName(deviceName)
							|| DeviceNameMatcher
									.isBluePadSessionName(deviceName)) {
						pinPads.addElement(deviceName);
					}
				}
			}
		}

		String[] pinPadArray = new String[pinPads.size()];
		pinPads.copyInto(pinPadArray);
		return pinPadArray;
	}

	public String[] getPairedPrinters() {
		Vector printers = new Vector();

		// Get a list of paired devices
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (bluetoothAdapter != null) {
			Set pairedDevices = bluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (Object element : pairedDevices) {
					BluetoothDevice device = (BluetoothDevice) element;
					String deviceName = device.getName();

					// A bonded device with a null name would throw here, because compareTo is
					// called on the name.
					if (deviceName.compareTo("DPP-250") == 0
							|| deviceName.compareTo("DPP-250C") == 0
							|| deviceName.compareTo("SPP-R200") == 0
							|| deviceName.compareTo("SPP-R200II") == 0) {
						printers.addElement(deviceName);
					}
				}
			}
		}

		String[] printerArray = new String[printers.size()];
		printers.copyInto(printerArray);
		return printerArray;
	}

	/**
	 * Determines whether the configured PIN pad is attached by USB or paired
	 * over Bluetooth.
	 */
	public Connection.ConnectionKind detectConnectionKind() {
		String savedPinPadName = CardEaseMobileProperties.fetch().getPinPadName();
		String[] bluetoothDevices = this.getPairedPinPads();
		HashMap<String, UsbDevice> usbDevices = this.getUsbPinPads();

		if (usbDevices.containsKey(savedPinPadName)) {
			return Connection.ConnectionKind.Usb;
		}
		for (String connectedPinPad : bluetoothDevices) {
			if (connectedPinPad.equals(savedPinPadName)) {
				return Connection.ConnectionKind.Bluetooth;
			}
		}

		return Connection.ConnectionKind.Unknown;
	}

	/**
	 * Searches for unpaired Bluetooth PIN pads.
	 * 
	 * The listener's deviceFound is called for each new PIN pad found, and
	 * discoveryFinished at the end of the search.
	 * 
	 * @param searchListener
	 *            the listener notified when a device is found or when the
	 *            discovery has concluded.
	 * @return false when the discovery couldn't be started.
	 */
	public boolean searchForBluetoothPinPads(
			final IBluetoothDeviceSearchListener searchListener) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		// Devices that are already paired are skipped, so a search lists only new PIN pads.
		final String pairedNames[] = getInstance().getPairedPinPads();

		// Receiver for deviceFound events
		final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				String deviceName = device.getName();
				
				// Don't add paired devices
				for(String name : pairedNames)
				{
					if (name.equals(deviceName))
					{
						return;
					}
				}

				if (deviceName != null) {

					if (DeviceNameMatcher.isPinPadName(deviceName)) {

						// A device seen again replaces the stored entry without a second
						// deviceFound call.
						if (bluetoothPinPads.containsKey(deviceName)) {
							bluetoothPinPads.remove(deviceName);
							bluetoothPinPads.put(deviceName, device);
						} else {
							bluetoothPinPads.put(deviceName, device);

							if (searchListener != null) {

								searchListener.deviceFound(deviceName);
							}
						}
					}
				}
			}
		};

		final boolean[] cancelledDiscovery = new boolean[1];
		final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// The end of a discovery cancelled below belongs to the earlier search.
				if (cancelledDiscovery[0]) {
					cancelledDiscovery[0] = false;
					return;
				}
				// Both receivers are unregistered when discovery ends, so they stay active only
				// for one search.
				CardEaseMobile.this.context.unregisterReceiver(this);
				CardEaseMobile.this.context.unregisterReceiver(deviceFoundReceiver);
				
				if (searchListener != null) {
					searchListener.discoveryFinished();
				}
			}
		};

		// Register the BroadcastReceiver for ACTION_FOUND
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(deviceFoundReceiver, filter);

		IntentFilter finishedFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(discoveryFinishedReceiver, finishedFilter);
		
		// Cancel any discovery already in progress
		if (mBluetoothAdapter.isDiscovering()) {
			cancelledDiscovery[0] = true;
			if (!mBluetoothAdapter.cancelDiscovery()) {
				cancelledDiscovery[0] = false;
			}
		}
		
		// The map is replaced for every search, so pairing uses only devices from the latest
		// search.
		bluetoothPinPads = new HashMap();

		// Start discovery
		if (!mBluetoothAdapter.startDiscovery()) {
			
			context.unregisterReceiver(discoveryFinishedReceiver);
			context.unregisterReceiver(deviceFoundReceiver);
			
			return false;
		}

		return true;

	}

	public boolean searchForBluetoothPrinters(
			final IBluetoothDeviceSearchListener searchListener) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		final String pairedNames[] = getInstance().getPairedPrinters();
		// Receiver for deviceFound events
		final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				String deviceName = device.getName();
				
				// Don't add paired devices
				for(String name : pairedNames)
				{
					if (name.equals(deviceName))
					{
						return;
					}
				}

				if (deviceName != null) {

					if (PrinterNameMatcher.isPrinterName(deviceName)) {

						if (bluetoothPrinters.containsKey(deviceName)) {
							bluetoothPrinters.remove(deviceName);
							bluetoothPrinters.put(deviceName, device);
						} else {
							bluetoothPrinters.put(deviceName, device);

							if (searchListener != null) {

								searchListener.deviceFound(deviceName);
							}
						}
					}
				}

			}
		};

		final boolean[] cancelledDiscovery = new boolean[1];
		final BroadcastReceiver discoveryFinishedReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (cancelledDiscovery[0]) {
					cancelledDiscovery[0] = false;
					return;
				}
				CardEaseMobile.this.context.unregisterReceiver(this);
				CardEaseMobile.this.context.unregisterReceiver(deviceFoundReceiver);

				if (searchListener != null) {
					searchListener.discoveryFinished();
				}
			}
		};

		// Register the BroadcastReceiver for ACTION_FOUND
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(deviceFoundReceiver, filter);

		IntentFilter finishedFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(discoveryFinishedReceiver, finishedFilter);
		// Cancel any discovery already in progress
		if (mBluetoothAdapter.isDiscovering()) {
			cancelledDiscovery[0] = true;
			if (!mBluetoothAdapter.cancelDiscovery()) {
				cancelledDiscovery[0] = false;
			}
		}
		
		bluetoothPrinters = new HashMap();

		// Start discovery
		if (!mBluetoothAdapter.startDiscovery()) {
			
			context.unregisterReceiver(discoveryFinishedReceiver);
			context.unregisterReceiver(deviceFoundReceiver);
			
			return false;
		}

		return true;

	}

	/**
	 * Pairs with a Bluetooth PIN pad found by the last search.
	 * 
	 * @param deviceName
	 *            the device name to pair.
	 * @param pairingListener
	 *            the listener notified when the pairing ends.
	 * @throws BluetoothPairingException
	 *             triggered when the pairing can't be started.
	 */
	public void pairWithPinPad(String deviceName,
			final IDevicePairingListener pairingListener)
			throws BluetoothPairingException {

		if (deviceName == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::pairWithPinPad deviceName may not be null.");
		}

		if (bluetoothPinPads == null) {
			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.NoSearchPerformedBefore);
		}

		BluetoothDevice device = (BluetoothDevice) bluetoothPinPads
				.get(deviceName);
		if (device == null) {
			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.InvalidDeviceName);
		}

		// Register for bond state changes
		final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
			// BOND_BONDING is ignored. Only the final states unregister the receiver and report
			// once.
			public void onReceive(Context context, Intent intent) {
				final int state = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, 0);

				if (state == BluetoothDevice.BOND_NONE) {
					CardEaseMobile.this.context.unregisterReceiver(this);

					if (pairingListener != null) {
						pairingListener.pairingCompleted(false);
					}
				}

				if (state == BluetoothDevice.BOND_BONDED) {
					CardEaseMobile.this.context.unregisterReceiver(this);

					if (pairingListener != null) {
						pairingListener.pairingCompleted(true);
					}
				}
			}
		};

		IntentFilter bondFilter = new IntentFilter(
				BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		context.registerReceiver(bondStateReceiver, bondFilter);

		// createBond is called by reflection. Every failure unregisters the receiver before
		// throwing, so no receiver is left behind.
		try {
			Method method = device.getClass().getMethod("createBond");

			Boolean ok = (Boolean) method.invoke(device);

			// False means the platform did not start bonding. No bond broadcast will follow.
			if (!ok.booleanValue()) {
				context.unregisterReceiver(bondStateReceiver);
				throw new BluetoothPairingException(
						BluetoothPairingErrorCode.PairingOperationCouldNotBeStarted);
			}

		} catch (SecurityException se) {
			context.unregisterReceiver(bondStateReceiver);

			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.ProgramaticPairingNotAvailable);

		} catch (NoSuchMethodException nsme) {
			context.unregisterReceiver(bondStateReceiver);

			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.ProgramaticPairingNotAvailable);

		} catch (IllegalArgumentException iae) {
			context.unregisterReceiver(bondStateReceiver);

			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.ProgramaticPairingNotAvailable);

		} catch (IllegalAccessException iaae) {
			context.unregisterReceiver(bondStateReceiver);
			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.ProgramaticPairingNotAvailable);

		} catch (InvocationTargetException ite) {
			context.unregisterReceiver(bondStateReceiver);

			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.PairingOperationCouldNotBeStarted);
		}

	}

	/**
	 * Pairs with a Bluetooth printer found by the last search.
	 * 
	 * @param deviceName
	 *            the device name to pair.
	 * @param pairingListener
	 *            the listener notified when the pairing ends.
	 * @throws BluetoothPairingException
	 *             triggered when the pairing can't be started.
	 */
	public void pairWithPrinter(String deviceName,
			final IDevicePairingListener pairingListener)
			throws BluetoothPairingException {

		if (deviceName == null) {
			throw new IllegalArgumentException(
					"CardEaseMobile::pairWithPrinter deviceName may not be null.");
		}

		if (bluetoothPrinters == null) {
			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.NoSearchPerformedBefore);
		}

		BluetoothDevice device = (BluetoothDevice) bluetoothPrinters
				.get(deviceName);
		if (device == null) {
			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.InvalidDeviceName);
		}

		// Register for bond state changes
		final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				final int state = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, 0);

				if (state == BluetoothDevice.BOND_NONE) {
					CardEaseMobile.this.context.unregisterReceiver(this);

					if (pairingListener != null) {
						pairingListener.pairingCompleted(false);
					}
				}

				if (state == BluetoothDevice.BOND_BONDED) {
					CardEaseMobile.this.context.unregisterReceiver(this);

					if (pairingListener != null) {
						pairingListener.pairingCompleted(true);
					}
				}
			}
		};

		IntentFilter bondFilter = new IntentFilter(
				BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		context.registerReceiver(bondStateReceiver, bondFilter);

		try {
			Method method = device.getClass().getMethod("createBond");

			Boolean ok = (Boolean) method.invoke(device);
			if (!ok.booleanValue()) {
				context.unregisterReceiver(bondStateReceiver);
				throw new BluetoothPairingException(
						BluetoothPairingErrorCode.PairingOperationCouldNotBeStarted);
			}

		} catch (SecurityException se) {
			context.unregisterReceiver(bondStateReceiver);

			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.ProgramaticPairingNotAvailable);

		} catch (NoSuchMethodException nsme) {
			context.unregisterReceiver(bondStateReceiver);

			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.ProgramaticPairingNotAvailable);

		} catch (IllegalArgumentException iae) {
			context.unregisterReceiver(bondStateReceiver);

			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.ProgramaticPairingNotAvailable);

		} catch (IllegalAccessException iaae) {
			context.unregisterReceiver(bondStateReceiver);
			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.ProgramaticPairingNotAvailable);

		} catch (InvocationTargetException ite) {
			context.unregisterReceiver(bondStateReceiver);

			throw new BluetoothPairingException(
					BluetoothPairingErrorCode.PairingOperationCouldNotBeStarted);
		}

	}

	/**
	 * Registers the listener for Bluetooth power state changes, and asks the
	 * user to enable Bluetooth when it is off.
	 * 
	 * @return the current Bluetooth state.
	 */
	public IBluetoothStateUpdateListener.BluetoothState registerForBluetoothStatusUpdates(
			final IBluetoothStateUpdateListener stateListener) {

		IntentFilter btStateFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// -1 is the default when the extra is missing, so it matches neither state.
				// Intermediate states are ignored.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
					if (stateListener != null) {
						stateListener
								.bluetoothStateUpdate(IBluetoothStateUpdateListener.BluetoothState.PoweredOff);
					}
				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					if (stateListener != null) {
						stateListener
								.bluetoothStateUpdate(IBluetoothStateUpdateListener.BluetoothState.PoweredOn);
					}
				}
			}
		};
		// The receiver is never unregistered, so every call adds another one.
		context.registerReceiver(btStateReceiver, btStateFilter);

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// Enabling Bluetooth is only requested here. PoweredOff is returned, and PoweredOn comes
		// later through the listener.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(enableBtIntent);
			return IBluetoothStateUpdateListener.BluetoothState.PoweredOff;
		}

		return IBluetoothStateUpdateListener.BluetoothState.PoweredOn;
	}

	/**
	 * Returns whether receipts can be sent by email.
	 */
	public boolean canSendEmail() {
		// Any source other than Neither allows email. Device-only SMS also needs telephony
		// hardware.
		if (properties.getReceiptSourceEmail() != ReceiptSourceEnum.Neither)
		{
			if (properties.getReceiptSourceEmail() == ReceiptSourceEnum.Central) {
				return true;
			} else if (properties.getReceiptSourceEmail() == ReceiptSourceEnum.Both) {
				return true;
			} else if (properties.getReceiptSourceEmail() == ReceiptSourceEnum.Device) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether receipts can be sent by SMS.
	 */
	public boolean canSendSms() {
		if (properties.getReceiptSourceSms() != ReceiptSourceEnum.Neither)
		{
			if (properties.getReceiptSourceSms() == ReceiptSourceEnum.Central) {
				return true;
			} else if (properties.getReceiptSourceSms() == ReceiptSourceEnum.Both) {
				return true;
			} else if (properties.getReceiptSourceSms() == ReceiptSourceEnum.Device) {
				PackageManager pm = context.getPackageManager();
				if (pm.hasSystemFeature("android.hardware.telephony")) {
					return true;
				}
			}
			
		}
		return false;
	}

	public class LastLocationListener implements LocationListener
	{
		public Location location;

		private LastLocationListener() {
		}
		
		public Location getLocation() {
			return location;
		}

		/**
		 * Only the most recent fix from each provider is kept.
		 */
		public void onLocationChanged(Location location) {
			this.location = location;
			Log.d(TAG,String.format("Location Data:%s", location.toString()));
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		public void onProviderEnabled(String provider) {}
		
		public void onProviderDisabled(String provider) {}
	}
	
	public boolean isLocationTrackingEnabled()
	{
		return locationTrackingEnabled;
	}

	/**
	 * Existing listeners are dropped without removing their updates, so call stopUpdatingLocation
	 * first if updates are running.
	 */
	public final void startLocationUpdates() {
		gpsLocationListener = null;
		networkLocationListener = null;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean gpsEnabled;
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			Log.d(TAG, "Error getting GPS location provider", e);
			gpsEnabled = false;
		}

		boolean networkEnabled;
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Log.d(TAG, "Error getting NETWORK  location provider", e);
			networkEnabled = false;
		}

		if (gpsEnabled) {
			gpsLocationListener = new LastLocationListener();
			// Updates arrive at most every 30 s, with no minimum distance.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 0.0F, gpsLocationListener);
		}
		if (networkEnabled) {
			networkLocationListener = new LastLocationListener();
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000L, 0.0F, networkLocationListener);
		}
	}
	
	/**
	 * Starts location updates when transaction location tracking is enabled.
	 */
	public void startUpdatingLocation() {
	        if (locationTrackingEnabled){
	        	startLocationUpdates();
	        	Log.d(TAG,"Transaction Location Enabled");
	        } else {
	        	Log.d(TAG,"Transaction Location Disabled");
	        }
	}

	/**
	 * Stops the running location updates.
	 */
	public void stopUpdatingLocation() {
	        if (gpsLocationListener != null)
	        {
	        	((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsLocationListener);
	        	Log.d(TAG,"GPS Location listener stopped");
	        }
	        if (networkLocationListener != null)
	        {
	        	((LocationManager)context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(networkLocationListener);
	        	Log.d(TAG,"Network Location listener stopped");
	        }
	}

	/**
	 * Enables or disables transaction location tracking.
	 */
	public void setTransactionLocationTrackingEnabled(boolean enabled) {
		locationTrackingEnabled = enabled;
	}

	/**
	 * Returns the most accurate known location, or null when location
	 * tracking is disabled.
	 */
	public Location getLastKnownLocation() {
		// Tracking disabled gives null. With one fix, that fix is returned. With two, the smaller
		// accuracy radius wins, and GPS wins ties or when either fix has no accuracy. For example,
		// GPS at 20 m and network at 15 m returns the network fix.
		if (!isLocationTrackingEnabled())
		{
			return null;
		}
		Location gpsLocation = null;
		if (gpsLocationListener != null)
		{
			gpsLocation = gpsLocationListener.getLocation();
		}
		Location networkLocation = null;
		if (networkLocationListener != null)
		{
			networkLocation = networkLocationListener.getLocation();
		}
		
		if (gpsLocation == null)
		{
		    return networkLocation;
		} else if (networkLocation == null)
		{
			return gpsLocation;
		}
		
		if (!gpsLocation.hasAccuracy() || !networkLocation.hasAccuracy())
		{
			return gpsLocation;
		}
		
		if (gpsLocation.getAccuracy() > networkLocation.getAccuracy())
		{
			return networkLocation;
		}
		
		return gpsLocation;
	}

}
