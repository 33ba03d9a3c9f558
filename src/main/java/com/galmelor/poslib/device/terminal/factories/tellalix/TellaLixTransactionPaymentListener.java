/*
 * Receives the card SDK's callbacks for one payment task and turns them into calls on the app's
 * terminal listener. Progress codes become localized status strings. Completed refunds and
 * standalone transactions are unpacked into a PaymentTerminalInfo, built from the result and its
 * receipt's mandatory fields. That info is stored as a PaymentTerminalTransaction record and
 * reported as a success or failure. Every listener call is posted to a Handler on the main looper
 * and is made only if the payment task reports it is subscribed, checked when the posted task runs
 * rather than when it is posted.
 */
package com.galmelor.poslib.device.terminal.factories.tellalix;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tellalix.cardeasemobile.CardEaseMobile;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode;
import com.tellalix.cardeasemobile.DeferredAuthorizationReason;
import com.tellalix.cardeasemobile.ICardEaseMobileListener;
import com.tellalix.cardeasemobile.ProcessUpdate;
import com.tellalix.cardeasemobile.ReceiptData;
import com.tellalix.cardeasemobile.StandaloneTransactionResult;
import com.tellalix.cardeasemobile.TransactionException;
import com.tellalix.cardeasemobile.TransactionResult;
import com.tellalix.cardeasemobile.TransactionResultEnum;
import com.tellalix.cardeasemobile.TransactionTypeEnum;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.List;

/**
 * Implements the SDK listener interface; only the progress, refund, standalone-transaction and
 * signature callbacks do work, and the other callbacks do nothing.
 */
class TellaLixTransactionPaymentListener implements ICardEaseMobileListener {

    private static final String logTag = TellaLixTransactionPaymentListener.class.getCanonicalName();
    /**
     * Supplies the amount, order, cashier and tip for stored records, and the subscription flag
     * that gates every listener call.
     */
    private PaymentTaskInterface paymentTask;

    private Device device;
    private POSlibApp posApp;
    /**
     * Every listener notification goes through this handler, so listener code always runs on the
     * main thread whichever thread the SDK calls back on.
     */
    private Handler handler;
    /**
     * Receives progress text as an OnTerminalInfo; the result paths cast it to OnTerminalPayment,
     * so for payments it must implement that interface or the cast throws ClassCastException
     * inside the posted task.
     */
    private OnTerminalInfo terminalInfoListener;
    /**
     * Passed unchanged into every success and failure callback so the listener knows which method
     * the result belongs to.
     */
    private final PaymentMethod paymentMethod;

    /**
     * Keys into the receipt's mandatory-field map; each entry that is present has its value copied
     * into PaymentTerminalInfo, and absent entries leave that field unset.
     */
    private final String terminalIdKey = "cem.receipt.terminalid";
    private final String authCodeKey = "cem.receipt.authcode";
    private final String merchantNumberKey = "cem.receipt.merchantnumber";
    private final String nameAndAddressKey = "cem.receipt.nameandaddress";

    public TellaLixTransactionPaymentListener(PaymentTaskInterface paymentTask, Device device,
                                                POSlibApp posApp, OnTerminalInfo terminalInfoListener,
                                                PaymentMethod paymentMethod) {
        this.posApp = posApp;
        this.device = device;
        this.paymentTask = paymentTask;
        this.terminalInfoListener = terminalInfoListener;
        // Looper.getMainLooper lets the handler be created on any thread while still delivering to
        // the main thread.
        handler = new Handler(Looper.getMainLooper());
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void progressUpdated(final ProcessUpdate update) {
        // The message is translated inside the posted task, so getProcessMessage runs on the main
        // thread and only if the task is still subscribed at that moment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paymentTask.isSubscribe()) {
                    terminalInfoListener.onTerminalInfo(getProcessMessage(update));
                }
            }
        });
    }

    /**
     * Sends the filled-in terminal info but no exception, so the listener can show the decline
     * details; it must run on the main thread through handler.post, like every notify method
     * below.
     */
    private void notifyRefundDeclined(PaymentTerminalInfo paymentTerminalInfo) {
        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) terminalInfoListener).onTerminalPaymentFailure(paymentTask.getAmount(), paymentTerminalInfo, null, paymentMethod);
        }
    }

    /**
     * Same arguments as notifyRefundDeclined, used by the standalone-transaction path.
     */
    private void notifyPaymentDeclined(PaymentTerminalInfo paymentTerminalInfo) {
        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) terminalInfoListener).onTerminalPaymentFailure(paymentTask.getAmount(), paymentTerminalInfo, null, paymentMethod);
        }
    }


    /**
     * Failure with neither terminal info nor exception, used when the SDK delivers a null result.
     */
    private void notifyPaymentFailure() {
        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) terminalInfoListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, null, paymentMethod);
        }
    }

    /**
     * Failure carrying the SDK exception but no terminal info; notifySignatureError sends the same
     * arguments and differs only in which signature branch calls it.
     */
    private void notifyTransactionError(TransactionException e) {
        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) terminalInfoListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, e, paymentMethod);
        }
    }

    private void notifySignatureError(TransactionException e) {
        if (paymentTask.isSubscribe()) {
            ((OnTerminalPayment) terminalInfoListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, e, paymentMethod);
        }
    }


    /**
     * Maps an SDK progress code to one of several localized strings fetched through posApp; many
     * codes share one string, and a null update or any code without a case returns the empty
     * string, which the listener still receives.
     */
    private String getProcessMessage(ProcessUpdate update) {
        String processMessage = "";
        if (update == null) {
            return processMessage;
        }

        // For example, code 8004 takes the card-insert string and 8020 the third PIN attempt
        // string.
        switch (update.getCode()) {
            case 8001:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8002:
                processMessage = posApp.getString(R.string.payment_terminal_authorizing);
                break;

            case 8003:
                processMessage = posApp.getString(R.string.payment_terminal_card_insert);
                break;

            case 8004:
                processMessage = posApp.getString(R.string.payment_terminal_card_insert);
                break;

            case 8005:
                processMessage = posApp.getString(R.string.payment_terminal_card_removal);
                break;

            case 8006:
                processMessage = posApp.getString(R.string.payment_terminal_card_removal);
                break;

            case 8007:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8008:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8009:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8010:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8011:
                processMessage = posApp.getString(R.string.payment_terminal_card_removal);
                break;

            case 8012:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8013:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8014:
                processMessage = posApp.getString(R.string.payment_terminal_in_progress);
                break;

            case 8015:
                processMessage = posApp.getString(R.string.payment_terminal_in_progress);
                break;

            case 8016:
                processMessage = posApp.getString(R.string.payment_terminal_in_progress);
                break;

            case 8017:
                processMessage = posApp.getString(R.string.payment_terminal_in_progress);
                break;

            case 8018:
                processMessage = posApp.getString(R.string.payment_terminal_in_progress);
                break;

            case 8019:
                processMessage = posApp.getString(R.string.payment_terminal_in_progress);
                break;

            case 8020:
                processMessage = posApp.getString(R.string.payment_terminal_pin_entry_third_attempt);
                break;

            case 8021:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8022:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8023:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8024:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8025:
                processMessage = posApp.getString(R.string.payment_terminal_busy);
                break;

            case 8026:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8027:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8028:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8029:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8030:
                processMessage = posApp.getString(R.string.payment_terminal_gratuity_entry);
                break;

            case 8031:
                processMessage = posApp.getString(R.string.payment_terminal_gratuity_entry);
                break;

            case 8032:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8033:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8034:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8035:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8036:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8037:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8039:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;

            case 8040:
                processMessage = posApp.getString(R.string.payment_terminal_processing);
                break;
        }

        return processMessage;
    }


    @Override
    public void refundCompleted(final TransactionResult result, List<CardEaseMobileErrorCode> errors) {
        // A null result reports a failure, as in standaloneTransactionCompleted.
        if (result != null) {
            // Declared final because the posted Runnable captures it; all fields are set before
            // posting, so the listener sees a complete object.
            final PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.TellaLix);
            paymentTerminalInfo.setCurrencyCode(result.getTransactionCurrency().getCharCode());
            paymentTerminalInfo.setTransactionCode(result.cardEaseReference());
            // containsKey is checked before get so a missing receipt field never reaches getValue
            // on a null entry.
            if (result.getReceiptData().getMandatoryFields().containsKey(terminalIdKey)) {
                paymentTerminalInfo.setPosid(result.getReceiptData().getMandatoryFields().get(terminalIdKey).getValue());
            }
            if (result.getReceiptData().getMandatoryFields().containsKey(authCodeKey)) {
                // The receipt's auth code field is stored through setAid; the refund path records
                // no separate auth code or masked PAN.
                paymentTerminalInfo.setAid(result.getReceiptData().getMandatoryFields().get(authCodeKey).getValue());
            }
            if (result.getReceiptData().getMandatoryFields().containsKey(merchantNumberKey)) {
                paymentTerminalInfo.setMid(result.getReceiptData().getMandatoryFields().get(merchantNumberKey).getValue());
            }
            if (result.getReceiptData().getMandatoryFields().containsKey(nameAndAddressKey)) {
                paymentTerminalInfo.setMerchantName(result.getReceiptData().getMandatoryFields().get(nameAndAddressKey).getValue());
            }

            // Only Approved and Declined are handled here; any other result value posts nothing
            // and stores no record.
            switch (result.transactionResult()) {
                case Approved:
                    // toTerminalStatus turns Approved into the name of TerminalStatus.ok.
                    paymentTerminalInfo.setTransactionStatus(toTerminalStatus(result.transactionResult()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (paymentTask.isSubscribe()) {
                                // The reported amount comes from the result, not the task: a
                                // result amount of 1250 becomes 1250 / 100.0 = 12.5 before
                                // PBLUtils.round, and the 100.0 keeps the fraction that integer
                                // division would drop, giving 12.
                                long receivedCents = Long.valueOf(result.amount());
                                ((OnTerminalPayment) terminalInfoListener)
                                        .onTerminalPaymentSuccess(PBLUtils.round(receivedCents / 100.0),
                                                paymentTerminalInfo, paymentMethod);
                            }
                        }
                    });
                    // Runs on the callback thread right after posting, so the record is written
                    // whether or not the task is still subscribed and may be written before the
                    // listener runs; it uses the task's requested amount and tip rather than the
                    // result amount.
                    PaymentTerminalTransaction.generatePaymentTerminalInfo(posApp,
                            paymentTerminalInfo,
                            paymentTask.getOrder(),
                            paymentTask.getCashier(), device,
                            PaymentTerminalTransaction.TransactionType.refund,
                            paymentTask.getAmount(),
                            paymentTask.getTip());
                    break;
                case Declined:
                    // A decline gets the error status and is still stored as a refund record, so
                    // declined attempts are kept alongside approved ones.
                    paymentTerminalInfo.setTransactionStatus(toTerminalStatus(result.transactionResult()));
                    handler.post(() -> notifyRefundDeclined(paymentTerminalInfo));
                    PaymentTerminalTransaction.generatePaymentTerminalInfo(posApp,
                            paymentTerminalInfo,
                            paymentTask.getOrder(),
                            paymentTask.getCashier(), device,
                            PaymentTerminalTransaction.TransactionType.refund,
                            paymentTask.getAmount(),
                            paymentTask.getTip());
                    Log.e(logTag, "Transaction Declined");
                    break;
            }
        } else {
            // Errors are logged only on this null-result path; when the result is non-null, the
            // error list is ignored.
            if (errors != null) {
                for (CardEaseMobileErrorCode error : errors) {
                    Log.e(logTag, "Error: " + error.getCode());
                }
            }
            // The listener gets a failure with no details even when errors were listed.
            handler.post(() -> notifyPaymentFailure());
        }
    }

    @Override
    public void cashTransactionCompleted(TransactionResult transactionResult, List<CardEaseMobileErrorCode> list) {
    /*not implemented*/
    }

    @Override
    public void chequeTransactionCompleted(TransactionResult transactionResult, List<CardEaseMobileErrorCode> list) {
    /*not implemented*/
    }

    @Override
    public void standaloneTransactionCompleted(final StandaloneTransactionResult result, List<CardEaseMobileErrorCode> errors) {
        // Unlike refundCompleted, errors are logged first and whether or not a result arrived.
        if (errors != null && errors.size() > 0) {
            for (CardEaseMobileErrorCode error : errors) {
                Log.e(logTag, "Error: " + error.getCode());
            }
        }

        if (result != null) {
            final PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.TellaLix);
            paymentTerminalInfo.setCurrencyCode(result.getTransactionCurrency().getCharCode());
            paymentTerminalInfo.setTransactionCode(result.cardEaseReference());
            // Standalone results also carry the authorization code and masked PAN, copied straight
            // from the result.
            paymentTerminalInfo.setAuthCode(result.authCode());
            paymentTerminalInfo.setPan(result.maskPan());
            if (result.getReceiptData().getMandatoryFields().containsKey(terminalIdKey)) {
                paymentTerminalInfo.setPosid(result.getReceiptData().getMandatoryFields().get(terminalIdKey).getValue());
            }
            if (result.getReceiptData().getMandatoryFields().containsKey(authCodeKey)) {
                paymentTerminalInfo.setAid(result.getReceiptData().getMandatoryFields().get(authCodeKey).getValue());
            }
            if (result.getReceiptData().getMandatoryFields().containsKey(merchantNumberKey)) {
                paymentTerminalInfo.setMid(result.getReceiptData().getMandatoryFields().get(merchantNumberKey).getValue());
            }
            if (result.getReceiptData().getMandatoryFields().containsKey(nameAndAddressKey)) {
                paymentTerminalInfo.setMerchantName(result.getReceiptData().getMandatoryFields().get(nameAndAddressKey).getValue());
            }

            // Approved, PartialApproval and Declined produce a callback and a stored record; any
            // other result is only logged through the state switch below.
            switch (result.transactionResult()) {
                // PartialApproval shares the approved path: toTerminalStatus maps it to ok, and
                // the success callback reports the amount in the result while the stored record
                // uses the task amount.
                case PartialApproval:
                case Approved:
                    paymentTerminalInfo.setTransactionStatus(toTerminalStatus(result.transactionResult()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (paymentTask.isSubscribe()) {
                                long receivedCents = Long.valueOf(result.amount());
                                ((OnTerminalPayment) terminalInfoListener)
                                        .onTerminalPaymentSuccess(PBLUtils.round(receivedCents / 100.0),
                                                paymentTerminalInfo, paymentMethod);
                            }
                        }
                    });
                    // TransactionTypeEnum.REFUND is recorded as a refund; every other transaction
                    // type is recorded as a sale.
                    PaymentTerminalTransaction.generatePaymentTerminalInfo(posApp,
                            paymentTerminalInfo,
                            paymentTask.getOrder(),
                            paymentTask.getCashier(), device,
                            (result.transactionType() == TransactionTypeEnum.REFUND ? PaymentTerminalTransaction.TransactionType.refund : PaymentTerminalTransaction.TransactionType.sale),
                            paymentTask.getAmount(),
                            paymentTask.getTip());
                    Log.e(logTag, "Transaction Approved");
                    break;
                case Declined:
                    // A decline is stored with the error status before or while the listener is
                    // notified, since the post is asynchronous.
                    paymentTerminalInfo.setTransactionStatus(toTerminalStatus(result.transactionResult()));
                    handler.post(() -> notifyPaymentDeclined(paymentTerminalInfo));
                    PaymentTerminalTransaction.generatePaymentTerminalInfo(posApp,
                            paymentTerminalInfo,
                            paymentTask.getOrder(),
                            paymentTask.getCashier(), device,
                            (result.transactionType() == TransactionTypeEnum.REFUND ? PaymentTerminalTransaction.TransactionType.refund : PaymentTerminalTransaction.TransactionType.sale),
                            paymentTask.getAmount(),
                            paymentTask.getTip());
                    Log.e(logTag, "Transaction Declined");
                    break;
            }
            // The state only drives log lines and changes neither the callback nor the stored
            // record; it runs after the result switch, also for result values that switch did not
            // handle.
            switch (result.state()) {
                case Committed:
                    Log.e(logTag, "Transaction was committed");
                    break;
                case UnCommitted:
                    Log.e(logTag, "Transaction is uncommitted");
                    break;
                case Void:
                    Log.e(logTag, "Transaction was voided");
                    break;
                case UnCommittedVoid:
                    Log.e(logTag, "Transaction void uncommitted");
                    break;
            }
        } else {
            // A null result reports a failure without details; any errors were already logged
            // above.
            handler.post(() -> notifyPaymentFailure());
        }

    }

    @Override
    public void confirmPartialApproval(String approvedTransactionAmount, boolean override) {
/*not implemented*/
    }

    @Override
    public void voiceReferral(boolean abort, String telephoneNumber, boolean override) {
/*not implemented*/
    }

    @Override
    public void verifySignature(boolean chequeValidation, boolean override, boolean abort, ReceiptData receipt) {
        // Answers the SDK's signature check at once with false and no signature data; override
        // only changes the log text and which notify method reports a failure.
        String message = "Signature check required";
        Log.e(logTag, message);

        if (override) {
            message = "Digital signature not supported";
            Log.e(logTag, message);

            try {
                // signatureVerification can throw TransactionException; the failure is posted to
                // the listener with the exception, while the error code is logged on the calling
                // thread.
                CardEaseMobile.getInstance().signatureVerification(false, null);
            } catch (TransactionException e) {
                // e is effectively final, so the lambda can capture it for the later main-thread
                // call.
                handler.post(() -> notifyTransactionError(e));
                Log.e(logTag, "Error: " + e.getTransactionErrorCode().getCode());
            }
        } else {
            try {
                // Same call as the override branch; only the failure notification differs.
                CardEaseMobile.getInstance().signatureVerification(false, null);
            } catch (TransactionException e) {
                handler.post(() -> notifySignatureError(e));
                Log.e(logTag, "Error: " + e.getTransactionErrorCode().getCode());
            }
        }
    }

    @Override
    public void verifyID(boolean override) {
   /*not implemented*/
    }

    @Override
    public void deferredAuthorization(boolean isOnlineTransaction, boolean acceptAuthorization, DeferredAuthorizationReason authorizationDeclineReason) {
   /*not implemented*/
    }

    @Override
    public void forceAcceptance(boolean override) {
   /*not implemented*/
    }

    @Override
    public void closeTransactionCompleted(boolean success, String response, List<CardEaseMobileErrorCode> errors) {
   /*not implemented*/
    }

    @Override
    public void cardDetails(String pan, String cardName, String cardExpiry, boolean isInteracCard, List<String> accounts) {
   /*not implemented*/
    }

    @Override
    public void testCheckComplete(boolean success, List<CardEaseMobileErrorCode> errors) {
   /*not implemented*/
    }


    /**
     * Returns a TerminalStatus constant's name as a string: Approved and PartialApproval give ok,
     * and Declined gives error; a null res throws NullPointerException at the switch.
     */
    private String toTerminalStatus(TransactionResultEnum res) {
        switch (res) {
            case Approved:
                return TerminalStatus.ok.name();
            case Declined:
                return TerminalStatus.error.name();
            case PartialApproval:
                return TerminalStatus.ok.name();
        }
        // Reached for every enum value without a case, so new or unexpected results are stored as
        // unknown.
        return TerminalStatus.unknown.name();
    }
}
