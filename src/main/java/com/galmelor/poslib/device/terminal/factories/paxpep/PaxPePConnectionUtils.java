/*
 * Drives sales, refunds, voids and settlement on a PAX terminal through the PayAppIntegration
 * client, and turns the terminal's replies into PaymentTerminalInfo records. Each handle method
 * scales the BigDecimal amount by 100 into a long and starts one request. Its listener sends a
 * result counted as success to the caller's interface, and sends other outcomes to a failure
 * callback or an error toast. Before using any response, the listener looks up the PAX payment
 * terminal Device for this app's terminal short id, and does nothing if none is found. Sale
 * results are built by createTransactionInfo, while refund and void results are recorded through
 * storeRefundInfo and storeCancellationInfo whatever their result code. Every method is static, no
 * state is kept between calls, and each handle method creates its own PayAppIntegration.
 */
package com.galmelor.poslib.device.terminal.factories.paxpep;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.interfaces.PaxPePInterface;
import com.galmelor.poslib.interfaces.PaxPePRefundInterface;
import com.galmelor.poslib.interfaces.PaxPePSettlementInterface;
import com.galmelor.poslib.interfaces.PaxPePVoidInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.math.BigDecimal;

import org.json.JSONObject;

import pl.dorlavio.payapp.app2app.PayAppIntegration;
import pl.dorlavio.payapp.app2app.PayAppIntegrationListener;
import pl.dorlavio.payapp.app2app.domain.CancellationRequest;
import pl.dorlavio.payapp.app2app.domain.CancellationResponse;
import pl.dorlavio.payapp.app2app.domain.PaymentResponseResultCode;
import pl.dorlavio.payapp.app2app.domain.ProgressType;
import pl.dorlavio.payapp.app2app.domain.ReconciliationResponse;
import pl.dorlavio.payapp.app2app.domain.ReconciliationResultCode;
import pl.dorlavio.payapp.app2app.domain.RefundRequest;
import pl.dorlavio.payapp.app2app.domain.RefundResponse;
import pl.dorlavio.payapp.app2app.domain.SaleRequest;
import pl.dorlavio.payapp.app2app.domain.SaleResponse;

/**
 * Three public wrappers and their Info counterparts share one pattern. They differ only in
 * response type, transaction type tag, and whether the order may be null.
 */
public class PaxPePConnectionUtils {
    /**
     * Alias for createTransactionInfo, used by both sale listeners; it returns the info so the
     * listener can pass it to the caller's interface.
     */
    public static PaymentTerminalInfo createSaleInfo(POSlibApp pApp, Order order, SaleResponse response, Device pTabletDevice, BigDecimal pTotalPaidNoTip, BigDecimal pTotalTip) {

        return createTransactionInfo(pApp, order, response, pTabletDevice, pTotalPaidNoTip, pTotalTip);
    }

    /**
     * Delegates to storeCancellationInfo; the void listener calls it with a zero tip.
     */
    public static void storeCancellation(POSlibApp pApp, Order order, CancellationResponse response, Device pTabletDevice, BigDecimal pTotalPaidNoTip, BigDecimal pTotalTip) {
        storeCancellationInfo(pApp, order, response, pTabletDevice, pTotalPaidNoTip, pTotalTip);
    }

    /**
     * Delegates to storeRefundInfo; the refund listener calls it with a zero tip, so the record
     * carries only the refunded total.
     */
    public static void storeRefund(POSlibApp pApp, Order order, RefundResponse pResponse, Device pTabletDevice, BigDecimal pTotalPaidNoTip, BigDecimal pTotalTip) {
        storeRefundInfo(pApp, order, pResponse, pTabletDevice, pTotalPaidNoTip, pTotalTip);
    }

    /**
     * Status, reference number, merchant id and terminal id come from the terminal's response,
     * while currency, amounts and date come from the app.
     */
    public static PaymentTerminalInfo createTransactionInfo(POSlibApp pApp, Order order, SaleResponse response, Device pTabletDevice, BigDecimal totalPaidNoTip, BigDecimal totalTip) {
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_PeP);
        // A null code, or any code other than the two success codes, becomes "error"; see
        // getTerminalStatus.
        paymentTerminalInfo.setTransactionStatus(getTerminalStatus(response.getResultCode()));
        paymentTerminalInfo.setCurrencyCode(pApp.getLocationCurrency());
        paymentTerminalInfo.setTransactionCode(String.valueOf(response.getReferenceNumber()));
        paymentTerminalInfo.setMid(response.getMerchantId());
        paymentTerminalInfo.setPosid(response.getTerminalId());
        // The date is taken when the response is processed, not read from the response.
        paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
        // Amounts are kept here in major units as doubles, unlike the scaled longs sent to the
        // terminal: 12.50 is stored as 12.5 but was sent as 1250.
        paymentTerminalInfo.setAmount(totalPaidNoTip.doubleValue());
        paymentTerminalInfo.setTip(totalTip.doubleValue());

        // Copies the core fields into a JSON string. If any put throws, the error is only logged,
        // extra info stays unset, and the fields already set are kept.
        try {
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("transaction_type", PaymentTerminalTransactionType.SALE);
            extraInfo.put("merchant_id", response.getMerchantId());
            extraInfo.put("pos_id", response.getTerminalId());
            extraInfo.put("transaction_amount", totalPaidNoTip.doubleValue());
            extraInfo.put("tip", totalTip.doubleValue());
            extraInfo.put("transaction_currency", pApp.getLocationCurrency());
            paymentTerminalInfo.setExtraInfo(extraInfo.toString());
        } catch (Exception e) {
            Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
        // A transaction is generated only for an attached order; the order-less handlePAXPeP
        // overload passes null, so its result exists only in the returned info.
        if(order != null) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(pApp, paymentTerminalInfo, order, order.getCashier(), pTabletDevice, PaymentTerminalTransaction.TransactionType.sale, totalPaidNoTip.doubleValue(), totalTip.doubleValue());
        }
        return paymentTerminalInfo;
    }

    /**
     * Same shape as createTransactionInfo, but tagged VOID and cancel, and it returns nothing. The
     * order must be non-null, because order.getCashier() is called without a check after the info
     * is built.
     */
    public static void storeCancellationInfo(POSlibApp pApp, Order order, CancellationResponse pResponse, Device pTabletDevice, BigDecimal pTotalPaidNoTip, BigDecimal pTotalTip) {
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_PeP);
        paymentTerminalInfo.setTransactionStatus(getTerminalStatus(pResponse.getResultCode()));
        paymentTerminalInfo.setCurrencyCode(pApp.getLocationCurrency());
        paymentTerminalInfo.setTransactionCode(String.valueOf(pResponse.getReferenceNumber()));
        paymentTerminalInfo.setMid(pResponse.getMerchantId());
        paymentTerminalInfo.setPosid(pResponse.getTerminalId());
        paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());

        try {
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("transaction_type", PaymentTerminalTransactionType.VOID);
            extraInfo.put("merchant_id", pResponse.getMerchantId());
            extraInfo.put("pos_id", pResponse.getTerminalId());
            extraInfo.put("transaction_amount", pTotalPaidNoTip.doubleValue());
            extraInfo.put("tip", pTotalTip.doubleValue());
            extraInfo.put("transaction_currency", pApp.getLocationCurrency());
            paymentTerminalInfo.setExtraInfo(extraInfo.toString());
        } catch (Exception e) {
            Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
        PaymentTerminalTransaction.generatePaymentTerminalInfo(pApp, paymentTerminalInfo, order, order.getCashier(), pTabletDevice, PaymentTerminalTransaction.TransactionType.cancel, pTotalPaidNoTip.doubleValue(), pTotalTip.doubleValue());
    }

    /**
     * Refund counterpart of storeCancellationInfo, tagged REFUND and refund. The same non-null
     * order precondition holds because of order.getCashier().
     */
    public static void storeRefundInfo(POSlibApp pApp, Order order, RefundResponse pResponse, Device pTabletDevice, BigDecimal pTotalPaidNoTip, BigDecimal pTotalTip) {
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_PeP);
        paymentTerminalInfo.setTransactionStatus(getTerminalStatus(pResponse.getResultCode()));
        paymentTerminalInfo.setCurrencyCode(pApp.getLocationCurrency());
        paymentTerminalInfo.setTransactionCode(String.valueOf(pResponse.getReferenceNumber()));
        paymentTerminalInfo.setMid(pResponse.getMerchantId());
        paymentTerminalInfo.setPosid(pResponse.getTerminalId());
        paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());

        try {
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("transaction_type", PaymentTerminalTransactionType.REFUND);
            extraInfo.put("merchant_id", pResponse.getMerchantId());
            extraInfo.put("pos_id", pResponse.getTerminalId());
            extraInfo.put("transaction_amount", pTotalPaidNoTip.doubleValue());
            extraInfo.put("tip", pTotalTip.doubleValue());
            extraInfo.put("transaction_currency", pApp.getLocationCurrency());
            paymentTerminalInfo.setExtraInfo(extraInfo.toString());
        } catch (Exception e) {
            Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
        PaymentTerminalTransaction.generatePaymentTerminalInfo(pApp, paymentTerminalInfo, order, order.getCashier(), pTabletDevice, PaymentTerminalTransaction.TransactionType.refund, pTotalPaidNoTip.doubleValue(), pTotalTip.doubleValue());
    }

    /**
     * Collapses the terminal result code to a TerminalStatus name: "ok" for SUCCESS or
     * SUCCESS_SIGN_AUTHORIZATION, otherwise "error", which includes a null code because == never
     * throws.
     */
    public static String getTerminalStatus(PaymentResponseResultCode resultCode) {
        String status = TerminalStatus.error.name();
        if (resultCode == PaymentResponseResultCode.SUCCESS || resultCode == PaymentResponseResultCode.SUCCESS_SIGN_AUTHORIZATION) {
            status = TerminalStatus.ok.name();
        }
        return status;
    }

    /**
     * Starts a card sale for an order. The order gets any still-unset number, creation date,
     * barcode and secondary number before the request is sent with the order's transaction id.
     */
    public static void handlePAXPeP(final POSlibApp pApp, final Order order, final BigDecimal pTotalPaidNoTip, final BigDecimal pTotalTip, final PaxPePInterface pInterface) {
        try {
            PayAppIntegration payAppIntegration = new PayAppIntegration(pApp);
            // BigDecimal.longValue drops the fraction after scaling: 12.345 becomes 1234.5 and
            // then 1234, so digits beyond two places are cut off rather than rounded.
            long amountNoTip = pTotalPaidNoTip.multiply(new BigDecimal(100)).longValue();
            long amountTip = pTotalTip.multiply(new BigDecimal(100)).longValue();

            // -1 marks an order without a number; its creation time is then set from
            // order.getFirstOrderItemDate, which is given the current date as its argument.
            if (order.getOrderNo() == -1) {
                order.setOrderNo(PBLDbUtils.getOrderNo());
                order.setCreatedAt(order.getFirstOrderItemDate(PBLDateUtils.getDate()));
            }

            // The barcode and secondary number are generated only when missing, so calling again
            // with the same order object keeps the values from the first call.
            if(order.getBarcode() == null) {
                order.generateOrderBarcode(pApp);
            }

            if(order.getSecondaryOrderNo() == -1) {
                order.setSecondaryOrderNo(pApp);
            }

            // A tip of zero or less is sent as null instead of 0: a tip of 0.00 gives amountTip 0
            // and then null, while 1.50 gives 150.
            payAppIntegration.startSale(new SaleRequest(amountNoTip, amountTip > 0 ? amountTip : null, null, order.getTransactionId(), false), new PayAppIntegrationListener<SaleResponse>() {

                @Override
                public void onSuccess(SaleResponse response) {
                    // Without a PAX terminal device for this short id, the response is dropped: no
                    // record, no interface call and no toast.
                    Device tabletDevice = PBLDeviceUtils.getPAXPaymentTerminal(pApp.getTerminalShortId());
                    if (tabletDevice != null) {
                        // For every result code, declines included, the info is built and, with
                        // this non-null order, handed to generatePaymentTerminalInfo. Only a
                        // success reaches onPaxPepPay; any other code just shows a toast.
                        PaymentTerminalInfo info = createSaleInfo(pApp, order, response, tabletDevice, pTotalPaidNoTip, pTotalTip);
                        if (response.getResultCode() == PaymentResponseResultCode.SUCCESS || response.getResultCode() == PaymentResponseResultCode.SUCCESS_SIGN_AUTHORIZATION) {
                            pInterface.onPaxPepPay(info, pTotalPaidNoTip, pTotalTip);
                        } else {
                            pApp.showToast(R.string.payment_terminal_error, 2, new Object[0]);
                        }
                        Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onSuccess: " + response.getResultCode());
                    }
                }

                @Override
                public void onError(Exception e) {
                    pApp.showToast(R.string.payment_terminal_error, 2, new Object[0]);
                    Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
                }

                @Override
                public void onProgress(ProgressType progressType) {
                    Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onProgress: " + progressType);
                }
            });
        } catch (Exception e) {
            pApp.showToast(R.string.payment_terminal_error, 2, new Object[0]);
            Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Refunds pTotalPaid, scaled by 100, passing orderNo as given. Unlike a sale, every outcome
     * reaches the interface as onPaxPepRefund or onPaxPepRefundFailure, except a response that
     * arrives when no terminal device is found.
     */
    public static void handleRefund(final POSlibApp pApp, final Order order, String orderNo, final BigDecimal pTotalPaid, final PaxPePRefundInterface pInterface) {
        try {
            PayAppIntegration payAppIntegration = new PayAppIntegration(pApp);
            long amount = pTotalPaid.multiply(new BigDecimal(100)).longValue();

            payAppIntegration.startRefund(new RefundRequest(amount, orderNo, false), new PayAppIntegrationListener<RefundResponse>() {

                @Override
                public void onSuccess(RefundResponse response) {
                    Device tabletDevice = PBLDeviceUtils.getPAXPaymentTerminal(pApp.getTerminalShortId());
                    if (tabletDevice != null) {
                        // The refund is recorded before the result is checked, so declined refunds
                        // are stored too, with status "error" and a zero tip.
                        storeRefund(pApp, order, response, tabletDevice, pTotalPaid, new BigDecimal(0));

                        if (response.getResultCode() == PaymentResponseResultCode.SUCCESS || response.getResultCode() == PaymentResponseResultCode.SUCCESS_SIGN_AUTHORIZATION) {
                            pInterface.onPaxPepRefund(pTotalPaid);
                        } else {
                            pInterface.onPaxPepRefundFailure(pTotalPaid);
                        }
                        Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onSuccess: " + response.getResultCode());
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
                    pInterface.onPaxPepRefundFailure(pTotalPaid);
                }

                @Override
                public void onProgress(ProgressType progressType) {
                    Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onProgress: " + progressType);
                }
            });
        } catch (Exception e) {
            // A failure inside the try, before any response, also goes to onPaxPepRefundFailure
            // with the requested total.
            pInterface.onPaxPepRefundFailure(pTotalPaid);
            Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Runs a terminal reconciliation. Nothing is stored, and the caller only learns success or
     * failure.
     */
    public static void handleSettlement(final POSlibApp pApp, final PaxPePSettlementInterface pInterface) {
        try {
            PayAppIntegration payAppIntegration = new PayAppIntegration(pApp);

            payAppIntegration.startReconciliation(new PayAppIntegrationListener<ReconciliationResponse>() {

                @Override
                public void onSuccess(ReconciliationResponse response) {
                    Device tabletDevice = PBLDeviceUtils.getPAXPaymentTerminal(pApp.getTerminalShortId());
                    if (tabletDevice != null) {
                        // Balanced and out-of-balance reconciliations both count as success; any
                        // other code, null included, is reported as a failure.
                        if (response.getResultCode() == ReconciliationResultCode.SUCCESS_IN_BALANCE || response.getResultCode() == ReconciliationResultCode.SUCCESS_OUT_OF_BALANCE) {
                            pInterface.onPaxPepSettlement();
                        } else {
                            pInterface.onPaxPepSettlementFailure();
                        }
                        Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onSuccess: " + response.getResultCode());
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
                    pInterface.onPaxPepSettlementFailure();
                }

                @Override
                public void onProgress(ProgressType progressType) {
                    Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onProgress: " + progressType);
                }
            });
        } catch (Exception e) {
            pInterface.onPaxPepSettlementFailure();
            Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Voids a terminal transaction identified by its reference number, with the amount scaled by
     * 100. The outcome is recorded through storeCancellation before the interface is told.
     */
    public static void handleVoid(final POSlibApp pApp, final Order order, String referenceNumber, final BigDecimal pTotalPaid, final PaxPePVoidInterface pInterface) {
        try {
            PayAppIntegration payAppIntegration = new PayAppIntegration(pApp);
            long amount = pTotalPaid.multiply(new BigDecimal(100)).longValue();

            // Long.parseLong throws NumberFormatException for a null, empty or non-numeric
            // reference. The outer catch turns that into onPaxPepVoidFailure before any request is
            // started.
            payAppIntegration.startCancellation(new CancellationRequest(amount, Long.parseLong(referenceNumber), false), new PayAppIntegrationListener<CancellationResponse>() {

                @Override
                public void onSuccess(CancellationResponse response) {
                    Device tabletDevice = PBLDeviceUtils.getPAXPaymentTerminal(pApp.getTerminalShortId());
                    if (tabletDevice != null) {
                        // Stored with a zero tip whatever the result, so a failed void also leaves
                        // a cancel record with status "error".
                        storeCancellation(pApp, order, response, tabletDevice, pTotalPaid, new BigDecimal(0));
                        if (response.getResultCode() == PaymentResponseResultCode.SUCCESS || response.getResultCode() == PaymentResponseResultCode.SUCCESS_SIGN_AUTHORIZATION) {
                            pInterface.onPaxPepVoid(pTotalPaid);
                        } else {
                            pInterface.onPaxPepVoidFailure(pTotalPaid);
                        }
                        Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onSuccess: " + response.getResultCode());
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
                    pInterface.onPaxPepVoidFailure(pTotalPaid);
                }

                @Override
                public void onProgress(ProgressType progressType) {
                    Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onProgress: " + progressType);
                }
            });
        } catch (Exception e) {
            pInterface.onPaxPepVoidFailure(pTotalPaid);
            Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Order-less sale: pOrderNo fills the slot that the other overload fills with the order's
     * transaction id. No tip is ever sent, and the null order given to createSaleInfo means no
     * transaction is generated.
     */
    public static void handlePAXPeP(final POSlibApp pApp,  String pOrderNo, final BigDecimal pTotalPaidNoTip, final PaxPePInterface pInterface) {
        try {
            PayAppIntegration payAppIntegration = new PayAppIntegration(pApp);
            long amountNoTip = pTotalPaidNoTip.multiply(new BigDecimal(100)).longValue();
            // The zero tip is used only for the returned info and the interface call; the request
            // itself gets null as its tip.
            final BigDecimal pTotalTip = new BigDecimal(0);

            payAppIntegration.startSale(new SaleRequest(amountNoTip, null, null, pOrderNo, false), new PayAppIntegrationListener<SaleResponse>() {

                @Override
                public void onSuccess(SaleResponse response) {
                    Device tabletDevice = PBLDeviceUtils.getPAXPaymentTerminal(pApp.getTerminalShortId());
                    if (tabletDevice != null) {
                        PaymentTerminalInfo info = createSaleInfo(pApp, null, response, tabletDevice, pTotalPaidNoTip, pTotalTip);
                        if (response.getResultCode() == PaymentResponseResultCode.SUCCESS || response.getResultCode() == PaymentResponseResultCode.SUCCESS_SIGN_AUTHORIZATION) {
                            pInterface.onPaxPepPay(info, pTotalPaidNoTip, pTotalTip);
                        } else {
                            pApp.showToast(R.string.payment_terminal_error, 2, new Object[0]);
                        }
                        Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onSuccess: " + response.getResultCode());
                    }
                }

                @Override
                public void onError(Exception e) {
                    pApp.showToast(R.string.payment_terminal_error, 2, new Object[0]);
                    Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
                }

                @Override
                public void onProgress(ProgressType progressType) {
                    Log.d(PaxPePConnectionUtils.class.getSimpleName(), "onProgress: " + progressType);
                }
            });
        } catch (Exception e) {
            // As in the order overload, an exception inside the try ends in the toast, and the
            // interface gets no failure call.
            pApp.showToast(R.string.payment_terminal_error, 2, new Object[0]);
            Log.e(PaxPePConnectionUtils.class.getSimpleName(), e.toString(), e);
        }
    }
}
