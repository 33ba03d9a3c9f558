/*
 * Drives a Bluetooth PIN pad through a sale or refund, a configuration or kernel update, or a
 * version check. A ResponseReceiver thread rebuilds STX/ETX frames, checks their XOR parity,
 * answers ACK or NAK, and passes each new request to the worker thread in TransactionProcessor.run
 * through a one-slot RequestQueue. The worker dispatches each request through handleRequest. The
 * handlers parse separator-delimited fields, call pinPadSession to authorise, confirm, void or
 * refer the payment, and record the outcome in shared fields that run reads at the end. Operator
 * ID checks and signature capture block the worker on lock until prepareCommand or verifySignature
 * releases it.
 */
package com.tellalix.cardeasemobile;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.tellalix.AuthorisationEntity;
import com.tellalix.ExtendedProperty;
import com.tellalix.ICCTag;
import com.tellalix.ICCTagValueType;
import com.tellalix.VoiceReferralResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

class BluetoothPinPad extends PinPad {

	/**
	 * Set by prepareCommand from the operator's answer and read by handleChipRequest once
	 * waitForIdVerification returns. It is written on the caller's thread and read on the worker,
	 * hence volatile. startTransaction resets it to false, so an interrupted wait leaves the check
	 * failed.
	 */
	public volatile boolean idVerified;

	public boolean pinPadFlag;

	/**
	 * Counts wrong operator PINs entered in prepareCommand for the current ID check.
	 * waitForIdVerification sets it back to zero before each wait, so the retry limit applies per
	 * check, not per transaction.
	 */
	public int operatorPinAttempts;

	/**
	 * While true, run sends the initialisation request before starting a transaction. It is
	 * cleared after the first acknowledged initialisation, so later transactions on the same
	 * object skip that step. startTransactionThread and restartTransaction also start their
	 * threads only while it is true.
	 */
	public boolean configReady = true;

	/**
	 * Raised to 1 when the initialisation acknowledgement's second field is exactly "1", and
	 * nothing in this class sets it back. At 0 the card details field is sent whole with a
	 * key-name property. At 1 it is split at 0x1F into card details and a KSN, and every tag list
	 * that contains "D700" also gains "D800".
	 */
	public int configLevel = 0;

	/**
	 * Collects the payload bytes of one outgoing frame in order; sendFrame adds STX, ETX and the
	 * parity byte. Each char is cast to a byte, which keeps only its low eight bits, so only
	 * single-byte characters arrive as written.
	 */
	public class MessageBuilder {

		public ArrayList bytes;

		public MessageBuilder() {
			bytes = new ArrayList();
		}

		public void addChar(char b) {
			bytes.add((byte) b);
		}

		public void addByte(int b) {
			bytes.add((byte) b);
		}

		/**
		 * A null string adds nothing, so a missing optional value leaves an empty field between
		 * the separators around it.
		 */
		public void addString(String s) {
			if (s != null) {
				char[] c = s.toCharArray();
				for (int i = 0; i < c.length; i++) {
					bytes.add((byte) c[i]);
				}
			}
		}

		// Field separator (FS)
		public void addSeparator() {
			bytes.add((byte) 0x1c);
		}

		public void addDate(Date d) {
			if (d != null) {
				// Always 12 ASCII digits, two each for year, month, day, hour, minute and second.
				// Locale.US keeps the digits ASCII whatever the device locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss",
						Locale.US);
				char[] c = sdf.format(d).toCharArray();
				for (int i = 0; i < c.length; i++) {
					bytes.add((byte) c[i]);
				}
			}
		}

		/**
		 * Returns the live list rather than a copy, so later additions to the builder change what
		 * the caller sees.
		 */
		public ArrayList getBytes() {
			return bytes;
		}
	}

	/**
	 * Thrown by handleChipRequest when an issuer response code, auth code or script fails its
	 * checks. handleRequest turns it into a failure reply with InvalidIssuerResponse.
	 */
	public class InvalidResponseException extends Exception {

		private static final long serialVersionUID = -7762550801117467544L;

		private InvalidResponseException() {
			super();
		}
	}

	/**
	 * Thrown when a required configuration value is null. handleRequest maps it to
	 * TerminalConfigurationError, while run maps it to initialisation or start errors.
	 */
	public class MissingConfigurationException extends Exception {

		private static final long serialVersionUID = -1530437322694146022L;

		private MissingConfigurationException() {
			super();
		}
	}
	
	/**
	 * Thrown by buildChipRequest when no merchant value, terminal id or account field exists for
	 * the card's key; handleRequest maps it to CardSchemeNotSupported.
	 */
	public class MissingKeyDataException extends Exception {
		
		private static final long serialVersionUID = 2182360383498238825L;

		private MissingKeyDataException() {
			super();
		}
	}
	
	/**
	 * Thrown by buildChipRequest when an application version or action code lookup returns null;
	 * handleRequest maps it to ApplicationNotSupported.
	 */
	public class MissingCardDataException extends Exception {

		private static final long serialVersionUID = 5146566041415674840L;

		private MissingCardDataException() {
			super();
		}
	}
	
	/**
	 * Rejects an invalid device name before anything is opened. Otherwise it creates the
	 * connection, then the processor and session that the connection's callbacks use; the listener
	 * reads transactionThread only when a callback fires.
	 */
	public BluetoothPinPad(CardEaseMobileProperties p,
			IPinPadConnectionListener cl, ICardEaseMobileListener listener,
			Context context) throws BluetoothConnectionException {
		super(p, cl, listener, context);

		String deviceName = p.getPinPadName();
		if (!DeviceNameMatcher.isValidName(deviceName)) {
			throw new BluetoothConnectionException(
					CardEaseMobileErrorCode.PortCommsConnectionErrorCode.NoDeviceSelected);
		} else {
			ClientStateNotifier.setState(ClientState.ConnectingToPinPad);
			connection = new BluetoothPortComms(
					deviceName, new CommsListener() {

						@Override
						public void onConnectionChanged(boolean connected) {
							if (connected) {
								Log.d("PosMatePinPad", "PosMate PinPad connected");
								// Reports the connection first, then lets startTransactionThread
								// decide whether a configuration or kernel update must run before
								// the device is reported initialised.
								notifyConnected(true, null);
								transactionThread.startTransactionThread();
							} else {
								ClientStateNotifier.setState(ClientState.Idle);
								notifyConnected(
										false,
										CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
							}
						}

						@Override
						public void onDisconnected() {
							Log.d("PosMatePinPad", "PosMate PinPad disconnected");
							// Aborting first sets the processor to failed and interrupts the
							// worker, so any wait on the request queue or on a reply byte ends
							// before listeners hear of the disconnect.
							transactionThread.abortTransaction();
							notifyDisconnected();
						}
					});
			transactionThread = new TransactionProcessor();
			pinPadSession = new TransactionRequester(p);
		}
	}

	@Override
	public boolean isReady() {
		return connection.isOpen();
	}

	@Override
	public void startTransaction(String transactionAmount,
			CardEaseMobileAmountTypeEnum transactionAmountType,
			String transactionReference, TransactionTypeEnum type,
			CardEaseMobileProperties p) {
		properties = p;
		// A new session is built from the properties passed with each transaction, so settings
		// changed between transactions take effect. The processor itself refuses to start while a
		// pass is running.
		pinPadSession = new TransactionRequester(properties);
		transactionThread.startTransaction(transactionAmount,
				transactionAmountType, transactionReference, type);
	}

	@Override
	public boolean verifySignature(Signature sig) {
		// Returns false unless the worker is blocked on lock with connected set, as
		// runSignatureVerification leaves it. The signature is stored before connected is cleared
		// and the lock notified, so the worker sees it as soon as it wakes.
		synchronized (lock) {
			
			if(!connected){
				return false;
			} else {
				transactionThread.setSignature(sig);
				connected = false;
				lock.notify();
			}
		}
		return true;
	}

	/**
	 * Holds all state of one transaction or update pass, plus the logic run on the worker thread.
	 * Each start replaces the ResponseWaiter, RequestQueue and ResponseReceiver, so a new pass
	 * never sees bytes or frames left over from an old one.
	 */
	public class TransactionProcessor implements Runnable {

		/**
		 * run keeps reading requests only while state is STATE_RUNNING. setError moves it to
		 * STATE_FAILED and handlers move it to STATE_COMPLETE. Starting at STATE_FAILED lets the
		 * first start call pass its state != STATE_RUNNING check.
		 */
		private static final int STATE_RUNNING = 0;
		private static final int STATE_FAILED = 1;
		private static final int STATE_COMPLETE = 2;

		public Thread worker;

		public ResponseReceiver responseReceiver;

		/**
		 * Written on the worker and by abortTransaction from other threads. The queue and the
		 * waiter read it to decide whether an interrupt ends a wait, hence volatile.
		 */
		public volatile int state = STATE_FAILED;

		/**
		 * Marks that a result was reached, such as a committed or voided payment. run finishes the
		 * transaction when this is set, even if state later became STATE_FAILED.
		 */
		public boolean transactionComplete;

		/**
		 * Set by startTransactionThread when configuration files need uploading. Like
		 * updateRequired, it selects an update branch in run and is cleared at the end of run.
		 */
		public boolean restartPending;

		/**
		 * Set when the stored last kernel version is non-empty and differs from the version
		 * recorded for the PIN pad. run then compares the versions and may upload a new kernel.
		 */
		public boolean updateRequired;

		public RequestQueue requestQueue;
		public ResponseWaiter responseWaiter;

		/**
		 * The chip result frame whose third byte is '3', kept when a signature must be checked
		 * first, so handleSignatureResult or run can later confirm or void with its data.
		 */
		public ArrayList chipResponse;
		/**
		 * The online chip request frame, kept so run can send a reversal through
		 * authoriseOnlinePin when no later chip result frame was kept.
		 */
		public ArrayList chipRequest;
		/**
		 * The first chip result frame, whose third byte is '1'. handleChipResult reads its
		 * response code, referral and cashback flag bytes at offsets derived from its first field.
		 */
		public ArrayList chipRequestData;
		public String referralNumber;

		/**
		 * Holds an ASCII digit byte set in handleChipResult. 0x30 goes straight to authorisation
		 * or referral; 0x31 routes through signature verification first.
		 */
		public int cashbackFlag;
		
		/**
		 * Outcome of the last online authorisation (approved, voided or rejected), reset to
		 * serverUnavailable for each transaction. Signature, chip result and failure handling read
		 * it to choose between confirming, voiding or sending a referral result.
		 */
		public ProcessingState accountType;

		public String amount;
		public CardEaseMobileAmountTypeEnum amountType;
		public String transactionReference;
		public TransactionTypeEnum transactionType;
		public Date transactionDate;
		public Vector iccTags;
		public TransactionStateEnum transactionState;
		public TransactionResultEnum transactionResult;

		public EntryMode entryMode;

		/**
		 * A second amount in minor units parsed from the PIN pad. It is added to amount for the
		 * maximum-amount check and also sent to the server on its own. It stays 0 when the field
		 * is empty.
		 */
		public long amountValue;

		public String applicationLabel;
		public String merchantAccountKey;
		public String panSequence;
		public String pan;
		public String terminalId;
		public String merchantAccountField;
		public String secondaryData;

		/**
		 * Last known device location, captured just before an online authorisation and copied into
		 * the saved transaction record.
		 */
		public Location location;
		
		public String cachedPan;

		/**
		 * Set from the card's CVM results in handleChipResult. buildTransactionResult marks a chip
		 * record as PIN verified when it is true.
		 */
		public boolean onlinePinRequired;

		/**
		 * The PIN block and its KSN come from the first phase of the online chip request.
		 * authoriseChipResponse and authoriseOnlinePin forward them only when both are non-empty.
		 */
		public String onlinePinBlock;
		public String onlinePinKsn;
		/**
		 * KSN split out of the swiped data by authoriseSwipe and reused by the later confirm and
		 * void calls for the same swipe.
		 */
		public String dukptKsn;

		/**
		 * Filled by parseVersion from the version reply. run compares kernelVersion with the
		 * version stored in properties to decide on updates.
		 */
		public String kernelVersion;
		public String serialNumber;

		/**
		 * Outcome flags of the kernel update branch of run. They are reset before each comparison
		 * and read at the end of run to choose the initialisation result code.
		 */
		public boolean softwareLoadFailed;
		public boolean cardDataLoaded;
		public boolean configMatched;

		public final String getTransactionId() {
			// Null until the server has answered, since onlineTransaction is reset for each
			// transaction.
			TransactionResult2 onlineResult = onlineTransaction;
			if(onlineResult != null){
				 return onlineResult.getCardEaseReference();
			}
			return null;
		}
		
		public final void setError(CardEaseMobileErrorCode.TransactionErrorCode e) {
			// Any error marks the pass failed, which ends run's request loop after the current
			// reply has been sent. pendingErrors is a set, so a code added twice is kept once.
			// Before the first transaction it is null, and the error is dropped.
			state = STATE_FAILED;
			Set curr = pendingErrors;
			if (curr != null) {
				curr.add(e);
			}
		}

		public final void addErrors(CardEaseMobileErrorCode.TransactionErrorCode[] e) {
			state = STATE_FAILED;
			Set curr = pendingErrors;
			if (curr != null) {
				for (int i = 0; i < e.length; i++) {
					curr.add(e[i]);
				}
			}
		}

		public final void finishTransaction() {
			// Builds the record once and uses it for storage, receipt and result, so all three
			// agree. Storage failures are ignored so the listener still gets the result. ICC tags
			// are saved only for chip entry.
			Transaction2 t = buildTransactionResult();

			try {
				properties.saveLastTransactionDetails(t);
			} catch (StorageException e) {

			}
			
			try {
				if (entryMode == EntryMode.ICC) {
					properties.saveLastTransactionIccTags(t.getTags());
				}
			} catch (StorageException e) {
				
			}

			ReceiptData receiptInfo = ReceiptData
					.createReceiptData(t);
			
			StandaloneTransactionResult result =new StandaloneTransactionResult(
					this.transactionResult,
					this.transactionState,
					this.getCardReference(),
					this.transactionType,
					this.getTransactionId(),
					this.getTrack(6),
					CardDataUtils.addToString(this.amount,
							this.amountValue),
					this.getResponseMessage(),
					CardDataUtils.formatLocalDateTime(onlineTransaction,
							this.transactionDate),
					CardDataUtils.formatUtcDateTime(onlineTransaction),
					receiptInfo,
					getCardHash(),
					getCardIdentifier(),
					properties.getCurrency());

			notifyTransactionResult(result,pendingErrors);
		}

		public final Transaction2 buildTransactionResult() {
			// Collects the per-transaction fields into one record. The PAN and scheme come from
			// the online result, so both are null if the server never answered.
			AuthorisationResult auth = onlineTransaction;
			Transaction2 t = new Transaction2(amount, amountValue,
					properties.getCurrency(), getCardReference(),
					getTransactionId(),
					auth != null ? auth.getPan() : null,
					auth != null ? auth.getCardScheme() : null,
					CardDataUtils.formatLocalDateTime(onlineTransaction, transactionDate),
					location, transactionResult, transactionState, entryMode,
					transactionType, null);
			// terminalId goes into the authorisation note. applicationLabel, when known, goes into
			// the authorisation code a few lines below.
			t.setAuthorisationNote(terminalId);
			t.setReceiptReferenceFromString(getTrack(6));
			TransactionResult2 result = onlineTransaction;
			if (result != null) {
				// Only a server status of rejected marks the record voided. Without an online
				// result the flag is left as Transaction2 creates it.
				t.setVoided(result.getStatus() == ProcessingState.rejected);
			}
			String label = applicationLabel;
			if (label != null) {
				t.setAuthorisationCode(label);
			}
			if (cancelled) {
				t.setCancelled(true);
			}
			// Merchant key, PAN sequence, PIN-verified mark and collected tags apply to chip entry
			// only; swiped records carry none of them.
			if (entryMode == EntryMode.ICC) {
				t.setMerchantId(merchantAccountKey);
				t.setOriginalReference(getPanSequence());
				if (onlinePinRequired) {
					t.markPinVerified();
				}
				t.addTags(iccTags);
			}
			return t;
		}

		// Frame layout: STX, payload, ETX, XOR of payload and ETX
		public final void sendFrame(MessageBuilder messageBuilder)
				throws CommsWriteException {
			// Parity covers the payload and ETX but not STX, matching the receiver. Example:
			// payload '1','3','1' (0x31, 0x33, 0x31) gives 0x31^0x33 = 0x02, ^0x31 = 0x33, ^0x03 =
			// 0x30, so the frame is 02 31 33 31 03 30.
			ArrayList ab = messageBuilder.getBytes();
			byte[] sb = new byte[ab.size() + 3];
			int j = 0;
			int parity = 0;
			sb[j++] = 0x02;
			for (int i = 0; i < ab.size(); i++, j++) {
				sb[j] = (Byte) ab.get(i);
				parity = parity ^ (Byte) ab.get(i);
			}
			sb[j++] = 0x03;
			parity = parity ^ 0x03;
			sb[j] = (byte) parity;

			connection.write(sb);
		}

		/**
		 * Largest slice of a file sent between two acknowledgements in uploadFile.
		 */
		private static final int MAX_DATA_BLOCK_SIZE = 1024;

		public final boolean sendWithRetry(MessageBuilder message)
				throws CommsWriteException, InterruptedException {
			// Sends the same frame up to three times, and each try waits up to 3 seconds for a
			// reply byte. A NAK, EOT or timeout counts as a failure, so false means three tries
			// got no ACK.
			int attempts = 0;
			boolean success;
			do {
				sendFrame(message);
				success = isAckReceived();
				attempts++;
			} while (!success && attempts < 3);
			return success;
		}

		public final boolean isAckReceived() throws InterruptedException {
			// A timeout leaves the waiter's value at 0, which also reads as no ACK.
			return (responseWaiter.waitForResponse() == 0x06);
		}

		public final boolean sendDataBlock(long fileSize, byte[] fileBytes,
				int dataLength) throws CommsWriteException, InterruptedException {
			// The first data block goes out with the length header, and one ACK covers both.
			sendLength(fileSize, fileBytes, dataLength);
			if (!isAckReceived()) {
				return false;
			}
			return true;
		}

		public final boolean sendDataChunk(byte[] fileBytes, int startPosition,
				int length) throws CommsWriteException, InterruptedException {
			sendChecksum(fileBytes, startPosition, length);
			if (!isAckReceived()) {
				return false;
			}
			return true;
		}

		public final void sendLength(long fileSize, byte[] fileBytes, int dataLength)
				throws CommsWriteException {
			// Five bytes: STX, then the file size as a 32-bit big-endian number. Example: 3000
			// bytes is 0x00000BB8, sent as 02 00 00 0B B8, followed by the first block and its
			// CRC.
			byte[] sb = new byte[5];
			sb[0] = 0x02;

			sb[1] = (byte) ((int) (fileSize >> 24) & 0xff);
			sb[2] = (byte) ((int) (fileSize >> 16) & 0xff);
			sb[3] = (byte) ((int) (fileSize >> 8) & 0xff);
			sb[4] = (byte) ((int) fileSize & 0xff);
			connection.write(sb);

			sendChecksum(fileBytes, 0, dataLength);
		}

		// Writes the data followed by its CRC32
		public final void sendChecksum(byte[] bytes, int offset, int length)
				throws CommsWriteException {
			// The CRC covers only the bytes of this block, starting at offset, and is sent
			// big-endian in four bytes.
			connection.writeRange(bytes, offset, length);
			CRC32 crc = new CRC32();
			crc.update(bytes, offset, length);
			long cs = crc.getValue();
			byte[] sb = new byte[4];
			sb[0] = (byte) ((int) (cs >> 24) & 0xff);
			sb[1] = (byte) ((int) (cs >> 16) & 0xff);
			sb[2] = (byte) ((int) (cs >> 8) & 0xff);
			sb[3] = (byte) ((int) cs & 0xff);
			connection.write(sb);
		}

		/**
		 * The download is requested first, and the reply's fourth byte must be '0'. Then the
		 * length header goes with the first block, followed by the remaining blocks, and the final
		 * reply's fourth byte must be '2'. Example: 2500 bytes go as 1024 with the header, then
		 * 1024 from offset 1024 and 452 from offset 2048. A failed block stops further blocks, but
		 * the final reply is still awaited. Any comms error or interrupt returns false.
		 */
		public final boolean uploadFile(byte[] fileBytes, String deviceFilename) {
			try {
				if (fileBytes == null || fileBytes.length == 0) {
					return false;
				}
				long len = fileBytes.length;
				MessageBuilder build = buildFileDownload(deviceFilename,
						len);
				if(!sendWithRetry(build)){
					return false;
				}
				// take waits with no timeout, so an upload whose device never replies ends only
				// when the worker is interrupted.
				ArrayList ackResponse = requestQueue.take();
				// The fourth byte of the reply is the status; anything but '0', or a reply too
				// short to have one, stops the upload before any data is sent.
				if(ackResponse.size() < 4 || ((Integer)ackResponse.get(3)) != 0x30){
					return false;
				}
				if (sendDataBlock(len, fileBytes,
						((MAX_DATA_BLOCK_SIZE < fileBytes.length) ? MAX_DATA_BLOCK_SIZE
								: fileBytes.length))) {
					int i;
					// Starts at the second block, since the length header already carried the
					// first.
					for (i = MAX_DATA_BLOCK_SIZE; i < fileBytes.length; i += MAX_DATA_BLOCK_SIZE) {
						if (!sendDataChunk(
								fileBytes,
								i,
								((i + MAX_DATA_BLOCK_SIZE < fileBytes.length) ? MAX_DATA_BLOCK_SIZE
										: fileBytes.length - i))) {
							break;
						}
					}
				}
				// The final reply must carry '2' as its fourth byte; a shorter or different reply
				// makes the upload return false.
				ArrayList completeResponse = requestQueue.take();
				if(completeResponse.size() > 3
						&& (Integer)completeResponse.get(3) == 0x32){
					return true;
				}
			} catch (CommandException e) {
			} catch (InterruptedException e) {
			} 
			return false;
		}

		public final boolean updateConfigFiles() {
			// Each file is uploaded only if its flag is set, and a flag is cleared only after its
			// own upload succeeds, so a failed file is tried again on a later pass. Both uploads
			// are tried even if the first fails. True means at least one succeeded, which run
			// treats as needing a restart.
			boolean updated;
			if (properties.isRequireCaKeysUpdate()) {
				updated = uploadFile(properties
						.getCaKeysBytes(), "f:\\cakeys.cfg");
				if (updated) {
					properties
							.clearRequireCaKeysUpdate();
				}
			} else {
				updated = false;
			}

			if (properties.isRequireIccAppsUpdate()) {
				boolean appsUpdated = uploadFile(properties
						.getIccAppsBytes(), "f:\\iccapp.cfg");
				if (appsUpdated) {
					properties
							.clearRequireIccAppsUpdate();
				}
				updated = updated || appsUpdated;
			}

			return updated;
		}

		public final boolean isIdleResponse(ArrayList response) {
			// Matches the reply "1310" to the suspend request "131". The receiver only queues
			// frames of three or more bytes; the size check here covers the fourth.
			if (response != null && response.size() > 3
					&& ((Integer) response.get(0)) == 0x31
					&& ((Integer) response.get(1)) == 0x33
					&& ((Integer) response.get(2)) == 0x31
					&& ((Integer) response.get(3)) == 0x30)
				return true;
			return false;
		}

		public final boolean isRestartResponse(ArrayList response) {
			// Matches '1','4', any third byte, then '0', which is the reply run expects after the
			// restart request "141". It logs on every call, including when the reply does not
			// match.
			Log.d("PosMatePinPad", "Restarting PIN Pad");
			if (response != null && response.size() > 3
					&& ((Integer) response.get(0)) == 0x31
					&& ((Integer) response.get(1)) == 0x34
					&& ((Integer) response.get(3)) == 0x30)
				return true;
			return false;
		}

		/**
		 * Sends "131". run expects the reply checked by isIdleResponse before sending anything
		 * else.
		 */
		public final MessageBuilder buildSuspendRequest() {
			Log.d("PosMatePinPad", "Suspending PIN Pad");
			MessageBuilder r = new MessageBuilder();
			r.addChar('1');
			r.addChar('3');
			r.addChar('1');
			return r;
		}

		public final MessageBuilder buildRestartRequest() {
			// Sends "151"; parseVersion reads the reply.
			MessageBuilder r = new MessageBuilder();
			r.addChar('1');
			r.addChar('5');
			r.addChar('1');
			return r;
		}

		public final MessageBuilder buildRestartPinPadRequest() {
			// Sends "141", through updateRequiredCheck, after files or a kernel were loaded.
			Log.d("PosMatePinPad", "Requesting Restarting PIN Pad");
			MessageBuilder r = new MessageBuilder();
			r.addChar('1');
			r.addChar('4');
			r.addChar('1');
			return r;
		}

		public final boolean isPinPadAck(ArrayList response) {
			// Matches "1210", the acknowledgement of the initialisation request "121".
			if (response != null && response.size() > 3
					&& ((Integer) response.get(0)) == 0x31
					&& ((Integer) response.get(1)) == 0x32
					&& ((Integer) response.get(2)) == 0x31
					&& ((Integer) response.get(3)) == 0x30)
				return true;
			return false;
		}

		public final MessageBuilder handleRequest(ArrayList request) {
			// The first two bytes are ASCII digits naming the request: for example '4','2' (0x34,
			// 0x32) is the chip data request and '5','3' the swipe data request. Each branch
			// returns the reply run will send. A frame too short for a handler's reads ends as
			// UnexpectedRequestFromPinpad, and an unknown pair as UnknownRequestFromPinpad.
			int type = ((Integer) request.get(0)).intValue();
			int command = ((Integer) request.get(1)).intValue();

			try {
				if (type == 0x34 && command == 0x32) {
					try {
						return buildChipRequest(request);
					} catch (MissingConfigurationException e) {
						return failTransaction(request, CardEaseMobileErrorCode.TransactionErrorCode.TerminalConfigurationError);
					} catch (MissingKeyDataException e) {
						return failTransaction(request, CardEaseMobileErrorCode.TransactionErrorCode.CardSchemeNotSupported);
					} catch (MissingCardDataException e) {
						return failTransaction(request, CardEaseMobileErrorCode.TransactionErrorCode.ApplicationNotSupported);
					} 
				} else if (type == 0x34 && command == 0x36) {
					try {
						return handleChipRequest(request);
					} catch (InvalidResponseException e) {
						return failTransaction(request, CardEaseMobileErrorCode.TransactionErrorCode.InvalidIssuerResponse);
					}
				} else if (type == 0x35 && command == 0x33) {
					return handleSwipeCardData(request);
				} else if (type == 0x34 && command == 0x39) {
					return handleCardEvent(request);
				} else if (type == 0x34 && command == 0x38) {
					return handleChipFailure(request);
				} else if (type == 0x34 && command == 0x37) {
					return handleChipResult(request);
				} else if (type == 0x34 && command == 0x33) {
					return handleExceptionFileCheck(request);
				} else if (type == 0x34 && command == 0x34) {
					return handleTransactionLogCheck(request);
				} else if (type == 0x35 && command == 0x34) {
					return handleSignatureResult(request);
				} else if (type == 0x35 && command == 0x32) {
					return handleSwipeRequest(request);
				} else if (type == 0x34 && command == 0x35) {
					return handleReferralResult(request);
				} else if (type == 0x35 && command == 0x30) {
					return handleCashbackRequest(request);
				}
			} catch (IndexOutOfBoundsException e) {
				return failTransaction(request, CardEaseMobileErrorCode.TransactionErrorCode.UnexpectedRequestFromPinpad);
			}
			return failTransaction(request, CardEaseMobileErrorCode.TransactionErrorCode.UnknownRequestFromPinpad);
		}

		public final MessageBuilder failTransaction(ArrayList request, CardEaseMobileErrorCode.TransactionErrorCode error) {
			// Echoes the three header bytes with status '3'. The error is added directly rather
			// than through setError, so state stays running and run keeps waiting for the PIN
			// pad's next request. The receiver queues only frames of at least three bytes, so the
			// three reads succeed.
			MessageBuilder r = new MessageBuilder();
			r.addByte((Integer) request.get(0));
			r.addByte((Integer) request.get(1));
			r.addByte((Integer) request.get(2));
			r.addChar('3');	
			pendingErrors.add(error);
			return r;
		}
		
		public final boolean parseVersion(ArrayList response) {
			// Accepts '1','5', any third byte, then '0'. A null from a timed-out poll returns
			// false.
			if (response != null && response.size() > 3
					&& ((Integer) response.get(0)) == 0x31
					&& ((Integer) response.get(1)) == 0x35
					&& ((Integer) response.get(3)) == 0x30) {
				String field = readField(response, 4);
				if (field.length() < 8) {
					return false;
				}
				// Read first 8 characters as serial number
				serialNumber = field.substring(0, 8);
				// The rest of the field after the eight-character serial is the kernel version. A
				// field of exactly eight characters gives an empty version string.
				kernelVersion = field.substring(8);
				Log.d("PosMatePinPad", "[Serial: " + serialNumber + "], [Kernel Version: " + kernelVersion
						+ "]");
				return true;
			}
			return false;
		}

		public final MessageBuilder buildStartTransaction()
				throws MissingConfigurationException {
			Log.d("PosMatePinPad", "Starting Transaction with PIN Pad");
			// The payload is "411", the process type, then the two-character entry code. When the
			// process type is "1" the entry code is not checked, and if it is null it is simply
			// left out.
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('1');
			r.addChar('1');
			String processType = properties.getProcessType();
			if (processType == null) {
				throw new MissingConfigurationException();
			}
			r.addString(processType);
			String entryCode = properties.getPosModeEntryCode();
			if (!processType.equals("1")) {
				if (entryCode == null || entryCode.length() != 2) {
					throw new MissingConfigurationException();
				}
			}
			r.addString(entryCode);
			return r;
		}

		public final MessageBuilder buildInitRequest()
				throws MissingConfigurationException {
			Log.d("PosMatePinPad", "Initialising PIN Pad");
			// The payload is "121" followed by terminal and merchant values written back to back
			// with no separators, so each must already have the length the PIN pad expects. Any
			// null value throws MissingConfigurationException.
			MessageBuilder r = new MessageBuilder();
			r.addChar('1');
			r.addChar('2');
			r.addChar('1');
			String sn = properties.getTerminalSerialNumber();
			if (sn == null) {
				throw new MissingConfigurationException();
			}
			r.addString(sn);
			String tt = properties.getTerminalType();
			if (tt == null) {
				throw new MissingConfigurationException();
			}
			r.addString(tt);
			String cc = properties.getCountryCode();
			if (cc == null) {
				throw new MissingConfigurationException();
			}
			r.addString(cc);
			String tc = properties.getTerminalCapabilities();
			if (tc == null) {
				throw new MissingConfigurationException();
			}
			r.addString(tc);
			String tac = properties.getTerminalAdditionalCapabilities();
			if (tac == null) {
				throw new MissingConfigurationException();
			}
			r.addString(tac);
			String alpha = properties.getCurrency().getCharCode();
			if (alpha == null) {
				throw new MissingConfigurationException();
			}
			r.addString(alpha);
			String exp = Integer.toString(properties.getCurrency()
					.getExponent());
			if (exp == null) {
				throw new MissingConfigurationException();
			}
			r.addString(exp);
			String mc = properties.getMerchantCategoryCode();
			if (mc == null) {
				throw new MissingConfigurationException();
			}
			r.addString(mc);
			String mnaf = properties.getMerchantNameAddress();
			if (mnaf == null) {
				throw new MissingConfigurationException();
			}
			// The merchant name and address field is cut to its first 32 characters.
			if (mnaf.length() > 32) {
				mnaf = mnaf.substring(0, 32);
			}
			r.addString(mnaf);
			r.addSeparator();

			// From here on, fields are separator-delimited and not null-checked. A null value
			// leaves an empty field and keeps later positions unchanged.
			r.addString(properties.getTransactionCategoryCode());
			r.addSeparator();
			r.addString(properties.getTimeOut1());
			r.addSeparator();
			r.addString(properties.getTimeOut2());
			r.addSeparator();
			r.addString(properties.getTimeOut3());
			r.addSeparator();
			// The separator after this field is always written, so the field keeps its place even
			// when no operator PIN is sent.
			if (properties.isOperatorPinRequiredForVerification()) {
				r.addString(properties.getOperatorPin());
			}
			r.addSeparator();
			r.addString(properties.getTerminalLanguage());
			return r;
		}

		public final MessageBuilder handleExceptionFileCheck(ArrayList request) {
			Log.d("PosMatePinPad", "Checking Exception File");
			// Replies '4','3', the echoed third byte and "00" without reading any further request
			// data.
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('3');
			r.addByte((Integer) request.get(2));
			r.addChar('0');
			r.addChar('0');
			return r;
		}

		public final MessageBuilder handleTransactionLogCheck(ArrayList request) {
			Log.d("PosMatePinPad", "Checking Transaction Log");
			// Replies '4','4', the echoed third byte and "00" without reading any further request
			// data.
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('4');
			r.addByte((Integer) request.get(2));
			r.addChar('0');
			r.addChar('0');
			return r;
		}

		public final MessageBuilder handleChipRequest(ArrayList request)
				throws InvalidResponseException {
			Log.d("PosMatePinPad", "Processing Chip Card Request");
			// The third byte selects the phase. '1' collects amount and PIN data and replies with
			// the tags wanted next; '2' carries those tags for online authorisation; any other
			// value fails. respState starts at 2 and changes only for an accepted response code.
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('6');

			int respState = 2;
			int code = (Integer) request.get(2);
			r.addByte(code);
			if (code == 0x31) {
				String in = readField(request, 3);
				// The second field is read two bytes past the first field's separator. Example: a
				// 10-character first field ends at offset 12 with its separator at 13, so the
				// amount is read at 3 + 10 + 6 = 19.
				int bytesRead = in.length() + 6;
				in = readField(request, bytesRead);
				if (in.length() > 0) {
					amountValue = Long.parseLong(in);
				}
				bytesRead += in.length() + 1;
				in = readFieldUntil(request, bytesRead, '\u001f');
				onlinePinBlock = in;
				bytesRead += in.length() + 1;
				in = readField(request, bytesRead);
				onlinePinKsn = in;
				
				// Status '2', then the tags requested next. authoriseChipResponse parses the next
				// frame in exactly this order, and "D800" appears only at configLevel 1.
				r.addChar('2');
				r.addString("D700");
				if(configLevel == 1) { 
					r.addString("D800"); 
				}
				r.addString("5F24");
				r.addString("5F34");
				r.addString("9F02");
				r.addString("9F03");
				r.addString("9F26");
				r.addString("8200");
				r.addString("9F36");
				r.addString("9F37");
				r.addString("9500");
				r.addString("9C00");
				r.addString("9F10");
				r.addString("9F06");
				r.addString("9F09");
				r.addString("9F27");
				r.addString("9F34");
				r.addString("9F35");
				r.addString("9B00");
				r.addString("4F00");
				r.addString("9F08");
				r.addString("9F07");
				r.addString("5F28");
				r.addString("9F0D");
				r.addString("9F0E");
				r.addString("9F0F");
				r.addString("9F33");
				r.addString("9A00");
				r.addString("8400");
				r.addString("5F2A");
				r.addString("9F42");
				r.addString("5000");
			} else if (code == 0x32) {
				// A limit of -1 means no limit. Example: amount "1000", amountValue 500 and a
				// limit of 1200 give 1500 > 1200, so the reply is '3' with AmountTooLarge and the
				// server is never contacted.
				if (properties.getMaximumAmountMinorUnits() != -1
						&& (Long.parseLong(amount) + amountValue) > properties
								.getMaximumAmountMinorUnits()) {
					pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.AmountTooLarge);
					r.addChar('3');
				} else {
					PinPadResponse resp = authoriseChipResponse(request);

					chipRequest = request;
					
					// -1 means a server error. 0 means the online call was skipped because comms
					// failure is being simulated. 1 or 2 come from the authorisation entity, and
					// only these add the approval and response fields.
					int respCode = resp.getResult();
					
					if(respCode == -1){
						r.addChar('3');
					} else {
						r.addChar('0');
						r.addString(String.valueOf(respCode));
						if(respCode != 0){
							int approvalStatus = resp.getApprovalStatus();
							// 1, 2 and 3 map to approved, voided and rejected; any other value
							// leaves accountType unchanged.
							switch(approvalStatus){
							case 1:
								accountType = ProcessingState.approved;
								break;
							case 2:
								accountType = ProcessingState.voided;
								break;
							case 3:
								accountType = ProcessingState.rejected;
								break;
							}
							
							String respMsgCode = resp.getResponseCode();
							// The response code must be one or two digits. "08" triggers an
							// operator ID check: if confirmed it becomes "00" with the approval
							// status, if not "05" with respState left at 2. Any other valid code
							// passes with the approval status.
							if (respMsgCode.length() > 0
									&& respMsgCode.length() <= 2&& CardEaseMobileUtils.isNumeric(respMsgCode)) {
								if(respMsgCode.equals("08")){
									waitForIdVerification();
									if(!idVerified)
										respMsgCode = "05";
									else {
										respMsgCode = "00";
										respState = approvalStatus;		
									}
								} else {
									respState = approvalStatus;
								}
							} else {
								throw new InvalidResponseException();
							}	
							r.addString(String.valueOf(respState));
							r.addString(respMsgCode);
							r.addSeparator();
							// The referral prompt and number reach the listener before the auth
							// code and script are validated, so an InvalidResponseException can
							// still follow it.
							if(accountType == ProcessingState.rejected){
								notifyProcessUpdate(ProcessUpdate.VoiceReferralStarted);
								notifyStatus(false, referralNumber,false);
							}
							String authCode = resp.getAuthCode();
							// The auth code must be at most 32 hex characters and the issuer
							// script at most 256. Either failing throws InvalidResponseException,
							// and the reply becomes a failure.
							if(authCode.length() <= 32) {
								if(CardEaseMobileUtils.isHexString(authCode)){
									r.addString(authCode);
								} else {
									throw new InvalidResponseException();
								}
							} else {
								throw new InvalidResponseException();
							}
							r.addSeparator();
							String issuerScript = resp.getScriptData();
							if(issuerScript.length() <= 256) {
								if(CardEaseMobileUtils.isHexString(issuerScript)){
									r.addString(issuerScript);
								} else {
									throw new InvalidResponseException();
								}
							} else {
								throw new InvalidResponseException();
							}
						}
					}

				}
			} else {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.UnexpectedRequestFromPinpad);
				r.addChar('3');
			}
			return r;
		}

		public final String getCardReference() {
			// Null until a server result exists.
			AuthorisationResult onlineResult = onlineTransaction;
			if(onlineResult != null){
				return onlineResult.getCardReference();
			}
			return null;
		}
		
		public final String getTrack(int value){
			// Uses the chip PAN first, then cachedPan, then the PAN in the online result. With
			// none of them, null is passed on to maskDigits.
			String cardNumber = pan;
			if(cardNumber == null){
				cardNumber = cachedPan;
				if (cardNumber == null){
					AuthorisationResult onlineResult = onlineTransaction;
					if(onlineResult != null){
						cardNumber = onlineResult.getPan();
					} else {
						cardNumber = null;
					}
				}
			}
			
			return CardDataUtils.maskDigits(cardNumber, value);
		}
		
		public final PinPadResponse authoriseChipResponse(
				ArrayList request) {
			List extendedProperties = new ArrayList();
			List iccTags = new ArrayList();

			int bytesRead;
			String in = readField(request, 3);

			if(configLevel == 0){
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, in));
				extendedProperties.add(new ExtendedProperty("rsakeyname", "thyronpilot"));
				bytesRead = 3;
			} else {
				int sepPos = in.indexOf(0x1f);
				String ksn = "";
				String cardDetails;
				if (sepPos != -1) {
					cardDetails = in.substring(0, sepPos);
					int ksnStart = sepPos + 1;
					if (ksnStart < in.length()) {
						ksn = in.substring(ksnStart);
					}
				} else {
					cardDetails = in;
				}
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, cardDetails));
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				extendedProperties.add(new ExtendedProperty("dukptksn", ksn));
				bytesRead = in.length() + 4;
				in = readField(request, bytesRead);
				extendedProperties.add(new ExtendedProperty("decryptedcarddetailslength", in));
			}
			
			// The location is fetched before the request is built, so the same value goes into the
			// request properties and later into the saved record.
			location = CardEaseMobile.getInstance().getLastKnownLocation();
			
			if(onlinePinBlock.length() > 0 && onlinePinKsn.length() > 0){
				extendedProperties.add(new ExtendedProperty("onlinepin-type", "dukpt"));
				extendedProperties.add(new ExtendedProperty("onlinepin-product", "TR01"));
				extendedProperties.add(new ExtendedProperty("onlinepin-block", onlinePinBlock));
				extendedProperties.add(new ExtendedProperty("onlinepin-dukptksn", onlinePinKsn));
			}

			for (ExtendedProperty ed : (List<ExtendedProperty>) buildLocationProperties(location)) {
				extendedProperties.add(ed);
			}

			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			// From here on there is one field per tag, in the order 5F24 to 9F42 of the tag list
			// sent in handleChipRequest. Changing either list alone shifts every later tag.
			iccTags.add(new ICCTag("0x5F24", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x5F34", ICCTagValueType.AsciiHex, in));
			// The PAN sequence field also sets panSequence. An empty field stores null, so
			// getPanSequence falls back to the server's issue number.
			setPanSequence(in);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F02", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F03", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F26", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x82", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F36", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F37", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x95", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9C", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F10", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F06", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F09", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F27", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F34", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F35", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9B", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x4F", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F08", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F07", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			// Padded to four characters, such as "12" to "0012". bytesRead still advances by the
			// unpadded length, so offsets stay on the raw frame.
			iccTags.add(new ICCTag("0x5F28", ICCTagValueType.AsciiHex,
					CardEaseMobileUtils.padLeft(in, '0', 4)));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0D", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0E", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0F", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F33", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9A", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x84", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x5F2A", ICCTagValueType.AsciiHex,
					CardEaseMobileUtils.padLeft(in, '0', 4)));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F42", ICCTagValueType.AsciiHex,
					CardEaseMobileUtils.padLeft(in, '0', 4)));
			// The field after 9F42 is the application label; an empty one keeps any label already
			// known.
			String label = readField(request, bytesRead + in.length() + 1);
			if(label.length() > 0){
				applicationLabel = label;
			}
			
			// Result 0 means no online call was made; it stays 0 only when comms failure is being
			// simulated.
			PinPadResponse resp = new PinPadResponse();
			resp.setResult(0);
			if(!properties.isSimulateCommsFailure()){
				notifyProcessUpdate(ProcessUpdate.OnlineAuthorisation);
				AuthorisationRequest req = new AuthorisationRequest(
						transactionType, amount,
						amountType, CardDataUtils.longToString(amountValue),
						transactionReference, secondaryData,
						pan, null,
						PinPad.InterfaceType.ContactEMV, iccTags, extendedProperties,false);
				onlineTransaction = pinPadSession.authorize(req);
				
				if (onlineTransaction == null) {
					pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
					resp.setResult(-1);
				} else if (onlineTransaction.getErrors().size() > 0) {
					pendingErrors.addAll(onlineTransaction.getErrors());
					resp.setResult(-1);
				} else {
					AuthorisationEntity cardIssuerResponse = onlineTransaction.getAuthorisationEntity();
					// Result 1 when the authorisation entity is Acquirer or CardAcceptor, 2 for
					// any other entity.
					if(cardIssuerResponse == AuthorisationEntity.Acquirer
							|| cardIssuerResponse == AuthorisationEntity.CardAcceptor){
						resp.setResult(1);
					} else {
						resp.setResult(2);
					}
					
					List responseDetails = onlineTransaction.getIccTags();
		
					for(int i = 0; i < responseDetails.size(); i++){
						ICCTag r = (ICCTag) responseDetails.get(i);
						// Tag 0x8A is stored hex-decoded as the response code; 0x91 and the issuer
						// script are kept as given. Other tags are ignored.
						if(r.getID().equalsIgnoreCase("0x8A")){
							resp.setResponseCode(CardEaseMobileUtils.hexToString(r.getValue()));
						} else if (r.getID().equalsIgnoreCase("0x91")){
							resp.setAuthCode(r.getValue());
						} else if (r.getID().equalsIgnoreCase("IssuerScriptData")){
							resp.setScriptData(r.getValue());
						}
					}
		
					ProcessingState authState = onlineTransaction.getStatus();
					// Rejected maps to status 3 only for sales, and the referral number is kept.
					// Any other non-approved status maps to 2 and forces the response code to "05"
					// unless the server sent exactly two characters.
					if (authState == ProcessingState.approved) {
						resp.setApprovalStatus(1);
					} else if(authState == ProcessingState.rejected && transactionType == TransactionTypeEnum.SALE) {
						referralNumber = onlineTransaction.getVoiceReferralTelephoneNumber();
						resp.setApprovalStatus(3);
					} else {
						resp.setApprovalStatus(2);
						if(resp.getResponseCode().length() != 2){
							resp.setResponseCode("05");
						}
					}
					// Location updates stop once the server has reached a decision, approved or
					// rejected.
					if(authState == ProcessingState.approved
							|| authState == ProcessingState.rejected){
						CardEaseMobile.getInstance().stopUpdatingLocation();
					}
				}
			}

			return resp;
		}

		public final ProcessingState authoriseEmvOnline(ArrayList request) {
			// Parses the same layout as authoriseChipResponse up to tag 84, without PIN data,
			// location or label, and sends it as an online authorisation. handleChipResult uses it
			// for refunds when full ICC refunds are disabled. No response maps to
			// serverUnavailable, and server errors map to voided.
			List extendedProperties = new ArrayList();
			List iccTags = new ArrayList();

			int bytesRead = 3;
			String in = readField(request, bytesRead);

			if(configLevel == 0){
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, in));
				extendedProperties.add(new ExtendedProperty("rsakeyname", "thyronpilot"));
			} else {
				int sepPos = in.indexOf(0x1f);
				String ksn = "";
				String cardDetails;
				if (sepPos != -1) {
					cardDetails = in.substring(0, sepPos);
					sepPos++;
					if (sepPos < in.length()) {
						ksn = in.substring(sepPos);
					}
				} else {
					cardDetails = in;
				}
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, cardDetails));
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				extendedProperties.add(new ExtendedProperty("dukptksn", ksn));
				// Equals 3 + in.length() + 1, so the length field is read right after the first
				// field.
				bytesRead = in.length() + 4;
				in = readField(request, bytesRead);
				extendedProperties.add(new ExtendedProperty("decryptedcarddetailslength", in));
			}

			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x5F24", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x5F34", ICCTagValueType.AsciiHex, in));
			setPanSequence(in);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F02", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F03", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F26", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x82", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F36", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F37", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x95", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9C", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F10", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F06", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F09", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F27", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F34", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F35", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9B", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x4F", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F08", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F07", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x5F28", ICCTagValueType.AsciiHex,
					CardEaseMobileUtils.padLeft(in, '0', 4)));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0D", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0E", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0F", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F33", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9A", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x84", ICCTagValueType.AsciiHex, in));
			
			notifyProcessUpdate(ProcessUpdate.OnlineAuthorisation);
			AuthorisationRequest req = new AuthorisationRequest(
					transactionType, amount,
					amountType, CardDataUtils.longToString(amountValue),
					transactionReference, secondaryData,
					pan, null,
					PinPad.InterfaceType.ContactEMV, iccTags, extendedProperties,false);
			onlineTransaction = pinPadSession.authorize(req);

			if (onlineTransaction == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else if (onlineTransaction.getErrors().size() > 0) {
				pendingErrors.addAll(onlineTransaction.getErrors());
				return ProcessingState.voided;
			} else {
				return onlineTransaction.getStatus();
			}
		}

		public final ProcessingState authoriseOnlinePin(ArrayList request) {
			// Reads the full chip request layout but sends only six of its fields (9F26, 9F36, 95,
			// 9F10, 9F27, 9B) plus the card details, through voidTransaction for the current
			// transaction id. run uses it to reverse an approved chip payment when no chip result
			// frame was kept.
			List extendedProperties = new ArrayList();
			List iccTags = new ArrayList();

			int bytesRead = 3;
			String in = readField(request, bytesRead);
			
			if(configLevel == 0){
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, in));
				extendedProperties.add(new ExtendedProperty("rsakeyname", "thyronpilot"));
			} else {
				int sepPos = in.indexOf(0x1f);
				String ksn = "";
				String cardDetails;
				if (sepPos != -1) {
					cardDetails = in.substring(0, sepPos);
					sepPos++;
					if (sepPos < in.length()) {
						ksn = in.substring(sepPos);
					}
				} else {
					cardDetails = in;
				}
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, cardDetails));
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				extendedProperties.add(new ExtendedProperty("dukptksn", ksn));
				bytesRead = in.length() + 4;
				in = readField(request, bytesRead);
				extendedProperties.add(new ExtendedProperty("decryptedcarddetailslength", in));
			}
			
			if(onlinePinBlock.length() > 0 && onlinePinKsn.length() > 0){
				extendedProperties.add(new ExtendedProperty("onlinepin-type", "dukpt"));
				extendedProperties.add(new ExtendedProperty("onlinepin-product", "TR01"));
				extendedProperties.add(new ExtendedProperty("onlinepin-block", onlinePinBlock));
				extendedProperties.add(new ExtendedProperty("onlinepin-dukptksn", onlinePinKsn));
			}
			
			// Only a subset of the chip fields is sent; the others are skipped
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F26", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F36", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x95", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F10", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F27", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9B", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);

			// Status mapping matches the other calls: no response gives serverUnavailable with
			// NoResponseFromServer, and server errors give voided.
			TransactionResult2 resp = pinPadSession.voidTransaction(getTransactionId(), iccTags,
					extendedProperties, null);

			if (resp == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else if (resp.getErrors().size() > 0) {
				pendingErrors.addAll(resp.getErrors());
				return ProcessingState.voided;
			} else {
				return resp.getStatus();
			}
		}

		public final ProcessingState authoriseIccVoid(ArrayList request) {
			// Parses the short tag list that handleChipResult requests when the payment was
			// approved online: six tags first, then the card details field and, at configLevel 1,
			// its length. It voids the current transaction through voidTransaction, attaching the
			// signature image when one was captured.
			List extendedProperties = new ArrayList();
			List iccTags = new ArrayList();

			int bytesRead = 3;
			String in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F26", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F27", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F10", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F36", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x95", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9B", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			
			if(configLevel == 0){
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, in));
				extendedProperties.add(new ExtendedProperty("rsakeyname",
						"thyronpilot"));
			} else {
				int sepPos = in.indexOf(0x1f);
				String ksn = "";
				String cardDetails;
				if (sepPos != -1) {
					cardDetails = in.substring(0, sepPos);
					sepPos++;
					if (sepPos < in.length()) {
						ksn = in.substring(sepPos);
					}
				} else {
					cardDetails = in;
				}
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, cardDetails));
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				extendedProperties.add(new ExtendedProperty("dukptksn", ksn));
				// Here bytesRead already points at the card details field, so adding its length
				// plus one lands on the length field.
				bytesRead += in.length() + 1;
				in = readField(request, bytesRead);
				extendedProperties.add(new ExtendedProperty("decryptedcarddetailslength", in));
			}						

			Signature sig = signature;
			if (sig != null) {
				extendedProperties.add(new ExtendedProperty(
						"signature-image", sig.ToPngBase64()));
				extendedProperties.add(new ExtendedProperty(
						"signature-image-media-type", "image/png"));
			}

			TransactionResult2 resp = pinPadSession.voidTransaction(getTransactionId(), iccTags,
					extendedProperties, null);

			if (resp == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else if (resp.getErrors().size() > 0) {
				pendingErrors.addAll(resp.getErrors());
				return ProcessingState.voided;
			} else {
				return resp.getStatus();
			}
		}

		public final ProcessingState authoriseSwipe(ArrayList request) {
			List extendedProperties = new ArrayList();

			int bytesRead = 4;
			String in = readField(request, bytesRead);
			
			String trackOneData;
			int sepPos = in.indexOf(0x1f);
			if(sepPos != -1){
				trackOneData = in.substring(0, sepPos);
			} else {
				trackOneData = in;
			}
			
			secondaryData = "";
			int pos = sepPos + 1;
			int secondSep;
			if(pos > 0 && pos < in.length()) {
				secondSep = in.indexOf(0x1f, pos);
				if(secondSep > pos){
					secondaryData = in.substring(pos, secondSep);
				} else {
					secondaryData = in.substring(pos);
				}
			} else {
				secondSep = -1;
			}

			if(configLevel == 0){
				extendedProperties.add(new ExtendedProperty("rsakeyname", "thyronpilot"));
			} else {
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				dukptKsn = "";
				if(secondSep != -1 && (secondSep + 1) < in.length()){
					dukptKsn = in.substring(secondSep + 1);	
				}
				extendedProperties.add(new ExtendedProperty("dukptksn", dukptKsn));
			}
			
			location = CardEaseMobile.getInstance().getLastKnownLocation();
			
			for (ExtendedProperty ed : (List<ExtendedProperty>) buildLocationProperties(location)) {
				extendedProperties.add(ed);
			}
			
			pos = trackOneData.indexOf('=');
			int pos2 = trackOneData.indexOf('?');
			
			// Stays true when '=' or '?' is missing, or when only zeros lie between them; in that
			// case both digit checks below are skipped.
			boolean isPanZero = true;
			if(pos != -1 && pos2 != -1){
				for(int i = pos + 1; i < pos2; i++){
					if(trackOneData.charAt(i) != '0'){
						isPanZero = false;
						break;
					}
				}
			}
			
			if(!isPanZero){
				// Tests the character seven places after '='. A '3' or '4' there ends the swipe as
				// voided with AtmCashOnlyCard before the server is called. Example: with '=' at
				// index 16, index 23 is tested.
				int serviceCodePos = pos + 7;
				if(serviceCodePos < trackOneData.length()){
					char expYearFirst = trackOneData.charAt(serviceCodePos);
					if(expYearFirst == '3' || expYearFirst == '4'){
						pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.AtmCashOnlyCard);
						return ProcessingState.voided;
					}
				}
			}
			
			boolean productCodeValue = true; 
			// When the fourth header byte is '1', the character five places after '=' decides the
			// flag passed to the server: true only for '2' or '6'. Otherwise the flag stays true.
			if((Integer) request.get(3) == 0x31 && !isPanZero){
				pos += 5;
				if(pos < trackOneData.length()){
					char productFirst = trackOneData.charAt(pos);
					productCodeValue =  (productFirst == '2' || productFirst == '6'); 
				}
			}
			
			in = readField(request, bytesRead + in.length() + 1);
			// The amount field follows the whole data field, separators included.
			if(in.length() > 0){
				amountValue = Long.parseLong(in);
			}

			// The server receives amount plus amountValue as the amount, with amountValue also
			// sent on its own.
			String valueTxNo = CardDataUtils.addToString(this.amount,
					amountValue);
			String computedTxNo = CardDataUtils.longToString(amountValue);

			notifyProcessUpdate(ProcessUpdate.OnlineAuthorisation);
			AuthorisationRequest req = new AuthorisationRequest(
					transactionType, valueTxNo, amountType,
					computedTxNo,
					transactionReference, secondaryData,
					pan, null, PinPad.InterfaceType.ContactMag,
					iccTags, extendedProperties, productCodeValue);
			onlineTransaction = pinPadSession
					.authorize(req);

			// Unlike the chip calls, a voided status is returned through getStatus with the
			// server's errors added. A rejected sale keeps the referral number for the prompt.
			if (onlineTransaction == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else if (onlineTransaction.getStatus() == ProcessingState.voided) {
				pendingErrors.addAll(onlineTransaction.getErrors());
			} else if (onlineTransaction.getStatus() == ProcessingState.rejected
					&& transactionType == TransactionTypeEnum.SALE){
				referralNumber = onlineTransaction.getVoiceReferralTelephoneNumber();
			}
			return onlineTransaction.getStatus();
		}

		public final ProcessingState authoriseMagneticVoid() {
			// Confirms the earlier swipe authorisation through confirmTransaction. It carries the
			// signature image if any, the key property chosen by configLevel, and the secondary
			// data. The immediate completion argument is true only for sales with that feature
			// flag on.
			List extendedProperties = new ArrayList();

			Signature s = signature;
			if (s != null) {
				extendedProperties.add(new ExtendedProperty(
						"signature-image", s.ToPngBase64()));
				extendedProperties.add(new ExtendedProperty(
						"signature-image-media-type", "image/png"));
			}
			
			if(configLevel == 0) {
				extendedProperties.add(new ExtendedProperty("rsakeyname", "thyronpilot"));
			} else {
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				extendedProperties.add(new ExtendedProperty("dukptksn", dukptKsn));
			}
			
			TransactionResult2 resp;
			if (FeatureFlags.INSTANCE.isImmediateCompletionEnabled() && transactionType == TransactionTypeEnum.SALE) {
				resp = pinPadSession.confirmTransaction(
						onlineTransaction, iccTags, extendedProperties,
						secondaryData, true, transactionType);
			} else {
				resp = pinPadSession.confirmTransaction(
						onlineTransaction, iccTags, extendedProperties,
						secondaryData, false, transactionType);
			}

			if (resp == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else if (resp.getErrors().size() > 0) {
				pendingErrors.addAll(resp.getErrors());
				return ProcessingState.voided;
			} else {
				return resp.getStatus();
			}
		}

		public final ProcessingState authoriseEmvSale(ArrayList request) {
			// Reads the long chip layout up to tag 84, as requested when the payment was not
			// approved online. A sale is sent with sendOffline using amount plus amountValue; any
			// other type goes through authorize. The signature image is attached when captured.
			List extendedProperties = new ArrayList();
			List iccTags = new ArrayList();

			int bytesRead = 3;
			String in = readField(request, bytesRead);
			if(configLevel == 0){
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, in));
				extendedProperties.add(new ExtendedProperty("rsakeyname", "thyronpilot"));
			} else {
				int sepPos = in.indexOf(0x1f);
				String ksn = "";
				String cardDetails;
				if (sepPos != -1) {
					cardDetails = in.substring(0, sepPos);
					sepPos++;
					if (sepPos < in.length()) {
						ksn = in.substring(sepPos);
					}
				} else {
					cardDetails = in;
				}
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, cardDetails));
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				extendedProperties.add(new ExtendedProperty("dukptksn", ksn));
				bytesRead = in.length() + 4;
				in = readField(request, bytesRead);
				extendedProperties.add(new ExtendedProperty("decryptedcarddetailslength", in));
			}

			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x5F24", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x5F34", ICCTagValueType.AsciiHex, in));
			setPanSequence(in);
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F02", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F03", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F26", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x82", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F36", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F37", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x95", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9C", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F10", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F06", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F09", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F27", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F34", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F35", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9B", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x4F", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F08", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F07", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x5F28", ICCTagValueType.AsciiHex,
					CardEaseMobileUtils.padLeft(in, '0', 4)));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0D", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0E", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F0F", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F33", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9A", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x84", ICCTagValueType.AsciiHex, in));

			Signature sig = signature;
			if (sig != null) {
				extendedProperties.add(new ExtendedProperty(
						"signature-image", sig.ToPngBase64()));
				extendedProperties.add(new ExtendedProperty(
						"signature-image-media-type", "image/png"));
			}
			
			if(transactionType == TransactionTypeEnum.SALE){
				onlineTransaction = pinPadSession.sendOffline(
						CardDataUtils.addToString(amount, this.amountValue),
						amountType, CardDataUtils.longToString(amountValue),
						transactionReference,
						PinPad.InterfaceType.ContactEMV, iccTags, extendedProperties,
						false);
			} else {
				AuthorisationRequest req = new AuthorisationRequest(
						transactionType, this.amount,
						amountType, CardDataUtils.longToString(amountValue),
						transactionReference, secondaryData,
						pan, null,
						PinPad.InterfaceType.ContactEMV, iccTags, extendedProperties,false);
				onlineTransaction = pinPadSession.authorize(req);
			}
			
			if (onlineTransaction == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else if (onlineTransaction.getErrors().size() > 0) {
				pendingErrors.addAll(onlineTransaction.getErrors());
				return ProcessingState.voided;
			} else {
				return onlineTransaction.getStatus();
			}
		}

		public final ProcessingState authoriseMagneticStrip() {
			// Voids the swipe transaction by id through voidTransaction. It sends the signature
			// image if any, the key property for configLevel, and the secondary data.
			List extendedProperties = new ArrayList();

			Signature s = signature;
			if (s != null) {
				extendedProperties.add(new ExtendedProperty(
						"signature-image", s.ToPngBase64()));
				extendedProperties.add(new ExtendedProperty(
						"signature-image-media-type", "image/png"));
			}
			

			if(configLevel == 0){
				extendedProperties.add(new ExtendedProperty("rsakeyname", "thyronpilot"));
			} else {
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				extendedProperties.add(new ExtendedProperty("dukptksn", 
						dukptKsn));
			}
			
			TransactionResult2 resp = pinPadSession
					.voidTransaction(getTransactionId(), iccTags,
							extendedProperties, secondaryData);

			if (resp == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else if (resp.getErrors().size() > 0) {
				pendingErrors.addAll(resp.getErrors());
				return ProcessingState.voided;
			} else {
				return resp.getStatus();
			}
		}

		public final ProcessingState sendReferralResult(VoiceReferralResult result) {
			// Sends the operator's referral outcome against the stored online result. On any
			// response, the new references are copied into onlineTransaction before errors are
			// checked, so the final record carries them even when the result is voided.
			List extendedProperties = new ArrayList();

			Signature s = signature;
			if (s != null) {
				extendedProperties.add(new ExtendedProperty(
						"signature-image", s.ToPngBase64()));
				extendedProperties.add(new ExtendedProperty(
						"signature-image-media-type", "image/png"));
			}

			TransactionResult2 resp = pinPadSession.sendVoiceReferral(
					onlineTransaction, result, extendedProperties);

			if (resp == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else {
				onlineTransaction.setCardEaseReference(resp.getCardEaseReference());
				onlineTransaction.setCardReference(resp.getCardReference());
				if (resp.getErrors().size() > 0) {
					pendingErrors.addAll(resp.getErrors());
					return ProcessingState.voided;
				} else {
					return resp.getStatus();
				}
			}
		}

		public final ProcessingState authoriseIccAuthorisation(ArrayList request) {
			// Same layout as authoriseIccVoid, but it confirms the online authorisation through
			// confirmTransaction. Immediate completion is requested only for sales with that
			// feature flag on.
			List extendedProperties = new ArrayList();
			List iccTags = new ArrayList();

			int bytesRead = 3;
			String in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F26", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F27", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F10", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9F36", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x95", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			iccTags.add(new ICCTag("0x9B", ICCTagValueType.AsciiHex, in));
			bytesRead += in.length() + 1;
			in = readField(request, bytesRead);
			
			if(configLevel == 0){
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, in));
				extendedProperties.add(new ExtendedProperty("rsakeyname", "thyronpilot"));
			} else {
				int sepPos = in.indexOf(0x1f);
				String ksn = "";
				String cardDetails;
				if (sepPos != -1) {
					cardDetails = in.substring(0, sepPos);
					sepPos++;
					if (sepPos < in.length()) {
						ksn = in.substring(sepPos);
					}
				} else {
					cardDetails = in;
				}
				iccTags.add(new ICCTag("EncryptedCardDetails",
						ICCTagValueType.AsciiHex, cardDetails));
				extendedProperties.add(new ExtendedProperty("dukptproduct", "TR01"));
				extendedProperties.add(new ExtendedProperty("dukptksn", ksn));
				bytesRead += in.length() + 1;
				in = readField(request, bytesRead);
				extendedProperties.add(new ExtendedProperty("decryptedcarddetailslength", in));
			}			

			Signature sig = signature;
			if (sig != null) {
				extendedProperties.add(new ExtendedProperty(
						"signature-image", sig.ToPngBase64()));
				extendedProperties.add(new ExtendedProperty(
						"signature-image-media-type", "image/png"));
			}

			TransactionResult2 resp;
			if (FeatureFlags.INSTANCE.isImmediateCompletionEnabled() && transactionType == TransactionTypeEnum.SALE) {
				resp = pinPadSession.confirmTransaction(
						onlineTransaction, iccTags, extendedProperties,
						null, true, transactionType);
			} else {
				resp = pinPadSession.confirmTransaction(
						onlineTransaction, iccTags, extendedProperties,
						null, false, transactionType);
			}

			if (resp == null) {
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.NoResponseFromServer);
				return ProcessingState.serverUnavailable;
			} else if (resp.getErrors().size() > 0) {
				pendingErrors.addAll(resp.getErrors());
				return ProcessingState.voided;
			} else {
				return resp.getStatus();
			}
		}

		public final MessageBuilder buildFileDownload(String deviceFilename, long fileSize) {
			Log.d("PosMatePinPad", "Initiate File Download");
			// The payload is "621", the file name, a separator, the size in decimal, a separator
			// and '4'. Example: a 2500-byte file sends "2500" as its size field.
			MessageBuilder r = new MessageBuilder();
			r.addChar('6');
			r.addChar('2');
			r.addChar('1');
			r.addString(deviceFilename);
			r.addSeparator();
			r.addString(Long.toString(fileSize));
			r.addSeparator();
			r.addChar('4');
			return r;
		}

		public final String readField(ArrayList request, int offset) {
			// A field ends at the field separator 0x1C or at the end of the frame.
			return readFieldUntil(request, offset, '\u001c');
		}

		// Reads characters from offset up to, not including, the terminator
		public final String readFieldUntil(ArrayList request, int offset, char terminator) {
			// An offset outside the frame gives an empty string, so reading past the end yields
			// empty fields rather than an exception. Example: for bytes
			// '4','6','1','A','B',0x1C,'C', readField at 3 gives "AB", the next offset is 3 + 2 +
			// 1 = 6, and that gives "C". Each value is cast to char, one byte per character.
			StringBuffer buffer = new StringBuffer();
			int size = request.size();
			if (offset >= 0 && offset < size) {
				for (int i = offset; i < size; i++) {
					int value = (Integer) request.get(i);
					if (value == terminator) {
						break;
					}
					buffer.append((char) value);
				}
			}
			return buffer.toString();
		}

		public final MessageBuilder buildChipRequest(ArrayList request)
				throws MissingConfigurationException, MissingKeyDataException,
				MissingCardDataException {			
			Log.d("PosMatePinPad", "Retrieving Chip Card Data");
			// Chip entry starts here, so later records carry chip-only fields. The field at offset
			// 3 is the key for every per-account lookup below.
			entryMode = EntryMode.ICC;
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('2');
			r.addByte((Integer) request.get(2));

			merchantAccountKey = readField(request, 3);

			r.addChar('0');
			// The transaction date is reset to the moment the card data is sent, replacing the
			// start time.
			transactionDate = new Date();
			r.addDate(transactionDate);

			// Refunds send "20" and every other type sends "00" ahead of the amount.
			if (transactionType == TransactionTypeEnum.REFUND) {
				r.addChar('2');
				r.addChar('0');
			} else {
				r.addChar('0');
				r.addChar('0');
			}
			r.addString(this.amount);
			r.addSeparator();
			r.addSeparator();
			// The merchant value, terminal id and account field are required. The terminal id and
			// account field are written back to back without a separator.
			String mai = properties
					.getMerchantAccountValue(merchantAccountKey);
			if (mai == null) {
				throw new MissingKeyDataException();
			}
			r.addString(mai);
			r.addSeparator();

			String tid = properties.getTerminalIdForAcquirer(
					merchantAccountKey);
			if (tid == null) {
				throw new MissingKeyDataException();
			}
			terminalId = tid;
			r.addString(tid);

			String accountField = properties
					.getMerchantAccountField(merchantAccountKey);
			if (accountField == null) {
				throw new MissingKeyDataException();
			}
			merchantAccountField = accountField;
			r.addString(accountField);
			r.addSeparator();

			// The application version and the three action codes are required and are written back
			// to back. A null value throws MissingCardDataException.
			String appVersion = properties.lookupApplicationVersion(merchantAccountKey);
			if (appVersion == null) {
				throw new MissingCardDataException();
			}
			r.addString(appVersion);

			String tacDefault = properties.lookupTacDefault(merchantAccountKey);
			if (tacDefault == null) {
				throw new MissingCardDataException();
			}
			r.addString(tacDefault);

			String tacDenial = properties.lookupTacDenial(merchantAccountKey);
			if (tacDenial == null) {
				throw new MissingCardDataException();
			}
			r.addString(tacDenial);

			String tacOnline = properties.lookupTacOnline(merchantAccountKey);
			if (tacOnline == null) {
				throw new MissingCardDataException();
			}
			r.addString(tacOnline);

			// Optional; not checked for null
			String trmData = properties.lookupTerminalRiskManagementData(merchantAccountKey);
			r.addString(trmData);
			r.addSeparator();

			// The lookupForceOnline, lookupDdol, lookupTdol, constraint check and input capability
			// values are not null-checked either, and become empty fields when missing.
			String forceOnline = properties.lookupForceOnline(merchantAccountKey);
			r.addString(forceOnline);
			r.addSeparator();

			// The random selection values and the floor limit are required. Missing ones throw
			// MissingConfigurationException, which handleRequest reports as
			// TerminalConfigurationError.
			String randIn = properties.lookupRandomTargetPercentage(merchantAccountKey);
			if (randIn == null) {
				throw new MissingConfigurationException();
			}
			r.addString(randIn);
			r.addSeparator();

			String randMax = properties.lookupMaxRandomTargetPercentage(merchantAccountKey);
			if (randMax == null) {
				throw new MissingConfigurationException();
			}
			r.addString(randMax);
			r.addSeparator();

			String randThresh = properties.lookupRandomThresholdValue(merchantAccountKey);
			if (randThresh == null) {
				throw new MissingConfigurationException();
			}
			r.addString(randThresh);
			r.addSeparator();

			String floorLim = properties.lookupFloorLimit(merchantAccountKey);
			if (floorLim == null) {
				throw new MissingConfigurationException();
			}
			r.addString(floorLim);
			r.addSeparator();

			String ddol = properties.lookupDdol(merchantAccountKey);
			r.addString(ddol);
			r.addSeparator();

			String tdol = properties.lookupTdol(merchantAccountKey);
			r.addString(tdol);
			r.addSeparator();

			String constraint = properties.getConstraintChecks();
			r.addString(constraint);
			r.addSeparator();
			
			String inputCap = CardEaseMobileProperties
					.fetch().getInputCapabilityCode();
			r.addString(inputCap);

			return r;
		}

		/**
		 * Carries the online outcome from authoriseChipResponse to handleChipRequest. The defaults
		 * are result 0, approval status 2 and empty strings, so the length and hex checks never
		 * meet null when the server omits a tag.
		 */
		public class PinPadResponse {
			public int result;
			public int approvalStatus;
			public String responseCode;
			public String authCode;
			public String scriptData;
			
			public PinPadResponse() {
				result = 0;
				approvalStatus = 2;
				responseCode = "";
				authCode = "";
				scriptData = "";
			}
			
			public int getResult(){
				return result;
			}
			
			public void setResult(int v){
				result = v;
			}
			
			public void setResponseCode(String v){
				responseCode=v;
			}
			
			public int getApprovalStatus(){
				return approvalStatus;
			}
			
			public void setApprovalStatus(int v) {
				approvalStatus = v;
			}
			
			public void setAuthCode(String v){
				authCode = v;
			}
			
			public String getResponseCode(){
				return responseCode;
			}
			
			public void setScriptData(String v){
				scriptData = v;
			}
			
			public String getAuthCode(){
				return authCode;
			}
			
			public String getScriptData(){
				return scriptData;
			}
		}

		/**
		 * One-slot holder for the last ACK, NAK or EOT byte from the receiver; 0 means nothing has
		 * arrived.
		 */
		public class ResponseWaiter {
			public int value;

			private ResponseWaiter() {
			}

			public synchronized int waitForResponse() throws InterruptedException {
				try {
					// Waits only if nothing has arrived, so a byte received before the call is
					// used at once. A timeout after 3 seconds returns 0. The value is cleared
					// after reading, so each byte answers one send. An interrupt is ignored while
					// running and rethrown otherwise.
					if (value == 0) {
						wait(3000L);
					}
				} catch (InterruptedException e) {
					if (state != STATE_RUNNING) {
						throw e;
					}
				}
				int result = value;
				value = 0;
				return result;
			}

			public synchronized void setValue(int value) {
				this.value = value;
				notifyAll();
			}
		}

		/**
		 * One-slot blocking handoff from the receiver thread to the worker. put blocks while a
		 * frame is still waiting, so the receiver stops reading until the worker has taken the
		 * last request.
		 */
		public class RequestQueue {

			public ArrayList item;
			public boolean empty;

			private RequestQueue() {
				empty = true;
			}

			public synchronized ArrayList take() throws InterruptedException {
				// Waits with no timeout. Interrupts are ignored while the state is running.
				// abortTransaction sets the failed state before interrupting, so an abort ends the
				// wait with InterruptedException.
				while (empty) {
					try {
						wait();
					} catch (InterruptedException e) {
						if (state != STATE_RUNNING) {
							throw e;
						}
					}
				}
				empty = true;
				notifyAll();
				return item;
			}

			public synchronized void put(ArrayList a)
					throws InterruptedException {
				while (!empty) {
					try {
						wait();
					} catch (InterruptedException e) {
						if (state != STATE_RUNNING) {
							throw e;
						}
					}
				}
				empty = false;
				item = a;
				notifyAll();
			}

			// Waits at most three times five seconds
			public synchronized ArrayList poll() throws InterruptedException {
				// Returns null if no frame arrived. An interrupted wait is not counted, so
				// interrupts while running can lengthen the wait.
				int count = 0;
				while (empty) {
					if (count < 3) {
						try {
							wait(5000);
							count++;
						} catch (InterruptedException e) {
							if (state != STATE_RUNNING) {
								throw e;
							}
						}
					} else {
						break;
					}
				}
				if (empty) {
					return null;
				}
				empty = true;
				notifyAll();
				return item;
			}
		}

		/**
		 * Reads bytes on its own thread, which the constructor starts. One receiver is created per
		 * start and stopped at the end of run.
		 */
		public class ResponseReceiver implements Runnable {

			public Thread thread;
			public boolean stopped;

			public ResponseReceiver() {
				thread = new Thread(this);
				stopped = false;
				thread.start();
			}

			public void stop() {
				stopped = true;
				// Closing the connection first lets a blocked read return; the interrupt then ends
				// any wait in the queue.
				BluetoothPinPad.this.connection.close();
				if (thread.isAlive()) {
					thread.interrupt();
				}
			}

			@Override
			public void run() {
				// A negative value from either read means no byte. Outside a frame the loop simply
				// polls again; inside a frame a missing byte drops the partial frame.
				int nextByte;
				int parity = 0;
				boolean receiving = false;

				int previousType = -1;
				int previousCommand = -1;
				int previousResult = -1;
				ArrayList received = new ArrayList();
				Log.d("PosMatePinPad", "--------- RX Thread entered -------");
				while (!stopped) {
					try {
						if (receiving) {
							nextByte = BluetoothPinPad.this.connection
									.readAt(500);
						} else {
							nextByte = BluetoothPinPad.this.connection
									.available();
						}
						if (nextByte >= 0) {
							// ACK, NAK and EOT answer the last sent frame
							if (nextByte == 0x06 || nextByte == 0x15 || nextByte == 0x04) {
								// Handshake bytes are recognised anywhere, even inside a frame,
								// and are neither stored nor added to parity.
								responseWaiter.setValue(nextByte);
								continue;
							}
							if (nextByte != 0x03) {
								// STX discards any partial frame and restarts parity, so a resent
								// frame replaces a broken one.
								if (nextByte == 0x02) {
									received = new ArrayList();
									receiving = true;
									parity = 0;
									continue;
								}
								received.add(Integer.valueOf(nextByte));
								parity = parity ^ nextByte;
								continue;
							}
							// On ETX the checksum byte must arrive within 500 ms. A frame is
							// accepted when parity matches and it has at least three bytes; the
							// frame "131" from sendFrame's example passes with checksum 0x30.
							parity = parity ^ nextByte;
							int checksum = BluetoothPinPad.this.connection
									.readAt(500);
							if (receiving && checksum >= 0) {
								if (parity == checksum && received.size() >= 3) {
									Log.d("PosMatePinPad", "Sending ACK");
									BluetoothPinPad.this.connection
											.writeByte(0x06);
									// Repeated frames are acknowledged but not queued again
									if (((Integer) received.get(0)) != previousType
											|| ((Integer) received.get(1)) != previousCommand
											|| ((Integer) received.get(2)) != previousResult) {
										// Compares the first three bytes with the last queued
										// frame, so two frames in a row with the same three header
										// bytes are queued once. The previous values live on this
										// thread and start fresh with each receiver.
										requestQueue.put(received);
										previousType = ((Integer) received
												.get(0)).intValue();
										previousCommand = ((Integer) received
												.get(1)).intValue();
										previousResult = ((Integer) received
												.get(2)).intValue();
									}
								} else {
									// Bad parity or a frame shorter than three bytes gets a NAK,
									// so the sender repeats the frame.
									Log.d("PosMatePinPad", "Sending NAK");
									BluetoothPinPad.this.connection
											.writeByte(0x15);
								}
							}
						} else if (!receiving) {
							continue;
						}
						// Any path that reaches here ends the current frame, including an ETX seen
						// outside a frame.
						receiving = false;
					} catch (CommandException cmde) {

					} catch (InterruptedException ie) {
					}
				}
				Log.d("PosMatePinPad", "--------- RX Thread exited -------");
			}
		}

		public void restartTransaction() {
			// Runs the check mode started by the check-only constructor. Setting amountConfirmed
			// makes run read the version and report the check without starting a transaction. If a
			// pass is already running or configuration is not ready, the check ends at once and is
			// reported as completed.
			if (state != STATE_RUNNING && configReady) {
				checkList.amountConfirmed = true;
				state = STATE_RUNNING;
				responseWaiter = new ResponseWaiter();
				requestQueue = new RequestQueue();
				responseReceiver = new ResponseReceiver();
				worker = new Thread(this);
				worker.start();
				return;
			}
			ClientStateNotifier.setState(ClientState.Idle);
			abort();
			notifyCheckCompleted(true, null);
		}
		
		public void startTransactionThread() {
			if (state != STATE_RUNNING && configReady) {
				// An update is required only when a last kernel version is stored and differs from
				// the one recorded for the PIN pad. A configuration upload is pending when either
				// file flag is set. With neither, initialisation is reported complete without
				// starting any threads.
				if (properties.getLastTmsKernelVersion().length() > 0
						&& !properties.getKernelVersionOnPinpad().equals(
								properties.getLastTmsKernelVersion())) {
					updateRequired = true;
				}

				if (properties.isRequireCaKeysUpdate()
						|| properties.isRequireIccAppsUpdate()) {
					restartPending = true;
				}

				if(!updateRequired && !restartPending){
					ClientStateNotifier.setState(ClientState.Idle);
					notifyInitialisationCompleted(true, null);
					return;
				}
				notifyUpdatingConfiguration();
				// State is set to running before the waiter, queue and receiver exist, so their
				// waits treat interrupts as non-fatal until the pass ends.
				state = STATE_RUNNING;
				responseWaiter = new ResponseWaiter();
				requestQueue = new RequestQueue();
				responseReceiver = new ResponseReceiver();
				worker = new Thread(this);
				worker.start();
				ClientStateNotifier.setState(ClientState.UpdatingPinPad);
			}
		}
		
		public final MessageBuilder handleCardEvent(ArrayList request){
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('9');
			r.addByte((Integer) request.get(2));
			// The event is the two characters at bytes 3 and 4, such as "A1" or "C0". Codes not
			// listed are acknowledged without a notification. The reply is always '4','9', the
			// echoed byte and '0'.
			char evtA = (char) ((Integer) request.get(3)).intValue();
			char evtB = (char) ((Integer) request.get(4)).intValue();
			
			if(evtA == 'A' && evtB == '0'){
				Log.d("PosMatePinPad","Card Entry Prompted");
				notifyProcessUpdate(ProcessUpdate.CardEntryPrompted);
			} else if(evtA == 'A' && evtB == '1'){
				Log.d("PosMatePinPad","Smartcard Inserted");
				notifyProcessUpdate(ProcessUpdate.SmartcardInserted);
			} else if(evtA == 'A' && evtB == '2'){
				Log.d("PosMatePinPad","Smartcard Remove Prompted");
				notifyProcessUpdate(ProcessUpdate.SmartcardRemovePrompted);
			} else if(evtA == 'A' && evtB == '3'){
				Log.d("PosMatePinPad","Smartcard Removed");
				notifyProcessUpdate(ProcessUpdate.SmartcardRemoved);
			} else if(evtA == 'A' && evtB == '4'){
				Log.d("PosMatePinPad","Card Entry Bypassed");
				notifyProcessUpdate(ProcessUpdate.CardEntryBypassed);
			} else if(evtA == 'A' && evtB == '5'){
				Log.d("PosMatePinPad","Card Entry Timed Out");
				notifyProcessUpdate(ProcessUpdate.CardEntryTimedOut);
			} else if(evtA == 'A' && evtB == '6'){
				Log.d("PosMatePinPad","Card Entry Aborted");
				notifyProcessUpdate(ProcessUpdate.CardEntryAborted);
			} else if(evtA == 'A' && evtB == '7'){
				Log.d("PosMatePinPad","Card Swiped");
				notifyProcessUpdate(ProcessUpdate.CardSwiped);
			} else if(evtA == 'A' && evtB == '8'){
				Log.d("PosMatePinPad", "Card Swipe Error");
				notifyProcessUpdate(ProcessUpdate.CardSwipeError);
			} else if(evtA == 'B' && evtB == '0'){
				Log.d("PosMatePinPad","Application Selection Started");
				notifyProcessUpdate(ProcessUpdate.ApplicationSelectionStarted);
			} else if(evtA == 'B' && evtB == '1') {
				Log.d("PosMatePinPad","Application Selection Completed");
				notifyProcessUpdate(ProcessUpdate.ApplicationSelectionCompleted);
			} else if(evtA == 'C' && evtB == '0') {
				Log.d("PosMatePinPad", "PIN Entry Started");
				notifyProcessUpdate(ProcessUpdate.PinEntryStarted);
			} else if(evtA == 'C' && evtB == '1') {
				Log.d("PosMatePinPad","PIN Entry Completed");
				notifyProcessUpdate(ProcessUpdate.PinEntryCompleted);
			} else if(evtA == 'C' && evtB == '2') {
				Log.d("PosMatePinPad","PIN Entry Aborted");
				notifyProcessUpdate(ProcessUpdate.PinEntryAborted);
			} else if(evtA == 'C' && evtB == '3') {
				Log.d("PosMatePinPad", "PIN Entry Bypassed");
				notifyProcessUpdate(ProcessUpdate.PinEntryBypassed);
			} else if(evtA == 'C' && evtB == '4') {
				Log.d("PosMatePinPad", "PIN Entry Timed Out");
				notifyProcessUpdate(ProcessUpdate.PinEntryTimedOut);
			} else if(evtA == 'C' && evtB == '5') {
				Log.d("PosMatePinPad", "Last PIN Entry");
				notifyProcessUpdate(ProcessUpdate.LastPinEntry);
			} else if(evtA == 'D' && evtB == '0') {
				Log.d("PosMatePinPad", "Amount Confirmation Started");
				notifyProcessUpdate(ProcessUpdate.AmountConfirmationStarted);
			} else if(evtA == 'D' && evtB == '1'){
				Log.d("PosMatePinPad", "Amount Confirmation Completed");
				notifyProcessUpdate(ProcessUpdate.AmountConfirmationCompleted);
			} else if(evtA == 'D' && evtB == '2'){
				Log.d("PosMatePinPad", "Amount Confirmation Aborted");
				notifyProcessUpdate(ProcessUpdate.AmountConfirmationAborted);
			} else if(evtA == 'D' && evtB == '3'){
				Log.d("PosMatePinPad", "Amount Confirmation Bypassed");
				notifyProcessUpdate(ProcessUpdate.AmountConfirmationBypassed);
			} else if(evtA == 'D' && evtB == '4'){
				Log.d("PosMatePinPad", "Amount Confirmation Timed Out");
				notifyProcessUpdate(ProcessUpdate.AmountConfirmationTimedOut);
			}
			r.addChar('0');
			return r;
		}
		
		public final MessageBuilder handleReferralResult(ArrayList request){
			Log.d("PosMatePinPad","Processing Referral Result");

			// The referral is reported as completed before the outcome byte is even read.
			notifyProcessUpdate(ProcessUpdate.VoiceReferralCompleted);
			
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('5');
			r.addByte((Integer) request.get(2));
			// The last byte of the frame carries the outcome. '1' also stores field 4 as the
			// authorisation code on the online result.
			int result = ((Integer) request.get(request.size() - 1)).intValue();
			
			if(result == 0x31){
				onlineTransaction.setAuthCode(readField(request, 4));
			}
			
			r.addChar('0');
			
			// For a swipe, an approved referral goes on to signature verification, which blocks
			// until a signature arrives, while a declined one sends the declined result and
			// completes. For chip entry only the reply is sent.
			if(entryMode == EntryMode.MAG){
				if(result == 0x31){
					runSignatureVerification();
				} else {
					sendReferralResult(VoiceReferralResult.Declined);
					transactionResult = TransactionResultEnum.Declined;
					state = STATE_COMPLETE;
					transactionComplete = true;
				}
			}
			return r;
		}

		public final MessageBuilder handleSwipeCardData(ArrayList request){
			Log.d("PosMatePinPad", "Retrieving Swipe Card Data");
			// Marks swipe entry. The reply carries the amount, then the input capability code, or
			// '0' for refunds.
			entryMode = EntryMode.MAG;
			CardEaseMobileProperties current = CardEaseMobileProperties.fetch();
			MessageBuilder r = new MessageBuilder();
			r.addChar('5');
			r.addChar('3');
			r.addByte((Integer) request.get(2));
			r.addChar('0');
			r.addString(amount);
			r.addSeparator();
			if (transactionType == TransactionTypeEnum.REFUND) {
				r.addChar('0');
			} else {
				r.addString(current.getInputCapabilityCode());
			}
			String cardData = readField(request, 3);
			int sepPos = cardData.indexOf(0x1f);
			// The terminal id is looked up from the track part before the first 0x1F. A separator
			// at index 0 keeps the whole string.
			String track = sepPos > 0 ? cardData.substring(0, sepPos) : cardData.substring(0);
			terminalId = properties.getTerminalIdForAccount(track);
			return r;
		}
		
		public final MessageBuilder handleSwipeRequest(ArrayList request){
			Log.d("PosMatePinPad", "Processing Swipe Card Request");
			MessageBuilder r = new MessageBuilder();
			r.addChar('5');
			r.addChar('2');
			r.addByte((Integer) request.get(2));
			
			// accountType is set from the online result before any reply is chosen below.
			accountType = authoriseSwipe(request);

			// The reply status is "00" for completed or approved, "01" for declined, "04" for
			// referral, "05" when a signature is needed, and '3' for failure. A limit of -1
			// disables the amount check.
			if(properties.getMaximumAmountMinorUnits() != -1
						&& (Long.parseLong(amount) + amountValue) > properties.getMaximumAmountMinorUnits()){
				pendingErrors.add(CardEaseMobileErrorCode.TransactionErrorCode.AmountTooLarge);
				r.addChar('3');
			}
			else if(transactionType == TransactionTypeEnum.REFUND){
				// Refunds are not confirmed separately: an approved refund is committed at once,
				// and a voided one is declined.
				if(accountType == ProcessingState.approved){
					transactionResult = TransactionResultEnum.Approved;
					transactionState = TransactionStateEnum.Committed;
					r.addChar('0');
					r.addChar('0');
					state = STATE_COMPLETE;
				} else if(accountType == ProcessingState.voided) {
					transactionResult = TransactionResultEnum.Declined;
					r.addChar('0');
					r.addChar('1');
					state = STATE_COMPLETE;
				} else {
					r.addChar('3');
				}
			} else {
				if(accountType == ProcessingState.approved){
					// With a signature check, the reply "05" is sent only after
					// runSignatureVerification returns, since it blocks the worker until
					// verifySignature supplies a signature.
					if (properties.isSignatureCheckRequired()) {
						r.addChar('0');
						r.addChar('5');
						runSignatureVerification();
					} else {
						transactionResult = TransactionResultEnum.Approved;
						// The sale is committed only if the confirmation returns approved;
						// otherwise it stays uncommitted but still ends as approved.
						if (authoriseMagneticVoid() == ProcessingState.approved) {
							transactionState = TransactionStateEnum.Committed;
						}
						r.addChar('0');
						r.addChar('0');
						state = STATE_COMPLETE;
						transactionComplete = true;
					}
				} else if(accountType == ProcessingState.rejected){
					r.addChar('0');
					r.addChar('4');
					notifyProcessUpdate(ProcessUpdate.VoiceReferralStarted);
					notifyStatus(false, referralNumber,false);
				} else if(accountType == ProcessingState.voided){
					transactionResult = TransactionResultEnum.Declined;
					state = STATE_COMPLETE;
					r.addChar('0');
					r.addChar('1');
				} else {
					r.addChar('3');
				}
			}
			return r;
		}
		
		public final void runSignatureVerification() {
			// The record is stored in properties for the signature step and cleared again by
			// handleSignatureResult. The wait happens only when capture is supported and no
			// signature exists yet. verifySignature or an interrupt ends it.
			Transaction2 t = buildTransactionResult();
			properties.setTransactionDetails(t);

			notifyProcessUpdate(ProcessUpdate.SignatureVerificationStarted);
			
			notifyReceipt(false, false, new SignatureReceiptData(t));
			

			if (properties.isSignatureCaptureSupported()
					&& signature == null) {
				synchronized (lock) {
					connected = true;
					while (connected) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							connected = false;
						}
					}
				}
			}
		}
		
		public final MessageBuilder handleCashbackRequest(ArrayList request){
			Log.d("PosMatePinPad", "Retrieving Cashback Amount");
			MessageBuilder r = new MessageBuilder();
			r.addChar('5');
			r.addChar('0');
			r.addByte((Integer) request.get(2));
			// Always replies '0' with no further data.
			r.addChar('0');
			return r;
		}
		
		public final MessageBuilder handleSignatureResult(ArrayList request){
			Log.d("PosMatePinPad", "Processing Signature Result");
			// The stored pending record is cleared first, whatever the outcome.
			properties.setTransactionDetails(null);
			notifyProcessUpdate(ProcessUpdate.SignatureVerificationCompleted);
			MessageBuilder r = new MessageBuilder();
			r.addChar('5');
			r.addChar('4');
			r.addByte((Integer) request.get(2));
			// Byte 3 '0' declines the signature. An approved payment is voided by the strip or ICC
			// path: Void if the server approves the void, UnCommittedVoid otherwise. A referral
			// sends the declined result. Anything else just completes.
			if(((Integer) request.get(3)) == 0x30){
				transactionResult = TransactionResultEnum.Declined;
				if (accountType == ProcessingState.approved) {
					
					ProcessingState reversalResp = ProcessingState.serverUnavailable;
					if (entryMode == EntryMode.MAG) {
						reversalResp = authoriseMagneticStrip();
					} else if (entryMode == EntryMode.ICC) {
						reversalResp = authoriseIccVoid(chipResponse);
					}
					
					if (reversalResp == ProcessingState.approved) {
						transactionState = TransactionStateEnum.Void;
					} else {
						transactionState = TransactionStateEnum.UnCommittedVoid;
					}

					r.addChar('0');
					state = STATE_COMPLETE;
					transactionComplete = true;
				} else if (accountType == ProcessingState.rejected) {
					sendReferralResult(VoiceReferralResult.Declined);

					r.addChar('0');
					state = STATE_COMPLETE;
					transactionComplete = true;
				} else {
					r.addChar('0');
					state = STATE_COMPLETE;
				}
			} else if(((Integer) request.get(3)) == 0x31){
				cancelled = true;
				if (accountType == ProcessingState.approved) {
					transactionResult = TransactionResultEnum.Approved;
					
					ProcessingState confirmResp = ProcessingState.serverUnavailable;
					if (entryMode == EntryMode.MAG) {
						confirmResp = authoriseMagneticVoid();
					} else if (entryMode == EntryMode.ICC) {
						confirmResp = authoriseIccAuthorisation(chipResponse);
					} 
					
					if (confirmResp == ProcessingState.approved) {
						transactionState = TransactionStateEnum.Committed;
					}

					r.addChar('0');
					state = STATE_COMPLETE;
					transactionComplete = true;
				} else if (accountType == ProcessingState.rejected) {
					ProcessingState referralResp = sendReferralResult(VoiceReferralResult.Approved);

					if (referralResp == ProcessingState.approved) {
						transactionResult = TransactionResultEnum.Approved;
						transactionState = TransactionStateEnum.Committed;
						r.addChar('0');
						state = STATE_COMPLETE;
					} else if (referralResp == ProcessingState.voided) {
						pendingErrors
								.add(CardEaseMobileErrorCode.TransactionErrorCode.VoiceReferralNotificationError);
						r.addChar('3');
					} else {
						r.addChar('3');
					}								
				} else if (entryMode == EntryMode.ICC) {	
					ProcessingState authResp = authoriseEmvSale(chipResponse);
					if (authResp == ProcessingState.approved) {
						transactionResult = TransactionResultEnum.Approved;
						transactionState = TransactionStateEnum.Committed;
						r.addChar('0');
						state = STATE_COMPLETE;
					} else if (authResp == ProcessingState.voided) {
						pendingErrors
									.add(CardEaseMobileErrorCode.TransactionErrorCode.OfflineIccAuthorisationError);
						r.addChar('3');
					} else {
						r.addChar('3');
					}
					transactionComplete = true;
				}
			}
			return r;
		}
		
		public final MessageBuilder handleChipFailure(ArrayList request){
			// The two characters at bytes 3 and 4 pick the error; unknown codes fall back to
			// PinPadTransactionTerminated. Example: "07" gives
			// ChipCardholderVerificationMethodFailure. setError ends the request loop after this
			// reply is sent.
			char[] arr = {(char) ((Integer) request.get(3)).intValue(), 
					(char) ((Integer) request.get(4)).intValue()};
			String code = new String(arr);
			CardEaseMobileErrorCode.TransactionErrorCode e = CardEaseMobileErrorCode.TransactionErrorCode.PinPadTransactionTerminated;
			if(code.equals("01")){
				Log.d("PosMatePinPad","(Chip) Application Selection Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipApplicationSelectionFailure;
			}
			else if(code.equals("02")){
				Log.d("PosMatePinPad","(Chip) Initiate Application Processing Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipInitiateApplicationProcessingFailure;
			}
			else if(code.equals("03")){
				Log.d("PosMatePinPad","(Chip) Read Application Data Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipReadApplicationDataFailure;
			}
			else if(code.equals("04")){
				Log.d("PosMatePinPad","(Chip) Offline Data Authentication Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipOfflineDataAuthenticationFailure;
			}
			else if(code.equals("05")){
				Log.d("PosMatePinPad","(Chip) Process Restrictions Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipProcessRestrictionsFailure;
			}
			else if(code.equals("06")){
				Log.d("PosMatePinPad","(Chip) Terminal Risk Management Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipTerminalRiskManagementFailure;
			}
			else if(code.equals("07")){
				Log.d("PosMatePinPad","(Chip) Cardholder Verification Method Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipCardholderVerificationMethodFailure;
			}
			else if(code.equals("08")){
				Log.d("PosMatePinPad","(Chip) Terminal Action Analysis Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipTerminalActionAnalysisFailure;
			}
			else if(code.equals("09")){
				Log.d("PosMatePinPad","(Chip) Card Action Analysis Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipCardActionAnalysisFailure;
			}
			else if(code.equals("10")){
				Log.d("PosMatePinPad","(Chip) Completion Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipCompletionFailure;
			}
			else if(code.equals("11")){
				Log.d("PosMatePinPad","(EPOS) Transaction Terminated");
				e = CardEaseMobileErrorCode.TransactionErrorCode.EposTransactionTerminated;
			}
			else if(code.equals("12")){
				Log.d("PosMatePinPad","(Chip) No Answer To Reset");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipNoAnswerToReset;
			}
			else if(code.equals("13")){
				Log.d("PosMatePinPad","(Swipe) Read Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.SwipeReadFailure;
			}
			else if(code.equals("14")){
				Log.d("PosMatePinPad","(Chip) Card Removed");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipCardRemoved;
			}
			else if(code.equals("15")){
				Log.d("PosMatePinPad","(PosMate) User Cancelled");
				e = CardEaseMobileErrorCode.TransactionErrorCode.PinPadUserCancelled;
			}
			else if(code.equals("16")){
				Log.d("PosMatePinPad","(Chip) No Supported Applications");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipNoSupportedApplications;
			}
			else if(code.equals("17")){
				Log.d("PosMatePinPad","(Chip) Card Blocked");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipCardBlocked;
			}
			else if(code.equals("18")){
				Log.d("PosMatePinPad","(Chip) Read Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.ChipReadFailure;
			}
			else if(code.equals("19")){
				Log.d("PosMatePinPad", "(PosMate) Cardholder Action Timed Out");
				e = CardEaseMobileErrorCode.TransactionErrorCode.CardHolderActionTimedOut;
			}
			else if(code.equals("20")){
				Log.d("PosMatePinPad", "(PosMate) DUKPT Key Failure");
				e = CardEaseMobileErrorCode.TransactionErrorCode.PinpadDukptKeyFailure;
			}
			setError(e);
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('8');
			r.addByte((Integer) request.get(2));
			r.addChar('0');
			return r;
		}
		
		public final MessageBuilder handleChipResult(ArrayList request){
			Log.d("PosMatePinPad","Processing Chip Card Result");
			MessageBuilder r = new MessageBuilder();
			r.addChar('4');
			r.addChar('7');

			// The third byte selects the phase. '1' saves the frame and asks for tags; '2'
			// analyses them and picks the next step; '3' completes, confirms or voids. Anything
			// else fails with UnexpectedRequestFromPinpad.
			int result = ((Integer) request.get(2)).intValue();
			r.addByte(result);
			if(result == 0x31){
				// Kept for the response code, referral and cashback bytes read in the '2' and '3'
				// phases.
				chipRequestData = request;
				// The next '2' frame is parsed in exactly this order. 9F12 and 50 become the two
				// label candidates, 9F11 the selector, and 5A the PAN.
				r.addChar('2');
				r.addString("9F26");
				r.addString("9F27");
				r.addString("9F10");
				r.addString("9F37");
				r.addString("9F36");
				r.addString("9500");
				r.addString("9A00");
				r.addString("9C00");
				r.addString("9F02");
				r.addString("5F2A");
				r.addString("8200");
				r.addString("9F1A");
				r.addString("9F34");
				r.addString("9F03");
				r.addString("9B00");
				r.addString("9F0D");
				r.addString("9F0E");
				r.addString("9F0F");
				r.addString("9F12");
				r.addString("5000");
				r.addString("9F11");
				r.addString("8A00");
				r.addString("5A00");
				r.addString("5F24");
				r.addString("5F25");
				r.addString("5F34");
				return r;
			} else if (result == 0x32){
				
				int offset = 3;
				String param = readField(request, offset);

				// The collected tags go into the processor's own iccTags vector, which later
				// server calls and the saved record share.
				iccTags.add(new ICCTag("0x9F26", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F27", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F10", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F37", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F36", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x95", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9A", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9C", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F02", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x5F2A", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x82", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F1A", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F34", ICCTagValueType.AsciiHex, param));
				
				// CVM results: method code in the first byte, result in the third
				byte[] cvmResults = CardEaseMobileUtils.hexToBytes(param);
				// The low six bits of the first byte give the method. Example: first byte 0x42
				// gives 0x02, which requires online PIN only when the payment was approved online.
				// 0x01 or 0x04 with third byte 0x02 always require it, as do 0x03 or 0x05 with a
				// third byte other than 0x01. 0x1F sets noCvm. Only a three-byte value is
				// analysed.
				boolean noCvm = false;
				if(cvmResults.length == 3){
					byte cvmType = (byte) (cvmResults[0] & 0x3f);
					if(((cvmType == 0x01 || cvmType == 0x04) && cvmResults[2] == 0x02)
							|| ((cvmType == 0x03 || cvmType == 0x05) && cvmResults[2] !=0x01)){
						onlinePinRequired = true;
					}
					
					if(cvmType == 0x02 && accountType == ProcessingState.approved){
						onlinePinRequired = true;
					}
					
					if(cvmType == 0x1F){
						noCvm = true;
					}
				}
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F03", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9B", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F0D", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F0E", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x9F0F", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				String firstLabel = readField(request, offset);
				
				offset += firstLabel.length() + 1;
				String secondLabel = readField(request, offset);
				
				offset += secondLabel.length() + 1;
				String labelSelector = readField(request, offset);
				// Selector "01" picks the first label when present. Otherwise the second label is
				// used if non-empty, and with both empty the label is unchanged.
				if(labelSelector.equals("01") && firstLabel.length() > 0){
					applicationLabel = firstLabel;
				} else if(secondLabel.length() > 0){
					applicationLabel = secondLabel;
				}
				
				offset += labelSelector.length() + 1;
				param = readField(request, offset);
				iccTags.add(new ICCTag("0x8A", ICCTagValueType.AsciiHex, param));
				
				offset += param.length() + 1;
				pan = readField(request, offset);
				
				// Only the last four characters of the masked PAN are stored as tag 5A. A masked
				// PAN shorter than four characters throws StringIndexOutOfBoundsException, which
				// handleRequest turns into UnexpectedRequestFromPinpad.
				String maskedPan = getTrack(0);
				int panLen = maskedPan.length();
				iccTags.add(new ICCTag("0x5A", ICCTagValueType.AsciiHex,
						maskedPan.substring(panLen - 4)));
				
				offset += pan.length() + 1;
				param = readField(request, offset);
				
				offset += param.length() + 1;
				param = readField(request, offset);
				
				readField(request, offset + param.length() + 1);
				
				// The response code, referral and flag bytes sit right after the first field of
				// the saved '1' frame. Example: a 10-character first field ends at offset 12 with
				// its separator at 13, so the bytes are read at 14, 15 and, if present, 16.
				int panSize = readField(chipRequestData, 3).length();
				int responseCode = ((Integer) chipRequestData.get(panSize + 4)).intValue();
				int referral = ((Integer) chipRequestData.get(panSize + 5)).intValue();
				
				// Defaults to '0'. No CVM plus the no-CVM signature setting forces '1'; otherwise
				// the byte from the saved frame is used when present.
				cashbackFlag = 0x30;
				if ((noCvm && properties.isSignatureCheckRequiredWhenNoCvm())) {
					cashbackFlag = 0x31;
				} else if (panSize + 6 < chipRequestData.size()) {
					cashbackFlag = ((Integer) chipRequestData.get(panSize + 6))
							.intValue();
				}
				
				// Refunds with full ICC refunds disabled ask for the long tag list, which the '3'
				// phase then sends through authoriseEmvOnline.
				if(transactionType == TransactionTypeEnum.REFUND 
						&& properties.isFullIccRefundsDisabled()){
					r.addChar('2');
					r.addString("D700");
					if(configLevel == 1){
						r.addString("D800");
					}
					r.addString("5F24");
					r.addString("5F34");
					r.addString("9F02");
					r.addString("9F03");
					r.addString("9F26");
					r.addString("8200");
					r.addString("9F36");
					r.addString("9F37");
					r.addString("9500");
					r.addString("9C00");
					r.addString("9F10");
					r.addString("9F06");
					r.addString("9F09");
					r.addString("9F27");
					r.addString("9F34");
					r.addString("9F35");
					r.addString("9B00");
					r.addString("4F00");
					r.addString("9F08");
					r.addString("9F07");
					r.addString("5F28");
					r.addString("9F0D");
					r.addString("9F0E");
					r.addString("9F0F");
					r.addString("9F33");
					r.addString("9A00");
					r.addString("8400");
					return r;
				}
				
				// Response code '0' sets transactionResult to approved and '1' to declined.
				// Without an online approval, '0' with referral '4' asks for the long list used by
				// authoriseEmvSale; otherwise the pass completes. With an online approval, the
				// short list read by authoriseIccAuthorisation and authoriseIccVoid is requested.
				if (responseCode == 0x30 || responseCode == 0x31) {
					if (responseCode == 0x30) {
						transactionResult = TransactionResultEnum.Approved;
					} else if (responseCode == 0x31) {
						transactionResult = TransactionResultEnum.Declined;
					}
					if (accountType != ProcessingState.approved) {
						if (responseCode == 0x30 && referral == 0x34) {
							r.addChar('2');
							r.addString("D700");
							if(configLevel == 1){
								r.addString("D800");
							}
							r.addString("5F24");
							r.addString("5F34");
							r.addString("9F02");
							r.addString("9F03");
							r.addString("9F26");
							r.addString("8200");
							r.addString("9F36");
							r.addString("9F37");
							r.addString("9500");
							r.addString("9C00");
							r.addString("9F10");
							r.addString("9F06");
							r.addString("9F09");
							r.addString("9F27");
							r.addString("9F34");
							r.addString("9F35");
							r.addString("9B00");
							r.addString("4F00");
							r.addString("9F08");
							r.addString("9F07");
							r.addString("5F28");
							r.addString("9F0D");
							r.addString("9F0E");
							r.addString("9F0F");
							r.addString("9F33");
							r.addString("9A00");
							r.addString("8400");
						} else {
							r.addChar('0');
							state = STATE_COMPLETE;	
						}
					} else {
						r.addChar('2');
						r.addString("9F26");
						r.addString("9F27");
						r.addString("9F10");
						r.addString("9F36");
						r.addString("9500");
						r.addString("9B00");
						r.addString("D700");
						if(configLevel == 1){
							r.addString("D800");
						}
					}
				} else if (responseCode == 0x32 && cashbackFlag == 0x30) {
					// Code '2' with flag '0' sends an approved referral result at once. An
					// approved result commits, a voided one records
					// VoiceReferralNotificationError, and no response fails the pass.
					ProcessingState referralResult = sendReferralResult(VoiceReferralResult.Approved);
					if(referralResult == ProcessingState.approved){
						transactionResult = TransactionResultEnum.Approved;
						transactionState = TransactionStateEnum.Committed;
						r.addChar('0');
						state = STATE_COMPLETE;
						transactionComplete = true;
					} else if(referralResult == ProcessingState.voided) {
						r.addChar('3');
						setError(CardEaseMobileErrorCode.TransactionErrorCode.VoiceReferralNotificationError);
					} else {
						r.addChar('3');
						state = STATE_FAILED;
					}
				} else if (responseCode == 0x32 && cashbackFlag == 0x31) {
					// Verify Signature
					runSignatureVerification();
					r.addChar('0');
					r.addChar('1');
				} else if (responseCode == 0x33) {
					// Code '3' sends a declined referral result and completes as declined.
					sendReferralResult(VoiceReferralResult.Declined);

					transactionResult = TransactionResultEnum.Declined;
					r.addChar('0');
					state = STATE_COMPLETE;
					transactionComplete = true;
				}
			} else if (result == 0x33) {
				if (transactionType == TransactionTypeEnum.REFUND
						&& properties.isFullIccRefundsDisabled()) {
					// The refund outcome comes from the saved '1' frame's response code. '0'
					// authorises online through authoriseEmvOnline, '1' declines without a server
					// call, and anything else fails with InvalidPinpadRefundResult.
					int responseCode = ((Integer) chipRequestData
							.get(readField(chipRequestData, 3).length() + 4)).intValue();
					if (responseCode == 0x30) {
						ProcessingState refundResult = authoriseEmvOnline(request);
						if(refundResult == ProcessingState.approved){
							transactionResult = TransactionResultEnum.Approved;
							transactionState = TransactionStateEnum.Committed;
							r.addChar('0');
							state = STATE_COMPLETE;
						} else if(refundResult == ProcessingState.voided) {
							transactionResult = TransactionResultEnum.Declined;
							r.addChar('3');	
							state = STATE_COMPLETE;
						} else {
							r.addChar('3');
							state = STATE_FAILED;
						}
					} else if (responseCode == 0x31) {
						transactionResult = TransactionResultEnum.Declined;
						r.addChar('0');
						state = STATE_COMPLETE;
					} else {
						r.addChar('3');
						setError(CardEaseMobileErrorCode.TransactionErrorCode.InvalidPinpadRefundResult);
					}
				} else if (accountType == ProcessingState.approved) {
					// An online-approved payment is confirmed when the '2' phase set the result to
					// approved, after a signature if the flag is '1'. Otherwise the online
					// approval is voided.
					if (transactionResult == TransactionResultEnum.Approved) {
						if(cashbackFlag == 0x30){
							if (authoriseIccAuthorisation(request) == ProcessingState.approved) {
								transactionState = TransactionStateEnum.Committed;
							}
							r.addChar('0');
							state = STATE_COMPLETE;
							transactionComplete = true;
						} else {
							runSignatureVerification();

							r.addChar('0');
							chipResponse = request;
							r.addChar('1');
						}
					} else {
						if (authoriseIccVoid(request) == ProcessingState.approved) {
							transactionState = TransactionStateEnum.Void;
						} else {
							transactionState = TransactionStateEnum.UnCommittedVoid;
						}
						r.addChar('0');
						state = STATE_COMPLETE;
						transactionComplete = true;
					}
				} else {
					// Without an online approval, flag '0' sends the sale straight through
					// authoriseEmvSale. Flag '1' waits for a signature and keeps the frame for
					// handleSignatureResult.
					if(cashbackFlag == 0x30){
						ProcessingState resp = authoriseEmvSale(request);
						if (resp == ProcessingState.approved) {
							transactionState = TransactionStateEnum.Committed;
							r.addChar('0');
							state = STATE_COMPLETE;
						} else if (resp == ProcessingState.voided) {
							r.addChar('3');
							setError(CardEaseMobileErrorCode.TransactionErrorCode.OfflineIccAuthorisationError);
						} else {
							r.addChar('3');
							state = STATE_FAILED;
						}
						transactionComplete = true;
					} else {
						runSignatureVerification();

						r.addChar('0');
						chipResponse = request;
						r.addChar('1');
					}
				}
			} else {
				r.addChar('3');
				setError(CardEaseMobileErrorCode.TransactionErrorCode.UnexpectedRequestFromPinpad);
			}
			return r;
		}

		public final void updateRequiredCheck() {
			try {
				// Asks the PIN pad to restart after a load and waits up to about 15 seconds for
				// its reply; notifyRebooting reports whether the reply came. If the request is
				// never acknowledged, nothing is reported.
				if (sendWithRetry(buildRestartPinPadRequest())) {
					if (isRestartResponse(requestQueue.poll())) {
						notifyRebooting(true);
						return;
					}
					notifyRebooting(false);
				}
			} catch (CommandException e) {
			} catch (InterruptedException e) {
			}
		}
		
		public void waitForIdVerification(){
			// Blocks the worker on lock until prepareCommand clears connected. An interrupt also
			// ends the wait, leaving idVerified as it was.
			notifyProcessUpdate(ProcessUpdate.IdVerificationStarted);
			notifyStarted();
			operatorPinAttempts = 0;
			synchronized (lock) {
				connected = true;
				while (connected) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						connected = false;
					}
				}
			}
			notifyProcessUpdate(ProcessUpdate.IdVerificationCompleted);
		}

		public void startTransaction(String transactionAmount,
				CardEaseMobileAmountTypeEnum transactionAmountType,
				String transactionReference, TransactionTypeEnum type) {
			// Synchronized so two callers cannot both see a stopped state and start workers. Only
			// sales and refunds start; any other type, or a pass already running, reports
			// UnableToStartPinpadTransaction.
			synchronized(this){
				if (state == STATE_RUNNING) {
					notifyTransactionError(CardEaseMobileErrorCode.TransactionErrorCode.UnableToStartPinpadTransaction);
				} else if (type == TransactionTypeEnum.SALE
						|| type == TransactionTypeEnum.REFUND) {
					
					try {
						// Clears the stored tags here and the stored details further down, so
						// later reads of the last transaction do not return the previous one's
						// data while this one runs.
						properties.saveLastTransactionIccTags(null);
					} catch (StorageException e) {
						
					}

					amount = transactionAmount;
					amountType = transactionAmountType;
					this.transactionReference = transactionReference;
					transactionType = type;
					transactionDate = new Date();
					iccTags = new Vector();
					// Every per-transaction field is reset, so no value from the previous
					// transaction reaches the new record.
					transactionState = TransactionStateEnum.UnCommitted;
					pendingErrors = new HashSet();
					transactionResult = null;
					entryMode = null;
					amountValue = 0;
					onlineTransaction = null;
					cancelled = false;
					applicationLabel = null;
					merchantAccountKey = null;
					signature = null;
					pan = null;
					panSequence = null;
					terminalId = null;
					merchantAccountField = null;
					location = null;
					cachedPan = null;
					onlinePinRequired = false;
					idVerified = false;
					pinPadFlag = false;

					accountType = ProcessingState.serverUnavailable;
					// Becomes running before the new waiter, queue and receiver are made, matching
					// startTransactionThread, so interrupts during their waits are ignored until
					// the pass ends.
					state = STATE_RUNNING;
					responseWaiter = new ResponseWaiter();
					requestQueue = new RequestQueue();
					responseReceiver = new ResponseReceiver();
					referralNumber = "";
					cashbackFlag = 0;
					
					chipResponse = null;
					chipRequest = null;
					chipRequestData = null;
					
					onlinePinBlock = null;
					onlinePinKsn = null;
					secondaryData = null;
					dukptKsn = null;
					
					try {
						properties.saveLastTransactionDetails(null);
					} catch (StorageException e) {
						
					}
					
					transactionComplete = false;
					worker = new Thread(this);
					worker.start();
					ClientStateNotifier.setState(ClientState.ProcessingTransaction);
				} else {
					notifyTransactionError(CardEaseMobileErrorCode.TransactionErrorCode.UnableToStartPinpadTransaction);
				}
			}
		}

		@Override
		public void run() {
			Log.d("PosMatePinPad", "--------- Starting TX thread -------");
			// One method serves three modes: a version check (amountConfirmed), a configuration or
			// kernel update (restartPending or updateRequired), and a payment. upToDate records
			// that the PIN pad answered, and versionMatch that its kernel suits the app mode.
			// startSession and restartRequired record that something was loaded and a restart is
			// due.
			boolean upToDate = false;
			boolean versionMatch = false;
			boolean startSession = false;
			boolean restartRequired = false;
			ArrayList msg;

			// Read serial number and kernel version before any update or check
			if (restartPending || updateRequired || checkList.amountConfirmed) {
				// The sequence is: suspend and expect "1310", send the restart request, then poll
				// up to 15 seconds for the version reply. If that reply cannot be parsed, the
				// version is assumed to match but upToDate stays false.
				boolean versionRequested = false;
				boolean versionRead = false;
				try {	
					if (sendWithRetry(buildSuspendRequest())
							&& isIdleResponse(requestQueue.take())
							&& sendWithRetry(buildRestartRequest())) {
						versionRead = parseVersion(requestQueue.poll());
						versionRequested = true;
					}
				} catch (CommandException e) {
					versionRequested = false;
				} catch (InterruptedException e) {
					versionRequested = false;
				}
				if (versionRequested) {
					if (versionRead) {
						try {
							// A kernel version starting with "t" must go with non-live mode, and
							// any other version with live mode. Example: "t123" in live mode gives
							// true != true, which is false, and an update pass then ends with
							// IncompatibleOSWithAppMode.
							versionMatch = kernelVersion.startsWith("t") != properties.isLiveMode();

							properties
									.setKernelVersionOnPinpad(kernelVersion);
							
							// The device details are stored with the kernel version as firmware
							// and the parsed serial, then saved. A storage failure is ignored, and
							// the pass still counts as up to date.
							pointOfInteraction
								.setMake("Thyron");
							pointOfInteraction
								.setModel("PosMate");
							pointOfInteraction
								.setFirmwareVersion(kernelVersion);
							pointOfInteraction
								.setSerialNumber(serialNumber);
							properties.setPointOfInteraction(pointOfInteraction);
	
							properties.save();
						} catch (StorageException e) {
						}
						upToDate = true;
					} else {
						versionMatch = true;
					}
				}
			}

			if(!checkList.amountConfirmed){
				if (updateRequired) {
					if (versionMatch) {
						boolean suspended;
						try {
							suspended = sendWithRetry(buildSuspendRequest())
									&& isIdleResponse(requestQueue.take());
							configMatched = false;
							cardDataLoaded = false;
							softwareLoadFailed = false;
						} catch (CommandException e) {
							suspended = false;
						} catch (InterruptedException e) {
							suspended = false;
						}
						// Matching kernels only load configuration files. When the versions differ
						// but are both test or both live, and the first version digit (after the
						// "t" for test kernels) is numeric in both, the kernel image is uploaded.
						// Example: "t3.1" against "t4.0" compares "3" and "4" and uploads.
						if (suspended) {
							try {
								boolean onlyNumbers = false;
								if (kernelVersion != null) {
									cardDataLoaded = true;
									if (kernelVersion.equals(properties
											.getLastTmsKernelVersion())) {
										configMatched = true;
										startSession = updateConfigFiles();
										properties.save();
									} else if ((this.kernelVersion.startsWith("t") ^ properties
											.getLastTmsKernelVersion().startsWith(
													"t")) == false) {
										boolean bothTest = kernelVersion.startsWith("t")
												&& properties.getLastTmsKernelVersion().startsWith("t");
										// Compare the first digit of the versions, after the "t" for test kernels
										int length = bothTest ? 2 : 1;
										int arrayStart = bothTest ? 1 : 0;
										int arrayEnd = bothTest ? 2 : 1;
										onlyNumbers = kernelVersion.length() >= length
												&& CardEaseMobileUtils
														.isNumeric(kernelVersion
																.substring(
																		arrayStart,
																		arrayEnd))
												&& properties.getLastTmsKernelVersion()
														.length() >= length
												&& CardEaseMobileUtils
														.isNumeric(properties
																.getLastTmsKernelVersion()
																.substring(
																		arrayStart,
																		arrayEnd));
									}
								}
								// Versions that differ in test or live prefix, or whose first
								// digit is not numeric, are not loaded and mark
								// softwareLoadFailed. A null kernel version skips the comparison
								// and goes straight to the kernel upload.
								if (cardDataLoaded && !configMatched && !onlyNumbers) {
									softwareLoadFailed = true;
								}
								if (cardDataLoaded && !onlyNumbers) {
									restartRequired = false;
								} else {
									restartRequired = uploadFile(
											properties
													.getKernelBytes(),
											"f:\\boot");
									if (restartRequired) {
										// After a kernel upload, the stored PIN pad version is set
										// to the uploaded one and the configuration files are
										// uploaded too.
										try {
											properties
													.setKernelVersionOnPinpad(properties
															.getLastTmsKernelVersion());
											startSession = updateConfigFiles();
											properties.save();
										} catch (StorageException e) {
										}
									}
								}
							} catch (StorageException e) {
								restartRequired = false;
							}
							upToDate = true;
						}
					}
				} else if (restartPending) {
					boolean suspended;
					try {
						// A configuration upload needs a matching kernel and an idle reply to the
						// suspend request. Both upload results feed startSession.
						suspended = versionMatch && sendWithRetry(buildSuspendRequest())
								&& isIdleResponse(requestQueue.take());
					} catch (CommandException e) {
						suspended = false;
					} catch (InterruptedException e) {
						suspended = false;
					}
					if (suspended) {
						try {
							startSession = updateConfigFiles();
							properties.save();
						} catch (StorageException e) {
						}
						upToDate = true;
					}
				} else {
					try {
						if (configReady) {
							Log.d("PosMatePinPad","Starting thread with Level2 Init msg");
							try {
								if (!sendWithRetry(buildInitRequest())) {
									setError(CardEaseMobileErrorCode.TransactionErrorCode.UnableToInitialisePinpad);
								} else {
									msg = requestQueue.take();
									if (isPinPadAck(msg)) {
										// Initialisation runs once per object. The second field of
										// the acknowledgement selects configLevel, and only
										// exactly "1" changes it.
										configReady = false;
										String payload = readField(msg,
												(4 + readField(msg, 4).length() + 1));
										if (payload.length() == 1) {
											if (payload.equals("1")) {
												configLevel = 1;
											}
										}
									} else {
										setError(CardEaseMobileErrorCode.TransactionErrorCode.UnableToInitialisePinpad);
									}
								}
							} catch (MissingConfigurationException e) {
								addErrors(new CardEaseMobileErrorCode.TransactionErrorCode[] {
										CardEaseMobileErrorCode.TransactionErrorCode.TerminalConfigurationError, 
										CardEaseMobileErrorCode.TransactionErrorCode.UnableToInitialisePinpad});
							}
						}

						// An initialisation failure has already moved state to failed, so the
						// start request and the loop are skipped.
						if (state == STATE_RUNNING) {
							try {
								if (!sendWithRetry(buildStartTransaction())){
									setError(CardEaseMobileErrorCode.TransactionErrorCode.UnableToStartPinpadProcess);
								} else {
									notifyProcessUpdate(ProcessUpdate.StartingTransaction);
								}
							} catch (MissingConfigurationException e) {
								setError(CardEaseMobileErrorCode.TransactionErrorCode.UnableToStartPinpadProcess);
							}
						}
		
						// Each request gets exactly one reply. A reply not acknowledged after
						// three tries ends the loop through setError.
						while (state == STATE_RUNNING) {
							msg = requestQueue.take();
							if (!sendWithRetry(handleRequest(msg))) {
								setError(CardEaseMobileErrorCode.TransactionErrorCode.FailedToTransmitPinpadMessage);
							}
						}
					} catch (CommandException e) {
						// A comms error or interrupt from a handler is recorded as
						// PinpadConnectionClosed, unless an earlier error already failed the pass.
						if (state != STATE_FAILED) {
							setError(CardEaseMobileErrorCode.TransactionErrorCode.PinpadConnectionClosed);
						}
					} catch (InterruptedException e) {
						if (state != STATE_FAILED) {
							setError(CardEaseMobileErrorCode.TransactionErrorCode.PinpadConnectionClosed);
						}
					}
					
					ClientStateNotifier.setState(ClientState.Idle);
	
					// Completed passes, and passes that reached a result, finish normally. A
					// failed pass that reached the server is declined and reversed: approved
					// payments are voided by the chip or swipe path, referrals get a declined
					// result, and server voids are marked Void. Without a server result, a kept
					// chip frame still yields a declined void record; otherwise only the errors
					// are reported.
					if (state == STATE_COMPLETE || transactionComplete) {
						finishTransaction();
					} else if (state == STATE_FAILED) {
						if (onlineTransaction != null) {
							transactionResult = TransactionResultEnum.Declined;
							
							if (accountType == ProcessingState.approved
									|| accountType == ProcessingState.rejected) {
								ProcessingState reversalResp = null;
								if (accountType == ProcessingState.approved) {
									if (entryMode == EntryMode.ICC) {
										// Prefers the final chip frame; without one, the online
										// request frame is used for the reversal.
										if (chipResponse != null) {
											reversalResp = authoriseIccVoid(chipResponse);
										} else {
											reversalResp = authoriseOnlinePin(chipRequest);
										}
									} else {
										reversalResp = authoriseMagneticStrip();
									}
								} else if (accountType == ProcessingState.rejected) {
									reversalResp = sendReferralResult(VoiceReferralResult.Declined);
								} 
		
								if (reversalResp == ProcessingState.approved) {
									transactionState = TransactionStateEnum.Void;
								} else {
									transactionState = TransactionStateEnum.UnCommittedVoid;
								}
							} else if (accountType == ProcessingState.voided) {
								transactionState = TransactionStateEnum.Void;
							}
							finishTransaction();
						} else if(chipResponse != null){
							transactionResult = TransactionResultEnum.Declined;
							transactionState = TransactionStateEnum.Void;
							finishTransaction();
						} else {
							notifyErrors(pendingErrors);
						}
					}
				} 
			}

			// For update passes the result is chosen in order. No answer gives
			// CommunicationsFailed, a wrong kernel mode gives IncompatibleOSWithAppMode, and a
			// load leads to a restart request and disconnection. Otherwise a still-running pass
			// reports success with a code from the load flags, and a failed one reports
			// ConnectionClosed.
			if (restartPending || updateRequired) {
				restartPending = false;
				updateRequired = false;
				ClientStateNotifier.setState(ClientState.Idle);
				if (!upToDate) {
					state = STATE_FAILED;
					abort();
					notifyInitialisationCompleted(
							false,
							CardEaseMobileErrorCode.PinpadConfigurationErrorCode.CommunicationsFailed);
				} else if(!versionMatch){
					state = STATE_FAILED;
					abort();
					notifyInitialisationCompleted(
							false,
							CardEaseMobileErrorCode.PinpadConfigurationErrorCode.IncompatibleOSWithAppMode);
				} else if(startSession || restartRequired) {
					state = STATE_FAILED;
					updateRequiredCheck();
					abort();
				} 
				else {
					if (state == STATE_RUNNING) {
						state = STATE_FAILED;
						if (cardDataLoaded && configMatched) {
							notifyInitialisationCompleted(
									true,
									CardEaseMobileErrorCode.PinpadConfigurationErrorCode.CheckNotComplete);
						} else if (cardDataLoaded && softwareLoadFailed) {
							notifyInitialisationCompleted(
									true,
									CardEaseMobileErrorCode.PinpadConfigurationErrorCode.FailedLoadingIncompatiblePinPadSoftware);
						} else {
							notifyInitialisationCompleted(
									true,
									CardEaseMobileErrorCode.PinpadConfigurationErrorCode.CheckNotComplete);
						}
					} else if (state == STATE_FAILED) {
						notifyInitialisationCompleted(
								false,
								CardEaseMobileErrorCode.PinpadConfigurationErrorCode.ConnectionClosed);
					}
				}
			} else if(checkList.amountConfirmed){
				// A check pass disconnects and reports the check complete.
				ClientStateNotifier.setState(ClientState.Idle);
				abort();
				notifyCheckCompleted(true, null);
			}
			
			// Stopping the receiver also closes the connection.
			responseReceiver.stop();
			Log.d("PosMatePinPad", "--------- TX Thread exiting -------");
		}

		public void setSignature(Signature sig) {
			signature = sig;			
		}
		
		public synchronized void abortTransaction() {
			// setError comes first, so the interrupted waits see a non-running state and throw
			// instead of resuming.
			setError(CardEaseMobileErrorCode.TransactionErrorCode.PinpadConnectionClosed);
			Thread current = worker;
			if (current != null) {
				if (current.isAlive()) {
					worker.interrupt();
				}
			}
		}
		
		public final String getResponseMessage() {
			// Returns the amount string of the online result, or null without one.
			TransactionResult2 onlineResult = onlineTransaction;
			if(onlineResult != null){
				return onlineResult.getAmount();
			}
			return null;
		}
		
		public final String getPanSequence() {
			if(panSequence != null){
				return panSequence;
			} else {
				AuthorisationResult onlineResult = onlineTransaction;
				if(onlineResult != null){
					return onlineResult.getIssueNumber();
				}
				return null;
			}
		}
		
		public final void setPanSequence(String newPanSequence) {
			// An empty sequence is stored as null, so getPanSequence falls back to the server's
			// issue number; null stays null.
			if (newPanSequence != null && newPanSequence.length() == 0) {
				panSequence = null;
			} else {
				panSequence = newPanSequence;
			}
		}
		
	}

	/**
	 * Created by the constructors and reused for every transaction on this connection.
	 */
	public TransactionProcessor transactionThread;


	@Override
	public void cancel() {
		// Aborting first records PinpadConnectionClosed and ends the worker's waits before the
		// link goes down.
		transactionThread.abortTransaction();
		connection.disconnect();
	}

	@Override
	public void prepareCommand(boolean result, String operatorPin) throws TransactionException {
		// Acts only while the worker waits on lock with connected set. With result true and an
		// operator PIN required, a wrong PIN below the retry limit sleeps 3 seconds while holding
		// lock, then throws OperatorPinIncorrect and leaves the worker waiting. Reaching the limit
		// records the error and fails the check. Example: with 3 retries, the first two wrong PINs
		// throw and the third fails the check.
		synchronized(lock){
			if(this.connected){
				if (result && properties.isOperatorPinRequiredForVerification()) {
					CardEaseMobileUtils.checkOperatorPin(operatorPin,"idVerified");
					if(!operatorPin.equals(properties.getOperatorPin())){	
						if (++operatorPinAttempts < properties
								.getOperatorPinRetries()) {
	
							try {
								TimeUnit.SECONDS.sleep(3);
							} catch (InterruptedException e) {
	
							}
	
							throw new TransactionException(
									CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
						}
						pendingErrors
								.add(CardEaseMobileErrorCode.TransactionErrorCode.OperatorPinIncorrect);
						result = false;
					}
				}
				// The answer is stored before the wait flag is cleared, so the worker reads it
				// when it wakes.
				idVerified = result;
				connected = false;
				lock.notify();
			}
		}	
	}

	@Override
	public void finaliseTransaction(boolean result, String message) {
		
	}

	/**
	 * resetDevice, configure, sendCommand and cancelCommand always throw UnsupportedCommand for
	 * this device.
	 */
	@Override
	public void resetDevice() throws PinpadCommandException {
		throw new PinpadCommandException(
				CardEaseMobileErrorCode.PinpadCommandErrorCode.UnsupportedCommand);
	}
	
	@Override
	public void completeTransaction(boolean result,String message) {

	}

	@Override
	public void configure(CardEaseMobileProperties p) throws PinpadCommandException {
		throw new PinpadCommandException(
				CardEaseMobileErrorCode.PinpadCommandErrorCode.UnsupportedCommand);
	}

	@Override
	public void sendCommand(String message, int timeout) throws PinpadCommandException {
		throw new PinpadCommandException(
				CardEaseMobileErrorCode.PinpadCommandErrorCode.UnsupportedCommand);
	}

	@Override
	public void authoriseTransaction(boolean result, String authorisationCode,
			String message) {

	}

	@Override
	public void cancelCommand() throws PinpadCommandException {
		throw new PinpadCommandException(
				CardEaseMobileErrorCode.PinpadCommandErrorCode.UnsupportedCommand);
	}

	@Override
	public void startSale(boolean amountConfirmed, String finalAmount) {
	
	}

	@Override
	public void startRefund(boolean amountConfirmed, String finalAmount) {
	
	}

	@Override
	public void abort() {
		// Aborts the worker, disconnects and tells listeners, in that order.
		transactionThread.abortTransaction();
		connection.disconnect();
		notifyDisconnected();
	}


	/**
	 * Opened by the constructors. Its listener starts or aborts the processor when the connection
	 * changes.
	 */
	public BluetoothPortComms connection;

	/**
	 * Check-only constructor, with no transaction listeners. On connection, restartTransaction
	 * reads the PIN pad version and reports the check. A failed connection reports
	 * ConnectionFailed, and disconnects are ignored.
	 */
	public BluetoothPinPad(CardEaseMobileProperties p,
			IPinPadCheckListener checkListener) throws BluetoothConnectionException {
		super(p, null, null, null);
		this.checkListener = checkListener;
		String deviceName = p.getPinPadName();
		if (!DeviceNameMatcher.isValidName(deviceName)) {
			throw new BluetoothConnectionException(
					CardEaseMobileErrorCode.PortCommsConnectionErrorCode.NoDeviceSelected);
		} else {
			ClientStateNotifier.setState(ClientState.CheckingPinPadConfiguration);
			connection = new BluetoothPortComms(deviceName,
					new CommsListener() {
						@Override
						public void onConnectionChanged(boolean connected) {
							if(connected){
								transactionThread.restartTransaction();
							} else {
								ClientStateNotifier.setState(ClientState.Idle);
								notifyCheckCompleted(false,CardEaseMobileErrorCode.PortCommsConnectionErrorCode.ConnectionFailed);
							}								
						}

						@Override
						public void onDisconnected() {
			
						}
					});
			transactionThread = new TransactionProcessor();
			pinPadSession = new TransactionRequester(p);
		}
	}

}
