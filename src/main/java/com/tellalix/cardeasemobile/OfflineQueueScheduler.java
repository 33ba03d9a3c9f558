package com.tellalix.cardeasemobile;

import android.util.Log;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TransactionErrorCode;
import com.tellalix.cardeasemobile.OfflineTransactionRecord.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the offline queue on a Timer, backing off exponentially with random jitter after server
 * communication failures.
 */
class OfflineQueueScheduler {
	public Random	random		= new Random();
	public Timer	timer		= new Timer();
	public boolean	stopped		= false;
	public int		failureCount	= 0;
	public long		delayMs;
	public long		baseDelayMs;
	public long		maxDelayMs;
	public long		jitterMs;

	public static void runCycle(final OfflineQueueScheduler offlineQueueScheduler) {
		offlineQueueScheduler.processQueue();
	}

	// Start the processing which will continue until the
	// stop method is called
	public OfflineQueueScheduler(int baseDelaySeconds, int maxDelaySeconds, int jitterSeconds) {
		// Seconds are multiplied as int before widening, so values above about 2147483 seconds
		// overflow.
		this.baseDelayMs = this.delayMs = baseDelaySeconds * 1000;
		this.maxDelayMs = maxDelaySeconds * 1000;
		this.jitterMs = jitterSeconds * 1000;

		// Also schedules the first cycle, since recomputeDelay always calls scheduleNext.
		recomputeDelay();
	}

	public void stop() {
		// A cancelled Timer rejects further schedule calls, so the flag stops later cycles from
		// trying to reschedule.
		this.timer.cancel();
		this.stopped = true;
	}

	public final void scheduleNext() {
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				OfflineQueueScheduler.runCycle(OfflineQueueScheduler.this);
			}
		}, this.delayMs);
	}

	public final void processQueue() {
		if (!this.stopped) {

			OfflineStorage storage = OfflineStorage.getInstance();

			TransactionRequester requester = new TransactionRequester();

			// Load all pending records
			List<OfflineTransactionRecord> privateRecords = null;
			List<OfflineTransactionRecord> publicRecords = null;
			try {
				privateRecords = storage.getPendingRecords(Scope.PRIVATE);
				publicRecords = storage.getPendingRecords(Scope.PUBLIC);
			} catch (StorageException e) {
				e.printStackTrace();
				Log.d("OfflineManager", "Failed to retrieve offline queue");
				this.scheduleNext();
				return;
			}

			Collections.sort(privateRecords);
			Collections.sort(publicRecords);
			// Private records are processed before public ones; each group is in its natural sort
			// order.
			publicRecords.addAll(0, privateRecords);

			boolean isAvailable = true;

			// Stops the cycle on the first server-unavailable result so remaining records wait for
			// the next cycle.
			while (!this.stopped && isAvailable && publicRecords.size() > 0) {
				OfflineTransactionRecord record = publicRecords.remove(0);

				try {
					// Expired records are removed when private and marked as failed when public
					if (TransactionUtils.isExpired(record)) {

						if (record.getScope() == Scope.PRIVATE) {
							storage.deleteRecord(record);
						} else {
							List<TransactionErrorCode> errors = record.getErrorCodes();
							errors.add(CardEaseMobileErrorCode.TransactionErrorCode.OfflineRequestTooOld);
							record.setErrorCodes(errors);

							storage.markFailed(record);
						}
					} else if (TransactionUtils.isStale(record)) {

						TransactionResult2 result = requester.processOfflineRecord(record);

						if (result.getStatus() == ProcessingState.approved || result.getStatus() == ProcessingState.declined) {
							// If the record was sent to the server and we received a response (it was either approved or declined);
							// remove it locally and reset the failure count

							this.failureCount = 0;
							storage.deleteRecord(record);
						} else if (result.getStatus() == ProcessingState.serverUnavailable) {
							// The server was unavailable when the offline record was processed;
							// increment a failure counter to recompute the processing time

							for (TransactionErrorCode error : result.getErrors()) {
								if (error == CardEaseMobileErrorCode.TransactionErrorCode.ServerCommunicationError) {
									// Counts at most once per record, and only when the failure
									// reports a communication error.
									this.failureCount++;
									break;
								}
							}

							isAvailable = false;
						} else if (result.getStatus() == ProcessingState.voided || result.getStatus() == ProcessingState.rejected) {
							// reset the failure count
							this.failureCount = 0;

							// A private recovery void that the server reports as already voided
							// needs no further attempts, so it is removed from the storage
							if (result.getStatus() == ProcessingState.voided) {
								if (record.getScope() == Scope.PRIVATE && record.getType() == CEMInternalOfflineRequestType.RecoveryVoid
										&& TransactionUtils.hasVoidedError(result)) {

									try {
										storage.deleteRecord(record);
										continue;
									} catch (StorageException e) {
										// The record is kept and updated below
									}
								}
							}

							List errors = new ArrayList();
							for (CardEaseMobileErrorCode error : result.getErrors()) {
								errors.add(error);
							}
							record.setErrorCodes(errors);
							// Remember when this attempt was made
							record.setKey(TransactionUtils.formatIsoDate(new Date()));
							// A failed retry update is swallowed by the outer catch, leaving the
							// record as it was.
							storage.updateRetry(record);
						}
					}
				} catch (StorageException e) {
					// The record stays in the storage for a later cycle
				}
			}

			// Recompute the delay to be used when the next offline request cycle starts
			if (!this.stopped) {
				this.recomputeDelay();
			}
		}
	}

	// This method computes the next offline queue processing frequency
	public final void recomputeDelay() {
		try {
			int powerOfTwo = 1;
			int multiplicationFactor = 1;

			if (this.failureCount > 0) {
				double d = Math.log(this.maxDelayMs) / Math.log(2);

				if (this.failureCount > d) {
					powerOfTwo = (int) Math.pow(2.0, d);
					multiplicationFactor = (int) d;
				} else {
					powerOfTwo = (int) Math.pow(2.0, this.failureCount);
					multiplicationFactor = this.failureCount;
				}
			}

			long jitterExponential = this.jitterMs * multiplicationFactor;

			// Generate a random number
			long jitter = (long) (this.random.nextDouble() * jitterExponential);

			// Add the exponentially increased base processing frequency + jitter
			long newDelay = (this.baseDelayMs * powerOfTwo) + jitter;

			// If the new delay is longer than maxDelayMs, reset it by subtracting jitter
			this.delayMs = newDelay > this.maxDelayMs ? this.maxDelayMs - jitter : newDelay;

		} catch (Exception e) {
			Log.d("OfflineManager", "Error processiong queue frequency" + e.getMessage());
			this.failureCount = 0;

			this.delayMs = this.baseDelayMs + (long) (this.random.nextDouble() * this.jitterMs);
		} finally {
			// Runs even after an exception, so every cycle schedules the next one.
			this.scheduleNext();
		}
	}
}
