/*
 * Runs a Bluetooth PIN pad session as a state machine driven by two worker threads that
 * startConnection launches. ResponseReader turns raw port bytes into framed messages and passes
 * them one at a time through MessageSlot. CommandWriter drains outgoingQueue: it writes each
 * DisplayMessage and blocks for its response, runs each PinPadAction inline, and handles
 * unsolicited messages in between. Responses and unsolicited messages call setState, whose entry
 * actions queue more commands or actions, so outgoingQueue, state and checkList are shared between
 * the writer thread and app-facing methods. App answers to verification prompts release the
 * writer, which waits on lock until the connected flag is cleared.
 */
package com.tellalix.cardeasemobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.tellalix.ExtendedProperty;
import com.tellalix.ICCTag;
import com.tellalix.VoiceReferralResult;
import com.tellalix.cardeasemobile.PinPadRequest.DisplayMessage;
import com.tellalix.cardeasemobile.PinPadRequest.PinPadAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Holds one connection's session. Most fields are written on the writer thread inside setState,
 * handleResponse and handleAction, and read by app threads. Only messageSlot, outgoingQueue, state
 * and pinAttempts are volatile, and for outgoingQueue that covers only the reference, not the list
 * contents.
 */
class Bluepad50PinPadSession extends PinPad {
    
    /**
     * The single dispatcher loop. Every command write, response wait, state transition and online
     * request happens on this thread, so a blocking step here holds up everything queued behind
     * it.
     */
    public class CommandWriter implements Runnable {
        private CommandWriter() {}

        @Override
        public void run() {
            boolean hasUnsolicited;
            // processNextUnsolicited blocks in takeMessage until a frame arrives, an item is
            // queued, or the port closes. The loop ends only once both the slot and the queue are
            // empty, which in practice means the connection has closed.
            while ((hasUnsolicited = processNextUnsolicited()) || outgoingQueue.size() > 0) {
                // handle every pending unsolicited message before sending the next queued item
                while (hasUnsolicited) {
                    hasUnsolicited = processNextUnsolicited();
                }
                if (outgoingQueue.size() <= 0) continue;
                // The queue is processed first in, first out. Commands that setState adds while a
                // response is being handled go to the end, so they run after anything already
                // waiting.
                Object message = outgoingQueue.remove(0);
                if (message instanceof DisplayMessage) {
                    try {
                        // A failed write ends the loop at once. The switch below then reports the
                        // closure according to the state reached.
                        sendCommand((DisplayMessage)message);
                    } catch(CommandException ec) {
                        break;
                    }
                    // waitForResponse returns false only when the port closed before a response
                    // arrived. The writer then stops instead of sending further commands into a
                    // dead connection.
                    if (!waitForResponse(((DisplayMessage)message).getType())) break;
                    continue;
                }
                // Queued items that are neither a DisplayMessage nor a PinPadAction are dropped
                // without effect.
                if (!(message instanceof PinPadAction)) continue;
                // Actions run inline on this thread. An action that blocks, such as a network
                // request or waitForCallback, therefore pauses the whole queue until it returns.
                handleAction((PinPadAction)message);
            }
            // After the loop ends, the outcome reported depends on the state reached. Idle, Close
            // and Restart report nothing more. The initialisation states report a failed
            // initialisation. Any other state is mid-transaction and reports a transaction error.
            ClientStateNotifier.setState(ClientState.Idle);
            switch(state) {
                case Idle: 
                case Close:
                case Restart: {
                    break;
                }
                case SystemClockCheck:
                case SystemClockUpdate:
                case SystemClockUpdateComplete:
                case GetFileVersions:
                case VerifyFileVersions:
                case ConfigUpdateCheck:
                case ConfigUpdateVerification:
                case ConfigurationFileUpdate:
                case ConfigurationFileUpdateComplete:
                case SoftwareFileUpdate:
                case LanguageSelection:
                case KeyStatusCheck:                
                case KeyStatusCheckComplete: {
                    notifyInitialisationCompleted(false, CardEaseMobileErrorCode.PinpadConfigurationErrorCode.ConnectionClosed);
                    break;
                }
                default: {
                    // When the host already approved or partially approved (declined status), the
                    // void runs by calling handleAction directly, because the queue is no longer
                    // being drained. The void's setState chain then reaches Complete and reports
                    // the result, carrying PinpadConnectionClosed through pendingErrors.
                    if (onlineTransaction != null && 
                        (onlineTransaction.getStatus() == ProcessingState.approved
                            || onlineTransaction.getStatus() == ProcessingState.declined)) {
                        pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.PinpadConnectionClosed);
                        checkList.inserted = false;
                        handleAction(new PinPadAction(PinPadAction.ActionType.OnlineVoid));
                    } else {
                        notifyTransactionError(CardEaseMobileErrorCode.TransactionErrorCode.PinpadConnectionClosed);
                    }
                }
            }
            Log.d("Bluepad50PinPad", "EXITING WRITER");
        }
    }
    
    /**
     * Accumulates bytes from the port into stream and cuts complete frames out of it. Each frame
     * begins with the value 1. Partial frames stay in stream until later reads complete them.
     */
    public class ResponseReader implements Runnable {
        private ResponseReader() {}

        @Override
        public void run() {
            ArrayList input;
            ArrayList stream = new ArrayList();
            MessageType type = MessageType.Empty; 
            
            while (isReady()) {
                try {
                    // Read failures are skipped; the loop keeps polling while the port reports
                    // open.
                    input = connection.read();
                } catch(CommandException ec) {
                    continue;
                }
                // A null read, or one that adds nothing, leaves stream unchanged and goes back to
                // reading.
                if (input == null || !stream.addAll(input)) {
                    continue;
                }
                while (stream.size() > 0) {
                    if (((Integer)stream.get(0)).intValue() == 1) {
                        // validateFrame yields the whole frame length, or -1 while the frame is
                        // still incomplete. On -1 the bytes are kept and the next read appends to
                        // them.
                        int len = Bluepad50Helper.validateFrame(stream);
                        if (len == -1) break;
                        int k = ((Integer)stream.get(1)).intValue();
                        // The payload drops the two leading and two trailing elements. For
                        // example, with len 10 it keeps indices 2 through 7, six elements in all.
                        ArrayList writeStream = new ArrayList(stream.subList(2, len - 2));
                        // The second element carries a flag in its top bit: for example 0x81
                        // yields Unsolicited and 0x01 yields Response.
                        if ((k & 0x80) == 128) {
                            type = MessageType.Unsolicited;
                        } else {
                            type = MessageType.Response;
                        }
                        // The frame is removed before the hand-off so the next frame, if already
                        // buffered, starts at index 0 on the next pass.
                        stream.subList(0, len).clear();
                        // putMessage blocks while the slot is occupied. The reader therefore never
                        // runs more than one message ahead of the writer.
                        messageSlot.putMessage(new PinPadMessage(writeStream, type));
                        continue;
                    }
                    // Bytes that do not start a frame are discarded up to the next 1. This
                    // resynchronises the stream after noise or a truncated frame.
                    while (stream.size() > 0 && ((Integer)stream.get(0)).intValue() != 1) {
                        stream.remove(0);
                    }
                }
            }
            Log.d("Bluepad50PinPad", "EXITING READER");
        }
    }
    
    /**
     * A single-message hand-off between the reader and the writer, guarded by its own monitor.
     * free is true when no message is waiting.
     */
    public class MessageSlot {
        public PinPadMessage message;
        public boolean free = true;

        private MessageSlot() {}
        
        /**
         * Returns null without consuming anything when the port has closed or outgoingQueue has
         * items. This lets the writer go and service the queue. A waiter is woken by putMessage,
         * by interruptWait, or by a spurious wakeup, and rechecks the condition each time.
         */
        public synchronized PinPadMessage takeMessage() {
            while (free && isReady() && outgoingQueue.size() == 0) {
                try {
                    wait();
                } catch (InterruptedException e) {}
            }
            if (free) {
                return null;
            }
            // Marking the slot free and notifying releases a reader blocked in putMessage with the
            // next frame.
            free = true;
            notifyAll();
            return message;
        }
        
        /**
         * Blocks without a timeout while a message is pending. Interrupts are swallowed and the
         * wait resumes.
         */
        public synchronized void putMessage(PinPadMessage message) {
            while (!free) {
                try {
                    wait();
                } catch (InterruptedException e) {}
            }
            free = false;
            this.message = message;
            Log.d("Bluepad50PinPad", "Message:setMessage");
            notifyAll();
            
        }
        
        /**
         * Wakes every waiter to re-evaluate its loop condition, for example after a queue add or a
         * disconnect, without changing the slot's contents.
         */
        public synchronized void interruptWait() {
            Log.d("Bluepad50PinPad", "Message:interruptWait");
            notifyAll();
        }  
    }
    
    public class PinPadMessage {
        public ArrayList payload;
        public MessageType type;
        
        public PinPadMessage(ArrayList payload, MessageType type) {
           this.payload = payload;
           this.type = type;
        }
        
        public MessageType getType() {
            return type;
        }
        
        public ArrayList getPayload() {
            return payload;
        }
    }
    
    /**
     * Empty is only the reader's starting value; every frame is classified as either Response or
     * Unsolicited.
     */
    public enum MessageType {
        Empty,
        Response,
        Unsolicited        
    }

    /**
     * Created by startConnection. enqueueMessage and cancelIdleAlarms use it, so it must exist
     * before an item is queued through enqueueMessage.
     */
    public volatile Bluepad50PinPadSession.MessageSlot messageSlot;
    public BluetoothPortComms connection;
    /**
     * Mixed queue of DisplayMessage commands to write and PinPadAction steps to run. It is a plain
     * ArrayList shared by the writer and by app-thread callers.
     */
    public volatile ArrayList outgoingQueue;
    /**
     * Current state of the session's state machine. Only setState assigns it, and it is read from
     * app threads in cancelCommand, startTransaction and the idle receivers.
     */
    public volatile BundleOutputType state;

    //transaction data
    public String amount;
    /** Set for a session that only checks the PIN pad configuration. */
    public boolean amountConfirmed;
    public String reference;
    public CardEaseMobileAmountTypeEnum amountType;
    public TransactionTypeEnum pendingTransactionType;
    public Date transactionDate;
    /**
     * Pin pad time and terminal time captured when the GetDateAndTime response arrives.
     * SystemClockUpdate compares the two, and SystemClockUpdateComplete clears the pair.
     */
    public Pair clockPair;
    /**
     * Tip in minor units. It is added to amount for display, for authorisation and for the result,
     * and stays 0 unless a gratuity is entered on the device.
     */
    public long gratuityAmount;
    public String track2;
    public String ksn;
    /**
     * ICC tags from the card-side transaction response. They are set to null for magstripe
     * fallback and swapped into receiptFields during contactless fall-forward.
     */
    public ArrayList emvTags;
    public TransactionResult2 onlineResult;
    public TransactionResult2 voidResult;
    public TransactionResult2 voiceResult;
    public Location location;
    public TransactionResultEnum transactionResult;
    public TransactionStateEnum transactionState;
    public List extendedProperties;
    /**
     * The tag diverted from 0xC4 by buildTagLists. OnlineVoid re-adds it when the tag list it
     * rebuilt lacks it.
     */
    public ICCTag encryptedCardTag;
    /**
     * Counts card presentations that ended in a remove-card prompt. At 3 the prompts switch to
     * swipe only, and a swiped chip card is accepted as fallback.
     */
    public int cardInsertCount;
    /**
     * True when the device reports contactless support and the configuration enables it. It is
     * computed in ConfigUpdateCheck.
     */
    public boolean contactlessReady;
    public boolean pinVerified;
    
    /**
     * Wrong operator PIN counter. Each verification callback resets it to 0 before prompting the
     * app.
     */
    public volatile int pinAttempts;

    //initialisation
    public int pendingConfigFiles;
    public ArrayList pendingSoftwareFiles;
    /**
     * Set to 1 by sendSoftwareFiles. When its EndFileLoad response brings it to 0, the device is
     * restarted.
     */
    public int pendingSoftwareCount;
    /**
     * Maps each file category to the list of file names that differ on the device and must be
     * uploaded.
     */
    public HashMap configFileMap;
    /**
     * Contactless configuration bytes keyed by transaction type. It is loaded on first use and
     * also refreshed by a "d3,e7" configuration upload.
     */
    public Hashtable configByType;
    /**
     * Tag table returned by GetInformation. The "c2", "c8", "c9" and "ce" entries feed the pin pad
     * details and the update decisions.
     */
    public Hashtable deviceInfo;
    public DisplayMessages resources;

    /**
     * Builds a session that only checks the configuration. No prompt table is loaded, and
     * completion is reported through notifyCheckCompleted rather than as initialisation.
     */
    public Bluepad50PinPadSession(CardEaseMobileProperties properties, 
                               IPinPadCheckListener checkListener) throws BluetoothConnectionException {
        super(properties, null, null, null);
        this.checkListener = checkListener;
        String pinPadId = properties.getPinPadName();
        // Without a selected device no port is opened; the constructor throws NoDeviceSelected
        // instead.
        if (TextUtils2.isDeviceSelected(pinPadId)) {
            ClientStateNotifier.setState(ClientState.CheckingPinPadConfiguration);
            connection = new BluetoothPortComms(pinPadId, new CommsListener() {
                @Override
                public void onConnectionChanged(boolean connected) {
                    if (connected) {
                        // The threads and message slot must exist before enqueueMessage, which
                        // calls messageSlot.interruptWait.
                        startConnection();
                        // marks this session as a configuration check only
                        amountConfirmed = true;
                        resources = new DisplayMessages(new Hashtable(), properties.getTerminalLanguage());
                        enqueueMessage(new PinPadAction(PinPadAction.ActionType.CheckConfiguration));
                    } else {
                        ClientStateNotifier.setState(ClientState.Idle);
                        notifyCheckCompleted(false, CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
                    }
                }
                @Override
                public void onDisconnected() {
                    // Also wakes any thread blocked in takeMessage, so it sees the closed port and
                    // returns.
                    cancelIdleAlarms();
                    ClientStateNotifier.setState(ClientState.Idle);
                    notifyCheckCompleted(false, CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
                }
            });
            pinPadSession = new TransactionRequester(properties);
            this.outgoingQueue = new ArrayList();
            this.pendingErrors = new HashSet();
        } else {
            throw new BluetoothConnectionException(
                    CardEaseMobileErrorCode.PortCommsConnectionErrorCode.NoDeviceSelected);
        }
    }
    
    /**
     * Builds the full session used for transactions. On connect it starts the threads, loads the
     * display prompt table, and queues the initialisation sequence that begins at
     * SystemClockCheck.
     */
    public Bluepad50PinPadSession(CardEaseMobileProperties properties, 
                                  IPinPadConnectionListener connectionListener, 
                                      ICardEaseMobileListener cardEaseMobileListener, 
                                                     Context context) throws BluetoothConnectionException {
        super(properties, connectionListener, cardEaseMobileListener, context);
        String pinPadId = properties.getPinPadName();
        if (TextUtils2.isDeviceSelected(pinPadId)) {
            ClientStateNotifier.setState(ClientState.ConnectingToPinPad);
            connection = new BluetoothPortComms(pinPadId, new CommsListener() {
                @Override
                public void onConnectionChanged(boolean connected) {
                    Log.d("Bluepad50PinPad", "port connected");
                    if (connected) {
                        startConnection();
                        notifyConnected(true, null);
                        // Prompt texts come from the stored "PinPadDisplayPrompts" configuration
                        // file and are selected by the terminal language.
                        Hashtable promptTable = PromptTableParser.parse(properties.getFileBytes(
                                "PinPadDisplayPrompts", CardEaseMobileProperties.FileCategory.Configuration, null));
                        resources = new DisplayMessages(promptTable, 
                                properties.getTerminalLanguage()); 
                        
                        ClientStateNotifier.setState(ClientState.UpdatingPinPad);
                        enqueueMessage(new PinPadAction(PinPadAction.ActionType.CheckConfiguration));
                    } else {
                        ClientStateNotifier.setState(ClientState.Idle);
                        notifyConnected(false, CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
                    }
                }

                @Override
                public void onDisconnected() {
                    Log.d("Bluepad50PinPad", "port disconnected");
                    cancelIdleAlarms();
                    notifyDisconnected();
                }
            });
            pinPadSession = new TransactionRequester(properties);
            this.outgoingQueue = new ArrayList();
            this.pendingErrors = new HashSet();
            this.context = context;
        } else {
            throw new BluetoothConnectionException(
                    CardEaseMobileErrorCode.PortCommsConnectionErrorCode.NoDeviceSelected);
        }
    }

    @Override
    public boolean isReady() {
        // Every worker loop (the reader, takeMessage, waitForResponse) keys its exit on this one
        // check.
        return connection.isOpen();
    }
    
    /**
     * resetDevice, configure and sendCommand(String, int) are not offered by this device session;
     * each throws UnsupportedCommand.
     */
    @Override
    public void resetDevice() throws PinpadCommandException {
        throw new PinpadCommandException(CardEaseMobileErrorCode.PinpadCommandErrorCode.UnsupportedCommand);
    }
    
    @Override
    public void startSale(boolean authorised, String pin) {
    }
    
    @Override
    public void configure(CardEaseMobileProperties properties) throws PinpadCommandException {
        throw new PinpadCommandException(CardEaseMobileErrorCode.PinpadCommandErrorCode.UnsupportedCommand);
    }
    
    @Override
    public void sendCommand(String type, int value) throws PinpadCommandException {
        throw new PinpadCommandException(CardEaseMobileErrorCode.PinpadCommandErrorCode.UnsupportedCommand);
    }
    
    @Override
    public void prepareCommand(boolean authorised, String pin) {
    }
    
    @Override
    public void cancel() {
        // Unlike abort, cancel does not call notifyDisconnected. The writer notices the closed
        // port and reports according to the current state.
        connection.disconnect();
        cancelIdleAlarms();
    }
    
    @Override
    public void abort() {
        Log.d("Bluepad50PinPad", "close");
        connection.disconnect();
        cancelIdleAlarms();
        notifyDisconnected();
    }

    @Override
    public void cancelCommand() throws PinpadCommandException {
        if (state != BundleOutputType.Idle && 
            (checkList.ready && !checkList.cancelRequested
                || state == BundleOutputType.SignatureVerification
                || state == BundleOutputType.VoiceReferral
                || state == BundleOutputType.IdVerification
                || state == BundleOutputType.PartialApprovalConfirmation)) {
            checkList.cancelRequested = true;
            // Clearing connected and notifying lock ends any waitForCallback. The verification
            // runner then proceeds with cancelRequested set, which its completion routing treats
            // as a refusal.
            connected = false;
            synchronized (lock) {
                lock.notify();
            }
            // Once queued, this item makes takeMessage return null. waitForResponse then sees
            // cancelRequested and stops waiting, so the writer reaches MerchantTerminate without
            // the pending response.
            enqueueMessage(new PinPadAction(PinPadAction.ActionType.MerchantTerminate));
        } else {
            throw new PinpadCommandException(CardEaseMobileErrorCode.PinpadCommandErrorCode.InvalidState);
        }
    }
    
    
    @Override
    public void startTransaction(String amount, CardEaseMobileAmountTypeEnum amountType, String reference,
        TransactionTypeEnum type, CardEaseMobileProperties properties) {
        if (state == BundleOutputType.Idle) {
            this.properties = properties;
            pinPadSession = new TransactionRequester(properties);
            this.amount = amount;
            this.amountType = amountType;
            this.reference = reference;
            transactionType = type;
            ClientStateNotifier.setState(ClientState.ProcessingTransaction);
            enqueueMessage(new PinPadAction(PinPadAction.ActionType.ContactlessConfiguration));
        } else {
            notifyTransactionError(CardEaseMobileErrorCode.TransactionErrorCode.UnableToStartPinpadTransaction);
        }
    }
    
    @Override
    public void completeTransaction(boolean authorised, String pin) throws TransactionException {
        if (connected) {                                                        
            // With signature capture on, verifySignature must have stored a signature before this
            // answer is accepted.
            if (properties.isSignatureCaptureSupported() && signature == null) {
                throw new IllegalStateException("CardEaseMobile::signatureVerification Signature was not passed to the API");
            }
            
            boolean verified = true;
            if (authorised && properties.isOperatorPinRequiredForVerification() && !checkList.cancelRequested) {
                CardEaseMobileUtils.checkOperatorPin(pin, "signatureVerification");
                if (pin.equals(properties.getOperatorPin())) {
                    verified = true;
                } else {
                    pinAttempts++;
                    if (pinAttempts < properties.getOperatorPinRetries()) {
                        try {
                            TimeUnit.SECONDS.sleep(3);
                        } catch (InterruptedException ex) {
                        }
                        throw new TransactionException(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
                    } else {
                        pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
                        verified = false;
                    }
                }
            }
            
            // cancelled ends up true only when the merchant approved, no cancel was requested, and
            // the PIN check passed. routeAfterSignature reads true as signature accepted.
            cancelled = authorised && !checkList.cancelRequested ? verified : false;
            // Clearing connected and notifying under lock ends waitForCallback on the writer
            // thread.
            connected = false;
            synchronized (lock) {
                lock.notify();
            }
        }
    }
    
    @Override
    public void startRefund(boolean authorised, String pin) throws TransactionException {
        if (connected) {                                                        
            boolean verified = true;
            if (authorised && properties.isOperatorPinRequiredForVerification() && !checkList.cancelRequested) {
                CardEaseMobileUtils.checkOperatorPin(pin, "confirmPartialApproval");
                if (pin.equals(properties.getOperatorPin())) {
                    verified = true;
                } else {
                    pinAttempts++;
                    if (pinAttempts < properties.getOperatorPinRetries()) {
                        try {
                            TimeUnit.SECONDS.sleep(3);
                        } catch (InterruptedException ex) {
                        }
                        throw new TransactionException(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
                    } else {
                        pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
                        verified = false;
                    }
                }
            }
            
            checkList.finished = authorised && !checkList.cancelRequested ? verified : false;
            connected = false;
            synchronized (lock) {
                lock.notify();
            }
        }
    }
    
    @Override
    public void authoriseTransaction(boolean authorised, String authCode, String pin) throws TransactionException {
        if (connected) {                    
            boolean verified = true;
            if (authorised && properties.isOperatorPinRequiredForVerification() && !checkList.cancelRequested) {
                CardEaseMobileUtils.checkOperatorPin(pin, "voiceReferral");
                if (pin.equals(properties.getOperatorPin())) {
                    verified = true;
                } else {
                    pinAttempts++;
                    if (pinAttempts < properties.getOperatorPinRetries()) {
                        try {
                            TimeUnit.SECONDS.sleep(3);
                        } catch (InterruptedException ex) {
                        }
                        throw new TransactionException(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
                    } else {
                        pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
                        verified = false;
                    }
                }
            }
            
            if (authorised && verified && !checkList.cancelRequested) {
                CardEaseMobileUtils.checkVoiceReferralAuthCode(authCode);
                onlineTransaction.setAuthCode(authCode);
            }
            checkList.declined = authorised && !checkList.cancelRequested ? verified : false;
            connected = false;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    @Override
    public void finaliseTransaction(boolean approved, String operatorPin) throws TransactionException {
        if (connected) {
            boolean verified = true;
            if (approved && properties.isOperatorPinRequiredForVerification() && !checkList.cancelRequested) {
                CardEaseMobileUtils.checkOperatorPin(operatorPin, "idVerified");
                if (operatorPin.equals(properties.getOperatorPin())) {
                    verified = true;
                } else {
                    pinAttempts++;
                    if (pinAttempts < properties.getOperatorPinRetries()) {
                        try {
                            TimeUnit.SECONDS.sleep(3);
                        } catch (InterruptedException ex) {
                        }
                        throw new TransactionException(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
                    } else {
                        pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
                        verified = false;
                    }
                }
            }

            checkList.idVerified = approved && !checkList.cancelRequested ? verified : false;
            connected = false;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    @Override
    public boolean verifySignature(Signature signature) {
        synchronized (lock) {
            if (!connected) {
                return false;
            }
            if (this.signature == null) {
                this.signature = signature;
                return true;
            }
        }
        return false;
    }
    
    public final void startConnection() {
        // The slot is replaced and the queue emptied before the threads start, so a reconnect
        // begins without stale frames or commands. Each call starts one new reader and one new
        // writer.
        messageSlot = new Bluepad50PinPadSession.MessageSlot();
        outgoingQueue.clear();
        new Thread(new Bluepad50PinPadSession.ResponseReader()).start();
        new Thread(new Bluepad50PinPadSession.CommandWriter()).start();
    }
    
    /**
     * Splits ICC tags into the tag list and the extended properties sent to the host. 0xC5, 0xC2
     * and 0xC3 become properties, and 0xC6 becomes maskedPan by decoding its hex value. None of
     * these four appear in the tag list; all other tags are passed through toUpperCaseTag.
     */
    public final Pair buildTagLists(ArrayList tagData) {        
        ArrayList tags = new ArrayList();
        ArrayList properties = new ArrayList();
        if (tagData != null && tagData.size() > 0) {
            for (ICCTag tag : (ArrayList<ICCTag>)tagData) {
                if (tag.getID().equalsIgnoreCase("0xC4")) {
                    // The rename changes the ICCTag object inside tagData itself. A later call
                    // over the same emvTags no longer matches "0xC4", so encryptedCardTag keeps
                    // the value from the first call.
                    tag.setID("EncryptedCardDetails");
                    encryptedCardTag = tag;
                } else if (tag.getID().equalsIgnoreCase("0xC5")) {
                    properties.add(new ExtendedProperty("dukptproduct", "DT01"));
                    properties.add(new ExtendedProperty("dukptksn", tag.getValue().toUpperCase(Locale.US)));
                    continue;
                } else if (tag.getID().equalsIgnoreCase("0xC6")) {
                    maskedPan = new String(TlvUtils.hexToBytes(tag.getValue()));
                    continue;
                } else if (tag.getID().equalsIgnoreCase("0xC2")) {
                    properties.add(new ExtendedProperty("onlinepin-type", "DUKPT"));
                    properties.add(new ExtendedProperty("onlinepin-product", "DT01"));
                    properties.add(new ExtendedProperty("onlinepin-block", tag.getValue().toUpperCase(Locale.US)));
                    continue;
                } else if (tag.getID().equalsIgnoreCase("0xC3")) {
                    properties.add(new ExtendedProperty("onlinepin-dukptksn", tag.getValue().toUpperCase(Locale.US)));
                    continue;
                }
                tags.add(toUpperCaseTag(tag));
            }
        }
        // first holds the tag list and second the property list. Both are new lists on every call,
        // so callers may append to them.
        return new Pair(tags, properties);
    }
    
    public final void resetTransactionState() {
        // Runs at StartTransaction and clears per-transaction data. amount, reference, the
        // transaction type, contactlessReady and pinAttempts are left as they are. Storage
        // failures while clearing the last saved details are ignored.
        checkList = new TransactionCheckList();
        transactionState = TransactionStateEnum.UnCommitted;
        gratuityAmount = 0;
        track2 = null;
        pan = null;
        ksn = null;
        emvTags = null;
        onlineTransaction = null;
        onlineResult = null;
        voidResult = null;
        cancelled = false;
        cardInsertCount = 0;
        signature = null;
        location = null;
        transactionResult = null;
        transactionDate = new Date();
        pendingErrors.clear();
        pinVerified = false;
        extendedProperties = null;
        encryptedCardTag = null;
        maskedPan = null;
        interfaceType = InterfaceType.Unknown;
        processType = ProcessType.Unknown;
        receiptFields = null;
        try {
            properties.saveLastTransactionDetails(null);
        } catch (StorageException ex) {}
        try {
            properties.saveLastTransactionIccTags(null);
        } catch (StorageException ex) {}
    }
    
    private void cancelIdleAlarms() {
        // Wakes the message slot first, so a thread waiting on the closing port can exit, then
        // cancels both alarms. IllegalArgumentException from unregisterReceiver means the receiver
        // was already gone, for example because idleCloseReceiver unregisters itself.
        if (messageSlot != null) {
            messageSlot.interruptWait();
        }
        if (alarmManager != null && isIdleMessageScheduled()) {
            alarmManager.cancel(idleMessageIntent);
            try {
                context.unregisterReceiver(idleMessageReceiver);
            } catch (IllegalArgumentException ex) {}
        }
        if (alarmManager != null && isIdleCloseScheduled()) {
            alarmManager.cancel(idleCloseIntent);
            try {
                context.unregisterReceiver(idleCloseReceiver);
            } catch (IllegalArgumentException ex) {}
        }
    }
    
    /**
     * Runs when the state enters Idle, with the state it came from. After Complete or Terminate,
     * the result display stays up and the merchant text is scheduled 30 s later; otherwise the
     * merchant text is queued at once. The close alarm is always reset to 5 minutes.
     */
    public final void scheduleIdleTimers(BundleOutputType state) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        }
        if (state == BundleOutputType.Complete || state == BundleOutputType.Terminate) {
            if (isIdleMessageScheduled()) {
                alarmManager.cancel(idleMessageIntent);
                try {
                    context.unregisterReceiver(idleMessageReceiver);
                } catch (IllegalArgumentException ex) {}
            }
            // Both PendingIntents use request code 0, but their actions differ, so the system
            // keeps them as separate alarms.
            idleMessageIntent = PendingIntent.getBroadcast(context, 0, new Intent(IDLE_MESSAGE_INTENT), 0);
            // Elapsed realtime ignores wall clock changes. For example, at an elapsedRealtime of
            // 1,000,000 ms the message fires at 1,030,000 ms.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                    SystemClock.elapsedRealtime() + 30000, idleMessageIntent);
            context.registerReceiver(idleMessageReceiver, new IntentFilter(IDLE_MESSAGE_INTENT));
        } else {
            enqueueMessage(PinPadCommands.displayTextCommand(Bluepad50Helper.splitReceiptLines(properties.getMerchantNameAddress()),
                    resources.getMessageLines("Code_table")[0]));
        }
        if (isIdleCloseScheduled()) {
            alarmManager.cancel(idleCloseIntent);
            try {
                context.unregisterReceiver(idleCloseReceiver);
            } catch (IllegalArgumentException ex) {}
        }
        idleCloseIntent = PendingIntent.getBroadcast(context, 0, new Intent(IDLE_CLOSE_INTENT), 0);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                SystemClock.elapsedRealtime() + 300000, idleCloseIntent);
        context.registerReceiver(idleCloseReceiver, new IntentFilter(IDLE_CLOSE_INTENT));
    }
    
    public final boolean acceptSwipeData(String seg2, String pb, String ksn) {
        // Swipe data is kept only when the configuration enables that input. A false return lets
        // the caller record why the swipe was refused and terminate.
        if (properties.hasCardDataInputBit2()) {
            track2 = seg2;
            pan = pb;
            this.ksn = ksn;
            setState(BundleOutputType.CardSwiped);
            return true;
        }
        return false;
    }
    
    public final boolean hasEncryptedTag(List tags) {
        // Used by OnlineVoid to avoid adding the encrypted card tag a second time. IDs are
        // compared case-insensitively.
        if (tags == null || encryptedCardTag == null) return false;
        for (ICCTag tag : (List<ICCTag>)tags) {
            if (tag.getID().equalsIgnoreCase(encryptedCardTag.getID())) return true;
        }
        return false;
    }
    
    public final void sendChunked(byte[] data) {
        // Files under 2000 bytes go as a single write at offset 0. Larger files are split so the
        // last chunk takes the remainder. For 4500 bytes: chunks = 3; offsets 0 and 2000 carry
        // 2000 bytes each; then nextEnd 6000 exceeds 4499, so chunkSize becomes 4500 - 4000 = 500
        // at offset 4000.
        if (data.length < 2000) {
            // Callers run on the writer thread, which reads the queue next, so items are added
            // directly rather than through enqueueMessage.
            outgoingQueue.add(PinPadCommands.writeFileCommand(data, 0));
        } else {
            int chunks = (int)Math.ceil(data.length / 2000.000);
            int chunkSize = 2000;
            int start = 0;
            int end = start + chunkSize;
            while (chunks != 0) {
                byte[] sendBuffer = new byte[chunkSize];
                System.arraycopy(data, start, sendBuffer, 0, chunkSize);
                outgoingQueue.add(PinPadCommands.writeFileCommand(sendBuffer, start));
                --chunks;
                int nextEnd = end + chunkSize;
                if (nextEnd > data.length - 1) {
                    chunkSize = data.length - end;
                }
                start = end;
                end = nextEnd;
            }
        }
    }
    
    /**
     * Reads the stored "d3,e7" contactless file as text and builds one configuration blob per
     * transaction type under the "E7" key.
     */
    public final Hashtable loadContactlessConfig() {
        byte[] configBytes = properties.getFileBytes("d3,e7",
                CardEaseMobileProperties.FileCategory.ConfigurationContactless, null);
        String contactlessConfig = new String(configBytes);
        return ContactlessConfigUtil.buildTransactionConfigs(contactlessConfig, "E7");
    }
    
    public final boolean sendTransactionConfig(TransactionTypeEnum type) {
        // The table is loaded once and reused. sendConfigFiles also refreshes it when it uploads
        // the same file.
        if (configByType == null) {
            configByType = loadContactlessConfig();
        }
        byte[] config = (byte[])configByType.get(type);
        if (config != null) {
            // 231 is the byte 0xE7. The start, chunk and end commands must stay in this order so
            // the EndFileLoad response can trigger StartTransaction.
            outgoingQueue.add(PinPadCommands.startFileLoadCommand((byte)231));
            sendChunked(config);
            outgoingQueue.add(PinPadCommands.endFileLoadCommand());
            return true;
        }
        return false;
    }
    
    public final void sendOnlineAuthorisation() {
        // Builds and sends the authorisation synchronously on the writer thread.
        // extendedProperties keeps the property list so a later void can reuse it. Magstripe cards
        // add the DUKPT KSN from the swipe, because they have no ICC tag carrying it.
        Pair pairList = buildTagLists(emvTags);
        extendedProperties = (List)pairList.second;
        if (interfaceType == InterfaceType.ContactMag) {
            extendedProperties.add(new ExtendedProperty("dukptproduct", "DT01"));
            extendedProperties.add(new ExtendedProperty("dukptksn", ksn));
        }
        location = CardEaseMobile.getInstance().getLastKnownLocation();
        List locationProperties = buildLocationProperties(location);
        extendedProperties.addAll(locationProperties);
        String convertedAmount = CardDataUtils.addToString(amount, gratuityAmount);
        String convertedGratuity = CardDataUtils.longToString(gratuityAmount);
        AuthorisationRequest request = new AuthorisationRequest(transactionType, 
                convertedAmount, amountType, convertedGratuity, reference, track2, pan, 
                null, interfaceType, (List)pairList.first, extendedProperties, checkList.cardRemoved);
        onlineTransaction = pinPadSession.authorize(request);
        // Location updates stop once the host gives a final approved or rejected answer; other
        // statuses leave them running.
        if (onlineTransaction.getStatus() == ProcessingState.approved || onlineTransaction.getStatus() == ProcessingState.rejected) {
            CardEaseMobile.getInstance().stopUpdatingLocation();
        }
    }
    
    /**
     * Routing for a contactless refund declined offline by a MasterCard or Maestro card. No result
     * or server unavailable declines. Approved either voids on cancel, collects a signature, or
     * confirms. Any other status declines.
     */
    private void routeAfterVoidCheck() {
        if (onlineTransaction == null || onlineTransaction.getStatus() == ProcessingState.serverUnavailable) {
            checkList.inserted = false;
            setState(BundleOutputType.Complete);
            return;
        }
        if (onlineTransaction.getStatus() == ProcessingState.approved) {
            if (checkList.cancelRequested) {
                setState(BundleOutputType.OnlineVoid);
            } else {
                if (checkList.signed && !checkList.keyed) {
                    setState(BundleOutputType.SignatureVerification);
                } else {
                    checkList.inserted = true;
                    setState(BundleOutputType.OnlineConfirmation);
                }
            }
        } else {
            checkList.inserted = false;
            setState(BundleOutputType.Complete);
        }
    }
    
    private void routeAfterSignature() {
        // A missing online result is treated as serverUnavailable. In this branch, cancelled true
        // means the signature was accepted.
        ProcessingState onlineStatus = onlineTransaction != null ? onlineTransaction.getStatus() : ProcessingState.serverUnavailable;
        if (cancelled) {
            // Accepted: with no server, the transaction is sent as an offline notification; a
            // rejected status becomes an approved voice referral notification; otherwise ID
            // verification runs if flagged, or the transaction is confirmed.
            if (onlineStatus == ProcessingState.serverUnavailable) {
                setState(BundleOutputType.OfflineNotification);
            } else if (onlineStatus == ProcessingState.rejected) {
                checkList.inserted = true;
                setState(BundleOutputType.VoiceReferralNotification);
            } else {
                if (checkList.receiptPrinted) {
                    setState(BundleOutputType.IdVerification);
                } else {
                    checkList.inserted = true;
                    setState(BundleOutputType.OnlineConfirmation);
                }
            }
        } else {
            // Refused: with no server it just completes as declined; a rejected status sends a
            // declined referral notification; an approved one is voided.
            if (onlineStatus == ProcessingState.serverUnavailable) {
                setState(BundleOutputType.Complete);
            } else if (onlineStatus == ProcessingState.rejected) {
                setState(BundleOutputType.VoiceReferralNotification);
            } else {
                setState(BundleOutputType.OnlineVoid);
            }
        }
    }
    
    private void routeAfterOnlineAuthorisation() {
        // Host errors are merged into pendingErrors so they travel with the final result.
        pendingErrors.addAll(onlineTransaction.getErrors());
        if (interfaceType == InterfaceType.ContactEMV || interfaceType.isContactless()) {
            // For this refund case the card already declined offline, so the host answer is routed
            // directly instead of being returned to the card.
            if (interfaceType.isContactless() && processType == ProcessType.OfflineDecline && transactionType == TransactionTypeEnum.REFUND 
                    && (CardDataUtils.getCardScheme(emvTags, null) == CardSchemeID.Maestro 
                        || CardDataUtils.getCardScheme(emvTags, null) == CardSchemeID.MasterCard)) {
                routeAfterVoidCheck();
                return;
            }
            // Chip and contactless cards get the host answer through ContinueEMVTransaction. Its
            // response re-enters handleTransactionResponse (227 or 228) for the final routing.
            outgoingQueue.add(PinPadCommands.continueEmvTransactionCommand(state, onlineTransaction));
        } else {
            routeAfterTransactionResult();
        }
    }
    
    public final void routeAfterTransactionResult() {
        // Order matters: no server voids, then the declined status (routed like a partial
        // approval), then voided, then refund rules, then rejected (voice referral), then
        // signature, then confirmation.
        if (onlineTransaction.getStatus() == ProcessingState.serverUnavailable) {
            checkList.inserted = false;
            transactionState = TransactionStateEnum.Void;
            setState(BundleOutputType.Complete);
            return;
        } else if (onlineTransaction.getStatus() == ProcessingState.declined) {
            // Without partial approval support, the declined status is reversed through a void.
            if (!properties.isPartialApprovalsSupported()) {
                setState(BundleOutputType.OnlineVoid);
                return;
            } else if (!properties.isPartialApprovalsAutoconfirmSupported()) {
                // A partial approval that needs app confirmation flags the signature first, so
                // PartialApprovalConfirmationComplete can route to SignatureVerification.
                if (transactionType == TransactionTypeEnum.SALE && properties.isSignatureCheckRequired()
                    || transactionType == TransactionTypeEnum.REFUND && properties.isRefundSignatureCheckFlag2()) {
                    checkList.signed = true;
                }
                setState(BundleOutputType.PartialApprovalConfirmation);
                return;
            } else if (transactionType == TransactionTypeEnum.SALE && properties.isSignatureCheckRequired() 
                || transactionType == TransactionTypeEnum.REFUND && properties.isRefundSignatureCheckFlag2()) {
                setState(BundleOutputType.SignatureVerification);
                return;
            } else {
                checkList.inserted = true;
                setState(BundleOutputType.OnlineConfirmation);
                return;
            }
        }
        if (onlineTransaction.getStatus() == ProcessingState.voided) {
            setState(BundleOutputType.Complete);
            return;
        }
        // Refunds never go to voice referral. A rejected refund is declined outright, and an
        // accepted one commits here unless a signature is required.
        if (transactionType == TransactionTypeEnum.REFUND) {
            if (onlineTransaction.getStatus() == ProcessingState.rejected) {
                checkList.inserted = false;
                setState(BundleOutputType.Complete);
                return;
            } else {
                if (properties.isRefundSignatureCheckFlag2()) {
                    setState(BundleOutputType.SignatureVerification);
                    return;
                }
                checkList.inserted = true;
                transactionState = TransactionStateEnum.Committed;
                setState(BundleOutputType.Complete);
                return;
            }
        }
        if (onlineTransaction.getStatus() == ProcessingState.rejected) {
            setState(BundleOutputType.VoiceReferral);
            return;
        }
        if (properties.isSignatureCheckRequired()) {
            setState(BundleOutputType.SignatureVerification);
            return;
        }
        checkList.inserted = true;
        setState(BundleOutputType.OnlineConfirmation);
    }

    private void checkIdVerificationRequired() {
        // Only chip sales are checked. The first 0x8a host tag decides; a value of "3038" sets
        // receiptPrinted, which later routes accepted signatures and offline approvals to ID
        // verification.
        if (interfaceType == InterfaceType.ContactEMV && transactionType == TransactionTypeEnum.SALE) {
            List tags = onlineTransaction.getIccTags();
            if (tags != null) {
                for (ICCTag tag : (List<ICCTag>) tags) {
                    if (tag.getID().equalsIgnoreCase("0x8a")) {
                        if (tag.getValue().equals("3038")) {
                            checkList.receiptPrinted = true;
                        }
                        return;
                    }
                }
            }
        }
    }
    
    private void runSignatureVerification() {
        // Saves the transaction details for the receipt screen, then waits for completeTransaction
        // or cancelCommand. SignatureVerificationComplete clears the saved details again.
        AuthorisationResult transaction = onlineTransaction;
        String convertedAmount = amount;
        long convertedGratuity = gratuityAmount;
        Transaction2 details = Bluepad50Helper.createTransaction(transaction, convertedAmount, convertedGratuity, 
            properties.getCurrency(), transactionDate, location, transactionResult, transactionState, 
                transactionType, cancelled, interfaceType == InterfaceType.ContactEMV, 
                    properties, emvTags, maskedPan, pan, false, interfaceType.isContactless(),
                        pinVerified);
        properties.setTransactionDetails(details);
        synchronized (lock) {
            // If a cancel already came in, the prompt is skipped and cancelled stays as it was
            // (false after reset), so routing treats the signature as refused.
            if (!checkList.cancelRequested) {
                notifyProcessUpdate(ProcessUpdate.SignatureVerificationStarted);
                connected = true;
                pinAttempts = 0;
                notifyReceipt(true, properties.isOperatorPinRequiredForVerification(), new SignatureReceiptData(details));
                
                // Waits while still holding lock. lock.wait releases it, so the app thread's
                // synchronized notify can get in.
                waitForCallback();
                notifyProcessUpdate(ProcessUpdate.SignatureVerificationCompleted);
            }
        }
        setState(BundleOutputType.SignatureVerificationComplete);
    }
    
    private void runVoiceReferral() {
        // Same wait pattern as the signature step. The app receives the referral telephone number
        // and answers through authoriseTransaction.
        synchronized (lock) {
            if (!checkList.cancelRequested) {
                notifyProcessUpdate(ProcessUpdate.VoiceReferralStarted);
                connected = true;
                pinAttempts = 0;
                notifyStatus(true, onlineTransaction.getVoiceReferralTelephoneNumber(), properties.isOperatorPinRequiredForVerification());
                
                waitForCallback();
                notifyProcessUpdate(ProcessUpdate.VoiceReferralCompleted);
            }
        }
        setState(BundleOutputType.VoiceReferralComplete);
    }
    
    private void runIdVerification() {
        // The app is notified without data and answers through finaliseTransaction.
        synchronized (lock) {
            if (!checkList.cancelRequested) {
                notifyProcessUpdate(ProcessUpdate.IdVerificationStarted);
                connected = true;
                pinAttempts = 0;
                notifyStarted();
                
                waitForCallback();
                notifyProcessUpdate(ProcessUpdate.IdVerificationCompleted);
            }
        }
        setState(BundleOutputType.IdVerificationComplete);
    }
    
    private void runPartialApproval() {
        // The app receives the partially approved amount and answers through startRefund.
        synchronized (lock) {
            if (!checkList.cancelRequested) {
                notifyProcessUpdate(ProcessUpdate.PartialApprovalConfirmationStarted);
                connected = true;
                pinAttempts = 0;
                notifyMessage(onlineTransaction.getAmount());
                
                waitForCallback();
                notifyProcessUpdate(ProcessUpdate.PartialApprovalConfirmationCompleted);
            }
        }
        setState(BundleOutputType.PartialApprovalConfirmationComplete);
    }

    private void waitForCallback() {
        // Looping on connected guards against spurious wakeups. The caller must hold lock, as the
        // runners above do.
        while (connected) {
            try {
                lock.wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    private void restoreContactlessFallback() {
        // Restores the contactless tags saved at fall-forward so the declined result carries that
        // card's data.
        emvTags = receiptFields;
        checkList.inserted = false;
        setState(BundleOutputType.Complete);
    }
    
    /**
     * Handles swipe data that arrives while waiting for a card. c3, c5 and c4 become uppercase hex
     * or text. A swipe that passes isTrack2Valid is accepted directly. Other swipes, when chip
     * input is enabled, prompt for insertion until three removals have happened, after which they
     * are accepted as fallback.
     */
    private void setOfflineMessages(Hashtable response) {
        ArrayList tag6F5A, tag87, tag88;
        String seg2 = (tag6F5A = (ArrayList)response.get("c3")) != null ? 
            TlvUtils.bytesToHex(tag6F5A, tag6F5A.size()).toUpperCase(Locale.US) : null;
        String pb = (tag87 = (ArrayList)response.get("c5")) != null ? 
            Bluepad50Helper.listToAsciiString(tag87).toUpperCase(Locale.US) : null;
        String ksn = (tag88 = (ArrayList)response.get("c4")) != null ? 
            TlvUtils.bytesToHex(tag88, tag88.size()).toUpperCase(Locale.US) : null;

        if (seg2 != null && pb != null) {
            if (CardEaseMobileUtils.isTrack2Valid(pb)) {
                if (!acceptSwipeData(seg2, pb, ksn)) {
                    pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.MagstripeInterfaceNotEnabled);
                    setState(BundleOutputType.Terminate);
                }
            } else if (properties.hasCardDataInputBit1()) {
                if (cardInsertCount < 3) {
                    outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("PLEASE_INSERT_CARD"), 
                            resources.getCodeTable("PLEASE_INSERT_CARD")));
                } else {
                    checkList.cardRemoved = true;
                    if (!acceptSwipeData(seg2, pb, ksn)) {
                        pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.MagstripeInterfaceNotEnabledEMVFallbackNotPossible);
                        setState(BundleOutputType.Terminate);
                    }
                }
            } else if (properties.hasCardDataInputBit2() && properties.isMagstripeCreditSupported()) {
                if (!acceptSwipeData(seg2, pb, ksn)) {
                    pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.EMVInterfaceNotEnabled);
                    setState(BundleOutputType.Terminate);
                }
            }
        }
    }
    
    public final void applyCardFlags(Integer flags) {
        // Java precedence makes this (flags & 4) or ((flags & 8) and a no-CVM signature setting).
        // For example, flags 0x0C sets signed whatever the setting, while 0x08 sets it only when
        // the setting is on.
        if ((flags.intValue() & 4) == 4 
                || ((flags.intValue() & 8) == 8) 
                    && properties.isSignatureCheckRequiredWhenNoCvm()) {
            checkList.signed = true;
        }
        // Refunds add their own signature rules, one for contactless and another for contact
        // cards. These rules only ever set signed; they never clear it.
        if (transactionType == TransactionTypeEnum.REFUND) {
            if (interfaceType.isContactless()) {
                if (properties.needsRefundSignatureCheck()) {
                    checkList.signed = true;
                }
            } else if (properties.isRefundSignatureCheckFlag1()) {
                checkList.signed = true;
            }
        }
    }
    
    private void handleAmountPromptResponse(ArrayList response) {
        // The first element drives the prompt outcome. Value 1 advances the pending prompt, value
        // 2 ends or skips it, and any other value is ignored.
        Integer result = (Integer)response.get(0);
        if (result.intValue() == 1) {
            if (state == BundleOutputType.AmountConfirmation) {
                setState(BundleOutputType.AmountConfirmed);
                return;
            }
            if (state == BundleOutputType.StartGratuity) {
                setState(BundleOutputType.RequestGratuity);
                return;
            }
            // Accepting the card prompt while contactless is available starts a contactless read.
            if ((state == BundleOutputType.Start || state == BundleOutputType.ContactlessStart) && contactlessReady) {
                setState(BundleOutputType.ContactlessStart);
                return;
            }
        } else if (result.intValue() == 2) {
            if (state == BundleOutputType.AmountConfirmation) {
                // Refusing the amount on a contactless card completes as declined, because the
                // card already ran its transaction. For other cards it terminates as a user
                // cancel.
                if (interfaceType.isContactless()) {
                    checkList.inserted = false;
                    setState(BundleOutputType.Complete);
                } else {
                    pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.PinPadUserCancelled);
                    setState(BundleOutputType.Terminate);
                }
                return;
            }
            if (state == BundleOutputType.ContactlessFallforward && receiptFields != null) {
                restoreContactlessFallback();
                return;
            }
            if (state == BundleOutputType.Start || state == BundleOutputType.EMVFallback
                    || state == BundleOutputType.ContactlessStart || state == 
                    BundleOutputType.ContactlessFallforward) {
                pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.PinPadUserCancelled);
                setState(BundleOutputType.Terminate);
                return;
            }
            // Refusing the tip prompt moves on with gratuityAmount unchanged, which is 0 after
            // reset.
            if (state == BundleOutputType.StartGratuity || state == BundleOutputType.RequestGratuity) {
                setState(BundleOutputType.GratuityComplete);
                return;
            }
        }
    }

    private void promptCardEntry() {
        // Re-prompts after a card was taken away. Three or more removals leave swipe as the only
        // offer. Below that, the prompt depends on which of the two input bits are enabled; with
        // neither, nothing is shown.
        checkList.pinEntered = false;
        if (this.cardInsertCount >= 3) {
            if (this.properties.hasCardDataInputBit2()) {
                this.outgoingQueue.add(PinPadCommands.displayTextCommand(this.resources.getMessageLines("PLEASE_SWIPE_CARD"), 
                        this.resources.getCodeTable("PLEASE_SWIPE_CARD")));
            } else {
                this.pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.MagstripeInterfaceNotEnabledEMVFallbackNotPossible);
                this.setState(BundleOutputType.Terminate);
            }
        } else if (this.properties.hasCardDataInputBit1() && this.properties.hasCardDataInputBit2()) {
            this.outgoingQueue.add(PinPadCommands.displayTextCommand(this.resources.getMessageLines("PLEASE_INSERT_OR_SWIPE_CARD"), 
                    this.resources.getCodeTable("PLEASE_INSERT_OR_SWIPE_CARD")));
        } else if (this.properties.hasCardDataInputBit1()) {
            this.outgoingQueue.add(PinPadCommands.displayTextCommand(this.resources.getMessageLines("PLEASE_INSERT_CARD"), 
                    this.resources.getCodeTable("PLEASE_INSERT_CARD")));
        } else if (this.properties.hasCardDataInputBit2()) {
            this.outgoingQueue.add(PinPadCommands.displayTextCommand(this.resources.getMessageLines("PLEASE_SWIPE_CARD"), 
                    this.resources.getCodeTable("PLEASE_SWIPE_CARD")));
        }
    }
    
    private void promptCardEntryStart() {
        // The prompt is built from the enabled inputs, including contactless when contactlessReady
        // is true.
        outgoingQueue.add(Bluepad50Helper.buildPromptDisplay(resources, properties, contactlessReady, false));
        notifyProcessUpdate(ProcessUpdate.CardEntryPrompted);
    }
    
    /**
     * Used only in EMVFallback. A swipe switches the transaction to magstripe, drops the chip
     * tags, and goes straight to authorisation without the amount confirmation or the
     * acceptSwipeData input check.
     */
    private void handleFallbackMagstripe(Hashtable response) {
        ArrayList tag6F5A, tag87, tag88;
        String seg2 = (tag6F5A = (ArrayList)response.get("c3")) != null ? 
            TlvUtils.bytesToHex(tag6F5A, tag6F5A.size()).toUpperCase(Locale.US) : null;
        String pb = (tag87 = (ArrayList)response.get("c5")) != null ? 
            Bluepad50Helper.listToAsciiString(tag87).toUpperCase(Locale.US) : null;
        String ksn = (tag88 = (ArrayList)response.get("c4")) != null ? 
            TlvUtils.bytesToHex(tag88, tag88.size()).toUpperCase(Locale.US) : null;
        
        if (seg2 != null && pb != null) {
            emvTags = null;
            interfaceType = InterfaceType.ContactMag;
            track2 = seg2;
            pan = pb;
            this.ksn = ksn;
            setState(BundleOutputType.OnlineAuthorisation);                                             
        }
    }
    
    /**
     * Reads the card status queried at Start. Value 1 counts a presentation and asks for removal.
     * Value 3 treats it as a chip card and proceeds to CardInserted. Other values leave the state
     * unchanged.
     */
    private void handleCardStatus(ArrayList response) {
        Hashtable table = ResponseParser.getTagsOrEmpty(response);
        if (table.size() != 0) {
            ArrayList enumData = (ArrayList)table.get("c1");
            if (enumData != null) {
                switch((int)((Integer)enumData.get(0)).intValue()) {
                    case 1: {
                        checkList.pinEntered = true;
                        cardInsertCount++;
                        outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("PLEASE_REMOVE_CARD"), 
                                resources.getCodeTable("PLEASE_REMOVE_CARD")));
                        break;
                    }
                    case 3: {
                        checkList.pinEntered = true;
                        interfaceType = InterfaceType.ContactEMV;
                        setState(BundleOutputType.CardInserted);
                    }
                }
            }
        }
    }
    
    private void handleCardRemovedPrompt() {
        checkList.pinEntered = true;
        cardInsertCount++;
        outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("PLEASE_REMOVE_CARD"), 
                resources.getCodeTable("PLEASE_REMOVE_CARD")));
    }
    
    private void handleContactCardPresent() {
        checkList.pinEntered = true;
        if (properties.hasCardDataInputBit1()) {
            interfaceType = InterfaceType.ContactEMV;
            setState(BundleOutputType.CardInserted);
        } else if (properties.hasCardDataInputBit2() && properties.isMagstripeCreditSupported()) {
            outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("PLEASE_REMOVE_CARD"), 
                    resources.getCodeTable("PLEASE_REMOVE_CARD")));
        } else {
            pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.MagstripeInterfaceNotEnabledEMVFallbackNotPossible);
            setState(BundleOutputType.Terminate);
        }
    }
    
    public final void handleCardPresence(ArrayList input, Hashtable response) {
        // The bits are tested in order: both 8 and 32 (mask 40) mean swipe data and win over
        // everything else, then bit 4, then bit 1. For example, 0x03 calls
        // handleContactCardPresent, 0x01 asks for removal, and 0x2C is still treated as a swipe.
        Integer inputData = (Integer)input.get(0);
        switch(state) {
            case Start:
            case ContactlessStart:
            case ContactlessFallforward: {
                if ((inputData.intValue() & 40) == 40) {
                    setOfflineMessages(response);
                    return;
                }
                if ((inputData.intValue() & 4) == 4) {
                    // Re-prompting happens only when the card had been flagged through pinEntered.
                    // Repeated notices with the bit set do not stack prompts.
                    if (checkList.pinEntered) {
                        promptCardEntry();
                    }
                } else if ((inputData.intValue() & 1) == 1) {
                    if ((inputData.intValue() & 2) == 2) {
                        handleContactCardPresent();
                    } else {
                        handleCardRemovedPrompt();
                    }
                }
                break;
            }
            case EMVFallback: {
                // During fallback only a swipe moves the state on. Bit 4 just clears pinEntered.
                if ((inputData.intValue() & 40) == 40) {
                    handleFallbackMagstripe(response);
                    return;
                }
                if ((inputData.intValue() & 4) == 4) {
                    checkList.pinEntered = false;
                }
                break;
            }
        }
    }
    
    public void processUnsolicitedMessage(ArrayList response) {
        Log.d("Bluepad50PinPad", "processUnsolicitedMessage");
        // Only notifications whose fifth element is 225 are examined. Among their tags, c1 takes
        // priority over c7, and c7 over c8; only the first one present is handled.
        if (((Integer)response.get(4)).intValue() == 225) {
            Object result = ResponseParser.getTagsOrEmpty(response);
            if (((Hashtable)result).size() != 0) {
                ArrayList inputData = (ArrayList)((Hashtable)result).get("c1");
                if (inputData != null) {
                    handleCardPresence(inputData, (Hashtable)result);
                    return;
                }
                ArrayList promptOutcome = (ArrayList)((Hashtable)result).get("c7");
                if (promptOutcome != null) {
                    handleAmountPromptResponse(promptOutcome);
                    return;
                }
                ArrayList processingUpdate = (ArrayList)((Hashtable)result).get("c8");
                if (processingUpdate != null) {
                    ProcessUpdate update = Bluepad50Helper.mapProcessUpdate(processingUpdate);
                    if (update != null) {
                        notifyProcessUpdate(update);
                    }
                }
            }
        }
    }
    
    private void handleTransactionResponse(ArrayList response) {
        // The fifth element selects the outcome. 227 and 228 clear started, so a later
        // MerchantTerminate does not send an abort to a card-side transaction that has already
        // ended.
        int result = (Integer)response.get(4);
        if (result == 227 || result == 228) {
            checkList.started = false;
        }
        switch(result) {
            case 226: {
                // With no contact card detected, the card-side transaction is assumed to be
                // contactless.
                if (interfaceType == InterfaceType.Unknown) {
                    interfaceType = InterfaceType.ContactlessEMV;
                }
                processType = ProcessType.Online;
                // 226 leads to online authorisation, after amount confirmation when required.
                emvTags = ResponseParser.getRecords(response);
                if (isAmountConfirmationRequired()) {
                    setState(BundleOutputType.AmountConfirmation);
                } else {
                    setState(BundleOutputType.OnlineAuthorisation);
                }
                break;
            }
            case 227: {
                Hashtable tags;
                if (interfaceType == InterfaceType.Unknown) {
                    interfaceType = InterfaceType.ContactlessEMV;
                }
                // processType is recorded only for the first card decision. After an
                // authorisation, the response to ContinueEMVTransaction keeps the Online value.
                if (!checkList.authorisationDone) {
                    processType = ProcessType.OfflineApproval;
                }
                tags = new Hashtable();
                emvTags = ResponseParser.parseResponseData(response, tags);
                ProcessingState status = ProcessingState.serverUnavailable;
                ProcessingState processingState = status = onlineTransaction != null ? 
                        onlineTransaction.getStatus() : ProcessingState.serverUnavailable;
                // No online result means the card decided offline. validated then routes approvals
                // to OfflineNotification.
                if (processingState == ProcessingState.serverUnavailable) {
                    checkList.validated = true;
                }
                ArrayList data = (ArrayList)tags.get("c1");
                Integer flags = (Integer)data.get(0);
                applyCardFlags(flags);
                // Flag 16 marks a verified PIN, which is passed on for the receipt and result.
                if ((flags.intValue() & 16) == 16) {
                    pinVerified = true;
                }
                // Branch order: declined when there is no server and offline auth is off; voided
                // ends as declined; the declined status follows the partial approval rules; then
                // amount confirmation, signature, ID check, offline notification, and finally
                // confirmation.
                if (processingState == ProcessingState.serverUnavailable 
                        && !properties.isOfflineAuthsSupported()) {
                    checkList.inserted = false;
                    setState(BundleOutputType.Complete);
                } else if (processingState == ProcessingState.voided) {
                    checkList.inserted = false;
                    setState(BundleOutputType.Complete);
                } else if (processingState == ProcessingState.declined) {
                    if (!properties.isPartialApprovalsSupported()) {
                        setState(BundleOutputType.OnlineVoid);
                    } else if (!properties.isPartialApprovalsAutoconfirmSupported()) {
                        setState(BundleOutputType.PartialApprovalConfirmation);
                    } else if (checkList.signed && !checkList.keyed) {
                        setState(BundleOutputType.SignatureVerification);
                    } else {
                        checkList.inserted = true;
                        setState(BundleOutputType.OnlineConfirmation);
                    }
                } else if (isAmountConfirmationRequired()) {
                    setState(BundleOutputType.AmountConfirmation);
                } else if (checkList.signed && !checkList.keyed) {
                    setState(BundleOutputType.SignatureVerification);
                } else if (checkList.receiptPrinted) {
                    setState(BundleOutputType.IdVerification);
                } else if (checkList.validated) {
                    setState(BundleOutputType.OfflineNotification);
                } else {
                    checkList.inserted = true;
                    setState(BundleOutputType.OnlineConfirmation);
                }
                break;
            }
            case 228: {
                if (interfaceType == InterfaceType.Unknown) {
                    interfaceType = InterfaceType.ContactlessEMV;
                }
                if (!checkList.authorisationDone) {
                    processType = ProcessType.OfflineDecline;
                }
                ProcessingState status = ProcessingState.serverUnavailable;
                ProcessingState processingState = status = onlineTransaction != null ? 
                        onlineTransaction.getStatus() : ProcessingState.serverUnavailable;
                if (processingState == ProcessingState.serverUnavailable) {
                    checkList.validated = true;
                }
                Hashtable tags = new Hashtable();
                emvTags = ResponseParser.parseResponseData(response, tags);
                ArrayList data = (ArrayList)tags.get("c1");
                Integer flags = (Integer)data.get(0);
                applyCardFlags(flags);
                // A contactless MasterCard or Maestro refund declined offline is still sent
                // online. routeAfterOnlineAuthorisation recognises the same case and skips
                // ContinueEMVTransaction.
                if (transactionType == TransactionTypeEnum.REFUND && interfaceType.isContactless() 
                        && processType == ProcessType.OfflineDecline 
                        && (CardDataUtils.getCardScheme(emvTags, null) == CardSchemeID.MasterCard 
                            || CardDataUtils.getCardScheme(emvTags, null) == CardSchemeID.Maestro)) {
                    if (isAmountConfirmationRequired()) {
                        setState(BundleOutputType.AmountConfirmation);
                    } else {
                        setState(BundleOutputType.OnlineAuthorisation);
                    }
                } else if (interfaceType.isContactless() && CardDataUtils.isMasterCardOrMaestro(emvTags)
                        && processingState == ProcessingState.voided) {
                    checkList.started = true;
                    receiptFields = emvTags;
                    emvTags = null;
                    setState(BundleOutputType.ContactlessFallforward);
                } else if (processingState == ProcessingState.voided) {
                    checkList.inserted = false;
                    setState(BundleOutputType.Complete);
                } else if (processingState == ProcessingState.rejected) {
                    if (transactionType == TransactionTypeEnum.SALE) {
                        setState(BundleOutputType.VoiceReferral);
                    } else {
                        checkList.inserted = false;
                        setState(BundleOutputType.Complete);
                    }
                } else if (transactionType == TransactionTypeEnum.REFUND) {
                    if (processingState == ProcessingState.serverUnavailable 
                            && !properties.isOfflineAuthsSupported()) {
                        checkList.inserted = false;
                        setState(BundleOutputType.Complete);
                    } else {
                        if (isAmountConfirmationRequired()) {
                            setState(BundleOutputType.AmountConfirmation);
                        } else if (checkList.signed && !checkList.keyed) {
                            setState(BundleOutputType.SignatureVerification);
                        } else if (checkList.validated) {
                            setState(BundleOutputType.OfflineNotification);
                        } else {
                            checkList.inserted = true;
                            setState(BundleOutputType.OnlineConfirmation);
                        }
                    }
                } else if (processingState == ProcessingState.approved) {
                    setState(BundleOutputType.OnlineVoid);
                } else {
                    setState(BundleOutputType.Complete);
                }
            }
        }
    }

    public final void handleResponse(DisplayMessage.CommandType command, ArrayList response) {
        Log.d("Bluepad50PinPad", "Process Response Message");
        CardEaseMobileErrorCode error = null;
        // An error frame starts with 159, and its second element becomes the error code. The
        // switch uses the command the writer is waiting for, not the response contents.
        if (((Integer)response.get(0)).intValue() == 159) {
            error = Bluepad50Helper.toErrorCode((Integer)response.get(1));
        }
        switch(command) {
            case DisplayText: {
                Log.d("Bluepad50PinPad", "DisplayText");
                if (error != null) {
                    Log.d("Bluepad50PinPad", "Unexpected error in display text");
                }
                break;
            }
            case SetLanguage: {
                Log.d("Bluepad50PinPad", "SetLanguage");
                if (error != null) {
                    notifyInitialisationCompleted(false, error);
                    setState(BundleOutputType.Close);
                } else {
                    setState(BundleOutputType.KeyStatusCheck);
                }
                break;
            }
            case GetInformation: {
                Log.d("Bluepad50PinPad", "GetInformation");
                if (error != null) {
                    notifyInitialisationCompleted(false, error);
                    setState(BundleOutputType.Close);
                } else {
                    deviceInfo = ResponseParser.getResponseTags(response);
                    Log.d("Bluepad50PinPad", "Bluepad50 Information: " + Bluepad50Helper.describeVersions(deviceInfo));
                    // GetInformation is used both before and after a configuration upload; the
                    // state decides whether its result is a check or a verification.
                    if (state == BundleOutputType.GetFileVersions) {
                        setState(BundleOutputType.ConfigUpdateCheck);
                    } else if (state == BundleOutputType.VerifyFileVersions) {
                        setState(BundleOutputType.ConfigUpdateVerification);
                    }
                }
                break;
            }
            case GetDateAndTime: {
                Log.d("Bluepad50PinPad", "GetDateAndTime");
                if (error != null) {
                    Log.d("Bluepad50PinPad", "System clock not updated");
                    setState(BundleOutputType.SystemClockUpdateComplete);
                } else {
                    Date actualPinPadDate = ResponseParser.getDateTime(response);
                    if (actualPinPadDate == null) {
                        Log.d("Bluepad50PinPad", "System clock not updated");
                        setState(BundleOutputType.SystemClockUpdateComplete);
                    } else {
                        // The terminal time is taken immediately after the response so the
                        // comparison in SystemClockUpdate reflects the real offset.
                        Date actualTerminalDate = new Date();
                        clockPair = new Pair(actualPinPadDate, actualTerminalDate);
                        setState(BundleOutputType.SystemClockUpdate);
                    }
                }
                break;
            }
            case SetDateAndTime: {
                Log.d("Bluepad50PinPad", "SetDateAndTime");
                if (error != null) {
                    Log.d("Bluepad50PinPad", "System clock not updated");
                }
                setState(BundleOutputType.SystemClockUpdateComplete);
                break;
            }
            case CardStatus: {
                Log.d("Bluepad50PinPad", "CardStatus");
                if (error != null) {
                    pendingErrors.add(error);
                    setState(BundleOutputType.Terminate);
                } else {
                    handleCardStatus(response);
                }
                break;
            }
            case KeyboardStatus: {
                if (error != null) {
                    pendingErrors.add(error);
                    setState(BundleOutputType.Terminate);
                    break;
                }
                Log.d("Bluepad50PinPad", "KeyboardStatus");
                break;
            }
            case StartFileLoad: {
                Log.d("Bluepad50PinPad", "StartFileLoad");
                // File load failures during per-transaction configuration terminate the
                // transaction. During initialisation they fail the initialisation and close. In
                // both cases pendingTransactionType is cleared, so the config is reloaded next
                // time.
                if (state == BundleOutputType.TransactionConfiguration && error != null) {
                    pendingTransactionType = null;
                    pendingErrors.add(error);
                    setState(BundleOutputType.Terminate);
                } else if (error != null) {
                    notifyInitialisationCompleted(false, error);
                    setState(BundleOutputType.Close);
                }
                break;
            }
            case WriteFile: {
                Log.d("Bluepad50PinPad", "WriteFile");
                if (state == BundleOutputType.TransactionConfiguration && error != null) {
                    pendingErrors.add(error);
                    setState(BundleOutputType.Terminate);
                    pendingTransactionType = null;
                } else if (error != null) {
                    notifyInitialisationCompleted(false, error);
                    setState(BundleOutputType.Close);
                }
                break;
            }
            case EndFileLoad: {
                Log.d("Bluepad50PinPad", "EndFileLoad");
                if (state == BundleOutputType.TransactionConfiguration) {
                    if (error != null) {
                        pendingErrors.add(error);
                        pendingTransactionType = null;
                        setState(BundleOutputType.Terminate);
                    } else {
                        // Remembering the loaded type lets ContactlessConfiguration skip the
                        // reload for the next transaction of the same type.
                        pendingTransactionType = transactionType;
                        outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.StartTransaction));
                    }
                } else if (error != null) {
                    notifyInitialisationCompleted(false, error);
                    setState(BundleOutputType.Close);
                    break;
                }
                if (state == BundleOutputType.TransactionConfiguration) break;
                // Initialisation counting: with three config files the counter goes 3, 2, 1, 0
                // across EndFileLoad responses, and only the last one triggers VerifyFileVersions.
                // Otherwise the single software file's count going from 1 to 0 triggers Restart.
                if (pendingConfigFiles > 0) {
                    if (--pendingConfigFiles != 0) break;
                    setState(BundleOutputType.VerifyFileVersions);
                    break;
                }
                if (pendingSoftwareCount <= 0 || --pendingSoftwareCount != 0) break;
                setState(BundleOutputType.Restart);
                break;
            }
            case RestartDevice: {
                Log.d("Bluepad50PinPad", "RestartDevice");
                if (error != null) {
                    notifyInitialisationCompleted(false, error);
                }
                // A restart closes the session whether or not an error came back.
                setState(BundleOutputType.Close);
                break;
            }
            case StartContactlessTransaction:
            case StartEMVTransaction: {
                Log.d("Bluepad50PinPad", "StartEMVTransaction/StartContactlessTransaction");
                if (error != null) {
                    handleCommandError(command, error);
                } else {
                    handleTransactionResponse(response);
                }
                break;
            }
            case ContinueEMVTransaction: {
                Log.d("Bluepad50PinPad", "ContinueEMVTransaction");
                if (error != null) {
                    handleCommandError(command, error);
                } else {
                    handleTransactionResponse(response);
                }
                break;
            }
            case KeyStatus: {
                Log.d("Bluepad50PinPad", "KeyStatus");
                if (error != null) {
                    notifyInitialisationCompleted(false, error);
                    setState(BundleOutputType.Close);
                } else if ((ResponseParser.getResponseCode(response).intValue() & 4) == 4) {
                    setState(BundleOutputType.KeyStatusCheckComplete);
                } else {
                    notifyInitialisationCompleted(false, CardEaseMobileErrorCode.PinpadConfigurationErrorCode.KeysNotLoaded);
                    setState(BundleOutputType.Close);
                }
                break;
            }
            case RetrieveNumber: {
                Log.d("Bluepad50PinPad", "RetrieveNumber");
                // Number entry matters only while a gratuity is requested. A timeout or cancel
                // means no tip, and any other error terminates.
                if (state != BundleOutputType.RequestGratuity) break;
                if (error != null) {
                    if (error.getCode() == CardEaseMobileErrorCode.Bluepad50ErrorCode.TimeOut.getCode() 
                        || error.getCode() == CardEaseMobileErrorCode.Bluepad50ErrorCode.ActionCancelled.getCode()) {
                        gratuityAmount = 0;
                        setState(BundleOutputType.GratuityComplete);
                        break;
                    }
                    gratuityAmount = 0;
                    pendingErrors.add(error);
                    setState(BundleOutputType.Terminate);
                    break;
                }
                gratuityAmount = ResponseParser.getAmount(response);
                setState(BundleOutputType.GratuityComplete);
                break;
            }
            case Abort: {
                Log.d("Bluepad50PinPad", "Abort");
                // An abort after the host approved or partially approved reverses the transaction.
                // A merchant cancel during fall-forward restores the saved contactless tags.
                // Anything else terminates.
                if (checkList.online && checkList.authorisationDone 
                        && (onlineTransaction.getStatus() == ProcessingState.approved 
                            || onlineTransaction.getStatus() == ProcessingState.declined)) {
                    setState(BundleOutputType.OnlineVoid);
                    break;
                }
                if (state == BundleOutputType.ContactlessFallforward 
                        && checkList.online && receiptFields != null) {
                    restoreContactlessFallback();
                } else {
                    setState(BundleOutputType.Terminate);
                }
                Log.d("Bluepad50PinPad", "default");
                break;
            }
            default: {
                Log.d("Bluepad50PinPad", "default");
            }
        }
    }
    
    /**
     * Maps device error codes to recovery paths. Code16999 and InvalidApplicationError fall back
     * to swipe. Code16997 falls forward to contact. Code16998 retries the contactless read after 3
     * s. Code16996 re-prompts after 3 s. Code16994 and Code16995 are ignored. All other codes
     * terminate.
     */
    public final void handleCommandError(DisplayMessage.CommandType type, CardEaseMobileErrorCode error) {
        if (error.getCode() == CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16999.getCode()
                || error.getCode() == CardEaseMobileErrorCode.TransactionErrorCode.InvalidApplicationError.getCode()) {
            if (properties.hasCardDataInputBit2()) {
                setState(BundleOutputType.EMVFallback);
            } else {
                pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.MagstripeInterfaceNotEnabledEMVFallbackNotPossible);
                setState(BundleOutputType.Terminate);
            }
            return;
        }
        if (error.getCode() == CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16997.getCode()) {
            if (!(properties.hasCardDataInputBit1() || properties.hasCardDataInputBit2())) {
                pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.EMVInterfaceNotEnabledContactlessFallForwardNotPossible);
                setState(BundleOutputType.Terminate);
            } else {
                setState(BundleOutputType.ContactlessFallforward);
            }
            return;
        }
        if (error.getCode() == CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16998.getCode()) {
            try {
                // The sleep blocks the writer thread, pausing all queued work for 3 s before the
                // read is restarted.
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }
            notifyProcessUpdate(ProcessUpdate.CardEntryPrompted);
            outgoingQueue.add(PinPadCommands.startContactlessTransactionCommand(amount, gratuityAmount, properties.getCurrency().getNumericCode(), properties.getCountryCode(), transactionType, 
                    properties.isNoCvmRefundsSupported()));
            return;
        }
        if (error.getCode() == CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16996.getCode()) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
            }
            interfaceType = InterfaceType.Unknown;
            notifyProcessUpdate(ProcessUpdate.CardEntryPrompted);
            outgoingQueue.add(Bluepad50Helper.buildPromptDisplay(resources, properties, contactlessReady, true));
            return;
        }
        if (error.getCode() == CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16994.getCode()
                || error.getCode() == CardEaseMobileErrorCode.Bluepad50ErrorCode.Code16995.getCode()) {
            return;
        }
        
        pendingErrors.add(error);
        // NoSmartcardInSlot after the host answer voids at once through a direct handleAction,
        // because the host may already have approved.
        if (error.getCode() == CardEaseMobileErrorCode.TransactionErrorCode.NoSmartcardInSlotError.getCode()) {
            if (type == DisplayMessage.CommandType.ContinueEMVTransaction) {
                checkList.inserted = false;
                handleAction(new PinPadAction(PinPadAction.ActionType.OnlineVoid));
            } else {
                setState(BundleOutputType.Terminate);
            }
        } else {
            setState(BundleOutputType.Terminate);
        }
    }

    public final void buildOnlineRequest(PinPadAction.ActionType type) {
        // Sends the follow-up host request for the given action. An offline notification is
        // dropped when a cancel was requested, and inserted is cleared so the result reads as
        // declined.
        checkList.ready = false;
        if (checkList.cancelRequested && type == PinPadAction.ActionType.OfflineNotification) {
            checkList.inserted = false;
            return;
        }
        Pair pairList = buildTagLists(emvTags);
        List requestProperties = (List) pairList.second;
        // A captured signature is sent as a base64 PNG property on every follow-up request.
        if (signature != null) {
            requestProperties.add(new ExtendedProperty("signature-image", signature.ToPngBase64()));
            requestProperties.add(new ExtendedProperty("signature-image-media-type", "image/png"));
        }
        // Voice referral notifications carry no DUKPT KSN property; the other requests include it
        // whenever a KSN was captured.
        if (type != PinPadAction.ActionType.VoiceReferralNotification) {
            if (ksn != null && ksn.length() > 0) {
                requestProperties.add(new ExtendedProperty("dukptproduct", "DT01"));
                requestProperties.add(new ExtendedProperty("dukptksn", ksn));
            }
        }
        switch (type) {
            case OnlineConfirmation: {
                // With immediate completion enabled, sales pass true to confirmTransaction; all
                // other cases pass false.
                if (FeatureFlags.INSTANCE.isImmediateCompletionEnabled()
                        && transactionType == TransactionTypeEnum.SALE) {
                    onlineResult = pinPadSession.confirmTransaction(onlineTransaction, (List) pairList.first, requestProperties,
                            track2, true, transactionType);
                    return;
                }
                onlineResult = pinPadSession.confirmTransaction(onlineTransaction, (List) pairList.first, requestProperties,
                        track2, false, transactionType);
                return;
            }
            case OnlineVoid: {
                // When the encrypted card tag is not in the rebuilt list, it is added back, and
                // the authorisation's property list replaces the one built above.
                if (encryptedCardTag != null && !hasEncryptedTag((List) pairList.first)) {
                    ((List) pairList.first).add(encryptedCardTag);
                    requestProperties = extendedProperties;
                }
                voidResult = pinPadSession.voidTransaction(onlineTransaction.getCardEaseReference(), (List) pairList.first,
                        requestProperties, track2);
                return;
            }
            case OfflineNotification: {
                String convertedAmount = CardDataUtils.addToString(amount, gratuityAmount);
                String convertedGratuity = CardDataUtils.longToString(gratuityAmount);
                // Offline sales go through sendOffline with the raw chip tags. Other types are
                // sent as a fresh authorisation with no gratuity string.
                if (transactionType == TransactionTypeEnum.SALE) {
                    onlineTransaction = pinPadSession.sendOffline(convertedAmount, amountType,
                            convertedGratuity, reference, interfaceType, emvTags, requestProperties,
                            checkList.cardRemoved);
                    return;
                }
                AuthorisationRequest request = new AuthorisationRequest(transactionType, convertedAmount, amountType,
                        null, reference, track2, pan, null, interfaceType, (List) pairList.first, requestProperties,
                        checkList.cardRemoved);
                onlineTransaction = pinPadSession.authorize(request);
                return;
            }
            case VoiceReferralNotification: {
                // inserted decides the referral outcome; VoiceReferralComplete sets it to true on
                // acceptance. The host reference and status are copied onto onlineTransaction so
                // later states read the referral result.
                VoiceReferralResult result = checkList.inserted ? VoiceReferralResult.Approved
                        : VoiceReferralResult.Declined;
                TransactionResult2 response = voiceResult = pinPadSession.sendVoiceReferral(onlineTransaction,
                        result, requestProperties);
                onlineTransaction.setCardEaseReference(response.getCardEaseReference());
                onlineTransaction.setStatus(voiceResult.getStatus());
                return;
            }
            default:
                return;
        }
    }

    public final void handleAction(PinPadAction action) {
        // Runs on the writer thread, or on it after the loop has ended. Each online step is
        // synchronous and then moves the state machine on through setState.
        switch(((PinPadAction)action).getAction()) {
            //initialisation
            case CheckConfiguration: {
                Log.d("Bluepad50PinPad", "Action: CheckConfiguration");
                setState(BundleOutputType.SystemClockCheck);
                break;
            }
            case CloseConnection: {
                Log.d("Bluepad50PinPad", "Action: CloseConnection");
                abort();
                break;
            }
            
            //transaction initialisation
            case ContactlessConfiguration: {
                // Contactless config is reloaded only when the transaction type differs from the
                // one last loaded and contactless is in use. Otherwise StartTransaction runs
                // inline, without a trip through the queue.
                if (transactionType != pendingTransactionType 
                        && contactlessReady) {
                    setState(BundleOutputType.TransactionConfiguration);
                } else {
                    handleAction(new PinPadAction(PinPadAction.ActionType.StartTransaction));
                }
                break;
            }
            case StartTransaction: {
                Log.d("Bluepad50PinPad", "Action: StartTransaction");
                resetTransactionState();
                setState(BundleOutputType.Start);
                break;
            }
            
            //transaction
            case OnlineAuthorisation: {
                Log.d("Bluepad50PinPad", "Action: OnlineAuthorisation");
                notifyProcessUpdate(ProcessUpdate.OnlineAuthorisation);
                sendOnlineAuthorisation();
                setState(BundleOutputType.OnlineAuthorisationComplete);
                break;
            }
            case OnlineConfirmation: {
                Log.d("Bluepad50PinPad", "Action: OnlineConfirmation");
                buildOnlineRequest(PinPadAction.ActionType.OnlineConfirmation);
                setState(BundleOutputType.OnlineConfirmationComplete);
                break;
            }
            case OnlineVoid: {
                Log.d("Bluepad50PinPad", "Action: OnlineVoid");
                buildOnlineRequest(PinPadAction.ActionType.OnlineVoid);
                setState(BundleOutputType.OnlineVoidComplete);
                break;
            }
            case OfflineNotification: {
                Log.d("Bluepad50PinPad", "Action: OfflineNotification");
                buildOnlineRequest(PinPadAction.ActionType.OfflineNotification);
                setState(BundleOutputType.OfflineNotificationComplete);
                break;
            }
            case VoiceReferralNotification: {
                Log.d("Bluepad50PinPad", "Action: VoiceReferralNotification");
                buildOnlineRequest(PinPadAction.ActionType.VoiceReferralNotification);
                setState(BundleOutputType.VoiceReferralNotificationComplete);
                break;
            }
            case MerchantTerminate: {
                Log.d("Bluepad50PinPad", "Action: MerchantTerminate");
                // Acts only while card reading is active. It records the merchant error and sets
                // online, which Complete and the Abort response read. It clears pending items and
                // sends an abort only when a card-side transaction is running.
                if (checkList.ready) {
                    pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.MerchantTerminatedTransaction);
                    checkList.online = true;
                    if (checkList.started) {
                        outgoingQueue.clear();
                        outgoingQueue.add(PinPadCommands.abortCommand());
                    }
                }
                break;
            }

            //transaction callbacks
            case SignatureVerificationCallback: {
                Log.d("Bluepad50PinPad", "Action: SignatureVerificationCallback");
                runSignatureVerification();
                break;
            }
            case VoiceReferralCallback: {
                Log.d("Bluepad50PinPad", "Action: VoiceReferralCallback");
                runVoiceReferral();
                break;
            }
            case IdVerificationCallback: {
                Log.d("Bluepad50PinPad", "Action: IdVerificationCallback");
                runIdVerification();
                break;
            }
            case PartialApprovalCallback: {
                Log.d("Bluepad50PinPad", "Action: PartialApprovalCallback");
                runPartialApproval();
                break;
            }
            default: {
                Log.d("Bluepad50PinPad", "Action: default");
            }
        }
    }

    public final void enqueueMessage(PinPadRequest request) {
        // For callers off the writer thread. Waking the slot makes a takeMessage blocked on an
        // empty queue return so the writer picks up the new item.
        outgoingQueue.add(request);
        messageSlot.interruptWait();
    }

    public void sendCommand(DisplayMessage command) throws PortWriteException {
        Log.d("Bluepad50PinPad", "sendCommand");
        Bluepad50Helper.noOpBytes(command.getData(), false);
        // The whole command is written in one call; a write failure propagates to CommandWriter,
        // which stops.
        connection.write(command.getData());
    }
    
    /**
     * Blocks until a response for the expected command has been handled. Unsolicited frames are
     * processed meanwhile without ending the wait; during an Abort they are dropped. A null take
     * ends the wait only once a cancel was requested. Returns false only when the port closed
     * first.
     */
    public final boolean waitForResponse(DisplayMessage.CommandType expectedCommandType) {
        Log.d("Bluepad50PinPad", "waitForResponse");
        PinPadMessage inputMessage;
        boolean hasMessage = false;
        while (!hasMessage && isReady()) {
            ArrayList data;
            if ((inputMessage = messageSlot.takeMessage()) != null) {
                data = inputMessage.getPayload();
                Bluepad50Helper.noOpList(data, true);
                switch (inputMessage.getType()) {
                    case Response: {
                        handleResponse(expectedCommandType, data);
                        break;
                    }
                    case Unsolicited: {
                        if (expectedCommandType == DisplayMessage.CommandType.Abort) {
                            Log.d("Bluepad50PinPad", "Abort interrupted by unsolicited response");
                            continue;
                        }
                        processUnsolicitedMessage(data);
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            } else if (!checkList.cancelRequested) {
                continue;
            }
            hasMessage = true;
        }
        return hasMessage;
    }
    
    /**
     * Returns true whenever any frame was taken. A response that arrives with no command pending
     * is consumed and dropped.
     */
    public final boolean processNextUnsolicited() {
        Log.d("Bluepad50PinPad", "waitForUnsolicitedMessage");
        PinPadMessage inputMessage;
        ArrayList data;
        if ((inputMessage = messageSlot.takeMessage()) != null) {
            data = inputMessage.getPayload();
            Bluepad50Helper.noOpList(data, true);
            switch (inputMessage.getType()) {
                case Unsolicited: {
                    processUnsolicitedMessage(data);
                    break;
                }
                default: {
                    break;
                }
            }
            return true;
        }
        return false;
    }

    private void sendConfigFiles() {
        // All files are counted before any upload is queued, so the EndFileLoad countdown starts
        // from the full total.
        pendingConfigFiles = 0;
        for (CardEaseMobileProperties.FileCategory category
                : (Set<CardEaseMobileProperties.FileCategory>) configFileMap.keySet()) {
            pendingConfigFiles += ((ArrayList) configFileMap.get(category)).size();
        }
        for (CardEaseMobileProperties.FileCategory category
                : (Set<CardEaseMobileProperties.FileCategory>) configFileMap.keySet()) {
            for (String fileName : (ArrayList<String>) configFileMap.get(category)) {
                // The device file id is parsed from the file name and sent in the start-load
                // command.
                byte fileId = Bluepad50Helper.parseHexByte(fileName);
                outgoingQueue.add(PinPadCommands.startFileLoadCommand(fileId));
                byte[] sendBuffer;
                // "c7,e4" is sent as stored. "d3,e7" sends the SALE contactless blob and refreshes
                // configByType. Other files are built from their parameter table, keyed by the id
                // as two hex digits; for example, byte 0xE7 formats as "E7" because %X treats a
                // negative byte as unsigned.
                if (fileName.equals("c7,e4")) {
                    sendBuffer = properties.getFileBytes(fileName, CardEaseMobileProperties.FileCategory.Configuration, null);
                } else if (fileName.equals("d3,e7")) {
                    sendBuffer = (byte[]) (configByType = loadContactlessConfig()).get(TransactionTypeEnum.SALE);
                } else {
                    byte[] parameterTable = properties.getFileBytes(fileName, category, null);
                    sendBuffer = ContactlessConfigUtil.buildConfigBytes(new String(parameterTable), 
                                String.format("%02X", Byte.valueOf(fileId)));
                }
                sendChunked(sendBuffer);
                outgoingQueue.add(PinPadCommands.endFileLoadCommand());
            }
        }
        // Clearing the map leaves ConfigUpdateVerification to recompute what still differs from
        // the device.
        configFileMap.clear();
    }

    private void sendSoftwareFiles() {
        // Only the first pending file is uploaded and the rest of the list is dropped. Its
        // EndFileLoad response triggers Restart, and the next ConfigUpdateCheck computes the
        // changed files again.
        pendingSoftwareCount = 1;
        String nextFileName = (String)pendingSoftwareFiles.get(0);
        byte fileId = Bluepad50Helper.parseHexByte(nextFileName);
        outgoingQueue.add(PinPadCommands.startFileLoadCommand(fileId));
        byte[] softwareBytes = properties.getFileBytes(nextFileName, CardEaseMobileProperties.FileCategory.Software, null);
        sendChunked(softwareBytes);
        outgoingQueue.add(PinPadCommands.endFileLoadCommand());
        pendingSoftwareFiles.clear();
    }

    public final void setState(BundleOutputType newState) {
        // Runs the entry action of the new state. It either queues commands and actions, which the
        // writer handles later, or transitions at once through a recursive setState. After a
        // nested call returns, state holds the innermost target.
        BundleOutputType previousState = state;
        state = newState;
        switch (state) {
            case Idle: {
                Log.d("Bluepad50PinPad", "Set state: Idle");
                scheduleIdleTimers(previousState);
                ClientStateNotifier.setState(ClientState.Idle);
                return;
            }
            case Close: {
                Log.d("Bluepad50PinPad", "Set state: Close Connection");
                // Pending items are dropped before closing, so nothing else is written to the
                // port.
                outgoingQueue.clear();
                abort();
                ClientStateNotifier.setState(ClientState.Idle);
                // A configuration-check session reports completion on every close.
                if (amountConfirmed) {
                    notifyCheckCompleted(true, null);
                }
                break;
            }
            case Restart: {
                Log.d("Bluepad50PinPad", "Set state: Restart");
                notifyRebooting(true);
                outgoingQueue.add(PinPadCommands.restartDeviceCommand());
                return;
            }
            case SystemClockCheck: {
                Log.d("Bluepad50PinPad", "Set state: System Clock Check");
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("CHECKING_CONFIGURATION"),
                        resources.getCodeTable("CHECKING_CONFIGURATION")));
                outgoingQueue.add(PinPadCommands.getDateAndTimeCommand());
                return;
            }
            case SystemClockUpdate: {
                Log.d("Bluepad50PinPad", "Set state: System Clock Update");
                Pair pair = clockPair;
                if (pair != null) {
                    Object first = pair.first;
                    if (first != null && pair.second != null
                            && Math.abs(((Date) first).getTime() - ((Date) clockPair.second).getTime()) > 60000L) {
                        Log.d("Bluepad50PinPad", "Set System Clock");
                        outgoingQueue.add(PinPadCommands.setDateAndTimeCommand(new Date()));
                        return;
                    }
                }
                setState(BundleOutputType.SystemClockUpdateComplete);
                return;
            }
            case SystemClockUpdateComplete: {
                Log.d("Bluepad50PinPad", "Set state:  System Clock Update Complete");
                clockPair = null;
                setState(BundleOutputType.GetFileVersions);
                return;
            }
            case GetFileVersions: {
                Log.d("Bluepad50PinPad", "Set state: Get File Versions");
                outgoingQueue.add(PinPadCommands.getInformationCommand());
                return;
            }
            case VerifyFileVersions: {
                Log.d("Bluepad50PinPad", "Set state: Verify File Versions");
                outgoingQueue.add(PinPadCommands.getInformationCommand());
                return;
            }
            case ConfigUpdateCheck: {
                Log.d("Bluepad50PinPad", "Set state: Configuration Check");
                // Device details are saved before any branching, so a configuration-check session
                // also stores them. Save failures are ignored.
                PinPadCapabilities capabilities = PinPadCapabilities.INSTANCE;
                capabilities.setContactlessSupported(Bluepad50Helper.isContactlessEnabled(deviceInfo));
                String firmwareVersion;
                if (deviceInfo.containsKey("c2")) {
                    firmwareVersion = Bluepad50Helper.listToVersionString((ArrayList) deviceInfo.get("c2"));
                } else {
                    firmwareVersion = null;
                }
                this.pinPadDetails.setMake("Mirivo");
                if (capabilities.isContactlessSupported()) {
                    this.pinPadDetails.setModel("BluePad-50 Ctls");
                } else {
                    this.pinPadDetails.setModel("BluePad-50");
                }
                this.pinPadDetails.setSerialNumber(Bluepad50Helper.listToDecimalString((ArrayList) deviceInfo.get("c9")));
                this.pinPadDetails.setFirmwareName(Bluepad50Helper.listToAsciiString((ArrayList) deviceInfo.get("c8")));
                this.pinPadDetails.setFirmwareVersion(firmwareVersion);
                try {
                    properties.setPointOfInteraction(this.pinPadDetails);
                    properties.save();
                } catch (StorageException ex) {}
                if (amountConfirmed) {
                    if (firmwareVersion != null) {
                        properties.setPointOfInteraction(this.pinPadDetails);
                        try {
                            properties.save();
                        } catch (StorageException ex) {}
                    }
                    setState(BundleOutputType.Close);
                    break;
                }
                // Contactless is used only when the device supports it and the configuration
                // enables the contactless input.
                contactlessReady = Bluepad50Helper.isContactlessEnabled(deviceInfo) && properties.hasCardDataInputBit3Or4();
                if (deviceInfo.containsKey("ce")) {
                    // The value in "ce" (1 or not) must agree with properties.isLiveMode(); a
                    // mismatch stops initialisation with IncompatibleOSWithAppMode.
                    boolean liveOs = ((Integer) ((ArrayList) deviceInfo.get("ce")).get(0)).intValue() == 1;
                    if (liveOs != properties.isLiveMode()) {
                        notifyInitialisationCompleted(false, CardEaseMobileErrorCode.PinpadConfigurationErrorCode.IncompatibleOSWithAppMode);
                        setState(BundleOutputType.Close);
                        break;
                    }
                    // Software updates take precedence. Configuration changes are checked only
                    // when no software file differs, and the software path ends in a restart.
                    ArrayList softwareFiles = Bluepad50Helper.getChangedSoftwareKeys(deviceInfo, properties);
                    pendingSoftwareFiles = softwareFiles;
                    if (softwareFiles != null && softwareFiles.size() > 0) {
                        setState(BundleOutputType.SoftwareFileUpdate);
                        break;
                    }
                    HashMap configFiles = Bluepad50Helper.getChangedConfigurations(deviceInfo, properties);
                    configFileMap = configFiles;
                    if (configFiles != null && !configFiles.isEmpty()) {
                        setState(BundleOutputType.ConfigurationFileUpdate);
                        break;
                    }
                    setState(BundleOutputType.ConfigurationFileUpdateComplete);
                    break;
                }
                // Without a "ce" entry the device software is treated as incompatible.
                notifyInitialisationCompleted(false, CardEaseMobileErrorCode.PinpadConfigurationErrorCode.FailedLoadingIncompatiblePinPadSoftware);
                setState(BundleOutputType.Close);
                break;
            }
            case ConfigUpdateVerification: {
                Log.d("Bluepad50PinPad", "Set state: ConfigUpdateVerification");
                // After an upload, any file that still differs means the update did not take;
                // initialisation stops with CheckNotComplete.
                HashMap configFiles = Bluepad50Helper.getChangedConfigurations(deviceInfo, properties);
                configFileMap = configFiles;
                if (configFiles != null && configFiles.size() > 0) {
                    Log.d("Bluepad50PinPad", "Config update failure");
                    setState(BundleOutputType.Close);
                    notifyInitialisationCompleted(false, CardEaseMobileErrorCode.PinpadConfigurationErrorCode.CheckNotComplete);
                    return;
                }
                setState(BundleOutputType.ConfigurationFileUpdateComplete);
                return;
            }
            case ConfigurationFileUpdate: {
                Log.d("Bluepad50PinPad", "Set state: Configuration File Update");
                notifyUpdatingConfiguration();
                // The "UPDATING" and "UPDATE_COMPLETE" displays bracket the uploads in queue
                // order, so the completion text appears only after the last EndFileLoad.
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("UPDATING"),
                        resources.getCodeTable("UPDATING")));
                sendConfigFiles();
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("UPDATE_COMPLETE"),
                        resources.getCodeTable("UPDATE_COMPLETE")));
                return;
            }
            case ConfigurationFileUpdateComplete: {
                Log.d("Bluepad50PinPad", "Set state: Configuration File Update Complete");
                setState(BundleOutputType.LanguageSelection);
                return;
            }
            case SoftwareFileUpdate: {
                Log.d("Bluepad50PinPad", "Set state: Software File Update");
                notifyUpdatingConfiguration();
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("UPDATING"),
                        resources.getCodeTable("UPDATING")));
                sendSoftwareFiles();
                return;
            }
            case LanguageSelection: {
                Log.d("Bluepad50PinPad", "Set state: Language Selection");
                outgoingQueue.add(PinPadCommands.setLanguageCommand(properties.getTerminalLanguage()));
                return;
            }
            case KeyStatusCheck: {
                Log.d("Bluepad50PinPad", "Set state: Key Status Check");
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("CHECKING_SECURITY_CONFIGURATION"),
                        resources.getCodeTable("CHECKING_SECURITY_CONFIGURATION")));
                outgoingQueue.add(PinPadCommands.keyStatusCommand());
                return;
            }
            case KeyStatusCheckComplete: {
                Log.d("Bluepad50PinPad", "Set state: Key Status Check Complete");
                // Idle is entered from this state, so scheduleIdleTimers shows the merchant text
                // at once before initialisation is reported as successful.
                setState(BundleOutputType.Idle);
                ClientStateNotifier.setState(ClientState.Idle);
                notifyInitialisationCompleted(true, null);
                return;
            }
            case Start: {
                Log.d("Bluepad50PinPad", "Set state: Start");
                notifyProcessUpdate(ProcessUpdate.StartingTransaction);
                outgoingQueue.add(PinPadCommands.cardStatusCommand());
                outgoingQueue.add(PinPadCommands.keyboardStatusCommand());
                // With tipping on the device, the amount is confirmed first. For example, Start
                // leads to AmountConfirmation, then AmountConfirmed, then StartGratuity (which
                // sets gratuityRequested), RequestGratuity, GratuityComplete, and back to Start.
                // There the flag skips the tip step and the card prompt is shown.
                if (TippingSettings.INSTANCE.isTipOnDevice() && !this.checkList.gratuityRequested) {
                    setState(BundleOutputType.AmountConfirmation);
                    return;
                }
                promptCardEntryStart();
                return;
            }
            case ContactlessStart: {
                Log.d("Bluepad50PinPad", "Set state: Contactless Start");
                outgoingQueue.add(PinPadCommands.startContactlessTransactionCommand(amount, gratuityAmount,
                        properties.getCurrency().getNumericCode(), properties.getCountryCode(), transactionType,
                        properties.isNoCvmRefundsSupported()));
                return;
            }
            case ContactlessFallforward: {
                Log.d("Bluepad50PinPad", "ICC or Swipe Requested By Contactless");
                this.interfaceType = InterfaceType.Unknown;
                // The fall-forward prompt leaves out contactless. A null command means no contact
                // input is enabled, so the transaction terminates.
                DisplayMessage command = Bluepad50Helper.buildPromptDisplay(resources, properties, false, false);
                if (command != null) {
                    outgoingQueue.add(command);
                    return;
                }
                this.pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.EMVAndMagstripeInterfacesNotEnabledContactlessFallForwardNotPossible);
                setState(BundleOutputType.Terminate);
                return;
            }
            case EMVFallback: {
                Log.d("Bluepad50PinPad", "Set state: EMV Fallback");
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("PLEASE_REMOVE_AND_SWIPE_CARD"),
                        resources.getCodeTable("PLEASE_REMOVE_AND_SWIPE_CARD")));
                // cardRemoved marks the transaction as a fallback for the authorisation request.
                this.checkList.cardRemoved = true;
                return;
            }
            case CardSwiped: {
                Log.d("Bluepad50PinPad", "Set state: Card Swiped");
                notifyProcessUpdate(ProcessUpdate.CardSwiped);
                this.interfaceType = InterfaceType.ContactMag;
                if (isAmountConfirmationRequired()) {
                    setState(BundleOutputType.AmountConfirmation);
                    return;
                }
                setState(BundleOutputType.OnlineAuthorisation);
                return;
            }
            case CardInserted: {
                Log.d("Bluepad50PinPad", "Set state: Card Inserted");
                notifyProcessUpdate(ProcessUpdate.SmartcardInserted);
                if (isAmountConfirmationRequired()) {
                    setState(BundleOutputType.AmountConfirmation);
                    return;
                }
                setState(BundleOutputType.StartEMV);
                return;
            }
            case AmountConfirmation: {
                Log.d("Bluepad50PinPad", "Set state: Amount Confirmation");
                // The displayed amount includes any gratuity, prefixed by the currency's character
                // code.
                String displayAmount = String.format("%s%s", properties.getCurrency().getCharCode(),
                        CardDataUtils.addAmount(amount, properties.getCurrency().getExponent(), gratuityAmount));
                HashMap map = new HashMap();
                map.put("amount", displayAmount);
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageWithParams("PLEASE_CONFIRM_AMOUNT2", map),
                        resources.getCodeTable("PLEASE_CONFIRM_AMOUNT2")));
                notifyProcessUpdate(ProcessUpdate.AmountConfirmationStarted);
                return;
            }
            case AmountConfirmed: {
                Log.d("Bluepad50PinPad", "Set state: Amount Confirmed");
                this.checkList.amountAccepted = true;
                notifyProcessUpdate(ProcessUpdate.AmountConfirmationCompleted);
                // The tip step runs after the amount is accepted if it has not run yet; the flow
                // then continues according to the card interface.
                if (TippingSettings.INSTANCE.isTipOnDevice() && !this.checkList.gratuityRequested) {
                    setState(BundleOutputType.StartGratuity);
                    return;
                }
                if (interfaceType == InterfaceType.ContactEMV) {
                    setState(BundleOutputType.StartEMV);
                    return;
                }
                if (interfaceType.isContactless()) {
                    // A contactless card that has already decided goes straight to signature or
                    // offline notification; otherwise it is authorised online.
                    if (checkList.signed && !checkList.keyed) {
                        setState(BundleOutputType.SignatureVerification);
                        return;
                    }
                    if (checkList.validated) {
                        setState(BundleOutputType.OfflineNotification);
                        return;
                    }
                    setState(BundleOutputType.OnlineAuthorisation);
                    return;
                }
                setState(BundleOutputType.OnlineAuthorisation);
                return;
            }
            case StartEMV: {
                Log.d("Bluepad50PinPad", "Set state: Start EMV");
                outgoingQueue.add(PinPadCommands.startEmvTransactionCommand(amount, gratuityAmount, transactionType,
                        properties.getCurrency().getNumericCode(), properties.getCountryCode(),
                        properties.isNoCvmRefundsSupported()));
                return;
            }
            case OnlineAuthorisation: {
                Log.d("Bluepad50PinPad", "Set state: Online Authorisation");
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("PROCESSING_TRANSACTION"),
                        resources.getCodeTable("PROCESSING_TRANSACTION")));
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.OnlineAuthorisation));
                return;
            }
            case OnlineAuthorisationComplete: {
                Log.d("Bluepad50PinPad", "Set state: Online Authorisation Complete");
                // authorisationDone is set before routing so the next 227 or 228 response keeps
                // processType as Online.
                this.checkList.authorisationDone = true;
                checkIdVerificationRequired();
                routeAfterOnlineAuthorisation();
                return;
            }
            case OnlineConfirmation: {
                Log.d("Bluepad50PinPad", "Set state: Online Confirmation");
                this.checkList.ready = false;
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.OnlineConfirmation));
                return;
            }
            case OnlineConfirmationComplete: {
                Log.d("Bluepad50PinPad", "Set state: Online Confirmation Complete");
                // Only an approved confirmation commits; any other status leaves transactionState
                // as it was.
                if (onlineResult.getStatus() == ProcessingState.approved) {
                    transactionState = TransactionStateEnum.Committed;
                }
                setState(BundleOutputType.Complete);
                return;
            }
            case OnlineVoid: {
                Log.d("Bluepad50PinPad", "Set state: Online Void");
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.OnlineVoid));
                return;
            }
            case OnlineVoidComplete: {
                Log.d("Bluepad50PinPad", "Set state: Online Void Complete");
                // A void the host does not approve is recorded as UnCommittedVoid.
                if (voidResult.getStatus() == ProcessingState.approved) {
                    transactionState = TransactionStateEnum.Void;
                } else {
                    transactionState = TransactionStateEnum.UnCommittedVoid;
                }
                setState(BundleOutputType.Complete);
                return;
            }
            case OfflineNotification: {
                Log.d("Bluepad50PinPad", "Set state: Offline Notification");
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.OfflineNotification));
                return;
            }
            case OfflineNotificationComplete: {
                Log.d("Bluepad50PinPad", "Set state: Offline Notification Complete");
                // Errors from the offline notification are merged. Only an approved answer commits
                // and marks the result approved.
                if (this.onlineTransaction != null) {
                    this.pendingErrors.addAll(this.onlineTransaction.getErrors());
                }
                if (this.onlineTransaction == null || this.onlineTransaction.getStatus() == ProcessingState.serverUnavailable) {
                    this.checkList.inserted = false;
                } else if (this.onlineTransaction.getStatus() == ProcessingState.approved) {
                    this.checkList.inserted = true;
                    transactionState = TransactionStateEnum.Committed;
                }
                setState(BundleOutputType.Complete);
                return;
            }
            case Complete: {
                Log.d("Bluepad50PinPad", "Set state: Complete");
                // Clearing the queue drops any pending display or action, so the result display is
                // the next thing written.
                outgoingQueue.clear();
                String balance;
                String balanceText;
                // A contactless balance is shown only when the Visa application data carries one.
                if (this.interfaceType.isContactless() && (balance = CardDataUtils.getVisaAppData(emvTags)) != null) {
                    balanceText = CardDataUtils.addAmount(balance, properties.getCurrency().getExponent(), 0L);
                } else {
                    balanceText = null;
                }
                if (!this.checkList.online) {
                    outgoingQueue.add(Bluepad50Helper.buildResultDisplay(checkList.inserted, checkList.pinEntered,
                            resources, this.onlineTransaction, balanceText, properties.getCurrency()));
                } else {
                    outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("TRANSACTION_TERMINATED"),
                            resources.getCodeTable("TRANSACTION_TERMINATED")));
                }
                // inserted decides the result: with a declined online status it is reported as a
                // partial approval, otherwise as an approval; without inserted it is a decline.
                if (this.checkList.inserted) {
                    if (this.onlineTransaction != null
                            && this.onlineTransaction.getStatus() == ProcessingState.declined) {
                        transactionResult = TransactionResultEnum.PartialApproval;
                    } else {
                        transactionResult = TransactionResultEnum.Approved;
                    }
                } else {
                    transactionResult = TransactionResultEnum.Declined;
                }
                Bluepad50Helper.createTransaction(this.onlineTransaction, amount, gratuityAmount,
                        properties.getCurrency(), transactionDate, location, transactionResult, transactionState,
                        transactionType, cancelled, this.interfaceType == InterfaceType.ContactEMV, properties,
                        emvTags, getMaskedPan(), pan, true, this.interfaceType.isContactless(), pinVerified);
                // The receipt data is read back from the transaction details stored just above.
                ReceiptData data = ReceiptData.createReceiptData(properties.getTransactionDetailsValue());
                StandaloneTransactionResult result = new StandaloneTransactionResult(transactionResult,
                        transactionState, Bluepad50Helper.getTertiaryRef(this.onlineTransaction), transactionType,
                        Bluepad50Helper.getPrimaryRef(this.onlineTransaction), getMaskedPan(),
                        CardDataUtils.addToString(amount, gratuityAmount),
                        Bluepad50Helper.getQuaternaryRef(this.onlineTransaction),
                        CardDataUtils.formatLocalDateTime(this.onlineTransaction, transactionDate),
                        CardDataUtils.getCardEaseReference(this.onlineTransaction), data, getCardHash(),
                        getCardIdentifier(), properties.getCurrency());
                result.setCardSchemeId(getCardSchemeId());
                AuthorisationResult transaction = this.onlineTransaction;
                result.setAcquirerResponseCode(transaction != null ? transaction.getAcquirerResponseCode() : null);
                // Idle is set before notifying, so the app can start the next transaction from
                // within the callback, which startTransaction only permits in Idle.
                setState(BundleOutputType.Idle);
                notifyTransactionResult(result, this.pendingErrors);
                return;
            }
            case Terminate: {
                Log.d("Bluepad50PinPad", "Set state: Terminate");
                outgoingQueue.clear();
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("TRANSACTION_TERMINATED"),
                        resources.getCodeTable("TRANSACTION_TERMINATED")));
                ArrayList tags = emvTags;
                // Once any card data was captured, the termination is reported as a declined
                // transaction carrying that data; otherwise only the errors are reported.
                if (tags != null && tags.size() > 0 || track2 != null && pan != null && ksn != null) {
                    this.checkList.inserted = false;
                    setState(BundleOutputType.Complete);
                    return;
                }
                setState(BundleOutputType.Idle);
                notifyErrors(this.pendingErrors);
                return;
            }
            case SignatureVerification: {
                Log.d("Bluepad50PinPad", "Set state: Signature Verification");
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.SignatureVerificationCallback));
                return;
            }
            case SignatureVerificationComplete: {
                Log.d("Bluepad50PinPad", "Set state: Signature Verification Complete");
                // Clears the details stored for the receipt screen in runSignatureVerification.
                properties.setTransactionDetails(null);
                routeAfterSignature();
                return;
            }
            case StartGratuity: {
                Log.d("Bluepad50PinPad", "Set state:  Start Gratuity");
                notifyProcessUpdate(ProcessUpdate.GratuityStarted);
                this.checkList.gratuityRequested = true;
                outgoingQueue.add(PinPadCommands.displayTextCommand(resources.getMessageLines("ENTER_GRATUITY"),
                        resources.getCodeTable("ENTER_GRATUITY")));
                return;
            }
            case RequestGratuity: {
                Log.d("Bluepad50PinPad", "Set state: Request Gratuity");
                outgoingQueue.add(PinPadCommands.retrieveNumberCommand(properties.getCurrency().getExponent(),
                        properties.getCurrency().getCharCode()));
                return;
            }
            case GratuityComplete: {
                Log.d("Bluepad50PinPad", "Set state: Gratuity Complete");
                notifyProcessUpdate(ProcessUpdate.GratuityCompleted);
                // A maximum of -1 means no limit. For example, a maximum of 10000, amount "9000"
                // and a tip of 1500 give 10500, which terminates with AmountTooLarge.
                if (properties.getMaximumAmountMinorUnits() != -1
                        && Long.parseLong(amount) + gratuityAmount > properties.getMaximumAmountMinorUnits()) {
                    this.pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.AmountTooLarge);
                    setState(BundleOutputType.Terminate);
                    return;
                }
                setState(BundleOutputType.Start);
                return;
            }
            case VoiceReferral: {
                Log.d("Bluepad50PinPad", "Set state: Voice Referral");
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.VoiceReferralCallback));
                return;
            }
            case VoiceReferralComplete: {
                Log.d("Bluepad50PinPad", "Set state: Voice Referral Complete");
                // checkList.declined is true when the referral was accepted. A required signature
                // goes through SignatureVerification, whose routing then sends the approved
                // referral notification. Otherwise inserted marks the notification as approved.
                if (this.checkList.declined) {
                    if ((interfaceType == InterfaceType.ContactEMV || interfaceType.isContactless())
                            && checkList.signed && !checkList.keyed
                            || interfaceType == InterfaceType.ContactMag && properties.isSignatureCheckRequired()) {
                        setState(BundleOutputType.SignatureVerification);
                        return;
                    }
                    this.checkList.inserted = true;
                }
                setState(BundleOutputType.VoiceReferralNotification);
                return;
            }
            case VoiceReferralNotification: {
                Log.d("Bluepad50PinPad", "Set state: Voice Referral Notification");
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.VoiceReferralNotification));
                return;
            }
            case VoiceReferralNotificationComplete: {
                Log.d("Bluepad50PinPad", "Set state: Voice Referral Notification Complete");
                // Only an approved referral notification commits the transaction.
                if (voiceResult.getStatus() == ProcessingState.approved) {
                    transactionState = TransactionStateEnum.Committed;
                }
                setState(BundleOutputType.Complete);
                return;
            }
            case IdVerification: {
                Log.d("Bluepad50PinPad", "Set state: Id Verification");
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.IdVerificationCallback));
                return;
            }
            case IdVerificationComplete: {
                Log.d("Bluepad50PinPad", "Set state: Id Verification Complete");
                // A verified ID confirms the transaction; a refusal or a cancel voids it.
                if (this.checkList.idVerified) {
                    this.checkList.inserted = true;
                    setState(BundleOutputType.OnlineConfirmation);
                    return;
                }
                setState(BundleOutputType.OnlineVoid);
                return;
            }
            case PartialApprovalConfirmation: {
                Log.d("Bluepad50PinPad", "Set state: Partial Approval Confirmation");
                outgoingQueue.add(new PinPadAction(PinPadAction.ActionType.PartialApprovalCallback));
                return;
            }
            case PartialApprovalConfirmationComplete: {
                Log.d("Bluepad50PinPad", "Set state: Partial Approval Confirmation Complete");
                // finished is true when the partial amount was accepted. The condition is true
                // when no signature is needed, which leads to confirmation; otherwise a signature
                // is collected first. A refusal voids.
                if (this.checkList.finished) {
                    if ((interfaceType != InterfaceType.ContactEMV && !interfaceType.isContactless()
                            || !checkList.signed || checkList.keyed)
                            && (interfaceType != InterfaceType.ContactMag || !properties.isSignatureCheckRequired())) {
                        this.checkList.inserted = true;
                        setState(BundleOutputType.OnlineConfirmation);
                        return;
                    }
                    setState(BundleOutputType.SignatureVerification);
                    return;
                }
                setState(BundleOutputType.OnlineVoid);
                return;
            }
            case TransactionConfiguration: {
                Log.d("Bluepad50PinPad", "Transaction configuration");
                // On success, nothing more happens here. The EndFileLoad response later queues
                // StartTransaction.
                if (!sendTransactionConfig(transactionType)) {
                    this.pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.UnableToStartPinpadTransaction);
                    setState(BundleOutputType.Terminate);
                    return;
                }
                break;
            }
            default: {
                Log.d("Bluepad50PinPad", "Set state: default");
                return;
            }
        }
    }
    
    /**
     * Broadcast actions for the two idle alarms. Each is matched by the IntentFilter its receiver
     * registers in scheduleIdleTimers.
     */
    private static final String IDLE_CLOSE_INTENT = "com.tellalix.cardeasemobile.gui.idleClose";
    private static final String IDLE_MESSAGE_INTENT = "com.tellalix.cardeasemobile.gui.idleMessage";
    
    //idle timers
    public BroadcastReceiver idleCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Bluepad50PinPad", "close connection awake");
            if (isIdleCloseScheduled() && state == BundleOutputType.Idle) {
                Log.d("Bluepad50PinPad", "ADDING CLOSE ACTION");
                enqueueMessage(new PinPadAction(PinPadAction.ActionType.CloseConnection));
                try {
                    context.unregisterReceiver(idleCloseReceiver);
                } catch (IllegalArgumentException ex){}
            }
        }
    };
    
    /**
     * Shows the merchant text again if the session is still Idle when the alarm fires. It stays
     * registered until scheduleIdleTimers or cancelIdleAlarms removes it.
     */
    public BroadcastReceiver idleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Bluepad50PinPad", "setIdleMessage awake");
            if (isIdleMessageScheduled() && state == BundleOutputType.Idle) {
                Log.d("Bluepad50PinPad", "SENDING IDLE MESSAGE");
                String[] lines = Bluepad50Helper.splitReceiptLines(properties.getMerchantNameAddress());
                enqueueMessage(PinPadCommands.displayTextCommand(lines, resources.getMessageLines("Code_table")[0]));
            }
        }
    };
    
}
