/*
 * Stores PEP SoftPOS merchant credentials, starts Renbeza payment, refund and cancellation
 * requests from them, and turns each outcome into a PaymentTerminalInfo record. Each start method
 * reads the stored credential, builds an Integrator aimed at the production or sandbox target,
 * gets a Client from Renbeza.clientOrNew and hands an anonymous request to its TransactionManager.
 * Renbeza later calls that request's onSuccess or onFailure, which build a record through the info
 * builders below and pass it, with a TerminalStatus, to the caller's PePSoftPosInterface or
 * PePSoftPosVoidInterface. When getPePSoftPosCredential or its parsed merchant response is null,
 * no start method sends a request.
 */
package com.galmelor.poslib.device.terminal.factories.softpos.pep;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.interfaces.PePSoftPosInterface;
import com.galmelor.poslib.interfaces.PePSoftPosVoidInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import io.renbeza.client.Client;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.Renbeza;
import io.renbeza.client.RenbezaTarget;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.CardData;
import io.renbeza.client.domain.Integrator;
import io.renbeza.client.domain.IntegratorEnvironment;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.domain.Tipping;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.domain.TransactionStates;
import io.renbeza.client.domain.TransactionType;
import io.renbeza.client.transaction.CancellationTransaction;
import io.renbeza.client.transaction.PaymentTransaction;
import io.renbeza.client.transaction.RefundTransaction;
import io.renbeza.client.transaction.StoreCard;
import io.renbeza.client.transaction.TransactionManager;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import unnamed.ProcessingUpdatesDefaults;
import unnamed.CardTransactionHooks;
import unnamed.BackgroundPolicies;
import unnamed.PaymentRequests;
import unnamed.RefundRequests;

/**
 * Static helpers that start Renbeza payment, refund and cancellation requests from the stored PEP
 * SoftPOS credential, and turn their results into PaymentTerminalInfo records.
 */
public class PepSoftPosConnectionUtils {
    /**
     * Creates an active, enabled credential under a new random UUID, with created and updated
     * times both taken from PBLDateUtils.getDate(). Username, password and merchant are packed
     * into one JSON string stored through setMerchant, while the currency is kept as its own
     * field; the start methods later build Renbeza amounts in that currency. Anything thrown by
     * JSONObject.put or persist propagates to the caller through the throws clause.
     */
    public static void persistPePMerchantCredential(String username, String merchant, String password, String currency
    ) throws Exception {
        MerchantCredential merchantCredential = new MerchantCredential(UUID.randomUUID());
        merchantCredential.setVendor(MerchantCredential.PEP_SOFTPOS);
        merchantCredential.setCurrency(currency);
        merchantCredential.setCreatedAt(PBLDateUtils.getDate());
        merchantCredential.setUpdatedAt(PBLDateUtils.getDate());
        merchantCredential.setActive(true);
        merchantCredential.setEnabled(true);
        JSONObject merchantJSON = new JSONObject();
        merchantJSON.put("username", username);
        merchantJSON.put("password", password);
        merchantJSON.put("merchant", merchant);
        merchantCredential.setMerchant(merchantJSON.toString());
        merchantCredential.persist();
    }

    /**
     * Maps a finished Renbeza transaction to ok only when its state is COMPLETED; every other
     * state, CANCELLED included, gives error. Payment and refund results are judged by this check.
     */
    public static TerminalStatus resolveCompletedStatus(Transaction ptx) {
            if (ptx.getState() == TransactionStates.COMPLETED) {
                return TerminalStatus.ok;
            } else {
                return TerminalStatus.error;
            }
    }

    /**
     * Counterpart of resolveCompletedStatus for cancellations: only CANCELLED counts as ok, so a
     * cancellation result that comes back COMPLETED is reported as error. voidStatus and
     * createVoidSuccessInfo rely on it.
     */
    public static TerminalStatus resolveCancelledStatus(Transaction ptx) {
        if (ptx.getState() == TransactionStates.CANCELLED) {
            return TerminalStatus.ok;
        } else {
            return TerminalStatus.error;
        }
    }

    /**
     * Asks Renbeza to cancel the transaction with the given requestId. If there is no PEP
     * credential or it cannot be parsed, the method returns without calling callbackData, so the
     * caller gets no void result at all.
     */
    public static void startCancellationTransaction(POSlibApp application, Order order, BigDecimal amount,
                                                    String requestId, PePSoftPosVoidInterface callbackData) {
        // The cancellation names its target only through getRequestId; unlike the refund and the
        // payment it sets no amount or reference, and the amount argument is used only for the
        // records and the callback.
        MerchantCredential credential = MerchantCredential.getPePSoftPosCredential();

        if (credential != null) {
            MerchantCredential.PePSoftPosMerchantResponse merchantCredential = credential.getPePSoftPosMerchantResponse();
            if (merchantCredential != null) {
                // The password is passed to Integrator as a char array, the environment carries
                // the app's package name, and application.isProd() picks between the PRODUCTION
                // and SANDBOX targets.
                Integrator integrator = new Integrator(merchantCredential.getUsername(), merchantCredential.getMerchant(), merchantCredential.getPassword().toCharArray(),
                        new IntegratorEnvironment.JavaEnvironment("GalmeLor", application.getPackageName()),
                        application.isProd() ? RenbezaTarget.PRODUCTION : RenbezaTarget.SANDBOX);
                Client lib;
                // The cast fixes the lambda's type as Callable<ClientOptions>; the options are
                // built from the application and this integrator only if clientOrNew invokes the
                // lambda.
                lib = Renbeza.clientOrNew((Callable<ClientOptions>) () -> new ClientOptions(application, integrator));
                final TransactionManager mng = lib.getTransactionManager();
                // The terminal is looked up once, before the request, and captured by both
                // callbacks; when it is null every builder skips linking its record to the order.
                final Device sampleTerminal = PBLDeviceUtils.getPepSoftPosPaymentTerminal(application.getTerminalShortId());
                // requestFor receives the anonymous request, a fixed long and Request::process;
                // the result reaches the caller only through the onSuccess and onFailure
                // overrides, not through a return value.
                mng.requestFor(new CancellationTransaction() {
                    @Override
                    public void onSuccess(Request req, Transaction data) {
                        // Status comes from voidStatus, so even this success callback reports
                        // error unless the returned state is CANCELLED; the log line is written
                        // only after the caller has been notified.
                        callbackData.onPepSoftPosVoid(voidStatus(data),
                                voidSuccessInfo(application, order, data, sampleTerminal, amount), amount);
                        Log.d(PepSoftPosConnectionUtils.class.getSimpleName(), "onSuccess: " + data);
                    }

                    @Override
                    public String getRequestId() {
                        // The caller's requestId is returned unchanged; it is the only request
                        // field this cancellation overrides.
                        return requestId;
                    }

                    @Override
                    public void onFailure(Manager mgr, Request req, Failure ex) {
                        // Failures are reported through the void failure builder, so the record
                        // is linked with TransactionType.cancel.
                        callbackData.onPepSoftPosVoid(TerminalStatus.error,
                                createVoidFailureInfo(application, order, ex, sampleTerminal, amount), amount);
                        Log.d(PepSoftPosConnectionUtils.class.getSimpleName(), "onFailure: " + ex);
                    }
                }, 9182112L, Request::process);
            }
        }

    }

    /**
     * Starts a refund of amount with the stored PEP credential and reports through
     * onPepSoftPosRefund. Like the cancellation, it returns without any callback when the
     * credential or its parsed response is null.
     */
    public static void startRefundTransaction(POSlibApp application, Order order, BigDecimal amount,
                                              PePSoftPosVoidInterface callbackData) {
        MerchantCredential credential = MerchantCredential.getPePSoftPosCredential();

        if (credential != null) {
            MerchantCredential.PePSoftPosMerchantResponse merchantCredential = credential.getPePSoftPosMerchantResponse();
            if (merchantCredential != null) {
                Integrator integrator = new Integrator(merchantCredential.getUsername(), merchantCredential.getMerchant(), merchantCredential.getPassword().toCharArray(),
                        new IntegratorEnvironment.JavaEnvironment("GalmeLor", application.getPackageName()),
                        application.isProd() ? RenbezaTarget.PRODUCTION : RenbezaTarget.SANDBOX);
                Client lib;
                // Same Integrator and client setup as the cancellation, so the refund goes to the
                // same target chosen by application.isProd().
                lib = Renbeza.clientOrNew((Callable<ClientOptions>) () -> new ClientOptions(application, integrator));
                final TransactionManager mng = lib.getTransactionManager();
                final Device sampleTerminal = PBLDeviceUtils.getPepSoftPosPaymentTerminal(application.getTerminalShortId());
                // amount in minor currency units
                final Amount refundAmount = new Amount(0L, credential.getCurrency()).plus((long) PBLUtils.round(amount.doubleValue() * 100));

                String referenceNumber;
                // The POS reference is the order's transaction id with every space removed, so "TX
                // 12 34" becomes "TX1234"; a refund with no order gets a random UUID string
                // instead.
                if (order != null) {
                    referenceNumber = order.getTransactionId().replace(" ", "");
                } else {
                    referenceNumber = UUID.randomUUID().toString();
                }
                // Scheme, card-data handling, processing updates and background behaviour are
                // delegated to helpers that receive this request object; only the amount and the
                // reference come from the values computed above.
                mng.requestFor(new RefundTransaction() {
                    @Override
                    public void onSuccess(Request req, Transaction data) {
                        // A refund result is judged by paymentStatus, so it counts as ok only in
                        // the COMPLETED state, not CANCELLED.
                        callbackData.onPepSoftPosRefund(paymentStatus(data),
                                refundSuccessInfo(application, order, data, sampleTerminal, amount), amount);
                        Log.d(PepSoftPosConnectionUtils.class.getSimpleName(), "onSuccess: " + data);
                    }

                    @Override
                    public Scheme getScheme() {
                        return RefundRequests.getScheme(this);
                    }

                    @Override
                    public Amount getAmount() {
                        return refundAmount;
                    }

                    @Override
                    public String getPosReferenceNumber() {
                        return referenceNumber;
                    }

                    @Override
                    public void onCardData(Request request, TransactionType transactionType, CardData cardData) {
                        CardTransactionHooks.onTransaction(this, request, transactionType, cardData);
                    }

                    @Override
                    public boolean getProcessingUpdates() {
                        return ProcessingUpdatesDefaults.getProcessingUpdates(this);
                    }

                    @Override
                    public boolean getEarlyResult() {
                        return BackgroundPolicies.isDeferred(this);
                    }

                    // onResult passes the transaction and failure it is given straight to
                    // BackgroundPolicies.onFailure and notifies no caller; only onSuccess and
                    // onFailure reach callbackData.
                    @Override
                    public void onResult(Request request, Transaction data, Failure error) {
                        BackgroundPolicies.onFailure(this, request, data, error);
                    }

                    @Override
                    public void onFailure(Manager manager, Request request, Failure failure) {
                        // A failure record carries the failure's request id as its transaction
                        // code and no card data; refundFailureInfo links it to the order as a
                        // refund only when both order and terminal are known.
                        callbackData.onPepSoftPosRefund(TerminalStatus.error,
                                refundFailureInfo(application, order, failure, sampleTerminal, amount), amount);
                        Log.d(PepSoftPosConnectionUtils.class.getSimpleName(), "onFailure: " + failure);
                    }
                }, 9182113L, Request::process);
            }
        }
    }

    /**
     * Starts a card payment. It returns true once the request has been handed to Renbeza, and
     * false, with no callback, when no usable PEP credential exists. The outcome arrives later
     * through onPepSoftPosPay.
     */
    public static boolean startTransaction(POSlibApp application, BigDecimal amount,
                                           Order order, PePSoftPosInterface callbackData, BigDecimal tip) {
        MerchantCredential credential = MerchantCredential.getPePSoftPosCredential();

        if (credential != null) {
            MerchantCredential.PePSoftPosMerchantResponse merchantCredential = credential.getPePSoftPosMerchantResponse();
            if (merchantCredential != null) {
                Integrator integrator = new Integrator(merchantCredential.getUsername(), merchantCredential.getMerchant(), merchantCredential.getPassword().toCharArray(),
                        new IntegratorEnvironment.JavaEnvironment("GalmeLor", application.getPackageName()),
                        application.isProd() ? RenbezaTarget.PRODUCTION : RenbezaTarget.SANDBOX);
                Client lib;
                lib = Renbeza.clientOrNew((Callable<ClientOptions>) () -> new ClientOptions(application, integrator));
                final TransactionManager mng = lib.getTransactionManager();
                // The terminal lookup, like the client setup above, matches the refund and
                // cancellation paths.
                final Device sampleTerminal = PBLDeviceUtils.getPepSoftPosPaymentTerminal(application.getTerminalShortId());
                // amount in minor currency units
                final Amount transactionAmount = new Amount(0L, credential.getCurrency()).plus((long) PBLUtils.round(amount.doubleValue() * 100));

                String referenceNumber;
                // Unlike the refund, a payment without an order sends a null POS reference rather
                // than a random one.
                if (order != null) {
                    referenceNumber = order.getTransactionId().replace(" ", "");
                } else {
                    referenceNumber = null;
                }
                // Store-card, surcharge flag, scheme and tipping settings all come from
                // PaymentRequests helpers given this request; only the amount and the reference
                // are set in this method.
                mng.requestFor(new PaymentTransaction() {
                    @Override
                    public void onSuccess(Request req, Transaction data) {
                        // Status is ok only for a COMPLETED transaction. The caller's tip goes
                        // into both the record and the callback, and the callback's amount is the
                        // BigDecimal before conversion to minor units.
                        callbackData.onPepSoftPosPay(paymentStatus(data),
                                paySuccessInfo(application, order, data, sampleTerminal, amount, tip), amount, tip);
                    }

                    @Override
                    public StoreCard getStoreCard() {
                        return PaymentRequests.getStoreCard(this);
                    }

                    @Override
                    public Boolean getSurcharge() {
                        return PaymentRequests.getFlag(this);
                    }

                    @Override
                    public Scheme getScheme() {
                        return PaymentRequests.getScheme(this);
                    }

                    @Override
                    public Amount getAmount() {
                        return transactionAmount;
                    }

                    @Override
                    public String getPosReferenceNumber() {
                        return referenceNumber;
                    }

                    @Override
                    public Tipping getTipping() {
                        return PaymentRequests.getTipping(this);
                    }

                    @Override
                    public void onCardData(Request request, TransactionType transactionType, CardData cardData) {
                        CardTransactionHooks.onTransaction(this, request, transactionType, cardData);
                    }

                    @Override
                    public boolean getProcessingUpdates() {
                        return ProcessingUpdatesDefaults.getProcessingUpdates(this);
                    }

                    @Override
                    public boolean getEarlyResult() {
                        return BackgroundPolicies.isDeferred(this);
                    }

                    @Override
                    public void onResult(Request request, Transaction data, Failure error) {
                        BackgroundPolicies.onFailure(this, request, data, error);
                    }

                    @Override
                    public void onFailure(Manager manager, Request request, Failure failure) {
                        // On failure the callback still receives the caller's tip, while the sale
                        // failure record itself stores a tip of zero.
                        callbackData.onPepSoftPosPay(TerminalStatus.error,
                                saleFailureInfo(application, order, failure, sampleTerminal, amount), amount, tip);
                    }
                }, 9182111L, Request::process);
                return true;
            }
        }
        return false;
    }

    /**
     * Public wrapper used by the payment failure callback; it returns the record from
     * createSaleFailureInfo as is.
     */
    public static PaymentTerminalInfo saleFailureInfo(POSlibApp application, Order order,
                                                            Failure failure, Device sampleTerminal,
                                                            BigDecimal amount) {
        return createSaleFailureInfo(application, order, failure, sampleTerminal, amount);
    }

    /**
     * Public wrapper used by the payment success callback; the tip is forwarded unchanged to
     * createPaySuccessInfo.
     */
    public static PaymentTerminalInfo paySuccessInfo(POSlibApp application, Order order,
                                                           Transaction data, Device sampleTerminal,
                                                           BigDecimal amount, BigDecimal tip) {
        return createPaySuccessInfo(application, order, data, sampleTerminal, amount, tip);
    }

    /**
     * Public wrappers for the refund callbacks; each returns its create builder's record as is.
     */
    public static PaymentTerminalInfo refundFailureInfo(POSlibApp application, Order order,
                                                            Failure failure, Device sampleTerminal,
                                                            BigDecimal amount) {
        return createRefundFailureInfo(application, order, failure, sampleTerminal, amount);
    }

    public static PaymentTerminalInfo refundSuccessInfo(POSlibApp application, Order order,
                                                           Transaction data, Device sampleTerminal,
                                                           BigDecimal amount) {
        return createRefundSuccessInfo(application, order, data, sampleTerminal, amount);
    }

    /**
     * Reuses the refund failure builder for the shared fields but passes a null order, which makes
     * that builder skip its refund-typed link, so the only link made here is the cancel-typed one.
     * Example: a failed cancellation with an order and a terminal yields one record with status
     * error and tip 0, linked once as cancel.
     */
    private static PaymentTerminalInfo createVoidFailureInfo(POSlibApp application, Order order,
                                                             Failure failure, Device sampleTerminal,
                                                             BigDecimal amount) {
        PaymentTerminalInfo createdTransaction = createRefundFailureInfo(application, null, failure, sampleTerminal, amount);
        if (order != null && sampleTerminal != null) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(application, createdTransaction,
                    order, order.getCashier(), sampleTerminal,
                    PaymentTerminalTransaction.TransactionType.cancel,
                    amount.doubleValue(), BigDecimal.ZERO.doubleValue());
        }
        return createdTransaction;
    }

    public static PaymentTerminalInfo voidSuccessInfo(POSlibApp application, Order order,
                                                        Transaction data, Device sampleTerminal,
                                                        BigDecimal amount) {
        return createVoidSuccessInfo(application, order, data, sampleTerminal, amount);
    }

    /**
     * paymentStatus judges both payment and refund results, and voidStatus is used only for
     * cancellation results.
     */
    public static TerminalStatus paymentStatus(Transaction data) {
        return resolveCompletedStatus(data);
    }

    public static TerminalStatus voidStatus(Transaction data) {
        return resolveCancelledStatus(data);
    }

    /**
     * Builds the error record for a failed sale: status error, the failure's request id as code,
     * the date from PBLDateUtils.getDate(), the caller's amount and a zero tip, with no card,
     * merchant or terminal ids and no extra JSON. It is linked to the order as a sale only when
     * order and sampleTerminal are both non-null; otherwise the caller gets an unlinked record.
     */
    public static PaymentTerminalInfo createSaleFailureInfo(POSlibApp application, Order order,
                                                             Failure failure, Device sampleTerminal,
                                                             BigDecimal amount) {
        PaymentTerminalInfo createdTransaction = new PaymentTerminalInfo(Device.TerminalProtocol.PePSoftPos);
        createdTransaction.setTransactionStatus(TerminalStatus.error.name());
        // The record's currency is the application's location currency, not the credential
        // currency used for the Renbeza amount.
        createdTransaction.setCurrencyCode(application.getLocationCurrency());
        createdTransaction.setTransactionCode(failure.getRequestId());
        createdTransaction.setTransactionDate(PBLDateUtils.getDate());
        createdTransaction.setAmount(amount.doubleValue());
        createdTransaction.setTip(BigDecimal.ZERO.doubleValue());
        if (order != null && sampleTerminal != null) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(application, createdTransaction,
                    order, order.getCashier(), sampleTerminal,
                    PaymentTerminalTransaction.TransactionType.sale,
                    amount.doubleValue(),
                    BigDecimal.ZERO.doubleValue());
        }
        return createdTransaction;
    }

    /**
     * Builds the payment result record from the Renbeza transaction: status through
     * resolveCompletedStatus, so a result that is not COMPLETED is stored as error, plus request
     * id, store id as mid, terminal id, AID, partial PAN and the caller's amount and tip.
     */
    public static PaymentTerminalInfo createPaySuccessInfo(POSlibApp application, Order order,
                                                                  Transaction ptx, Device sampleTerminal,
                                                                  BigDecimal amount, BigDecimal tip) {
        PaymentTerminalInfo createdTransaction = new PaymentTerminalInfo(Device.TerminalProtocol.PePSoftPos);
        createdTransaction.setTransactionStatus(resolveCompletedStatus(ptx).name());
        createdTransaction.setCurrencyCode(application.getLocationCurrency());
        createdTransaction.setTransactionCode(ptx.getRequestId());
        createdTransaction.setMid(String.valueOf(ptx.getStoreId()));
        createdTransaction.setPosid(ptx.getTerminalId());
        createdTransaction.setTransactionDate(PBLDateUtils.getDate());
        createdTransaction.setAmount(amount.doubleValue());
        createdTransaction.setAid(ptx.getAid().getAid());
        // This second setTransactionDate replaces the value set a few lines above, so the record
        // keeps the transaction's own date, which java.util.Date reads as milliseconds since the
        // epoch.
        createdTransaction.setTransactionDate(new Date(ptx.getDate()));
        createdTransaction.setPan(ptx.getPartialPan());
        createdTransaction.setTip(tip.doubleValue());
        // The same values are copied into a JSON extra-info string tagged SALE; if building it
        // throws, the error is logged, extraInfo stays unset and the record is still linked and
        // returned.
        try {
            JSONObject extra = new JSONObject();
            extra.put("transaction_type", PaymentTerminalTransactionType.SALE);
            extra.put("merchant_id", String.valueOf(ptx.getStoreId()));
            extra.put("pos_id", ptx.getTerminalId());
            extra.put("PAN", ptx.getPartialPan());
            extra.put("AID", ptx.getAid().getAid());
            extra.put("tip", tip.doubleValue());
            extra.put("transaction_currency", application.getLocationCurrency());
            extra.put("transaction_amount", amount.doubleValue());
            createdTransaction.setExtraInfo(extra.toString());
        } catch (Exception ex) {
            Log.e(PepSoftPosConnectionUtils.class.getSimpleName(), ex.toString(), ex);
        }
        // The link passes amount and tip as separate values, so the tip is not folded into the
        // amount.
        if (order != null && sampleTerminal != null) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(application, createdTransaction,
                    order, order.getCashier(), sampleTerminal,
                    PaymentTerminalTransaction.TransactionType.sale,
                    amount.doubleValue(), tip.doubleValue());
        }
        return createdTransaction;
    }
    /**
     * Same fields as the sale failure record but linked with the refund type;
     * createVoidFailureInfo calls it with a null order to get the fields with no link.
     */
    public static PaymentTerminalInfo createRefundFailureInfo(POSlibApp application, Order order,
                                                               Failure failure, Device sampleTerminal,
                                                               BigDecimal amount) {
        PaymentTerminalInfo createdTransaction = new PaymentTerminalInfo(Device.TerminalProtocol.PePSoftPos);
        createdTransaction.setTransactionStatus(TerminalStatus.error.name());
        createdTransaction.setCurrencyCode(application.getLocationCurrency());
        createdTransaction.setTransactionCode(failure.getRequestId());
        createdTransaction.setTransactionDate(PBLDateUtils.getDate());
        createdTransaction.setAmount(amount.doubleValue());
        createdTransaction.setTip(BigDecimal.ZERO.doubleValue());
        if (order != null && sampleTerminal != null) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(application, createdTransaction,
                    order, order.getCashier(), sampleTerminal,
                    PaymentTerminalTransaction.TransactionType.refund,
                    amount.doubleValue(),
                    BigDecimal.ZERO.doubleValue());
        }
        return createdTransaction;
    }

    /**
     * Refund result record: fields match the sale success record except that the tip is zero in
     * both the record and the extra JSON, which is tagged REFUND; status still comes from
     * resolveCompletedStatus.
     */
    public static PaymentTerminalInfo createRefundSuccessInfo(POSlibApp application, Order order,
                                                             Transaction ptx, Device sampleTerminal,
                                                             BigDecimal amount) {
        PaymentTerminalInfo createdTransaction = new PaymentTerminalInfo(Device.TerminalProtocol.PePSoftPos);
        createdTransaction.setTransactionStatus(resolveCompletedStatus(ptx).name());
        createdTransaction.setCurrencyCode(application.getLocationCurrency());
        createdTransaction.setTransactionCode(ptx.getRequestId());
        createdTransaction.setMid(String.valueOf(ptx.getStoreId()));
        createdTransaction.setPosid(ptx.getTerminalId());
        createdTransaction.setTransactionDate(PBLDateUtils.getDate());
        createdTransaction.setAmount(amount.doubleValue());
        createdTransaction.setAid(ptx.getAid().getAid());
        // As in the sale record, the transaction's own date replaces the PBLDateUtils date set
        // above.
        createdTransaction.setTransactionDate(new Date(ptx.getDate()));
        createdTransaction.setPan(ptx.getPartialPan());
        createdTransaction.setTip(BigDecimal.ZERO.doubleValue());
        try {
            JSONObject extra = new JSONObject();
            extra.put("transaction_type", PaymentTerminalTransactionType.REFUND);
            extra.put("merchant_id", String.valueOf(ptx.getStoreId()));
            extra.put("pos_id", ptx.getTerminalId());
            extra.put("PAN", ptx.getPartialPan());
            extra.put("AID", ptx.getAid().getAid());
            extra.put("tip", BigDecimal.ZERO.doubleValue());
            extra.put("transaction_currency", application.getLocationCurrency());
            extra.put("transaction_amount", amount.doubleValue());
            createdTransaction.setExtraInfo(extra.toString());
        } catch (Exception ex) {
            Log.e(PepSoftPosConnectionUtils.class.getSimpleName(), ex.toString(), ex);
        }
        if (order != null && sampleTerminal != null) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(application, createdTransaction,
                    order, order.getCashier(), sampleTerminal,
                    PaymentTerminalTransaction.TransactionType.refund,
                    amount.doubleValue(), BigDecimal.ZERO.doubleValue());
        }
        return createdTransaction;
    }

    /**
     * Cancellation result record: status comes from resolveCancelledStatus, so only a CANCELLED
     * transaction is stored as ok; the extra JSON is tagged VOID, the tip is zero, and the order
     * link uses the cancel type when order and terminal are both present.
     */
    public static PaymentTerminalInfo createVoidSuccessInfo(POSlibApp application, Order order,
                                                             Transaction ptx, Device sampleTerminal,
                                                             BigDecimal amount) {
        PaymentTerminalInfo createdTransaction = new PaymentTerminalInfo(Device.TerminalProtocol.PePSoftPos);
        createdTransaction.setTransactionStatus(resolveCancelledStatus(ptx).name());
        createdTransaction.setCurrencyCode(application.getLocationCurrency());
        createdTransaction.setTransactionCode(ptx.getRequestId());
        createdTransaction.setMid(String.valueOf(ptx.getStoreId()));
        createdTransaction.setPosid(ptx.getTerminalId());
        createdTransaction.setTransactionDate(PBLDateUtils.getDate());
        createdTransaction.setAmount(amount.doubleValue());
        createdTransaction.setAid(ptx.getAid().getAid());
        createdTransaction.setTransactionDate(new Date(ptx.getDate()));
        createdTransaction.setPan(ptx.getPartialPan());
        createdTransaction.setTip(BigDecimal.ZERO.doubleValue());
        // A failure while building this JSON only leaves extraInfo unset; the cancel link below
        // still runs.
        try {
            JSONObject extra = new JSONObject();
            extra.put("transaction_type", PaymentTerminalTransactionType.VOID);
            extra.put("merchant_id", String.valueOf(ptx.getStoreId()));
            extra.put("pos_id", ptx.getTerminalId());
            extra.put("PAN", ptx.getPartialPan());
            extra.put("AID", ptx.getAid().getAid());
            extra.put("tip", BigDecimal.ZERO.doubleValue());
            extra.put("transaction_currency", application.getLocationCurrency());
            extra.put("transaction_amount", amount.doubleValue());
            createdTransaction.setExtraInfo(extra.toString());
        } catch (Exception ex) {
            Log.e(PepSoftPosConnectionUtils.class.getSimpleName(), ex.toString(), ex);
        }
        if (order != null && sampleTerminal != null) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(application, createdTransaction,
                    order, order.getCashier(), sampleTerminal,
                    PaymentTerminalTransaction.TransactionType.cancel,
                    amount.doubleValue(), BigDecimal.ZERO.doubleValue());
        }
        return createdTransaction;
    }
}
