/*
 * Drives a PAX terminal over the NVP library for card sales, refunds, voids and settlement, and
 * reports each outcome to a listener and to stored transaction records. sendCommand picks the
 * matching NVP command and hands its response to onSaleResponse, onRefundResponse or
 * onVoidResponse; settlement is handled inside sendCommand itself. Progress states become
 * localized messages, and final results become a PaymentTerminalInfo that is passed to
 * PaymentTerminalTransaction.generatePaymentTerminalInfo. Listener calls are posted to the main
 * thread and only made while task.isSubscribe() is true. The Nvp singleton is shared process-wide,
 * so the constructor's address change affects every user of it.
 */
package com.galmelor.poslib.device.terminal.factories.pax;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.OnTerminalSettlement;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.json.JSONObject;

import pl.jaldevan.integration.lib.nvp.Nvp;
import pl.jaldevan.integration.lib.nvp.commands.ReconciliationCmd;
import pl.jaldevan.integration.lib.nvp.commands.base.CmdWithResponse;
import pl.jaldevan.integration.lib.nvp.commands.transactions.PurchaseCmd;
import pl.jaldevan.integration.lib.nvp.commands.transactions.RefundCmd;
import pl.jaldevan.integration.lib.nvp.commands.transactions.TransactionCmd;
import pl.jaldevan.integration.lib.nvp.commands.transactions.VoidCmd;

public class PaxElavonTerminalConnection extends TerminalAbstractFactory<CmdWithResponse> {

  public final static String TAG = PaxElavonTerminalConnection.class.getName();

  /**
   * Receives progress text through onTerminalInfo; payment and settlement results need it to also
   * implement OnTerminalPayment or OnTerminalSettlement, otherwise the casts in the notify methods
   * throw ClassCastException.
   */
  public final OnTerminalInfo listener;
  /**
   * Supplies the order, cashier, amount and tip stored with each result, and whether the listener
   * should still be called.
   */
  public final PaymentTaskInterface task;
  /**
   * Bound to the main looper, so every listener callback posted through it runs on the main thread
   * whatever thread delivered the terminal response.
   */
  public final Handler handler;

  public PaxElavonTerminalConnection(PaymentTaskInterface task, Device device, POSlibApp app, OnTerminalInfo listener, PaymentMethod paymentMethod){
    super(Device.TerminalProtocol.PAX_ELAVON, device, app, paymentMethod);
    this.listener = listener;
    this.task = task;
    handler = new Handler(Looper.getMainLooper());
    // The terminal's host is the device's address setting; the NVP port stays the library's.
    Nvp.get().setAddress(new InetSocketAddress(device.getDeviceAddress(), Nvp.get().getAddress().getPort()));
  }

  /**
   * A StateResponse only shows a progress message, while an EndResponse ends the sale. For an
   * EndResponse a record is always stored, both on OK and on any other result, whether or not the
   * listener is subscribed. Card details are filled in only when the result is OK and the extra is
   * a PurchaseCmd.Extra. With any other extra the status is still set to ok but the card fields
   * stay empty.
   */
  public final void onSaleResponse (TransactionCmd.Response response) {
    if (response instanceof TransactionCmd.StateResponse) {
      TransactionCmd.StateResponse r = (TransactionCmd.StateResponse) response;
      final TransactionCmd.StateResponse.Code state = r.code;
      // A null state code gets no message, so the listener sees only known progress codes.
      if (task.isSubscribe() && state != null) {
        handler.post(() -> notifySaleState(state));
      }
      Log.e(TAG, "Statement: " + r.statement);
    } else if (response instanceof TransactionCmd.EndResponse) {
      TransactionCmd.EndResponse r = (TransactionCmd.EndResponse) response;
      // The date is taken when the terminal answers, not when the command was sent.
      PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_ELAVON);
      paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
      if (r.result == TransactionCmd.EndResponse.Result.OK) {
        if (r.extra instanceof PurchaseCmd.Extra) {
          PurchaseCmd.Extra extra = (PurchaseCmd.Extra) r.extra;
          paymentTerminalInfo.setCurrencyCode(extra.purchaseDbc);
          paymentTerminalInfo.setTransactionCode(extra.purchaseReferenceNumber);
          paymentTerminalInfo.setAuthCode(extra.purchaseApprovalCode);
          paymentTerminalInfo.setPan(extra.purchasePan);
          paymentTerminalInfo.setPosid(extra.purchaseTid);
          paymentTerminalInfo.setAid(extra.purchaseAid);
          paymentTerminalInfo.setMid(extra.purchaseMid);
          // The merchant name takes the mid value too, so both fields hold the same string.
          paymentTerminalInfo.setMerchantName(extra.purchaseMid);
          // A JSON failure is only logged; the result is still reported and stored, just without
          // extra info.
          try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("transaction_type", PaymentTerminalTransactionType.SALE);
            jsonObj.put("merchant_id", extra.purchaseMid);
            jsonObj.put("pos_id", extra.purchaseTid);
            jsonObj.put("PAN", extra.purchasePan);
            jsonObj.put("AID", extra.purchaseAid);
            jsonObj.put("tip", extra.purchaseTip);
            jsonObj.put("transaction_currency", extra.purchaseDbc);
            paymentTerminalInfo.setExtraInfo(jsonObj.toString());
          } catch (Exception e) {
            Log.e(PaxElavonTerminalConnection.class.getSimpleName(), e.toString(), e);
          }
        }
        paymentTerminalInfo.setTransactionStatus(TerminalStatus.ok.name());
        if (task.isSubscribe()) {
          handler.post(() -> notifySaleSuccess(paymentTerminalInfo));
        }
      } else {
        paymentTerminalInfo.setTransactionStatus(TerminalStatus.error.name());
        if (task.isSubscribe()) {
          handler.post(() -> notifySaleFailure(paymentTerminalInfo));
        }
      }
      // Stores the sale with the task's amount and tip. The sale command itself carried amount
      // minus tip, so the stored amount is the total including the tip.
      PaymentTerminalTransaction.generatePaymentTerminalInfo(app, paymentTerminalInfo, task.getOrder(), task.getCashier(), device, PaymentTerminalTransaction.TransactionType.sale, task.getAmount(), task.getTip());
    }
  }

  /**
   * The reported amount comes from the task, not from the terminal's response.
   */
  public final void notifySaleSuccess(PaymentTerminalInfo transactionInfo) {
    ((OnTerminalPayment) listener).onTerminalPaymentSuccess(task.getAmount(), transactionInfo, paymentMethod);
  }

  public final void notifySaleFailure(PaymentTerminalInfo transactionInfo) {
    ((OnTerminalPayment) listener).onTerminalPaymentFailure(task.getAmount(), transactionInfo, null, paymentMethod);
  }

  /**
   * Used when sending fails before any response arrives, so the listener receives no transaction
   * info, only the exception.
   */
  public final void notifySaleException(Exception e) {
    ((OnTerminalPayment) listener).onTerminalPaymentFailure(task.getAmount(), null, e, paymentMethod);
  }

  /**
   * Mirrors onSaleResponse for refunds: card details come from RefundCmd.Extra, the record is
   * stored as a refund with a tip of 0.0, and it is stored on both success and failure.
   */
  public final void onRefundResponse (TransactionCmd.Response response) {
    if (response instanceof TransactionCmd.StateResponse) {
      TransactionCmd.StateResponse r = (TransactionCmd.StateResponse) response;
      final TransactionCmd.StateResponse.Code state = r.code;
      if (task.isSubscribe() && state != null) {
        handler.post(() -> notifyRefundState(state));
      }
      Log.e(TAG, "Statement: " + r.statement);
    } else if (response instanceof TransactionCmd.EndResponse) {
      TransactionCmd.EndResponse r = (TransactionCmd.EndResponse) response;
      PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_ELAVON);
      paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
      if (r.result == TransactionCmd.EndResponse.Result.OK) {
        if (r.extra instanceof RefundCmd.Extra) {
          RefundCmd.Extra extra = (RefundCmd.Extra) r.extra;
          paymentTerminalInfo.setCurrencyCode(extra.refundDbc);
          paymentTerminalInfo.setTransactionCode(extra.refundReferenceNumber);
          paymentTerminalInfo.setAuthCode(extra.refundApprovalCode);
          paymentTerminalInfo.setPan(extra.refundPan);
          paymentTerminalInfo.setPosid(extra.refundTid);
          paymentTerminalInfo.setAid(extra.refundAid);
          paymentTerminalInfo.setMid(extra.refundMid);
          paymentTerminalInfo.setMerchantName(extra.refundMid);
          try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("transaction_type", PaymentTerminalTransactionType.REFUND);
            jsonObj.put("merchant_id", extra.refundMid);
            jsonObj.put("pos_id", extra.refundTid);
            jsonObj.put("PAN", extra.refundPan);
            jsonObj.put("AID", extra.refundAid);
            jsonObj.put("transaction_currency", extra.refundDbc);
            paymentTerminalInfo.setExtraInfo(jsonObj.toString());
          } catch (Exception e) {
            Log.e(PaxElavonTerminalConnection.class.getSimpleName(), e.toString(), e);
          }
        }
        paymentTerminalInfo.setTransactionStatus(TerminalStatus.ok.name());
        if (task.isSubscribe()) {
          handler.post(() -> notifyRefundSuccess(paymentTerminalInfo));
        }
      } else {
        paymentTerminalInfo.setTransactionStatus(TerminalStatus.error.name());
        if (task.isSubscribe()) {
          handler.post(() -> notifyRefundFailure(paymentTerminalInfo));
        }
      }
      // This also runs for refunds started as the fallback of a rejected void, so that case is
      // stored as a refund rather than as a cancel.
      PaymentTerminalTransaction.generatePaymentTerminalInfo(app, paymentTerminalInfo, task.getOrder(), task.getCashier(), device, PaymentTerminalTransaction.TransactionType.refund, task.getAmount(), 0.0);
    }
  }

  public final void notifyRefundSuccess(PaymentTerminalInfo transactionInfo) {
    ((OnTerminalPayment) listener).onTerminalPaymentSuccess(task.getAmount(), transactionInfo, paymentMethod);
  }

  public final void notifyRefundFailure(PaymentTerminalInfo transactionInfo) {
    ((OnTerminalPayment) listener).onTerminalPaymentFailure(task.getAmount(), transactionInfo, null, paymentMethod);
  }

  public final void notifyRefundException(Exception e) {
    ((OnTerminalPayment) listener).onTerminalPaymentFailure(task.getAmount(), null, e, paymentMethod);
  }

  /**
   * Only a successful void is notified and stored, as a cancel. Any other end result notifies and
   * stores nothing here; instead a refund for the task amount is sent, and its outcome arrives
   * through onRefundResponse.
   */
  public final void onVoidResponse (TransactionCmd.Response response) {
    if (response instanceof TransactionCmd.StateResponse) {
      TransactionCmd.StateResponse r = (TransactionCmd.StateResponse) response;
      final TransactionCmd.StateResponse.Code state = r.code;
      if (task.isSubscribe() && state != null) {
        handler.post(() -> notifyVoidState(state));
      }
      Log.e(TAG, "Statement: " + r.statement);
    } else if (response instanceof TransactionCmd.EndResponse) {
      TransactionCmd.EndResponse r = (TransactionCmd.EndResponse) response;
      PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_ELAVON);
      paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
      if (r.result == TransactionCmd.EndResponse.Result.OK) {
        // The void extra has no currency field, so the currency code stays unset here, unlike sale
        // and refund.
        if (r.extra instanceof VoidCmd.Extra) {
          VoidCmd.Extra extra = (VoidCmd.Extra) r.extra;
          paymentTerminalInfo.setTransactionCode(extra.voidTransactionId);
          paymentTerminalInfo.setAuthCode(extra.voidApprovalCode);
          paymentTerminalInfo.setPan(extra.voidPan);
          paymentTerminalInfo.setPosid(extra.voidTid);
          paymentTerminalInfo.setAid(extra.voidAid);
          paymentTerminalInfo.setMid(extra.voidMid);
          paymentTerminalInfo.setMerchantName(extra.voidMid);
          try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("transaction_type", PaymentTerminalTransactionType.VOID);
            jsonObj.put("merchant_id", extra.voidMid);
            jsonObj.put("pos_id", extra.voidTid);
            jsonObj.put("PAN", extra.voidPan);
            jsonObj.put("AID", extra.voidAid);
            jsonObj.put("tip", 0.0);
            paymentTerminalInfo.setExtraInfo(jsonObj.toString());
          } catch (Exception e) {
            Log.e(PaxElavonTerminalConnection.class.getSimpleName(), e.toString(), e);
          }
        }
        paymentTerminalInfo.setTransactionStatus(TerminalStatus.ok.name());
        if (task.isSubscribe()) {
          handler.post(() -> notifyVoidSuccess(paymentTerminalInfo));
        }
        PaymentTerminalTransaction.generatePaymentTerminalInfo(app, paymentTerminalInfo, task.getOrder(), task.getCashier(), device, PaymentTerminalTransaction.TransactionType.cancel, task.getAmount(), 0.0);
      } else {
        // Void was rejected: fall back to refunding the same amount
        sendCommand(getRefundCommand(task.getAmount(), task.getCashier(), 0));
      }
    }
  }

  public final void notifyVoidSuccess(PaymentTerminalInfo transactionInfo) {
    ((OnTerminalPayment) listener).onTerminalPaymentSuccess(task.getAmount(), transactionInfo, paymentMethod);
  }

  public final void notifyVoidException(Exception e) {
    ((OnTerminalPayment) listener).onTerminalPaymentFailure(task.getAmount(), null, e, paymentMethod);
  }

  /**
   * Turns a terminal progress code into a user-facing string. Both WAITING_CONNECTING_TO_HOST and
   * any unlisted code map to the generic processing text. For example, a new code the switch does
   * not name still shows "processing" rather than failing.
   */
  public final String getStateMessage(final TransactionCmd.StateResponse.Code state){
    String msg;
    switch (state) {
      case WAITING_CONNECTING_TO_HOST:
        msg = app.getString(R.string.payment_terminal_processing);
        break;
      case VALIDATING_CARD_NUMBER:
        msg = app.getString(R.string.payment_terminal_authorizing);
        break;
      case WAITING_PAYMENT_CARD:
        msg = app.getString(R.string.payment_terminal_waiting_card);
        break;
      case WAITING_ENTERING_PIN:
        msg = app.getString(R.string.payment_terminal_pin_entry_first_attempt);
        break;
      default:
        msg = app.getString(R.string.payment_terminal_processing);
    }
    return msg;
  }

  /**
   * The sale, refund and void variants all show the same message for a given code; only the caller
   * differs.
   */
  public final void notifySaleState(TransactionCmd.StateResponse.Code state) {
    listener.onTerminalInfo(getStateMessage(state));
  }

  public final void notifyRefundState(TransactionCmd.StateResponse.Code state) {
    listener.onTerminalInfo(getStateMessage(state));
  }

  public final void notifyVoidState(TransactionCmd.StateResponse.Code state) {
    listener.onTerminalInfo(getStateMessage(state));
  }

  /**
   * The settlement notifiers require the listener to implement OnTerminalSettlement.
   */
  public final void notifySettlementSuccess() {
    ((OnTerminalSettlement) listener).onTerminalSettlementSuccess();
  }

  public final void notifySettlementFailure() {
    ((OnTerminalSettlement) listener).onTerminalSettlementFailure();
  }

  /**
   * sendCommand calls this when the reconciliation command throws, so any send failure there is
   * reported as not supported rather than as a settlement failure.
   */
  public final void notifyTerminalNotSupported() {
    ((OnTerminalSettlement) listener).onTerminalNotSupported();
  }

  @Override
  public TransactionCmd<PurchaseCmd.Extra> getDoTransactionCommand() {
    return null;
  }

  /**
   * The revert flag is ignored; each call returns a new reconciliation command.
   */
  @Override
  public CmdWithResponse getDoSettlementCommand(boolean revert) {
    return new ReconciliationCmd();
  }

  /**
   * The terminal is charged the amount without the tip, in minor units rounded to the nearest
   * whole. For example, amount 12.50 and tips 2.00 give round(10.50 * 100) = 1050. Cashier,
   * description and nbpTable do not affect the command.
   */
  @Override
  public TransactionCmd getSaleCommand(double amount, User currentCashier, int description, double tips, String nbpTable) {
    return new PurchaseCmd(Long.valueOf(Math.round((amount - tips) * 100.0)));
  }

  @Override
  public String getStatusCommand() throws IOException {
    return null;
  }

  @Override
  public TransactionCmd getCancelCommand() {
    return null;
  }

  /**
   * The refund is sent in minor units. For example, 7.25 becomes round(725.0) = 725. Unlike sales,
   * no tip is subtracted, so the void fallback refunds the full task amount.
   */
  @Override
  public TransactionCmd getRefundCommand(double amount, User currentCashier, int description) {
    return new RefundCmd(Math.round(amount * 100.0));
  }

  @Override
  public TerminalStatus parseTerminalStatus(PaymentTerminalInfo transactionInfo) {
    return TerminalStatus.unknown;
  }

  /**
   * The code must exactly match a SettlementStatus constant name. Any other string throws
   * IllegalArgumentException, and null throws NullPointerException.
   */
  @Override
  public SettlementStatus parseSettlementStatus(String payResultCode) {
    return SettlementStatus.valueOf(payResultCode);
  }

  /**
   * The transaction code must be a decimal number that fits in a long. Otherwise Long.valueOf
   * throws NumberFormatException before anything is sent. Amount, cashier and description are not
   * used.
   */
  @Override
  public TransactionCmd getVoidCommand(double amount, User currentCashier, int description, String transcationCode) {
    return new VoidCmd(Long.valueOf(transcationCode));
  }

  @Override
  public <T> void sendCancelCommand(T command) throws IOException {

  }

  /**
   * Dispatches on the command's runtime type. Purchase, refund and void are sent with a callback
   * that receives the responses. Reconciliation is sent and answered within this call, so it
   * blocks the calling thread. A command of any other type sends nothing. Whichever branch runs,
   * the returned info always has status unknown; the real outcome reaches callers only through the
   * listener and the stored records.
   */
  @Override
  public <T> PaymentTerminalInfo sendCommand(T command) {
    if (command instanceof PurchaseCmd) {
      try {
        Nvp.get().sendCommand((PurchaseCmd) command, response -> onSaleResponse(response));
      } catch (Exception e) {
        if (task.isSubscribe()) {
          handler.post(() -> notifySaleException(e));
        }
        Log.e(TAG, e.toString(), e);
      }
    } else if (command instanceof RefundCmd) {
      try {
        Nvp.get().sendCommand((RefundCmd) command, response -> onRefundResponse(response));
      } catch (Exception e) {
        if (task.isSubscribe()) {
          handler.post(() -> notifyRefundException(e));
        }
        Log.e(TAG, e.toString(), e);
      }
    } else if (command instanceof VoidCmd) {
      try {
        Nvp.get().sendCommand((VoidCmd) command, response -> onVoidResponse(response));
      } catch (Exception e) {
        if (task.isSubscribe()) {
          handler.post(() -> notifyVoidException(e));
        }
        Log.e(TAG, e.toString(), e);
      }
    } else if (command instanceof ReconciliationCmd) {
      try {
        // Unlike the transaction commands, this call returns its response directly, so success is
        // known before sendCommand returns.
        ReconciliationCmd.Response response = Nvp.get().sendCommand((ReconciliationCmd) command);
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_ELAVON);
        paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
        if (response.isSuccessful) {
          paymentTerminalInfo.setTransactionStatus(SettlementStatus.ok.name());
          if (task.isSubscribe()) {
            handler.post(() -> notifySettlementSuccess());
          }
        } else {
          paymentTerminalInfo.setTransactionStatus(SettlementStatus.error.name());
          if (task.isSubscribe()) {
            handler.post(() -> notifySettlementFailure());
          }
        }
      } catch (Exception e) {
        // This info is built but is not the one returned; the method's final unknown-status info
        // is returned in every case.
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_ELAVON);
        paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
        paymentTerminalInfo.setTransactionStatus(SettlementStatus.error.name());
        if (task.isSubscribe()) {
          handler.post(() -> notifyTerminalNotSupported());
        }
        Log.e(TAG, e.toString(), e);
      }
    }
    // Callers must not read this as the transaction result; for a sale, for example, the outcome
    // comes later through notifySaleSuccess or notifySaleFailure.
    PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.PAX_ELAVON);
    paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
    paymentTerminalInfo.setTransactionStatus(TerminalStatus.unknown.name());
    return paymentTerminalInfo;
  }
}
