/*
 * Abstract base for a PIN pad driver: subclasses implement the device commands and transaction
 * steps (configure, start a sale or refund, authorise, finalise, complete, cancel), and this class
 * holds the per-transaction state they share. State changes become notifications: progress,
 * messages, card details, receipts and errors are posted as events through the CardEaseMobile
 * singleton, while connection, reboot and check outcomes go to listener callbacks, each on a newly
 * started thread. The card hash, reference, scheme and truncated number are read from whichever of
 * the online result, the offline result or the captured card number is present. Amount
 * confirmation is decided from per-interface bit flags in the sale or refund configuration, and a
 * device location can be turned into extended properties.
 */
package com.tellalix.cardeasemobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.tellalix.ExtendedProperty;
import com.tellalix.ICCTag;
import com.tellalix.PointOfInteraction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

abstract class PinPad
{
	/**
	 * How the card was read: contact or contactless, chip (EMV) or magnetic stripe. Unknown is the
	 * starting value of interfaceType and makes isAmountConfirmationRequired throw.
	 */
	public enum InterfaceType
	{
		Unknown,
		ContactEMV,
		ContactMag,
		ContactlessEMV,
		ContactlessMag;
		
		/**
		 * True for the two contactless members only.
		 */
		public boolean isContactless()
		{
			return this == ContactlessEMV
					|| this == ContactlessMag;
		}
	}
	
	public enum ProcessType
	{
		Unknown,
		Online,
		OfflineApproval,
		OfflineDecline
	}
	
	/**
	 * Flags recording which steps of the current transaction have happened; a new instance starts
	 * with only started and ready set. The volatile fields make a write from one thread visible to
	 * readers on other threads without locking.
	 */
	public class TransactionCheckList
	{
		public boolean started = true;
		public boolean tapped;
		public boolean inserted;
		public boolean swiped;
		public boolean keyed;
		public boolean signed;
		public volatile boolean signatureRequired;
		public volatile boolean cancelRequested;
		public volatile boolean timedOut;
		public boolean voided;
		public boolean connectionErrors;
		/**
		 * Once set, isAmountConfirmationRequired returns false whatever the configuration says.
		 */
		public boolean amountConfirmed;
		/**
		 * Once set, isSaleCheckRequired returns false.
		 */
		public boolean saleChecked;
		public boolean refundChecked;
		public boolean pinRequired;
		public boolean pinEntered;
		public boolean cardPresent;
		public boolean cardRemoved;
		public volatile boolean online;
		public boolean offline;
		public volatile boolean authorised;
		public volatile boolean declined;
		public boolean approved;
		public boolean rejected;
		public boolean reversed;
		public boolean validated;
		public boolean confirmed;
		public boolean receiptPrinted;
		public volatile boolean finished;
		public boolean authorisationDone;
		public boolean idVerified;
		public boolean gratuityRequested;
		public boolean amountAccepted;
	
		public volatile boolean ready = true;
	}
	
	public CardEaseMobileProperties properties;
	public InterfaceType interfaceType = InterfaceType.Unknown;
	public TransactionTypeEnum transactionType;
	public TransactionCheckList checkList = new TransactionCheckList();
	/** The masked card number of the transaction in progress. */
	public String maskedPan;
	/** The make, model, serial number and firmware the connected PIN pad reports. */
	public PointOfInteraction pinPadDetails = new PointOfInteraction();
	public String pan;
	public String cardNumber;
	public IPinPadCheckListener checkListener;
	public Signature signature;
	/**
	 * Public monitor object for callers to synchronise on.
	 */
	public final Object lock = new Object();
	public volatile boolean connected;
	public volatile boolean cancelled;
	public TransactionRequester pinPadSession;
	public IPinPadConnectionListener connectionListener;
	/**
	 * Whenever both results are present, the online one takes priority over this one in
	 * getCardHash, getCardIdentifier and getCardSchemeId.
	 */
	public TransactionResult2 offlineTransaction;
	public AuthorisationResult onlineTransaction;
	public ProcessType processType = ProcessType.Unknown;
	public PointOfInteraction pointOfInteraction;
	public ArrayList receiptFields;
	
	public abstract boolean isReady();
	public abstract void configure(CardEaseMobileProperties properties) throws PinpadCommandException;
	public abstract void resetDevice() throws PinpadCommandException;
	public abstract void sendCommand(String command, int commandTimeout) throws PinpadCommandException;
	public abstract void cancelCommand() throws PinpadCommandException;
	public abstract void prepareCommand(boolean showMessage, String message) throws TransactionException;
	public abstract void startTransaction(String formattedAmount, CardEaseMobileAmountTypeEnum amountType, String displayMessage, TransactionTypeEnum type, CardEaseMobileProperties properties);
	public abstract void startSale(boolean showMessage, String message) throws TransactionException;
	public abstract void startRefund(boolean showMessage, String message) throws TransactionException;
	public abstract void abort();
	public abstract void authoriseTransaction(boolean checkLuhn, String authCode, String pin) throws TransactionException;
	public abstract void finaliseTransaction(boolean showMessage, String message) throws TransactionException;
	public abstract void completeTransaction(boolean showMessage, String message) throws TransactionException;
	public abstract boolean verifySignature(Signature signature);
	public abstract void cancel();
	
	public Context context;
	public ICardEaseMobileListener listener;
	public boolean pendingShowSign;
	public Set pendingErrors;	
	public AlarmManager alarmManager;
	public PendingIntent idleMessageIntent;
	public PendingIntent idleCloseIntent;
	
	/**
	 * Stores the collaborators as given and starts with an empty point-of-interaction record;
	 * checkList, interfaceType and processType keep their field defaults.
	 */
	public PinPad(CardEaseMobileProperties properties, IPinPadConnectionListener connectionListener, ICardEaseMobileListener listener, Context context)
	{
		this.properties = properties;
		this.connectionListener = connectionListener;
		this.listener = listener;
		this.context = context;
		pointOfInteraction = new PointOfInteraction();
	}
	
	public String getMaskedPan()
	{
		return maskedPan;
	}

	public Signature getSignature()
	{
		return signature;
	}
	
	/**
	 * Start, stop, message, receipt and deferral events all carry whether an operator PIN is
	 * required for verification, read from the properties when posted.
	 */
	public void notifyStarted()
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.PinPadStartedEvent(properties.isOperatorPinRequiredForVerification()));
	}
	
	public void notifyStopped()
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.PinPadStoppedEvent(properties.isOperatorPinRequiredForVerification()));
	}
	
	public void notifyAuthorizationDeferred()
	{
		// With no online result the reason stays ConnectionFailed; otherwise the result's own
		// deferred reason is reported, together with whether the transaction was marked offline.
		DeferredAuthorizationReason reason = DeferredAuthorizationReason.ConnectionFailed;
		
		if (onlineTransaction != null)
		{
			reason = onlineTransaction.getDeferredReason();
		}
		
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.AuthorizationDeferredEvent(properties.isOperatorPinRequiredForVerification(), checkList.offline, reason));
	}
	
	public void notifyUpdatingConfiguration()
	{
		// Nothing happens without a listener; the callback runs on a new thread, so the caller
		// returns without waiting for the listener to finish.
		if(connectionListener!=null)
			new Thread(){

				public void run()
				{
					connectionListener.updatingConfiguration();
				}
				
			}.start();
	}

	public void notifyDisconnected()
	{
		if(connectionListener!=null)
			new Thread(){

				public void run()
				{
					connectionListener.disconnected();
				}
				
			}.start();
	}
	
	/**
	 * FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent, so a
	 * non-null result means a matching broadcast intent with request code 0 exists and has not
	 * been cancelled.
	 */
	public boolean isIdleCloseScheduled()  
	{  
		Intent intent = new Intent("com.tellalix.cardeasemobile.gui.idleClose");  
		return (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);  
	}
	
	public boolean isIdleMessageScheduled()  
	{  
		Intent intent = new Intent("com.tellalix.cardeasemobile.gui.idleMessage");  
		return (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);  
	}

	public void setListener(ICardEaseMobileListener listener)
	{
		this.listener = listener;
	}
	
	public void notifyProcessUpdate(ProcessUpdate update)
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.ProcessUpdateEvent(update));
	}
	
	public void notifyTransactionResult(StandaloneTransactionResult transactionResult, Set errorCodes)
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.TransactionErrorEvent(transactionResult, errorCodes));
	}
	
	/**
	 * Wraps the single code in a new set and posts it as an error event with no transaction
	 * result.
	 */
	public void notifyTransactionError(CardEaseMobileErrorCode.TransactionErrorCode errorCode)
	{
		Set<CardEaseMobileErrorCode.TransactionErrorCode> pe = new HashSet<CardEaseMobileErrorCode.TransactionErrorCode>();
		pe.add(errorCode);
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.TransactionErrorEvent(null, pe));
	}
	
	public void notifyMessage(String message)
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.MessageEvent(message, properties.isOperatorPinRequiredForVerification()));
	}
	
	public void notifyCardDetails(String panMasked, String cardHash, String cardNumberMasked, boolean signatureRequired, Set errorCodes)
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.CardDetailsEvent(panMasked, cardHash, cardNumberMasked, signatureRequired, errorCodes));
	}
	
	public void notifyErrors(Set errorCodes)
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.TransactionErrorEvent(null, errorCodes));
	}
	
	public void notifyConnected(final boolean status, final CardEaseMobileErrorCode.PortCommsConnectionErrorCode commsErrorCode)
	{
		if(connectionListener!=null)
			new Thread(){

				public void run()
				{
					connectionListener.connected(status, commsErrorCode);
				}
				
			}.start();
	}
	
	public void notifyInitialisationCompleted(final boolean status, final CardEaseMobileErrorCode errorCode)
	{
		if(connectionListener!=null)
			new Thread(){

				public void run()
				{
					connectionListener.initialisationCompleted(status, errorCode);
				}
				
			}.start();
	}
	
	public void notifyStatus(boolean status, String message, boolean retryable)
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.StatusEvent(status, message, retryable));
	}
	
	public void notifyReceipt(boolean customersCopy, boolean nffRequired, ReceiptData receiptData)
	{
		CardEaseMobile.getInstance().postEvent(new PinPadEvents.ReceiptEvent(customersCopy, properties.isOperatorPinRequiredForVerification(), nffRequired, receiptData));
	}
	
	public void notifyRebooting(final boolean isPort)
	{
		if(connectionListener!=null)
			new Thread(){

				public void run()
				{
					connectionListener.rebootingDevice(isPort);
				}
				
			}.start();
	}
	
	/**
	 * A successful check clears the pending-check flag before the listener is told; a failed check
	 * leaves the flag unchanged.
	 */
	public void notifyCheckCompleted(final boolean checkOk, final CardEaseMobileErrorCode.PortCommsConnectionErrorCode commsErrorCode)
	{
		if (checkOk)
			FeatureFlags.INSTANCE.setCheckPending(false);
		
		if(checkListener!=null)
			new Thread(){

				public void run()
				{
					checkListener.checkCompleted(checkOk, commsErrorCode);
				}
				
			}.start();
	}	
	
	/**
	 * The online hash wins; the offline hash is used only when there is no online result or it has
	 * no hash. Both are tagged with Platform scope and source, and the method returns null when
	 * neither has one.
	 */
	public CardHash getCardHash()
	{
		if (onlineTransaction != null && onlineTransaction.getCardHash() != null)
		{
			return new CardHash(onlineTransaction.getCardHash(), CardHash.Scope.Platform, CardHash.Source.Platform);
		}
		
		if (offlineTransaction != null && offlineTransaction.getCardHash() != null)
		{
			return new CardHash(offlineTransaction.getCardHash(), CardHash.Scope.Platform, CardHash.Source.Platform);
		}
		
		return null;
	}
	
	/**
	 * Unlike getCardHash, an online result is used even when its reference is null; the offline
	 * result is consulted only when there is no online result at all.
	 */
	public String getCardIdentifier()
	{
		String result = null;
		
		if (onlineTransaction != null)
		{
			result = onlineTransaction.getCardReference();
		}
		else if (offlineTransaction != null)
		{
			result = offlineTransaction.getCardReference();
		}
		
		return result;
	}
	
	/**
	 * Throws for any transaction type other than SALE or REFUND and for an Unknown interface.
	 * Example: a contactless EMV sale whose flags are 5 needs confirmation because 5 & 4 is 4;
	 * with flags 3 it needs it only if the sale check feature is on.
	 */
	public boolean isAmountConfirmationRequired()
	{
		if (checkList.amountConfirmed == true)
		{
			return false;
		}
		
		AmountConfiguration amountConfig;
		
		if (transactionType == TransactionTypeEnum.SALE)
		{
			amountConfig = properties.getSaleAmountConfirmation();
		}
		else if (transactionType == TransactionTypeEnum.REFUND)
		{
			amountConfig = properties.getRefundAmountConfirmation();
		}
		else
		{
			throw new IllegalStateException("AmountConfirmationRequired - Unknown transaction type");
		}
		
		// Bit 1 is contact EMV, 2 contact stripe, 4 contactless EMV and 8 contactless stripe; the
		// sale check feature forces confirmation for every sale, whatever the bits.
		switch (interfaceType)
		{
		case Unknown:
			throw new IllegalStateException("AmountConfirmationRequired - Unknown transaction interface");
		
		case ContactlessEMV:
			return ((amountConfig.flags & 4) == 4) || (FeatureFlags.INSTANCE.isSaleCheckEnabled() && transactionType == TransactionTypeEnum.SALE);
			
		case ContactlessMag:
			return ((amountConfig.flags & 8) == 8) || (FeatureFlags.INSTANCE.isSaleCheckEnabled() && transactionType == TransactionTypeEnum.SALE);
			
		case ContactEMV:
			return ((amountConfig.flags & 1) == 1) || (FeatureFlags.INSTANCE.isSaleCheckEnabled() && transactionType == TransactionTypeEnum.SALE);
			
		case ContactMag:
			return ((amountConfig.flags & 2) == 2) || (FeatureFlags.INSTANCE.isSaleCheckEnabled() && transactionType == TransactionTypeEnum.SALE);
		}
		
		return false;
	}
	
	/**
	 * Applies only to sales, only while the feature flag is on, and only until saleChecked is set.
	 */
	public boolean isSaleCheckRequired()
	{
		return FeatureFlags.INSTANCE.isSaleCheckEnabled() && transactionType == TransactionTypeEnum.SALE && checkList.saleChecked == false;
	}
	
	/**
	 * Prefers the captured card number masked by CardDataUtils with a count of 6, then the PAN
	 * through maskPan, then the online result's PAN as it is returned; null when none is known.
	 */
	public String getTruncatedPan()
	{
		if (cardNumber != null)
			return CardDataUtils.maskDigits(cardNumber, 6);
		if (pan != null)
			return CardDataUtils.maskPan(pan, 6);
		if (onlineTransaction != null)
			return onlineTransaction.getPan();
		return null;
	}
	
	/**
	 * Scheme ids from the online result, then the offline result, are used only when present and
	 * numeric, since Integer.parseInt would otherwise throw. Failing both, the scheme is looked up
	 * from the truncated number, and OTHER is returned when nothing matches.
	 */
	public CardSchemeIdEnum getCardSchemeId()
	{
		CardSchemeIdEnum result = CardSchemeIdEnum.OTHER;
		
		if (onlineTransaction != null && onlineTransaction.getCardSchemeId() != null && CardEaseMobileUtils.isNumeric(onlineTransaction.cardSchemeId))
		{
			return CardSchemeIdEnum.fromCode(Integer.parseInt(onlineTransaction.getCardSchemeId()));
		}
		
		if (offlineTransaction != null && offlineTransaction.getCardSchemeId() != null && CardEaseMobileUtils.isNumeric(offlineTransaction.cardSchemeId))
		{
			return CardSchemeIdEnum.fromCode(Integer.parseInt(offlineTransaction.cardSchemeId));
		}
		
		String pan = getTruncatedPan();
		
		if (pan != null)
		{
			CardSchemeID cardScheme = CardSchemeID.findByCardNumber(pan);
			
			if (cardScheme != null)
			{
				return CardSchemeIdEnum.fromCode(cardScheme.getCardSchemeID());
			}
		}
		
		return result;
	}
	
	/**
	 * Example: id "0x9f02" becomes "0x9F02", since the prefix is stripped, the rest upper-cased
	 * and a lower-case 0x put back; "9f02" simply becomes "9F02". Locale.US avoids locale-specific
	 * case rules such as the Turkish dotless i. A null tag or null id is returned unchanged.
	 */
	public ICCTag toUpperCaseTag(ICCTag tag) {
		if(tag != null && tag.getID() != null) {
			String tagId = tag.getID();
			tagId = tagId.contains("0x") ? String.format("0x%s", tagId.replace("0x", "").toUpperCase(Locale.US)) : tagId.toUpperCase(Locale.US);
			String tagValue = tag.getValue();
			tagValue = tagValue != null ? tagValue.toUpperCase(Locale.US) : null;
			
			return new ICCTag(tagId, tagValue);
		}
		else
		{
			return tag;
		}
	}
	
	/**
	 * Returns an empty list unless location tracking is on and a location is given. Providers
	 * "gps" and "network", in any case, map to Gps and Network and anything else to Unknown;
	 * altitude is added only when the fix has one.
	 */
	public List buildLocationProperties(Location location)
	{
		List ret = new ArrayList();
		
		if (CardEaseMobile.getInstance().locationTrackingEnabled && location != null)
		{
			String locationSource = location.getProvider().equalsIgnoreCase("gps") ? "Gps" : (location.getProvider().equalsIgnoreCase("network") ? "Network" : "Unknown");
			// The Calendar only carries the fix time into a Date for the UTC formatter.
			Calendar c = Calendar.getInstance();
			
			c.setTimeInMillis(location.getTime());
			
			ret.add(new ExtendedProperty("location-fix-utc-format", "yyyyMMddHHmmss"));
			// The fix time is formatted in UTC, as the property name says.
			SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			ret.add(new ExtendedProperty("location-fix-utc", utcFormat.format(c.getTime())));
			ret.add(new ExtendedProperty("location-format", "DDD.DDDDDD"));
			// Decimal point is required by the declared coordinate format, whatever the device locale
			ret.add(new ExtendedProperty("location-latitude", String.format(Locale.US, "%.6f", location.getLatitude())));
			ret.add(new ExtendedProperty("location-longitude", String.format(Locale.US, "%.6f", location.getLongitude())));
			ret.add(new ExtendedProperty("location-pdop", String.format(Locale.US, "%.1f", location.getAccuracy())));
			
			if (location.hasAltitude())
				ret.add(new ExtendedProperty("location-altitude", String.format(Locale.US, "%.1f", location.getAltitude())));
			
			ret.add(new ExtendedProperty("location-source", locationSource));
		}
		
		return ret;
	}
}
