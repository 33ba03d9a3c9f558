package com.tellalix.cardeasemobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The offline processing manager allows management of stored offline requests
 * and re-sending of failed ones.
 */
public class OfflineProcessingManager {

    public OfflineProcessingManager() {
        // Construction fails unless the SDK has already been initialised. Every query below
        // therefore assumes that initialisation has happened.
        if (!CardEaseMobile.isInitialised())
            throw new CardEaseMobileInitialisationException("CardEaseMobile hasn't been initialised");
    }

    /**
     *  Returns the number of stored requests.
     */
    public int numberOfStoredRequests() throws StorageException {
        return OfflineStorage.getInstance().getPendingCount(OfflineTransactionRecord.Scope.PUBLIC);
    }

    /**
     *  Returns the total amount of stored requests.
     */
    public int totalAmountStored() throws StorageException {
        return OfflineStorage.getInstance().getPendingTotal(OfflineTransactionRecord.Scope.PUBLIC);
    }

    /**
     *  List of failed stored requests as OfflineRequest objects.
     */
    public List<OfflineRequest> failedOfflineRequests() throws StorageException {
        List<OfflineTransactionRecord> failed = OfflineStorage.getInstance().getFailedRecords(OfflineTransactionRecord.Scope.PUBLIC);

        List<OfflineRequest> requests = new ArrayList<OfflineRequest>();

        for (OfflineTransactionRecord f : failed) {
            // Stored date strings are converted with isoToDisplay before being exposed.
            // fromInternal throws for any type it does not map.
            requests.add(new OfflineRequest(f.getId(), TransactionUtils.isoToDisplay(f.getDateAndTime()), f.getAmount(), f.getUserReference(),
                    OfflineRequest.CEMOfflineRequestType.fromInternal(f.getType()), f.getState(), f.getErrorCodes()));
        }

        return requests;
    }

    /**
     * The number of failed requests that are stored.
     */
    public int numberOfFailedRequests() throws StorageException {
        return OfflineStorage.getInstance().getFailedCount(OfflineTransactionRecord.Scope.PUBLIC);
    }
    
    /**
     * The total amount for each request type that has failed.
     */
    public HashMap<OfflineRequest.CEMOfflineRequestType, Integer> failedRequestTotals() throws StorageException {
        return mapToPublicTypes(OfflineStorage.getInstance().getFailedAmounts(OfflineTransactionRecord.Scope.PUBLIC));
    }

    /**
     * Total amount of failed transactions.
     */
    public int totalAmountFailed() throws StorageException {
        return OfflineStorage.getInstance().getFailedTotal(OfflineTransactionRecord.Scope.PUBLIC);
    }

    /**
     * The volume for each request type that has failed.
     */
    public HashMap<OfflineRequest.CEMOfflineRequestType, Integer> failedRequestVolumes() throws StorageException {
        return mapToPublicTypes(OfflineStorage.getInstance().getFailedCounts(OfflineTransactionRecord.Scope.PUBLIC));
    }

    /**
    * The volume for each type of request that is being stored.
    */
    public  HashMap<OfflineRequest.CEMOfflineRequestType, Integer> pendingRequestVolumes() throws StorageException {
        return mapToPublicTypes(OfflineStorage.getInstance().getPendingCounts(OfflineTransactionRecord.Scope.PUBLIC));
    }

    /**
     * The total amount for each type of request that is being stored.
     */
    public HashMap<OfflineRequest.CEMOfflineRequestType, Integer> pendingRequestTotals() throws StorageException {
        return mapToPublicTypes(OfflineStorage.getInstance().getPendingAmounts(OfflineTransactionRecord.Scope.PUBLIC));
    }

    /**
     * Returns the date and time of the oldest stored request.
     */
    public String dateTimeOfOldestStoredRequest() throws StorageException {
        return OfflineStorage.getInstance().getOldestPendingDate(OfflineTransactionRecord.Scope.PUBLIC);
    }

    /**
     * Returns the limit for total amount a request can be.
     */
    public int amountLimit() {
        return CardEaseMobileProperties.fetch().getOfflineAmountLimit();
    }

    /**
     * Returns the limit for number of stored requests.
     */
    public int storedRequestsLimit() {
        return CardEaseMobileProperties.fetch().getOfflineStoredRequestsLimit();
    }

    /**
     * <p>
     *     Attempt to send a transaction request that failed previously.
     * </p>
     * If the request is approved, it is removed from storage. If it fails, it is kept in storage
     * with updated error codes. The listener is notified of the result.
     *
     * @param request The offline request to be re-sent.
     * @param listener OfflineListener which holds callback method.
     * @throws IllegalArgumentException If the request has not failed or is not present in the storage.
     * @throws StorageException
     */
    public void resendFailedTransactionRequest(final OfflineRequest request, final IOfflineListener listener) throws StorageException {
        // Checks the state carried by the caller's copy, not the stored record. A null request
        // throws NullPointerException.
        if (request.getState() != OfflineRequest.CEMOfflineRequestState.Failed) {
            throw new IllegalArgumentException("Only failed requests can be removed.");
        }

        final OfflineStorage storage = OfflineStorage.getInstance();

        if (!storage.recordExists(request.getRequestId())) {
            throw new IllegalArgumentException("Request does not exist. It was removed by integrator or after being sent successfully to platform.");
        }

        // The record is loaded before the thread starts, so the worker sends this snapshot even if
        // storage changes in the meantime.
        final OfflineTransactionRecord record = storage.getRecord(request.getRequestId());

        new Thread() {
            @Override
            public void run() {
                TransactionRequester tr = new TransactionRequester();

                TransactionResult2 res = tr.processOfflineRecord(record);

                if (res.getStatus() == ProcessingState.approved) {
                    try {
                        // A delete failure is reported as a failure only; no success callback
                        // follows it.
                        storage.deleteRecord(record);
                    } catch(StorageException ex) {
                        List<CardEaseMobileErrorCode> list = new ArrayList<CardEaseMobileErrorCode>();
                        list.add(ex.getStorageErrorCode());
                        notifyRequestResent(request, listener, false, list);
                        return;
                    }
                    notifyRequestResent(request, listener, true, null);
                    return;                 // Success
                }

                // Any other status leaves the record untouched and sends no callback.
                if (res.getStatus() == ProcessingState.serverUnavailable ||
                        res.getStatus() == ProcessingState.voided ||
                        res.getStatus() == ProcessingState.rejected) {
                    ArrayList<CardEaseMobileErrorCode> list = new ArrayList<CardEaseMobileErrorCode>();
                    for (CardEaseMobileErrorCode err : res.getErrors()) {
                        list.add(err);
                    }

                    // The error codes are updated on the in-memory record first, so the listener
                    // receives them even if markFailed fails.
                    record.setErrorCodes(list);
                    try {
                        storage.markFailed(record);
                    } catch (StorageException e) {
                        // Do nothing.
                    }
                    notifyRequestResent(request, listener, false,  record.getErrorCodes());
                }
                return;
            }
        }.start();
    }

    /**
     * <p>
     * Remove a failed transaction request from the storage, permanently deleting it.
     * </p>
     *
     * @param request OfflineRequest to be removed
     * @throws StorageException
     */
    public void removeFailedTransactionRequest(OfflineRequest request) throws StorageException {
        if (request.getState() != OfflineRequest.CEMOfflineRequestState.Failed) {
            throw new IllegalArgumentException("Only failed requests can be removed.");
        }

        OfflineStorage storage = OfflineStorage.getInstance();

        // Check the failed transaction request exists in storage
        if (!storage.recordExists(request.getRequestId())) {
            // A missing record is ignored silently here, whereas resendFailedTransactionRequest
            // throws for one.
            return;
        }

        storage.deleteRecordById(request.getRequestId());
    }

    /**
     * @hide
     */
    public static void notifyRequestResent(final OfflineRequest request, final IOfflineListener listener, final boolean success,
                                            final List<CardEaseMobileErrorCode> errors) {
        OfflineProcessingManager.notifyRequestResentAsync(request, listener, success, errors);
    }

    /**
     * @hide
     */
    public static void notifyRequestResentAsync(final OfflineRequest request, final IOfflineListener listener, final boolean success,
                                         final List<CardEaseMobileErrorCode> errors) {
        // Every notification runs on a new thread, so callbacks can arrive in any order and never
        // on the caller's thread. A null listener throws inside that thread.
        Thread askListener = new Thread() {
            @Override
            public void run() {
                listener.offlineRequestResent(request, success, errors);
            }
        };

        askListener.start();
    }

    public final HashMap<OfflineRequest.CEMOfflineRequestType, Integer> mapToPublicTypes(HashMap<CEMInternalOfflineRequestType, Integer> source) {
        HashMap<OfflineRequest.CEMOfflineRequestType, Integer> public_map = new HashMap<OfflineRequest.CEMOfflineRequestType, Integer>();
        // Null or empty input gives an empty map, never null.
        if (source == null || source.size() <= 0)
            return public_map;

        Set<CEMInternalOfflineRequestType> keys = source.keySet();
        for (CEMInternalOfflineRequestType k : keys) {
            public_map.put(OfflineRequest.CEMOfflineRequestType.fromInternal(k), source.get(k));
        }

        return public_map;
    }
}
